/*
 * Lists login statistics per user: user name, total online time, login count and most recent login
 * time, one StatisticsEntity per row. It shares its entity type with StatistcsDtlAdapter but reads
 * the summary fields instead. Views are recycled through a ViewHolder kept in the tag, so only new
 * rows inflate item_statistics.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.StatisticsEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 用户登录统计：用户名、累计在线时长、登录次数和最近登录时间
 */
public class StatisticsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StatisticsEntity> list;

    public StatisticsAdapter(Context context, List<StatisticsEntity> list) {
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
            convertView = inflater.inflate(R.layout.item_statistics, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtOnLineTime = (TextView) convertView.findViewById(R.id.txtOnLineTime);
            holder.txtLoginCount = (TextView) convertView.findViewById(R.id.txtLoginCount);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four values come from the one entity at this position, so every row reflects a
        // single user.
        StatisticsEntity temp = list.get(position);
        holder.txtName.setText(temp.getUserName());
        holder.txtOnLineTime.setText(temp.getOnLineTime());
        holder.txtLoginCount.setText(temp.getLoginCount());
        holder.txtDate.setText(temp.getNewestLoginDate());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtOnLineTime;
        TextView txtLoginCount;
        TextView txtDate;
    }
}
