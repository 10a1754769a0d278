/*
 * Grid of course names, where a name's TextView is selected when that course's flag is set.
 * Binding reads each item through two overridable hooks, courseName and isSelected, which here
 * expect CourseTotalAvgEntity. Subclasses change the element type by overriding both hooks. A tap
 * reports the position read at click time.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 教学诊断的科目选择（对话框中五列），选中的科目标为选中。
 */
public class CourseGridAdapter extends RecyclerView.Adapter<CourseGridAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public CourseGridAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_name, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item stays typed as Object so that subclasses' hooks can cast it to their own
        // element type.
        Object item = list.get(position);
        holder.txtCourseName.setText(courseName(item));
        // The flag is read on every bind, so the highlight follows flag changes after a notify and
        // recycled cells are reset.
        holder.txtCourseName.setSelected(isSelected(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * This hook is called on each bind and must cast to the list's actual element type.
     */
    protected String courseName(Object item) {
        return ((CourseTotalAvgEntity) item).getCourseName();
    }

    protected boolean isSelected(Object item) {
        return ((CourseTotalAvgEntity) item).isSelected();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCourseName;

        ViewHolder(View itemView) {
            super(itemView);
            txtCourseName = (TextView) itemView.findViewById(R.id.txtCourseName);
        }
    }
}
