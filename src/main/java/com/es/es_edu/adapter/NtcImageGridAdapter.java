/*
 * Shows local images in a selectable grid for a school notice. Each cell's preview loads through a
 * per-adapter BitmapCache, and the tick mark is taken from the shared static list Bimp.drr. A tap
 * toggles the item's isSelected flag, adds or removes its path in both Bimp.drr and
 * OpenLocalAlbumActivity.testList, and reports the new count through TextCallback. The count also
 * includes AddSchoolNotice.cMediaList. When it goes above Bimp.max, the new pick is undone and a
 * message is sent to the handler.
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
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;
import com.es.es_edu.ui.schoolnotice.OpenLocalAlbumActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapCache;

import java.util.List;

/**
 * 查询图片
 */
public class NtcImageGridAdapter extends BaseAdapter {
    BitmapCache cache;
    /**
     * The bitmap is applied only when the first extra parameter equals the view's current tag,
     * which getView sets to the item's imagePath. A recycled cell that now shows another item
     * therefore keeps its own image instead of a late result.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };
    /**
     * 选择改变回调函数
     */
    private TextCallback textCallback = null;
    /**
     * Receives a message with what 0 whenever a tap pushes the selection count over Bimp.max.
     */
    private Handler mHandler;
    Activity activity;
    List<ImageItem> imgList;

    public NtcImageGridAdapter(Activity activity, List<ImageItem> imgList
            , Handler mHandler) {
        this.mHandler = mHandler;
        this.activity = activity;
        this.imgList = imgList;
        cache = new BitmapCache();
    }

    public void setTextCallback(TextCallback listener) {
        textCallback = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid rather than throwing.
        return imgList != null ? imgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated only when there is no recycled view; a reused cell gets its
        // holder back from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.local_image_list_item, null);
            holder.imgPreview = (ImageView) convertView.findViewById(R.id.local_image_list_item_imagePreview);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.local_image_list_item_imgIsselected);
            holder.txtView = (TextView) convertView.findViewById(R.id.local_image_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = imgList.get(position);
        // The tag must be set before displayBmp so the load callback compares against this item's
        // path.
        holder.imgPreview.setTag(item.imagePath);
        cache.displayBmp(holder.imgPreview, item.thumbnailPath, item.imagePath, callback);

        // The tick is rebuilt on every bind from Bimp.drr, not from item.isSelected, so a recycled
        // cell never keeps the previous item's mark.
        if (Bimp.drr.size() > 0) {
            if (Bimp.drr.contains(item.imagePath)) { //选中
                holder.imgSelected.setImageResource(R.drawable.icon_data_select);
            } else {
                holder.imgSelected.setImageResource(-1);
            }
        } else {
            holder.imgSelected.setImageResource(-1);
        }

        holder.imgPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is read from the list at click time, using the position captured when
                // this cell was bound.
                String path = imgList.get(position).imagePath;
                // With nothing selected anywhere, a leftover isSelected flag is cleared first so
                // this tap counts as a fresh selection.
                if (getCurrentNum() <= 0) { //当前没有已选图片，重置选中状态
                    item.isSelected = false;
                    if (textCallback != null) {
                        textCallback.onListen(getCurrentNum());
                    }
                }
                // Either the flag or membership in Bimp.drr counts as selected, so a path picked
                // earlier is unticked even if this item's flag is false.
                if (item.isSelected || Bimp.drr.contains(path)) { //原来已选中，取消
                    holder.imgSelected.setImageResource(-1);
                    item.isSelected = false;
                    if (Bimp.drr.contains(path)) { //如果在bimp中存在，则删除
                        Bimp.drr.remove(path);
                        OpenLocalAlbumActivity.testList.remove(path);
                    }

                    if (textCallback != null) {
                        textCallback.onListen(getCurrentNum());
                    }
                } else if (!item.isSelected) {
                    //原来是未选中状态则执行下面的内容，改为选中状态
                    holder.imgSelected.setImageResource(R.drawable.icon_data_select);
                    item.isSelected = true;
                    // The path goes into both lists, and getCurrentNum counts testList, so the
                    // reported count rises by one.
                    Bimp.drr.add(path);
                    OpenLocalAlbumActivity.testList.add(path);

                    if (textCallback != null) {
                        textCallback.onListen(getCurrentNum());
                    }
                }
                // Example: with Bimp.max 9, three entries in cMediaList and six in testList, a new
                // tap makes the count 10, which is above 9, so that pick is rolled back.
                if (getCurrentNum() > Bimp.max) { //如果选择达到上限则取消选中，并退出
                    if (item.isSelected) {
                        holder.imgSelected.setImageResource(-1);
                        item.isSelected = false;
                        if (Bimp.drr.contains(path)) { //如果在bimp中存在，则删除
                            OpenLocalAlbumActivity.testList.remove(path);
                            Bimp.drr.remove(path);
                        }

                        if (textCallback != null) {
                            textCallback.onListen(getCurrentNum());
                        }
                    }
                    // The message object is the size of Bimp.drr after any rollback.
                    Message msg = Message.obtain(mHandler, 0, Integer.valueOf(Bimp.drr.size()));
                    mHandler.sendMessage(msg);
                }
            }
        });

        return convertView;
    }

    private int getCurrentNum() {
        // Total is the media already attached to the notice plus the paths picked in this album.
        int restPhotoNum = AddSchoolNotice.cMediaList.size() + OpenLocalAlbumActivity.testList.size(); //当前已选图片数目
        return restPhotoNum;
    }

    public interface TextCallback {
        void onListen(int count);
    }

    class ViewHolder {
        private ImageView imgPreview;
        private ImageView imgSelected;
        private TextView txtView;
    }
}
