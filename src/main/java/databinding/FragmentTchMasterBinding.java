package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_tch_master; no screen reads its views.
 */
public class FragmentTchMasterBinding extends ViewDataBinding {

    public FragmentTchMasterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
