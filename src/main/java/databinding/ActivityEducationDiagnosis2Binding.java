/*
 * Holds the views of the education diagnosis layout, each looked up once by id in the constructor
 * and kept in a final field. Included sub-layouts (the title bar, the class score block and three
 * list sections) are wrapped in their own binding objects built from the matching included view,
 * so their children are reached through those objects. The option distribution, question info and
 * student score sections reuse one binding type.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_education_diagnosis2: the views of that layout, found by id in its root.
 */
public class ActivityEducationDiagnosis2Binding extends ViewDataBinding {

    public final RwTitleBarBinding titleBar;
    public final CustomScrollView scrollView;
    public final RecyclerView rvClassList;
    public final EduDgnClassScoreBinding layoutClassScore;
    public final RwListSectionBinding layoutOptionDistribution;
    public final RwListSectionBinding layoutQuestionInfo;
    public final RwListSectionBinding layoutStudentScore;
    public final TextView tvLoadMore;

    public ActivityEducationDiagnosis2Binding(DataBindingComponent bindingComponent, View root) {
        // Passes 0 as the count of observed local fields: this binding watches no observable data,
        // so nothing here updates views on its own.
        super(bindingComponent, root, 0);
        this.titleBar = new RwTitleBarBinding(bindingComponent, root.findViewById(R.id.title_bar));
        this.scrollView = root.findViewById(R.id.scroll_view);
        this.rvClassList = root.findViewById(R.id.rv_class_list);
        this.layoutClassScore = new EduDgnClassScoreBinding(bindingComponent, root.findViewById(R.id.layout_class_score));
        this.layoutOptionDistribution = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.layout_option_distribution));
        this.layoutQuestionInfo = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.layout_question_info));
        this.layoutStudentScore = new RwListSectionBinding(bindingComponent, root.findViewById(R.id.layout_student_score));
        this.tvLoadMore = root.findViewById(R.id.tv_load_more);
    }
}
