/*
 * Shows the details of one class share passed in through intent extras and lets the user download
 * its file once and then open it. The download button starts an UpdateUIThread that reports to
 * handler with codes 1 to 4: start, progress or completion, saved, and invalid address. Code 3
 * sets savePath, and the open button works only after that and only if the file exists. onDestroy
 * asks a running download to stop, and handler ignores messages once the thread reference is
 * cleared.
 */
package com.es.es_edu.ui.myclass;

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

/**
 * 功能描述：班级分享详情
 */
public class ClassShareDetailActivity extends Activity implements View.OnClickListener {

	public static final int RESULT_CODE = 200;
	protected static final String TAG = "KKKK";

	private Button btnBack = null, btnDownload = null;
	private Button btnOpen = null;
	private TextView txtTitle, txtAddUserName, txtFileType, txtAddDate,
			txtSpeed, txtPercent;
	private LinearLayout downInfo_layout;
	private ProgressBar pb;
	private TextView txtSavePath;
	private UpdateUIThread mUpdateUIThread = null;

	private String shareId = "";
	private String share_title = "", share_userName = "", share_type = "",
			share_addDate = "", share_linkUrl = "", savePath = "";
	/**
	 * Download address from the share_linkUrl extra; DownloadFileUtil.getFileName(url) supplies
	 * the saved file name, both when the thread starts and when code 3 builds savePath.
	 */
	private String url = "";

	private GetUserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_share_detail);

		ExitApplication.getInstance().addActivity(this);
		userInfo = new GetUserInfo(this);
		shareId = getIntent().getStringExtra("shareId");
		share_title = getIntent().getStringExtra("share_title");
		share_userName = getIntent().getStringExtra("share_userName");
		share_type = getIntent().getStringExtra("share_type");
		share_addDate = getIntent().getStringExtra("share_addDate");
		share_linkUrl = getIntent().getStringExtra("share_linkUrl");

		downInfo_layout = (LinearLayout) findViewById(R.id.downInfo_layout);
		// The progress area stays hidden until the thread sends code 1.
		downInfo_layout.setVisibility(View.GONE);

		btnOpen = (Button) findViewById(R.id.btnOpen);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDownload = (Button) findViewById(R.id.btn_download);

		txtSavePath = (TextView) findViewById(R.id.txtSavePath);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtAddUserName = (TextView) findViewById(R.id.txt_userName);
		txtFileType = (TextView) findViewById(R.id.txt_fileType);
		txtAddDate = (TextView) findViewById(R.id.txt_addDate);
		txtSpeed = (TextView) findViewById(R.id.txt_speed);
		txtPercent = (TextView) findViewById(R.id.txt_percent);

		pb = (ProgressBar) findViewById(R.id.pb);

		txtTitle.setText(share_title);
		txtAddUserName.setText(share_userName);
		txtFileType.setText(share_type);
		txtAddDate.setText(share_addDate);

		btnBack.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnOpen.setOnClickListener(this);

		// 下载的链接地址
		url = share_linkUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOpen:
			// savePath is set only by message 3, so until a download has been saved this shows the
			// file-not-found toast.
			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(savePath);
			if (file.exists()) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "*/*");
				startActivity(intent);
			} else {
				Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_download:
			// 已有下载线程（正在下载或已结束）时不再重新下载
			if (mUpdateUIThread != null) {
				break;
			}
			// The target directory is DownloadFileUtil.setMkdir plus a separator; case 3 rebuilds
			// the same path to fill savePath.
			mUpdateUIThread = new UpdateUIThread(handler, url,
					DownloadFileUtil.setMkdir(this) + File.separator,
					DownloadFileUtil.getFileName(url));
			mUpdateUIThread.start();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nothing to stop if no download was started or it has already ended.
		if (mUpdateUIThread == null || !mUpdateUIThread.isAlive()) {
			return;
		}
		// Asks the thread to stop and waits up to 3000 ms for it; clearing the field afterwards
		// makes handler drop any messages still queued.
		mUpdateUIThread.interrupt();
		try {
			mUpdateUIThread.join(3000);
		} catch (InterruptedException e) {
		}
		if (mUpdateUIThread.isAlive()) {
		}
		mUpdateUIThread = null;
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages queued after onDestroy cleared the reference are ignored.
			if (mUpdateUIThread == null) {
				return false;
			}
			switch (msg.what) {
			case 1:// 对进度条进行初始化
				// Code 1: the file size becomes the bar maximum, so later setProgress calls with
				// the downloaded size fill it in proportion; every button, back included, is
				// disabled during the download.
				pb.setMax(mUpdateUIThread.getFileSize());
				downInfo_layout.setVisibility(View.VISIBLE);
				btnDownload.setEnabled(false);
				btnBack.setEnabled(false);
				btnOpen.setEnabled(false);
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("正在下载，请等待...");
				btnOpen.setText("正在下载，请等待...");
				break;
			case 2:
				btnDownload.setEnabled(false);
				// Code 2 either updates size, speed and percent or, once the thread reports
				// completion, re-enables open and back; the download button stays disabled.
				if (!mUpdateUIThread.isCompleted()) {
					Log.e(TAG, "已下载：" + mUpdateUIThread.getDownloadSize());
					pb.setProgress(mUpdateUIThread.getDownloadSize());
					txtSpeed.setText(mUpdateUIThread.getDownloadSpeed()
							+ " k/s");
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
			case 3:
				// Code 3 recomputes the directory and file name the thread was given, so open
				// reads that same path.
				savePath = DownloadFileUtil.setMkdir(ClassShareDetailActivity.this) + File.separator + DownloadFileUtil.getFileName(url);
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("已保存到: " + savePath);
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(true);
				btnBack.setEnabled(true);
				break;
			case 4: // 文件不存在
				// Code 4 leaves download and open disabled, and because mUpdateUIThread is not
				// reset, the download guard blocks any retry on this screen.
				Toast.makeText(ClassShareDetailActivity.this, "该下载地址无效，无法下载！", Toast.LENGTH_SHORT).show();
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("文件不存在，无法下载！");
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(false);
				btnOpen.setText("文件不存在，无法下载！");
				btnBack.setEnabled(true);
				break;
			}
			return false;
		}

	});

}
