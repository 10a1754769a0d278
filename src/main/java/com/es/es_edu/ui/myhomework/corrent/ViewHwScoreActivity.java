/*
 * Shows one student's graded homework. It reads the student and homework ids from the launching
 * intent, posts them with the login token to the server's correction handler on a background task,
 * and parses the reply into text records and media attachments. The handler writes the first text
 * record into the score, verdict, comment and answer views, fills the attachment grid, and shows
 * or hides the two answer buttons from the record's media flags. Tapping an attachment plays a
 * recording in place or opens a video or image screen, and one MediaPlayer field is released
 * before each new recording and on destroy.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ShowHWAttachAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.service.Main_HomeWorkService;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.ui.myhomework.StuAnsDetailActivity;
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewHwScoreActivity extends Activity {
	private Button btnBack, btnViewRightAsw, btnViewMyAsw;
	private FullGridView gridView;
	private TextView txtScore, txtIsRight, txtContent, txtRightAsw, txtStuAsw;

	private Intent intent = null;
	private GetUserInfo userInfo = null;
	private String userType = "";
	private ShowHWAttachAdapter adapter = null;
	private List<HomeWorkAttach_Entity> txtList = null;
	private List<HomeWorkAttach_Entity> mediaList = null;

	private String studentId = "";
	private String homeworkId = ""; //作业ID
	/**
	 * These default to empty strings, so if the reply holds no text record the views show blank
	 * values and both answer buttons are hidden, because an empty flag never equals "true".
	 */
	private String score = "", isRight = "", content = "", rightAsw = "", stuAsw = "", isHasMedia = "",
			rightAswHasMedia = ""; //得分、是否正确、点评文字、参考答案、学生答案

	// 播放录音
	private MediaPlayer mPlayer = null;
	/**
	 * The codes only need to be distinct; the background task, the completion listener and the
	 * handler use them to signal each other.
	 */
	private static final int SET_CONTENT = 10, SERVER_ERROR = 20, SERVER_NONE_DATA = 30, STOP_PLAY = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_hw_score);

		initUI();
		initData();

	}

	private void initUI() {
		ExitApplication.getInstance().addActivity(this);
		studentId = getIntent().getStringExtra("studentId");
		homeworkId = getIntent().getStringExtra("homeworkId");

		// 获取用户信息
		userInfo = new GetUserInfo(this);
		// A user type of "2" selects the teacher labels and the close-only behaviour of the answer
		// button further down.
		userType = userInfo.getUserType().toString().trim();

		// The lists start empty so the handler's size checks never see null; onPostExecute
		// replaces them with the parsed lists.
		txtList = new ArrayList<HomeWorkAttach_Entity>();
		mediaList = new ArrayList<HomeWorkAttach_Entity>();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnViewRightAsw = (Button) findViewById(R.id.btnViewRightAsw);
		btnViewMyAsw = (Button) findViewById(R.id.btnViewMyAsw);
		gridView = (FullGridView) findViewById(R.id.gridView);
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtIsRight = (TextView) findViewById(R.id.txtIsRight);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtRightAsw = (TextView) findViewById(R.id.txtRightAsw);
		txtStuAsw = (TextView) findViewById(R.id.txtStuAsw);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's adapter is built only from mediaList, so each tapped item is a media
				// attachment.
				previewHW((HomeWorkAttach_Entity) parent
						.getItemAtPosition(position));
			}
		});


		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnViewRightAsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(ViewHwScoreActivity.this,
						ViewRighAswActivity.class);
				intent.putExtra("s_id", homeworkId); // 作业ID
				startActivity(intent);
			}
		});

		btnViewMyAsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For user type "2" the button only closes this screen and goes back to whatever
				// launched it.
				if (userType.equals("2")) { // 老师进入页面，即当前页

					ViewHwScoreActivity.this.finish();
				} else { // 学生进入到学生作业详情页

					intent = new Intent(ViewHwScoreActivity.this,
							StuAnsDetailActivity.class);
					// The student fields are left empty, so homeworkId is the only identifier
					// handed to the detail screen.
					intent.putExtra("is_teacher", false);
					intent.putExtra("studentId", "");
					intent.putExtra("studentName", "");
					intent.putExtra("studentImg", "");
					intent.putExtra("homeworkId", homeworkId); // 作业ID
					intent.putExtra("isCorrented", true);
					intent.putExtra("addDate", "");
					startActivity(intent);
				}

			}
		});

		if (userType.equals("2")) {

			btnViewMyAsw.setText("查看学生答案");
		} else {

			btnViewMyAsw.setText("查看我的答案");
		}

	}

	private void initData() {
		new AsyncTask<String, Integer, String>() {

			protected String doInBackground(String... params) {
				// This stays empty if building or sending the request throws, and onPostExecute
				// then reports a server error.
				String result = "";

				try {

					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ViewHwScoreActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("studentId", studentId); // 学生ID
					ClientKey.put("homeWorkId", homeworkId); // 作业ID

					String classifyName = "Children";
					String action = "getCorrentResult", requestUrl = "";

					requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";

					result = NetUtils.PostDataToServer(requestUrl,
							action, ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Log.i("BBBB", "result:" + result);

				try {

					// An empty reply means a server error, the literal "NONE_DATA" means no
					// record, and anything else is parsed. If parsing throws, the catch sends no
					// message and the screen keeps its blank layout.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(SERVER_ERROR);

					} else {

						if (result.equals("NONE_DATA")) { // -----无记录
							handler.sendEmptyMessage(SERVER_NONE_DATA);

						} else {

							// Both parsers read the same reply string: one takes the text fields
							// and the other takes the attachment list.
							txtList = Main_HomeWorkService.getTchCorrentTxt(result);
							mediaList = Main_HomeWorkService.getTchCorrentMedia(result);
							handler.sendEmptyMessage(SET_CONTENT);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	// 预览作业附件
	private void previewHW(HomeWorkAttach_Entity temp) {
		String typeID = temp.getTypeId().toString().trim();
		String content = temp.getContent().toString().trim();

		// A type id other than "4", "3" or "2" does nothing. The video and image branches stop any
		// running recording before they leave this screen.
		if (typeID.equals("4")) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(ViewHwScoreActivity.this, "无法获取MP3文件！",
						Toast.LENGTH_SHORT).show();
			} else {
				// -----播放录音
				playRecord(content);
			}
		} else if (typeID.equals("3")) {
			// -----播放视频
			stopPlay();
			intent = new Intent(ViewHwScoreActivity.this,
					VideoPreviewActivity.class);
			intent.putExtra("video_url", content); // 视频URL
			startActivity(intent);
		} else if (typeID.equals("2")) {
			// -----显示图片
			stopPlay();
			intent = new Intent(ViewHwScoreActivity.this,
					DisplayHwImgActivity.class);
			intent.putExtra("imgURL", content); // 图片URL
			startActivity(intent);
		}

	}

	// 播放录音
	private void playRecord(String recFilePath) {
		try {

			// 释放之前的播放器，避免重复播放
			stopPlay();
			// A new player is built for every recording, after stopPlay has released the old one,
			// so at most one recording plays at a time.
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					// Finishing playback sends STOP_PLAY, so the player is released and the field
					// cleared through the same handler that the other events use.
					handler.sendEmptyMessage(STOP_PLAY);
				}

			});

			// The source must be set before prepareAsync. Preparing is asynchronous, so playback
			// starts in onPrepared instead of blocking this call.
			mPlayer.setDataSource(recFilePath);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
			// If setup fails, for example on an unreadable path, the half-built player is released
			// and the field is cleared so later stopPlay calls skip it.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}

	}

	/**
	 * Does nothing when no player exists. Callers use it both to end playback and to free the
	 * player before creating another.
	 */
	private void stopPlay() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A player still preparing cannot be stopped, but is released all the same.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SET_CONTENT: // -----设置内容
				// Only the first text record is used; any further records are ignored.
				if (txtList.size() > 0) {
					score = txtList.get(0).getScore().toString()
							.trim();
					isRight = txtList.get(0).getIsRight().toString()
							.trim();
					content = txtList.get(0).getContent().toString();
					rightAsw = txtList.get(0).getRightAsw().toString()
							.trim();
					stuAsw = txtList.get(0).getStuAsw()
							.toString().trim();
					isHasMedia = txtList.get(0).getIsHasMedia().toString()
							.trim();
					rightAswHasMedia = txtList.get(0).getRightAswHasMedia()
							.toString().trim();

				}

				// The grid gets an adapter only when attachments exist; otherwise it stays empty.
				if (mediaList.size() > 0) {

					adapter = new ShowHWAttachAdapter(ViewHwScoreActivity.this, mediaList);
					gridView.setAdapter(adapter);

				}

				// -----判断是否显示学生答案
				if (isHasMedia.equals("true")) {
					btnViewMyAsw.setVisibility(View.VISIBLE);
					btnViewMyAsw.setEnabled(true);
					// When the student's answer has media, the text answer is blanked, so the
					// label shows only its prefix and the button leads to the full answer.
					stuAsw = "";

				} else {
					btnViewMyAsw.setEnabled(false);
					btnViewMyAsw.setVisibility(View.GONE);
				}

				// -----判断是否显示参考答案
				if (rightAswHasMedia.equals("true")) {
					btnViewRightAsw.setVisibility(View.VISIBLE);
					btnViewRightAsw.setEnabled(true);
					// The reference answer follows the same rule: with media present, the text is
					// cleared and the button opens the answer screen with the homework id.
					rightAsw = "";

				} else {
					btnViewRightAsw.setEnabled(false);
					btnViewRightAsw.setVisibility(View.GONE);

				}

				txtScore.setText(score);
				txtIsRight.setText(isRight);
				txtContent.setText(content);

				// The label prefix reads "student answer" for user type "2" and "my answer" for
				// other users.
				if (userType.equals("2")) {
					txtStuAsw.setText("学生答案：" + stuAsw);
				} else {
					txtStuAsw.setText("我的答案：" + stuAsw);
				}

				txtRightAsw.setText("正确答案：" + rightAsw);

				break;

			case SERVER_ERROR: // -----服务器错误
				Toast.makeText(ViewHwScoreActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;

			case SERVER_NONE_DATA: // -----无数据
				Toast.makeText(ViewHwScoreActivity.this, "无记录！",
						Toast.LENGTH_SHORT).show();
				break;

			case STOP_PLAY: // -----播放录音结束
				stopPlay();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Releasing the player here stops a recording from playing on after the screen is gone.
	 */
	protected void onDestroy() {
		stopPlay();
		super.onDestroy();
	}

}
