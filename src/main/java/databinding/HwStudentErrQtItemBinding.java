package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_student_err_qt_item; no screen reads its views.
 */
public class HwStudentErrQtItemBinding extends ViewDataBinding {

    public HwStudentErrQtItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
