/*
 * Binds Test_Entity elements to item_heart_test rows that show the scale name and 已完成 or 未完成 from
 * isFinish. Taps go to an optional OnItemClickListener set with setOnItemClickListener; with none
 * set, taps do nothing.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 心理健康测试量表列表：量表名与完成状态。
 */
public class HeartTestAdapter extends RecyclerView.Adapter<HeartTestAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * Null until setOnItemClickListener is called; it may also be set after rows are bound,
     * because each click reads this field at that moment.
     */
    private OnItemClickListener onItemClickListener;

    public HeartTestAdapter(Context context, List<?> list) {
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
        return new ViewHolder(inflater.inflate(R.layout.item_heart_test, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every element must be a Test_Entity; anything else throws ClassCastException here
        // despite the List<?> type.
        Test_Entity item = (Test_Entity) list.get(position);
        holder.txtTestName.setText(item.getName());
        holder.txtState.setText(item.isFinish() ? "已完成" : "未完成");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time instead of capturing position, so
                    // the index stays right after items shift without a rebind; it is
                    // RecyclerView.NO_POSITION (-1) for a row already removed.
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
        TextView txtTestName;
        TextView txtState;

        ViewHolder(View itemView) {
            super(itemView);
            txtTestName = (TextView) itemView.findViewById(R.id.txtTestName);
            txtState = (TextView) itemView.findViewById(R.id.txtState);
        }
    }
}
