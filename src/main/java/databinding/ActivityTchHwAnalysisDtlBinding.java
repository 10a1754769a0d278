/*
 * Gathers a nested title-bar binding, a spinner, two text views and a recycler view from one
 * inflated root, each found by id once in the constructor and held in a final field.
 */
package databinding;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_hw_analysis_dtl: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityTchHwAnalysisDtlBindingImpl.
 */
public abstract class ActivityTchHwAnalysisDtlBinding extends ViewDataBinding {

    public final HwTitleBarBinding titleBar;
    public final Spinner classSpinner;
    public final TextView questionTitleText;
    public final TextView questionSummaryText;
    public final RecyclerView scoreRecyclerView;

    /**
     * Zero local fields: the binding observes no variables.
     */
    protected ActivityTchHwAnalysisDtlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Builds the nested binding first from the view under title_bar; that view must be
        // present, as the nested constructor searches inside it.
        this.titleBar = new HwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.classSpinner = root.findViewById(R.id.class_spinner);
        this.questionTitleText = root.findViewById(R.id.question_title_text);
        this.questionSummaryText = root.findViewById(R.id.question_summary_text);
        this.scoreRecyclerView = root.findViewById(R.id.score_recycler_view);
    }
}
