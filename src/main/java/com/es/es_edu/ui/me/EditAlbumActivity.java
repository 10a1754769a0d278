/*
 * Edits or deletes the album named by the "albumID" intent extra. On start, a getAlbumDetail
 * request returns one reply. That reply is parsed twice: once into the album's current fields and
 * once into the category list. The parsed data fills the form and the spinner, and the spinner is
 * preselected to the album's category. Save checks the name and posts updateAlbum; Delete asks for
 * confirmation and then posts delAlbum. Each reply becomes a handler message code, and success on
 * either action finishes with result code 99.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditAlbumActivity extends Activity implements View.OnClickListener {

	private Button btnBack, btnDel, btnSave;
	private EditText editName, editExlain;
	private Spinner spinner;
	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
	private GetUserInfo userInfo;
	/**
	 * albumID comes from the intent; albumName and albumExplain are set in saveEdit;
	 * selectedClassifyId stays empty until the spinner listener fires.
	 */
	private String albumID = "", albumName = "", albumExplain = "",
			selectedClassifyId = "";
	/**
	 * Filled from the detail reply; only its first element is read.
	 */
	private List<ClassAlbum_Entity> currentAlbum = null;
	private List<ClassAlbum_Entity> albumClassifyList = null;

	private static final int SAVE_SUCCESS = 300;
	private static final int SAVE_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	private static final int DEL_SUCCESS = 600;
	private static final int DEL_FALSE = 700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_album);
		// Registers this activity with the ExitApplication singleton.
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		albumID = this.getIntent().getStringExtra("albumID");
		// initUI must run before initData so the views exist when the detail reply fills them.
		initUI();
		initData();
	}

	private void initUI() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnDel = (Button) findViewById(R.id.btnDel);
		editName = (EditText) findViewById(R.id.editName);
		editExlain = (EditText) findViewById(R.id.EditExplain);
		spinner = (Spinner) findViewById(R.id.classifySpinner);

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(EditAlbumActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("userType", userInfo.getUserType());
					ClientKey.put("albumID", albumID);
					String classifyName = "Children";
					String action = "getAlbumDetail";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// An empty reply and a "NONE_ACTION" reply both lead to the server-error
					// toast, and the screen stays open.
					if (!TextUtils.isEmpty(result)
							&& !result.equals("NONE_ACTION")) {
						// These fresh lists are replaced at once by the parse results below.
						currentAlbum = new ArrayList<ClassAlbum_Entity>();
						albumClassifyList = new ArrayList<ClassAlbum_Entity>();
						currentAlbum = ClassAlbumList_Service
								.getEditAlbum(result);
						albumClassifyList = ClassAlbumList_Service
								.getAlbumClassifyList(result);
						spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(
								EditAlbumActivity.this,
								android.R.layout.simple_spinner_item,
								albumClassifyList);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(spinnerAdapter);

						// Requires at least one parsed album. With none, the exception is caught
						// below, and the form stays blank while the spinner is filled.
						editName.setText(currentAlbum.get(0).getTitle());
						editExlain.setText(currentAlbum.get(0)
								.getDescripContent());
						String currentClassifyID = currentAlbum.get(0)
								.getClassifyId();
						// The loop does not break, so the last match wins: with ids [a, b, a] and
						// current id a, index 2 is selected.
						for (int i = 0; i < albumClassifyList.size(); i++) {
							if (currentClassifyID.equals(albumClassifyList
									.get(i).getId())) {
								spinner.setSelection(i);
							}
						}

						// Until this listener fires, selectedClassifyId is empty, and updateAlbum
						// sends it empty.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// The position indexes albumClassifyList, the list the adapter was
								// built from.
								selectedClassifyId = albumClassifyList.get(
										position).getId();
								parent.setVisibility(View.VISIBLE);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								parent.setVisibility(View.VISIBLE);
							}
						});
					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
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
		case R.id.btnSave:
			saveEdit();
			break;
		case R.id.btnDel:
			confirmDel();
			break;
		default:
			break;
		}
	}

	private void saveEdit() {
		// Stored in fields so the background task can read them.
		albumName = editName.getText().toString().trim();
		albumExplain = editExlain.getText().toString().trim();
		// An empty name shows an inline error, and nothing is sent.
		if (TextUtils.isEmpty(albumName)) {
			int ecolor = ContextCompat.getColor(this,R.color.black); // whatever color you want
			String eNameString = "相册名称不能为空！";
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					eNameString);
			// The span covers the whole message from 0 to its length.
			ssbuilder.setSpan(fgcspan, 0, eNameString.length(), 0);
			editName.requestFocus();
			editName.setError(ssbuilder);
		} else {
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... params) {
					String result = "";
					try {
						JSONObject ClientKey = new JSONObject();
						ClientKey.put(
								"tokenKey",
								CreateLoginInfo
										.GetTokenKey(EditAlbumActivity.this));
						ClientKey.put("userId", userInfo.getId());
						ClientKey.put("userType", userInfo.getUserType());
						ClientKey.put("albumName", albumName);
						ClientKey.put("albumExplain", albumExplain);
						ClientKey.put("classifyID", selectedClassifyId);
						ClientKey.put("albumID", albumID);
						String classifyName = "Children";
						String action = "updateAlbum";
						String requestUrl = userInfo.getServerBaseURL()
								+ "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
						result = NetUtils.PostDataToServer(requestUrl, action,
								ClientKey, classifyName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact reply "success" counts as a saved edit; every other reply
					// shows the failure toast.
					if (result.equals("success")) {
						handler.sendEmptyMessage(SAVE_SUCCESS);
					} else {
						handler.sendEmptyMessage(SAVE_FALSE);
					}
				}
			}.execute();
		}
	}

	private void confirmDel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		// Only the positive button goes on to the delete request; the negative button just closes
		// the dialog.
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						configDel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void configDel() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(EditAlbumActivity.this));
					// Unlike the getAlbumDetail and updateAlbum payloads, these keys are
					// capitalized; changing their case changes the JSON keys that are sent.
					ClientKey.put("UserID", userInfo.getId());
					ClientKey.put("UserType", userInfo.getUserType());
					ClientKey.put("AlbumID", albumID);
					String classifyName = "Children";
					String action = "delAlbum";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// An empty reply and any non-"success" reply both count as a failed delete.
				if (!TextUtils.isEmpty(result) && result.equals("success")) {
					handler.sendEmptyMessage(DEL_SUCCESS);
				} else {
					handler.sendEmptyMessage(DEL_FALSE);
				}
			}
		}.execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A back press returns CreateMyAlbumActivity.RESULT_CODE (200), not the 99 used after
			// a save or delete.
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		this.setResult(CreateMyAlbumActivity.RESULT_CODE, intent);
		this.finish();
	}

	/**
	 * Used after both a successful save and a successful delete, so the caller gets 99 in either
	 * case.
	 */
	private void DelSuccessAndfinish() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		this.setResult(99, intent);
		this.finish();
	}

	/**
	 * The callback returns false, so the Handler's own handleMessage, which does nothing by
	 * default, still runs after it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(EditAlbumActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case SAVE_SUCCESS:
				// finish is requested before the toast is created.
				DelSuccessAndfinish();
				Toast.makeText(EditAlbumActivity.this, "修改成功！",
						Toast.LENGTH_SHORT).show();
				break;

			case SAVE_FALSE:
				Toast.makeText(EditAlbumActivity.this, "修改失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_SUCCESS:
				// Logs the successful delete under the tag "DDDD" before closing.
				Log.i("DDDD", "del success");
				DelSuccessAndfinish();
				Toast.makeText(EditAlbumActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_FALSE:
				Toast.makeText(EditAlbumActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
}
