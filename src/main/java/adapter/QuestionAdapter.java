/*
 * Binds a mixed List<?> to item_question_row rows, choosing the text by the element's class:
 * TSPaperAswFxEntity, CourseDiacrisisEntity or QuestionEntity. The two analysis types also set the
 * row's selected state, and analysisMode decides whether diagnosis rows show a score. Two listener
 * types can be registered at once, and a tap goes to both.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.CourseDiacrisisEntity;
import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import model.QuestionEntity;

/**
 * 题目列表：题号、题型或知识点、得分率或得分。
 * 教师试题分析（TSPaperAswFxEntity，选中的题标为选中），学生诊断（CourseDiacrisisEntity，
 * analysisMode 时显示得分/满分），作业批改中某学生的各题（QuestionEntity：题号、得分/满分或未批阅）。
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private List<?> list;
    /**
     * False unless the three-argument constructor sets it; the Context arguments of the Context
     * constructors are not kept.
     */
    private boolean analysisMode;
    private ItemClickListener itemClickListener;
    private OnItemClickListener onItemClickListener;

    public QuestionAdapter(List<?> list) {
        this.list = list;
    }

    public QuestionAdapter(Context context, List<?> list) {
        this.list = list;
    }

    public QuestionAdapter(Context context, List<?> list, boolean analysisMode) {
        this.list = list;
        this.analysisMode = analysisMode;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /** 点击题目：按调用处实现其一（带 View 或只带位置）。 */
    public interface OnItemClickListener {
        /**
         * Both methods are empty defaults and the click handler calls both, so a caller overrides
         * whichever form it needs; overriding both runs both on one tap.
         */
        default void onItemClick(View view, int position) {
        }

        default void onItemClick(int position) {
        }
    }

    /**
     * Sets its own field, so registering this listener does not clear an OnItemClickListener, and
     * both fire on a tap.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * OnItemClickListener has no abstract method, so a lambda passed to setOnItemClickListener
     * always resolves to the ItemClickListener overload; this one needs an anonymous class.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof TSPaperAswFxEntity) {
            TSPaperAswFxEntity qt = (TSPaperAswFxEntity) item;
            holder.txtQtIndex.setText(qt.getQtIndex());
            holder.txtQtInfo.setText(qt.getQtType());
            holder.txtQtScore.setText(qt.getQtGradeScoreRate());
            holder.itemView.setSelected(qt.isSelected());
        } else if (item instanceof CourseDiacrisisEntity) {
            CourseDiacrisisEntity qt = (CourseDiacrisisEntity) item;
            holder.txtQtIndex.setText(qt.getQtIndex());
            holder.txtQtInfo.setText(qt.getKnowledge());
            // In analysisMode a score of 3 with maximum 5 shows 3/5; otherwise the score column is
            // blank.
            holder.txtQtScore.setText(analysisMode ? qt.getScore() + "/" + qt.getMaxScore() : "");
            holder.itemView.setSelected(qt.isSelected());
        } else if (item instanceof QuestionEntity) {
            QuestionEntity qt = (QuestionEntity) item;
            // qtNum 4 shows 第4题, and the info column is cleared.
            holder.txtQtIndex.setText("第" + qt.getQtNum() + "题");
            holder.txtQtInfo.setText("");
            // getScore must not return null; an empty score or "-1" counts as not yet marked and
            // shows 未批阅, so -1 is never displayed as a score.
            boolean unmarked = qt.getScore().isEmpty() || qt.getScore().equals("-1");
            holder.txtQtScore.setText(unmarked ? "未批阅" : qt.getScore() + "/" + qt.getMaxScore());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once so both listeners receive the same index, taken at tap time rather
                // than at bind time.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                    onItemClickListener.onItemClick(pos);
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
        TextView txtQtScore;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtIndex = (TextView) itemView.findViewById(R.id.txtQtIndex);
            txtQtInfo = (TextView) itemView.findViewById(R.id.txtQtInfo);
            txtQtScore = (TextView) itemView.findViewById(R.id.txtQtScore);
        }
    }
}
