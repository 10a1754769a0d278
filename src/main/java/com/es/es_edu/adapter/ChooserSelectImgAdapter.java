/*
 * Shows a list of selectable images, loading each thumbnail by URL through Volley's
 * NetworkImageView backed by the shared LruImageCache. Tapping a thumbnail toggles its selection.
 * Selection is kept in two places that are updated together: the entity's selected flag, which
 * drives the check mark on each bind, and the Bimp.selected collection of ids, which decides
 * whether a tap adds or removes. After every tap the callback given to setSelectedCallBack
 * receives the size of Bimp.selected. setItemHeight sets one height for every thumbnail and
 * redraws the list.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.SelectedImgEntity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;

import java.util.List;

public class ChooserSelectImgAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private List<SelectedImgEntity> dataList;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    /**
     * Height applied to every thumbnail's layout params on each bind; until setItemHeight is
     * called it is 0.
     */
    private int mItemHeight = 0;

    private SelectedCallBack selectCallBack = null;

    /**
     * Static, so it is built once on the first construction of this adapter and reused by later
     * instances; using the application context keeps it from holding an activity.
     */
    private static RequestQueue sQueue;


    public ChooserSelectImgAdapter(Context c, List<SelectedImgEntity> dataList) {

        inflater = LayoutInflater.from(c);
        this.dataList = dataList;

        // All adapters share one Volley request queue, and the bitmap cache is the shared
        // LruImageCache instance, so images already loaded elsewhere can be reused.
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        queue = sQueue;
        ImageLoader.ImageCache mImageCache = LruImageCache.instance();
        imageLoader = new ImageLoader(queue, mImageCache);
    }

    @Override
    public int getCount() {
        return dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public void setSelectedCallBack(SelectedCallBack callBack) {
        this.selectCallBack = callBack;
    }

    public void setItemHeight(int height) {
        // Returning early on an unchanged height avoids a full redraw when the same size is
        // reported again.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_choose_img, null);

            holder.imageView = (NetworkImageView) convertView
                    .findViewById(R.id.photo);
            holder.imgSelect = (ImageView) convertView
                    .findViewById(R.id.chooseImg);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // Runs for new and recycled rows alike, so a view inflated under an older height picks up
        // the current one.
        if (holder.imageView.getLayoutParams().height != mItemHeight) {
            holder.imageView.getLayoutParams().height = mItemHeight;
        }

        // The URL is also stored as the view's tag, so each view carries the address of the row it
        // is currently showing.
        final String temp_url = dataList.get(position).getImgUrl().toString().trim();
        holder.imageView.setTag(temp_url);

        if (temp_url != null && !temp_url.equals("")) {

            holder.imageView.setDefaultImageResId(R.drawable.empty_photo);
            holder.imageView.setErrorImageResId(R.drawable.empty_photo);

            holder.imageView.setImageUrl(temp_url, imageLoader);

        } else {
            // Passing a null URL drops any image or request left over from the row this view was
            // recycled from and shows the empty_photo default.
            holder.imageView.setDefaultImageResId(R.drawable.empty_photo);
            holder.imageView.setImageUrl(null, imageLoader);

        }

        // Visibility is set in both branches so a recycled row never keeps the previous row's
        // check mark.
        if (dataList.get(position).getSelected() == true)
            holder.imgSelect.setVisibility(View.VISIBLE);
        else {
            holder.imgSelect.setVisibility(View.GONE);
        }

        //选中事件
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // The toggle is decided by whether the id is in Bimp.selected, not by the entity
                // flag. Example: id "7" absent, so it is added, the mark is shown and the flag
                // becomes true; a second tap removes it, hides the mark and sets the flag to
                // false.
                String tempID = dataList.get(position).getId();

                if (Bimp.selected.contains(tempID)) {
                    Bimp.selected.remove(tempID);

                    holder.imgSelect.setVisibility(View.GONE);
                    dataList.get(position).setSelected(false);
                }


                else {
                    Bimp.selected.add(tempID);

                    holder.imgSelect.setVisibility(View.VISIBLE);
                    dataList.get(position).setSelected(true);
                }


                // count ends up as the size of Bimp.selected; the guard only covers the empty
                // case, which gives 0 either way.
                int count = 0;

                if (Bimp.selected.size() > 0) {
                    count = Bimp.selected.size();
                }
                selectCallBack.onSelect(count);
            }
        });

        return convertView;
    }

    /**
     * Holds the two child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {

        NetworkImageView imageView;
        ImageView imgSelect;

    }

    /**
     * Receives the number of selected ids after each tap.
     */
    public interface SelectedCallBack {
        void onSelect(int count);
    }
}
