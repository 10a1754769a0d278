package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ic_c_tch_power_stu_single_c; no screen reads its views.
 */
public class IcCTchPowerStuSingleCBinding extends ViewDataBinding {

    public IcCTchPowerStuSingleCBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
