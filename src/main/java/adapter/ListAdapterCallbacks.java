/*
 * Binds ClassItem elements to item_hw_class rows with class name and submitted count, and reports
 * a tapped row's position through ItemClickListener. It takes no Context: views are inflated from
 * the parent RecyclerView's context.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.ClassItem;

/**
 * 作业批改的班级列表：班级名与已提交人数。ItemClickListener 也用于学生列表（StudentListAdapter）。
 */
public class ListAdapterCallbacks extends RecyclerView.Adapter<ListAdapterCallbacks.ViewHolder> {

    private List<?> list;
    /**
     * Optional; while it is null, rows still bind but taps are ignored.
     */
    private ItemClickListener itemClickListener;

    public ListAdapterCallbacks(List<?> list) {
        this.list = list;
    }

    /**
     * Only the position is passed, not the view; the caller looks up the ClassItem in its own
     * list.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hw_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ClassItem item = (ClassItem) list.get(position);
        holder.txtClassName.setText(item.getClassName());
        // A count of 12 gives 已提交:12人.
        holder.txtSubmitted.setText("已提交:" + item.getSubmittedCount() + "人");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when tapped, so it can be RecyclerView.NO_POSITION (-1)
                    // for a row being removed.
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
        TextView txtClassName;
        TextView txtSubmitted;

        ViewHolder(View itemView) {
            super(itemView);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtSubmitted = (TextView) itemView.findViewById(R.id.txtSubmitted);
        }
    }
}
