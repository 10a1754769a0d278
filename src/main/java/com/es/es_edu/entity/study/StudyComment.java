package com.es.es_edu.entity.study;

import java.io.Serializable;

/**
 * 智能评价
 */
public class StudyComment implements Serializable {

	private static final long serialVersionUID = 1L;
}
