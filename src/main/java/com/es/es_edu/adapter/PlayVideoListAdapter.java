/*
 * Lists video resources with a cover image, title, category and lecturer per row. Covers are
 * fetched by a Volley ImageLoader that uses one RequestQueue shared by every instance and the
 * LruImageCache singleton as its memory cache. Rows reuse their views through a ViewHolder.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

public class PlayVideoListAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private RequestQueue queue;
    /**
     * Static, so only the first adapter creates the queue and later adapters reuse it.
     */
    private static RequestQueue sharedQueue;
    private List<VideoRes_Entity> dataList;
    private Context context;
    private LayoutInflater inflater;

    public PlayVideoListAdapter(Context context,
                                List<VideoRes_Entity> dataList, ListView lv) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        if (sharedQueue == null) {
            // The application context keeps the long-lived static queue from holding on to an
            // activity.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue = sharedQueue;
        //让Volley加载图片缓存起来，
        LruImageCache lruImageCache = LruImageCache.instance();
        // The loader looks in the LRU cache before going to the network, so covers already seen
        // are not fetched again.
        imageLoader = new ImageLoader(this.queue, lruImageCache);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_video_res, null);
            viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.imgView);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            viewHolder.txtUser = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String temp_url = dataList.get(position).getCoverImg().toString();
        Log.i("DDDD", "URL: " + temp_url);

        String temp_title = dataList.get(position).getVideoName();
        temp_title = "标  题：" + temp_title;
        Log.i("DDDD", "temp_title: " + temp_title);
        // The cut is made after the label is added, so the 16 characters include the
        // five-character prefix. Example: a 20-character name becomes 25 characters, is cut to 16
        // (11 of the name), and then gets "...".
        if (temp_title.length() > 16) {
            temp_title = temp_title.substring(0, 16) + "...";
        }
        viewHolder.txtTitle.setText(temp_title);
        viewHolder.txtType.setText("分  类：" + dataList.get(position).getVideoType());
        viewHolder.txtUser.setText("主  讲：" + dataList.get(position).getVideoTeacher());
        viewHolder.imageView.setTag(temp_url);
        // With no URL, passing null makes the NetworkImageView show its default image instead of
        // loading anything.
        if (temp_url == null || temp_url.equals("")) {
            viewHolder.imageView.setDefaultImageResId(R.drawable.empty_photo);
            viewHolder.imageView.setImageUrl(null, imageLoader);
        } else {
            // Both images are set on every bind because the holder may come from another row; the
            // default shows while loading and the error image replaces it on failure.
            viewHolder.imageView.setDefaultImageResId(R.drawable.empty_photo);
            viewHolder.imageView.setErrorImageResId(R.drawable.empty_photo);
            viewHolder.imageView.setImageUrl(temp_url, imageLoader);
        }
        return convertView;
    }

    class ViewHolder {
        NetworkImageView imageView;
        TextView txtTitle;
        TextView txtType;
        TextView txtUser;
    }

}
