/*
 * Edits one existing diary entry. onCreate reads the entry's id, title and content from the
 * launching intent and pre-fills two fields. On save, onClick checks both trimmed fields and then
 * starts a background task that posts a JSON body to the server. The task turns the reply into one
 * of three message codes for the handler, which shows a toast. Only a "success" reply closes the
 * screen with RESULT_CODE, so MyDiaryDetailActivity can chain its own close; the back key and back
 * button finish with no result set.
 */
package com.es.es_edu.ui.me.mydiary;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import org.json.JSONObject;

public class EditMyDiaryActivity extends Activity implements View.OnClickListener {
	// 成功
	private final static int SAVE_SUCCESS = 300;

	// 失败
	private final static int SAVE_FALSE = 400;

	// 服务器故障
	private final static int SERVER_ERROR = 500;

	// 标志：用于控制返回该Activity的上一Activity（即主窗体）进行刷新
	public final static int RESULT_CODE = 200;

	private EditText editTitle, editContent;
	/**
	 * Filled from intent extras in onCreate, so the "" defaults are replaced by whatever
	 * getStringExtra returns, which is null for an absent key; getDiaryId is never shown and is
	 * only sent back in the request body.
	 */
	private String getTitle = "", getContent = "", getDiaryId = "";
	private Button btnBack, btnSave;
	/**
	 * Created in onCreate and read later by the background task for the user id, the user name and
	 * the server base URL, so onCreate must run before any save.
	 */
	private GetUserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my_diary);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);

		// 获取从上一Activity传递过来的值
		this.getDiaryId = getIntent().getStringExtra("diaryId");
		// The keys match the ones MyDiaryDetailActivity puts on its edit intent; a renamed key on
		// either side leaves the field empty.
		this.getTitle = getIntent().getStringExtra("diaryTitle");
		this.getContent = getIntent().getStringExtra("diaryContent");

		// *********************获取页面控件********************
		this.editTitle = (EditText) findViewById(R.id.editTitle);
		this.editContent = (EditText) findViewById(R.id.editContent);

		// 初始化显示从上一控件传递过来的值
		this.editTitle.setText(this.getTitle);
		this.editContent.setText(this.getContent);

		this.btnBack = (Button) findViewById(R.id.btnBack);
		this.btnSave = (Button) findViewById(R.id.BtnSave);
		// *********************获取页面控件********************

		// *********************设置控件监听********************
		this.btnBack.setOnClickListener(this);
		this.btnSave.setOnClickListener(this);
		// *********************设置控件监听********************
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes; repeats from a held key go to
		// super. No result is set, so the caller gets the default cancel result and stays open.
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Used only on a successful save; MyDiaryDetailActivity compares the code with 200 and the
	 * text with "seccess" exactly, so both must keep this spelling for the chained close to work.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(RESULT_CODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSave:
			// Trimmed here, so whitespace-only input counts as empty and the trimmed text is what
			// gets sent.
			String title = this.editTitle.getText().toString().trim();
			String content = this.editContent.getText().toString().trim();
			// The title is checked first, so if both fields are empty only the title gets the
			// error. A foreground span over the whole message colours it red, and focus moves to
			// the field at fault.
			if (TextUtils.isEmpty(title)) {
				String estring = "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01";
				int ecolor = getResources().getColor(R.color.red);
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				this.editTitle.requestFocus();
				this.editTitle.setError(ssbuilder);
				return;
			} else if (TextUtils.isEmpty(content)) {
				String estring = "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01";
				int ecolor = getResources().getColor(R.color.red);
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						estring);
				ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
				this.editContent.requestFocus();
				this.editContent.setError(ssbuilder);
				return;
			} else {
				// 保存更改
				AsyncTask<String, Integer, String> editMyDiary = new AsyncTask<String, Integer, String>() {

					// Runs off the main thread. Any exception from JSON building or the network
					// leaves result as "", which onPostExecute reports as a server error.
					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							JSONObject ClientKey = new JSONObject();

							ClientKey.put("tokenKey",
									CreateLoginInfo
											.GetTokenKey(EditMyDiaryActivity.this));
							ClientKey.put("diaryId", getDiaryId);
							ClientKey.put("userId", userInfo.getId());
							ClientKey.put("userName", userInfo.getName());
							ClientKey.put("title", title);
							ClientKey.put("content", content);

							// The endpoint is the user's base URL plus a fixed handler path; the
							// action and classifyName go along with the body to
							// NetUtils.PostDataToServer.
							String classifyName = "Children";
							String action = "editMyDiary";
							String requestUrl = userInfo.getServerBaseURL()
									+ "/ESEduMobileURL/MyZone/MyDiary.ashx";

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
							// Mapping: null or "" gives SERVER_ERROR, exactly "success" gives
							// SAVE_SUCCESS, and any other text, for example "fail", gives
							// SAVE_FALSE.
							if (TextUtils.isEmpty(result)) {
								handler.sendEmptyMessage(SERVER_ERROR);
							} else {
								if (result.equals("success")) {
									handler.sendEmptyMessage(SAVE_SUCCESS);
								} else {
									handler.sendEmptyMessage(SAVE_FALSE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Started with no parameters, because the task reads title, content and the fields
				// it needs directly.
				editMyDiary.execute();

			}
			break;

		case R.id.btnBack:
			// Closes without setResult, so the detail screen stays open with its old content.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Built when the activity instance is created on the main thread, so it is tied to the main
	 * looper and may touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				Toast.makeText(EditMyDiaryActivity.this, "\u4fdd\u5b58\u6210\u529f\uff01",
						Toast.LENGTH_SHORT).show();
				// Only success closes the editor; after a failure or server error the typed text
				// stays for another try.
				finishThisActivity();
				break;

			case SAVE_FALSE:
				Toast.makeText(EditMyDiaryActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff01",
						Toast.LENGTH_SHORT).show();
				break;

			case SERVER_ERROR:
				Toast.makeText(EditMyDiaryActivity.this, "\u670d\u52a1\u5668\u9519\u8bef\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

}
