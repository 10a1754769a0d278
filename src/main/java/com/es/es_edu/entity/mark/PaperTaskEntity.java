/*
 * Holds one task entry of a paper as six strings: pid, type, name, url, banner and tm. Instances
 * are listed inside a PaperEntity, and all values come through the single constructor or the
 * setters.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;

/**
 * 试卷任务实体
 *
 */
public class PaperTaskEntity implements Serializable
{

  private static final long serialVersionUID = 3851237202906270002L;
  private String            pid;
  private String            type;
  private String            name;
  private String            url;
  private String            banner;
  private String            tm;

  /**
   * There is no no-argument constructor, so every task is created with all six values, any of
   * which may be null; tm is kept as an unparsed string.
   */
  public PaperTaskEntity(String pid, String type, String name, String url,
      String banner, String tm)
  {
    super();
    this.pid = pid;
    this.type = type;
    this.name = name;
    this.url = url;
    this.banner = banner;
    this.tm = tm;
  }

  public String getBanner()
  {
    return banner;
  }

  public String getName()
  {
    return name;
  }

  public String getPid()
  {
    return pid;
  }

  public String getTm()
  {
    return tm;
  }

  public String getType()
  {
    return type;
  }

  public String getUrl()
  {
    return url;
  }

  public void setBanner(String banner)
  {
    this.banner = banner;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPid(String pid)
  {
    this.pid = pid;
  }

  public void setTm(String tm)
  {
    this.tm = tm;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

}
