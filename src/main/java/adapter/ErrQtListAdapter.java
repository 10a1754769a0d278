/*
 * Lists a student's wrong homework questions, one row each showing the number and type, the title,
 * and the score out of the maximum. Elements must be QuestionEntity. A tap reports only the
 * position, read when it happens, so the caller looks the question up in its own list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.QuestionEntity;

/**
 * 学生作业错题：题号与题型、题目、得分/满分。
 */
public class ErrQtListAdapter extends RecyclerView.Adapter<ErrQtListAdapter.ViewHolder> {

    private List<?> list;
    private OnItemClickListener listener;

    public ErrQtListAdapter(List<?> list) {
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_err_qt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        QuestionEntity item = (QuestionEntity) list.get(position);
        // For example, question 4 of type "T" shows "第4题  T", with two spaces.
        holder.txtQtNum.setText("第" + item.getQtNum() + "题  " + item.getType());
        holder.txtTitle.setText(item.getTitle());
        // For example, 2 points out of 5 shows "2/5".
        holder.txtScore.setText(item.getScore() + "/" + item.getMaxScore());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtNum;
        TextView txtTitle;
        TextView txtScore;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtNum = (TextView) itemView.findViewById(R.id.txtQtNum);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
        }
    }
}
