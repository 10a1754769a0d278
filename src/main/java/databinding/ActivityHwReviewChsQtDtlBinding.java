package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import viewbinding.HwReviewChsQtDtlBinding;

/**
 * Binding of layout/activity_hw_review_chs_qt_dtl, as the data-binding mapper builds it.
 */
public class ActivityHwReviewChsQtDtlBinding extends HwReviewChsQtDtlBinding {

    public ActivityHwReviewChsQtDtlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
