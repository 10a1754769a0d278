package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/me_activity_bottom_view; no screen reads its views.
 */
public class MeActivityBottomViewBinding extends ViewDataBinding {

    public MeActivityBottomViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
