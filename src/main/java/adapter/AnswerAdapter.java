/*
 * Shows a horizontal row of score strings used when grading, one item per string, and hands a tap
 * to the registered listener with the tapped position and that score text. The list is held by
 * reference, so a caller that changes it must notify the adapter itself. A null list shows no
 * items.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 批改作业时可给的分数，横向排列，点一个分数即给该题打分。
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ViewHolder> {

    private List<String> list;
    private OnAnswerClickListener onAnswerClickListener;

    public AnswerAdapter(List<String> list) {
        this.list = list;
    }

    /**
     * Tap callback: score is the list entry at position. For example, tapping the third of "0",
     * "1", "2" gives position 2 and "2".
     */
    public interface OnAnswerClickListener {
        void onAnswerClick(int position, String score);
    }

    public void setOnAnswerClickListener(OnAnswerClickListener onAnswerClickListener) {
        this.onAnswerClickListener = onAnswerClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.txtScore.setText(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it stays correct after items move without a rebind.
                int pos = holder.getAdapterPosition();
                // With no listener set, a tap does nothing.
                if (onAnswerClickListener != null) {
                    onAnswerClickListener.onAnswerClick(pos, list.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtScore;

        ViewHolder(View itemView) {
            super(itemView);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
        }
    }
}
