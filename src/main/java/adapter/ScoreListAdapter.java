/*
 * Shows one question per row in the four-column row of StudentScoreAdapter, replacing its header
 * and student logic with question number, type and score.
 */
package adapter;

import java.util.List;

import model.QuestionEntity;

/**
 * 学生某次作业的各题得分：题号、题型、得分/满分。
 */
public class ScoreListAdapter extends StudentScoreAdapter {

    public ScoreListAdapter(List<?> list) {
        super(list);
    }

    @Override
    protected void bindRow(ViewHolder holder, int position, Object item) {
        // Every item, including the first, is cast to QuestionEntity, so this table has no header
        // row.
        QuestionEntity question = (QuestionEntity) item;
        holder.txtCol1.setText("第" + question.getQtNum() + "题");
        holder.txtCol2.setText(question.getType());
        holder.txtCol3.setText(question.getScore() + "/" + question.getMaxScore());
        holder.txtCol4.setText("");
    }
}
