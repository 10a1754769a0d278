package viewbinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import databinding.RwTitleBarBinding;

/**
 * Binding of layout/activity_hw_rw_stu_score_dtl: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityHwRwStuScoreDtlBinding.
 */
public abstract class HwRwStuScoreDtlBinding extends ViewDataBinding {

    public final RwTitleBarBinding titleBar;
    public final TextView tvSummary;
    public final RecyclerView recyclerView;

    protected HwRwStuScoreDtlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleBar = new RwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.tvSummary = root.findViewById(R.id.tv_summary);
        this.recyclerView = root.findViewById(R.id.recycler_view);
    }
}
