/*
 * Lists one student's entry and exit records as text rows: name, student number, pass time and
 * pass type, each taken straight from an IoEntity. Row views are reused through a ViewHolder
 * stored in the view tag. getView inflates item_io_info only when the list passes in no recycled
 * view.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.IoEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 一个学生的进出校记录：姓名、学号、通行时间和通行类别
 */
public class IoInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IoEntity> list;

    /**
     * The list is held by reference, not copied, so changes the caller makes to it appear once
     * notifyDataSetChanged is called.
     */
    public IoInfoAdapter(Context context, List<IoEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and the row count follows its current size on each call.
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
            convertView = inflater.inflate(R.layout.item_io_info, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtStudentNo = (TextView) convertView.findViewById(R.id.txtStudentNo);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IoEntity temp = list.get(position);
        holder.txtName.setText(temp.getUserName());
        holder.txtStudentNo.setText(temp.getStudentNo());
        holder.txtDate.setText(temp.getDate());
        holder.txtType.setText(temp.getType());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtStudentNo;
        TextView txtDate;
        TextView txtType;
    }
}
