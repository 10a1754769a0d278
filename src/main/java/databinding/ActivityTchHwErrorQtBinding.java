package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_tch_hw_error_qt; no screen reads its views.
 */
public class ActivityTchHwErrorQtBinding extends ViewDataBinding {

    public ActivityTchHwErrorQtBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
