package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_rw_stu_qt_score_item; no screen reads its views.
 */
public class HwRwStuQtScoreItemBinding extends ViewDataBinding {

    public HwRwStuQtScoreItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
