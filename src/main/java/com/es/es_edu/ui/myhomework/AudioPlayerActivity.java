/*
 * Plays one audio source handed in by the launching Intent as a path or URL plus a type tag, and
 * shows progress and elapsed/total time while it plays. A Play tap checks the source, then
 * playRecord builds a MediaPlayer that prepares in the background; once prepared it starts and
 * posts timerTick, which feeds the handler's one-second IS_PLAYING loop until the player stops.
 * stopPlay is the shared teardown: it resets the counter, cancels the pending tick, releases the
 * player and re-enables Play. The Stop and Back buttons, the back key, playback completion and
 * onDestroy all go through it.
 */
package com.es.es_edu.ui.myhomework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.tools.dateutils.DateUtilTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;

/**
 * 播放mp3
 */
@SuppressLint("HandlerLeak")
public class AudioPlayerActivity extends Activity implements OnClickListener {
	private Button btnBack, btnStop, btnPlay;
	private TextView txtTime;
	private ProgressBar pb;

	/**
	 * Null whenever nothing is loaded; stopPlay returns it to null, so repeated stops leave the
	 * player alone.
	 */
	private MediaPlayer mPlayer = null;
	private String mp3URL = "";
	private String mp3Type = "";
	private int audioTime = 0;

	private static final int STOP_PLAY = 10; // 播放停止
	private static final int IS_PLAYING = 20; // 正在播放

	/**
	 * Handler drives a one-second poll: each IS_PLAYING message reposts timerTick after 1000 ms, and timerTick
	 * sends IS_PLAYING again or STOP_PLAY once the player no longer reports playing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PLAY:
				stopPlay();
				// STOP_PLAY arrives from completion or from a tick that finds the player stopped,
				// so the bar is shown full once playback ends.
				pb.setProgress(pb.getMax()); // 停止后设置进度条到最大
				break;

			case IS_PLAYING:
				String totalTime;
				if (mPlayer != null) {
					int currentTime = mPlayer.getCurrentPosition();// 获得当前播放时间
					int timeLength = mPlayer.getDuration(); // 获得音频文件长度
					int max = pb.getMax(); // 获得最大进度
					// Progress is scaled to the bar's range, e.g. max 100, position 30000 ms and
					// duration 120000 ms give 30000*100/120000 = 25.
					pb.setProgress(currentTime * max / timeLength); // 计算并显示当前播放进度

					audioTime = mPlayer.getDuration();
					// Integer division keeps whole seconds, e.g. 185432 ms becomes 185.
					audioTime /= 1000;
					// 显示已播放时间 / 总时长
					totalTime = DateUtilTools.TimeCountToString(timeCount)
							+ " / "
							+ DateUtilTools.LongTimeToHMS(mPlayer.getDuration());
					txtTime.setText(totalTime);
					// 播放时禁用播放按钮
					btnPlay.setEnabled(false);
					handler.postDelayed(timerTick, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Seconds played, starting at -1 because timerTick increments it before its queued IS_PLAYING message
	 * is handled, so the first label reads 0.
	 */
	int timeCount = -1;
	Runnable timerTick = new Runnable() {

		@Override
		public void run() {
			// mPlayer is used without a null check; the runnable is posted only after prepare or
			// from IS_PLAYING, and stopPlay removes it before releasing the player.
			if (!mPlayer.isPlaying()) {
				handler.sendEmptyMessage(STOP_PLAY);
			} else {
				handler.sendEmptyMessage(IS_PLAYING);
				timeCount++;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);
		ExitApplication.getInstance().addActivity(this);
		// mp3URL is checked with TextUtils.isEmpty before playing, so a missing extra ends in a
		// toast instead of reaching the player.
		mp3URL = this.getIntent().getStringExtra("mp3URL");
		mp3Type = this.getIntent().getStringExtra("mp3Type");

		pb = (ProgressBar) findViewById(R.id.pb);
		txtTime = (TextView) findViewById(R.id.txtTime);

		btnPlay = (Button) findViewById(R.id.btpPlay);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnPlay.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		try {
			// Back to -1 so the next playback's label starts at 0 again.
			timeCount = -1;
			// Cancelling the pending tick before releasing keeps timerTick from querying a
			// released or null player.
			handler.removeCallbacks(timerTick); // 停止定时器
			// 停止播放
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			btnPlay.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			// If stopping throws, the player is still released and cleared so it is not reused.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/**
	 * 播放音频文件
	 */
	private void playRecord(String recFilePath) {
		try {
			// A player still preparing from an earlier tap is released first.
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(STOP_PLAY);
				}
			});
			// 准备播放音频文件
			mPlayer.setDataSource(recFilePath);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// timerTick is posted only once start() has been called.
					mp.start();
					handler.post(timerTick);
				}
			});
			// prepareAsync returns at once; playback and the timer begin later in onPrepared.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// A setup failure such as an unreadable source is only logged, and nothing is started.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btpPlay:
			if (TextUtils.isEmpty(mp3URL)) {
				Toast.makeText(this, "无法获取MP3文件！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only local sources are checked for an existing file; any other type is passed
			// straight to the player.
			if (mp3Type.equals("local_type")) {
				File mp3File = new File(mp3URL);
				if (!mp3File.exists()) {
					Toast.makeText(this, "无法获取MP3文件！请重新录制！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				playRecord(mp3URL);
			} else {
				playRecord(mp3URL);
			}

			break;
		case R.id.btnStop:
			stopPlay();
			break;

		case R.id.btnBack:
			stopPlay();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// The back key stops playback before finishing.
			stopPlay();
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		stopPlay();
		super.onDestroy();
	}
}
