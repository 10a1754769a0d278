/*
 * Fills the "my class" feature list. Each row shows an icon from a local drawable resource and a
 * name, both taken from MyClass_Entity. Row views are reused through a ViewHolder kept in the view
 * tag, so only the first use of a row inflates item_my_class.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.MyClass_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 我的班级功能列表：本地图标和名称
 */
public class MyClassAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyClass_Entity> list;

    public MyClassAdapter(Context context, List<MyClass_Entity> list) {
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
            convertView = inflater.inflate(R.layout.item_my_class, parent, false);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyClass_Entity temp = list.get(position);
        // getImgId must return a valid drawable resource id. setImageResource loads it from the
        // app's own resources, so no image loader is involved.
        holder.imgIcon.setImageResource(temp.getImgId());
        holder.txtName.setText(temp.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView imgIcon;
        TextView txtName;
    }
}
