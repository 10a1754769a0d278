package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_tch_course; no screen reads its views.
 */
public class FragmentTchCourseBinding extends ViewDataBinding {

    public FragmentTchCourseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
