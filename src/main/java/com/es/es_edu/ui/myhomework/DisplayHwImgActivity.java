/*
 * Shows one image, whose URL arrives in the "imgURL" intent extra, as a zoomable PhotoView on a
 * single-page ViewPager. ViewPagerAdapter inflates the page and loads the image with Glide. A
 * fresh cache signature on each load makes Glide fetch the image again instead of reusing a cached
 * copy. Its notifyDataSetChanged and getItemPosition overrides cooperate so that a data-set change
 * rebuilds the page. The back button just finishes the activity.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.Utils;

import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoView;

public class DisplayHwImgActivity extends Activity {

    private Button btnBack;
    private ViewPager  viewPager;
    private ViewPagerAdapter adapter;
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_hw_img);
        //将该Activity添加到list中
        ExitApplication.getInstance().addActivity(this);

        String imgURL = this.getIntent().getStringExtra("imgURL");
        // The "#.##" pattern keeps at most two decimal places, e.g. 3.14159 formats as 3.14.
        df = new DecimalFormat("#.##"); //保留两位小数

        btnBack = (Button) findViewById(R.id.btnBack);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter(this,imgURL);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        //禁用ViewPager
        viewPager.setEnabled(false);


        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter=null;
                finish();
            }
        });
    }

    class ViewPagerAdapter extends PagerAdapter{

        private String imgUrl;

        public ViewPagerAdapter(Context context, String imgUrl){
            this.imgUrl = imgUrl;
        }

        /**
         * 生成显示图片的页面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand below, so the page view
            // is attached exactly once.
            View view = LayoutInflater.from(DisplayHwImgActivity.this).inflate(R.layout.list_item_view_hw_img, null);
            PhotoView touchImgView = (PhotoView) view.findViewById(R.id.avatar);

            // The signature is the current time, so each load gets a cache key that differs from
            // earlier ones; if loading fails, the empty_photo drawable is shown.
            Glide.with(DisplayHwImgActivity.this).load(imgUrl).signature(new ObjectKey(Utils.getTimeNow())).error(R.drawable.empty_photo).into(touchImgView);
            touchImgView.setAdjustViewBounds(true);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // There is always exactly one page, the image given in onCreate.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // suffices.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            View view =(View) object;
            container.removeView(view);
        }

        /**
         * Counts how many pages getItemPosition should still report as removed after the latest
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object){
            // Returning POSITION_NONE makes the pager destroy and re-create the page, which
            // reloads the image; with a count of 1, the first call after a change returns NONE and
            // later calls fall back to the default.
            if ( mChildCount > 0) {
                mChildCount --;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

}
