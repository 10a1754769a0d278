/*
 * Binds three text views of a title bar found under the given root; the other bindings here create
 * it from their included title_bar view.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.ui.R;

/**
 * Binding of the title bar layout/hw_title_bar, included by the homework screens.
 */
public class HwTitleBarBinding extends ViewDataBinding {

    public final TextView backButton;
    public final TextView titleText;
    public final TextView rightButton;

    /**
     * Root must be non-null; searches stay inside it, so its ids need only be unique within the
     * bar.
     */
    public HwTitleBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.titleText = root.findViewById(R.id.title_text);
        this.rightButton = root.findViewById(R.id.right_button);
    }
}
