/*
 * Shows a student's homework images, with each row holding a picture loaded from getContent and a
 * marking status label. The label reads "已批改" when the entity's selected flag is set and "未批改"
 * when it is not, so changing the flag and notifying the adapter updates the label.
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
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 学生作业图片：content 是图片地址，selected 表示该图已批改
 */
public class GuestCorrectStuHwAdapter extends BaseAdapter {

    /**
     * Kept for Glide.with, which needs a context for every image load.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<HomeWorkAttach_Entity> list;

    public GuestCorrectStuHwAdapter(Context context, List<HomeWorkAttach_Entity> list) {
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
            convertView = inflater.inflate(R.layout.item_guest_correct_stu_hw, parent, false);
            holder = new ViewHolder();
            holder.imgHw = (ImageView) convertView.findViewById(R.id.imgHw);
            holder.txtState = (TextView) convertView.findViewById(R.id.txtState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeWorkAttach_Entity temp = list.get(position);
        // Both branches set the label, so a recycled row never keeps the status of the image it
        // showed before.
        if (temp.isSelected()) {
            holder.txtState.setText("已批改");
        } else {
            holder.txtState.setText("未批改");
        }
        // The image address comes from the content field. A failed load shows empty_photo, and the
        // new request replaces any earlier one on a recycled ImageView.
        Glide.with(context).load(temp.getContent()).error(R.drawable.empty_photo).into(holder.imgHw);
        return convertView;
    }

    class ViewHolder {
        ImageView imgHw;
        TextView txtState;
    }
}
