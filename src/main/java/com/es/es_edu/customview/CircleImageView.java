/*
 * Draws the current drawable clipped to a circle. onDraw turns the drawable into a Bitmap, maps it
 * through a BitmapShader scaled to cover the padded content area, and paints a circle with that
 * shader. The Paint and Matrix are reused across draws, but the shader is rebuilt on every draw.
 */
package com.es.es_edu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round head image: the picture is scaled to fill the view (centre crop) and drawn inside the
 * largest circle that fits it.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so ImageView's own scaleType drawing never runs; only the
        // circle below appears.
        Bitmap bitmap = getBitmapFromDrawable(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no image, or before layout gives the content area a
        // positive size.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Taking the larger ratio makes the image cover both sides. For a 100x50 content area and
        // a 200x200 bitmap: scale = max(0.5, 0.25) = 0.5, giving a 100x100 image with dx = 0 and
        // dy = (50 - 100) * 0.5 = -25. The radius is 25, so the middle band of the image fills the
        // circle.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float dx = (width - bitmap.getWidth() * scale) * 0.5f + getPaddingLeft();
        float dy = (height - bitmap.getHeight() * scale) * 0.5f + getPaddingTop();
        shaderMatrix.setScale(scale, scale);
        // The translation is applied after scaling, so dx and dy are in view pixels and include
        // the left and top padding.
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        float radius = Math.min(width, height) / 2.0f;
        canvas.drawCircle(getPaddingLeft() + width / 2.0f, getPaddingTop() + height / 2.0f, radius, bitmapPaint);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's bitmap is used directly, with no copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        // Drawables with no intrinsic size, such as a plain colour, report -1, so the view's size
        // is used instead. The minimum of 1 keeps createBitmap from failing on a zero size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
