package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout/activity_tch_hw_analysis, as the data-binding mapper builds it.
 */
public class ActivityTchHwAnalysisBinding2 extends ActivityTchHwAnalysisBinding {

    public ActivityTchHwAnalysisBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
