package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_rw_qt_info_item; no screen reads its views.
 */
public class HwRwQtInfoItemBinding extends ViewDataBinding {

    public HwRwQtInfoItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
