package com.es.es_edu.tools.downloadtools;

import android.os.Handler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件，并通过 Handler 通知界面：1 得到文件大小，2 每秒的下载进度，3 下载完成，4 地址无效或下载失败
 */
public class UpdateUIThread extends Thread {

	private Handler handler;
	private String fileUrl;
	private String fileSavePath;

	private int fileSize = 0;
	private int downloadSize = 0;
	private int downloadSpeed = 0;
	private int downloadPercent = 0;
	private boolean completed = false;

	/**
	 * @param handler  接收消息的Handler
	 * @param fileUrl  下载地址
	 * @param dirPath  保存的文件夹，末尾带分隔符
	 * @param fileName 保存的文件名
	 */
	public UpdateUIThread(Handler handler, String fileUrl, String dirPath, String fileName) {
		this.handler = handler;
		this.fileUrl = fileUrl;
		this.fileSavePath = dirPath + fileName;
	}

	@Override
	public void run() {
		FileDownloadThread downloadThread;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			int code = conn.getResponseCode();
			fileSize = conn.getContentLength();
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(4);
				return;
			}
			if (fileSize < 0) {
				fileSize = 0;
			}
			File file = new File(fileSavePath);
			if (file.exists()) {
				file.delete();
			}
			handler.sendEmptyMessage(1);

			downloadThread = new FileDownloadThread(url, file);
			downloadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
			return;
		}

		int lastSize = 0;
		while (!downloadThread.isFinished() && downloadThread.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			downloadSize = downloadThread.getDownloadSize();
			downloadSpeed = (downloadSize - lastSize) / 1024;
			lastSize = downloadSize;
			if (fileSize > 0) {
				downloadPercent = (int) (downloadSize * 100L / fileSize);
			}
			handler.sendEmptyMessage(2);
		}
		try {
			downloadThread.join();
		} catch (InterruptedException e) {
			return;
		}
		if (downloadThread.isFinished()) {
			downloadSize = downloadThread.getDownloadSize();
			downloadPercent = 100;
			completed = true;
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	/**
	 * 最近一秒的下载速度，单位 k/s
	 */
	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	public boolean isCompleted() {
		return completed;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
