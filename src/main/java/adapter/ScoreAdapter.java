/*
 * Fills the four-column table with QuestionEntity rows: question number, type, score over full
 * score, blank fourth column.
 */
package adapter;

import java.util.List;

import model.QuestionEntity;

/**
 * 某学生各题得分：题号、题型、得分/满分。第一行是表头。
 */
public class ScoreAdapter extends StudentScoreAdapter {

    public ScoreAdapter(List<?> list) {
        super(list);
    }

    @Override
    protected void bindRow(ViewHolder holder, int position, Object row) {
        QuestionEntity item = (QuestionEntity) row;
        // Row 0 is the header and shows qtNum as is; later rows wrap it, so qtNum 2 becomes 第2题,
        // and a score of 3 out of 5 shows 3/5.
        holder.txtCol1.setText(position == 0 ? item.getQtNum() : "第" + item.getQtNum() + "题");
        holder.txtCol2.setText(item.getType());
        holder.txtCol3.setText(position == 0 ? "得分/满分" : item.getScore() + "/" + item.getMaxScore());
        holder.txtCol4.setText("");
    }
}
