/*
 * Draws a scatter chart around a highlighted point whose value sits at the centre of the plot.
 * setData stores the data and requests a redraw, onSizeChanged records the view size, and onDraw
 * runs drawChart. drawChart scans every point for the value range and label sizes and lays out a
 * frame whose centre A stands for the highlighted point. It then calls drawAxes, computeRange and
 * the two axis label methods, and passes their pixels-per-step and step values to drawPoints, so
 * points and labels share one scale. One Paint is reused by every drawing method, so the colour
 * and style one step sets carry into the next; any exception stops the drawing and is logged.
 */
package com.es.es_edu.customview.ccrchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.es.es_edu.entity.Test_Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import o3.Logger;

import parser.MarkMsgParser;

/**
 * Scatter chart centred on a highlighted point. The points of each series are drawn in
 * their own colour, with a subtitle and a legend below the plot area.
 */
public class CcrScatterChartView extends View {
    /**
     * Current view size in pixels, set by onSizeChanged and read by drawChart to size the plot
     * area and the legend slots.
     */
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    // "Name", "X" and "Y" of the highlighted point
    private Map highlightPoint = null;
    private Map attributes = null;
    // one list of Test_Entity per series
    private List series =null;
    private String yAxisTitle = null;
    private String xAxisTitle = null;
    /**
     * Replaced in drawChart by the highlighted point's "Name" entry before drawAxes draws it.
     */
    private String highlightName = null;
    private String subtitle = null;
    /**
     * Label i is drawn in the same palette colour as series i.
     */
    private List<String> legendLabels = null;

