/*
 * Feeds a ViewPager with an endless run of image pages that cycle through a list of Test_Entity
 * items. Each page loads its item's image with Glide. Tapping a page sends message 2000 carrying
 * the item's id to the supplied Handler.
 */
package com.es.es_edu.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class HeadViewPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private List<Test_Entity> list;
    private Handler handler;
    private Activity activity;
    private ViewPager viewPager;

    public HeadViewPagerAdapter(Activity activity, List<Test_Entity> list, Handler handler, ViewPager viewPager) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
        this.handler = handler;
        this.activity = activity;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // The page count is practically endless, so swiping never reaches an end; instantiateItem
        // maps each position back onto the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, because instantiateItem returns the inflated view.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View channelView = inflater.inflate(R.layout.head_view_pager_item, container, false);
        ImageView mImageView = (ImageView) channelView.findViewById(R.id.avatar);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // The position wraps onto the list, so with 3 items page 7 uses item 7 % 3 = 1.
                // The list must hold at least one item.
                msg.obj = list.get(position % list.size()).getId();
                msg.what = 2000;
                handler.sendMessage(msg);
            }
        });
        // Glide is started only for an activity that is still running; otherwise the default news
        // icon is set directly.
        if (activity != null && !activity.isFinishing()) {
            Glide.with(activity)
                    .load(list.get(position % list.size()).getImgURL())
                    .error(R.drawable.icon_news_default)
                    .into(mImageView);
        } else {
            mImageView.setImageResource(R.drawable.icon_news_default);
        }

        container.addView(channelView);
        return channelView;
    }
}
