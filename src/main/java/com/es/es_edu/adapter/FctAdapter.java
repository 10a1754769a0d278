/*
 * Shows a grid of functions, each with an icon and a name. The fallback icon comes from
 * GetFncDrawable.GetDrb, looked up by the entity's trimmed tags and by the page passed in. If the
 * server supplied an image address, Glide loads that address and uses the fallback icon while it
 * loads and when it fails.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.FctEntity;
import com.es.es_edu.tools.GetFncDrawable;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 功能宫格：图标和名称。图标按功能标签和页号取本地图片（GetFncDrawable），服务器给了图片地址时优先用地址。
 */
public class FctAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FctEntity> list;
    /**
     * Passed to GetDrb together with each item's tags, so the same tag can map to different local
     * icons on different pages.
     */
    private String page;

    public FctAdapter(Context context, List<FctEntity> list, String page) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.page = page;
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
            convertView = inflater.inflate(R.layout.item_fct, parent, false);
            holder = new ViewHolder();
            holder.imgFct = (ImageView) convertView.findViewById(R.id.imgFct);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FctEntity temp = list.get(position);
        holder.txtName.setText(temp.getName());
        // The icon resource is worked out before the image address is checked, because it is
        // needed either as the image itself or as the placeholder and error image.
        int drb = GetFncDrawable.GetDrb(temp.getTags().trim(), page);
        String imgUrl = temp.getImgUrl();
        // With an empty or null address, the local resource is loaded directly. For example, an
        // item with tags "notice" and no imgUrl shows the icon that GetDrb returns for "notice" on
        // this page.
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(drb).into(holder.imgFct);
        } else {
            // The address is trimmed before it is loaded. Until the image arrives, and if the load
            // fails, the local icon stays in place.
            Glide.with(context).load(imgUrl.trim()).placeholder(drb).error(drb).into(holder.imgFct);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgFct;
        TextView txtName;
    }
}
