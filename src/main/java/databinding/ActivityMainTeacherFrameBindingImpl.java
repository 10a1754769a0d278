package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_main_teacher_frame, as the data-binding mapper builds it.
 */
public class ActivityMainTeacherFrameBindingImpl extends ActivityMainTeacherFrameBinding {

    public ActivityMainTeacherFrameBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
