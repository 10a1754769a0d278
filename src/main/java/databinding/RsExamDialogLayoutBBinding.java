/*
 * Gives the exam dialog's code typed handles to its title, list, refresh and close controls and
 * its exam button row. Each is looked up once by id in the inflated root when the binding is
 * built, and a field stays null if its id is absent from the layout.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

/**
 * Binding of layout/rs_exam_dialog_layout_b: the views of that layout, found by id in its root.
 */
public class RsExamDialogLayoutBBinding extends ViewDataBinding {

    public final TextView titleText;
    public final RecyclerView recyclerView;
    public final LinearLayout refreshPanel;
    public final LinearLayout refreshButton;
    public final TextView closeButton;
    public final LinearLayout examPanel;

    public RsExamDialogLayoutBBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleText = root.findViewById(R.id.title);
        this.recyclerView = root.findViewById(R.id.recyclerViewDialog);
        // The field names differ from the ids (refreshPanel holds llMask, examPanel holds
        // llButton), so search the layout by id, not by field name.
        this.refreshPanel = root.findViewById(R.id.llMask);
        this.refreshButton = root.findViewById(R.id.llRefresh);
        this.closeButton = root.findViewById(R.id.txtClose);
        this.examPanel = root.findViewById(R.id.llButton);
    }
}
