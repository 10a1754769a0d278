/*
 * Fills the class album photo wall. Each cell shows one Image_Entity picture, using its local file
 * path when there is one and its image URL otherwise. Cells are recycled through a ViewHolder, and
 * Glide loads into the reused ImageView on each bind.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.mark.Image_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 班级相册照片墙：有本机路径时显示本机文件，否则按图片地址加载
 */
public class PhotoWallVTestAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Image_Entity> list;

    public PhotoWallVTestAdapter(Context context, List<Image_Entity> list) {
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
            convertView = inflater.inflate(R.layout.item_photo_wall, parent, false);
            holder = new ViewHolder();
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Image_Entity temp = list.get(position);
        String path = temp.getLocalPath();
        // A null or empty local path means the URL is used; when both are present, the local file
        // wins.
        if (TextUtils.isEmpty(path)) {
            path = temp.getImageUrl();
        }
        // The placeholder replaces whatever image a recycled cell was showing while the new one
        // loads, and the same drawable is shown if loading fails.
        Glide.with(context).load(path)
                .placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(holder.imgPhoto);
        return convertView;
    }

    class ViewHolder {
        ImageView imgPhoto;
    }
}
