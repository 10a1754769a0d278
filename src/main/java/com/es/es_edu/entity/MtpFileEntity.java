/*
 * Tracks one local file to upload by name, upload flag and progress. Only progress can change
 * later.
 */
package com.es.es_edu.entity;

import java.io.File;

/**
 * 待上传的文件及其上传进度
 */
public class MtpFileEntity {

	private String fileName;
	private boolean isUpLoad;
	private int progress;
	private File file;

	/**
	 * isUpLoad is fixed here because it has no setter.
	 */
	public MtpFileEntity(String fileName, boolean isUpLoad, int progress, File file) {
		super();
		this.fileName = fileName;
		this.isUpLoad = isUpLoad;
		this.progress = progress;
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isUpLoad() {
		return isUpLoad;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * No range check: any int, including negatives or values above 100, is stored as given.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public File getFile() {
		return file;
	}
}