    public CcrScatterChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CcrScatterChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Keeps references to the caller's objects and schedules a redraw; postInvalidate can be
     * called from any thread. Series values must be numeric text or blank, and the highlighted X
     * and Y must be numeric strings, or drawChart stops at the parse and logs it.
     */
    public void setData(Map highlightPoint, Map attributes, List series, String yAxisTitle, String xAxisTitle, String HighlightName, String subtitle, List legendLabels) {
        this.highlightPoint = highlightPoint;
        this.attributes = attributes;
        this.series = series;
        this.yAxisTitle = yAxisTitle;
        this.xAxisTitle = xAxisTitle;
        this.highlightName = HighlightName;
        this.subtitle = subtitle;
        this.legendLabels = legendLabels;
        postInvalidate();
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

    private void drawChart(Canvas canvas) {
        try {
            // Nothing is drawn without a highlighted point or when the first series is empty;
            // empty later series are allowed.
            if(highlightPoint == null || highlightPoint.isEmpty()) return;
            if(series == null || series.isEmpty() || series.get(0) == null || ((List)series.get(0)).isEmpty()) return;

            // Set content and brush properties
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(30);
            paint.setShader(null);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontSpace = fontMetrics.bottom - fontMetrics.top;
            //X轴和Y轴的最大最小值
            int yAxisMaximum = 0;
            int yAxisMinimum = Integer.MAX_VALUE;
            int xAxisMaximum = 0;
            int xAxisMinimum = Integer.MAX_VALUE;
            // Offset from a text line's vertical centre to its baseline; twice this value serves
            // as one text line height throughout the layout.
            float baslineValue = fontSpace / 2 - fontMetrics.bottom;
            //the maximum value of yaxis label width
            float yAxisLabelMaxLength = 0;
            float yAxisLabelMaxHeight = 0;
            // Takes the label height from the first point only; the paint does not change inside
            // the loop, so every point gives the same height.
            float ccrPointYIntervalsValCount = 0;
            float ccrPointsNameMaxLength = 0;
            for(int i=0; i<series.size(); i++){
                List<Test_Entity> rowData = (List<Test_Entity>) series.get(i);
                for(int j=0; j<rowData.size(); j++) {
                    Test_Entity cd = rowData.get(j);
                    String name = cd.getName();
                    String x = cd.getXVal();
                    String y = cd.getYVal();
                    // Blank values count as 0, here and in drawPoints.
                    if (TextUtils.isEmpty(x)) {
                        x = "0";
                    }
                    if (TextUtils.isEmpty(y)) {
                        y = "0";
                    }
                    // Float.parseFloat throws on text that is not a number, which the outer catch
                    // logs, leaving the chart unfinished.
                    double xd = Float.parseFloat(x);
                    double yd = Float.parseFloat(y);
                    // The maximum starts at 0, so it never goes below 0. The minimum starts
                    // above every value, so the first point sets it.
                    if (xd > xAxisMaximum) {
                        // Bounds are rounded outward to whole numbers: values 2.3 and 19.6 give a
                        // minimum of 2 and a maximum of 20.
                        xAxisMaximum = (int)Math.ceil(xd);
                    }
                    if( xd < xAxisMinimum) {
                        xAxisMinimum = (int)Math.floor(xd);
                    }
                    if ( yd > yAxisMaximum) {
                        yAxisMaximum = (int)Math.ceil(yd);
                    }
                    if( yd < yAxisMinimum) {
                        yAxisMinimum = (int)Math.floor(yd);
                    }
                    float pointLength = paint.measureText(name);
                    if(pointLength > ccrPointsNameMaxLength){
                        ccrPointsNameMaxLength = pointLength;
                    }
                    float yLabelHeightTmp = baslineValue * 2f;
                    if(yLabelHeightTmp > yAxisLabelMaxHeight) {
                        yAxisLabelMaxHeight = yLabelHeightTmp;
                    }
                    if(ccrPointYIntervalsValCount==0){
                        ccrPointYIntervalsValCount = yLabelHeightTmp;
                    }

                    // Measures the text of the Y maximum found so far, which sets the left margin
                    // kept for the Y labels.
                    float width = paint.measureText(String.valueOf(yAxisMaximum));
                    if(width > yAxisLabelMaxLength) {
                        yAxisLabelMaxLength = width;
                    }
                }
            }

            this.highlightName = (String) highlightPoint.get("Name");
            // requireNonNull makes a missing X or Y key fail here; the outer catch logs it.
            float highlightX = Float.parseFloat((String)Objects.requireNonNull(highlightPoint.get("X")));
            float highlightY = Float.parseFloat((String)Objects.requireNonNull(highlightPoint.get("Y")));
            // width of the plot area
            float ocSize = viewWidth - 20 - yAxisLabelMaxLength - 4;
            // height of the plot area
            float bcSize = viewHeight - 38 - ccrPointYIntervalsValCount*4 - ccrPointYIntervalsValCount/2;
            // O is the bottom-left corner, D the top-left and C the bottom-right; A is the centre,
            // B and C2 end the horizontal centre line, D2 and O2 end the vertical one.
            PointF O = new PointF(yAxisLabelMaxLength + 10 + 4, bcSize + 10);
            PointF D = new PointF(O.x, 10);
            PointF C = new PointF(O.x + ocSize, O.y);
            float halfBlockSize = ocSize/2;
            float halfBcSize = bcSize/2;
            PointF A = new PointF(O.x + halfBlockSize, O.y - halfBcSize);
            PointF B = new PointF(O.x, O.y - halfBcSize);
            PointF C2 = new PointF(C.x, B.y);
            PointF D2 = new PointF(O.x + halfBlockSize, D.y);
            PointF O2 = new PointF(D2.x, O.y);
            //draw axis
            drawAxes(canvas, baslineValue, D, O, C, A, B, C2,D2, O2);

            // computeRange is centred on the highlighted X rounded up, so 7.5 gives 8.
            int xAxisIntervalMaxVal = (int)Math.ceil(highlightX);
            //中心点x轴上的值所对应到x轴上的位置
            Point xAxis = computeRange(xAxisMaximum, xAxisMinimum, xAxisIntervalMaxVal);
            int yAxisIntervalMaxVal = (int)Math.ceil(highlightY);
            //中心点y轴上的值所对应到y轴上的位置
            Point yAxis = computeRange(yAxisMaximum, yAxisMinimum, yAxisIntervalMaxVal);
            //get numerical axises' intervals
            Map axisAttributes;
            // No colour is set before the label methods draw, so the labels take the highlight
            // colour drawAxes set last.
            axisAttributes = drawXAxisColumns(canvas, baslineValue, xAxis, ocSize, highlightX, ccrPointsNameMaxLength, A, O, C);
            float xValIntervalsPerPoint = Float.parseFloat((String)Objects.requireNonNull(axisAttributes.get("width")));
            float xIntervalsVal = Integer.parseInt((String)Objects.requireNonNull(axisAttributes.get("step")));
            axisAttributes = drawYAxis(canvas, baslineValue, yAxis, bcSize, highlightY, yAxisLabelMaxHeight, A, O, D);
            float yValIntervalsPerPoint = Float.parseFloat((String)Objects.requireNonNull(axisAttributes.get("height")));
            // A lies halfBlockSize pixels right of O, and each step covers xValIntervalsPerPoint
            // pixels for xIntervalsVal units, so the call below gets the value at O by stepping
            // back from the highlighted value. Example: a 300-pixel half width, 45 pixels per step
            // and a step of 2 turn X 7.5 into 7.5 - 300 × 2 / 45 ≈ -5.83 at O.
            float yIntervalsVal = Integer.parseInt((String)Objects.requireNonNull(axisAttributes.get("step")));
            // values at the origin O are derived from the highlighted point in the centre
            drawPoints(canvas, baslineValue, O, highlightX - halfBlockSize * xIntervalsVal / xValIntervalsPerPoint, xValIntervalsPerPoint, xIntervalsVal,
                    highlightY - halfBcSize * yIntervalsVal / yValIntervalsPerPoint, yValIntervalsPerPoint, yIntervalsVal);

            // Start drawing the remaining data
            PointF subtitlePoint = new PointF(10, O.y + 4 + yAxisLabelMaxHeight + 10);
            // The colour is reset because drawPoints left the last series colour on the paint.
            paint.setColor(Color.GRAY);
            canvas.drawText(subtitle, subtitlePoint.x, subtitlePoint.y + baslineValue*2 + 10 + 10, paint);
            float startYLegend = O.y + 8 + yAxisLabelMaxHeight*2 + 10 + yAxisLabelMaxHeight/2 + 10;
            // Each legend label gets an equal share of the width inside the 10-pixel margins; an
            // empty list leaves the loop below with nothing to draw.
            float avgWidth = (float) (viewWidth - 20) /legendLabels.size();
            for(int i=0; i<legendLabels.size(); i++) {
                String label = legendLabels.get(i);
                float labelWidth = paint.measureText(label);
                // Centres the circle-plus-text block, the label width plus 12, in its slot: a
                // circle of radius 10 at startX and the text 12 pixels to its right.
                float startX = (avgWidth - (labelWidth + 12)) / 2 + 10 + i * avgWidth;
                // Uses the same cyclic palette index as drawPoints, so legend label i matches
                // series i.
                paint.setColor(MarkMsgParser.colors[i % MarkMsgParser.colors.length]);
                canvas.drawCircle(startX, startYLegend + baslineValue + 10, 10, paint);
                canvas.drawText(label, startX + 10 + 2, startYLegend + baslineValue*2 + 10, paint);
            }

        } catch (Exception e) {
            // Any failure, such as a parse error or a missing map entry, ends the drawing here;
            // anything already drawn stays on the canvas.
            Logger.log(e.getLocalizedMessage());
        }
    }

    //Draw the frame and the centre cross, the axis titles and the highlighted point A
    private void drawAxes(Canvas canvas, float baslineValue, PointF D, PointF O, PointF C, PointF A, PointF B, PointF C2, PointF D2, PointF O2) {
        // One path holds the L-shaped frame D-O-C and both centre lines, stroked in a single pass;
        // the style returns to FILL for the text and circle drawn next.
        Path mPath = new Path();
        mPath.moveTo(D.x, D.y);
        mPath.lineTo(O.x, O.y);
        mPath.lineTo(C.x, C.y);
        mPath.moveTo(B.x, B.y);
        mPath.lineTo(C2.x, C2.y);
        mPath.moveTo(D2.x, D2.y);
        mPath.lineTo(O2.x, O2.y);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, paint);
        paint.setStyle(Paint.Style.FILL);

        float startValX, startValY;
        // The Y title ends at the right end of the horizontal centre line, with its baseline one
        // text line plus 4 pixels above it.
        startValX = C2.x - paint.measureText(String.valueOf(yAxisTitle));
        startValY = C2.y - baslineValue*2 - 4;
        canvas.drawText(yAxisTitle, startValX, startValY, paint);
        paint.measureText(String.valueOf(xAxisTitle));
        // The X title starts 4 pixels right of the top end of the vertical centre line.
        startValX = D2.x + 4;
        startValY = D2.y + baslineValue;
        canvas.drawText(xAxisTitle, startValX, startValY, paint);
        // The highlighted point is a circle of radius 8 at A with its name centred above; this
        // colour is still set when the axis labels are drawn.
        paint.setColor(0xFF00A3FE);
        PointF ccrPoint = new PointF(A.x, A.y);
        canvas.drawCircle(ccrPoint.x, ccrPoint.y, 8, paint);
        float length = paint.measureText(String.valueOf(this.highlightName));
        float startX = A.x - length/2;
        float startY = A.y - baslineValue*2 - 4;
        canvas.drawText(this.highlightName, startX, startY, paint);
    }

