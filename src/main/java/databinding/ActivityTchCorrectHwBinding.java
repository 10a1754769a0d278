/*
 * Keeps the views of this homework correction layout in final fields, each found once by id in the
 * constructor: a title bar binding, grade and subject spinners, a date edit field and the task
 * recycler view.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_correct_hw: the views of that layout, found by id in its root.
 */
public class ActivityTchCorrectHwBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final Spinner gradeSpinner;
    public final Spinner subjectSpinner;
    public final EditText dateEdit;
    public final RecyclerView taskRecyclerView;

    public ActivityTchCorrectHwBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, so no view here updates from observable data; the spinners
        // and the date field change only through code or user input.
        super(bindingComponent, root, 0);
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.gradeSpinner = root.findViewById(R.id.grade_spinner);
        this.subjectSpinner = root.findViewById(R.id.subject_spinner);
        this.dateEdit = root.findViewById(R.id.date_edit);
        this.taskRecyclerView = root.findViewById(R.id.task_recycler_view);
    }
}
