/*
 * Reuses CourseGridAdapter's binding and click handling for CourseScoreEntity lists, by overriding
 * the two hooks that read a course's name and selected flag.
 */
package adapter;

import android.content.Context;

import com.es.es_edu.entity.study.CourseScoreEntity;

import java.util.List;

/**
 * 学生诊断的科目选择（对话框中五列），选中的科目标为选中。
 */
public class CourseDialogAdapter extends CourseGridAdapter {

    public CourseDialogAdapter(Context context, List<CourseScoreEntity> list) {
        super(context, list);
    }

    /**
     * Extends the grid's listener type, so an instance can be passed to the inherited
     * setOnItemClickListener.
     */
    public interface ItemClickListener extends OnItemClickListener {
    }

    @Override
    protected String courseName(Object item) {
        return ((CourseScoreEntity) item).getCourseName();
    }

    @Override
    protected boolean isSelected(Object item) {
        return ((CourseScoreEntity) item).isSelected();
    }
}