    //Range centred on secondAxisMax, wide enough for the farther of the minimum and maximum, shifted by one when lopsided
    private Point computeRange(int fisrtAxisMax, int firstAxisMin, int secondAxisMax){
        int xAxis1NumCount;
        int xAxis2NumCount;
        int xAxisMaxVal = 0;
        int xAxisMinVal = 0;
        // Distances from the centre to the lowest and the highest data value; the larger one
        // becomes the half-width, so both ends fit.
        xAxis1NumCount = Math.abs(firstAxisMin - secondAxisMax);
        xAxis2NumCount = Math.abs(fisrtAxisMax - secondAxisMax);
        if(xAxis1NumCount > xAxis2NumCount) {
            xAxisMaxVal = secondAxisMax + xAxis1NumCount;
            xAxisMinVal = secondAxisMax - xAxis1NumCount;
        } else {
            xAxisMaxVal = secondAxisMax + xAxis2NumCount;
            xAxisMinVal = secondAxisMax - xAxis2NumCount;
        }
        // Example: minimum 0, maximum 6 and centre 8 give a half-width of 8 and the range 0..16.
        // The minimum sits at the low end, so the range moves down by one to -1..15, since 15
        // still covers the maximum. A shift is skipped when it would cut off data.
        int xAxis1NumCountRe = Math.abs(firstAxisMin - xAxisMinVal);
        int xAxis2NumCountRe = Math.abs(firstAxisMin - xAxisMaxVal);
        if(xAxis1NumCountRe > xAxis2NumCountRe) {
            if (xAxisMinVal + 1 < firstAxisMin) {
                xAxisMinVal = xAxisMinVal + 1;
                xAxisMaxVal = xAxisMaxVal + 1;
            }
        } else if(xAxis2NumCountRe > xAxis1NumCountRe) {
            if(xAxisMaxVal - 1 > fisrtAxisMax){
                xAxisMinVal = xAxisMinVal - 1;
                xAxisMaxVal = xAxisMaxVal - 1;
            }
        }

        // The Point carries the range as x = minimum and y = maximum, the order both axis methods
        // read.
        return new Point(xAxisMinVal, xAxisMaxVal);
    }

