package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_choose_err_qt_sc_dlg; no screen reads its views.
 */
public class HwChooseErrQtScDlgBinding extends ViewDataBinding {

    public HwChooseErrQtScDlgBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
