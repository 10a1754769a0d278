/*
 * Holds ten text views of a class score summary, each found by id once in the constructor and kept
 * in a final field; the binding sets no text and observes nothing itself.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/edu_dgn_class_score (a class's score summary), included by the diagnosis screen.
 */
public class EduDgnClassScoreBinding extends ViewDataBinding {

    /**
     * Every field here is a TextView, so each id must name a TextView or subclass, or the cast on
     * assignment throws.
     */
    public final TextView tvClassName;
    public final TextView tvCourseName;
    public final TextView tvStudentCount;
    public final TextView tvHighestScore;
    public final TextView tvAverageScoreCompare;
    public final TextView tvPerScoreCompare;
    public final TextView tvClassPassRate;
    public final TextView tvGradePassRate;
    public final TextView tvClassExcellentRate;
    public final TextView tvGradeExcellentRate;

    /**
     * findViewById searches root and its descendants and returns the first match, so each id
     * should appear once under root; a missing id leaves its field null.
     */
    public EduDgnClassScoreBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.tvClassName = root.findViewById(R.id.tv_class_name);
        this.tvCourseName = root.findViewById(R.id.tv_course_name);
        this.tvStudentCount = root.findViewById(R.id.tv_student_count);
        this.tvHighestScore = root.findViewById(R.id.tv_highest_score);
        this.tvAverageScoreCompare = root.findViewById(R.id.tv_average_score_compare);
        this.tvPerScoreCompare = root.findViewById(R.id.tv_per_score_compare);
        this.tvClassPassRate = root.findViewById(R.id.tv_class_pass_rate);
        this.tvGradePassRate = root.findViewById(R.id.tv_grade_pass_rate);
        this.tvClassExcellentRate = root.findViewById(R.id.tv_class_excellent_rate);
        this.tvGradeExcellentRate = root.findViewById(R.id.tv_grade_excellent_rate);
    }
}
