package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/list_item_home_fct_r; no screen reads its views.
 */
public class ListItemHomeFctRBinding extends ViewDataBinding {

    public ListItemHomeFctRBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
