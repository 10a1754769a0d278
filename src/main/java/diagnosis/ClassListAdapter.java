/*
 * Shows each class as one clickable name cell and reports taps to a listener that the host sets.
 * Every element is cast to TSClassScoreRateEntity, so the list must hold only those. The selected
 * flag of each item is owned by the host and drives the cell's selected look. After changing a
 * flag, the host must notify the adapter before the cell will redraw.
 */
package diagnosis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级诊断的班级格子：班级名，选中的班级标为选中。
 */
public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Typed as List<?> and cast per row; a null list shows no cells.
     */
    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public ClassListAdapter(Context context, List<?> list) {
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
        return new ViewHolder(inflater.inflate(R.layout.item_class_name, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An element of any other type throws ClassCastException here.
        TSClassScoreRateEntity item = (TSClassScoreRateEntity) list.get(position);
        holder.txtClassName.setText(item.getClassName());
        holder.txtClassName.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays right after rows above are inserted or removed. It can be NO_POSITION
                    // (-1) while this row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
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

        ViewHolder(View itemView) {
            super(itemView);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
        }
    }
}
