/*
 * Finds every view of the homework review layout once, in the constructor, and keeps each in a
 * public final field. The title bar, the chart section and four list sections are each wrapped in
 * a nested binding built around the view found by id, while the scroll view and the hint text are
 * kept as plain views.
 */
package viewbinding;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.ui.R;
import databinding.RwChartSectionBinding;
import databinding.RwListSectionBinding;
import databinding.RwTitleBarBinding;

/**
 * Binding of layout/activity_homework_review: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityHomeworkReviewBinding.
 */
public abstract class HomeworkReviewBinding extends ViewDataBinding {

    public final RwTitleBarBinding titleBar;
    public final NestedScrollView scrollView;
    public final RwListSectionBinding totalScoreSection;
    public final RwChartSectionBinding chartSection;
    public final RwListSectionBinding singleChoiceSection;
    public final RwListSectionBinding multiChoiceSection;
    public final RwListSectionBinding studentScoreSection;
    public final TextView tvLoadHint;

    protected HomeworkReviewBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 tells the base class there are no observable data fields to track.
        super(bindingComponent, root, 0);
        this.titleBar = new RwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.scrollView = root.findViewById(R.id.scroll_view);
        // One list-section binding type serves four sections, so the id passed here is the only
        // thing that decides which section a field holds.
        this.totalScoreSection = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.total_score_section));
        this.chartSection = new RwChartSectionBinding(bindingComponent, root.findViewById(R.id.chart_section));
        this.singleChoiceSection = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.single_choice_section));
        this.multiChoiceSection = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.multi_choice_section));
        this.studentScoreSection = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.student_score_section));
        // Like every lookup here, this is null if the inflated layout has no view with that id.
        this.tvLoadHint = root.findViewById(R.id.tv_load_hint);
    }
}
