/*
 * Plays one video from the video_url extra in a VideoView with the standard media controls, and
 * closes at once with a toast when the extra is missing or empty. Addresses that start with "http"
 * are parsed as URIs and anything else is used as a file path. A playback error shows a toast
 * instead of the system error dialog, and the video pauses whenever the screen leaves the
 * foreground.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * Plays one video, extra video_url: a local file path (a recording not yet sent) or a server
 * address.
 */
public class VideoPreviewActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		ExitApplication.getInstance().addActivity(this);

		String videoUrl = getIntent().getStringExtra("video_url");
		Button btnBack = (Button) findViewById(R.id.btnBack);
		videoView = (VideoView) findViewById(R.id.videoView);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (TextUtils.isEmpty(videoUrl)) {
			Toast.makeText(this, "地址无效！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoUrl = videoUrl.trim();
		videoView.setMediaController(new MediaController(this));
		// Addresses starting with "https" also match this prefix, so they go through setVideoURI
		// too.
		if (videoUrl.startsWith("http")) {
			videoView.setVideoURI(Uri.parse(videoUrl));
		} else {
			videoView.setVideoPath(videoUrl);
		}
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPreviewActivity.this, "视频无法播放！", Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so the VideoView shows no error
				// dialog of its own and no completion callback follows.
				return true;
			}
		});
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}
}
