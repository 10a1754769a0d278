/*
 * Draws a rank trend with two axes inset by a fixed padding, rank 1 labelled at the top and maxY
 * at the bottom, and one slot per list entry from left to right. Entries that are not numbers keep
 * their slot but get no point, and the line joins each drawn point to the one drawn before it.
 */
package trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 名次走势：纵轴为名次（第 1 名在最上，maxY 在最下），每次考试一个位置；
 * 名次为数值的点连成折线。
 */
public class OrderTrendChartView extends View {

    private int chartWidth;
    private int chartHeight;
    private List<?> orderList = new ArrayList<>();
    private int maxY = 1;
    private Paint axisPaint;
    private Paint linePaint;
    private Paint textPaint;

    public OrderTrendChartView(Context context) {
        super(context);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(2f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.rgb(255, 140, 0));
        linePaint.setStrokeWidth(4f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(26f);
    }

    public void setTrendData(int chartWidth, int chartHeight, List<?> orderList, int maxY) {
        this.chartWidth = chartWidth;
        this.chartHeight = chartHeight;
        // The values are normalised here so that onDraw never meets a null list or a bottom rank
        // below 1.
        this.orderList = orderList == null ? new ArrayList<>() : orderList;
        this.maxY = maxY < 1 ? 1 : maxY;
        invalidate();
    }

    public List<?> getOrderList() {
        return orderList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The laid-out size wins, and the passed size is used only while the view has none.
        float width = getWidth() > 0 ? getWidth() : chartWidth;
        float height = getHeight() > 0 ? getHeight() : chartHeight;
        float pad = 40f;
        canvas.drawLine(pad, pad, pad, height - pad, axisPaint);
        canvas.drawLine(pad, height - pad, width - pad, height - pad, axisPaint);
        canvas.drawText("1", 4, pad, textPaint);
        canvas.drawText(String.valueOf(maxY), 4, height - pad, textPaint);
        int n = orderList.size();
        // A width of 500 with 5 entries gives a step of (500-120)/4 = 95, so the points sit at x
        // 80 to 460; a single entry gets a step of 0.
        float stepX = n > 1 ? (width - 3 * pad) / (n - 1) : 0;
        boolean first = true;
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < n; i++) {
            Object order = orderList.get(i);
            if (!(order instanceof Number)) {
                continue;
            }
            float rank = ((Number) order).floatValue();
            float x = 2 * pad + stepX * i;
            // With height 400 and maxY 11, rank 6 gives 40+320*0.5 = 200, the middle of the chart;
            // with maxY 1, every point sits on the top line.
            float y = pad + (height - 2 * pad) * (maxY > 1 ? (rank - 1) / (maxY - 1) : 0);
            if (!first) {
                canvas.drawLine(prevX, prevY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, 6f, linePaint);
            first = false;
            prevX = x;
            prevY = y;
        }
    }
}
