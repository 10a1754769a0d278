/*
 * Shows one student's answer and lets a teacher start or view its correction. onCreate reads the
 * extras, sets up the header and the button, registers a receiver for the correction-finished
 * broadcast, and calls loadAnswer. loadAnswer's AsyncTask fills the answer text and the shared
 * attachList, which openCorrect then reads to choose the correction screen. The receiver lives
 * from onCreate to onDestroy.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.es.es_edu.adapter.ShowHWAttachAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.provider.SysSetAndRequestUrl;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.corrent.GuestrueCorrectActivity;
import com.es.es_edu.ui.myhomework.corrent.TchCorrentHwActivity;
import com.es.es_edu.ui.myhomework.corrent.ViewHwScoreActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One student's submitted answer to a homework: the text and the image/video/audio attachments.
 * Extras: is_teacher, studentId ("" = the logged-in student), studentName, studentImg, homeworkId,
 * isCorrented, addDate. A teacher corrects from here: on the images (GuestrueCorrectActivity) or,
 * with no image, by comment and score (TchCorrentHwActivity); a finished correction (broadcast
 * com.es.update.hw.ui) closes this screen with result 200 "success". Once corrected, the
 * correction can be viewed (ViewHwScoreActivity).
 */
public class StuAnsDetailActivity extends Activity {

	/**
	 * The result code sent back when a correction finishes; the caller sees 200, not RESULT_OK.
	 */
	private static final int RESULT_CODE = 200;
	private GetUserInfo userInfo;
	private boolean isTeacher;
	private boolean isCorrented;
	private String studentId = "";
	private String homeworkId = "";
	private String studentName = "";
	private TextView txtAnswer;
	private Button btnCorrect;
	/**
	 * Filled only by loadAnswer, and shared by the grid adapter, the tap handlers and openCorrect.
	 */
	private final List<HomeWorkAttach_Entity> attachList = new ArrayList<HomeWorkAttach_Entity>();
	private ShowHWAttachAdapter adapter;

	/**
	 * Any broadcast with the filter's action ends this screen with result 200 and extra result
	 * "success", without checking which student it was for.
	 */
	private final BroadcastReceiver correctedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent data = new Intent();
			data.putExtra("result", "success");
			StuAnsDetailActivity.this.setResult(RESULT_CODE, data);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_ans_detail);
		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);

		Intent it = getIntent();
		isTeacher = it.getBooleanExtra("is_teacher", false);
		isCorrented = it.getBooleanExtra("isCorrented", false);
		studentId = it.getStringExtra("studentId");
		// This fallback reaches both the request and the correction extras, since both use
		// studentId.
		if (TextUtils.isEmpty(studentId)) {
			studentId = userInfo.getId();
		}
		homeworkId = it.getStringExtra("homeworkId");
		studentName = it.getStringExtra("studentName");
		String studentImg = it.getStringExtra("studentImg");
		String addDate = it.getStringExtra("addDate");

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnCorrect = (Button) findViewById(R.id.btnCorrect);
		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtDate = (TextView) findViewById(R.id.txtDate);
		ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
		txtAnswer = (TextView) findViewById(R.id.txtAnswer);
		GridView gridView = (GridView) findViewById(R.id.gridAttach);

		txtName.setText(TextUtils.isEmpty(studentName) ? userInfo.getName() : studentName);
		txtDate.setText(addDate == null ? "" : addDate);
		if (TextUtils.isEmpty(studentImg)) {
			imgHead.setVisibility(View.GONE);
		} else {
			Glide.with(this).load(studentImg).error(R.drawable.empty_photo).into(imgHead);
		}
		// isCorrented is checked first, so a corrected answer shows 查看批改 to students and teachers
		// alike. Only an uncorrected answer seen by a non-teacher hides the button.
		if (isCorrented) {
			btnCorrect.setText("查看批改");
		} else if (isTeacher) {
			btnCorrect.setText("批改");
		} else {
			btnCorrect.setVisibility(View.GONE);
		}
		// The button stays disabled until loadAnswer succeeds, so openCorrect never picks a screen
		// from an empty attachList. On any load error it stays disabled.
		btnCorrect.setEnabled(false);

		adapter = new ShowHWAttachAdapter(this, attachList);
		adapter.setPlayAudioCallBack(new ShowHWAttachAdapter.PlayAudioCallBack() {
			@Override
			public void onPlay(int position) {
				Intent intent = new Intent(StuAnsDetailActivity.this, AudioPlayerActivity.class);
				intent.putExtra("mp3URL", attachList.get(position).getContent());
				startActivity(intent);
			}
		});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeWorkAttach_Entity temp = attachList.get(position);
				Intent intent = null;
				// typeId "2" opens the image viewer and "3" opens the video preview; any other
				// typeId does nothing on tap.
				if (temp.getTypeId().trim().equals("2")) {
					intent = new Intent(StuAnsDetailActivity.this, DisplayHwImgActivity.class);
					intent.putExtra("imgURL", temp.getContent());
				} else if (temp.getTypeId().trim().equals("3")) {
					intent = new Intent(StuAnsDetailActivity.this, VideoPreviewActivity.class);
					intent.putExtra("video_url", temp.getContent());
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCorrect();
			}
		});

		IntentFilter filter = new IntentFilter("com.es.update.hw.ui");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(correctedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(correctedReceiver, filter);
		}
		loadAnswer();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, which every path through onCreate reaches.
		unregisterReceiver(correctedReceiver);
		super.onDestroy();
	}

	private void openCorrect() {
		Intent intent;
		if (isCorrented) {
			intent = new Intent(this, ViewHwScoreActivity.class);
		} else {
			// Only image attachments, trimmed, go to the drawing screen: types "2", "3", "2" give
			// a two-image list. With no images, correction falls back to comment and score.
			ArrayList<String> imgList = new ArrayList<String>();
			for (HomeWorkAttach_Entity temp : attachList) {
				if (temp.getTypeId().trim().equals("2")) {
					imgList.add(temp.getContent().trim());
				}
			}
			if (imgList.size() > 0) {
				intent = new Intent(this, GuestrueCorrectActivity.class);
				intent.putStringArrayListExtra("content_img_list", imgList);
				intent.putExtra("studentName", studentName);
			} else {
				intent = new Intent(this, TchCorrentHwActivity.class);
			}
		}
		intent.putExtra("studentId", studentId);
		intent.putExtra("homeworkId", homeworkId);
		startActivity(intent);
	}

	private void loadAnswer() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(StuAnsDetailActivity.this));
					ClientKey.put("userId", userInfo.getId());
					// userId is the viewer and studentId is the answer's owner; they are the same
					// when a student views their own answer.
					ClientKey.put("studentId", studentId);
					ClientKey.put("homeWorkId", homeworkId);
					String requestUrl = userInfo.getServerBaseURL()
							+ SysSetAndRequestUrl.CORRENT_MYHOMEWORK;
					result = NetUtils.PostDataToServer(requestUrl, "getStuAnswerDetail",
							ClientKey, "Children");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result comes from the catch in doInBackground or from an empty reply.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(StuAnsDetailActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				} else if (result.equals(SysSetAndRequestUrl.SERVER_NO_DATA)) {
					Toast.makeText(StuAnsDetailActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// If either parse throws, the button is never enabled, so a reply that
						// can't be read leaves correction unavailable.
						txtAnswer.setText(Main_HomeWorkService.getTxtStuAnswer(result));
						attachList.clear();
						attachList.addAll(Main_HomeWorkService.getStuAnswerDetail(result));
						adapter.notifyDataSetChanged();
						btnCorrect.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
}
