/*
 * Reuses the single-choice table and overrides only the half-correct hook to fill in its button.
 */
package adapter;

import java.util.List;

/**
 * 作业讲评的多选题：题号、正确选项。点“答对”“答错”“半对”查看答对（"right"）、答错（"wrong"）或
 * 半对（"half"）的学生。第一行是表头。
 */
public class MultiChoiceAdapter extends SingleChoiceAdapter {

    public MultiChoiceAdapter(List<?> list) {
        super(list);
    }

    public interface OnItemClickListener extends SingleChoiceAdapter.OnItemClickListener {
    }

    /**
     * Labels the button 半对 and gives its click the key "half".
     */
    @Override
    protected void bindHalf(ViewHolder holder) {
        holder.txtHalf.setText("半对");
        holder.txtHalf.setOnClickListener(new Click(holder, "half"));
    }
}
