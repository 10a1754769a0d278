package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import e4.TchCorrectHwQtMainBinding;

/**
 * Binding of layout-land/activity_tch_correct_hw_qt_main, as the data-binding mapper builds it.
 */
public class ActivityTchCorrectHwQtMainLandBinding extends TchCorrectHwQtMainBinding {

    public ActivityTchCorrectHwQtMainLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
