/*
 * Lists the device's image albums; each row shows the album name, a count text and the album's
 * first image as cover, loaded through a BitmapCache owned by the adapter. The cover ImageView's
 * tag holds the path that view should currently show: getView sets it, showNoCover clears it, and
 * the callback draws a bitmap only if its path still matches. Subclasses can supply their own
 * layout and view ids, and can override countText and showNoCover.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.BitmapCache;

import java.util.List;

/**
 * 本机相册列表：封面（相册第一张图）、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ImageBucket> dataList;
    private BitmapCache cache;
    /**
     * These ids come from the constructor so that a subclass can bind the same holder fields to a
     * different item layout.
     */
    private int layoutId, coverId, nameId, countId;

    /**
     * Draws the bitmap only if the view's tag still equals the path, so a recycled cell keeps its
     * own cover.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    public ImageBucketAdapter(Context context, List<ImageBucket> list) {
        this(context, list, R.layout.item_image_bucket, R.id.imgCover, R.id.txtName, R.id.txtCount);
    }

    /**
     * For album pickers that show the same list with their own item layout.
     */
    protected ImageBucketAdapter(Context context, List<ImageBucket> list, int layoutId, int coverId,
            int nameId, int countId) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = list;
        cache = new BitmapCache();
        this.layoutId = layoutId;
        this.coverId = coverId;
        this.nameId = nameId;
        this.countId = countId;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing here.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.imgCover = (ImageView) convertView.findViewById(coverId);
            holder.txtName = (TextView) convertView.findViewById(nameId);
            holder.txtCount = (TextView) convertView.findViewById(countId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket item = dataList.get(position);
        holder.txtName.setText(item.bucketName);
        holder.txtCount.setText(countText(item.count));
        // An album whose image list is null or empty goes to showNoCover. Otherwise its first
        // image is the cover, and both its thumbnail path and its full path are passed to the
        // cache.
        if (item.imageList != null && item.imageList.size() > 0) {
            ImageItem cover = item.imageList.get(0);
            // The tag has to be set before displayBmp, because the callback compares against it.
            holder.imgCover.setTag(cover.imagePath);
            cache.displayBmp(holder.imgCover, cover.thumbnailPath, cover.imagePath, callback);
        } else {
            showNoCover(holder.imgCover);
        }
        return convertView;
    }

    /**
     * The default text is the bare number, for example 12 gives "12". The method is protected so a
     * subclass can format it differently.
     */
    protected String countText(int count) {
        return "" + count;
    }

    protected void showNoCover(ImageView imgCover) {
        // Clearing the tag matters for recycled rows. A cover load that is still running for the
        // row's previous album will no longer match the tag, so the callback will not paint it
        // over the placeholder.
        imgCover.setTag(null);
        imgCover.setImageResource(R.drawable.empty_photo);
    }

    class ViewHolder {
        ImageView imgCover;
        TextView txtName;
        TextView txtCount;
    }
}
