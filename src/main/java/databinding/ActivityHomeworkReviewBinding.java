package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import viewbinding.HomeworkReviewBinding;

/**
 * Binding of layout/activity_homework_review, as the data-binding mapper builds it.
 */
public class ActivityHomeworkReviewBinding extends HomeworkReviewBinding {

    public ActivityHomeworkReviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