    //Draw X-axis labels left and right of the centre line
    private Map drawXAxisColumns(Canvas canvas, float baslineValue, Point xAxis, float ocSize, float axisX, float ccrPointsNameMaxLength, PointF A, PointF O, PointF C){
        int xAxisMinVal = xAxis.x;
        int xAxisMaxVal = xAxis.y;
        int xAxisNumCount = xAxisMaxVal - xAxisMinVal;
        // Twelve label steps share the plot width. The step value is the span divided by 12,
        // rounded up and at least 1, so the span -4..20 of 24 gives a step of 2.
        int xIntervalsNumCount = 12;
        int xIntervalsNum;
        if(xAxisNumCount > xIntervalsNumCount) {
            xIntervalsNum = (int) Math.ceil((double) xAxisNumCount / xIntervalsNumCount);
        } else {
            xIntervalsNum = 1;
        }
        //Widen a short range evenly on both sides
        if (xAxisNumCount < xIntervalsNumCount) {
            // Example: a span of 7 is widened by ceil(5 / 2) = 3 on each side, to 13.
            xAxisNumCount = (int) Math.ceil((double) (xIntervalsNumCount - xAxisNumCount) / 2.00);
            xAxisMinVal = xAxisMinVal - xAxisNumCount;
            xAxisMaxVal = xAxisMaxVal + xAxisNumCount;
        }
        // Pixels per step: the plot width less the widest point name, divided into 12.
        float ocSizeToCenter = (ocSize - ccrPointsNameMaxLength) / xIntervalsNumCount;
        //First tick value right of axisX, or the last one reached when the range ends first
        int tickVal = xAxisMinVal;
        int lastTickVal = 0;
        while (true) {
            if (tickVal > xAxisMaxVal) {
                tickVal = lastTickVal;
                break;
            }
            if (tickVal > axisX) {
                break;
            }
            lastTickVal = tickVal;
            tickVal += xIntervalsNum;
        }
        // Example: range -4..20, step 2 and X 7.5 stop the search at 8, which lies 0.5 units right
        // of the centre: a quarter step in pixels to the right, and three quarters of a step to
        // the left for tick 6.
        float distanceToTick = tickVal - axisX;
        float ratioOfxAxisMinVal = (xIntervalsNum - distanceToTick) * ocSizeToCenter / xIntervalsNum;
        float ratioOfxAxisMaxVal = distanceToTick * ocSizeToCenter / xIntervalsNum;

        // The labels start at the ticks either side of axisX. If both were equal, the first
        // right-hand label would move one step up to avoid repeating it.
        int num1 = tickVal - xIntervalsNum;
        int num2 = tickVal;
        if(num1 == num2){
            num2 = num1 + xIntervalsNum;
        }
        String xAxisNum;
        float width;
        // Left labels count down from num1, one step further from A each time, and stop once a
        // label would start left of O; this gives at most 13 labels.
        for(int i=0; i<=xIntervalsNumCount; i++){
            xAxisNum= String.valueOf(num1 - (i*xIntervalsNum));
            width = paint.measureText(xAxisNum);
            float ratio = (i*ocSizeToCenter);
            ratio = A.x - (ratio + ratioOfxAxisMinVal);
            PointF innerPoint = new PointF(ratio - (width/2), O.y + 4);
            if(innerPoint.x < O.x) {
                break;
            }
            canvas.drawText(xAxisNum, innerPoint.x , innerPoint.y + baslineValue*2, paint);
        }

        // Right labels count up from num2 and stop once a label would start past C.
        for(int i=0; i<=xIntervalsNumCount; i++){
            xAxisNum= String.valueOf(num2 + (i*xIntervalsNum));
            width = paint.measureText(xAxisNum);
            float ratio = (i*ocSizeToCenter);
            ratio = A.x + (ratio + ratioOfxAxisMaxVal);
            PointF innerPoint = new PointF(ratio - (width/2), O.y + 4);
            if(innerPoint.x > C.x) {
                break;
            }
            canvas.drawText(xAxisNum, innerPoint.x, innerPoint.y + baslineValue*2, paint);
        }

        // Returns pixels per step as "width" and the step value as "step", both as strings that
        // drawChart parses back.
        Map ret = new HashMap();
        ret.put("width", String.valueOf(ocSizeToCenter));
        ret.put("step", String.valueOf(xIntervalsNum));
        return ret;
    }

