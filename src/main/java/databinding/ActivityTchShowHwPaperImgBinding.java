/*
 * Exposes a nested paper title-bar binding, a score text view and a recycler view from one
 * inflated root, all resolved by id once in the constructor.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_tch_show_hw_paper_img: the views of that layout, found by id in its root.
 */
public class ActivityTchShowHwPaperImgBinding extends ViewDataBinding {

    public final TchPaperTitleBarBinding layoutTitle;
    public final TextView txtScore;
    public final RecyclerView recyclerView;

    public ActivityTchShowHwPaperImgBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The included view under layout_title must exist, since the nested binding's constructor
        // searches within it and would dereference null.
        this.layoutTitle = new TchPaperTitleBarBinding(bindingComponent, root.findViewById(R.id.layout_title));
        this.txtScore = root.findViewById(R.id.txt_score);
        this.recyclerView = root.findViewById(R.id.recycler_view);
    }
}
