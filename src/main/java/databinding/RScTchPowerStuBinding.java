package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/r_sc_tch_power_stu; no screen reads its views.
 */
public class RScTchPowerStuBinding extends ViewDataBinding {

    public RScTchPowerStuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
