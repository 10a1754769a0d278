package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/rw_list_section (a heading over a list), included by the review and diagnosis screens.
 */
public class RwListSectionBinding extends ViewDataBinding {

    public final TextView tvTitle;
    public final RecyclerView recyclerView;

    public RwListSectionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.recyclerView = root.findViewById(R.id.recycler_view);
    }
}
