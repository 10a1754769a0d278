/*
 * Wraps an inflated layout root in a ViewDataBinding that has no view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_teacher_main_switch; no screen reads its views.
 */
public class FragmentTeacherMainSwitchBinding extends ViewDataBinding {

    /**
     * Zero local fields, so no observable is registered.
     */
    public FragmentTeacherMainSwitchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
