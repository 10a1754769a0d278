/*
 * Lets a teacher draw red correction strokes over a local copy of an answer image and save the
 * result as a new JPEG beside the source. Callers start it with startActivityForResult, which
 * passes the local path and the server address as extras. onCreate decodes the file into a
 * DrawView that fits the image to the view; the buttons then undo the last stroke or save. save
 * writes DrawView.result() and returns result code 200 with both paths and the unchanged address.
 * Strokes are kept in image pixel coordinates, so the saved picture matches the full-size source
 * whatever the screen size.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draw corrections (red strokes) on a student's answer image. Started through
 * {@link #startActivityForResult(Activity, String, String, int)} with the downloaded image's local
 * path and its server address; "完成" saves the image with the strokes next to the source and
 * returns result 200 with source_path, result_path and image_url (the server address unchanged).
 */
public class HwGuestureViewActivity extends Activity {

	private static final String KEY_IMG_PATH = "img_path";
	private static final String KEY_IMG_URL = "img_url";
	/**
	 * Returned as the result code instead of RESULT_OK, so callers must compare against 200 in
	 * onActivityResult.
	 */
	private static final int RESULT_CODE = 200;

	private String sourcePath = "";
	private String imageUrl = "";
	private DrawView drawView;

	public static void startActivityForResult(Activity activity, String imgLocalPath,
			String netUrl, int requestCode) {
		Intent intent = new Intent(activity, HwGuestureViewActivity.class);
		intent.putExtra(KEY_IMG_PATH, imgLocalPath);
		intent.putExtra(KEY_IMG_URL, netUrl);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hw_guesture_view);
		ExitApplication.getInstance().addActivity(this);

		sourcePath = getIntent().getStringExtra(KEY_IMG_PATH);
		imageUrl = getIntent().getStringExtra(KEY_IMG_URL);
		// A null path and a file BitmapFactory cannot decode both give null and close the screen
		// before any view is built, so drawView is set whenever the buttons are wired.
		Bitmap source = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
		if (source == null) {
			Toast.makeText(this, "图片无法打开！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		drawView = new DrawView(this, source);
		((FrameLayout) findViewById(R.id.flContent)).addView(drawView);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnUndo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawView.undo();
			}
		});
		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		try {
			File src = new File(sourcePath);
			// The timestamped name ("correct_<millis>.jpg" in the source's folder) means each
			// press of 完成 writes a new file and leaves the source untouched.
			File out = new File(src.getParentFile(), "correct_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			// Quality is 90 of 100. result() draws on a copy, so the shown bitmap and the stroke
			// list stay as they were if writing fails.
			drawView.result().compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			Intent intent = new Intent();
			intent.putExtra("source_path", sourcePath);
			intent.putExtra("result_path", out.getAbsolutePath());
			intent.putExtra("image_url", imageUrl);
			setResult(RESULT_CODE, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the image fitted to the view; strokes are kept in image coordinates. */
	private static class DrawView extends View {
		private final Bitmap image;
		private final List<Path> paths = new ArrayList<Path>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix toView = new Matrix();
		private final Matrix toImage = new Matrix();
		private Path current;

		DrawView(Context context, Bitmap image) {
			super(context);
			this.image = image;
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// Stroke width follows image width: a 1500-pixel-wide image gets 10, and anything
			// under 600 pixels wide gets the minimum of 4, so the line weight relative to the
			// picture is the same on screen and in the saved copy.
			paint.setStrokeWidth(Math.max(4, image.getWidth() / 150f));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// CENTER keeps the aspect ratio: a 1000×2000 image in a 500×500 view is scaled by 0.25
			// to 250×500 and shifted 125 pixels right. The inverse is kept in toImage to turn
			// touches back into image pixels.
			toView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			toView.invert(toImage);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			// Drawing through toView puts the image and the strokes, both stored in image pixels,
			// into the same screen position.
			canvas.concat(toView);
			canvas.drawBitmap(image, 0, 0, null);
			for (Path p : paths) {
				canvas.drawPath(p, paint);
			}
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] pt = { event.getX(), event.getY() };
			// With the 0.25 scale and 125-pixel offset above, a touch at (225, 100) becomes image
			// point (400, 400).
			toImage.mapPoints(pt);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				current = new Path();
				current.moveTo(pt[0], pt[1]);
				paths.add(current);
				break;
			// Only DOWN starts a new stroke; MOVE and UP extend the current one, so earlier
			// strokes are never changed.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (current != null) {
					current.lineTo(pt[0], pt[1]);
				}
				break;
			}
			invalidate();
			return true;
		}

		void undo() {
			if (!paths.isEmpty()) {
				// Drops the most recent stroke; repeated undos walk back one stroke at a time and
				// do nothing once none are left.
				paths.remove(paths.size() - 1);
				invalidate();
			}
		}

		Bitmap result() {
			// A mutable ARGB_8888 copy at the source's full size can be drawn on directly with no
			// matrix, because the paths are already in image coordinates.
			Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(out);
			for (Path p : paths) {
				canvas.drawPath(p, paint);
			}
			return out;
		}
	}
}
