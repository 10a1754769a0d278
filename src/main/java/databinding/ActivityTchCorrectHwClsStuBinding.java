package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import e4.TchCorrectHwClsStuBinding;

/**
 * Binding of layout/activity_tch_correct_hw_cls_stu, as the data-binding mapper builds it.
 */
public class ActivityTchCorrectHwClsStuBinding extends TchCorrectHwClsStuBinding {

    public ActivityTchCorrectHwClsStuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
