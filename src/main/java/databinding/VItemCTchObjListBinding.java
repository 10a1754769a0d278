package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/v_item_c_tch_obj_list; no screen reads its views.
 */
public class VItemCTchObjListBinding extends ViewDataBinding {

    public VItemCTchObjListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
