package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/fragment_old_study; no screen reads its views.
 */
public class FragmentOldStudyBinding extends ViewDataBinding {

    public FragmentOldStudyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
