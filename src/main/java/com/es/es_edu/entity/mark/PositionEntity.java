/*
 * Immutable point with float x and y, written and read with Java serialization.
 */
package com.es.es_edu.entity.mark;

import java.io.Serializable;

/**
 * 试卷上的一个点
 */
public class PositionEntity implements Serializable {

	/**
	 * Fixed version id; changing it makes points serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private float x;
	private float y;

	public PositionEntity(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
