package com.es.es_edu.tools.texttools;

import android.graphics.drawable.Drawable;
import android.text.Html;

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
			try {
				InputStream is = (InputStream) new URL(source).getContent();
				drawable = Drawable.createFromStream(is, "src");
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				is.close();
			} catch (Exception e) {
				return null;
			}
			return drawable;
		}
	};
}
