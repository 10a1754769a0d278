/*
 * Collects fourteen views of a question-correction screen from one inflated root: eight text
 * views, two images, a recycler view and three buttons. The constructor finds each by id once and
 * stores it in a final field, so later code reads the fields instead of searching the view tree
 * again.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_correct_qt_main: the views of that layout, found by id in its root.
 * The data-binding mapper builds it as databinding.ActivityTchCorrectQtMainBindingImpl,
 * or as databinding.ActivityTchCorrectQtMainLandBinding for a layout-land/ variant.
 */
public abstract class ActivityTchCorrectQtMainBinding extends ViewDataBinding {

    /**
     * The view under back_button must be a TextView or a subclass of it, because the generic
     * findViewById result is cast to the field's type on assignment and a mismatch throws
     * ClassCastException.
     */
    public final TextView backButton;
    public final TextView titleText;
    public final TextView studentNameText;
    public final ImageView questionImage;
    public final TextView questionIndexText;
    public final TextView questionTypeText;
    public final TextView scoreText;
    public final ImageView scoreTagImage;
    public final TextView studentAnswerText;
    public final TextView correctAnswerText;
    public final RecyclerView scoreRecyclerView;
    public final Button previousQuestionButton;
    public final Button nextQuestionButton;
    public final Button nextStudentButton;

    /**
     * Passes 0 local fields to ViewDataBinding, so nothing in this binding is observed for
     * changes; an id missing from the layout leaves its field null rather than failing here.
     */
    protected ActivityTchCorrectQtMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.titleText = root.findViewById(R.id.title_text);
        this.studentNameText = root.findViewById(R.id.student_name_text);
        this.questionImage = root.findViewById(R.id.question_image);
        this.questionIndexText = root.findViewById(R.id.question_index_text);
        this.questionTypeText = root.findViewById(R.id.question_type_text);
        this.scoreText = root.findViewById(R.id.score_text);
        this.scoreTagImage = root.findViewById(R.id.score_tag_image);
        this.studentAnswerText = root.findViewById(R.id.student_answer_text);
        this.correctAnswerText = root.findViewById(R.id.correct_answer_text);
        this.scoreRecyclerView = root.findViewById(R.id.score_recycler_view);
        this.previousQuestionButton = root.findViewById(R.id.previous_question_button);
        this.nextQuestionButton = root.findViewById(R.id.next_question_button);
        this.nextStudentButton = root.findViewById(R.id.next_student_button);
    }
}
