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
 * 学生某次作业的各题得分：题号、题型、得分/满分。
 */
public class ScoreListAdapter extends RecyclerView.Adapter<ScoreListAdapter.ViewHolder> {

    private List<?> list;
    private OnItemClickListener listener;

    public ScoreListAdapter(List<?> list) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hw_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        QuestionEntity item = (QuestionEntity) list.get(position);
        holder.txtCol1.setText("第" + item.getQtNum() + "题");
        holder.txtCol2.setText(item.getType());
        holder.txtCol3.setText(item.getScore() + "/" + item.getMaxScore());
        holder.txtCol4.setText("");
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
        TextView txtCol1;
        TextView txtCol2;
        TextView txtCol3;
        TextView txtCol4;

        ViewHolder(View itemView) {
            super(itemView);
            txtCol1 = (TextView) itemView.findViewById(R.id.txtCol1);
            txtCol2 = (TextView) itemView.findViewById(R.id.txtCol2);
            txtCol3 = (TextView) itemView.findViewById(R.id.txtCol3);
            txtCol4 = (TextView) itemView.findViewById(R.id.txtCol4);
        }
    }
}
