/*
 * Binds one row per user category, showing the category and its user count from UserInfo_Entity
 * fields reused for that purpose. Each row has two TextViews, reached through a ViewHolder stored
 * in the recycled view's tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 各类用户人数：userType 存类别名称，count 存人数
 */
public class SysUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserInfo_Entity> list;

    public SysUserAdapter(Context context, List<UserInfo_Entity> list) {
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
            convertView = inflater.inflate(R.layout.item_sys_user, parent, false);
            holder = new ViewHolder();
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are read from the same list entry; getItem returns that same entity for this
        // position.
        holder.txtType.setText(list.get(position).getUserType());
        holder.txtCount.setText(list.get(position).getCount());
        return convertView;
    }

    class ViewHolder {
        TextView txtType;
        TextView txtCount;
    }
}
