/*
 * Wraps an inflated layout root in a ViewDataBinding with no view fields of its own.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_tch_hw_analysis_dtl_score; no screen reads its views.
 */
public class ActivityTchHwAnalysisDtlScoreBinding extends ViewDataBinding {

    /**
     * Passing 0 local fields leaves nothing observed.
     */
    public ActivityTchHwAnalysisDtlScoreBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
