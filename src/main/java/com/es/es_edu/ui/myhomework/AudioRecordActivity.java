/*
 * Records an MP3 clip of up to five minutes into a timestamped file under external storage, lets
 * the user play it back, and on Save returns the path, tick counter and type tag to the caller.
 * Two flags, isRecording and isPlaying, are kept in step with the button states by the handler's
 * four message types, and the Stop button chooses its action from those flags. While recording,
 * timerTick and the IS_RECONDING message form a one-second loop that updates the label; it ends at
 * MAX_SECONDS or when beginStopRecord removes the pending tick. The Chronometer's text, not the
 * tick counter, decides whether a clip is long enough to keep and play. Leaving by the Back button
 * releases the player and recorder and passes the save folder to FileUtilsTools.delFile.
 */
package com.es.es_edu.ui.myhomework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.tools.dateutils.DateUtilTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.hwtools.FileUtilsTools;
import com.kubility.demo.MP3Recorder;

import java.io.File;

@SuppressLint("HandlerLeak")
public class AudioRecordActivity extends Activity implements OnClickListener {
	private Button btnBack, btnSave, btnStartRec, btnStop, btnPlay;
	private TextView txtState;
	private ImageView imgSpeaker;
	private Chronometer chronometer;
	private AnimationDrawable animationDrawable;

	/**
	 * Clip length in seconds, read from the chronometer at stop; it stays 0 until a clip of at
	 * least one second exists, and the Play button checks it.
	 */
	private int recTime = 0;
	private String fileSavePath = ""; // 文件保存路径(不包括文件名称)
	/**
	 * Set when recording starts and cleared when a clip is too short; a non-empty value is what
	 * lets finishThisActivity return a result.
	 */
	private String recFilePath = ""; // 录音文件完整路径
	private boolean isPlaying = false;
	private boolean isRecording = false;
	private String typeTag = "";

	// 播放音频变量
	private MediaPlayer mPlayer = null;
	// 录音对象
	private MP3Recorder recorder = new MP3Recorder(8000);

