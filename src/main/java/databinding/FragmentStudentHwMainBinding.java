package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_student_hw_main; no screen reads its views.
 */
public class FragmentStudentHwMainBinding extends ViewDataBinding {

    public FragmentStudentHwMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
