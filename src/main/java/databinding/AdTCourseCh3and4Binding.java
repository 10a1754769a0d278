package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ad_t_course_ch_3and4; no screen reads its views.
 */
public class AdTCourseCh3and4Binding extends ViewDataBinding {

    public AdTCourseCh3and4Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
