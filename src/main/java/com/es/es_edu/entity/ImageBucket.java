/*
 * Public album record: name, image count and the album's image items.
 */
package com.es.es_edu.entity;

import java.util.List;

/**
 * 相册对象实体类：List里面包含该相册里面的所有的图片
 * 
 * 
 */
public class ImageBucket {
  /**
   * Starts at 0, and no code here keeps it in step with imageList's size.
   */
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
