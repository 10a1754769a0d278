/*
 * RecyclerView adapter that shows one item_student_name cell per entry. onCreateViewHolder
 * inflates the cell and the ViewHolder looks up its two TextViews once; onBindViewHolder then
 * casts the entry to TStuScoreOrderEntity and writes its student name.
 */
package l2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.teacher.TStuScoreOrderEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 学生名字格子（选某选项或未作答的学生），四列显示。
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;

    public StudentAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_student_name, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TStuScoreOrderEntity item = (TStuScoreOrderEntity) list.get(position);
        holder.txtStudentName.setText(item.getStudentName());
        // The info text is blanked on every bind, so a recycled cell never shows text left over
        // from an earlier position.
        holder.txtStudentInfo.setText("");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells rather than an exception.
        return list == null ? 0 : list.size();
    }

    /**
     * Static, so each holder keeps no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtStudentName;
        TextView txtStudentInfo;

        ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txtStudentName);
            txtStudentInfo = (TextView) itemView.findViewById(R.id.txtStudentInfo);
        }
    }
}
