/*
 * Binds KnowledgeEntity elements to item_knowledge rows: name, total count with a 题 suffix, and
 * the row's selected state. The adapter never changes selection itself; a caller flips isSelected
 * on the entities and rebinds, and taps are reported through the optional OnItemClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.KnowledgeEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 知识点列表：知识点名与错题数，选中的知识点标为选中。
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Must hold only KnowledgeEntity, because onBindViewHolder casts each element; null counts as
     * empty.
     */
    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public KnowledgeAdapter(Context context, List<?> list) {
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
        return new ViewHolder(inflater.inflate(R.layout.item_knowledge, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        KnowledgeEntity item = (KnowledgeEntity) list.get(position);
        holder.txtKnowledgeName.setText(item.getKnowledgeName());
        // A total of 3 is shown as 3题.
        holder.txtCount.setText(item.getTotalCount() + "题");
        // setSelected also sets the selected state of the row's children, so the highlight comes
        // from the layout's state_selected drawables and is reapplied on every bind of a recycled
        // row.
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Uses the holder's current adapter position at tap time, so the listener gets
                    // the right index even if rows moved since binding.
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
        TextView txtKnowledgeName;
        TextView txtCount;

        ViewHolder(View itemView) {
            super(itemView);
            txtKnowledgeName = (TextView) itemView.findViewById(R.id.txtKnowledgeName);
            txtCount = (TextView) itemView.findViewById(R.id.txtCount);
        }
    }
}
