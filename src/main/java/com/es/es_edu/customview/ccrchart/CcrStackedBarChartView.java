/*
 * Draws a horizontal bar chart in which each row's values split at the middle: the first half
 * stacks leftward from a central zero line and the rest stacks rightward. setData stores the rows,
 * legend labels and row names and requests a redraw, onSizeChanged records the size, and onDraw
 * runs drawChart. drawChart draws the centred legend, the frame and grid, and a value scale from
 * the largest one-sided row sum, then each row's segments. A segment's colour comes from its
 * position in the row, the same index as its legend label.
 */
package com.es.es_edu.customview.ccrchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import b3.DashColors;

import java.util.List;

public class CcrStackedBarChartView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint;

    /**
     * Each element is a List of Integer values for one row; categories must hold a name for every
     * row.
     */
    private List stacks = null;
    private List<String> legendLabels = null;
    private List<String> categories = null;

    public CcrStackedBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CcrStackedBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Keeps the caller's lists and schedules a redraw from any thread; drawChart draws nothing
     * while any list is null or empty.
     */
    public void setData(List stacks, List legendLabels, List categories) {
        this.stacks = stacks;
        this.legendLabels = legendLabels;
        this.categories = categories;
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
        // Set content and brush properties
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30);
        paint.setShader(null);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontSpace = fontMetrics.bottom - fontMetrics.top;

        if (stacks == null || stacks.isEmpty()) {
            return;
        }

        if (legendLabels == null || legendLabels.isEmpty()) {
            return;
        }

        if (categories == null || categories.isEmpty()) {
            return;
        }

        float baselineValue = fontSpace / 2 - fontMetrics.bottom;
        int distance = 10;
        int rcLength = 26;
        float totalLengthOfLegendLabels = 0;
        for(int i=0; i<legendLabels.size(); i++){
            String legendName = legendLabels.get(i);
            totalLengthOfLegendLabels += paint.measureText(legendName);
        }
        // Each legend item advances 26 + 4 + label width + 10 pixels, so the legend spans the
        // label widths plus 40 per item, less the trailing 10-pixel gap removed below.
        int legendSpacing = legendLabels.size() * 40;

        // centre the legend horizontally
        float startx = (viewWidth - (totalLengthOfLegendLabels + (legendSpacing - distance))) / 2;
        // Legend: a coloured square followed by its label
        for(int i=0; i<legendLabels.size(); i++){
            String legendName = legendLabels.get(i);
            float co = paint.measureText(legendName);
            paint.setColor(DashColors.colors[i%DashColors.colors.length]);
            // Squares span y 17 to 43, and the text is vertically centred on y 30, the square's
            // middle.
            canvas.drawRect(startx, 17,
                    startx + rcLength, 17 + rcLength, paint);
            startx += rcLength + 4;

            paint.setColor(Color.BLACK);
            canvas.drawText(legendName, startx, 30 + baselineValue, paint);
            startx += co + distance;
        }

        float yAxisMaxNameLength = 0;
        for(int i=0; i<categories.size(); i++){
            String block = categories.get(i);
            float co = paint.measureText(block);
            if(co > yAxisMaxNameLength){
                yAxisMaxNameLength = co;
            }
        }
        // The plot runs from sidex to 20 pixels short of the right edge, with the widest row name
        // to its left; half of it is the bar length for the maximum value on each side.
        float width = viewWidth - 40 - yAxisMaxNameLength - 4;
        float itemWidth = width/2;
        float yGap = 60;
        // the value 0 line, bars grow left and right from it
        startx = viewWidth - 20 - itemWidth;
        float sidex = yAxisMaxNameLength + 20 + 4;
        paint.setColor(Color.BLACK);
        //the left edge line
        canvas.drawLine(sidex, yGap, sidex, viewHeight - yGap, paint);
        canvas.drawLine(startx, yGap, startx, viewHeight - yGap, paint);
        //Draw the bottom line
        canvas.drawLine(sidex, viewHeight - yGap, viewWidth - 20, viewHeight - yGap, paint);
        int maxValue = 0;
        // A row of n values puts the first n/2 on the left and the rest, including any odd last
        // value, on the right; the scale takes the largest side sum of any row. Example:
        // [5,3,4,2,6] gives left 8 and right 12.
        for(int i=0; i<stacks.size(); i++){
            List<Integer> rowData = (List<Integer>) stacks.get(i);
            boolean oddIntervalCount = false;
            int rowDataHalfCount = rowData.size() / 2;
            if(rowData.size() % 2 != 0){
                oddIntervalCount = true;
            }
            int leftCount = 0;
            int rightCount = 0;
            for(int j=0; j<rowDataHalfCount; ++j){
                int val = rowData.get(rowDataHalfCount - 1 - j);
                leftCount += val;
                val = rowData.get(rowDataHalfCount + j);
                rightCount += val;
            }
            if(oddIntervalCount == true){
                int val = rowData.get(rowData.size() - 1);
                rightCount += val;
            }
            int curMax = Math.max(leftCount, rightCount);
            if(curMax > maxValue){
                maxValue = curMax;
            }
        }
        int intervals = 10;
        int maxValueIntervalInLeft = 3;
        int maxValueIntervalInRight = 3;

        // The value is rounded down to a whole interval and then raised one interval, so it is at
        // least 10 and the bar width below never divides by zero. Example: 47 gives 40, then 50,
        // then 51 after adding 3 - 50 % 3 = 1.
        if(maxValue > 1000) {
            intervals = 100;
        }
        maxValue = ((maxValue / intervals) * intervals);
        maxValue += intervals;
        int gap = maxValue % maxValueIntervalInRight;
        if(gap != 0){
            maxValue = maxValue + (maxValueIntervalInRight - gap);
        }
        float rcHeight = 100;
        // Three grid columns per side. maxValue was made a multiple of 3, so labels gainVal, 2 ×
        // gainVal and 3 × gainVal match the bar scale exactly, and the third falls on the plot
        // edge.
        float gainX = width / (maxValueIntervalInRight * 2);
        // This is integer division, so 51 gives 17.
        int gainVal = maxValue / maxValueIntervalInLeft;
        paint.setColor(Color.GRAY);  //設置cc線的顏色
        for(int i=0; i<maxValueIntervalInLeft; i++){
            int per = i + 1;
            float tempX = startx - gainX * per;
            float nx = startx + gainX * per;
            // The third left line is skipped because startx minus three columns falls on sidex,
            // where the frame line is already drawn.
            if(i != maxValueIntervalInLeft - 1) {
                canvas.drawLine(tempX, yGap, tempX, viewHeight - yGap, paint);
            }
            canvas.drawLine(nx, yGap, nx, viewHeight - yGap, paint);
        }
        float xAxisValYGap = (viewHeight - yGap) + baselineValue*2 + 4;
        String xAxisValStart = "0";
        float xAxisValStartWidth = paint.measureText(xAxisValStart);
        paint.setColor(Color.BLACK);//Set the text color
        //0 by default
        canvas.drawText(xAxisValStart, startx - xAxisValStartWidth/2, xAxisValYGap, paint);
        for (int i=0; i<maxValueIntervalInLeft; i++){
            String num = String.valueOf((i+1)*gainVal);
            int gain = i+1;

            float nx = startx + gainX*gain;
            float width1 = paint.measureText(num);
            float stx = nx - width1/2;
            // The last right-hand label is right-aligned so that it ends at the plot's right edge;
            // the left-hand labels show the same positive numbers, centred on their lines.
            if(i == maxValueIntervalInLeft - 1){
                stx = nx - width1;
            }
            //set X axis values to xAxisValYGap
            canvas.drawText(num, startx - gainX*gain - width1/2, xAxisValYGap, paint);
            canvas.drawText(num, stx, xAxisValYGap, paint);
        }

        // Equal gaps above, between and below the 100-pixel rows. Example: a height of 860 and
        // three rows give (740 - 300) / 4 = 110, so the rows start at y 170, 380 and 590.
        float yAxisBlockGap = (float) ((viewHeight - yGap*2) - rcHeight*stacks.size()) / (stacks.size()+1);
        for(int i=0; i<stacks.size(); i++){
            int per = i+1;
            float startY = yAxisBlockGap*per + rcHeight*i + yGap;
            paint.setColor(Color.BLACK);
            //Block name
            String block = categories.get(i);
            // 計算文本寬度, the baseline value to center the words: baslineValue
            float co = paint.measureText(block);

            // The row name is right-aligned 4 pixels left of the frame and vertically centred on
            // the bar.
            canvas.drawText(block, sidex - 4 - co, rcHeight/2 + startY + baselineValue, paint);

            List<Integer> rowData = (List<Integer>) stacks.get(i);
            boolean oddIntervalCount = false;
            int recGainRate = rowData.size() / 2;
            if(rowData.size() % 2 != 0){
                oddIntervalCount = true;
            }
            // left and right edges reached so far
            float beforeX = startx;
            float afterX = startx;
            // Step j draws left index n/2-1-j outward from beforeX and right index n/2+j outward
            // from afterX, so the two middle values touch the zero line. The last step draws only
            // the odd last value on the right, or stops for an even row.
            for(int j=0; j<=recGainRate; j++){
                //分别画右侧，左侧柱形色块
                float firstX;
                if(j != recGainRate){
                    int leftIndex = recGainRate - 1 - j;
                    int val = rowData.get(leftIndex);
                    // Lengths scale so that maxValue fills itemWidth, half the plot width.
                    float width2 = val * itemWidth / maxValue;
                    paint.setColor(DashColors.colors[leftIndex%DashColors.colors.length]);
                    firstX = beforeX - width2;
                    canvas.drawRect(firstX, startY, beforeX, startY + rcHeight,
                            paint);
                } else {
                    firstX = beforeX;
                }

                if(j == recGainRate && oddIntervalCount == false){
                    break;
                }
                int rightIndex = recGainRate + j;
                int val = rowData.get(rightIndex);
                float width2 = val * itemWidth / maxValue;
                paint.setColor(DashColors.colors[rightIndex%DashColors.colors.length]);
                float nx = afterX + width2;
                canvas.drawRect(afterX, startY, nx, startY + rcHeight,
                                paint);
                afterX = nx;
                beforeX = firstX;
            }
        }
    }
}
