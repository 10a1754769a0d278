/*
 * Shows the class menu after asking the server for the user's type, then opens a different screen
 * for each tapped entry depending on that type. onCreate reads the user and class IDs, wires the
 * back button, and starts initRight, whose background request ends by sending either SERVER_ERROR
 * or REFRESH_UI to the handler. The handler runs on the main thread, builds the six menu entries,
 * attaches the adapter, and installs the click routing. For user type "4" it also starts initData,
 * a second request whose only effect is to set hasMoreStudent.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.es.es_edu.adapter.MyClassAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MyClass_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myclass.errexam.ExamSubjectActivity;
import com.es.es_edu.ui.myclass.exercise.ClsExerciseActivity;
import com.es.es_edu.ui.myclass.notice.ClassNotice_Activity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的班级。
 * */
public class MyClassActivity extends Activity {
	/**
	 * Message codes for the handler; SERVER_ERROR closes the screen and REFRESH_UI builds the
	 * menu.
	 */
	private static final int SERVER_ERROR = 10;// 服务器错误
	private static final int REFRESH_UI = 11;// 刷新UI

	private Button btnBack;// 返回
	private ListView listView;// ListView

	private MyClassAdapter adapter;
	/**
	 * Filled only when REFRESH_UI arrives, so the list stays empty and nothing can be tapped until
	 * the user type is known.
	 */
	List<MyClass_Entity> dataList = new ArrayList<MyClass_Entity>();
	private Intent intent;
	private GetUserInfo userInfo;
	/**
	 * userType stays empty until initRight gets a non-empty reply, and REFRESH_UI is only sent in
	 * that case, so the click routing always sees a non-empty value.
	 */
	private String userType = "", userID = "", classID = "";// 用户ID和类型
	private boolean hasMoreStudent = false;// 是否有多个学生，true：多个学生；false：一个学生。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class);
		ExitApplication.getInstance().addActivity(this);

		userInfo = new GetUserInfo(this);
		userID = userInfo.getId();
		classID = userInfo.getClassID();// 获取班级ID

		// listView must be looked up before REFRESH_UI arrives, because the handler attaches the
		// adapter to it.
		initUI();
		// 首先判断用户类型
		initRight();
	}

	// 获取用户权限
	private void initRight() {
		// The request runs on a worker thread; any exception leaves result as "", which
		// onPostExecute treats as a server error.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyClassActivity.this));
					ClientKey.put("userId", userInfo.getId());

					// "Children" is passed to NetUtils as the parameter name that wraps the JSON
					// body holding the token and user id.
					String classifyName = "Children";// 参数名称
					String action = "getUserType";
					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/UserInfo/UserStatusYnSdjjy.ashx";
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
					// The whole response text becomes the user type, for example "4", with no
					// further parsing.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						userType = result;
						handler.sendEmptyMessage(REFRESH_UI);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void initUI() {
		// Title
		btnBack = (Button) findViewById(R.id.activity_my_class_btnBack);
		// 内容
		listView = (ListView) findViewById(R.id.activity_my_class_listView);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyClassActivity.this.finish();
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:// 服务器错误
				Toast.makeText(MyClassActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				// The menu cannot be built without a user type, so a failed request closes the
				// screen after the toast.
				finish();
				break;
			case REFRESH_UI:// 刷新UI
				// List[0]
				dataList.add(new MyClass_Entity(R.drawable.icon_my_class_notice, "班级通知", "1", "class_notice"));
				// List[1]
				dataList.add(new MyClass_Entity(R.drawable.icon_my_class_album, "班级相册", "2", "class_alubm"));
				// List[2]
				dataList.add(new MyClass_Entity(R.drawable.icon_my_class_share, "班级共享", "3", "class_share"));
				// List[3]
				dataList.add(new MyClass_Entity(R.drawable.icon_o_video_tag, "班级活动", "4", "class_active"));
				// List[4]
				dataList.add(new MyClass_Entity(R.drawable.icon_choose_tk, "作业错题集", "5", "class_err_hw"));
				// List[5]
				dataList.add(new MyClass_Entity(R.drawable.icon_my_suggest_f, "考试错题集", "6", "class_err_exam"));
				// 判断用户类型
				if (userType.equals("4")) {// 老师
					// Only type "4" triggers the second request; the menu is built right away and
					// does not wait for its answer.
					initData();
				}

				adapter = new MyClassAdapter(MyClassActivity.this, dataList);
				listView.setAdapter(adapter);

				// ListView的点击事件
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The entity comes back from the adapter by position, and its tag is
						// trimmed before being compared.
						MyClass_Entity temp = (MyClass_Entity) parent.getItemAtPosition(position);
						String tags = temp.getTags().trim();// 标识
						String flag = temp.getFlag();
						if (tags.equals("1")) {// 班级通知
							// 角色判断
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ClassNotice_Activity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								intent.putExtra("selectedType", flag);
								startActivity(intent);
							}
						} else if (tags.equals("2")) {// 班级相册
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ClassAlbumList_Activity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								intent.putExtra("selectedType", flag);
								startActivity(intent);
							}
						} else if (tags.equals("3")) {// 班级共享
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ClassShare_Activity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								intent.putExtra("selectedType", flag);
								startActivity(intent);
							}
						} else if (tags.equals("4")) {// 班级活动
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ClsExerciseActivity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								intent.putExtra("selectedType", flag);
								startActivity(intent);
							}
						} else if (tags.equals("5")) {// 作业错题集
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ClassErrExmActivity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								// The literal equals this entry's flag, so the result matches the
								// branches that pass flag.
								intent.putExtra("selectedType", "class_err_hw");
								startActivity(intent);
							}
						} else if (tags.equals("6")) {// 考试错题集
							if ((!TextUtils.isEmpty(userType) && userType.equals("3"))
									|| (!TextUtils.isEmpty(userType) && userType.equals("4"))) {// 班主任和老师
								intent = new Intent(MyClassActivity.this, ExamSubjectActivity.class);
								intent.putExtra("classID", classID);// 传班级ID
								startActivity(intent);
							} else {// 学生和家长
								intent = new Intent(MyClassActivity.this, ChooseClassActivity.class);
								intent.putExtra("selectedType", "class_err_exam");
								startActivity(intent);
							}
						}
					}
				});
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	// 判断是否有多个学生
	private void initData() {
		// Sends userID and userType to a different endpoint, using the same request shape as
		// initRight.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MyClassActivity.this));
					ClientKey.put("userID", userID);
					ClientKey.put("userType", userType);

					String classifyName = "Children";// 参数名称
					String action = "hasMoreStudent";
					String addSuggestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/GetClassInfo.ashx";
					result = NetUtils.PostDataToServer(addSuggestUrl, action, ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// 返回true表示多个学生
					if (result.equals("true")) {// 多个学生
						hasMoreStudent = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

}
