/*
 * Downloads a URL's content into a local file on its own thread and lets other threads poll
 * progress. run() opens the connection with 5-second connect and read timeouts, then copies the
 * stream in 1024-byte chunks into a RandomAccessFile opened in "rwd" mode, so each write reaches
 * the storage device. While copying it updates the volatile finished and downloadSize fields that
 * isFinished and getDownloadSize read. Any exception is printed and ends the copy, and the finally
 * block closes both streams.
 */
package com.es.es_edu.tools.downloadtools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载器
 * 
 */
public class FileDownloadThread extends Thread {

	private final static String TAG = "DDDD";

	/*
	 * 下载地址
	 */
	private URL url;

	private File file;

	/*
	 * 该线程是否下载完成
	 */
	private volatile boolean finished = false;

	/*
	 * 当前线程已下载的资源大小
	 */
	private volatile int downloadSize = 0;

	/*
	 * 线程要把流写入到文件中,尽量不要一个字节一个字节地写入,太占用资源
	 */
	private static final int BUFF_SIZE = 1024;

	public FileDownloadThread(URL url, File file) {
		this.url = url;
		this.file = file;

	}

	public void run() {

		BufferedInputStream bis = null;

		RandomAccessFile fos = null;

		// 每次读取字节的大小
		byte[] buf = new byte[BUFF_SIZE];
		URLConnection conn = null;

		try {

			conn = url.openConnection();
			// 连接超时5秒
			conn.setConnectTimeout(5 * 1000);
			// 读取超时5秒
			conn.setReadTimeout(5 * 1000);
			conn.setAllowUserInteraction(true);

			// Writing starts at offset 0, so any bytes already in the file are overwritten from
			// its start.
			fos = new RandomAccessFile(file, "rwd");

			fos.setLength(file.length());
			bis = new BufferedInputStream(conn.getInputStream(), BUFF_SIZE);

			while (true) {

				int len = bis.read(buf, 0, BUFF_SIZE);
				// 如果=-1读完了
				if (len == -1) {
					finished = true;
					bis.close();
					fos.close();
					break;
				}
				fos.write(buf, 0, len);

				// Once the running count would pass the file's current length, the count is pinned
				// to that length and finished is set, but the loop keeps reading until end of
				// stream.
				if ((downloadSize + len) > file.length()) {
					downloadSize = (int) file.length();
					finished = true;
					continue;
				}

				downloadSize += len;

			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.run();
	}

	/**
	 * 获取当前线程是否下载完成
	 * 
	 * @return
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 获取当前下载的线程的资源大小
	 * 
	 * @return
	 */
	public int getDownloadSize() {
		return downloadSize;
	}

	@Override
	public String toString() {
		
		return "FileDownloadThread [url=" + url + ",file=" + file + ",finished="+ finished + ",downloadSize="+downloadSize+"]";
	}

}
