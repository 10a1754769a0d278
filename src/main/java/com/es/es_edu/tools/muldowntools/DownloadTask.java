package com.es.es_edu.tools.muldowntools;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载一个文件，并通过 Handler 通知界面：9 开始下载，6 下载进度，8 下载完成，7 地址无效或下载失败。
 * 服务器支持按范围读取（Accept-Ranges: bytes）时把文件分成 threadNum 段同时下载，否则用一个线程下载。
 */
public class DownloadTask extends Thread {

	private String downloadUrl;
	private int threadNum;
	private String filePath;
	private Handler handler;

	private int fileSize = 0;
	private int downloadPercent = 0;

	public DownloadTask(String downloadUrl, int threadNum, String filePath, Handler handler) {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(9);
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			int code = conn.getResponseCode();
			fileSize = conn.getContentLength();
			boolean canSplit = "bytes".equals(conn.getHeaderField("Accept-Ranges"));
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK || fileSize <= 0) {
				handler.sendEmptyMessage(7);
				return;
			}
			if (!canSplit || threadNum < 1) {
				threadNum = 1;
			}

			File file = new File(filePath);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(fileSize);
			raf.close();

			int blockSize = (fileSize % threadNum == 0) ? fileSize / threadNum
					: fileSize / threadNum + 1;
			PartThread[] threads = new PartThread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				int start = i * blockSize;
				int end = Math.min(start + blockSize, fileSize) - 1;
				threads[i] = new PartThread(url, file, start, end, threadNum > 1);
				threads[i].start();
			}

			boolean running = true;
			while (running) {
				Thread.sleep(500);
				running = false;
				int downloaded = 0;
				for (PartThread t : threads) {
					downloaded += t.downloadSize;
					if (t.isAlive()) {
						running = true;
					}
				}
				downloadPercent = (int) (downloaded * 100L / fileSize);
				handler.sendEmptyMessage(6);
			}
			for (PartThread t : threads) {
				if (!t.finished) {
					file.delete();
					handler.sendEmptyMessage(7);
					return;
				}
			}
			downloadPercent = 100;
			handler.sendEmptyMessage(8);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * 已下载的百分比
	 */
	public int getDownloadPercent() {
		return downloadPercent;
	}

	/**
	 * 下载文件中 start 到 end（含）这一段
	 */
	private static class PartThread extends Thread {
		private URL url;
		private File file;
		private int start;
		private int end;
		private boolean useRange;
		volatile int downloadSize = 0;
		volatile boolean finished = false;

		PartThread(URL url, File file, int start, int end, boolean useRange) {
			this.url = url;
			this.file = file;
			this.start = start;
			this.end = end;
			this.useRange = useRange;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				if (useRange) {
					conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				}
				is = conn.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					raf.write(buf, 0, len);
					downloadSize += len;
				}
				raf.close();
				is.close();
				conn.disconnect();
				finished = downloadSize == end - start + 1;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
