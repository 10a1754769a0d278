/*
 * Records MP4 video from the device camera into a directory on external storage, with a live
 * preview, optional zoom and a running timer, then hands the file path back to the calling screen.
 * onCreate opens camera 0 and binds it to the SurfaceView, and the start button passes the
 * unlocked camera to a MediaRecorder set up at 480p. A Runnable, re-posted once a second through
 * the Handler, advances timeCount until it reaches MAX_SECONDS or the user stops. The isRecording
 * flag blocks back, save, play and the camera release in onPause for as long as a recording runs.
 */
package com.es.es_edu.ui.myhomework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.ui.R;

import java.io.File;
import java.io.IOException;

public class VideoRecordActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Upper bound for timeCount; the tick that sees 60 stops the recording, about 61 seconds after
     * the first tick.
     */
    private static final int MAX_SECONDS = 60;

	private Button btnSwitchCamera, btnSave,btnBack, btnStartVideoRec, btnStop, btnPlayVideo;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private MediaRecorder mRecorder;// 录像工具
	private Camera.Parameters parameters;
	private Camera.AutoFocusCallback myAutoFocusCallback = null;
	private SeekBar seekBar;
	private String fileSaveDir ="";
	/**
	 * An empty string means there is no usable recording, and play and save check for it.
	 */
	private String videoFilePath = "";
	private TextView txtTime;
	boolean isRecording = false;
	/**
	 * -1 means not started; the first tick lifts it to 0, so the timer shows 00:00 when recording
	 * begins.
	 */
	private int timeCount = -1;

	private static final int IS_RECORDING = 100;
	private static final int STOP_RECORD = 300;
	/**
	 * Runs on the main thread, so the queued IS_RECORDING message is handled after the increment
	 * and shows the new count; the tick is only re-scheduled from handleMessage.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if(timeCount >= MAX_SECONDS){
				handler.sendEmptyMessage(STOP_RECORD);
			}else {
				handler.sendEmptyMessage(IS_RECORDING);
				timeCount++;
			}
		}
	};

	/**
	 * Read from the launching Intent and returned unchanged in the result.
	 */
	private String typeTag="";
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case IS_RECORDING:
				txtTime.setText(TimeCountToString(timeCount));
				handler.postDelayed(runnable, 1000);
				break;
			case STOP_RECORD:
				stopRecord();
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_record);
		typeTag = getIntent().getStringExtra("type_tag");
		//init view
		btnSwitchCamera = (Button) findViewById(R.id.btnSwitchCamera);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnStartVideoRec = (Button) findViewById(R.id.btnStartRec);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnPlayVideo = (Button) findViewById(R.id.btnPlay);
		txtTime = (TextView) findViewById(R.id.txtTime);

		btnSwitchCamera.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnStartVideoRec.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPlayVideo.setOnClickListener(this);
		fileSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Record/video/";
		// 确保保存目录存在
		File f = new File(fileSaveDir);
		if (!f.exists()){
			f.mkdirs();
		}

		 SurfaceHolder holder = surfaceView.getHolder();
		 holder.addCallback(this);
		// 设置类型
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 保持这个界面的亮光效果
		holder.setKeepScreenOn(true);
		initCamera();
		// A max zoom of 0 means the camera cannot zoom, so the slider is hidden rather than given
		// a range of zero.
		int max = camera.getParameters().getMaxZoom();
		if (max==0){
			seekBar.setVisibility(View.GONE);
		}else {
			seekBar.setMax(max);
		}
		// 为seekBar设置滑动事件
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (camera.getParameters().isZoomSupported()) {
					Camera.Parameters params = camera.getParameters();
					// Clamped again because the slider range comes from the first camera and may
					// exceed a camera opened after a switch.
					params.setZoom(Math.min(progress, params.getMaxZoom()));
					camera.setParameters(params);
				}
			}
		});
	}

	// 初始化Camera
	private void initCamera() {
		// 通过打开Camera
		camera = Camera.open(0);
		// Rotates only the preview; the saved file is rotated separately through
		// setOrientationHint in startRecord.
		camera.setDisplayOrientation(90);

		// 获得句柄
        surfaceHolder = surfaceView.getHolder();
        // 添加回调
        surfaceHolder.addCallback(this);
        // 设置显示器类型，setType必须设置
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Camera.Parameters cameraParams = camera.getParameters();
		camera.setParameters(cameraParams);

		try {
			// May run before the surface exists; surfaceCreated sets the display again once it
			// does.
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}



	private String createFileName(){
		// A millisecond timestamp, so each recording gets its own file name, for example
		// 1700000000000.mp4.
		return System.currentTimeMillis()+".mp4";
	}
	private boolean startRecord() {
		try{
			isRecording = true;
			isRec(true);
			camera.startPreview();
			// MediaRecorder can only use the camera after the app unlocks it; stopRecord locks it
			// again.
			camera.unlock();
			// 创建录像工具对象，设置相关参数
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(camera);
			// 参数必须按以下顺序，会有未处理异常发生
			mRecorder.reset();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 270 for the front camera and 90 for the back one, so the saved video plays upright
			// in portrait.
			if(camera_direction==Camera.CameraInfo.CAMERA_FACING_FRONT){
				mRecorder.setOrientationHint(270);
			}else {
				mRecorder.setOrientationHint(90);
			}
			setWitchSize(V480);
			videoFilePath = fileSaveDir +createFileName();
			mRecorder.setOutputFile(videoFilePath);
			mRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();//可能会抛出异常
			timeCount = -1;
			handler.post(runnable);
			btnStartVideoRec.setEnabled(false);
			btnStop.setEnabled(true);
			return true;
		}catch (Exception e){
			e.printStackTrace();
			videoFilePath = "";
			handler.removeCallbacks(runnable);
			return false;
		}
	}

	private void stopRecord(){
		isRecording = false;
		isRec(false);
		handler.removeCallbacks(runnable);
		// Under one tick of time the path is cleared, so play and save then report that nothing
		// was recorded.
		if (timeCount<1 && mRecorder != null){
			Toast.makeText(VideoRecordActivity.this, "录像时间太短，请重录！", Toast.LENGTH_SHORT).show();
			timeCount = -1;
			videoFilePath = "";
		}

		if (mRecorder != null) {
			try {
				mRecorder.stop();
				if (camera != null) {
					camera.stopPreview();
					camera.lock();
				}
			}catch (Exception e){
				e.printStackTrace();
				mRecorder.reset();
				if (camera != null) {
					camera.lock();
				}
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Maps a size label to one of the presets below; a label that matches no case leaves the
	 * recorder's default size and rates.
	 */
	private void setWitchSize(String size){
		switch (size){
			case V1080:
				setVideoRecordTo1080p();
				break;
			case V720:
				setVideoRecordTo720p1();
				break;
			case V480:
				setVideoRecordTo480p();
				break;
			case V320:
				setVideoRecordTo320p();
				break;
			case V240:
				setVideoRecordTo240p();
				break;
		}
	}

	private static final String V1080 = "1080p";
	private static final String V720 = "720p";
	private static final String V480 = "480p";
	private static final String V320 = "320p";
	private static final String V240 = "240p";

	private void setVideoRecordTo1080p(){
		mRecorder.setVideoSize(1920,1080);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(17528000);
		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(133000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo960p(){
		mRecorder.setVideoSize(544,960);
		mRecorder.setVideoFrameRate(20);
		mRecorder.setVideoEncodingBitRate(1262000);
		mRecorder.setAudioSamplingRate(44000);
		mRecorder.setAudioEncodingBitRate(63000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo720p1(){
		mRecorder.setVideoSize(1280,720);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(1521000);
		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(125000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo720p2(){
		mRecorder.setVideoSize(1280,720);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(9210000);
		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(131000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo480p(){
		mRecorder.setVideoSize(640,480);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(860000);
		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(129000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo320p(){
		mRecorder.setVideoSize(480,320);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(384000);
		mRecorder.setAudioSamplingRate(44000);
		mRecorder.setAudioEncodingBitRate(128000);
		mRecorder.setAudioChannels(2);
	}
	private void setVideoRecordTo240p(){
		mRecorder.setVideoSize(360,240);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(288000);
		mRecorder.setAudioSamplingRate(22000);
		mRecorder.setAudioEncodingBitRate(64000);
		mRecorder.setAudioChannels(2);
	}

	/**
	 * Formats seconds as mm:ss, for example 7 gives 00:07 and 75 gives 1 minute and 15 seconds, so
	 * 01:15.
	 */
	public static String TimeCountToString(int timeCount){
		String timeFormat="";
		if (timeCount<60){
			if (timeCount<10){
				timeFormat = "00:0"+timeCount;
			}else {
				timeFormat = "00:"+timeCount;
			}
		}else {
			int minutes = timeCount / 60;
			int seconds = timeCount - minutes*60;
			String tempMinutes="";
			String tempSeconds = "";
			if (minutes<10){
				tempMinutes = "0"+minutes;
			}else {
				tempMinutes = ""+minutes;
			}
			if (seconds<10){
				tempSeconds = "0"+seconds;
			}else {
				tempSeconds = ""+seconds;
			}
			timeFormat = tempMinutes + ":" + tempSeconds;
		}
		return timeFormat;
	}

	/**
	 * Index of the camera that onResume reopens; switchCamera updates it.
	 */
	int camera_id = 0;
	int camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
	public void switchCamera() {
		//切换前后摄像头
		if(camera_direction == Camera.CameraInfo.CAMERA_FACING_BACK){
			camera_direction = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}else{
			camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		// 找到与所选方向一致的摄像头
		int mNumberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Keeps the last camera facing the chosen way; if none matches, camera_id keeps its old
		// value.
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == camera_direction) { //CAMERA_FACING_BACK后置;CAMERA_FACING_FRONT前置
				camera_id = i;
			}
		}

		//关闭预览并释放资源
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		camera = Camera.open(camera_id);
		try {
			if(camera_direction == Camera.CameraInfo.CAMERA_FACING_FRONT){
				camera.setDisplayOrientation(90);
			}else{
				camera.setDisplayOrientation(90);

			}
			Log.i("FFFF", "camera_direction:" + camera_direction);
			Log.i("FFFF", "cameraInfo.facing:" + cameraInfo.facing);
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSwitchCamera:
			switchCamera();
			break;
        case R.id.btnBack:
        	if (!isRecording){
        		finish();
        	}
            break;
		case R.id.btnPlay:
			if (!isRecording){
				if (TextUtils.isEmpty(videoFilePath)){
					Toast.makeText(VideoRecordActivity.this, "请先录像！", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(this, VideoPreviewActivity.class);
					intent.putExtra("video_url", videoFilePath);
					startActivity(intent);
				}
			}
			break;
		case R.id.btnSave:
			if (!isRecording){
				if (TextUtils.isEmpty(videoFilePath)){
					Toast.makeText(VideoRecordActivity.this, "请先录像！", Toast.LENGTH_SHORT).show();
				}else {
					File f = new File(videoFilePath);
					if (f.exists()){
						finishThisActivity();
					}else {
						Toast.makeText(VideoRecordActivity.this, "录像文件不存在！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.btnStartRec:
			// The switch button stays hidden for the rest of this screen, so the camera cannot
			// change between takes.
			btnSwitchCamera.setEnabled(false);
			btnSwitchCamera.setVisibility(View.GONE);
			// startRecord already sets isRecording and disables the buttons before it tries
			// anything, so a failure must be undone through stopRecord.
			boolean isCanRecord = startRecord();
			if (!isCanRecord){
				stopRecord();
			}
			break;
		case R.id.btnStop:
			stopRecord();
			break;
		}
	}


	private void finishThisActivity(){
		// Result code 200 and the extras are only set when a path exists; timeCount is sent as a
		// string.
		if (!TextUtils.isEmpty(videoFilePath)){
			Intent i = new Intent();
			i.putExtra("timeCount", ""+timeCount);
			i.putExtra("videoFilePath", videoFilePath);
			i.putExtra("type_tag", typeTag);
			setResult(200, i);
		}
		// Releases any recorder that is still held before the screen closes.
		stopRecord();
		finish();
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("视频加载错误", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		try {
			// Starts the preview once the surface exists; any failure is ignored and the preview
			// simply stays blank.
			if (surfaceHolder.getSurface() != null) {
				camera.startPreview();
			}
		} catch (Exception e) {
			// 预览启动失败时忽略
		}
	}

	/**
	 * true disables back, save, start and play while recording; false enables all four again.
	 */
	private void isRec(boolean flag){
		if(flag){
			btnBack.setEnabled(false);
			btnSave.setEnabled(false);
			btnStartVideoRec.setEnabled(false);
			btnPlayVideo.setEnabled(false);
		}else{
			btnBack.setEnabled(true);
			btnSave.setEnabled(true);
			btnStartVideoRec.setEnabled(true);
			btnPlayVideo.setEnabled(true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen only while not recording; stopRecord there just resets
		// the buttons when no recorder is held.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!isRecording){
				stopRecord();
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		// While recording the camera is kept, because the recorder is still using it.
		if (camera != null && !isRecording) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera released in onPause; if the surface is not valid yet, the preview
		// starts later from surfaceCreated and surfaceChanged.
		if (camera == null) {
			camera = Camera.open(camera_id);
			camera.setDisplayOrientation(90);
			if (surfaceView.getHolder().getSurface().isValid()) {
				try {
					camera.setPreviewDisplay(surfaceView.getHolder());
				} catch (IOException e) {
					e.printStackTrace();
				}
				camera.startPreview();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases a recorder that is still active when the screen is destroyed.
		stopRecord();
		super.onDestroy();
	}
}
