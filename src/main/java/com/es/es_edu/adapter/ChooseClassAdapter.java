/*
 * Shows a list of classes to pick from, one row per Class_Entity, reading the grade name followed
 * by the class name in parentheses. The adapter holds the caller's list by reference, so the
 * caller changes that list and then notifies the adapter. getView reuses recycled rows through a
 * ViewHolder stored in each row's tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 选择班级：每行显示“年级(班级)”
 */
public class ChooseClassAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Class_Entity> list;

    public ChooseClassAdapter(Context context, List<Class_Entity> list) {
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
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // attached as the tag. Otherwise the tag returns the holder without another findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_class_name, parent, false);
            holder = new ViewHolder();
            holder.txtClassName = (TextView) convertView.findViewById(R.id.txtClassName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both names are trimmed before they are joined, so grade "三年级 " and class " 2班" show as
        // "三年级(2班)".
        String gradeName = list.get(position).getGradeName().trim();
        String className = list.get(position).getClassName().trim();
        holder.txtClassName.setText(gradeName + "(" + className + ")");
        return convertView;
    }

    class ViewHolder {
        TextView txtClassName;
    }
}
