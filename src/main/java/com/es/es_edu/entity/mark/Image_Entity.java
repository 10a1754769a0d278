/*
 * Holds one paper image: an id, a remote URL, a local file path, an optional in-memory Bitmap, and
 * two flags for selection and for whether the URL holds Base64 data. Callers pick a constructor by
 * how much they already know. The one-argument form leaves id, path and bitmap null and both flags
 * false.
 */
package com.es.es_edu.entity.mark;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 试卷图片实体类
 *
 */
public class Image_Entity implements Serializable
{

  private static final long serialVersionUID = -4402029857194486353L;
  private String            id;
  private String            imageUrl;
  // 保存本后试卷的本地路径
  private String            localPath;
  /**
   * Bitmap is Parcelable rather than Serializable, so this field must be null whenever the object
   * goes through Java serialization, or writing it throws NotSerializableException.
   */
  private Bitmap            bm;                             // 试卷本机缓存
  private boolean           isSelected;
  private boolean           isBase64Url;

  public boolean isBase64Url()
  {
    return isBase64Url;
  }

  public void setBase64Url(boolean isBase64Url)
  {
    this.isBase64Url = isBase64Url;
  }

  public Bitmap getBm()
  {
    return bm;
  }

  public Image_Entity(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  /**
   * Same as the five-argument constructor but without a bitmap; bm stays null until setBm is
   * called, and isSelected starts false.
   */
  public Image_Entity(String id, String imageUrl, String localPath,
      boolean isBase64Url)
  {
    super();
    this.id = id;
    this.imageUrl = imageUrl;
    this.localPath = localPath;
    this.isBase64Url = isBase64Url;
  }

  public Image_Entity(String id, String imageUrl, String localPath,
      Bitmap bm, boolean isBase64Url)
  {
    super();
    this.id = id;
    this.imageUrl = imageUrl;
    this.localPath = localPath;
    this.bm = bm;
    this.isBase64Url = isBase64Url;
  }

  public String getId()
  {
    return id;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getLocalPath()
  {
    return localPath;
  }

  public boolean getSelected()
  {
    return isSelected;
  }

  public void setBm(Bitmap bm)
  {
    this.bm = bm;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  public void setLocalPath(String localPath)
  {
    this.localPath = localPath;
  }

  public void setSelected(boolean isSelected)
  {
    this.isSelected = isSelected;
  }

}
