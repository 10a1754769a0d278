package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/db_hw_analysis_item; no screen reads its views.
 */
public class DbHwAnalysisItemBinding extends ViewDataBinding {

    public DbHwAnalysisItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
