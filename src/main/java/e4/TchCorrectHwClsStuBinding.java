package e4;

import android.view.View;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;
import databinding.HwTitleBarBinding;

/**
 * Binding of layout/activity_tch_correct_hw_cls_stu: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityTchCorrectHwClsStuBinding.
 */
public abstract class TchCorrectHwClsStuBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final Spinner filterSpinner;
    public final RecyclerView recyclerView;

    protected TchCorrectHwClsStuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.filterSpinner = root.findViewById(R.id.filter_spinner);
        this.recyclerView = root.findViewById(R.id.recycler_view);
    }
}
