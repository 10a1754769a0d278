/*
 * One row per class for a question, showing class name, average score, score rate and abnormal
 * count, each shown exactly as the TSClassScoreRateEntity returns it. A row's selected state
 * mirrors the entity's flag, so after changing flags the caller must notify the adapter to move
 * the highlight. Clicks and long clicks go to separate listeners, each given the position read
 * when the event happens.
 */
package adapter;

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
 * 某题各班得分：班级、平均分、得分率、异常错误人数。点击或长按一行。
 */
public class ClassScoreAdapter extends RecyclerView.Adapter<ClassScoreAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ClassScoreAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_class_score, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The cast requires every element to be TSClassScoreRateEntity.
        TSClassScoreRateEntity item = (TSClassScoreRateEntity) list.get(position);
        holder.txtClassName.setText(item.getClassName());
        holder.txtAvgScore.setText(item.getClassAvgScore());
        holder.txtScoreRate.setText(item.getClassScoreRate());
        holder.txtAbnormal.setText(item.getAbnormalCntUpScore());
        // This is set on every bind, so a recycled row never keeps an old highlight.
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener exists.
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    return true;
                }
                // Returning false leaves the long press unhandled, so the click listener still
                // fires when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtClassName;
        TextView txtAvgScore;
        TextView txtScoreRate;
        TextView txtAbnormal;

        ViewHolder(View itemView) {
            super(itemView);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtAvgScore = (TextView) itemView.findViewById(R.id.txtAvgScore);
            txtScoreRate = (TextView) itemView.findViewById(R.id.txtScoreRate);
            txtAbnormal = (TextView) itemView.findViewById(R.id.txtAbnormal);
        }
    }
}
