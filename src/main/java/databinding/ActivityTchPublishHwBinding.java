package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_tch_publish_hw; no screen reads its views.
 */
public class ActivityTchPublishHwBinding extends ViewDataBinding {

    public ActivityTchPublishHwBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
