/*
 * Turns each UserInfo_Entity into a checkbox labelled with its name and keeps the tick state on
 * the entity, not in the view. Because the state lives in the caller's list, the caller reads the
 * selected entries straight from that list. A recycled row redraws the correct tick from
 * isSelected on each bind.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 选择班级或学生：每项一个带名称的复选框，勾选状态记在实体的 selected 上
 */
public class ChsUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserInfo_Entity> list;

    public ChsUserAdapter(Context context, List<UserInfo_Entity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chs_user, parent, false);
            holder = new ViewHolder();
            holder.ckName = (CheckBox) convertView.findViewById(R.id.ckName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The old listener must be removed first. Otherwise setChecked below fires the listener
        // left over from the row's previous position and writes this row's state into another
        // entity.
        holder.ckName.setOnCheckedChangeListener(null);
        holder.ckName.setText(list.get(position).getName());
        holder.ckName.setChecked(list.get(position).isSelected());
        // A new listener is attached on every bind and captures the current final position, so a
        // tap updates the entity the row shows now.
        holder.ckName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                list.get(position).setSelected(isChecked);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox ckName;
    }
}
