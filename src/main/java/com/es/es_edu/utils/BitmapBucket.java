/*
 * Holds one mutable static limit, 9 by default, readable from anywhere.
 */
package com.es.es_edu.utils;

/**
 * 本地相册一次最多可选的图片数
 */
public class BitmapBucket {

	public static int max = 9;
}
