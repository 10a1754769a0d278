/*
 * Gives the paper image screen typed handles to its title bar's back control and title text, both
 * looked up once by id in the bar's root.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.ui.R;

/**
 * Binding of the title bar layout/tch_paper_title_bar, included by the paper image screen.
 */
public class TchPaperTitleBarBinding extends ViewDataBinding {

    public final TextView btnBack;
    public final TextView txtTitle;

    public TchPaperTitleBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // btnBack is typed as a TextView, so the layout's back control must be a TextView or a
        // subclass of it.
        this.btnBack = root.findViewById(R.id.btn_back);
        this.txtTitle = root.findViewById(R.id.txt_title);
    }
}
