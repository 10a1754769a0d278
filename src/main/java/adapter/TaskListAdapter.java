/*
 * Binds TaskEntity items into rows showing the task name. The row at selectedIndex is marked
 * selected. A tap sends the row's current position to whichever of two listener types has been
 * set. selectedIndex is set only by the constructor, so moving the mark needs a new adapter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.TaskEntity;

/**
 * 作业任务列表：任务名，选择对话框中当前任务标为选中。
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {

    private List<?> list;
    /**
     * -1 matches no position, so no row is marked when the single-argument constructor is used.
     */
    private int selectedIndex = -1;
    private OnItemClickListener onItemClickListener;
    private TaskItemClickListener taskItemClickListener;

    public TaskListAdapter(List<?> list) {
        this.list = list;
    }

    public TaskListAdapter(List<?> list, int selectedIndex) {
        this.list = list;
        this.selectedIndex = selectedIndex;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This interface has the same shape as OnItemClickListener. The overloaded setter picks one by
     * static argument type, so a bare lambda argument is ambiguous and needs a cast.
     */
    public interface TaskItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(TaskItemClickListener taskItemClickListener) {
        this.taskItemClickListener = taskItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TaskEntity item = (TaskEntity) list.get(position);
        holder.txtTaskName.setText(item.getTaskName());
        // setSelected is called on every bind, not only for the chosen row, so a recycled holder
        // loses the mark it carried before.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read once and the same value goes to both listeners; both fire
                // if both are set.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos);
                }
                if (taskItemClickListener != null) {
                    taskItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTaskName;

        ViewHolder(View itemView) {
            super(itemView);
            txtTaskName = (TextView) itemView.findViewById(R.id.txtTaskName);
        }
    }
}
