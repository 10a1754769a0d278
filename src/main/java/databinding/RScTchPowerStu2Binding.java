package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/r_sc_tch_power_stu2; no screen reads its views.
 */
public class RScTchPowerStu2Binding extends ViewDataBinding {

    public RScTchPowerStu2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
