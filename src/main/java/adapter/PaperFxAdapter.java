/*
 * Binds TSPaperAswFxEntity elements to item_paper_fx rows and, for a selected item, adds one
 * TextView per class score under the row. Expansion state lives only in each entity's isSelected;
 * the adapter reads it on every bind and never writes it, so a caller must flip it and notify a
 * change for 展开/收起 to take effect. Taps are kept apart: the row goes to OnItemClickListener, the
 * 展开/收起 label to OnItemChildClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TSClassScoreRateEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 试卷分析：每题的题号、题型与难度、年级得分率；展开（选中）的题下列出各班平均分与得分率。
 * 点整行或点“展开/收起”。
 */
public class PaperFxAdapter extends RecyclerView.Adapter<PaperFxAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to create the per-class TextViews in onBindViewHolder.
     */
    private Context context;
    private List<TSPaperAswFxEntity> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Optional like the row listener; while null, taps on the label do nothing.
     */
    private OnItemChildClickListener onItemChildClickListener;

    public PaperFxAdapter(Context context, List<TSPaperAswFxEntity> list) {
        this.context = context;
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_paper_fx, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TSPaperAswFxEntity item = list.get(position);
        holder.txtQtIndex.setText(item.getQtIndex());
        holder.txtQtInfo.setText(item.getQtType() + " " + item.getQtDifficultName());
        holder.txtScoreRate.setText(item.getQtGradeScoreRate());
        holder.txtExpand.setText(item.isSelected() ? "收起" : "展开");
        // Holders are recycled, so class lines left from whatever item this holder showed before
        // must be cleared; without this, lines would pile up on each rebind or remain under a
        // collapsed row.
        holder.llClassScores.removeAllViews();
        List<TSClassScoreRateEntity> classScores = item.getListClassScore();
        // A selected item with a null class list shows the 收起 label but nothing beneath it.
        if (item.isSelected() && classScores != null) {
            for (TSClassScoreRateEntity classScore : classScores) {
                TextView text = new TextView(context);
                // Three fields joined by two spaces each; class "Class 1" with average "78.5" and
                // rate "79%" gives "Class 1  78.5  79%".
                text.setText(classScore.getClassName() + "  " + classScore.getClassAvgScore() + "  " + classScore.getClassScoreRate());
                holder.llClassScores.addView(text);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Position is taken at tap time, so it follows later inserts and removals.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // The label has its own click listener, so a tap on it is handled by the label and does
        // not also fire the row listener.
        holder.txtExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtIndex;
        TextView txtQtInfo;
        TextView txtScoreRate;
        TextView txtExpand;
        LinearLayout llClassScores;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtIndex = (TextView) itemView.findViewById(R.id.txtQtIndex);
            txtQtInfo = (TextView) itemView.findViewById(R.id.txtQtInfo);
            txtScoreRate = (TextView) itemView.findViewById(R.id.txtScoreRate);
            txtExpand = (TextView) itemView.findViewById(R.id.txtExpand);
            llClassScores = (LinearLayout) itemView.findViewById(R.id.llClassScores);
        }
    }
}
