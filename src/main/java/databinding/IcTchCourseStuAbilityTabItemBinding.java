/*
 * Wraps an inflated tab-item layout root in a ViewDataBinding with no view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ic_tch_course_stu_ability_tab_item; no screen reads its views.
 */
public class IcTchCourseStuAbilityTabItemBinding extends ViewDataBinding {

    /**
     * Passing 0 local fields means no observable is tracked.
     */
    public IcTchCourseStuAbilityTabItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
