/*
 * Binds CourseDiacrisisEntity elements to item_question_card cells showing question number, score
 * over full score and the selected state. Which card is current lives in the entities' isSelected
 * flags; the adapter only reads them, so a caller must move the flag and rebind for the highlight
 * to change. Taps go to a single OnCardClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 题卡：横向排列的题号与得分/满分，当前题标为选中，点题卡切换题目。
 */
public class QuestionCardAdapter extends RecyclerView.Adapter<QuestionCardAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<CourseDiacrisisEntity> list;
    /**
     * Shared by both setters, so setOnCardClickListener and setOnItemClickListener replace each
     * other and the last call wins.
     */
    private OnCardClickListener onCardClickListener;

    public QuestionCardAdapter(Context context, List<CourseDiacrisisEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /** 点题卡：按调用处实现 onCardClick 或 onItemClick。 */
    public interface OnCardClickListener {
        /**
         * Both methods are empty defaults and a tap calls both with the same view and position, so
         * an implementation overrides one; with both overridden both run. Having no abstract
         * method, this is not a functional interface, so callers pass an anonymous class rather
         * than a lambda.
         */
        default void onCardClick(View view, int position) {
        }

        default void onItemClick(View view, int position) {
        }
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public void setOnItemClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_question_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CourseDiacrisisEntity item = list.get(position);
        holder.txtQtIndex.setText(item.getQtIndex());
        // A score of 3 with maximum 5 shows 3/5.
        holder.txtQtScore.setText(item.getScore() + "/" + item.getMaxScore());
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardClickListener != null) {
                    // Taken at tap time so it matches the card's current place in the list.
                    int pos = holder.getAdapterPosition();
                    onCardClickListener.onCardClick(v, pos);
                    onCardClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtIndex;
        TextView txtQtScore;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtIndex = (TextView) itemView.findViewById(R.id.txtQtIndex);
            txtQtScore = (TextView) itemView.findViewById(R.id.txtQtScore);
        }
    }
}
