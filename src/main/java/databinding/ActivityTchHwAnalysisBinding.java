package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_hw_analysis: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityTchHwAnalysisBindingImpl.
 */
public abstract class ActivityTchHwAnalysisBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final RecyclerView questionRecyclerView;

    protected ActivityTchHwAnalysisBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.questionRecyclerView = root.findViewById(R.id.question_recycler_view);
    }
}
