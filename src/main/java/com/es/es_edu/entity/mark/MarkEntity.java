/*
 * Value holder for one mark that pairs its id and tagId with two JSON strings, so a mark's new and
 * old JSON travel together, for example inside the marked list of ReMarkPaperEntity.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;

/**
 * 标记对象
 *
 */
public class MarkEntity implements Serializable
{

  /**
   * Identifies one mark by id and tagId and keeps its new and old JSON.
   */
  private static final long serialVersionUID = 385080544499717753L;
  private String            id;
  private String            tagId;
  private String            newMarkJson;
  private String            oldMarkJson;

  /**
   * Stores the new JSON before the old one, matching the parameter order; swapping the two
   * arguments silently swaps the fields, since both are plain strings.
   */
  public MarkEntity(String id, String tagId, String newMarkJson,
      String oldMarkJson)
  {
    super();
    this.id = id;
    this.tagId = tagId;
    this.newMarkJson = newMarkJson;
    this.oldMarkJson = oldMarkJson;
  }

  public String getId()
  {
    return id;
  }

  public String getNewMarkJson()
  {
    return newMarkJson;
  }

  public String getOldMarkJson()
  {
    return oldMarkJson;
  }

  public String getTagId()
  {
    return tagId;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setNewMarkJson(String newMarkJson)
  {
    this.newMarkJson = newMarkJson;
  }

  public void setOldMarkJson(String oldMarkJson)
  {
    this.oldMarkJson = oldMarkJson;
  }

  public void setTagId(String tagId)
  {
    this.tagId = tagId;
  }

}
