/*
 * Shows the results of gesture marking, one image per Test_Entity, loaded with Glide from
 * getImgURL. Only the image is bound; rows are reused through a ViewHolder held in the row tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 手势批改结果图片：id 是原图地址，imgURL 是批改后保存在本机的图片路径
 */
public class GuestCorrectHwResAdapter extends BaseAdapter {

    /**
     * Needed by Glide.with for every image load; the inflater is built from the same context.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<Test_Entity> list;

    public GuestCorrectHwResAdapter(Context context, List<Test_Entity> list) {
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
        // The ImageView lookup is done once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_guest_correct_res, parent, false);
            holder = new ViewHolder();
            holder.imgRes = (ImageView) convertView.findViewById(R.id.imgRes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind starts a new load into the row's ImageView, which replaces any earlier request
        // on a recycled row. If the load fails, empty_photo is shown.
        Glide.with(context).load(list.get(position).getImgURL()).error(R.drawable.empty_photo).into(holder.imgRes);
        return convertView;
    }

    class ViewHolder {
        ImageView imgRes;
    }
}
