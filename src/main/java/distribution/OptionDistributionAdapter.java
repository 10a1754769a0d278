/*
 * For each class, shows its name and one TextView per answer option reading name:count (rate),
 * such as "A:12 (" followed by the rate and ")". The option views are rebuilt from scratch on
 * every bind. Each element is cast to TSClassScoreRateEntity.
 */
package distribution;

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
 * 班级诊断的选项分布：横向排列，每项一个名称及其各选项的选择人数与比例。
 */
public class OptionDistributionAdapter extends RecyclerView.Adapter<OptionDistributionAdapter.ViewHolder> {

    private Context context;
    private List<?> list;

    public OptionDistributionAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_opt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TSClassScoreRateEntity item = (TSClassScoreRateEntity) list.get(position);
        holder.txtClassName.setText(item.getClassName());
        // Recycled holders still carry the previous class's option views, so clearing first keeps
        // them from piling up.
        holder.llOptions.removeAllViews();
        List<TSPaperQtOptEntity> options = item.getQtOptList();
        // A class without an option list keeps its name and an empty option row.
        if (options == null) {
            return;
        }
        for (TSPaperQtOptEntity option : options) {
            TextView text = new TextView(context);
            // The padding is in raw pixels, not dp, so it appears smaller on denser screens.
            text.setPadding(8, 4, 8, 4);
            text.setText(option.getOptName() + ":" + option.getOptStudentCount() + " (" + option.getOptCountRate() + ")");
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
