package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_main_teacher_frame; its screen reads none of its views.
 * The data-binding mapper builds it as databinding.ActivityMainTeacherFrameBindingImpl.
 */
public abstract class ActivityMainTeacherFrameBinding extends ViewDataBinding {

    protected ActivityMainTeacherFrameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
