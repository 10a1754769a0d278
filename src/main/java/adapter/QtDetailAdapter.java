/*
 * Fills the shared four-column table with StudentEntity rows: name, exam number, score over full
 * score, blank fourth column.
 */
package adapter;

import java.util.List;

import k4.StudentEntity;

/**
 * 某题作答情况：选该项（或答对、答错）的学生，姓名、考号、得分/满分。第一行是表头。
 */
public class QtDetailAdapter extends StudentScoreAdapter {

    public QtDetailAdapter(List<?> list) {
        super(list);
    }

    @Override
    protected void bindRow(ViewHolder holder, int position, Object row) {
        StudentEntity item = (StudentEntity) row;
        holder.txtCol1.setText(item.getName());
        holder.txtCol2.setText(item.getExamNo());
        // Row 0 is the header and shows the fixed text 得分/满分; later rows show e.g. 8/10.
        holder.txtCol3.setText(position == 0 ? "得分/满分" : item.getScore() + "/" + item.getFullScore());
        holder.txtCol4.setText("");
    }
}
