/*
 * Draws the scanning overlay that sits over the camera preview. Each onDraw takes the framing
 * rectangle from the CameraManager, dims everything outside it, then either paints the result
 * bitmap or draws the border, corner marks, moving laser line, candidate points and hint text.
 * setCameraManager must be called first; until then, or while the frame rectangle is null, nothing
 * is drawn. While no result bitmap is set, onDraw schedules its own next redraw, so it animates
 * itself; clearResultBitmap recycles the bitmap and invalidates, which restarts that loop.
 */
package com.es.es_edu.tools.qrcode.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import camera.CameraManager;

import com.google.zxing.ResultPoint;

/**
 * 绘制取景器框
 *
 * 	This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * 	transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View{
	// 刷新界面的时间
	private static final long ANIMATION_DELAY = 10L;
	/**
	 * Static, so every instance shares it; each constructor overwrites it with its own context's
	 * display density, which scales the corner length and the hint text.
	 */
	private static float density;

	private final int maskColor 				= 0x60000000;
	private final int resultColor 				= 0xB0000000;
	private final int resultPointColor 			= 0xC0FFFF00;
	private int cornerLength;//取景框四个角的长度
	/** 第一次绘制控件 */
	boolean framingInitialized;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap resultBitmap;
	/**
	 * Candidate points collected since the last frame; onDraw swaps in a new empty set each time
	 * it draws a non-empty batch.
	 */
	private Collection possibleResultPoints = new ArrayList<ResultPoint>(5);
	/**
	 * Points drawn on the previous frame, redrawn smaller and half-transparent on the next one;
	 * null when that frame had none.
	 */
	private Collection lastPossibleResultPoints = null;
	private CameraManager cameraManager;
	private int scanLineY;//扫描线位置
	private int frameBottom;//取景框底部

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs){
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
 		// For example, a density of 2.0 gives corners 40 px long.
 		cornerLength = (int)(20 * density);
	}

	public void setCameraManager(CameraManager cameraManager){
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas){
		if (cameraManager == null){
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null){
			return;
		}
		if (!framingInitialized){//如果是第一次绘制界面
			framingInitialized = true;
			// The scan line starts at the frame top only on the first drawn frame; later frames
			// continue from wherever it stopped.
			scanLineY = frame.top;
			frameBottom = frame.bottom;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened 绘制外部暗色
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four bands cover everything outside the frame. The side and bottom bands start one pixel
		// past the right and bottom edges, so those edges stay undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom+1, paint);
		canvas.drawRect(frame.right+1, frame.top, width, frame.bottom+1, paint);
		canvas.drawRect(0, frame.bottom+1, width, height, paint);

		if (resultBitmap != null){//如果二维码解析结果有返回，刷新界面为返回结果
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		}else{//没有得到二维码解析结果
			// Draw the white border of the framing rect
			paint.setColor(0xFFffffff);//边框线条
			canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
			paint.setColor(0xFF0EC3FF);//四个边角
			paint.setAntiAlias(true);//防止边沿锯齿
			// Each corner is two bars 10 px thick that reach 8 px outside the frame. With
			// cornerLength 40, the top-left horizontal bar spans frame.left-8 to frame.left+32.
			canvas.drawRect(frame.left - 8, frame.top - 8, frame.left + cornerLength - 8, frame.top + 2, paint);//左上角
			canvas.drawRect(frame.left - 8, frame.top - 8, frame.left + 2, frame.top + cornerLength - 8, paint);
			canvas.drawRect(frame.right-cornerLength + 8, frame.top - 8, frame.right + 8, frame.top + 2, paint);//右上角
			canvas.drawRect(frame.right - 2, frame.top - 8, frame.right + 8, frame.top + cornerLength -8, paint);
			canvas.drawRect(frame.left - 8, frame.bottom - 2, frame.left + cornerLength - 8, frame.bottom + 8, paint);//左下角
			canvas.drawRect(frame.left - 8, frame.bottom - cornerLength + 8, frame.left + 2, frame.bottom + 8, paint);
			canvas.drawRect(frame.right - cornerLength + 8, frame.bottom - 2, frame.right + 8, frame.bottom + 8, paint);//右下角
			canvas.drawRect(frame.right - 2, frame.bottom - cornerLength + 8, frame.right + 8, frame.bottom + 8, paint);

		    scanLineY += 6;//扫描线下移
			// With top 100 and bottom 400, a line at 394 moves to 400 and is reset to 100, so it
			// is never drawn at or below the bottom.
			if (scanLineY >= frame.bottom)// 扫描线走到底部的话就回到上面再次scan扫描
			{
				scanLineY =  frame.top;
			}
			// 绘制扫描线
			Rect rect = new Rect();
			rect.left  = frame.left;
			rect.right = frame.right;
			rect.top = scanLineY;
			// The laser image is stretched into an 18 px band across the frame width and is
			// fetched from resources on every frame.
			rect.bottom = scanLineY + 18;
			canvas.drawBitmap(((BitmapDrawable)(getResources().getDrawable(R.mipmap.scan_laser))).getBitmap(), null, rect, paint);

			// 绘制可能的结果点
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast     = lastPossibleResultPoints;
			if (currentPossible.isEmpty())
			{
				lastPossibleResultPoints = null;
			}
			else
			{
				// Later points go into a fresh set while this batch is drawn now and kept as the
				// faded batch for the next frame.
				possibleResultPoints =  new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(0xFF);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible)
				{
					// Point coordinates are relative to the frame, so they are offset by its left
					// and top.
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
				}
			}

			if (currentLast != null)
			{
				paint.setAlpha(0x7F);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast)
				{
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
				}
			}

			// 只刷新扫描框的内容，其他地方不刷新
			postInvalidateDelayed(ANIMATION_DELAY ,  frame.left  , frame.top  , frame.right, frame.bottom);

			// 扫描框下放的字
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(16 * density);
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawText(getResources().getString(R.string.bottom_hint), width/2, frame.bottom+density*40,paint);
			// The second line sits 60 dp below the frame, 20 dp under the first line at 40 dp.
			canvas.drawText(getResources().getString(R.string.bottom_hint2), width/2, (float) (frame.bottom + density * 40 * 1.5),paint);
		}

	}


	/** Clears a shown result and redraws, which also starts the scan-line animation. */
	public void refresh(){
		clearResultBitmap();
	}

	public void addPossibleResultPoint(ResultPoint point){
		// The point is added to whichever collection is current and is drawn on the next onDraw.
		possibleResultPoints.add(point);
	}

	public void clearResultBitmap(){
		// The reference is dropped before recycling. The invalidate then redraws without the
		// bitmap, which resumes the scan animation.
		Bitmap oldBitmap = resultBitmap;
		resultBitmap = null;
		if (oldBitmap != null){
			oldBitmap.recycle();
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();

	}
}
