/*
 * Shared base for list adapters. It keeps the rows in items, inflates one layout per row and
 * reports taps through an optional listener. Subclasses supply only getLayoutId and bind, and
 * updateItems replaces the whole list and redraws every row.
 */
package chart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的公共部分：数据、点击监听、整表更新。子类给出行布局并绑定一行。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    protected List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<T> items) {
        // A null list keeps the empty default, so getItemCount never meets null.
        if (items != null) {
            this.items = items;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void updateItems(List<T> items) {
        // The list is kept by reference, so later changes made to it by the caller show on the
        // next redraw.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    protected abstract int getLayoutId();

    protected abstract void bind(View itemView, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bind(holder.itemView, items.get(position), position);
        // The listener is read at click time, so one set after binding still works.
        // getAdapterPosition gives the row's current place, which can differ from the bound
        // position after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
