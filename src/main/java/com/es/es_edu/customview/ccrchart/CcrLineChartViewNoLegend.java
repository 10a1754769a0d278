/*
 * Draws a multi-series line chart with no legend: a value axis with seven horizontal grid lines on
 * the left, and category labels along the bottom. setData stores the series list, label list,
 * color array and two mode flags, then requests a redraw, and onDraw picks the integer or float
 * path by the flag. Both paths read the size captured in onSizeChanged and take the value range
 * across every series. They turn that range into seven evenly spaced ticks with buildScale and map
 * each value linearly onto the span between the top and bottom grid lines. One Paint is shared and
 * reconfigured before each drawing step.
 */
package com.es.es_edu.customview.ccrchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.es.es_edu.entity.CcrChartItemModel;

import java.util.ArrayList;
import java.util.List;

public class CcrLineChartViewNoLegend extends View
{

	
	private Paint paint;

	/**
	 * Each element is cast to CcrChartItemModel, whose integer or float list supplies one series
	 * with one value per label position.
	 */
	private List dataItems;  //数据

	/**
	 * Each element is cast to String and drawn under the axis; the count sets the horizontal
	 * spacing of both labels and points.
	 */
	private List labels;     //维度
	
	/**
	 * Series i is drawn in colors[i % colors.length], so the array needs at least one entry.
	 */
	private int[] colors;
	
	private int viewWidth;
	private int viewHeight;

	/**
	 * Only the integer path reads this: when false, labels are shifted half a slot right, which
	 * lines them up with the points; when true, they start at the axis.
	 */
	private boolean centerLabels;
	private boolean useFloatValues;	
	public CcrLineChartViewNoLegend(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CcrLineChartViewNoLegend(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, 0);
		initPaint();
	}

	private void initPaint()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Returns seven ticks in equal integer steps. Start is min rounded down to a multiple of ten,
	 * the top target is max truncated to a multiple of ten plus ten, and the step is the range
	 * over six rounded up. For max 44, min 12: start 10, target 50, step ceil(40/6) = 7, ticks 10,
	 * 17, ..., 52, so the last tick can pass the target.
	 */
	List buildScale(int max, int min)
	{
	
		int start = (int) Math.floor(min / 10.0) * 10;
		
		max = max / 10 * 10 + 10;
		int size = 6;
		int perPrecision = (max - start) / size;
		if (((max - start) % size) != 0)
			++perPrecision;
		// A step of at least 1 keeps the ticks distinct, so the range that callers divide by is at
		// least 6.
		if(perPrecision == 0)
			perPrecision = 1;
		
		StringBuilder sb = new StringBuilder();
		List ss = new ArrayList();
		int scale = 0;
		for (int i = 0; i <= size; i++)
		{
			scale = start + perPrecision * i;
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(scale);
			ss.add(scale);
		}
		return ss;
	}

