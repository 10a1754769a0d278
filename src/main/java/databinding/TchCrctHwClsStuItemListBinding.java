/*
 * Wraps an inflated root of its layout in a data binding that holds no view fields of its own.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/tch_crct_hw_cls_stu_item_list; no screen reads its views.
 */
public class TchCrctHwClsStuItemListBinding extends ViewDataBinding {

    /**
     * The zero passed on means the binding watches no observable fields.
     */
    public TchCrctHwClsStuItemListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
