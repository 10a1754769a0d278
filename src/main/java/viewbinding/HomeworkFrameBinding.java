package viewbinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_homework_frame; its screen reads none of its views.
 * The data-binding mapper builds it as databinding.ActivityHomeworkFrameBinding.
 */
public abstract class HomeworkFrameBinding extends ViewDataBinding {

    protected HomeworkFrameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
