/*
 * Wraps an inflated layout root in a ViewDataBinding without any view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_main_study_switch_role; no screen reads its views.
 */
public class FragmentMainStudySwitchRoleBinding extends ViewDataBinding {

    /**
     * With 0 local fields, the binding registers no observers.
     */
    public FragmentMainStudySwitchRoleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
