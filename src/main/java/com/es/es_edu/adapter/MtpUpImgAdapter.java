/*
 * Binds the multi-image upload queue. Each MtpFileEntity row shows its local image through Glide,
 * its file name, a progress bar and a progress text. The adapter only reads the progress stored in
 * each entity, so a row redrawn after scrolling or after notifyDataSetChanged shows the last
 * recorded percentage.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.MtpFileEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 多图上传队列：本机图片、文件名、进度条和进度文字。页面上传时按 item_progress / item_tv_pro 直接更新可见行，
 * 这里按实体里记下的进度重画。
 */
public class MtpUpImgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MtpFileEntity> list;

    public MtpUpImgAdapter(Context context, List<MtpFileEntity> list) {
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
            convertView = inflater.inflate(R.layout.item_mtp_up_img, parent, false);
            holder = new ViewHolder();
            holder.imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            // The upload page looks up these same ids on visible rows, so the layout has to keep
            // item_progress and item_tv_pro.
            holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.item_progress);
            holder.txtProgress = (TextView) convertView.findViewById(R.id.item_tv_pro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MtpFileEntity temp = list.get(position);
        holder.txtName.setText(temp.getFileName());
        int percent = temp.getProgress();
        holder.pbProgress.setProgress(percent);
        // Zero or negative progress counts as not started: 0 shows "等待上传...", and 45 shows "已完成：
        // 45 %". The bar gets the raw value in both cases.
        if (percent <= 0) {
            holder.txtProgress.setText("等待上传...");
        } else {
            holder.txtProgress.setText("已完成： " + percent + " %");
        }
        // The entity's file is loaded as a local image; if it fails, the row shows empty_photo.
        Glide.with(context).load(temp.getFile()).error(R.drawable.empty_photo).into(holder.imgFile);
        return convertView;
    }

    class ViewHolder {
        ImageView imgFile;
        TextView txtName;
        ProgressBar pbProgress;
        TextView txtProgress;
    }
}
