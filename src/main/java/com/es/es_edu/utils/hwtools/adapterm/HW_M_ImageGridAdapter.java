/*
 * Backs a grid of local images in which tapping a thumbnail toggles that image in a selection kept
 * in HW_M_Bimp's static selectCount and path collection drr. getView binds cells through a
 * ViewHolder, tags each preview with its image path so the HW_M_BitmapCache callback can reject
 * stale loads, and draws the mark from drr. The click listener keeps drr and selectCount in step
 * and reports the new count through Text_M_Callback. Once selectCount reaches maxSize, every tap
 * also posts a message to the Handler. The selection is static, so it is shared with any code that
 * reads HW_M_Bimp.
 */
package com.es.es_edu.utils.hwtools.adapterm;

import android.content.Context;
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
import com.es.es_edu.utils.hwtools.albummethod.HW_M_Bimp;
import com.es.es_edu.utils.hwtools.albummethod.HW_M_BitmapCache;

import java.util.List;

public class HW_M_ImageGridAdapter extends BaseAdapter {

    /**
     * Backing list; getCount treats null as empty, but getItem and getView index it directly.
     */
    private List<ImageItem> imgList;
    private Context context;
    private HW_M_BitmapCache cache;
    /**
     * Gets a message (what 0, obj the count) on every tap made while the selection is at maxSize.
     */
    private Handler mHandler;
    /**
     * Optional; each notification is skipped while it is null.
     */
    private Text_M_Callback textCallback = null;


    /**
     * Passed the selection count after every change a tap makes, and 0 when a tap finds nothing
     * selected.
     */
    public interface Text_M_Callback {
        void onListen(int count);
    }


    public HW_M_ImageGridAdapter(Context context, List<ImageItem> imgList,
                                 Handler mHandler) {
        this.mHandler = mHandler;
        this.context = context;
        this.imgList = imgList;
        cache = new HW_M_BitmapCache();
    }

    public void setTextCallback(Text_M_Callback listener) {
        textCallback = listener;
    }

    /**
     * Sets the bitmap only while the view's tag matches the path passed as the first extra
     * argument, so a load finishing after the cell was rebound leaves it untouched.
     */
    HW_M_BitmapCache.Image_M_Callback callback = new HW_M_BitmapCache.Image_M_Callback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView == null || bitmap == null) {
                return;
            }
            String url = (String) params[0];
            if (url != null && url.equals((String) imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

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
        ViewHolder holder;
        // A new cell is inflated only when there is no view to reuse; its holder rides along as
        // the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.local_image_list_item, null);
            holder.imgPreview = (ImageView) convertView.findViewById(R.id.local_image_list_item_imagePreview);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.local_image_list_item_imgIsselected);
            holder.txtView = (TextView) convertView.findViewById(R.id.local_image_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = imgList.get(position);
        // Done before displayBmp because the image callback checks this tag.
        holder.imgPreview.setTag(item.imagePath);
        cache.displayBmp(holder.imgPreview 	, item.thumbnailPath, item.imagePath, callback);

        // Marks follow drr rather than item.isSelected, so earlier picks stay marked after a
        // rebind; a zero count skips the lookup. -1 is the value used throughout to clear the
        // mark.
        if (HW_M_Bimp.selectCount > 0) {
            final boolean isExist = HW_M_Bimp.drr.contains(item.imagePath);
            if (isExist) {
                holder.imgSelected.setImageResource(R.drawable.icon_data_select);
            } else {
                holder.imgSelected.setImageResource(-1);
            }
        } else {
            holder.imgSelected.setImageResource(-1);
        }


        // Rebound each time, so the listener on a reused cell acts on this position, item and
        // holder.
        holder.imgPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = imgList.get(position).imagePath;

                // A zero count clears any leftover flag and reports 0 before the toggle logic
                // runs.
                if (HW_M_Bimp.selectCount <= 0) {
                    item.isSelected = false;
                    if (textCallback != null){
                        textCallback.onListen(0);
                    }
                }

                if (HW_M_Bimp.selectCount < HW_M_Bimp.maxSize){

                    // An unflagged item whose path is already in drr is removed and the method
                    // returns, so the same path is never added twice.
                    if (!item.isSelected){

                        boolean isExist = HW_M_Bimp.drr.contains(path);
                        if(isExist){
                            HW_M_Bimp.drr.remove(path);
                            HW_M_Bimp.selectCount--;
                            holder.imgSelected.setImageResource(-1);
                            if(textCallback!=null)
                                textCallback.onListen(HW_M_Bimp.selectCount);
                            return;
                        }

                        // A newly chosen image: mark, flag, count and drr are updated together.
                        holder.imgSelected.setImageResource(R.drawable.icon_data_select);
                        item.isSelected = true;
                        HW_M_Bimp.selectCount++;
                        HW_M_Bimp.drr.add(path);
                        if(textCallback!=null)
                            textCallback.onListen(HW_M_Bimp.selectCount);

                    }else if (item.isSelected){

                        item.isSelected = false;
                        // With the path missing from drr, only the flag is reset; the count and
                        // mark stay.
                        boolean isExist = HW_M_Bimp.drr.contains(path);
                        if(isExist){
                            HW_M_Bimp.drr.remove(path);
                            HW_M_Bimp.selectCount--;
                            holder.imgSelected.setImageResource(-1);
                            if(textCallback!=null)
                                textCallback.onListen(HW_M_Bimp.selectCount);
                        }


                    }

                }else if(HW_M_Bimp.selectCount >= HW_M_Bimp.maxSize) {

                    // Sent first on every tap at the limit, even one that goes on to deselect. For
                    // example, with maxSize 3 and three chosen, tapping a flagged image sends 3,
                    // then reports 2.
                    Message message = Message.obtain(mHandler, 0, HW_M_Bimp.selectCount);
                    mHandler.sendMessage(message);
                    // Only a flagged item is deselected here; the count is decremented whether or
                    // not drr held its path.
                    if (item.isSelected) {
                        item.isSelected = false;
                        holder.imgSelected.setImageResource(-1);
                        // 0x00000000 is fully transparent ARGB, so the label loses any background
                        // colour.
                        holder.txtView.setBackgroundColor(0x00000000);
                        HW_M_Bimp.selectCount--;
                        if(textCallback!=null)
                            textCallback.onListen(HW_M_Bimp.selectCount);

                        boolean isExist = HW_M_Bimp.drr.contains(path);
                        if (isExist) {
                            HW_M_Bimp.drr.remove(path);
                        }
                    }
                }
            }
        });
        return convertView;
    }
    /**
     * Holds the cell's three views; it is stored as the inflated view's tag.
     */
    class ViewHolder {
        private ImageView imgPreview;
        private ImageView imgSelected;
        private TextView txtView;
    }

}
