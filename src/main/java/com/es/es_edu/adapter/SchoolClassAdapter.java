/*
 * Lists classes, each with three check boxes for teacher, student and parent. On every bind, the
 * boxes are set from the Class_Entity flags. A click only reports the row position, a role string
 * and the box's new state to SelectedCallBack. The adapter never writes those flags, so a box
 * stays as clicked only until the next bind, unless the callback's owner updates the entity.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class SchoolClassAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Class_Entity> list;
    private String tag;

    public SchoolClassAdapter(Context context, List<Class_Entity> list, String tag) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.tag = tag;
    }

    /**
     * Must be set before any box can be clicked, because each click listener calls it directly.
     */
    private SelectedCallBack selectCallBack = null;

    public void setSelectedCallBack(SelectedCallBack callBack) {
        this.selectCallBack = callBack;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the list's layout params without
            // adding it to the parent.
            convertView = inflater.inflate(R.layout.list_item_grade_class, parent, false);
            viewHodler = new ViewHodler();
            viewHodler.cbTeacher = (CheckBox) convertView.findViewById(R.id.cbTeacher);
            // The parent box is the view with id cbSelect, and the student box is the one with id
            // cbSlctAll.
            viewHodler.cbParent = (CheckBox) convertView.findViewById(R.id.cbSelect);
            viewHodler.cbStudent = (CheckBox) convertView.findViewById(R.id.cbSlctAll);
            viewHodler.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        viewHodler.txtName.setText(list.get(position).getName().trim());

        // A final copy lets the anonymous listeners reach this row's boxes.
        final ViewHodler hodler = viewHodler;
        // Listeners are replaced on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        viewHodler.cbTeacher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked here is
                // already the new state.
                selectCallBack.onSelect(position, "teacher", hodler.cbTeacher.isChecked());
            }
        });

        viewHodler.cbStudent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCallBack.onSelect(position, "student", hodler.cbStudent.isChecked());
            }
        });

        viewHodler.cbParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCallBack.onSelect(position, "parent", hodler.cbParent.isChecked());
            }
        });

        // Check states are restored after the listeners are attached; setChecked does not fire an
        // OnClickListener, so restoring a row reports nothing.
        if (list.get(position).isParentCkeck()) {
            viewHodler.cbParent.setChecked(true);
        } else {
            viewHodler.cbParent.setChecked(false);
        }

        if (list.get(position).isStudentCheck()) {
            viewHodler.cbStudent.setChecked(true);
        } else {
            viewHodler.cbStudent.setChecked(false);
        }

        if (list.get(position).isTeacherCheck()) {
            viewHodler.cbTeacher.setChecked(true);
        } else {
            viewHodler.cbTeacher.setChecked(false);
        }

        return convertView;
    }

    private class ViewHodler {
        private TextView txtName;
        private CheckBox cbTeacher;
        private CheckBox cbParent;
        private CheckBox cbStudent;
    }

    public interface SelectedCallBack {
        public void onSelect(int pos, String checkType, boolean isCheck);
    }
}
