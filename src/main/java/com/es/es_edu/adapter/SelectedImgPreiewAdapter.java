/*
 * Shows previews of selected image paths with Glide, one cell per path, so the cell count is
 * exactly the list size. Cells reuse views through a ViewHolder, and each bind loads the image
 * again with a placeholder while loading and an error image on failure.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Utils;

import java.util.List;

public class SelectedImgPreiewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<String> selectedImgPath;

    public SelectedImgPreiewAdapter(Context context, List<String> path) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.selectedImgPath = path;
    }

    @Override
    public int getCount() {
        // The count is the list size with no extra cell, so positions run from 0 to size minus
        // one.
        return selectedImgPath.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedImgPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent gives the cell no layout params from the grid.
            convertView = inflater.inflate(R.layout.selectedimgpreview_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.selectedimgpreview_list_item_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The path is trimmed so surrounding spaces do not reach Glide.
        String path = selectedImgPath.get(position).toString().trim();
        if (position == selectedImgPath.size()) {
            Glide.with(context)
                    .load(R.drawable.icon_add_pic_unfocused)
                    .signature(new ObjectKey(Utils.getTimeNow()))
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(viewHolder.imgView);

            if (position == 10) {
                viewHolder.imgView.setVisibility(View.GONE);
            }
        } else {
            // The signature is built from Utils.getTimeNow(), so whenever that value changes,
            // Glide treats the load as a new cache entry and decodes the file again instead of
            // reusing an older result.
            Glide.with(context)
                    .load(path)
                    .signature(new ObjectKey(Utils.getTimeNow()))
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .into(viewHolder.imgView);

        }
        return convertView;
    }

    class ViewHolder {
        private ImageView imgView;
    }
}
