package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout-land/activity_tch_correct_qt_main, as the data-binding mapper builds it.
 */
public class ActivityTchCorrectQtMainLandBinding extends ActivityTchCorrectQtMainBinding {

    public ActivityTchCorrectQtMainLandBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
