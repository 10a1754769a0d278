package util;

import android.content.Context;

/**
 * dp to pixels with the screen density of the context.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
