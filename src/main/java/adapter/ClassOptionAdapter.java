/*
 * Lists each class's answer distribution for one question, one row per class entry. Every option
 * gets a TextView built in code, showing "name:count". Tapping an option reports the row's
 * position and the option's index within that row, so the caller can find the option in that
 * class's option list. Elements must be TSClassScoreRateEntity.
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
import com.es.es_edu.entity.study.teacher.TSPaperQtOptEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 某题各班的选项分布：每行一个班级，后面是各选项及选择人数，点击某个选项。
 */
public class ClassOptionAdapter extends RecyclerView.Adapter<ClassOptionAdapter.ViewHolder> {

    /**
     * Kept so rows can be inflated and option TextViews built at bind time.
     */
    private Context context;
    private List<?> list;
    private OnOptionClickListener listener;

    public ClassOptionAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    public interface OnOptionClickListener {
        void onOptionClick(View view, int groupPosition, int optionPosition);
    }

    public void setOnItemClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_opt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TSClassScoreRateEntity item = (TSClassScoreRateEntity) list.get(position);
        holder.txtClassName.setText(item.getClassName());
        // Old options are cleared from a recycled row before new ones are added. Without this, a
        // reused row would show the previous class's options plus the new ones.
        holder.llOptions.removeAllViews();
        List<TSPaperQtOptEntity> options = item.getQtOptList();
        // With no option list, the row shows only the class name.
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            // A final copy of the loop index is kept for the click listener. The row position is
            // instead read when the click happens.
            final int optionPosition = i;
            TSPaperQtOptEntity option = options.get(i);
            TextView text = new TextView(context);
            // Padding is given in pixels.
            text.setPadding(8, 4, 8, 4);
            // For example, option "A" chosen by 12 students shows "A:12".
            text.setText(option.getOptName() + ":" + option.getOptStudentCount());
            // The selected state lets the view's selector style a chosen option.
            text.setSelected(option.isSelected());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionClick(v, holder.getAdapterPosition(), optionPosition);
                    }
                }
            });
            holder.llOptions.addView(text);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtClassName;
        LinearLayout llOptions;

        ViewHolder(View itemView) {
            super(itemView);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            llOptions = (LinearLayout) itemView.findViewById(R.id.llOptions);
        }
    }
}
