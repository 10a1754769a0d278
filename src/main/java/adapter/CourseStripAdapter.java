/*
 * Same binding, flags and taps as CourseGridAdapter, with the list typed as CourseTotalAvgEntity
 * at construction.
 */
package adapter;

import android.content.Context;

import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;

import java.util.List;

/**
 * 教学诊断顶部横排的科目，选中的科目标为选中。
 */
public class CourseStripAdapter extends CourseGridAdapter {

    public CourseStripAdapter(Context context, List<CourseTotalAvgEntity> list) {
        super(context, list);
    }
}
