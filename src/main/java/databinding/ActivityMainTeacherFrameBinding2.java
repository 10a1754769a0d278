package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_main_teacher_frame, as the data-binding mapper builds it.
 */
public class ActivityMainTeacherFrameBinding2 extends ActivityMainTeacherFrameBinding {

    public ActivityMainTeacherFrameBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