	/**
	 * 5 * 60 = 300 seconds, compared against the tick counter, not the chronometer.
	 */
	private final static int MAX_SECONDS = 5 * 60; // 最大允许5分钟录音
	private final static int STOP_PLAY = 200; // 播放停止
	private final static int IS_PLAYING = 100; // 正在播放
	private final static int IS_RECONDING = 300; // 正在录音
	private final static int STOP_RECORD = 400; // 录音停止

	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_PLAYING:
				btnStartRec.setEnabled(false);
				btnStop.setEnabled(true);
				btnPlay.setEnabled(false);
				btnBack.setEnabled(false);
				btnSave.setEnabled(false);
				txtState.setText("正在播放");
				break;
			case STOP_PLAY:
				txtState.setText("播放结束");
				isPlaying = false;
				isRecording = false;
				btnStartRec.setEnabled(true);
				btnStop.setEnabled(true);
				btnPlay.setEnabled(true);
				btnBack.setEnabled(true);
				btnSave.setEnabled(true);
				// stopPlayRecord releases the player and resetState clears both flags, so after a
				// natural end Record and Play are usable again.
				stopPlayRecord();
				resetState();
				break;
			case IS_RECONDING:
				btnStartRec.setEnabled(false);
				btnStop.setEnabled(true);
				btnPlay.setEnabled(false);
				btnBack.setEnabled(false);
				btnSave.setEnabled(false);
				txtState.setText("正在录音："
						+ DateUtilTools.TimeCountToString(timeCount));
				// Each message reposts timerTick a second later, which keeps the loop going until
				// beginStopRecord removes it.
				handler.postDelayed(timerTick, 1000);
				break;
			case STOP_RECORD:
				isRecording = false;
				btnStartRec.setEnabled(true);
				btnStop.setEnabled(true);
				btnPlay.setEnabled(true);
				btnBack.setEnabled(true);
				btnSave.setEnabled(true);
				txtState.setText("录音完毕："
						+ DateUtilTools.TimeCountToString(timeCount));
				break;
			}
		}
	};

	/**
	 * Seconds recorded, starting at -1 because timerTick increments it before its queued IS_RECONDING
	 * message is handled, so the first label reads 0.
	 */
	private int timeCount = -1;
	Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			// At MAX_SECONDS (300) timerTick sends STOP_RECORD and posts nothing further, so the timer
			// loop ends.
			if (timeCount >= MAX_SECONDS) { // 达到最大时长则停止计时
				beginStopRecord();
			} else {
				handler.sendEmptyMessage(IS_RECONDING);
				timeCount++;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_audio_record);
		ExitApplication.getInstance().addActivity(this);
		typeTag = getIntent().getStringExtra("type_tag");
		initUI();
	}

	private void initUI() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnStartRec = (Button) findViewById(R.id.btnStartRec);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnPlay = (Button) findViewById(R.id.btnPlay);

		txtState = (TextView) findViewById(R.id.txtState);
		imgSpeaker = (ImageView) findViewById(R.id.imgViewSpeaker);
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		imgSpeaker.setBackgroundResource(R.drawable.rec_play_anim);
		animationDrawable = (AnimationDrawable) imgSpeaker.getBackground();

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnStartRec.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPlay.setOnClickListener(this);

		fileSavePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Record/Mp3/";

		File f = new File(fileSavePath);
		// 如果文件夹不存在，则创建一个文件夹
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 开始录音
	 */
	private void beginRecordOperation() {
		isRecording(true);
		recTime = 0;
		// The chronometer restarts from now so its text measures only this clip, which
		// beginStopRecord later reads.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();

		// startRecord picks a new file name on every recording, so earlier clips are not
		// overwritten.
		startRecord();
		// Reset after the recorder starts and before the first tick, so the label begins at 0.
		timeCount = -1;
		handler.post(timerTick);
	}

	/**
	 * 结束录音
	 */
	private void beginStopRecord() {
		recTime = (int) DateUtilTools.DateTimeToSeconds(chronometer.getText()
				.toString().trim());
		chronometer.stop();
		// A clip under one second is discarded by clearing the length, counter and path, but the
		// recorder is still stopped below.
		if (recTime < 1) {
			Toast.makeText(this, "录音时间太短，请重录！", Toast.LENGTH_SHORT).show();
			recTime = 0;
			timeCount = -1;
			recFilePath = "";
		}
		// Stop the recorder, cancel the pending tick, then send STOP_RECORD so the final label
		// shows the last count.
		stopRecord();
		handler.removeCallbacks(timerTick);
		handler.sendEmptyMessage(STOP_RECORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// finish() only schedules destruction, so the cleanup below still runs; onDestroy
			// repeats it behind null checks.
			finish();
			// 取消并清除录音路径和文件
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			if (recorder != null) {
				recorder.stop();
				recorder=null;
			}
			// The whole save folder path is passed, not just this clip's file.
			FileUtilsTools.delFile(fileSavePath);
			break;
		case R.id.btnStartRec:
			beginRecordOperation();
			break;
		case R.id.btnStop:
			// Stop acts on whichever flag is set; resetState afterwards re-enables Record and Play
			// in every case.
			if (isRecording) {
				beginStopRecord();
			} else if (isPlaying) {
				stopPlayRecord();
				handler.sendEmptyMessage(STOP_PLAY);
			}
			resetState();
			break;
		case R.id.btnPlay:
			// recTime below 1 means no recording yet or one rejected as too short.
			if (recTime < 1) {
				Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
				recFilePath = "";
				return;
			}
			isPlaying(true);
			playRecord();
			break;
		case R.id.btnSave:
			if (!isRecording && !isPlaying && TextUtils.isEmpty(recFilePath)) { // 没有在录音，也没有播放，且录音路径为空
				Toast.makeText(this, "请先录音！", Toast.LENGTH_SHORT).show();
			}
			// Save always finishes the activity; a result is set only when recFilePath is
			// non-empty.
			finishThisActivity();
			break;
		}
	}

	private void finishThisActivity() {
		// 保存（传递参数：录音时间、录音路径、类型标记）
		if (!TextUtils.isEmpty(recFilePath)) {
			Intent intent = new Intent();
			// The tick counter is sent as text, e.g. "12", not recTime.
			intent.putExtra("timeCount", timeCount + "");
			intent.putExtra("recFilePath", recFilePath);
			intent.putExtra("type_tag", typeTag);
			// The caller receives result code 200 with the three extras.
			setResult(200, intent);
		}
		finish();
	}

	private String createFileName() {
		// The current time in milliseconds makes the name differ between recordings.
		return String.valueOf(System.currentTimeMillis()) + ".mp3";
	}

	private void startAnim() {
		animationDrawable.start();
	}

	private void stopAnim() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		imgSpeaker.setBackgroundResource(R.drawable.rec_play_anim);
	}

	private void startRecord() {
		recFilePath = fileSavePath + createFileName();
		recorder.setFilePath(recFilePath);
		recorder.start();
	}

	private void stopRecord() {
		recorder.stop();
	}

	private void playRecord() {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAnim();
					handler.sendEmptyMessage(STOP_PLAY);
				}
			});
			// 准备播放音频文件
			mPlayer.setDataSource(recFilePath);
			// prepare() is synchronous, so start() follows on the main thread; IS_PLAYING is sent
			// only if the player then reports playing.
			mPlayer.prepare();
			mPlayer.start();
			if (mPlayer.isPlaying()) {
				handler.sendEmptyMessage(IS_PLAYING);
				startAnim();
			}
		} catch (Exception e) {
			// On failure the error is logged, no IS_PLAYING message is sent and the animation does
			// not start.
			e.printStackTrace();
		}
	}

	private void stopPlayRecord() {
		try {
			stopAnim();
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only true changes anything; the flags are cleared by resetState and the handler, not here.
	 */
	private void isRecording(boolean flag) {
		if (flag) {
			isRecording = true;
			btnStartRec.setEnabled(false);
			btnPlay.setEnabled(false);
		}
	}

	private void isPlaying(boolean flag) {
		if (flag) {
			isPlaying = true;
			btnStartRec.setEnabled(false);
			btnPlay.setEnabled(false);
		}
	}

	private void resetState() {
		isRecording = false;
		isPlaying = false;
		btnPlay.setEnabled(true);
		btnStartRec.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (isRecording || isPlaying) { // 正在录音或播放时禁止返回
				return false;
			}
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Passing null drops every pending tick and queued message, so the handler does not update
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		Log.i("FFFF", "Release Media Recorder !");
		super.onDestroy();
	}
}
