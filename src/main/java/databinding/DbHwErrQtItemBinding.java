package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/db_hw_err_qt_item; no screen reads its views.
 */
public class DbHwErrQtItemBinding extends ViewDataBinding {

    public DbHwErrQtItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
