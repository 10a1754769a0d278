/*
 * Course score cells for two element types, detected per item. A CourseScoreEntity shows its name,
 * "score/total" and an empty rank line. A CourseScore shows its name, its average with the
 * high-low range, and, when enabled, a rank line. Each cell's selected state follows the item's
 * flag. A tap calls each listener that is set, itemClickListener first.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import score.CourseScore;

/**
 * 各科成绩格子。学生：课程名、得分/满分（CourseScoreEntity，选中的课程标为选中）；
 * 教师：课程名、平均分、高低分，允许排名时加年排与统排（CourseScore）。
 */
public class CourseScoreAdapter extends RecyclerView.Adapter<CourseScoreAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * Set only by the four-argument constructor. It is otherwise false, which keeps rank lines
     * empty.
     */
    private boolean showOrder;
    private String examType;
    private ItemClickListener itemClickListener;
    private OnItemClickListener onItemClickListener;

    public CourseScoreAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public CourseScoreAdapter(Context context, List<?> list, boolean showOrder, String examType) {
        this(context, list);
        this.showOrder = showOrder;
        this.examType = examType;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Callers pick an overload by passing an instance typed as one interface or the other. A bare
     * lambda fits both, so Java cannot choose between them.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_score, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof CourseScoreEntity) {
            CourseScoreEntity course = (CourseScoreEntity) item;
            holder.txtCourseName.setText(course.getCourseName());
            // For example, 85 out of 100 shows "85/100".
            holder.txtScore.setText(course.getScore() + "/" + course.getTotalScore());
            // The rank line is cleared so that a recycled cell does not keep ranks from an earlier
            // CourseScore.
            holder.txtOrder.setText("");
            holder.itemView.setSelected(course.isSelected());
        } else if (item instanceof CourseScore) {
            CourseScore score = (CourseScore) item;
            holder.txtCourseName.setText(score.getCourseName());
            // For example, average 78.5, high 98 and low 40 show "78.5 (98-40)".
            holder.txtScore.setText(score.getAverage() + " (" + score.getHighScore() + "-" + score.getLowScore() + ")");
            String order = "";
            if (showOrder) {
                // Ranks of zero or below are left out. For example, grade rank 5 with unit rank 0
                // gives "年排:5 ", ending in a space.
                if (score.getGradeRank() > 0) {
                    order += "年排:" + score.getGradeRank() + " ";
                }
                if (score.getUnitRank() > 0) {
                    order += "统排:" + score.getUnitRank();
                }
            }
            holder.txtOrder.setText(order);
            holder.itemView.setSelected(score.isSelected());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read once at click time and given to both listeners.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCourseName;
        TextView txtScore;
        TextView txtOrder;

        ViewHolder(View itemView) {
            super(itemView);
            txtCourseName = (TextView) itemView.findViewById(R.id.txtCourseName);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
            txtOrder = (TextView) itemView.findViewById(R.id.txtOrder);
        }
    }
}
