package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_correct_qt_main, as the data-binding mapper builds it.
 */
public class ActivityTchCorrectQtMainBindingImpl extends ActivityTchCorrectQtMainBinding {

    public ActivityTchCorrectQtMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
