package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/list_item_limit_exam; no screen reads its views.
 */
public class ListItemLimitExamBinding extends ViewDataBinding {

    public ListItemLimitExamBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
