/*
 * Helpers for showing HTML text from the server. One method undoes entity escaping. Two others
 * supply drawables for img tags to Html.fromHtml, one by a blocking download and one through a
 * Volley ImageLoader cache.
 */
package com.es.es_edu.tools.texttools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示服务器返回的 HTML 文本用到的工具
 */
public class TextTool {

	/**
	 * 把转义过的 HTML 字符还原，例如 "&lt;br&gt;" 还原为 "<br>"
	 */
	public static String ReturnEncChar(String str) {
		// &amp; is replaced last so that each entity is undone only once: "&amp;lt;" becomes
		// "&lt;", not "<".
		return str.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * 按 img 标签的地址同步读取图片，失败时返回 null
	 */
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			InputStream is = null;
			try {
				is = (InputStream) new URL(source).getContent();
				drawable = Drawable.createFromStream(is, "src");
				// Without bounds the drawable would take up no space in the text. If decoding
				// yields null, this line throws and the catch returns null.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				is.close();
			} catch (Exception e) {
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			return drawable;
		}
	};

	/**
	 * 通过 ImageLoader 读取 img 标签的图片：已缓存时返回图片，否则返回 null，图片到达后执行 onLoaded
	 */
	public static Drawable loaderDrawable(Context context, ImageLoader imageLoader, String source,
			final Runnable onLoaded) {
		Bitmap bitmap = imageLoader.get(source, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// get() reports a cache hit synchronously with isImmediate true, and that bitmap
				// is returned below. onLoaded therefore runs only for a later network reply, so
				// the caller can render again and find the image in the cache.
				if (!isImmediate && response.getBitmap() != null) {
					onLoaded.run();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}).getBitmap();
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