    //Draw Y-axis labels below and above the centre line
    private Map drawYAxis(Canvas canvas, float baslineValue, Point yAxis, float bcSize, float axisY, float ccrPointXIntervalsValCount, PointF A, PointF O, PointF D){
        int yAxisMinVal = yAxis.x;
        int yAxisMaxVal = yAxis.y;
        int yAxisNumCount = yAxisMaxVal - yAxisMinVal;
        // Same scheme as the X axis, with eight steps over the plot height less one label height
        // and 8 pixels.
        int yIntervalsNumCount = 8;
        int yIntervalsNum;
        if(yAxisNumCount > yIntervalsNumCount) {
            yIntervalsNum = (int) Math.ceil((double) yAxisNumCount / yIntervalsNumCount);
        } else {
            yIntervalsNum = 1;
        }

        if (yAxisNumCount < yIntervalsNumCount) {
            yAxisNumCount = (int) Math.ceil((double) (yIntervalsNumCount - yAxisNumCount) / 2.00);
            yAxisMinVal = yAxisMinVal - yAxisNumCount;
            yAxisMaxVal = yAxisMaxVal + yAxisNumCount;
        }
        float bcSizeToCenter = (bcSize - ccrPointXIntervalsValCount - 4 - 4) / yIntervalsNumCount;
        //First tick value above axisY, or the last one reached when the range ends first
        int tickVal = yAxisMinVal;
        int lastTickVal = 0;
        while (true) {
            if (tickVal > yAxisMaxVal) {
                tickVal = lastTickVal;
                break;
            }
            if (tickVal > axisY) {
                break;
            }
            lastTickVal = tickVal;
            tickVal += yIntervalsNum;
        }
        // Pixel offset from A up to the first tick above the highlighted Y; the rest of a step is
        // the offset down to the tick below. Canvas y grows downward, so labels below A add to A.y
        // and labels above subtract.
        float ratioOfyAxisMaxVal = (tickVal - axisY) * bcSizeToCenter / yIntervalsNum;
        float ratioOfyAxisMinVal = bcSizeToCenter - ratioOfyAxisMaxVal;

        int num1 = tickVal - yIntervalsNum;
        int num2 = tickVal;
        if(num1 == num2){
            num2 = num1 + yIntervalsNum;
        }
        String yAxisNum;
        float length;
        // At most eight labels on each side, stopping at the bottom edge O.y or the top edge D.y;
        // each one is right-aligned 4 pixels left of the frame.
        for(int i=0; i<yIntervalsNumCount; i++){
            yAxisNum= String.valueOf(num1 - (i*yIntervalsNum));
            length = paint.measureText(yAxisNum);
            float ratio = i * bcSizeToCenter;
            ratio = A.y + (ratio + ratioOfyAxisMinVal);
            PointF innerPoint = new PointF(O.x - 4 - length, ratio - baslineValue);
            if(innerPoint.y > O.y) {
                break;
            }
            canvas.drawText(yAxisNum, innerPoint.x, innerPoint.y, paint);
        }

        for(int i=0; i<yIntervalsNumCount; i++){
            yAxisNum= String.valueOf(num2 + (i*yIntervalsNum));
            length = paint.measureText(yAxisNum);
            float ratio = i * bcSizeToCenter;
            ratio = A.y - (ratio + ratioOfyAxisMaxVal);
            PointF innerPoint = new PointF(O.x - 4 - length, ratio - baslineValue);
            if(innerPoint.y < D.y) {
                break;
            }
            canvas.drawText(yAxisNum, innerPoint.x, innerPoint.y, paint);
        }

        Map ret = new HashMap();
        ret.put("height", String.valueOf(bcSizeToCenter));
        ret.put("step", String.valueOf(yIntervalsNum));
        return ret;
    }

