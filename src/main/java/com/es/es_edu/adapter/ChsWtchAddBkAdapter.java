/*
 * Lists phone-book groups (UserGroup) with one name per row. The caller's list is shown as it is,
 * and recycled rows are reused through a ViewHolder in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.UserGroup;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 电话本分组选择：每行一个分组名称
 */
public class ChsWtchAddBkAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserGroup> list;

    /**
     * The list is kept by reference, so adding to it or removing from it changes what is shown
     * once the adapter is notified.
     */
    public ChsWtchAddBkAdapter(Context context, List<UserGroup> list) {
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
        // The id is only the position, so the same group gets a different id after the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chs_wtch_add_bk, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group name is set on every bind, replacing whatever name the recycled row showed
        // before.
        holder.txtName.setText(list.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
    }
}
