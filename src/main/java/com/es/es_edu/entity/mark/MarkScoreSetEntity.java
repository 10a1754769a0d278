/*
 * Plain holder for one fixed score setting: id, name, code and an int image tag. Unlike the other
 * entities in this package, it is not Serializable.
 */
package com.es.es_edu.entity.mark;

/**
 * 固定定分实体
 * 
 * 
 */
public class MarkScoreSetEntity
{

	private String id;
	private String name;
	private String code;
	// 图标标签
	private int imgTag;

	/**
	 * There is no no-argument constructor, so every instance is built with all four values at
	 * once.
	 */
	public MarkScoreSetEntity(String id, String name, String code, int imgTag)
	{
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.imgTag = imgTag;
	}

	public String getCode()
	{
		return code;
	}

	public String getId()
	{
		return id;
	}

	public int getImgTag()
	{
		return imgTag;
	}

	public String getName()
	{
		return name;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImgTag(int imgTag)
	{
		this.imgTag = imgTag;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
