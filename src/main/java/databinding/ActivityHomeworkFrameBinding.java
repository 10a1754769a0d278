package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import viewbinding.HomeworkFrameBinding;

/**
 * Binding of layout/activity_homework_frame, as the data-binding mapper builds it.
 */
public class ActivityHomeworkFrameBinding extends HomeworkFrameBinding {

    public ActivityHomeworkFrameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
