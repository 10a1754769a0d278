/*
 * Binds a four-column score table and reports row taps by position. onBindViewHolder hands each
 * item to bindRow, which subclasses override to fill the same four cells. The base bindRow handles
 * two record types. For StudentEntity rows, position 0 becomes a header. For TStuScoreOrderEntity
 * rows, the item's isShowTitle flag decides whether the row is a header.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TStuScoreOrderEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import k4.StudentEntity;

/**
 * 学生成绩表。作业讲评：姓名、考号、得分/满分（StudentEntity）；班级诊断：姓名、总分、班排、年排
 * （TStuScoreOrderEntity，标题行显示列名）。第一行是表头。
 */
public class StudentScoreAdapter extends RecyclerView.Adapter<StudentScoreAdapter.ViewHolder> {

    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public StudentScoreAdapter(List<?> list) {
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hw_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // bindRow is called first, so a subclass fills the cells before the shared click listener
        // is attached.
        bindRow(holder, position, list.get(position));
        // The listener is attached to every row, headers included, so a header tap also reports
        // its position, for example 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /** Fills the four columns of one row. */
    protected void bindRow(ViewHolder holder, int position, Object item) {
        // For StudentEntity lists, the item at position 0 is treated as a header only, and its own
        // data is never displayed.
        if (item instanceof StudentEntity && position == 0) {
            holder.txtCol1.setText("姓名");
            holder.txtCol2.setText("考号");
            holder.txtCol3.setText("得分/满分");
            // The fourth cell is cleared on each StudentEntity path because a recycled holder may
            // still show a grade rank.
            holder.txtCol4.setText("");
        } else if (item instanceof StudentEntity) {
            StudentEntity student = (StudentEntity) item;
            holder.txtCol1.setText(student.getName());
            holder.txtCol2.setText(student.getExamNo());
            // For example, score 85 and full score 100 give "85/100".
            holder.txtCol3.setText(student.getScore() + "/" + student.getFullScore());
            holder.txtCol4.setText("");
        } else if (item instanceof TStuScoreOrderEntity) {
            TStuScoreOrderEntity student = (TStuScoreOrderEntity) item;
            // A header here is chosen by the item's flag, not its position, so a title item can
            // appear at any row.
            if (student.isShowTitle()) {
                holder.txtCol1.setText("姓名");
                holder.txtCol2.setText("总分");
                holder.txtCol3.setText("班排");
                holder.txtCol4.setText("年排");
            } else {
                holder.txtCol1.setText(student.getStudentName());
                holder.txtCol2.setText(student.getTotalScore());
                // String.valueOf turns the rank into text whatever its type; a bare int passed to
                // setText would be read as a string resource id.
                holder.txtCol3.setText(String.valueOf(student.getClassOrder()));
                holder.txtCol4.setText(String.valueOf(student.getGradeOrder()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * The four cells are package-visible so that subclasses such as ScoreListAdapter can fill them
     * in bindRow.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCol1;
        TextView txtCol2;
        TextView txtCol3;
        TextView txtCol4;

        ViewHolder(View itemView) {
            super(itemView);
            txtCol1 = (TextView) itemView.findViewById(R.id.txtCol1);
            txtCol2 = (TextView) itemView.findViewById(R.id.txtCol2);
            txtCol3 = (TextView) itemView.findViewById(R.id.txtCol3);
            txtCol4 = (TextView) itemView.findViewById(R.id.txtCol4);
        }
    }
}
