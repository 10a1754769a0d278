/*
 * Binds HealthEntity items into question-number cells and reports taps with the view and its
 * current position. The text is the question number, with "✓" added when the item has an answer.
 * The selected look follows each item's isSelect flag. The adapter never changes items, so the
 * caller updates them and notifies the adapter to redraw.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.me.HealthEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 心理测试的题号格子：当前题标为选中，已作答的题号后加“✓”，点题号跳到该题。
 */
public class IndexListAdapter extends RecyclerView.Adapter<IndexListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private IndexItemListener listener;

    public IndexListAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface IndexItemListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(IndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_qt_index, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HealthEntity item = (HealthEntity) list.get(position);
        String text = item.getQtIndex();
        // TextUtils.isEmpty is true for both null and "", so an unanswered item shows no mark; for
        // example, index "3" with an answer shows "3✓".
        if (!TextUtils.isEmpty(item.getUserAnswer())) {
            text += "✓";
        }
        holder.txtQtIndex.setText(text);
        // setSelected is called on every bind, so recycled cells also lose a stale selection.
        holder.txtQtIndex.setSelected(item.isSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it follows changes to the list made
                    // after binding.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtIndex;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtIndex = (TextView) itemView.findViewById(R.id.txtQtIndex);
        }
    }
}
