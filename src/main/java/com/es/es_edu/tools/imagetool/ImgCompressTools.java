/*
 * Shrinks an image file of at least 307200 bytes. It decodes the file with a sample size derived
 * from its byte size and re-encodes it as JPEG at quality 75 into a new file that
 * PhotoUtil.createImgFile makes in comDir. Smaller files come back as the File for the original
 * path, and so does any case where no new file can be created. compressDir is a default directory
 * under external storage that callers can pass as comDir.
 */
package com.es.es_edu.tools.imagetool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具
 * 
 */
public class ImgCompressTools {
	
	/**
	 * 压缩后的文件保存目录
	 */
	public final static String compressDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"CompressFile"+File.separator;
	
	/**
	 * 压缩文件，原文件不小于300k(307200字节)时才压缩
	 * @param path 文件路径
	 * @param comDir 压缩图片保存目录
	 * @return
	 */
	public static File scal(String path, String comDir) {

		File outputFile = new File(path);
		long fileSize = outputFile.length();
		final long fileMaxSize = 307200;// 将原图压缩到300k以下(300kb=307200b)
		// Files under 307200 bytes skip all the work below.
		if (fileSize >= fileMaxSize) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			int height = options.outHeight;
			int width = options.outWidth;

			// 宽高变化百分比和文件大小变化百分比开平方保持一致
			double scale = Math.sqrt((float) fileSize / fileMaxSize);
			
			options.outHeight = (int) (height / scale);
			options.outWidth = (int) (width / scale);
			// Example: a 1228800-byte file gives scale sqrt(4) = 2 and inSampleSize (int)2.5 = 2.
			// A 614400-byte file gives about 1.414, which rounds to 1, so only the JPEG re-encode
			// shrinks it.
			options.inSampleSize = (int) (scale + 0.5);
			options.inJustDecodeBounds = false;
			
			// When no file can be created in comDir, the original is returned.
			Uri comUri = PhotoUtil.createImgFile(comDir);
			if (comUri == null) {
				return outputFile;
			}
			//根据压缩比解码获得压缩后的图片
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			outputFile = new File(comUri.getPath());
			
			//重质量压缩
			int quality = 75;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outputFile);
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			//回收释放内存；位图不可用时，把输出文件拷贝到新文件
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}else{
				File inputFile = outputFile;
				outputFile = new File(PhotoUtil.createImgFile(comDir).getPath());
				PhotoUtil.copyFileUsingFileChannels(inputFile,outputFile);
			}

		} 

		Log.i("BBBB", "outputFile:"+outputFile.getPath());
		
		return outputFile;
	}

}
