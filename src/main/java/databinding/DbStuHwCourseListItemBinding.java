package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/db_stu_hw_course_list_item; no screen reads its views.
 */
public class DbStuHwCourseListItemBinding extends ViewDataBinding {

    public DbStuHwCourseListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
