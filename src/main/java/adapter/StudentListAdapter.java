/*
 * Binds a list of student records into name rows and reports taps by position. Each item is
 * checked by type. A StudentEntity fills both the name and a line with exam number and score. A
 * TStuScoreOrderEntity fills only the name and clears the second line. The listener receives only
 * the position, so the caller looks up the item in its own list.
 */
package adapter;

import android.content.Context;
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
 * 学生名单：试题分析中选某选项（或未作答）的学生（TStuScoreOrderEntity），作业批改的学生列表
 * （StudentEntity：姓名、考号、得分/满分）。
 */
public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> {

    /**
     * Items can be of either entity type and the two types can be mixed, because each row is
     * checked on its own.
     */
    private List<?> list;
    private ListAdapterCallbacks.ItemClickListener itemClickListener;

    public StudentListAdapter(List<?> list) {
        this.list = list;
    }

    /**
     * The context is not used; rows are inflated from the parent view's context.
     */
    public StudentListAdapter(Context context, List<?> list) {
        this.list = list;
    }

    public void setOnItemClickListener(ListAdapterCallbacks.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Items of any other type set no text.
        Object item = list.get(position);
        if (item instanceof StudentEntity) {
            StudentEntity student = (StudentEntity) item;
            holder.txtStudentName.setText(student.getName());
            // For example, exam number "1001", score 85 and full score 100 give "1001  85/100".
            holder.txtStudentInfo.setText(student.getExamNo() + "  " + student.getScore() + "/" + student.getFullScore());
        } else if (item instanceof TStuScoreOrderEntity) {
            holder.txtStudentName.setText(((TStuScoreOrderEntity) item).getStudentName());
            // The info line is cleared because the holder may have shown a StudentEntity line
            // before it was recycled.
            holder.txtStudentInfo.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time, so it reflects inserts and removals made
                    // after binding.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtStudentName;
        TextView txtStudentInfo;

        ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txtStudentName);
            txtStudentInfo = (TextView) itemView.findViewById(R.id.txtStudentInfo);
        }
    }
}
