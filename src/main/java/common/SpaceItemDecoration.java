package common;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around list and grid items. The space is given in dp; the static helpers convert
 * with the screen density.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int spaceDp) {
        this.space = dpToPx(spaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpIntToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        return pxToDp(px);
    }

    /** A gap measured in pixels, as the dp the constructor takes. */
    public static int spacing(int px) {
        return pxToDp(px);
    }
}
