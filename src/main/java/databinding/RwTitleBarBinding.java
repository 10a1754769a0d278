package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.ui.R;

/**
 * Binding of the title bar layout/rw_title_bar, included by the review and diagnosis screens.
 */
public class RwTitleBarBinding extends ViewDataBinding {

    public final TextView btnBack;
    public final TextView tvTitle;

    public RwTitleBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.btnBack = root.findViewById(R.id.btn_back);
        this.tvTitle = root.findViewById(R.id.tv_title);
    }
}
