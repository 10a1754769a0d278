/*
 * Wraps an inflated layout root in a ViewDataBinding that exposes no views.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_tch_home_work_main; no screen reads its views.
 */
public class FragmentTchHomeWorkMainBinding extends ViewDataBinding {

    /**
     * Passing 0 local fields means nothing is tracked.
     */
    public FragmentTchHomeWorkMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
