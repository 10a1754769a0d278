/*
 * Shows a grid of local images with a selection mark and lets the user toggle images in and out of
 * the shared Bimp.drr path list. Each tap updates the item's isSelected flag and Bimp.drr together
 * and reports the new count through the optional TextCallback. When the count would go past
 * Bimp.max, the tap undoes the new selection and sends the count to mHandler. Thumbnails load
 * through BitmapCache with a callback that ignores results for views now showing another image.
 */
package com.es.es_edu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapCache;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    List<ImageItem> imgList = null;
    Activity activity = null;
    BitmapCache cache = null;
    private Handler mHandler;

    // 回调接口
    public interface TextCallback {
        /**
         * Called with the size of Bimp.drr after each change, or with 0 when the list is found
         * empty at the start of a tap.
         */
        public void onListen(int count);
    }

    private TextCallback textCallback = null;

    public void setTextCallback(TextCallback listener) {
        textCallback = listener;
    }

    public ImageGridAdapter(Activity a, List<ImageItem> list, Handler mHandler) {
        this.mHandler = mHandler;
        activity = a;
        imgList = list;
        cache = new BitmapCache();
    }

    public int getCount() {
        return imgList != null ? imgList.size() : 0;
    }

    public Object getItem(int position) {
        return imgList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.local_image_list_item, null);
            viewHolder.imgPreview = (ImageView) convertView.findViewById(R.id.local_image_list_item_imagePreview);
            viewHolder.imgSelected = (ImageView) convertView.findViewById(R.id.local_image_list_item_imgIsselected);
            viewHolder.txtView = (TextView) convertView.findViewById(R.id.local_image_list_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ImageItem item = imgList.get(position);
        // The view's tag is set to this item's path before the load, so the callback can tell
        // whether the view still shows this item when the bitmap arrives.
        viewHolder.imgPreview.setTag(item.imagePath);
        cache.displayBmp(viewHolder.imgPreview, item.thumbnailPath,
                item.imagePath, callback);

        // The mark follows Bimp.drr rather than item.isSelected, so images chosen earlier show as
        // selected; other cells get resource -1 instead of the selected icon.
        if (Bimp.drr.size() > 0) { //判断选择图片数量
            if (Bimp.drr.contains(item.imagePath)) { //判断已选择的图片中是否包含该路径对应的图片
                viewHolder.imgSelected.setImageResource(R.drawable.icon_data_select);
            } else {
                viewHolder.imgSelected.setImageResource(-1);
            }
        } else {
            viewHolder.imgSelected.setImageResource(-1);
        }

        final ViewHolder holder = viewHolder;
        viewHolder.imgPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String path = imgList.get(position).imagePath;
                // When the shared list is empty, the item's own flag is reset first, so a leftover
                // isSelected cannot turn this tap into a deselect.
                if (Bimp.drr.size() <= 0) {
                    item.isSelected = false;
                    if (textCallback != null)
                        textCallback.onListen(0);
                }

                // A tap on an image selected by either its flag or the shared list removes it from
                // both; otherwise the image is added to both.
                if (item.isSelected || Bimp.drr.contains(path)) { // 已经选择过该图片
                    holder.imgSelected.setImageResource(-1);
                    item.isSelected = false;
                    if (Bimp.drr.contains(path)) {
                        Bimp.drr.remove(path);
                    }
                    if (textCallback != null)
                        textCallback.onListen(Bimp.drr.size());
                } else if (!item.isSelected) {
                    holder.imgSelected.setImageResource(R.drawable.icon_data_select);
                    item.isSelected = true;
                    Bimp.drr.add(path);
                    if (textCallback != null)
                        textCallback.onListen(Bimp.drr.size());
                }

                // Going past the limit undoes the image just added. With max at N and N already
                // chosen, a new tap adds one to reach N+1, removes it again, and the handler gets
                // a message with what 0 and N as its object.
                if (Bimp.drr.size() > Bimp.max) { // 选择的图片超过上限
                    if (item.isSelected) { // 之前已经选择过该图片
                        holder.imgSelected.setImageResource(-1);
                        item.isSelected = false;
                        if (Bimp.drr.contains(path)) {
                            Bimp.drr.remove(path);
                        }
                        if (textCallback != null)
                            textCallback.onListen(Bimp.drr.size());
                    }
                    Message msg = Message.obtain(mHandler, 0,
                            Integer.valueOf(Bimp.drr.size()));
                    mHandler.sendMessage(msg);
                }

            }
        });

        return convertView;
    }

    class ViewHolder {
        private ImageView imgPreview;
        private ImageView imgSelected;
        private TextView txtView;
    }

    /**
     * Applies the bitmap only when the first extra parameter equals the view's current tag.
     * getView sets that tag to imagePath, so a cell reused for another image keeps its own
     * picture.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

}
