/*
 * Binds ScoreItemEntity items into rows that show a score and how many students got it; rows have
 * no click handling.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.ScoreItemEntity;

/**
 * 作业讲评的成绩统计：各分数及得到该分数的人数。
 */
public class TotalScoreAdapter extends RecyclerView.Adapter<TotalScoreAdapter.ViewHolder> {

    private List<?> list;

    public TotalScoreAdapter(List<?> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_total_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ScoreItemEntity item = (ScoreItemEntity) list.get(position);
        // getScore is passed straight to setText. If it ever returns an int, setText would read it
        // as a string resource id.
        holder.txtScore.setText(item.getScore());
        // Concatenation makes this text whatever the count's type; for example, a count of 12
        // shows "12人".
        holder.txtStudentCount.setText(item.getStudentCount() + "人");
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtScore;
        TextView txtStudentCount;

        ViewHolder(View itemView) {
            super(itemView);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
            txtStudentCount = (TextView) itemView.findViewById(R.id.txtStudentCount);
        }
    }
}
