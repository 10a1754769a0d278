package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/v_item_c_tch_obj_opt; no screen reads its views.
 */
public class VItemCTchObjOptBinding extends ViewDataBinding {

    public VItemCTchObjOptBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
