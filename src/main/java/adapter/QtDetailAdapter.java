package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import k4.StudentEntity;

/**
 * 某题作答情况：选该项（或答对、答错）的学生，姓名、考号、得分/满分。第一行是表头。
 */
public class QtDetailAdapter extends RecyclerView.Adapter<QtDetailAdapter.ViewHolder> {

    private List<?> list;

    public QtDetailAdapter(List<?> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hw_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StudentEntity item = (StudentEntity) list.get(position);
        holder.txtCol1.setText(item.getName());
        holder.txtCol2.setText(item.getExamNo());
        holder.txtCol3.setText(position == 0 ? "得分/满分" : item.getScore() + "/" + item.getFullScore());
        holder.txtCol4.setText("");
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
