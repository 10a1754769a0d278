/*
 * Binds a list of PowerStudent items to rows that show the student's name and, when the item is
 * marked expanded, one text line per course score. Row clicks and 详情 clicks are passed to
 * listeners set from outside, together with the row's current position. The adapter itself never
 * changes an item's expanded state, so the owner must change it and notify the adapter for a row
 * to open or close.
 */
package studyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import score.PowerStudent;
import score.StudentScoreDetail;

/**
 * 潜力学生列表：学生名，点“详情”展开各科成绩（展开后显示 scoreDetails）。
 */
public class PowerStudentAdapter extends RecyclerView.Adapter<PowerStudentAdapter.ViewHolder> {

    private Context context;
    private List<PowerStudent> list;
    private boolean showOrder;
    private String examType;
    private OnItemClickListener onItemClickListener;
    private OnDetailClickListener onDetailClickListener;

    public PowerStudentAdapter(Context context, List<PowerStudent> list, boolean showOrder) {
        this.context = context;
        this.list = list;
        this.showOrder = showOrder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnDetailClickListener {
        void onDetailClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_power_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PowerStudent student = list.get(position);
        holder.txtStudentName.setText(student.getStudentName());
        // The label follows the item's state: 收起 while expanded, 详情 while collapsed.
        holder.txtDetail.setText(student.isExpanded() ? "收起" : "详情");
        // Holders are reused, so the detail rows of the previous item are cleared before new ones
        // are added.
        holder.llScoreDetails.removeAllViews();
        List<StudentScoreDetail> details = student.getScoreDetails();
        // An expanded item without score details shows an empty detail area.
        if (student.isExpanded() && details != null) {
            for (StudentScoreDetail detail : details) {
                TextView text = new TextView(context);
                text.setText(detail.getCourseName() + ": " + detail.getScore());
                holder.llScoreDetails.addView(text);
            }
        }
        holder.llScoreDetails.setVisibility(student.isExpanded() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, the click does nothing.
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, so the position stays right after
                    // items move; it can be RecyclerView.NO_POSITION while the row is being
                    // removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.txtDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDetailClickListener != null) {
                    onDetailClickListener.onDetailClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtStudentName;
        TextView txtDetail;
        LinearLayout llScoreDetails;

        ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txtStudentName);
            txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
            llScoreDetails = (LinearLayout) itemView.findViewById(R.id.llScoreDetails);
        }
    }
}
