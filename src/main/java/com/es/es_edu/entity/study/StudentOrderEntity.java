package com.es.es_edu.entity.study;

import java.io.Serializable;

/**
 * 学生排名数据
 */
public class StudentOrderEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
