/*
 * Draws a horizontal bar chart of Test_Entity points onto the view's canvas. setData stores the
 * list and requests a redraw, onSizeChanged records the view size, and onDraw calls drawChart.
 * drawChart first scans the data to find the widest labels and the largest magnitudes. It then
 * lays out the axes and a zero midline, draws mirrored Y tick labels, and places one red bar per
 * entry. Each bar sits at a height set by its Y value and grows right from the vertical centre
 * line by its X value. The entry's value is written after the bar and its title before it.
 */
package com.es.es_edu.customview.ccrchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.es.es_edu.entity.Test_Entity;

import java.text.DecimalFormat;
import java.util.List;

public class CcrWhiteChartView extends View {

    private Paint paint;
    /**
     * Set only in onSizeChanged and read by drawChart to place the axes; both stay 0 until the
     * first layout pass.
     */
    private int viewWidth, viewHeight;
    /**
     * Raw list whose elements drawChart casts to Test_Entity on every draw. The caller's list
     * object is held, not copied, so later changes to it appear on the next redraw.
     */
    private List dataList;

    /**
     * Inflation constructor; it delegates with defStyleAttr 0, so initPaint runs exactly once per
     * instance.
     */
    public CcrWhiteChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CcrWhiteChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * One Paint is shared by every axis, text and bar step. drawChart therefore resets its colour,
     * width, style and text size before each phase.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Nothing is drawn for a null or empty list. Each entity's X and Y strings must parse with
     * Float.parseFloat, or drawing throws.
     */
    private void drawChart(Canvas canvas) {
        if (dataList != null && !dataList.isEmpty()) {
            //设置画笔
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(30);
            paint.setShader(null);

            Paint.FontMetrics fm = paint.getFontMetrics();
            float dy = (fm.bottom - fm.top) / 2 - fm.bottom; //文本垂直居中的基线偏移

            float maxWidth_y = 0f;
            float maxYVal = 0;
            float minYVal = 0;
            float maxWidth_x = 0f;
            float maxXVal = 0;
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            DecimalFormat decimalValueFormat = new DecimalFormat("#.00");

            // First pass over the data. It only measures: the largest and smallest absolute Y, the
            // largest X, and the widest Y and X label texts, so the layout can reserve room before
            // anything is drawn.
            for (int i = 0; i < dataList.size(); i++) {
                Test_Entity entity = (Test_Entity) dataList.get(i);
                float xVal = Float.parseFloat(entity.getXVal());
                float yVal = Float.parseFloat(entity.getYVal());
                if (Math.abs(yVal) > maxYVal) {
                    maxYVal = Math.abs(yVal);
                }
                // A zero in minYVal is treated as "not yet set", so the next value always replaces
                // it.
                if (minYVal == 0 || Math.abs(yVal) < minYVal) {
                    minYVal = Math.abs(yVal);
                }

                // The minus sign is included in the measurement so the left margin fits the
                // negative tick labels drawn below the midline.
                String choosable_value = "-" + decimalFormat.format(Math.abs(yVal));
                float textYWidth = paint.measureText(choosable_value);
                if (textYWidth > maxWidth_y) {
                    maxWidth_y = textYWidth;
                }

                choosable_value = decimalValueFormat.format(xVal);
                float textXWidth = paint.measureText(choosable_value);

                if (textXWidth > maxWidth_x) {
                    maxWidth_x = textXWidth;
                }

                // maxXVal starts at 0, so only positive X values can widen the horizontal scale.
                if (xVal > maxXVal) {
                    maxXVal = xVal;
                }
            }
            //坐标系
            int padding = 20;
            //坐标原点
            PointF originPointF = new PointF(padding + maxWidth_y + padding / 5, viewHeight - padding);
            //X轴长
            float w_x = (viewWidth - padding * 2 - maxWidth_y - padding / 5);
            //Y轴长
            float w_y = (viewHeight - padding * 2);
            //Y轴顶点
            PointF yOriginPointF = new PointF(originPointF.x, padding);
            //X轴端点
            PointF xOriginPointF = new PointF(viewWidth - padding, originPointF.y);

            //绘制X轴、Y轴
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            // Layout example: on a 1000x640 view with a widest Y label of 50px, the origin is (74,
            // 620), w_x = 1000-40-50-4 = 906 and w_y = 600. This path traces the Y axis down to
            // the origin, then the bottom X axis, then a separate horizontal line at y = 320,
            // which is the zero level for bars.
            Path XYPath = new Path();
            XYPath.moveTo(yOriginPointF.x, yOriginPointF.y);
            XYPath.lineTo(originPointF.x, originPointF.y);
            XYPath.lineTo(xOriginPointF.x, xOriginPointF.y);
            XYPath.moveTo(originPointF.x, originPointF.y - w_y / 2);
            XYPath.lineTo(xOriginPointF.x, originPointF.y - w_y / 2);
            canvas.drawPath(XYPath, paint);

            // This vertical line at origin.x + w_x/2 is where every bar starts. Titles are
            // right-aligned to its left and bars extend to its right.
            Path circleXYPath = new Path();
            circleXYPath.moveTo(originPointF.x + (w_x / 2), yOriginPointF.y);
            circleXYPath.lineTo(originPointF.x + (w_x / 2), originPointF.y);
            canvas.drawPath(circleXYPath, paint);

            //重置画笔
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);

            //Y轴最大值
            maxYVal = minYVal > maxYVal ? minYVal : maxYVal;
            //刻度文字与轴的间距
            int pointY = 4;
            // Each tick step stands for 0.4 in Y value.
            float unitWidth = 0.4f;
            //获取刻度单元个数
            if (maxYVal >= 0) {
                // Example: maxYVal 1.0 gives ceil(2.5) = 3 units. An all-zero data set still gets
                // 1 unit, so segmentSize never divides by zero.
                int unitCount = Math.max(1, (int) Math.ceil(maxYVal / unitWidth));
                //获取刻度单元分段
                float segmentSize = w_y / unitCount / 2;
                // root stays 0, so the "0" label is centred on the midline.
                float root = 0f;
                // Runs from 0 through unitCount inclusive. Each step above 0 draws a positive
                // label above the midline and its negative twin the same distance below it. Each
                // label is right-aligned 4px left of the Y axis. With w_y 600 and 3 units, the
                // labels are 100px apart.
                for (float unit = 0f; unit <= unitCount; unit = unit + 1) {
                    if (unit == 0) {
                        paint.setColor(Color.BLACK);
                        float describeWidth = paint.measureText("0");
                        canvas.drawText("0", originPointF.x - pointY - describeWidth, originPointF.y - (w_y / 2) + root + dy, paint);
                    } else {
                        // The "#.0" pattern prints values below 1 without a leading zero, for
                        // example 0.4 as ".4".
                        String positive_value = decimalFormat.format(unit * unitWidth);
                        String negative_value = "-" + decimalFormat.format(unit * unitWidth);
                        paint.setColor(Color.BLACK);
                        float describe_y = paint.measureText(positive_value);
                        canvas.drawText(positive_value, originPointF.x - pointY - describe_y, originPointF.y - (w_y / 2) - (unit * segmentSize) + dy, paint);
                        describe_y = paint.measureText(negative_value);
                        canvas.drawText(negative_value, originPointF.x - pointY - describe_y, originPointF.y - (w_y / 2) + (unit * segmentSize) + dy, paint);
                    }
                }

                // Bar thickness. Example: w_y 600 and 3 units give (600-24)/13 ≈ 44.3px.
                float unitHeight = (w_y - unitCount * pointY * 2) / (unitCount * 4 + 1);
                //绘制数据
                float start_x = originPointF.x + w_x / 2;
                for (int i = 0; i < dataList.size(); i++) {
                    Test_Entity entity = (Test_Entity) dataList.get(i);
                    float xVal = Float.parseFloat(entity.getXVal());
                    float yVal = Float.parseFloat(entity.getYVal());
                    String title = entity.getTitle();
                    // Each bar is centred 5*yVal*(unitHeight+2) above the midline, so negative Y
                    // places it below. Example: yVal 0.4 with unitHeight 44.3 gives a centre
                    // 92.6px above the midline. A zero Y gives a bar centred on the midline.
                    float start_y = (originPointF.y - (w_y / 2)) - (yVal == 0 ? (unitHeight / 2) : (yVal * 100 / 20) * (unitHeight + 2));
                    // Scales X so that the largest value fills the right half of the plot, minus
                    // room for its label and padding. Example: w_x 906, widest X label 60 and
                    // maxXVal 10 give (453-60-24)/10 = 36.9px per unit.
                    float unitWidth_x = maxXVal > 0 ? ((w_x / 2 - maxWidth_x - padding - padding / 5) / maxXVal) * xVal : 0;
                    // Both branches move the top edge up by half a bar. As a result, start_y is
                    // the top of a bar centred on the height computed above.
                    if (yVal > 0) {
                        start_y -= (unitHeight / 2);
                    } else if (yVal < 0) {
                        start_y = start_y + unitHeight / 2 - unitHeight;
                    }
                    // A zero X draws no rectangle, but its "0" label is still written at the
                    // centre line.
                    if (xVal != 0f) {
                        paint.setColor(Color.RED);
                        canvas.drawRect(start_x, start_y, start_x + unitWidth_x, start_y + unitHeight, paint);
                    }

                    //绘制数据
                    String valText;
                    if (xVal == 0f) {
                        valText = "0";
                    } else {
                        valText = decimalValueFormat.format(xVal);
                    }
                    // Adds the leading zero that "#.00" drops, so 0.5 shows as "0.50".
                    if (!TextUtils.isEmpty(valText) && valText.startsWith(".")) {
                        valText = "0" + valText;
                    }
                    paint.setColor(Color.RED);
                    canvas.drawText(valText, start_x + unitWidth_x + padding / 5, start_y + unitHeight / 2 + dy, paint);

                    //绘制标题
                    if (!TextUtils.isEmpty(title)) {
                        paint.setColor(Color.BLACK);
                        // Right-aligns the title so it ends 4px left of the centre line, on the
                        // bar's vertical centre.
                        float describeWidth = start_x - padding / 5 - paint.measureText(title);
                        canvas.drawText(title, describeWidth, start_y + unitHeight / 2 + dy, paint);
                    }
                }
            }
        }
    }

    /**
     * Stores the list by reference and calls postInvalidate, which may be called from a non-UI
     * thread, to schedule a redraw.
     */
    public void setData(List<Test_Entity> list) {
        this.dataList = list;
        postInvalidate();
    }

}
