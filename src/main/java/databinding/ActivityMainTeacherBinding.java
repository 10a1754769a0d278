/*
 * Holds the views of the teacher main layout, each found once by id in the constructor and kept in
 * a final field that callers use directly. No included layout is wrapped in a nested binding;
 * every field is a plain view. The views fall into a few groups: a floating header and a header
 * layout over a custom scroll view, and three selector rows for role, exam and class. Each
 * selector row has a name text or an arrow, and the class row has no arrow. The rest are nine menu
 * item rows and an extra layout.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.es.es_edu.customview.CustomScrollView;
import com.es.es_edu.ui.R;

/**
 * Binding of layout/activity_main_teacher: the views of that layout, found by id in its root.
 */
public class ActivityMainTeacherBinding extends ViewDataBinding {

    public final ImageView imgIcon;
    public final TextView txtTitle;
    public final LinearLayout loadingView;
    public final LinearLayout floatingHeader;
    public final CustomScrollView scrollView;
    public final LinearLayout headerLayout;
    public final LinearLayout llRoleSelect;
    public final ImageView imgRoleArrow;
    public final LinearLayout llExamSelect;
    public final TextView txtExamName;
    public final ImageView imgExamArrow;
    public final LinearLayout llClassSelect;
    public final TextView txtClassName;
    public final LinearLayout menuItemOne;
    public final LinearLayout menuItemTwo;
    public final LinearLayout menuItemThree;
    public final LinearLayout menuItemFour;
    public final LinearLayout menuItemFive;
    public final LinearLayout menuItemSix;
    public final LinearLayout menuItemSeven;
    public final LinearLayout menuItemEight;
    public final LinearLayout menuItemNine;
    public final LinearLayout extraLayout;

    public ActivityMainTeacherBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields: nothing in this binding tracks observable data.
        super(bindingComponent, root, 0);
        // findViewById returns null when the root has no view with that id, so a field is null for
        // any id missing from the inflated layout. The fields are final and are never looked up
        // again.
        this.imgIcon = root.findViewById(R.id.img_icon);
        this.txtTitle = root.findViewById(R.id.txt_title);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.floatingHeader = root.findViewById(R.id.floating_header);
        this.scrollView = root.findViewById(R.id.scroll_view);
        this.headerLayout = root.findViewById(R.id.header_layout);
        this.llRoleSelect = root.findViewById(R.id.ll_role_select);
        this.imgRoleArrow = root.findViewById(R.id.img_role_arrow);
        this.llExamSelect = root.findViewById(R.id.ll_exam_select);
        this.txtExamName = root.findViewById(R.id.txt_exam_name);
        this.imgExamArrow = root.findViewById(R.id.img_exam_arrow);
        this.llClassSelect = root.findViewById(R.id.ll_class_select);
        this.txtClassName = root.findViewById(R.id.txt_class_name);
        // The nine menu rows are looked up by fixed ids one to nine; adding a menu item means a
        // new field, a new id and a new line here.
        this.menuItemOne = root.findViewById(R.id.menu_item_one);
        this.menuItemTwo = root.findViewById(R.id.menu_item_two);
        this.menuItemThree = root.findViewById(R.id.menu_item_three);
        this.menuItemFour = root.findViewById(R.id.menu_item_four);
        this.menuItemFive = root.findViewById(R.id.menu_item_five);
        this.menuItemSix = root.findViewById(R.id.menu_item_six);
        this.menuItemSeven = root.findViewById(R.id.menu_item_seven);
        this.menuItemEight = root.findViewById(R.id.menu_item_eight);
        this.menuItemNine = root.findViewById(R.id.menu_item_nine);
        this.extraLayout = root.findViewById(R.id.extra_layout);
    }
}
