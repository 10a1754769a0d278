package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/r_list_item_txt; no screen reads its views.
 */
public class RListItemTxtBinding extends ViewDataBinding {

    public RListItemTxtBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
