package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_hw_analysis, as the data-binding mapper builds it.
 */
public class ActivityTchHwAnalysisBindingImpl extends ActivityTchHwAnalysisBinding {

    public ActivityTchHwAnalysisBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
