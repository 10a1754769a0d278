/*
 * Lists items shared with a class, with each row showing the ClassShare_Entity's title, the
 * sharer's name and the date it was added. The caller's list is used directly, and recycled rows
 * are reused through a ViewHolder held in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.ClassShare_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级共享列表：标题、分享人和日期
 */
public class Class_Share_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ClassShare_Entity> list;

    /**
     * The list is not copied, so later changes to the caller's list appear after the adapter is
     * notified.
     */
    public Class_Share_Adapter(Context context, List<ClassShare_Entity> list) {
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
        // The id is just the row index, so it carries no identity of the shared item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder's three TextViews are looked up once per inflated row; recycled rows get them
        // back from the tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_share, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassShare_Entity temp = list.get(position);
        // All three fields are set on every bind, so no text from the row's previous item survives
        // recycling.
        holder.txtTitle.setText(temp.getTitle());
        holder.txtName.setText(temp.getUserName());
        holder.txtDate.setText(temp.getAddDate());
        return convertView;
    }

    class ViewHolder {
        TextView txtTitle;
        TextView txtName;
        TextView txtDate;
    }
}
