/*
 * Creates a new album for the user. On start, a background task fetches the album categories, and
 * the spinner is filled with them; each selection stores the chosen category's id in classifyId.
 * The Create button checks that the title is not empty, then posts the title, description,
 * classifyId and user identity in a second background task. Each server reply becomes a message
 * code that the handler turns into a toast, and success finishes the activity with RESULT_CODE.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.NetUtils;
import com.example.json.common.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateMyAlbumActivity extends Activity implements View.OnClickListener {

	private Button btnBack, btnCreate;
	private EditText editName, editExplan;
	private Spinner spinnerClassify;
	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
	private GetUserInfo userInfo;
	/**
	 * Replaced as a whole once the categories load; spinner positions index into this same list,
	 * so it must stay the list the adapter holds.
	 */
	private List<ClassAlbum_Entity> albumClassifyList = new ArrayList<ClassAlbum_Entity>();
	/**
	 * Stays empty until the spinner reports a selection, and is sent as classifyID even when
	 * empty.
	 */
	private String classifyId = "";

	/**
	 * Message.what codes passed from the background tasks' onPostExecute to the handler below.
	 */
	private static final int OPERATION_SUCCESS = 300;
	private static final int OPERATION_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	/**
	 * Public because EditAlbumActivity also returns this code when it is closed with the back key.
	 */
	public static final int RESULT_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_my_album);
		initUI();
	}

	private void initUI() {
		userInfo = new GetUserInfo(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnCreate = (Button) findViewById(R.id.btnCreate);
		editName = (EditText) findViewById(R.id.editTitle);
		editExplan = (EditText) findViewById(R.id.editTxtContent);
		spinnerClassify = (Spinner) findViewById(R.id.spinnerClassify);

		btnBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);

		// The categories load asynchronously, so the listener below is attached before the adapter
		// exists.
		initData();
		spinnerClassify
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position maps straight into albumClassifyList, the adapter's own
						// backing list, so the id matches the shown entry.
						classifyId = albumClassifyList.get(position).getId();
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Stays empty if the request throws, and onPostExecute treats an empty reply as a
				// server error.
				String result = "";
				try {
					String methodName = "/ESEduMobileURL/MyClass/GetAlbumClassifyList.ashx";
					String requestUrl = userInfo.getServerBaseURL()
							+ methodName;
					result = NetWorkUtils.getRequestResult(requestUrl);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						// The handler's SERVER_ERROR case closes this screen without setting a
						// result.
						handler.sendEmptyMessage(SERVER_ERROR);
					} else {
						// A parse failure throws into the catch below and leaves the spinner
						// without an adapter.
						albumClassifyList = ClassAlbumList_Service
								.getClassAlbumClassifyList(result);
						// ArrayAdapter shows each entity through its toString().
						spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(
								CreateMyAlbumActivity.this,
								android.R.layout.simple_spinner_item,
								albumClassifyList);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinnerClassify.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnCreate:
			// Final so the anonymous AsyncTask can read the trimmed values.
			final String title = editName.getText().toString().trim();
			final String explan = editExplan.getText().toString().trim();
			// An empty title shows an inline error on the field, and no request is sent.
			if (TextUtils.isEmpty(title)) {
				int ecolor = ContextCompat.getColor(this, R.color.red); // whatever color you want
				String estring = "标题不能为空！";
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				// The span covers the whole message, from 0 to its length, so all of the error
				// text is drawn red.
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				editName.requestFocus();
				editName.setError(ssbuilder);
			} else {
				new AsyncTask<String, Integer, String>() {

					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							JSONObject ClientKey = new JSONObject();
							ClientKey.put("tokenKey",
									CreateLoginInfo.GetTokenKey(CreateMyAlbumActivity.this));
							ClientKey.put("userID", userInfo.getId());
							ClientKey.put("userName", userInfo.getName());
							ClientKey.put("loginName", userInfo.getLoginName());
							ClientKey.put("title", title);
							ClientKey.put("classifyID", classifyId);
							ClientKey.put("descrip", explan);
							String classifyName = "Children";
							String action = "createMyAlbumAction";
							String requestUrl = userInfo.getServerBaseURL()
									+ "/ESEduMobileURL/MyZone/MyAlbum.ashx";
							// The action name and the "Children" string are passed beside the JSON
							// payload.
							result = NetUtils.PostDataToServer(requestUrl,
									action, ClientKey, classifyName);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(CreateMyAlbumActivity.this, "服务器错误！",
										Toast.LENGTH_SHORT).show();
							} else if (result.equals("success")) {
								handler.sendEmptyMessage(OPERATION_SUCCESS);
							} else {
								handler.sendEmptyMessage(OPERATION_FALSE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_SUCCESS:
				Toast.makeText(CreateMyAlbumActivity.this, "创建成功！",
						Toast.LENGTH_SHORT).show();
				// Success hands RESULT_CODE and a "result" extra back to the caller.
				finishThisActivity();
				break;
			case OPERATION_FALSE:
				Toast.makeText(CreateMyAlbumActivity.this, "创建失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(CreateMyAlbumActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				CreateMyAlbumActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shared by the success path and the back key, so both give the caller the same code, 200.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		this.setResult(RESULT_CODE, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
