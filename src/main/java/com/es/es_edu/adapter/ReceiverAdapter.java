/*
 * Shows a list of receivers, one name per row from each ReceiverInfo_Entity, with row views reused
 * through a ViewHolder kept in the tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.ReceiverInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 接收人列表：每行一个接收人姓名
 */
public class ReceiverAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ReceiverInfo_Entity> list;

    /**
     * The list is used directly: adding or removing receivers in it and then calling
     * notifyDataSetChanged updates the rows.
     */
    public ReceiverAdapter(Context context, List<ReceiverInfo_Entity> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_receiver, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is bound here; callers can reach the rest of the entity through getItem.
        holder.txtName.setText(list.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
    }
}
