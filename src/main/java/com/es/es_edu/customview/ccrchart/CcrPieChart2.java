/*
 * Draws a donut chart in which each fraction becomes a slice of a 360 px circle, centered
 * horizontally with its top at y 100. Slices take colors from DashColors.colors in order and each
 * gets a leader line and percent text outside its midpoint. setData stores the lists and requests
 * a redraw, and onDraw uses the width captured in onSizeChanged. A white disc drawn last hollows
 * out the center.
 */
package com.es.es_edu.customview.ccrchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import b3.DashColors;

import java.util.List;

//带标签的饼图
public class CcrPieChart2 extends View{
	
	private Paint paint;
	
	/**
	 * Each element is cast to Float and read as a fraction of the whole: 0.25 sweeps 90 degrees
	 * and prints 25.00%.
	 */
	private List percentages = null;
	private List labels = null;
	
	private int viewWidth;
	private int viewHeight;

	public CcrPieChart2(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public CcrPieChart2(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);		
	}

	public void setData(List percentages, List labels){
		
		this.percentages = percentages;
		this.labels = labels;
		postInvalidate();
	}

	
	@Override
	protected void onDraw(Canvas canvas){
		
		super.onDraw(canvas);
		
		final float divide = 360F;
		float startPos = 0;
		//中心位置
		float centerX = viewWidth / 2f;
		//绘制区域
		RectF rect = new RectF(centerX - 180, 100, centerX + 180, 460);
		// Both lists must be set, but only percentages decides the slice count.
		if (percentages == null || labels == null) return;
		for (int i = 0; i < percentages.size(); i++){
			float per = (Float)percentages.get(i);
			float sweepAngle = per * divide;

			paint.setColor(DashColors.colors[i % DashColors.colors.length]);
			paint.setStyle(Paint.Style.FILL);	
			canvas.drawArc(rect, startPos, sweepAngle, true, paint);
			
			// Slices start at 3 o'clock and run clockwise because canvas y grows downward. This is
			// the slice's mid-angle: a 0.25 slice starting at 0 has its midpoint at 45 degrees.
			float veticalAngle =  startPos + per * 360/2;
			//半径
			float redius = 180f;
			float startLnX = (float)(centerX + redius * Math.cos(veticalAngle * Math.PI / 180));
			//向下偏移
			float down = 100f + redius;
			float startLnY = (float)(down + redius * Math.sin(veticalAngle * Math.PI / 180));
			
			// Quadrant of the midpoint, 0 to 3; the leader runs 36 px outward along that
			// quadrant's 45 degree diagonal: down-right, down-left, up-left, up-right.
			int louyu = (int)(veticalAngle/90) % 4;
			
			//斜线沿所在象限的45度方向
			float lineAngle = louyu * 90f + 45f;
			//斜线长
			float lineLen = 26f + 10f;
			float endLnX = startLnX + (float)(lineLen * Math.cos(lineAngle * Math.PI / 180));
			float endLnY = startLnY + (float)(lineLen * Math.sin(lineAngle * Math.PI / 180));
			float drawLnX = endLnX;
			float drawLnY = endLnY;
			
			paint.setTextSize(30);

			//百分比位置
			String per2 = String.format("%.2f", per * 100);
			String labelValue = per2 + "%";
			float labelLen = paint.measureText(labelValue);
			drawLnY = drawLnY - 6;
			// In the two left quadrants the text is moved left by its own width, so it ends at the
			// leader tip instead of covering the slice.
			if (louyu == 1 || louyu == 2){
				drawLnX = drawLnX - labelLen;
			} 

			FontMetrics fm =  paint.getFontMetrics();
			float dy = (fm.descent - fm.ascent )/2;
			canvas.drawText(per2 + "%", drawLnX, drawLnY + dy, paint);
			
			paint.setStrokeWidth(2);
			float[] pts = new float[]{startLnX, startLnY, endLnX, endLnY, 0, 0, 0, 0};

			canvas.drawLines(pts, paint);
			
			// Running start angle; a full circle needs the fractions to sum to 1.
			startPos = startPos + sweepAngle;
		}
		//内圆
		int r = 70;
		// Drawn after every slice, the radius 70 disc at the circle's center (y 280 = 100 + 180)
		// cuts out the middle.
		paint.setColor(Color.WHITE);
		canvas.drawCircle(centerX, 280, r,paint);
	}
	

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
	
}
