/*
 * Describes one mark returned when a paper is opened: its id, tag, type and JSON payload, three
 * PositionEntity points (basePoint, leftUp and rightDown), the question index it belongs to, and a
 * flag for multiple sub-questions. All values arrive through the single nine-argument constructor
 * and can later be replaced by setters.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;

/**
 * 打开试卷返回的标记响应实体
 *
 */
public class PaperMarksEntity implements Serializable
{

  private static final long serialVersionUID = 4119979699145440006L;
  private String            id;
  private String            tag;
  private String            markType;

  /**
   * Kept as raw JSON text; nothing here parses or validates it.
   */
  private String            markJson;

  private PositionEntity    basePoint;
  private PositionEntity    leftUp;
  private PositionEntity    rightDown;

  /**
   * Plain int index with no range check here; callers decide what counts as valid.
   */
  private int               qtIndex;
  private boolean isMultipleSubQt;

  public boolean isMultipleSubQt()
  {
    return isMultipleSubQt;
  }

  public void setMultipleSubQt(boolean isMultipleSubQt)
  {
    this.isMultipleSubQt = isMultipleSubQt;
  }

  /**
   * Parameter order differs from field order: the three positions come before markType and
   * markJson, so positional arguments must follow this signature, not the field list.
   */
  public PaperMarksEntity(String id, String tag, PositionEntity basePoint,
      PositionEntity leftUp, PositionEntity rightDown, String markType,
      String markJson, int qtIndex, boolean isMultipleSubQt)
  {
    super();
    this.id = id;
    this.tag = tag;
    this.basePoint = basePoint;
    this.leftUp = leftUp;
    this.rightDown = rightDown;
    this.markType = markType;
    this.markJson = markJson;
    this.qtIndex = qtIndex;
    this.isMultipleSubQt = isMultipleSubQt;
  }

  public PositionEntity getBasePoint()
  {
    return basePoint;
  }

  public String getId()
  {
    return id;
  }

  public PositionEntity getLeftUp()
  {
    return leftUp;
  }

  public String getMarkJson()
  {
    return markJson;
  }

  public String getMarkType()
  {
    return markType;
  }

  public int getQtIndex()
  {
    return qtIndex;
  }

  public PositionEntity getRightDown()
  {
    return rightDown;
  }

  public String getTag()
  {
    return tag;
  }

  public void setBasePoint(PositionEntity basePoint)
  {
    this.basePoint = basePoint;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setLeftUp(PositionEntity leftUp)
  {
    this.leftUp = leftUp;
  }

  public void setMarkJson(String markJson)
  {
    this.markJson = markJson;
  }

  public void setMarkType(String markType)
  {
    this.markType = markType;
  }

  public void setQtIndex(int qtIndex)
  {
    this.qtIndex = qtIndex;
  }

  public void setRightDown(PositionEntity rightDown)
  {
    this.rightDown = rightDown;
  }

  public void setTag(String tag)
  {
    this.tag = tag;
  }

}
