/*
 * Keeps, in final fields, the views of this homework question list layout, each found once by id
 * in the constructor: a title bar wrapped in its own binding, a loading view, a nested scroll view
 * around the recycler view, and a load-state text.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_student_hw_err_qt_list: the views of that layout, found by id in its root.
 */
public class ActivityStudentHwErrQtListBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final LinearLayout loadingView;
    public final NestedScrollView scrollView;
    public final RecyclerView recyclerView;
    public final TextView loadStateText;

    public ActivityStudentHwErrQtListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The title bar comes from the included view with id title_bar and is wrapped in
        // HwTitleBarBinding, so its children are reached through titleBar rather than found here.
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.loadingView = root.findViewById(R.id.loading_view);
        this.scrollView = root.findViewById(R.id.scroll_view);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.loadStateText = root.findViewById(R.id.load_state_text);
    }
}
