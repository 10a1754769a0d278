/*
 * Lists class albums. Each row shows a cover image, the album title, and the photo count followed
 * by the one_piece string. Covers load through Volley's NetworkImageView. The loader uses a static
 * request queue, created once from the application context, and the shared LruImageCache, so a
 * cover already decoded elsewhere can come straight from memory. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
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
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

public class Class_AlbumList_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClassAlbum_Entity> classAlbumList;
    private ListView listView;

    /**
     * Static, so every instance of this adapter reuses the queue built by the first one.
     */
    private static RequestQueue sharedQueue;
    private RequestQueue queue;
    /**
     * Each adapter has its own loader, but it wraps the shared queue and the shared cache.
     */
    private ImageLoader imageLoader;

    public Class_AlbumList_Adapter(Context c, List<ClassAlbum_Entity> lists, ListView listView) {

        this.inflater = LayoutInflater.from(c);
        this.context = c;
        this.classAlbumList = lists;
        this.listView = listView;

        // One Volley queue shared by all adapters. Covers share the LruImageCache instance with other
        // adapters using it.
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue = sharedQueue;
        ImageLoader.ImageCache mImageCache = LruImageCache.instance();
        imageLoader = new ImageLoader(queue, mImageCache);

    }

    public int getCount() {
        return classAlbumList.size();
    }

    public Object getItem(int position) {
        return classAlbumList.get(position);
    }

    // 获取当前Id
    public long getItemId(int id) {
        return id;
    }

    // 获取View对象
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            // Inflating with the parent and attach set to false gives correct layout params
            // without adding the view to the parent.
            convertView = inflater.inflate(R.layout.photo_list_items, parent, false);

            holder = new ViewHolder();

            holder.imgViewCover = (NetworkImageView) convertView.findViewById(R.id.photo_list_items_imgCover);
            holder.txtAlbumName = (TextView) convertView.findViewById(R.id.photo_list_items_txtAlbumTitle);
            holder.txtPhotoCount = (TextView) convertView.findViewById(R.id.photo_list_items_txtPhotoTotailCount);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final ClassAlbum_Entity temp = classAlbumList.get(position);

        // The cover URL may be null or empty; both cases take the placeholder branch below.
        final String temp_url = temp.getCoverImgUrl();
        // Tags the view with the URL of the row it is currently showing.
        holder.imgViewCover.setTag(temp_url);

        if (temp_url != null && !temp_url.equals("")) {

            holder.imgViewCover.setDefaultImageResId(R.drawable.empty_photo);
            holder.imgViewCover.setErrorImageResId(R.drawable.empty_photo);

            holder.imgViewCover.setImageUrl(temp_url, imageLoader);

        } else {
            // A null URL clears whatever image or request the recycled view still holds and shows
            // the empty_photo default.
            holder.imgViewCover.setDefaultImageResId(R.drawable.empty_photo);
            holder.imgViewCover.setImageUrl(null, imageLoader);
        }

        /*
         * Get title and photo amount
         */
        holder.txtAlbumName.setText(classAlbumList.get(position).getTitle());
        // The count is concatenated with the unit string, so a count of 12 shows as "12" followed
        // by the one_piece text.
        holder.txtPhotoCount.setText(classAlbumList.get(position).getPhotoCount() + context.getString(R.string.one_piece));

        return convertView;
    }

    /**
     * Holds the cover and the two text views for reuse when a row is recycled.
     */
    class ViewHolder {

        NetworkImageView imgViewCover;
        TextView txtAlbumName;
        TextView txtPhotoCount;
    }
}
