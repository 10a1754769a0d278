/*
 * Declared abstract so that subclasses, one per layout variant, build it. This constructor
 * resolves every view by id exactly once, so every variant must use the same ids, or the missing
 * views stay null in that variant. Screens read the public fields directly instead of searching
 * the view tree again.
 */
package e4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_correct_hw_qt_main: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityTchCorrectHwQtMainBinding,
 * or as databinding.ActivityTchCorrectHwQtMainLandBinding for a layout-land/ variant.
 */
public abstract class TchCorrectHwQtMainBinding extends ViewDataBinding {

    public final TextView backButton;
    public final TextView titleText;
    public final TextView progressText;
    public final TextView studentTitle;
    /**
     * paperImage and resultIcon are ImageViews; every other field except answerList is a TextView.
     */
    public final ImageView paperImage;
    public final TextView questionName;
    public final TextView scoreText;
    public final ImageView resultIcon;
    public final TextView standardAnswer;
    public final TextView comment;
    public final RecyclerView answerList;

    /**
     * Protected, so only subclasses call it, each passing the root inflated from its own layout
     * variant.
     */
    protected TchCorrectHwQtMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.titleText = root.findViewById(R.id.title_text);
        this.progressText = root.findViewById(R.id.progress_text);
        this.studentTitle = root.findViewById(R.id.student_title);
        this.paperImage = root.findViewById(R.id.paper_image);
        this.questionName = root.findViewById(R.id.question_name);
        this.scoreText = root.findViewById(R.id.score_text);
        this.resultIcon = root.findViewById(R.id.result_icon);
        this.standardAnswer = root.findViewById(R.id.standard_answer);
        this.comment = root.findViewById(R.id.comment);
        this.answerList = root.findViewById(R.id.answer_list);
    }
}
