/*
 * Static helpers over java.io.File and BitmapFactory: reads that check existence first, recursive
 * deletion, a size lookup, a downscaled decode with a 480x800 bound, and extension parsing from
 * the file name.
 */
package com.es.es_edu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 本地文件工具：删除、大小、后缀名与图片读取
 */
public class FileUtils {

	/**
	 * 读取图片，文件不存在或无法解码时返回 null
	 */
	public static Bitmap returnBm(String path) {
		// The path must be non-null, since the File constructor throws NullPointerException on
		// null.
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 删除文件；为文件夹时连同其中的内容一起删除
	 */
	public static void delFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// Children are deleted first, depth first, because File.delete cannot remove a directory
		// that still has entries.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delFile(f.getAbsolutePath());
				}
			}
		}
		file.delete();
	}

	/**
	 * 文件大小（字节），文件不存在时为 0
	 */
	public static long getFileSizes(File f) {
		if (f.exists()) {
			return f.length();
		}
		return 0;
	}

	/**
	 * 按 480x800 缩小读取图片
	 */
	public static Bitmap compressImageFromFile3(String srcPath) {
		// The first decode only fills outWidth and outHeight; the second one, with
		// inJustDecodeBounds false, produces the bitmap.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// Scales by the longer side. For 1080x1920, w<h and 1920>800, so be=(int)(1920/800)=2 and
		// the decode comes out at about 540x960.
		if (w >= h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 文件格式：路径最后一个点之后的后缀名，没有后缀时为空
	 */
	public static String getFileFormat(String path) {
		String name = new File(path).getName();
		// Only the name part is searched, so a dot in a folder name does not count. For example,
		// "a.b/file" gives "" and "x/Photo.JPG" gives "jpg".
		int index = name.lastIndexOf(".");
		if (index == -1) {
			return "";
		}
		return name.substring(index + 1).toLowerCase();
	}

	/**
	 * 文件类型：同文件格式，即后缀名
	 */
	public static String getFileType(String path) {
		return getFileFormat(path);
	}
}
