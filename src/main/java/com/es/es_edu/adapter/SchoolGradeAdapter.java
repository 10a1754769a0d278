/*
 * Lists grades, each with a "select" box and an "all" box, and reports every click to
 * SelectedCallBack. On each bind, both boxes are set from the Class_Entity flags isSelect and
 * isAll. Each click passes the position, which box was clicked, the constructor's tag and the
 * current state of both boxes.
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

public class SchoolGradeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Class_Entity> list;
    /**
     * Not used for display; it is handed back unchanged as the "it" argument of every callback.
     */
    private String tag;

    public SchoolGradeAdapter(Context context,
                              List<Class_Entity> list, String tag) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.tag = tag;
    }

    private SelectedCallBack selectCallBack = null;

    public void setSelectedCallBack(SelectedCallBack callBack) {
        this.selectCallBack = callBack;
    }


    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the list's layout params without
            // attaching it.
            convertView = inflater.inflate(R.layout.list_item_school_grade, parent, false);
            viewHodler = new ViewHodler();
            viewHodler.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
            // The "all" box is the view with id cbSlctAll, and the "select" box is the one with id
            // cbSelect.
            viewHodler.cbAll = (CheckBox) convertView.findViewById(R.id.cbSlctAll);
            viewHodler.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        viewHodler.txtName.setText(list.get(position).getName().trim());

        // Both boxes are restored from the entity before the listeners are attached; setChecked
        // fires no click listener, so binding reports nothing.
        if (list.get(position).isAll()) {
            viewHodler.cbAll.setChecked(true);
        } else {
            viewHodler.cbAll.setChecked(false);
        }

        if (list.get(position).isSelect()) {
            viewHodler.cbSelect.setChecked(true);
        } else {
            viewHodler.cbSelect.setChecked(false);
        }

        final ViewHodler hodler = viewHodler;

        viewHodler.cbSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hodler.cbSelect.isChecked()) {
                    if (hodler.cbAll.isChecked()) {
                    }
                }
                // Both states are read after the click has toggled the box, so they describe the
                // row as the user now sees it.
                boolean isSelect = hodler.cbSelect.isChecked();
                boolean isAll = hodler.cbAll.isChecked();
                // Example: ticking an empty "select" box while "all" is checked gives checkType
                // "select", isCheck true, issel true and isAll true; isCheck always repeats the
                // clicked box's own state.
                selectCallBack.onSelect(position, "select", tag,
                        hodler.cbSelect.isChecked(), isSelect, isAll);
            }
        });

        viewHodler.cbAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hodler.cbAll.isChecked()) {
                    if (hodler.cbSelect.isChecked()) {
                    }
                }

                boolean isSelect = hodler.cbSelect.isChecked();
                boolean isAll = hodler.cbAll.isChecked();
                // For the "all" box, isCheck is the same value as isAll.
                selectCallBack.onSelect(position, "all", tag,
                        hodler.cbAll.isChecked(), isSelect, isAll);
            }
        });

        return convertView;
    }

    private class ViewHodler {
        private TextView txtName;
        private CheckBox cbAll;
        private CheckBox cbSelect;
    }

    /**
     * The last two arguments carry both boxes' states, so the receiver does not need to look up
     * the row.
     */
    public interface SelectedCallBack {
        public void onSelect(int pos, String checkType, String it,
                             boolean isCheck, boolean issel, boolean isAll);
    }
}
