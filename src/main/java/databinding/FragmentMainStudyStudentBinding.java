/*
 * Wraps an inflated layout root in a ViewDataBinding that has no view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_main_study_student; no screen reads its views.
 */
public class FragmentMainStudyStudentBinding extends ViewDataBinding {

    /**
     * A local field count of 0: no observable state.
     */
    public FragmentMainStudyStudentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
