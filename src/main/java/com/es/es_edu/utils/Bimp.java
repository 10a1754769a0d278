/*
 * Static fields shared across the whole process, so any class may read or replace them, and they
 * keep their contents until some code clears them.
 */
package com.es.es_edu.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的公共存放处：drr 为图片路径，bmp 为对应位图，selected 为选中的图片ID
 */
public class Bimp {

	public static int max = 9;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();

	public static List<String> selected = new ArrayList<String>();
}
