package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/v_item_c_tch_qt_info_row; no screen reads its views.
 */
public class VItemCTchQtInfoRowBinding extends ViewDataBinding {

    public VItemCTchQtInfoRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
