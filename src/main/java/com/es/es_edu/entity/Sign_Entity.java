package com.es.es_edu.entity;

/**
 * 签收
 * The four-argument form is a filter option (id, name, tags); the three-argument form a class count;
 * the eight-argument form one user's sign state.
 */
public class Sign_Entity {

	private String id;
	private String name;
	private String tags;
	private boolean isSelected;
	private String currentCount;
	private String totailCount;
	private String className;
	private String userId;
	private String userName;
	private String imgUrl;
	private String userType;
	private String signState;
	private String addDate;

	public Sign_Entity(String id, String name, String tags, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.tags = tags;
		this.isSelected = isSelected;
	}

	public Sign_Entity(String currentCount, String totailCount, String className) {
		super();
		this.currentCount = currentCount;
		this.totailCount = totailCount;
		this.className = className;
	}

	public Sign_Entity(String id, String userId, String userName, String imgUrl, String userType,
			String className, String signState, String addDate) {
		super();
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.imgUrl = imgUrl;
		this.userType = userType;
		this.className = className;
		this.signState = signState;
		this.addDate = addDate;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTags() {
		return tags;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public String getCurrentCount() {
		return currentCount;
	}

	public String getTotailCount() {
		return totailCount;
	}

	public String getClassName() {
		return className;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUserType() {
		return userType;
	}

	public String getSignState() {
		return signState;
	}

	public String getAddDate() {
		return addDate;
	}

	/**
	 * Returns name alone, so a spinner or list showing this object by toString shows it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
