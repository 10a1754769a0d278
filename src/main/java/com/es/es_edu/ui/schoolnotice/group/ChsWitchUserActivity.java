/*
 * Lets the user pick who receives a school notice: classes grouped by grade, each with teacher,
 * student and parent flags, plus saved groups and typed phone numbers. initData runs the server
 * request off the main thread and passes the parsed lists to the Handler. Its LOAD_DATA branch
 * builds the three adapters and restores earlier choices from static fields of AddSchoolNotice.
 * Grade and select-all clicks edit the shared listMClass, then ask the Handler to refresh. Leaving
 * by back, save or the Back key runs getSelect, which rewrites those static fields and a summary
 * string before returning result code 200.
 */
package com.es.es_edu.ui.schoolnotice.group;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.CommonGroupAdapter;
import com.es.es_edu.adapter.SchoolClassAdapter;
import com.es.es_edu.adapter.SchoolGradeAdapter;
import com.es.es_edu.customview.FullListView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.entity.notice.temp.CommonGroup;
import com.es.es_edu.service.ClassService;
import com.es.es_edu.service.NoticeTempService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.schoolnotice.AddSchoolNotice;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 功能： 选择哪些小孩的家长【学校】
 */
public class ChsWitchUserActivity extends AppCompatActivity implements OnClickListener{

	/**
	 * Anchor view for showing the popup at the bottom of the screen.
	 */
	private ScrollView scrollView;	
	
	private Button btnBack;		// 返回
	private Button btnCustom;	// 自定义群组
	private Button btnSave;		// 保存
	// 标题，选择全部
	private TextView txtSchool;
	private CheckBox cbSlctAll;
	//年级
	private LinearLayout llGrade;
	private FullListView listViewGrade;
	//班级
	private LinearLayout llClass;
	private FullListView listViewClass;
	private SchoolClassAdapter classAdapter = null;
	private SchoolGradeAdapter gradeAdapter = null;
	/**
	 * Every class the server returned. The grade callback adds these same objects to listMClass,
	 * so flag changes made through listMClass also show on entries here.
	 */
	private List<Class_Entity> listAllClass = null;
	private List<Class_Entity> listAllGrade = null;
	/**
	 * Classes currently shown in the class list. getSelect reads only this list, so a class is
	 * sent only if it is here with at least one flag set.
	 */
	private List<Class_Entity> listMClass = null;
	//群组
	private FullListView listViewGroup;
	private CommonGroupAdapter groupAdapter = null;
	/**
	 * Saved groups; each CommonGroup carries its own selected state, which getSelect reads.
	 */
	private List<CommonGroup> listGroup = null;	
	//其他
	private EditText editText;
	//弹出窗口
	private LayoutInflater inflaterGroup;
	private PopupWindow popWinGroup;
	private Button popBtnGroup;	// 群组
	private Button popBtnUser; 	// 通讯录
	private Button popBtnCancel;
	private String schoolName = "";	
	private GetUserInfo userInfo = null;
	private Intent intent = null;
	
	/**
	 * Summary text built by getSelect and copied to AddSchoolNotice.resultInfo.
	 */
	private String slctResult = "";	// 选择结果
	
    /**
     * Request codes for startActivityForResult; a result code of 200 from GROUP_REQ or
     * OPEN_COMMON_CODE reloads the group list.
     */
    private static final int GROUP_REQ = 1;
    private static final int OTHER_REQ = 2;
    private static final int OPEN_COMMON_CODE = 3;// 点击群组后，自定义群组的请求码
    private static final int RELOAD_GROUP = 16;
    
