package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ad_t_course_ch_3and3; no screen reads its views.
 */
public class AdTCourseCh3and3Binding extends ViewDataBinding {

    public AdTCourseCh3and3Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
