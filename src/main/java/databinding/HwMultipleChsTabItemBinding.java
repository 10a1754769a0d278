package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_multiple_chs_tab_item; no screen reads its views.
 */
public class HwMultipleChsTabItemBinding extends ViewDataBinding {

    public HwMultipleChsTabItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
