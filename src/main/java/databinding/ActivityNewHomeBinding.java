package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_new_home; no screen reads its views.
 */
public class ActivityNewHomeBinding extends ViewDataBinding {

    public ActivityNewHomeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
