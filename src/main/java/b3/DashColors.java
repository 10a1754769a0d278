package b3;

import android.graphics.Color;

/**
 * Colours of chart series, taken in turn (index % length). Screens name the table colors,
 * COLORS or palette.
 */
public class DashColors {

    public static final int[] colors = {
            Color.parseColor("#4F81BD"), Color.parseColor("#C0504D"),
            Color.parseColor("#9BBB59"), Color.parseColor("#8064A2"),
            Color.parseColor("#4BACC6"), Color.parseColor("#F79646"),
            Color.parseColor("#2C4D75"), Color.parseColor("#772C2A"),
            Color.parseColor("#5F7530"), Color.parseColor("#FFC000")};

    public static final int[] COLORS = colors;

    public static final int[] palette = colors;
}
