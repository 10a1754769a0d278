package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/hw_review_3and4_score_item; no screen reads its views.
 */
public class HwReview3and4ScoreItemBinding extends ViewDataBinding {

    public HwReview3and4ScoreItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
