package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/db_tch_hw_ans_dtl; no screen reads its views.
 */
public class DbTchHwAnsDtlBinding extends ViewDataBinding {

    public DbTchHwAnsDtlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
