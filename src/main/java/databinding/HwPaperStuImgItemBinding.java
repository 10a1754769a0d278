package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_paper_stu_img_item; no screen reads its views.
 */
public class HwPaperStuImgItemBinding extends ViewDataBinding {

    public HwPaperStuImgItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
