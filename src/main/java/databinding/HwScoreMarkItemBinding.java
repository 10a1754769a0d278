package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_score_mark_item; no screen reads its views.
 */
public class HwScoreMarkItemBinding extends ViewDataBinding {

    public HwScoreMarkItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
