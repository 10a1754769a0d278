package com.es.es_edu.movieplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

/**
 * 播放视频：地址为 "video_url"，标题为 "video_title"
 */
public class MoviePlayerActivity extends Activity {

	private Button btnBack;
	private TextView txtTitle;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_player);
		ExitApplication.getInstance().addActivity(this);

		String videoUrl = getIntent().getStringExtra("video_url");
		String videoTitle = getIntent().getStringExtra("video_title");

		btnBack = (Button) findViewById(R.id.movie_player_btnBack);
		txtTitle = (TextView) findViewById(R.id.movie_player_txtTitle);
		videoView = (VideoView) findViewById(R.id.movie_player_videoView);

		txtTitle.setText(videoTitle);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
