/*
 * Lists class activity videos, with each row showing a cover image, the video name, the uploader
 * taken from getVideoTeacher, and the date. Text fields come straight from each VideoRes_Entity,
 * and Glide loads the cover. Rows are reused through a ViewHolder held in the row tag.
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
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级活动视频列表：封面、视频名、上传人和日期
 */
public class ClsExrsAdapter extends BaseAdapter {

    /**
     * Kept for Glide.with, which needs a context for every cover load.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<VideoRes_Entity> list;

    public ClsExrsAdapter(Context context, List<VideoRes_Entity> list) {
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
        // Only a new row needs inflating and its four views looked up. A recycled row returns them
        // from the tag set at inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cls_exercise, parent, false);
            holder = new ViewHolder();
            holder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoRes_Entity temp = list.get(position);
        holder.txtTitle.setText(temp.getVideoName());
        // The name slot shows the video's teacher field, not the current user.
        holder.txtName.setText(temp.getVideoTeacher());
        holder.txtDate.setText(temp.getAddDate());
        // The cover load runs on every bind, so a recycled row's earlier request is replaced by
        // the new one. If the load fails, empty_photo is shown.
        Glide.with(context).load(temp.getCoverImg()).error(R.drawable.empty_photo).into(holder.imgCover);
        return convertView;
    }

    class ViewHolder {
        ImageView imgCover;
        TextView txtTitle;
        TextView txtName;
        TextView txtDate;
    }
}
