/*
 * Lists one user's login records, binding first login time, online duration, device OS and IP from
 * StatisticsEntity into four TextViews. Each value is shown exactly as the entity returns it; no
 * formatting or conversion happens here.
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
 * 一个用户的登录记录：登录时间、在线时长、设备系统和 IP
 */
public class StatistcsDtlAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StatisticsEntity> list;

    public StatistcsDtlAdapter(Context context, List<StatisticsEntity> list) {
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
        // A row is inflated only when no recycled view is passed in. Otherwise the holder from the
        // tag supplies the four TextViews without any findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_statistics_dtl, parent, false);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtOnLineTime = (TextView) convertView.findViewById(R.id.txtOnLineTime);
            holder.txtOs = (TextView) convertView.findViewById(R.id.txtOs);
            holder.txtIp = (TextView) convertView.findViewById(R.id.txtIp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StatisticsEntity temp = list.get(position);
        // This detail row reads getFirstLoginDate, while StatisticsAdapter's summary rows show
        // getNewestLoginDate from the same entity type.
        holder.txtDate.setText(temp.getFirstLoginDate());
        holder.txtOnLineTime.setText(temp.getOnLineTime());
        holder.txtOs.setText(temp.getOs());
        holder.txtIp.setText(temp.getIp());
        return convertView;
    }

    class ViewHolder {
        TextView txtDate;
        TextView txtOnLineTime;
        TextView txtOs;
        TextView txtIp;
    }
}
