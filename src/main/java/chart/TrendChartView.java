/*
 * Draws a rank line from points set through drawTrend. onDraw maps each rank to a height so that
 * smaller ranks sit higher, and spaces the exams evenly across the width.
 */
package chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 名次走势图：各次考试的名次连成折线，第 1 名在最上，range（参与排名的数目）在最下。
 */
public class TrendChartView extends View {

    private int chartWidth;
    private int chartHeight;
    private List<Float> points = new ArrayList<>();
    private int range = 1;
    private Paint linePaint;
    private Paint textPaint;

    public TrendChartView(Context context) {
        super(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.rgb(255, 140, 0));
        linePaint.setStrokeWidth(4f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28f);
    }

    public void drawTrend(int chartWidth, int chartHeight, List<Float> points, int range) {
        this.chartWidth = chartWidth;
        this.chartHeight = chartHeight;
        this.points = points == null ? new ArrayList<Float>() : points;
        // A range below 1 is raised to 1, which onDraw draws as a flat line along the top.
        this.range = range < 1 ? 1 : range;
        invalidate();
    }

    public List<Float> getPoints() {
        return points;
    }

    public int getRange() {
        return range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = points.size();
        if (n == 0) {
            return;
        }
        // The laid-out size wins; the sizes from drawTrend apply only while the view has none yet.
        float width = getWidth() > 0 ? getWidth() : chartWidth;
        float height = getHeight() > 0 ? getHeight() : chartHeight;
        float pad = 40f;
        // With a single point, stepX is 0 and the point sits at the left padding.
        float stepX = n > 1 ? (width - 2 * pad) / (n - 1) : 0;
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < n; i++) {
            float rank = points.get(i);
            float x = pad + stepX * i;
            // Rank 1 maps to the top padding and rank range to the bottom one: height 440, range 5
            // and rank 3 give 40 + 360 × 0.5 = 220.
            float y = pad + (height - 2 * pad) * (range > 1 ? (rank - 1) / (range - 1) : 0);
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, 6f, linePaint);
            canvas.drawText(String.valueOf(Math.round(rank)), x, y - 12, textPaint);
            prevX = x;
            prevY = y;
        }
    }
}
