package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/st_c_tch_radar_x_val; no screen reads its views.
 */
public class StCTchRadarXValBinding extends ViewDataBinding {

    public StCTchRadarXValBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
