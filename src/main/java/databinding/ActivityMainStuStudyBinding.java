package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_main_stu_study; no screen reads its views.
 */
public class ActivityMainStuStudyBinding extends ViewDataBinding {

    public ActivityMainStuStudyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
