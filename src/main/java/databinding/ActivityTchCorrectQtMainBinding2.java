package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_correct_qt_main, as the data-binding mapper builds it.
 */
public class ActivityTchCorrectQtMainBinding2 extends ActivityTchCorrectQtMainBinding {

    public ActivityTchCorrectQtMainBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
