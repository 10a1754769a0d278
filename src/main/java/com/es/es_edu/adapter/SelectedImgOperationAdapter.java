/*
 * Pages a ViewPager through views built by the calling page, one per selected image. The adapter
 * creates no views of its own; it only moves the given views in and out of the pager's container.
 */
package com.es.es_edu.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 已选图片的翻页浏览：每页是页面传入的一个 View
 */
public class SelectedImgOperationAdapter extends PagerAdapter {

    private ArrayList<View> listViews;

    public SelectedImgOperationAdapter(ArrayList<View> listViews) {
        this.listViews = listViews;
    }

    /**
     * Replacing the list does not refresh the pager by itself; notifyDataSetChanged has to follow
     * before the new pages appear.
     */
    public void setListViews(ArrayList<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews == null ? 0 : listViews.size();
    }

    /**
     * POSITION_NONE makes the pager rebuild its pages after notifyDataSetChanged, so a deleted
     * image disappears.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        // A View can have only one parent, so a page still attached elsewhere is detached first;
        // otherwise addView would throw IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough
        // here.
        return view == object;
    }
}
