package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_hw_analysis_dtl, as the data-binding mapper builds it.
 */
public class ActivityTchHwAnalysisDtlBinding2 extends ActivityTchHwAnalysisDtlBinding {

    public ActivityTchHwAnalysisDtlBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
