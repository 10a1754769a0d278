package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_main_frame; no screen reads its views.
 */
public class ActivityMainFrameBinding extends ViewDataBinding {

    public ActivityMainFrameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
