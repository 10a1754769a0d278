/*
 * Wraps an inflated layout root in a ViewDataBinding exposing no views; the landscape subclass
 * reuses this constructor.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_tch_modify_hw_qt_main; no screen reads its views.
 */
public class ActivityTchModifyHwQtMainBinding extends ViewDataBinding {

    /**
     * Zero local fields, so nothing is observed.
     */
    public ActivityTchModifyHwQtMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
