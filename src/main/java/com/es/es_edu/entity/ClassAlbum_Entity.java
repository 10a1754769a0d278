/*
 * Album record with four constructors for different uses: full detail with user, class and
 * category ids; a list item with a cover and photo count; a bare id and title; and id, title,
 * category and description. Fields a constructor doesn't take stay null. toString returns the
 * title, so any display that calls toString shows the album's title.
 */
package com.es.es_edu.entity;

public class ClassAlbum_Entity {
	/**
	 * Capitalised field name, reached through getClassId and setClassId.
	 */
	private String ClassId;
	private String id;
	private String title;
	private String classifyId;
	private String descripContent;
	private String addDate;	
	private String userId;
	private String photoCount;
	private String coverImgUrl;
	/**
	 * Parameter order differs from field order: userId comes before addDate, and ClassId comes
	 * last.
	 */
	public ClassAlbum_Entity(String id, String title, String descripContent,
			String userId, String addDate, String coverImgUrl,String classifyId,String ClassId) {
		super();
		this.id = id;
		this.title = title;
		this.descripContent = descripContent;
		this.userId = userId;
		this.addDate = addDate;
		this.coverImgUrl = coverImgUrl;
		this.classifyId = classifyId;
		this.ClassId = ClassId;
	}
	
	/**
	 * This is the only constructor that sets photoCount.
	 */
	public ClassAlbum_Entity(String id, String title, String addDate,String coverImgUrl,String  photoCount) {
		super();
		this.id = id;
		this.title = title;
		this.addDate = addDate;
		this.coverImgUrl = coverImgUrl;
		this.photoCount = photoCount;
	}
	
	public ClassAlbum_Entity(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	/**
	 * Four-string form; the third argument is classifyId and the fourth is descripContent.
	 */
	public ClassAlbum_Entity(String id,String title,String classifyId,String descripContent) {
		super();
		this.id = id;
		this.title = title;
		this.classifyId = classifyId;
		this.descripContent = descripContent;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescripContent() {
		return descripContent;
	}
	public void setDescripContent(String descripContent) {
		this.descripContent = descripContent;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}
	
	public String getClassifyId() {
		return classifyId;
	}
	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}
	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		this.ClassId = classId;
	}

    /**
     * 照片数量
     */
	public String getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}



	/**
	* 重写toString()方法 返回相册标题
	*/
	@Override
	public String toString() {
		// Returns the title field as it is, which is null if null was passed as the title.
		return this.getTitle();
	}

}
