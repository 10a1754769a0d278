/*
 * Resolves a nested title-bar binding, a text view and a recycler view from one inflated layout
 * root, once, in the constructor; the final fields then keep those references for the binding's
 * lifetime.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_correct_hw_cls: the views of that layout, found by id in its root.
 */
public class ActivityTchCorrectHwClsBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final TextView taskNameText;
    public final RecyclerView classRecyclerView;

    public ActivityTchCorrectHwClsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The view under title_bar must exist, or the nested constructor calls findViewById on
        // null.
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.taskNameText = root.findViewById(R.id.task_name_text);
        this.classRecyclerView = root.findViewById(R.id.class_recycler_view);
    }
}
