package com.es.es_edu.entity;

import android.widget.ImageView;

import com.es.es_edu.entity.study.teacher.CourseTotalAvgEntity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Image item keyed by id, also used as a named option, a chart point and a preview image. Only the
 * (id, title, imgURL, imgView) constructor sets title and imgView, and only the three-argument one
 * sets localPath. Every other field starts null, 0 or false until a constructor or setter fills it.
 */
public class Test_Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id; // id
	private String title; // 名称
	private String localPath; // 本地路径
	private String imgURL; // 网络URL	
	/**
	 * Holding this ImageView keeps the view, and the Context it references, reachable for as long
	 * as this entity is.
	 */
	private ImageView imgView;

	private String name; // 名称(列表、选择器中显示)
	private String code; // 选项代码
	private String typeId; // 分组类型
	private String classIds; // 该分组的班级id
	private List<CourseTotalAvgEntity> courseList; // 该分组的课程
	private File imageFile; // 图片本地缓存
	private int imageWidth;
	private int imageHeight;
	private int index; // 在图片列表中的位置
	private String xVal; // 图表点的x值
	private String yVal; // 图表点的y值
	private String status; // 图表点的波动状态
	private int imgId; // 图片资源id
	private CharSequence spanText; // 带格式的说明文字
	private boolean isFinish;
	private boolean isSelect;

	public Test_Entity(String id, String imgURL) {
		super();
		this.id = id;
		this.imgURL = imgURL;
	}

	public Test_Entity(String id, String imgURL, String localPath) {
		super();
		this.id = id;
		this.imgURL = imgURL;
		this.localPath = localPath;
	}
	
	public Test_Entity(String id, String title, String imgURL,
			ImageView imgView) {
		super();
		this.id = id;
		this.title = title;
		this.imgURL = imgURL;
		this.imgView = imgView;
	}

	public Test_Entity() {
		super();
	}

	public Test_Entity(String id, String name, String code, boolean isSelect) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.isSelect = isSelect;
	}

	public Test_Entity(String id, String name, String typeId, String classIds,
			boolean isSelect) {
		super();
		this.id = id;
		this.name = name;
		this.typeId = typeId;
		this.classIds = classIds;
		this.isSelect = isSelect;
	}

	public Test_Entity(String id, String name, String code, int imgId,
			boolean isSelect) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.imgId = imgId;
		this.isSelect = isSelect;
	}

	public Test_Entity(CharSequence spanText, boolean isSelect) {
		super();
		this.spanText = spanText;
		this.isSelect = isSelect;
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

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	
	public ImageView getImgView() {
		return imgView;
	}

	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}
	
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getClassIds() {
		return classIds;
	}

	public List<CourseTotalAvgEntity> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<CourseTotalAvgEntity> courseList) {
		this.courseList = courseList;
	}

	public File getImageFile() {
		return imageFile;
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getXVal() {
		return xVal;
	}

	public void setXVal(String xVal) {
		this.xVal = xVal;
	}

	public String getYVal() {
		return yVal;
	}

	public void setYVal(String yVal) {
		this.yVal = yVal;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getImgId() {
		return imgId;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Returns the name alone, so a spinner showing this object by toString shows the name, or null
	 * for an entity built without one.
	 */
	@Override
	public String toString() {
		return name;
	}

}
