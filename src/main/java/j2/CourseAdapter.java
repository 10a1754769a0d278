/*
 * Binds a RecyclerView grid whose items may be CourseScoreEntity or TeachClass objects and picks
 * the text by each item's runtime type. An item of any other type keeps whatever text its recycled
 * view last showed. Clicks go to a listener set by the caller, along with the holder's current
 * adapter position.
 */
package j2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.study.CourseScoreEntity;
import com.es.es_edu.ui.R;

import java.util.List;

import score.TeachClass;

/**
 * 课程格子：错题本的课程（课程名与错题数），找回密码时的任课老师，学情首页的科目选择（TeachClass）。
 * 选中的课程标为选中。
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;
    private OnItemClickListener onItemClickListener;

    public CourseAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof CourseScoreEntity) {
            CourseScoreEntity course = (CourseScoreEntity) item;
            // A course that carries a teacher name shows only that name. Otherwise it shows the
            // course name and its error count; for example, 5 errors read "5题".
            if (!TextUtils.isEmpty(course.getTeacherName())) {
                // 找回密码：只显示老师名字
                holder.txtName.setText(course.getTeacherName());
                holder.txtInfo.setText("");
            } else {
                holder.txtName.setText(course.getCourseName());
                holder.txtInfo.setText(course.getErrorCount() + "题");
            }
            // Selection comes from the entity, so the caller marks the chosen course and notifies
            // the adapter to redraw it.
            holder.itemView.setSelected(course.isSelected());
        } else if (item instanceof TeachClass) {
            holder.txtName.setText(((TeachClass) item).getCourseName());
            holder.txtInfo.setText("");
        }
        // The listener is read at click time, so it may be set after binding. getAdapterPosition
        // reports the item's position when the click happens, not the position at bind time.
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
        // A null list counts as empty, so onBindViewHolder never runs while the list is null.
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
