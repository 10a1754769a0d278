/*
 * Single-column picker whose rows show either a teaching class or a question, chosen per item by
 * its runtime type. A class row shows the class and course names. A question row shows "第N题" and
 * the title. An element of any other type leaves the row's texts as they were, either as inflated
 * or as last bound. A tap goes to each listener that is set, and each gets the position read at
 * click time.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.QuestionEntity;
import score.TeachClass;

/**
 * 单列选择列表：学情首页的班级选择（TeachClass：班级名、科目），作业分析的题目列表
 * （QuestionEntity：题号、题目）。
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ViewHolder> {

    private List<?> list;
    private OnItemClickListener onItemClickListener;
    private OnClassClickListener onClassClickListener;

    public ClassAdapter(List<?> list) {
        this.list = list;
    }

    /**
     * The context is not kept, because the inflater comes from the parent view in
     * onCreateViewHolder.
     */
    public ClassAdapter(Context context, List<?> list) {
        this.list = list;
    }

    /**
     * The item listener also receives the clicked view, while the class listener gets only the
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnClassClickListener {
        void onClassClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnClassClickListener(OnClassClickListener onClassClickListener) {
        this.onClassClickListener = onClassClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof TeachClass) {
            holder.txtName.setText(((TeachClass) item).getClassName());
            holder.txtInfo.setText(((TeachClass) item).getCourseName());
        } else if (item instanceof QuestionEntity) {
            // For example, a question number of 3 shows as "第3题".
            holder.txtName.setText("第" + ((QuestionEntity) item).getQtNum() + "题");
            holder.txtInfo.setText(((QuestionEntity) item).getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners can be set at once. The item listener is called first, then the
                // class listener.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
                if (onClassClickListener != null) {
                    onClassClickListener.onClassClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtInfo;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
        }
    }
}
