/*
 * Shows one shared file's details and lets the user download and then open it. The title, date and
 * link URL come from intent extras, and the file type is taken from the URL. onCreate builds an
 * UpdateUIThread with the activity's handler and a save directory and file name, and the download
 * button is the only thing that starts it. The handler reacts to codes 1 to 4 by switching the
 * buttons, progress bar and status text. savePath is filled in only by code 3, and the open button
 * depends on it.
 */
package com.es.es_edu.ui.netdisk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.downloadtools.DownloadFileUtil;
import com.es.es_edu.tools.downloadtools.UpdateUIThread;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;

public class MyNetDiskDetailActivity extends Activity implements
		View.OnClickListener {
	public static final int RESULT_CODE =200;
	protected static final String TAG = "KKKK";
	private String shareId;
	private String share_title;
	private String share_addDate;
	private String share_linkUrl;
	private String share_type;
	private Button btnBack;
	private Button btnOpen;
	private Button btnDownload;
	private TextView txtTitle;
	private TextView txtFileType;
	private TextView txtAddDate;
	private TextView txtSpeed;
	private TextView txtPercent;
	private TextView txtSavePath;
	private ProgressBar pb;
	GetUserInfo userInfo;
	LinearLayout downInfo_layout;

	private UpdateUIThread mUpdateUIThread = null;
	/**
	 * Stays empty until message 3 arrives, so the open button reports the file as missing until
	 * then.
	 */
	private String savePath = "";

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so the view updates below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes mean: 1 the file size is known, 2 a progress tick or the completion tick,
			// 3 the file is saved, 4 the link is invalid.
			switch (msg.what) {
			// 文件大小
			case 1:
				// 得到文件的大小
				pb.setMax(mUpdateUIThread.getFileSize());

				// 设置显示布局View为可见的
				downInfo_layout.setVisibility(View.VISIBLE);

				// 禁用下载按钮
				btnDownload.setEnabled(false);
				// 禁用界面按钮
				btnBack.setEnabled(false);
				btnOpen.setEnabled(false);

				// While downloading, back and open are disabled and the open button carries the
				// waiting text, so the user cannot leave or open a partial file.
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("正在下载，请等待...");
				btnOpen.setText("正在下载，请等待...");
				break;

			// 更新下载进度
			case 2:
				// 禁用下载按钮
				btnDownload.setEnabled(false);

				// Progress ticks move the bar toward the maximum set by code 1. Once isCompleted
				// is true, the same code re-enables open and back instead.
				if (!mUpdateUIThread.isCompleted()) {
					Log.e(TAG, "已下载：" + mUpdateUIThread.getDownloadSize());
					// 设置进度条的进度
					pb.setProgress(mUpdateUIThread.getDownloadSize());
					// 显示下载速度
					txtSpeed.setText(mUpdateUIThread.getDownloadSpeed() + " k/s");
					// 显示下载百分比
					txtPercent.setText(mUpdateUIThread.getDownloadPercent()
							+ "%");
				} else {
					txtPercent.setText("下载完成");
					btnDownload.setEnabled(false);
					btnOpen.setEnabled(true);
					btnOpen.setText("打  开");
					btnBack.setEnabled(true);
				}
				break;

			// 下载完成
			case 3:
				// Rebuilds the same directory plus file name that was handed to UpdateUIThread in
				// onCreate, so the path points at the downloaded file.
				savePath = DownloadFileUtil.setMkdir(MyNetDiskDetailActivity.this)
						+ File.separator
						+ DownloadFileUtil.getFileName(share_linkUrl);
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("已保存到: " + savePath);
				// 禁用下载按钮
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(true);
				btnBack.setEnabled(true);

				break;

			// The download button stays disabled, so an invalid link cannot be retried from this
			// screen. Only back is re-enabled.
			case 4:
				Toast.makeText(MyNetDiskDetailActivity.this,
						"该下载地址无效，无法下载！", Toast.LENGTH_SHORT).show();
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("文件不存在，无法下载！");
				// 禁用下载按钮
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(false);
				btnOpen.setText("文件不存在，无法下载！");
				btnBack.setEnabled(true);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_net_disk_detail);
		ExitApplication.getInstance().addActivity(this);

		userInfo = new GetUserInfo(MyNetDiskDetailActivity.this);
		shareId = getIntent().getStringExtra("shareId");
		share_title = getIntent().getStringExtra("share_title");
		share_addDate = getIntent().getStringExtra("share_addDate");
		// The link URL extra is required: every step below calls methods on it directly.
		share_linkUrl = getIntent().getStringExtra("share_linkUrl");
		// The file type is the text after the last dot, e.g. .../notes.pdf gives pdf. With no dot
		// after the last slash it is the text after the last slash. With neither it is a fixed
		// unknown-type label.
		if (share_linkUrl.lastIndexOf(".") > share_linkUrl.lastIndexOf("/")) {
			share_type = share_linkUrl.substring(share_linkUrl.lastIndexOf(".") + 1);
		}else if(share_linkUrl.lastIndexOf("/") != -1){
			share_type = share_linkUrl
							.substring(share_linkUrl.lastIndexOf("/") + 1);
		}else{
			share_type = "未知类型";
		}
	
		
		downInfo_layout = (LinearLayout) findViewById(R.id.downInfo_layout);
		// The speed, percent and progress panel stays hidden until message 1 reports the file
		// size.
		downInfo_layout.setVisibility(View.GONE);
		btnOpen = (Button) findViewById(R.id.btnOpen);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDownload = (Button) findViewById(R.id.btn_download);
		txtSavePath = (TextView) findViewById(R.id.txtSavePath);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtFileType = (TextView) findViewById(R.id.txt_fileType);
		txtAddDate = (TextView) findViewById(R.id.txt_addDate);
		txtSpeed = (TextView) findViewById(R.id.txt_speed);
		txtPercent = (TextView) findViewById(R.id.txt_percent);
		pb = (ProgressBar) findViewById(R.id.pb);
		

		
		txtTitle.setText(share_title);
		txtFileType.setText(share_type);
		txtAddDate.setText(share_addDate);

		btnBack.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnOpen.setOnClickListener(this);

		/**
		 * new UpdateUIThread(handler, urlstr, path, fileName); 第一个参数Handler 第二个参数
		 * 下载路径 第三个参数 下载文件保存的路径，不用带文件名全路径 第四个参数 文件名称，不用加文件路径
		 */
		mUpdateUIThread = new UpdateUIThread(handler, share_linkUrl,
				DownloadFileUtil.setMkdir(MyNetDiskDetailActivity.this)
						+ File.separator,
				DownloadFileUtil.getFileName(share_linkUrl));
		
		Log.i("KKKK", "URL: "+share_linkUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOpen:
			Log.i("CCCC", savePath);
			// An empty path means no download has finished on this screen yet.
			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(MyNetDiskDetailActivity.this, "文件不存在！",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Even with a path set, the file is checked again because it may have been removed
				// since it was saved.
				File f = new File(savePath);
				if (f.exists()) {
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// The wildcard MIME type together with the chooser lets the user pick any app
					// that accepts a file URI.
					intent.setDataAndType(Uri.fromFile(f), "*/*");
					startActivity(Intent.createChooser(intent,
							getString(R.string.choose_open_method)));
				} else {
					Toast.makeText(MyNetDiskDetailActivity.this, "文件不存在！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		case R.id.btn_download:
			// Disabled at once so a second tap cannot start the thread again before message 1
			// disables it as well.
			btnDownload.setEnabled(false);
			mUpdateUIThread.start();
			break;
		}
	}
}
