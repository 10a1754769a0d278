/*
 * Serializable public record for one image: id, thumbnail path, full path and a selection flag.
 */
package com.es.es_edu.entity;

import java.io.Serializable;

/**
 * 每个图片的对象实体
 * 
 * 
 */
public class ImageItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
  public String imageId;
  public String thumbnailPath;
  public String imagePath;
  public boolean isSelected = false;
}
