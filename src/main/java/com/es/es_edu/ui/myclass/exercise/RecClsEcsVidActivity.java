/*
 * Records video from a device camera into a timestamped MP4 under external storage and returns its
 * path to the caller. onCreate opens camera 0, wires the SurfaceView preview, the zoom SeekBar and
 * the buttons. Start unlocks the camera and hands it to a MediaRecorder set to 480p. It also
 * starts a one-second Handler/Runnable loop that updates the elapsed-time label and stops
 * recording after MAX_SECONDS. Stop releases the recorder and relocks the camera. Save checks that
 * the file exists, then sets result code 200 with the path and seconds. Lifecycle callbacks
 * release the camera on pause when not recording, and both objects on destroy.
 */
package com.es.es_edu.ui.myclass.exercise;

import android.annotation.SuppressLint;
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
import com.es.es_edu.ui.myhomework.VideoPreviewActivity;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class RecClsEcsVidActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	private Camera camera;
	private MediaRecorder mRecorder;
	
	private Camera.Parameters parameters;	
	private Button btnSwitchCamera;
	private SeekBar seekBar;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera.AutoFocusCallback myAutoFocusCallback = null; 					// 自动对焦回调	
	
	// 视频保存目录
	private String fileSaveDir = "";

	private Button btnSave;																// 保存按钮
	private Button btnBack;																// 返回按钮
	
	private String videoFilePath = "";
	
	private Button btnStartVideoRec;										//录制按钮
	private Button btnStop;
	private Button btnPlayVideo;
	
	/**录制中的界面相关**/
	boolean isRecording = false;
	private TextView txtTime;
	
	/**
	 * Seconds elapsed in the current recording; -1 means the timer has not ticked yet.
	 */
	private int timeCount = -1;
	private static final int MAX_SECONDS = 300;
	/**
	 * A message code for the Handler, separate from IS_RECORDING (100), not a duration.
	 */
	private static final int STOP_RECORD = 300;
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each run increments before its message is handled, so the label first shows 00:00.
			// Run k happens about k seconds in and raises the count to k. The run that finds 300
			// ends recording, roughly 301 seconds after start.
			if(timeCount>=MAX_SECONDS){
				handler.sendEmptyMessage(STOP_RECORD);
			}else {
				handler.sendEmptyMessage(IS_RECORDING);
				timeCount++;
			}
		}
	};
	private static final int IS_RECORDING = 100;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_RECORDING:
				txtTime.setText(TimeCountToString(timeCount));
				// Reposting from the Handler keeps the loop going until stopRecord or onDestroy
				// removes the callbacks.
				handler.postDelayed(runnable, 1000);
				break;
			case STOP_RECORD:
				stopRecord();
				break;
			default:
				break;
			}
		};
	};
	
	private static final String V1080 = "1080p";
	private static final String V720 = "720p";
	private static final String V480 = "480p";
	private static final String V320 = "320p";
	private static final String V240 = "240p";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec_cls_ecs_vid);
		
		//保持屏幕处于点亮的状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// This second call replaces the first layout, so initView finds its views in
		// activity_video_record.
		setContentView(R.layout.activity_video_record);
		
		ExitApplication.getInstance().addActivity(this);
		
		initView();	
		
		// 获取Surface 用来展示预览SurfaceView
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 设置Surface不自己维护缓冲
		holder.setKeepScreenOn(true); // 保持屏幕常亮
		
		// Must follow initView because it uses surfaceView, and must precede the zoom setup, which
		// reads camera parameters.
		initCamera();
		
		int max = camera.getParameters().getMaxZoom();
		// A maximum zoom of 0 means the camera has no zoom steps. Otherwise SeekBar progress from
		// 0 to max maps directly to the zoom index.
		if(max == 0){
			seekBar.setVisibility(View.GONE);
		}else {
			seekBar.setMax(max);
		}
		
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
				    // Clamping guards against a progress value above the current camera's maximum,
				    // for example after switching to a camera with fewer zoom steps.
				    params.setZoom(Math.min(progress, params.getMaxZoom()));
				    camera.setParameters(params);
				}
			}
		});
	}	
	
	/*初始化摄像头*/  
	 private void initCamera() { 
		camera = Camera.open(0); // 缺省为后置摄像头
		camera.setDisplayOrientation(90); // 预览旋转90度摆正
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		/* 设置预览格式 */  
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);	
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		parameters = camera.getParameters();
		// Writes back the parameters unchanged; no setting is altered here.
		camera.setParameters(parameters);
		
		/* 设置预览显示的Surface */  
		try {  
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();  
		}
	 }
	

	
	/**初始化控件**/
	private void initView(){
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
		
		// The directory is created once here; every recording is written into it by startRecord.
		fileSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Record/video/";

		File f = new File(fileSaveDir);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	private String createFileName()
    {
		// The millisecond timestamp gives each recording its own file name, so earlier takes are
		// not overwritten.
		return System.currentTimeMillis()+".mp4";
    }
	
	/**
	 * MediaRecorder requires this order: unlock the camera before setCamera, set sources before
	 * the output format, and set encoders and sizes after the format but before prepare.
	 */
	private boolean startRecord(){
		boolean isCanRecord = true;
		try{
			// isRecording is set and buttons are disabled before anything can throw. On failure
			// this returns false, and onClick's stopRecord restores them.
			isRecording = isCanRecord;
			isRec(isCanRecord);
			
			camera.startPreview();
			camera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(camera);
			mRecorder.reset();
			
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);					// 设置音频记录的来源为：麦克风
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);					// 设置视频图像的录入源
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);				// 设置录入媒体的输出格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);					// 设置音频的编码格式
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			
			// The front camera needs 270 and the back camera 90, so playback matches the preview
			// rotated by 90 in initCamera.
			if(camera_direction==Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				mRecorder.setOrientationHint(270);//视频左旋转90度
			}else {
				mRecorder.setOrientationHint(90);//视频右旋转90度
			}
			
			// Only the 480p preset is applied, giving 640x480 at 30 fps.
			setWitchSize(V480);
			
			videoFilePath = fileSaveDir + createFileName();
			mRecorder.setOutputFile(videoFilePath);
			mRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			
			mRecorder.prepare();															// 准备录制
			mRecorder.start();																// 开始录制
			
			timeCount = -1;
			handler.post(runnable);
			
			btnStartVideoRec.setEnabled(false);
			btnStop.setEnabled(true);
		}catch(Exception e){
			// On failure the path is cleared so Play and Save refuse the file, and the timer is
			// stopped. The caller's stopRecord then releases the recorder and relocks the camera.
			e.printStackTrace();
			isCanRecord = false;
			videoFilePath = "";
			handler.removeCallbacks(runnable);
		}
		return isCanRecord;
	}
	
	private  void stopRecord(){
		isRecording = false;
		isRec(false);
		handler.removeCallbacks(runnable);
		// A count below 1 means under about a second was shown. The path is cleared so the take
		// cannot be played or saved, but the recorder is still stopped and released below.
		if(timeCount<1){
			Toast.makeText(this, "录音时间太短，请重录！", Toast.LENGTH_SHORT).show();
			timeCount = -1;
			videoFilePath = "";
		}
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
				// such as an immediate stop. Catching it lets release still run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		
		camera.stopPreview();
		// Relocking takes the camera back from the recorder so the activity can use it for preview
		// or switching again.
		camera.lock();
	}
	
	/**
	 * 设置视频的尺寸
	 * @param videoSize 清晰度，如 "1080p"、"720p"、"480p"、"320p"、"240p"
	 */
	private void setWitchSize(String videoSize){
		// A size string that matches none of the constants leaves the recorder's default video and
		// audio settings.
		if(videoSize.equals(V1080)){
			setVideoRecordTo1080p();
		}else if(videoSize.equals(V720)){
			setVideoRecordTo720p1();
		}else if(videoSize.equals(V480)){
			setVideoRecordTo480p();
		}else if(videoSize.equals(V320)){
			setVideoRecordTo320p();
		}
		else if(videoSize.equals(V240)){
			setVideoRecordTo240p();
		}
	}
	
	/**
	 * 以1080p清晰度录制视频。
	 * 该方法中的配置为：码率 17.528 Mbps = 17528000 bps， 帧率 30 fps
	 */
	private void setVideoRecordTo1080p() {
		mRecorder.setVideoSize(1920, 1080);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(17528000);

		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(133000);
		mRecorder.setAudioChannels(2);
	}

	/**
	 * 以720p清晰度(第一套参数)录制视频。
	 * 该方法中的配置为：码率 1.521Mbps = 1521000 bps， 帧率 24 fps
	 */
	private void setVideoRecordTo720p1() {
		mRecorder.setVideoSize(1280, 720);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(1521000);

		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(125000);
		mRecorder.setAudioChannels(2);
	}

	/**
	 * 以720p清晰度(第二套参数)录制视频。
	 * 该方法中的配置为：码率 9.21 Mbps(9210000 bps)， 30fps 
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setVideoRecordTo720p2() {
		mRecorder.setVideoSize(1280, 720);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(9210000);

		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(131000);
		mRecorder.setAudioChannels(2);
	}

	/**
	 * 以480p清晰度录制视频。
	 * 该方法的配置为：数码率 860 Kbps = 860×1000 bps，帧率 30fps
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setVideoRecordTo480p() {
		mRecorder.setVideoSize(640, 480);
		mRecorder.setVideoFrameRate(30);
		mRecorder.setVideoEncodingBitRate(860000);

		mRecorder.setAudioSamplingRate(48000);
		mRecorder.setAudioEncodingBitRate(129000);
		mRecorder.setAudioChannels(2);
	}
	
	/**
	 * 以320p清晰度录制视频。
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setVideoRecordTo320p() {
		mRecorder.setVideoSize(480, 320);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(384000);

		mRecorder.setAudioSamplingRate(44000);
		mRecorder.setAudioEncodingBitRate(128000);
		mRecorder.setAudioChannels(2);
	}
	
	/**
	 * 以240p清晰度录制视频。
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setVideoRecordTo240p() {
		mRecorder.setVideoSize(360, 240);
		mRecorder.setVideoFrameRate(24);
		mRecorder.setVideoEncodingBitRate(288000);

		mRecorder.setAudioSamplingRate(22000);
		mRecorder.setAudioEncodingBitRate(64000);
		mRecorder.setAudioChannels(2);
	}

	/**
	 * Turns seconds into mm:ss. For example 7 gives "00:07", 75 gives 1 minute and 15 seconds,
	 * "01:15", and 600 gives "10:00". Minutes are not capped at 59.
	 */
	public static  String TimeCountToString(int mTimeCount){
		String time = "";
		int second = 0;
		int mins = 0;
		if(mTimeCount<60){
			if(mTimeCount<10){
				time = "00:0"+mTimeCount;
			}else {
				time = "00:"+mTimeCount;
			}
		}else {
			mins = mTimeCount / 60;
			second = mTimeCount - mins * 60;
			String temp_mins = "";
			String temp_second = "";
			if(mins<10){
				temp_mins = "0"+mins;
			}else {
				temp_mins = ""+mins;
			}
			if(second<10){
				temp_second = "0"+second;
			}else {
				temp_second = ""+second;
			}
			time = temp_mins +":"+temp_second;
		}
		return time;
	}


	/**
	 * Track the open camera, so onResume can reopen the same one and startRecord can choose the
	 * orientation hint.
	 */
	int camera_id = 0;
	int camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
	/*切换前后摄像头*/
	public void switchCamera(){
		// Flips the wanted facing, then scans every camera; the last index with that facing wins.
		// If none match, camera_id keeps its previous value and the old camera is reopened.
		if(camera_direction==Camera.CameraInfo.CAMERA_FACING_BACK)//0是后置，1是前置
		{
			camera_direction = Camera.CameraInfo.CAMERA_FACING_FRONT;

		}else{
			camera_direction = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		int mNumberOfCameras = Camera.getNumberOfCameras();// 获取摄像头个数
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing ==camera_direction){
				//记录朝向匹配的摄像头
				camera_id = i;
			}
		}



		// The current camera is released first because Camera.open fails while another client
		// holds the device.
		if (camera != null){
			camera.stopPreview();// 停掉原来摄像头的预览
			camera.release();
			camera = null;
		}

		camera = Camera.open(camera_id);// 打开当前选中的摄像头

		try {

			if(camera_direction==Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				camera.setDisplayOrientation(90);
			}else{
				camera.setDisplayOrientation(90);
			}

			Log.i("FFFF","camera_direction:"+camera_direction);

			// cameraInfo holds the last camera scanned in the loop, which may not be the one just
			// opened.
			Log.i("FFFF","cameraInfo.facing:"+cameraInfo.facing);

			camera.setPreviewDisplay(surfaceView.getHolder());// 通过surfaceview显示取景画面
			camera.startPreview();// 开始预览
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnPlay:
			// Playing is ignored during recording because the file is still being written.
			if(isRecording)return;

			if(TextUtils.isEmpty(videoFilePath)){
				Toast.makeText(this, "请先录像！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(RecClsEcsVidActivity.this, VideoPreviewActivity.class);
			intent.putExtra("video_url", videoFilePath);
			startActivity(intent);

			break;
		case R.id.btnBack:
			if(!isRecording){
				finish();
			}
			break;
			
		case R.id.btnStartRec://开始录像
			btnSwitchCamera.setEnabled(false);
			// The switch button stays hidden for the rest of the activity; isRec never restores
			// it.
			btnSwitchCamera.setVisibility(View.GONE);

			boolean isCanRecord = startRecord();
			if(!isCanRecord){
				// On failure, stopRecord re-enables the buttons and releases the partly set-up
				// recorder. It also shows the too-short toast, since timeCount is still -1.
				stopRecord();
			}
			break;
		case R.id.btnStop://停止录像
			stopRecord();
			break;
		case R.id.btnSave:			
			if(!isRecording){
				if(TextUtils.isEmpty(videoFilePath)){
					Toast.makeText(this, "请先录像！", Toast.LENGTH_SHORT).show();
					return;
				}
				File f = new File(videoFilePath);
				if(f.exists()){
					finishThisActivity();
				}else {
					Toast.makeText(this, "录像文件不存在！", Toast.LENGTH_SHORT).show();
				}
			}		
			break;
		case R.id.btnSwitchCamera:			
			switchCamera();		
		}
	}
	
	/**
	 * 终止当前Activity
	 * */
	private void finishThisActivity()
	{
		// Result code 200 carries the elapsed seconds as a string and the file path. No result is
		// set when there is no path.
		if(!TextUtils.isEmpty(videoFilePath)){
			Intent intent = new Intent();  
			intent.putExtra("timeCount", ""+ timeCount);
			intent.putExtra("videoFilePath",videoFilePath);			
			setResult(200, intent);   
		}
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		finish();
	}
	
	//Surface的生命周期	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("KKKK", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// surfaceHolder is the same SurfaceView holder that initCamera stored, so a missing
		// surface skips starting the preview.
		if (surfaceHolder.getSurface() == null) {
			return;
		}
		try {
			camera.startPreview();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Toggles Back, Save, Start and Play together; Stop is enabled separately in startRecord.
	 */
	private void isRec(boolean flag){
		if(flag){
			btnBack.setEnabled(false);
			btnSave.setEnabled(false);
			btnStartVideoRec.setEnabled(false);
			btnPlayVideo.setEnabled(false);
		}else {
			btnBack.setEnabled(true);
			btnSave.setEnabled(true);
			btnStartVideoRec.setEnabled(true);
			btnPlayVideo.setEnabled(true);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (null != camera)
				camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While recording, the back key does nothing here, so a take cannot be abandoned mid-file.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isRecording) {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
			finish();
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		// The camera is kept while recording so the recorder holding it is not cut off when the
		// activity pauses.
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
		// Reopens the last selected camera. Preview starts only if the surface is already valid;
		// otherwise surfaceCreated and surfaceChanged attach and start it.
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
		// Removes the pending timer runnable and queued messages so the Handler cannot update
		// views or call stopRecord after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
}