    /**
     * xXPos and expectedPosY are the values at O. Each point maps to O plus (value minus origin
     * value) times pixels per step over value per step. A blank value counts as 0, as in the
     * range scan.
     */
    private void drawPoints(Canvas canvas, float baslineValue, PointF O, float xXPos, float xSteplen, float xInterval, float expectedPosY, float ySteplen, float yInterval){
        float length;

        for(int i=0; i<series.size(); i++) {
            List<Test_Entity> rowData = (List<Test_Entity>)series.get(i);
            for(int j=0; j<rowData.size(); j++) {
                Test_Entity cd = rowData.get(j);
                String name = cd.getName();
                float x = Float.parseFloat(TextUtils.isEmpty(cd.getXVal()) ? "0" : cd.getXVal());
                float y = Float.parseFloat(TextUtils.isEmpty(cd.getYVal()) ? "0" : cd.getYVal());
                // Example: with an X origin of -5.83, 45 pixels per step and a step of 2, X 7.5
                // lands 13.33 × 45 / 2 ≈ 300 pixels right of O, on the centre line.
                float tempX = (x - xXPos) * xSteplen / xInterval;
                float tempY = (y - expectedPosY) * ySteplen / yInterval;
                float pointX = O.x + tempX;
                // Y values grow upward on screen, so the offset is subtracted from O.y.
                float pointY = O.y - tempY;

                // The circle is drawn 4 pixels up and left of the mapped position; the name is
                // centred on the mapped X and set above the circle.
                PointF ccrPoint = new PointF(pointX - 4, pointY - 4);
                // Each series takes the palette colour at its index, wrapping round when there are
                // more series than colours; its names use that colour too.
                paint.setColor(MarkMsgParser.colors[i%MarkMsgParser.colors.length]);
                canvas.drawCircle(ccrPoint.x, ccrPoint.y, 8, paint);
                length = paint.measureText(String.valueOf(name));
                float startX = pointX - length/2;
                float startY = ccrPoint.y - 4 - 2*baslineValue;
                canvas.drawText(name, startX, startY, paint);
            }
        }

    }
}
