/*
 * Shows school entry and exit records, one IoEntity per row with photo, name, grade and class,
 * pass time and pass type. Rows are recycled through a ViewHolder kept in the view's tag. The
 * photo is loaded by Glide using the stored context, while the text fields are copied straight
 * from the entity.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.IoEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 进出校记录列表：照片、姓名、年级(班级)、通行时间和通行类别
 */
public class IoAdapter extends BaseAdapter {

    /**
     * Kept for Glide.with, which ties image requests to this context.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<IoEntity> list;

    public IoAdapter(Context context, List<IoEntity> list) {
        this.context = context;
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
            convertView = inflater.inflate(R.layout.item_io, parent, false);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IoEntity temp = list.get(position);
        holder.txtName.setText(temp.getUserName());
        // Grade and class are joined as grade(class): "三年级" and "2班" give "三年级(2班)". Because this
        // is string concatenation, a null part prints as "null".
        holder.txtClass.setText(temp.getGradeName() + "(" + temp.getClassName() + ")");
        holder.txtDate.setText(temp.getDate());
        holder.txtType.setText(temp.getType());
        // Glide is called on every bind, so a recycled row's ImageView gets the new record's
        // request and any earlier request on that view is replaced. A failed load shows
        // empty_photo.
        Glide.with(context).load(temp.getImgUrl()).error(R.drawable.empty_photo).into(holder.imgHead);
        return convertView;
    }

    class ViewHolder {
        ImageView imgHead;
        TextView txtName;
        TextView txtClass;
        TextView txtDate;
        TextView txtType;
    }
}
