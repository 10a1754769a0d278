/*
 * Wraps an inflated layout root in a ViewDataBinding that exposes no view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_tch_home_work_main; no screen reads its views.
 */
public class ActivityTchHomeWorkMainBinding extends ViewDataBinding {

    /**
     * A local field count of 0 means no observable is tracked.
     */
    public ActivityTchHomeWorkMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
