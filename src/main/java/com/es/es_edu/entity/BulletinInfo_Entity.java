/*
 * Pairs a list of bulletins with a list of article-status objects; nothing here ties the two
 * lists' sizes or orders together.
 */
package com.es.es_edu.entity;

import java.util.List;

public class BulletinInfo_Entity {
	private List<Bulletin_Entity> bulletinList;
	private List<ArticleStatus_Entity> statusList;

	public BulletinInfo_Entity(List<Bulletin_Entity> bulletinList,
			List<ArticleStatus_Entity> statusList) {
		super();
		// The caller's list objects are stored by reference, so later changes to them show through
		// the getters.
		this.bulletinList = bulletinList;
		this.statusList = statusList;
	}

	public List<Bulletin_Entity> getBulletinList() {
		return bulletinList;
	}

	public void setBulletinList(List<Bulletin_Entity> bulletinList) {
		this.bulletinList = bulletinList;
	}

	public List<ArticleStatus_Entity> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<ArticleStatus_Entity> statusList) {
		this.statusList = statusList;
	}

}
