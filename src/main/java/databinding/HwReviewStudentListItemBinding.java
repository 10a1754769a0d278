/*
 * Wraps an inflated item layout root in a ViewDataBinding with no view fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_review_student_list_item; no screen reads its views.
 */
public class HwReviewStudentListItemBinding extends ViewDataBinding {

    /**
     * A local field count of 0 leaves nothing observed.
     */
    public HwReviewStudentListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
