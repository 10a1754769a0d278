/*
 * Binds a mixed List<?> to five-column item_question_info rows, choosing the columns by element
 * class. ScoreItemEntity rows fill two columns and blank the other three; TSPaperAswFxEntity rows
 * fill all five. Any row can be tapped and reports its position through
 * OnQuestionInfoClickListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TSPaperAswFxEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import model.ScoreItemEntity;

/**
 * 试题信息表。作业分析：某题各得分及人数（ScoreItemEntity，点一行看得该分的学生）；
 * 班级诊断：题号、题型、满分、年级均分、得分率（TSPaperAswFxEntity）。
 */
public class QuestionInfoAdapter extends RecyclerView.Adapter<QuestionInfoAdapter.ViewHolder> {

    private List<?> list;
    private OnQuestionInfoClickListener onQuestionInfoClickListener;

    public QuestionInfoAdapter(List<?> list) {
        this.list = list;
    }

    /**
     * The Context is not kept; rows inflate from the parent's context, so both constructors behave
     * alike.
     */
    public QuestionInfoAdapter(Context context, List<?> list) {
        this.list = list;
    }

    public interface OnQuestionInfoClickListener {
        /**
         * Only the position is passed; the caller looks up the element in its own list to decide
         * what to show.
         */
        void onQuestionInfoClick(int position);
    }

    public void setOnQuestionInfoClickListener(OnQuestionInfoClickListener onQuestionInfoClickListener) {
        this.onQuestionInfoClickListener = onQuestionInfoClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof ScoreItemEntity) {
            // A score of 4 held by 7 students gives 4分 and 7人.
            holder.txtCol1.setText(((ScoreItemEntity) item).getScore() + "分");
            holder.txtCol2.setText(((ScoreItemEntity) item).getStudentCount() + "人");
            // The unused columns are blanked explicitly because a recycled holder may still carry
            // text from a TSPaperAswFxEntity row.
            holder.txtCol3.setText("");
            holder.txtCol4.setText("");
            holder.txtCol5.setText("");
        } else if (item instanceof TSPaperAswFxEntity) {
            TSPaperAswFxEntity qt = (TSPaperAswFxEntity) item;
            // Columns run question number, type, full score, grade average, grade score rate.
            holder.txtCol1.setText(qt.getQtIndex());
            holder.txtCol2.setText(qt.getQtType());
            holder.txtCol3.setText(qt.getQtTotalScore());
            holder.txtCol4.setText(qt.getQtGradeAgvScore());
            holder.txtCol5.setText(qt.getQtGradeScoreRate());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQuestionInfoClickListener != null) {
                    // Position read at tap time, so it stays right after inserts or removals.
                    onQuestionInfoClickListener.onQuestionInfoClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCol1;
        TextView txtCol2;
        TextView txtCol3;
        TextView txtCol4;
        TextView txtCol5;

        ViewHolder(View itemView) {
            super(itemView);
            txtCol1 = (TextView) itemView.findViewById(R.id.txtCol1);
            txtCol2 = (TextView) itemView.findViewById(R.id.txtCol2);
            txtCol3 = (TextView) itemView.findViewById(R.id.txtCol3);
            txtCol4 = (TextView) itemView.findViewById(R.id.txtCol4);
            txtCol5 = (TextView) itemView.findViewById(R.id.txtCol5);
        }
    }
}
