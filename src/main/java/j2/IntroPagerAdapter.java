/*
 * Pages of a ViewPager, each a full-screen ImageView built on demand from a Test_Entity's drawable
 * id. The pager removes the view again when it drops that page.
 */
package j2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.es.es_edu.entity.Test_Entity;

import java.util.List;

/**
 * 新版本介绍页：每页一张全屏图片（Test_Entity 的 imgId）。
 */
public class IntroPagerAdapter extends PagerAdapter {

    private Context context;
    private List<?> list;

    public IntroPagerAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison
        // matches a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each element must be a Test_Entity whose imgId is a drawable resource; FIT_XY stretches
        // the image to fill the page.
        image.setImageResource(((Test_Entity) list.get(position)).getImgId());
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
