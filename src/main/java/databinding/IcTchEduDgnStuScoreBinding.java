package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/ic_tch_edu_dgn_stu_score; no screen reads its views.
 */
public class IcTchEduDgnStuScoreBinding extends ViewDataBinding {

    public IcTchEduDgnStuScoreBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
