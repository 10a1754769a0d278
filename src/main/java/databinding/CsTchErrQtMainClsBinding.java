package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/cs_tch_err_qt_main_cls; no screen reads its views.
 */
public class CsTchErrQtMainClsBinding extends ViewDataBinding {

    public CsTchErrQtMainClsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
