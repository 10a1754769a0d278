/*
 * Supplies file helpers for the image tools. createImgFile makes a new empty .jpg in a directory,
 * creating the directory when it is absent, and returns its file Uri, or null on failure.
 * copyFileUsingFileChannels copies one file's bytes into another through NIO channels and prints
 * any error instead of throwing.
 */
package com.es.es_edu.tools.imagetool;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Random;

public class PhotoUtil {

	public static Uri createImgFile(String comDir) {	
		
		Random random = new Random();
		String randNum = ""+random.nextInt(100000);		
		// The prefix joins IMG_, the current milliseconds and a random number from 0 to 99999.
		// File.createTempFile then adds its own unique part before .jpg, so calls within the same
		// millisecond still get distinct files.
		String imageFileName = "IMG_" + System.currentTimeMillis()+randNum;		
		File cache = new File(comDir);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		File image = null;
		try {
			image = File.createTempFile(imageFileName, ".jpg", cache);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("BBBB", "PATH:"+cache.getAbsolutePath());
		if (image == null) {
			return null;
		}
		return Uri.fromFile(image);
	}
	
	/**
	 * 对文件进行拷贝
	 * @param fromFile 源文件
	 * @param toFile   目标文件
	 */
	public static void copyFileUsingFileChannels(File fromFile, File toFile) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			inputChannel = in.getChannel();
			outputChannel = out.getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }finally{
	    	try {
				if (inputChannel != null) {
					inputChannel.close();
				}
				if (outputChannel != null) {
					outputChannel.close();
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    }
	}


}