	/**
	 * Keeps the given references without copying and calls postInvalidate, which schedules onDraw
	 * and may be called off the UI thread.
	 */
	public void setData(List dataItems, List labels, int[] colors, boolean useFloatValues,boolean centerLabels){

		this.dataItems = dataItems;
		this.labels = labels;
		this.colors = colors;
		this.useFloatValues = useFloatValues;
		this.centerLabels = centerLabels;
		
		postInvalidate();
	}	
	

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (useFloatValues){
			drawFloatChart(canvas);
		} else {
			drawIntChart(canvas);
		}
	}


	/**
	 * 显示integer圖表
	 */
	private void drawIntChart(Canvas canvas)
	{
		// Nothing is drawn until setData has supplied non-empty series and labels.
		if (dataItems == null || dataItems.isEmpty() || labels == null || labels.isEmpty())
			return;
		//垂直坐标轴和文字颜色
		paint.setColor(Color.GRAY);
		//垂直坐标轴和文字粗细
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL);
		//垂直坐标轴文字大小
		paint.setTextSize(30);
		//清除之前shader显示效果
		paint.setShader(null);

		//文字垂直居中偏移
		FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		// Adding dy to a y coordinate centers a line of text vertically on it.
		float dy = fontHeight / 2 - fm.bottom;

		float minIntValue = 0;
		float maxIntValue = 0;
		
		// Scans every series, hidden ones included, so the axis stays the same when series are
		// toggled. The max starts at 0, so the top tick is never below 0, and the min is seeded
		// from the first value of the first series.
		for (int i = 0; i < dataItems.size(); i++){
			
			CcrChartItemModel itm = (CcrChartItemModel)dataItems.get(i);
			List items = itm.getListIntVal();
			for (int j = 0; j < items.size(); j++)
			{
				float item = (Integer)items.get(j);
				if (item > maxIntValue) {
					maxIntValue = item;
				}
				if (i == 0 && j == 0 || item < minIntValue) {
					minIntValue = item;
				}
			}
		}

		List<Integer> xScale = buildScale((int)maxIntValue + 1, (int)minIntValue);
		// The first and last ticks bound the linear value-to-height mapping used for the points.
		int xMax = xScale.get(xScale.size() - 1);
		int xMin = xScale.get(0);
		
		float maxLabelWidth = paint.measureText(String.valueOf(xMax));
		
		// The plot starts 20 px from the left, past the width of the top tick text plus a 4 px
		// gap.
		float keduStart = 20 + maxLabelWidth + 4;
		
		//y軸坐标
		float yStart = 30;
		// The plot runs from y 30 to viewHeight - 60, and the bottom 60 px hold the label ticks
		// and text.
		float yEnd = viewHeight - 30 - 30;
		float kedu = (yEnd - yStart) / 6;
		//垂直坐标轴
		canvas.drawLine(keduStart, yStart, keduStart, yEnd, paint);
		//刻度和水平网格线
		for (int i= 0; i <= 6; i++){
			//刻度
			float ykedu = yStart + i * kedu;
			// Rows go top-down while ticks are read from the end of xScale, so the largest value
			// labels the top line and xMin the bottom one.
			canvas.drawLine(keduStart, ykedu, viewWidth - 20 , ykedu, paint);
			//刻度值
			String kedu1 = xScale.get(xScale.size() - 1 - i).toString();
			canvas.drawText(kedu1, 20, ykedu + dy, paint);
		}
		
		//底部标签显示位置
		float labelWidth = (viewWidth - keduStart - 20 ) / (labels.size() + 1);
		
		//有几条竖线，有一条不需要划线
		int gridLine = labels.size() > 1 ? labels.size() - 1 : 1;
		
		// Each label slot is the plot width over labels + 1, and dxStart spreads the remaining
		// width over labels - 1 gaps, leaving half a slot at each end. With a 900 px plot and 4
		// labels: slot 180, step (900 - 180) / 3 = 240, so positions are 90, 330, 570 and 810 past
		// keduStart.
		float dxStart = (viewWidth - keduStart -20 - labelWidth)  / gridLine;

		//标签起始偏移
		float labelOffset = 0;
		if (!centerLabels) {
			labelOffset = labelWidth / 2;
		}

		for (int i = 0; i  < labels.size(); i++){
			//垂直坐标轴和文字颜色
			paint.setColor(Color.GRAY);
			
			float labelPos = keduStart + labelOffset + i * dxStart;
			// A single label, and each point of a single-label chart, go to the view's horizontal
			// center.
			if (labels.size() == 1) labelPos = (float)viewWidth/2;
			
			float labelYStart = yEnd + 16;
			canvas.drawLine(labelPos, yEnd, labelPos, labelYStart,paint);
			String label = (String)labels.get(i);
			float labLen = paint.measureText(label);
			// Centers the text on its tick and drops it two dy below the tick's end.
			canvas.drawText(label, labelPos - labLen / 2, labelYStart + dy * 2, paint);

		}
		
		// Equal to six steps, so it is never zero.
		float scaleLen = xMax - xMin;
		for (int i =0; i < dataItems.size(); i++){
			CcrChartItemModel itm = (CcrChartItemModel)dataItems.get(i);
			// Hidden series are skipped but keep their index, so each series keeps its color
			// whatever else is shown.
			if (!itm.isShowSeries()){
				continue;
			}
			List sItems = itm.getListIntVal();
			paint.setStyle(Paint.Style.FILL);
			//设置颜色
			paint.setColor(colors[i % colors.length]);
			Path path = new Path();
			
			for (int j = 0; j < sItems.size(); j++){
				
				int yItem = (Integer)sItems.get(j);
				// Maps [xMin, xMax] onto the plot height: with ticks 0 to 60 and a 600 px plot,
				// value 15 sits 150 px above yEnd.
				float lineHeight = (yItem - xMin) * (yEnd - yStart) / scaleLen;
				
				// Points always use the half-slot offset, whatever centerLabels holds.
				float linePos = keduStart + labelWidth / 2 + j * dxStart;
				if (labels.size() == 1) linePos = (float)viewWidth/2;
				
				float fy =  yEnd - lineHeight;
				
				// The first point starts the path and later ones extend it, so the line joins the
				// values in list order.
				if (j == 0){
					path.moveTo(linePos, fy);
				} else {
					path.lineTo(linePos, fy);
				}
				//圆点
				canvas.drawCircle(linePos, fy, 6, paint);
				//显示数值
				String lnValue = String.valueOf(yItem);
				float lineLen = paint.measureText(lnValue);
				canvas.drawText(String.valueOf(yItem), linePos - lineLen/2, fy - dy, paint);
			}
			// Dots and value text are drawn filled, then STROKE outlines the path instead of
			// filling its enclosed area; the next series switches back to FILL.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}		
	}
	
	
	
	/**
	 * 显示浮点图表
	 */
	private void drawFloatChart(Canvas canvas)
	{
		// Same layout as the integer path, but it reads getListFloatVal as Float values.
		if (dataItems == null || dataItems.isEmpty() || labels == null || labels.isEmpty())
			return;
		//垂直坐标轴和文字颜色
		paint.setColor(Color.GRAY);
		//垂直坐标轴和文字粗细
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL);
		//垂直坐标轴文字大小
		paint.setTextSize(30);
		//清除之前shader显示效果
		paint.setShader(null);

		//文字垂直居中偏移
		FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		float dy = fontHeight / 2 - fm.bottom;

		float minIntValue = 0;
		float maxIntValue = 0;
		
		for (int i = 0; i < dataItems.size(); i++){
			
			CcrChartItemModel itm = (CcrChartItemModel)dataItems.get(i);
			List items = itm.getListFloatVal();
			for (int j = 0; j < items.size(); j++)
			{
				float item = (Float) items.get(j);
				if (item > maxIntValue) {
					maxIntValue = item;
				}
				if (i == 0 && j == 0 || item < minIntValue) {
					minIntValue = item;
				}
			}
		}

		// Flooring first makes a fractional minimum such as -3.5 become -4 rather than truncating
		// to -3, so the lowest value stays on or above the bottom tick.
		List<Integer> xScale = buildScale((int)maxIntValue + 1, (int)Math.floor(minIntValue));
		int xMax = xScale.get(xScale.size() - 1);
		int xMin = xScale.get(0);
		
		float maxLabelWidth = paint.measureText(String.valueOf(xMax));
		//离左边的距离是20像素
		float keduStart = 20 + maxLabelWidth + 4;
		
		//y軸坐标，上边距是30像素，下边距是60像素
		float yStart = 30;
		float yEnd = viewHeight - 30 - 30;
		float kedu = (yEnd - yStart) / 6;
		//垂直坐标轴
		canvas.drawLine(keduStart, yStart, keduStart, yEnd, paint);
		//刻度和水平网格线
		for (int i= 0; i <= 6; i++){
			//刻度
			float ykedu = yStart + i * kedu;
			canvas.drawLine(keduStart, ykedu, viewWidth - 20 , ykedu, paint);
			//刻度值
			String kedu1 = xScale.get(xScale.size() - 1 - i).toString();
			canvas.drawText(kedu1, 20, ykedu + dy, paint);
		}
		
		//底部标签显示位置，整个显示宽度减去分量线的宽度，再除以标签个数加1
		float labelWidth = (viewWidth - keduStart - 20 ) / (labels.size() + 1);
		
		//有几条竖线，有一条不需要划线,等于标签个数 - 1，
		int gridLine = labels.size() > 1 ? labels.size() - 1 : 1;
		
		float dxStart = (viewWidth - keduStart -20 - labelWidth)  / gridLine;

		for (int i = 0; i  < labels.size(); i++){
			//垂直坐标轴和文字颜色
			paint.setColor(Color.GRAY);
			
			// Labels always sit half a slot right of the axis here, aligned with the points, and
			// centerLabels is not consulted.
			float labelPos = keduStart + labelWidth / 2 + i * dxStart;
			if (labels.size() == 1) labelPos = (float)viewWidth/2;
			
			float labelYStart = yEnd + 16;
			canvas.drawLine(labelPos, yEnd, labelPos, labelYStart,paint);
			String label = (String)labels.get(i);
			float labLen = paint.measureText(label);
			canvas.drawText(label, labelPos - labLen / 2, labelYStart + dy * 2, paint);

		}
		
		float scaleLen = xMax - xMin;
		for (int i =0; i < dataItems.size(); i++){
			CcrChartItemModel itm = (CcrChartItemModel)dataItems.get(i);
			if (!itm.isShowSeries()){
				continue;
			}
			List sItems = itm.getListFloatVal();
			paint.setStyle(Paint.Style.FILL);
			//设置颜色
			paint.setColor(colors[i % colors.length]);
			Path path = new Path();
			
			for (int j = 0; j < sItems.size(); j++){
				
				// Values map as floats, so points can fall between ticks, and the printed text is
				// String.valueOf of the float.
				float yItem = (Float)sItems.get(j);
				float lineHeight = (yItem - xMin) * (yEnd - yStart) / scaleLen;
				
				float linePos = keduStart + labelWidth / 2 + j * dxStart;
				if (labels.size() == 1) linePos = (float)viewWidth/2;
				
				float fy =  yEnd - lineHeight;
				
				if (j == 0){
					path.moveTo(linePos, fy);
				} else {
					path.lineTo(linePos, fy);
				}
				//圆点
				canvas.drawCircle(linePos, fy, 6, paint);
				//显示数值
				String lnValue = String.valueOf(yItem);
				float lineLen = paint.measureText(lnValue);
				canvas.drawText(String.valueOf(yItem), linePos - lineLen/2, fy - dy, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}		
	}	

	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Both draw paths take their layout from these values, which stay 0 until the first size
		// change.
		viewWidth = w;
		viewHeight = h;
	}

}
