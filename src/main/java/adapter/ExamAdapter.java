/*
 * Exam picker rows built from either Exam or ExamsEntity, chosen per item at bind time. An Exam
 * shows its name, with its suffix in brackets when present, and its grade name. An ExamsEntity
 * shows its name and date. The highlighted row is the one at the selectedIndex fixed at
 * construction.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.ExamsEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import entity.Exam;

/**
 * 考试选择列表：考试名（带后缀）与年级或考试日期，当前考试标为选中。
 * 列表元素为 Exam（学情首页）或 ExamsEntity（教师首页）。
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private int selectedIndex;
    private OnItemClickListener onItemClickListener;

    public ExamAdapter(Context context, List<?> list, int selectedIndex) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.selectedIndex = selectedIndex;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_exam, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        // Both texts start empty, so an item of any other type clears whatever a recycled row was
        // showing.
        String name = "";
        String info = "";
        if (item instanceof Exam) {
            Exam exam = (Exam) item;
            name = exam.getExamName();
            // TextUtils.isEmpty treats null and "" alike, so neither adds brackets. For example,
            // name "期中" with suffix "A" becomes "期中[A]".
            if (!TextUtils.isEmpty(exam.getNameSuffix())) {
                name += "[" + exam.getNameSuffix() + "]";
            }
            info = exam.getGradeName();
        } else if (item instanceof ExamsEntity) {
            name = ((ExamsEntity) item).getExamName();
            info = ((ExamsEntity) item).getExamDate();
        }
        holder.txtExamName.setText(name);
        holder.txtExamInfo.setText(info);
        // For example, selectedIndex 0 highlights only the first row. This runs on every bind, so
        // recycled rows are cleared.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtExamName;
        TextView txtExamInfo;

        ViewHolder(View itemView) {
            super(itemView);
            txtExamName = (TextView) itemView.findViewById(R.id.txtExamName);
            txtExamInfo = (TextView) itemView.findViewById(R.id.txtExamInfo);
        }
    }
}
