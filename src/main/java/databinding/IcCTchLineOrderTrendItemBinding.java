/*
 * Wraps an inflated item layout root in a ViewDataBinding exposing no views.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ic_c_tch_line_order_trend_item; no screen reads its views.
 */
public class IcCTchLineOrderTrendItemBinding extends ViewDataBinding {

    /**
     * Zero local fields, so the binding observes nothing.
     */
    public IcCTchLineOrderTrendItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
