package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_homework; no screen reads its views.
 */
public class FragmentHomeworkBinding extends ViewDataBinding {

    public FragmentHomeworkBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
