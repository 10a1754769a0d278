package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import viewbinding.HwRwStuScoreDtlBinding;

/**
 * Binding of layout/activity_hw_rw_stu_score_dtl, as the data-binding mapper builds it.
 */
public class ActivityHwRwStuScoreDtlBinding extends HwRwStuScoreDtlBinding {

    public ActivityHwRwStuScoreDtlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
