package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/list_item_new_fct_list; no screen reads its views.
 */
public class ListItemNewFctListBinding extends ViewDataBinding {

    public ListItemNewFctListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
