package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_paper_img_item; no screen reads its views.
 */
public class HwPaperImgItemBinding extends ViewDataBinding {

    public HwPaperImgItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
