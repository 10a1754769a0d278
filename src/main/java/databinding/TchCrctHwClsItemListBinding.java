package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/tch_crct_hw_cls_item_list; no screen reads its views.
 */
public class TchCrctHwClsItemListBinding extends ViewDataBinding {

    public TchCrctHwClsItemListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
