/*
 * Keeps the views of the student homework list layout in final fields, each found once by id in
 * the constructor. These are the title bar, a task selector row with its name text and unfold
 * icon, a score text, a loading view and the recycler view.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_student_hw_list: the views of that layout, found by id in its root.
 */
public class ActivityStudentHwListBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final LinearLayout taskSelector;
    public final TextView taskNameText;
    public final ImageView unfoldIcon;
    public final TextView scoreText;
    public final LinearLayout loadingView;
    public final RecyclerView recyclerView;

    public ActivityStudentHwListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Shares HwTitleBarBinding with the other homework layouts here, wrapping the included
        // title_bar view instead of finding its children in this constructor.
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.taskSelector = root.findViewById(R.id.task_selector);
        this.taskNameText = root.findViewById(R.id.task_name_text);
        this.unfoldIcon = root.findViewById(R.id.unfold_icon);
        this.scoreText = root.findViewById(R.id.score_text);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.recyclerView = root.findViewById(R.id.recycler_view);
    }
}
