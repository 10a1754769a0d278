package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_hw_analysis_dtl, as the data-binding mapper builds it.
 */
public class ActivityTchHwAnalysisDtlBindingImpl extends ActivityTchHwAnalysisDtlBinding {

    public ActivityTchHwAnalysisDtlBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