    // Handler的标识符
    private static final int SERVER_ERROR = 11;    	
    /**
     * LOAD_DATA carries arg1 = 1 on a group-only reload and 0 on the first full load.
     */
    private static final int LOAD_DATA = 12;
    private static final int RE_LOAD_DATA = 13;
    private static final int CHECK_ALL = 14;
    private static final int CANCEL_ALL = 15;
    /**
     * ALL_GRADE, SELECT_GRADE and UPDATE_CLASS all just refresh the class list.
     */
    private static final int ALL_GRADE = 18;
    private static final int SELECT_GRADE = 19;
    private static final int UPDATE_CLASS = 20;
    /**
     * Ids of grades whose classes have been copied into listMClass; key and value are the same id,
     * so it works as a set.
     */
    private Map<String,String> gradeIdMap = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chs_witch_user);
		init();	
	}
	
	/** 初始化控件、参数 */
	private void init() {
		// Registered with ExitApplication along with the app's other activities.
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		gradeIdMap = new HashMap<String, String>();
		
		listAllClass = new ArrayList<Class_Entity>();
		listAllGrade = new ArrayList<Class_Entity>();
		listMClass = new ArrayList<Class_Entity>();
		listGroup = new ArrayList<CommonGroup>();
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnCustom = (Button) findViewById(R.id.btnCustom);
		btnSave = (Button) findViewById(R.id.btnSave);		
		txtSchool = (TextView) findViewById(R.id.txtSchool);
		cbSlctAll = (CheckBox) findViewById(R.id.cbSlctAll);
		
		llGrade = (LinearLayout) findViewById(R.id.llGrade);
		llClass = (LinearLayout) findViewById(R.id.llClass);
		listViewGrade = (FullListView) findViewById(R.id.listViewGrade);
		listViewClass = (FullListView) findViewById(R.id.listViewClass);
		
		listViewGroup = (FullListView) findViewById(R.id.listViewGroup);
		
		editText = (EditText) findViewById(R.id.editText);
		// Prefilled with the numbers kept from the last visit; getSelect writes the edited text
		// back to AddSchoolNotice.tels.
		editText.setText(AddSchoolNotice.tels.trim());
		
		// 绑定弹出窗口
		inflaterGroup = LayoutInflater.from(this);		
		View viewGroup = inflaterGroup.inflate(R.layout.popwin_open_group, null);
		popBtnGroup = (Button) viewGroup.findViewById(R.id.popBtnGroup);
		popBtnUser = (Button) viewGroup.findViewById(R.id.popBtnUser);
		popBtnCancel = (Button) viewGroup.findViewById(R.id.popBtnCancel);
		
		popBtnGroup.setOnClickListener(this);
		popBtnUser.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);
		
		// Full-screen popup; a background drawable is set and outside touches are enabled so a tap
		// outside can dismiss it.
		popWinGroup = new PopupWindow(viewGroup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWinGroup.setAnimationStyle(R.style.popup_animation);
		popWinGroup.setBackgroundDrawable(new BitmapDrawable(null,""));
		popWinGroup.setOutsideTouchable(true);
		popWinGroup.setFocusable(true);
		
		// 事件
		cbSlctAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked gives the new
				// state.
				if (cbSlctAll.isChecked()) {
					handler.sendEmptyMessage(CHECK_ALL);
				} else {
					handler.sendEmptyMessage(CANCEL_ALL);
				}
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
				
		btnCustom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWinGroup.isShowing()) {
					popWinGroup.dismiss();
				} else {
					popWinGroup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save and Back share finishThisActivity, so either one keeps the current
				// selection.
				finishThisActivity();
			}
		});
		
		// First load: "false" asks for grades, classes, school name and groups together.
		initData("false");
	}
	
	/** 获取数据 */
	private void initData(String isReloadGroup) {
		new AsyncTask<String, Integer, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				// Stays empty if building or sending the request throws, which onPostExecute
				// reports as SERVER_ERROR.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ChsWitchUserActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("isReloadGroup", isReloadGroup);
					String classifyName = "Children";
					String action = "schoolGradeClass";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/SchoolNotice/NoticeYnSdjjy_1.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (!TextUtils.isEmpty(result)) {
						// Group-only reload sends arg1 = 1 so LOAD_DATA rebuilds the adapters but
						// skips restoring saved class choices; sendEmptyMessage leaves arg1 at 0.
						if (!TextUtils.isEmpty(isReloadGroup) && isReloadGroup.equals("true")) {
							listGroup = NoticeTempService.getGroupList(result);
							handler.sendMessage(handler.obtainMessage(LOAD_DATA, 1, 0));
						} else {
							listAllClass = ClassService.getSchoolClassList(result);
							listAllGrade = ClassService.getSchoolGradeList(result);
							schoolName = ClassService.getSchoolName(result);
							
							listGroup = NoticeTempService.getGroupList(result);
							
							handler.sendEmptyMessage(LOAD_DATA);
						}
						
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure shows the same server error toast as an empty reply.
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}
	
	/** 处理Handler事件 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case LOAD_DATA:
				txtSchool.setText(schoolName);
				if(listAllGrade.size() == 0){//没有找到年级
					Toast.makeText(ChsWitchUserActivity.this, "未找到任何年级!", Toast.LENGTH_SHORT).show();
				}
				classAdapter = new SchoolClassAdapter(ChsWitchUserActivity.this, listMClass, "class");
				classAdapter.setSelectedCallBack(new SchoolClassAdapter.SelectedCallBack() {
					@Override
					public void onSelect(int pos, String mTag, boolean isSelect) {
						if(mTag.equals("teacher")){
							listMClass.get(pos).setTeacherCheck(isSelect);
						}else if(mTag.equals("student")){
							listMClass.get(pos).setStudentCheck(isSelect);
						}else if(mTag.equals("parent")){
							listMClass.get(pos).setParentCkeck(isSelect);
						}
					}
				});
				listViewClass.setAdapter(classAdapter);
				
				gradeAdapter = new SchoolGradeAdapter(ChsWitchUserActivity.this, listAllGrade, "grade");
				gradeAdapter.setSelectedCallBack(new SchoolGradeAdapter.SelectedCallBack() {
					@Override
					public void onSelect(int pos, String witch, String mTag,
							boolean checkStatus, boolean isSelect, boolean isAll) {
						// 参数判断
						final String mGradeId = listAllGrade.get(pos).getId();
						boolean isHasGradeId = gradeIdMap.containsKey(mGradeId);
						String tag = "";
						if(witch.equals("all")){
							if(checkStatus){//选择了
								if(isHasGradeId){
									tag = "check";
								}else{
									tag = "addupdate";
								}
							}else{
								if(isSelect){
									tag = "cancel";
								}else{
									tag = "remove";
								}
							}
						}else{
							if(checkStatus){//选择了
								if(isHasGradeId){
									if(isAll){
										tag = "check";
									}else{
										tag = "cancel";
									}
								}else{
									tag = "add";
								}
							}else{
								if(isAll){
									tag = "check";
								}else{
									tag = "remove";
								}
							} 
						}
						
						if(tag.equals("add")||tag.equals("addupdate")){
							// 从所有班级中找此年级的班级,并添加到班级集合中
							for (int i = 0; i < listAllClass.size(); i++) {
								if(mGradeId.equals(listAllClass.get(i).getGradeId())){
									boolean isHas = false;//集合中是否存在
									String tmpId = listAllClass.get(i).getId();
									for (int j = 0; j < listMClass.size(); j++) {
										String mid = listMClass.get(j).getId();
										if(tmpId.equals(mid)){
											isHas=true;
											break;
										}
									}
									if(!isHas){//如果集合中不存在才加入到集合里面
										listMClass.add(listAllClass.get(i));
									}
								}
							}
							// Second pass sets flags for every class of the grade, including ones
							// already present. Example: grade G with classes C1 and C2, first
							// plain click gives "add", both are appended with all flags false, and
							// G goes into gradeIdMap.
							for (int i = 0; i < listMClass.size(); i++) {
								if(mGradeId.equals(listMClass.get(i).getGradeId())){
									if(tag.equals("add")){
										listMClass.get(i).setParentCkeck(false);
										listMClass.get(i).setStudentCheck(false);
										listMClass.get(i).setTeacherCheck(false);
									}else{
										listMClass.get(i).setParentCkeck(true);
										listMClass.get(i).setStudentCheck(true);
										listMClass.get(i).setTeacherCheck(true);
									}
								}
							}
							//加入map集合
							if(!gradeIdMap.containsKey(mGradeId)){
								gradeIdMap.put(mGradeId, mGradeId);
							}
							
						}else if(tag.equals("remove")){
							// 从班级集合中移除该年级的班级
							for (int i = listMClass.size()-1; i >=0; i--) {
								if(mGradeId.equals(listMClass.get(i).getGradeId())){
									listMClass.remove(i);
								}
							}
							if(gradeIdMap.containsKey(mGradeId)){//如果存在则移除
								gradeIdMap.remove(mGradeId);
							}
							
						}else if(tag.equals("check")){
							for (int i = 0; i < listMClass.size(); i++) {
								if(mGradeId.equals(listMClass.get(i).getGradeId())){
									listMClass.get(i).setParentCkeck(true);
									listMClass.get(i).setStudentCheck(true);
									listMClass.get(i).setTeacherCheck(true);
								}
							}
						}else if(tag.equals("cancel")){
							for (int i = 0; i < listMClass.size(); i++) {
								if(mGradeId.equals(listMClass.get(i).getGradeId())){
									listMClass.get(i).setParentCkeck(false);
									listMClass.get(i).setStudentCheck(false);
									listMClass.get(i).setTeacherCheck(false);
								}
							}
						}
						
						// Every action ends with a class-list refresh through the Handler.
						handler.sendEmptyMessage(UPDATE_CLASS);
					}
				});
				listViewGrade.setAdapter(gradeAdapter);
				
				//判断groupId是否选择，再更新
				if(AddSchoolNotice.listSlctGroupId != null && AddSchoolNotice.listSlctGroupId.size() > 0){
					for (int i = 0; i < listGroup.size(); i++) {
						CommonGroup mGroup = listGroup.get(i);
						String tmpGroupId = mGroup.getComId();
						for(Map.Entry<String, String> entry : AddSchoolNotice.listSlctGroupId.entrySet()){
							String mGroupId = entry.getKey();
							if(tmpGroupId.equals(mGroupId)){
								listGroup.get(i).setSlcted(true);
								break;
							}
						}
					}
				}
				
				groupAdapter = new CommonGroupAdapter(ChsWitchUserActivity.this, listGroup);
				groupAdapter.setSelectedCallBack(new CommonGroupAdapter.SelectedCallBack() {
					@Override
					public void selectPosition(int position) {
						// Tapping a group opens its members; a 200 result reloads the groups.
						intent = new Intent(ChsWitchUserActivity.this, ViewGroupUserActivity.class);
						intent.putExtra("group_id", listGroup.get(position).getComId());
						startActivityForResult(intent, OPEN_COMMON_CODE);
					}
				});
				listViewGroup.setAdapter(groupAdapter);
				
				// 关于班级的设置
				if (msg.arg1 == 0 && AddSchoolNotice.listClassId.size() > 0) {
					// 设置班级列表
					
					//选择年级
					for(int i=0;i<listAllGrade.size();i++){
						String tmpId = listAllGrade.get(i).getId();
						for(int j=0;j<AddSchoolNotice.listClassId.size();j++){
							String mGradeId = AddSchoolNotice.listClassId.get(j).getGradeId();
							if(tmpId.equals(mGradeId)){
								listAllGrade.get(i).setChecked(true);
								break;
							}
						}
					}
					gradeAdapter.notifyDataSetChanged();
					listMClass.addAll(0, AddSchoolNotice.listClassTmpId);
					// 设置教师、学生、家长
					for (int i = 0; i < listMClass.size(); i++) {
						String tmpClassId = listMClass.get(i).getId();
						for (int j = 0; j < AddSchoolNotice.listClassId.size(); j++) {
							String mId = AddSchoolNotice.listClassId.get(j).getId();
							if(mId.equals(tmpClassId)){
								String userTypes = AddSchoolNotice.listClassId.get(j).getUserTypes();
								// userTypes is a comma list of type codes such as "2,4", which
								// sets the teacher and parent flags for that class.
								String[] types = userTypes.split(",");
								for (int k = 0; k < types.length; k++) {
									String mType = types[k];			
									if(mType.equals("2")){
										listMClass.get(i).setTeacherCheck(true);
									}else if(mType.equals("3")){
										listMClass.get(i).setStudentCheck(true);
									}else if(mType.equals("4")){
										listMClass.get(i).setParentCkeck(true);
									}
								}
								break;
							}
						}
					}
					classAdapter.notifyDataSetChanged();
				}
				break;
			case CHECK_ALL:
				// Select-all replaces the shown classes with every class, sets every flag, and
				// marks each grade as both all and selected.
				listMClass.clear();
				listMClass.addAll(0, listAllClass);
				for (int i = 0; i < listMClass.size(); i++) {
					listMClass.get(i).setTeacherCheck(true);
					listMClass.get(i).setStudentCheck(true);
					listMClass.get(i).setParentCkeck(true);
				}
				for(int i=0;i<listAllGrade.size();i++){
					listAllGrade.get(i).setAll(true);
					listAllGrade.get(i).setSelect(true);
				}
				gradeAdapter.notifyDataSetChanged();
				classAdapter.notifyDataSetChanged();
				break;
			case SERVER_ERROR:
				Toast.makeText(ChsWitchUserActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				break;
			case RELOAD_GROUP:
				groupAdapter.notifyDataSetChanged();
				break;
			case CANCEL_ALL:	
				// Deselect-all empties the shown classes and the grade set, then clears both grade
				// flags.
				listMClass.clear();
				gradeIdMap.clear();
				listMClass.removeAll(listAllClass);
				for(int i=0;i<listAllGrade.size();i++){
					listAllGrade.get(i).setAll(false);
					listAllGrade.get(i).setSelect(false);
				}
				gradeAdapter.notifyDataSetChanged();
				classAdapter.notifyDataSetChanged();
				break;
			case ALL_GRADE:
				classAdapter.notifyDataSetChanged();
				break;
			case SELECT_GRADE:
				classAdapter.notifyDataSetChanged();
				break;
			case UPDATE_CLASS:
				classAdapter.notifyDataSetChanged();
				break;
			}
			return false;
		}
	});
	
	/** 获取选择结果 */
	private void getSelect() {		
		// Comma-separated ids of classes with each flag set; a class id appears in every list
		// whose flag it has.
		StringBuilder mTeacherClassID = new StringBuilder(); //保存、发送
		StringBuilder mStudentClassID = new StringBuilder(); //保存、发送
		StringBuilder mParentClassID = new StringBuilder(); //保存、发送		
		StringBuilder mTeaName = new StringBuilder();	//显示
		StringBuilder mStuName = new StringBuilder();	//显示
		StringBuilder mParName = new StringBuilder();	//显示
		// Every call starts from a blank summary and zero counts.
		slctResult = "";
		
		int numTeacher = 0;		// TODO 注意这个字段统计
		int numStudent = 0;		// TODO 注意这个字段统计
		int numParent = 0;		// TODO 注意这个字段统计
		int numOther = 0;
		
		// The static selections are rebuilt from scratch each time, so repeated calls don't pile
		// up duplicates.
		AddSchoolNotice.listSlctGroupId.clear();	// 先初始化，避免重复读取
		AddSchoolNotice.listClassId.clear();	// 先初始化，避免重复读取
		AddSchoolNotice.listClassTmpId.clear();
		
		for (int i = 0; i < listMClass.size(); i++) {
			// Type codes for this class, joined by commas in teacher, student, parent order, for
			// example "2,3" when only teacher and student are set.
			StringBuilder tempType = new StringBuilder();			
			if(listMClass.get(i).isTeacherCheck()){
				if(tempType.length()>0){
					tempType.append(",");
				}
				tempType.append("2");//教师类型
				
				if(mTeacherClassID.length()>0) {
					mTeacherClassID.append(",");
				}
				mTeacherClassID.append(listMClass.get(i).getId());
				// Adds the class's teacher count, with a blank count read as 0; the student and
				// parent branches below count the same way.
				numTeacher = numTeacher+Integer.parseInt(TextUtils.isEmpty(listMClass.get(i).getTeacherNum().trim())?"0":listMClass.get(i).getTeacherNum().trim());
			}
			if(listMClass.get(i).isStudentCheck()){
				if(tempType.length()>0){
					tempType.append(",");
				}
				tempType.append("3");//学生类型
				
				if(mStudentClassID.length()>0) {
					mStudentClassID.append(",");
				}
				mStudentClassID.append(listMClass.get(i).getId());
				numStudent = numStudent+Integer.parseInt(TextUtils.isEmpty(listMClass.get(i).getStudentNum().trim())?"0":listMClass.get(i).getStudentNum().trim());
			}
			if(listMClass.get(i).isParentCkeck()){
				if(tempType.length()>0){
					tempType.append(",");
				}
				tempType.append("4");//家长类型
				
				if(mParentClassID.length()>0) {
					mParentClassID.append(",");
				}
				mParentClassID.append(listMClass.get(i).getId());
				numParent = numParent+Integer.parseInt(TextUtils.isEmpty(listMClass.get(i).getParentNum().trim())?"0":listMClass.get(i).getParentNum().trim());
			}
			
			// Only classes with at least one flag are saved. listClassTmpId keeps the full entity
			// for restoring the list later, while listClassId keeps just the class id, grade id
			// and type codes.
			if(tempType.length()>0){
				AddSchoolNotice.listClassTmpId.add(listMClass.get(i));
				AddSchoolNotice.listClassId.add(new Class_Entity(listMClass.get(i).getId(),//班级Id
															listMClass.get(i).getGradeId(),//年级Id
															tempType.toString()));//类型
			}
		}
		
		// Saves each selected group's comId as both key and value.
		for(int i=0;i<listGroup.size();i++){
			if(listGroup.get(i).isSlcted()){
				AddSchoolNotice.listSlctGroupId.put(listGroup.get(i).getComId(), listGroup.get(i).getComId());
			}
		}
		
		int numGroup = AddSchoolNotice.listSlctGroupId.size();
		
		String tel = editText.getText().toString().trim();
		
		// Full-width commas are turned into ASCII commas before splitting. The count is the number
		// of pieces, so "a,b" gives 2, and a trailing comma adds nothing because split drops
		// trailing empty strings.
		if(!TextUtils.isEmpty(tel)){
			tel = tel.replace("，", ",");
			if(tel.contains(",")){
				
			}
			String phones[] = tel.split(",");
			numOther = phones.length;
		}
		AddSchoolNotice.tels = tel;
		
		// The custom count is the size of AddSchoolNotice.listOther, which this class only reads.
		slctResult = "教师("+numTeacher+") 学生("+numStudent+") 家长("+numParent+") 分组("+numGroup+") 自定义("+AddSchoolNotice.listOther.size()+") 其他("+numOther+")";
		AddSchoolNotice.resultInfo = slctResult;//传给编写通知页面
	}

	@Override
	public void onClick(View v) {
		// The popup closes before any action; the cancel button has no case, so it only closes the
		// popup.
		if(popWinGroup.isShowing()){
			popWinGroup.dismiss();
		}		
		switch(v.getId()) {		
		case R.id.popBtnGroup:
			intent = new Intent(this, GroupListActivity.class);
			startActivityForResult(intent, GROUP_REQ);
			break;
		case R.id.popBtnUser:
			intent = new Intent(this, ChsOtherActivity.class);
			startActivityForResult(intent, OTHER_REQ);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){finishThisActivity();}return super.onKeyDown(keyCode, event);}

	/** 保存选择结果并返回上一页面 */
	private void finishThisActivity(){
		// getSelect runs before finish so the AddSchoolNotice fields already hold the choice when
		// the caller gets result 200 with "result" set to "success".
		getSelect();
		Intent intent = new Intent();		
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Returning from the group list or a group's members with 200 reloads only the group list;
		// a 200 from ChsOtherActivity triggers nothing here.
		if(requestCode == GROUP_REQ && resultCode == 200) {			
			initData("true");			
		} else if(requestCode == OTHER_REQ && resultCode == 200) {			
			
		}else if(requestCode == OPEN_COMMON_CODE && resultCode == 200) {
			initData("true");
		}
	}	
}
