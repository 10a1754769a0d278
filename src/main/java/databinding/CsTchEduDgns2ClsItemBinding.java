package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/cs_tch_edu_dgns2_cls_item; no screen reads its views.
 */
public class CsTchEduDgns2ClsItemBinding extends ViewDataBinding {

    public CsTchEduDgns2ClsItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
