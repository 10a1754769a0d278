/*
 * Process-wide static picker state, separate from other modules' copies; all fields are public and
 * mutable, starting at 9, 0 and empty lists.
 */
package com.es.es_edu.utils.hwtools.albumcontent;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的公共存放处：drr 为图片路径，bmp 为对应位图，selectCount 为已选张数
 */
public class HW_C_Bimp {

	public static int maxSize = 9;

	public static int selectCount = 0;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();
}
