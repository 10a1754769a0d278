package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout-land/activity_tch_modify_hw_qt_main, as the data-binding mapper builds it.
 */
public class ActivityTchModifyHwQtMainLandBinding extends ActivityTchModifyHwQtMainBinding {

    public ActivityTchModifyHwQtMainLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
