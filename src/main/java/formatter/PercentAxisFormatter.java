/*
 * Labels chart axis values as whole, unsigned percentages.
 */
package formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * 百分比坐标轴：轴的两侧都显示为正的百分数（-40 显示为 40%）。
 */
public class PercentAxisFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // For example, -12.5 becomes 12.5, rounds to 13, and shows as 13%.
        return Math.round(Math.abs(value)) + "%";
    }
}
