package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/r_poor_knowledge_item; no screen reads its views.
 */
public class RPoorKnowledgeItemBinding extends ViewDataBinding {

    public RPoorKnowledgeItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
