/*
 * Draws a radar chart. drawChart stores the axis labels, the data series, the scale and the value
 * flag, then calls invalidate. onDraw uses the stored values to draw a grid of four rings, one
 * spoke and label per axis, and then one closed outline per series. A value is scaled against
 * maxValue and capped at the outer ring.
 */
package radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图：每个轴一个标签，每组数据一条折线（颜色按 COLORS 的顺序，图例用同一组颜色）。
 * 数值按 maxValue 缩放到半径。
 */
public class RadarChartView extends View {

    /**
     * Series s is drawn in COLORS[s % 6], so a seventh series reuses the first colour.
     */
    public static final int[] COLORS = {
            Color.rgb(255, 140, 0), Color.rgb(30, 144, 255), Color.rgb(46, 139, 87),
            Color.rgb(220, 20, 60), Color.rgb(148, 0, 211), Color.rgb(128, 128, 0)
    };

    private List<String> labels = new ArrayList<>();
    private List<List<Float>> dataList = new ArrayList<>();
    /**
     * drawChart replaces values of zero or below with 1, so onDraw never divides by zero here.
     */
    private float maxValue = 1.0f;
    private boolean showValue;
    private Paint linePaint;
    private Paint textPaint;

    public RadarChartView(Context context) {
        super(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28f);
    }

    /**
     * context is not read. Null lists become empty lists, and the caller's lists are kept by
     * reference, so later changes to them appear on the next redraw.
     */
    public void drawChart(Context context, List<String> labels, List<List<Float>> dataList, float maxValue, boolean showValue) {
        this.labels = labels == null ? new ArrayList<String>() : labels;
        this.dataList = dataList == null ? new ArrayList<List<Float>>() : dataList;
        this.maxValue = maxValue <= 0 ? 1.0f : maxValue;
        this.showValue = showValue;
        invalidate();
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<List<Float>> getDataList() {
        return dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.size();
        // Fewer than three axes cannot form a polygon, so the view draws nothing at all, not even
        // the grid.
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves room for labels drawn 40 px past the outer ring. For example, a 600x400 view
        // gives cx 300, cy 200 and radius 140.
        float radius = Math.min(cx, cy) * 0.7f;
        // Axis i sits at angle*i, measured from straight up and turning clockwise, because y grows
        // downward. With 5 labels each step is 72 degrees.
        double angle = 2 * Math.PI / count;

        // 网格
        linePaint.setColor(Color.LTGRAY);
        // Rings are drawn at a quarter, a half, three quarters and the full radius.
        for (int ring = 1; ring <= 4; ring++) {
            float r = radius * ring / 4;
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                float x = (float) (cx + r * Math.sin(angle * i));
                float y = (float) (cy - r * Math.cos(angle * i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, linePaint);
        }
        for (int i = 0; i < count; i++) {
            float x = (float) (cx + radius * Math.sin(angle * i));
            float y = (float) (cy - radius * Math.cos(angle * i));
            canvas.drawLine(cx, cy, x, y, linePaint);
            // Labels sit 40 px beyond the spoke's end and are centred on that point by the CENTER
            // alignment.
            float lx = (float) (cx + (radius + 40) * Math.sin(angle * i));
            float ly = (float) (cy - (radius + 40) * Math.cos(angle * i));
            canvas.drawText(labels.get(i), lx, ly, textPaint);
        }

        // 数据
        for (int s = 0; s < dataList.size(); s++) {
            List<Float> values = dataList.get(s);
            // A skipped series still uses up its index, so each series keeps the colour of its
            // position.
            if (values == null || values.isEmpty()) {
                continue;
            }
            linePaint.setColor(COLORS[s % COLORS.length]);
            Path path = new Path();
            // A series shorter than labels draws only the values it has, and close() joins its
            // last point back to the first. Values beyond the label count are ignored.
            for (int i = 0; i < count && i < values.size(); i++) {
                // With maxValue 100 and radius 140, a value of 50 gives r 70, and a value of 150
                // is capped at 140.
                float r = radius * Math.min(values.get(i) / maxValue, 1f);
                float x = (float) (cx + r * Math.sin(angle * i));
                float y = (float) (cy - r * Math.cos(angle * i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (showValue) {
                    // The value is written at its own vertex, formatted by String.valueOf, so 50
                    // shows as "50.0".
                    canvas.drawText(String.valueOf(values.get(i)), x, y, textPaint);
                }
            }
            path.close();
            canvas.drawPath(path, linePaint);
        }
    }
}
