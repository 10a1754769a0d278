/*
 * Lets a teacher correct a student's homework images: each chosen image is fetched, opened in a
 * drawing screen, and the corrected copies are collected and passed on for upload. initUI builds
 * the student-image grid from the "content_img_list" extra. Tapping an uncorrected image calls
 * downFile, which either opens a cached file at once or starts an UpdateUIThread that reports back
 * through handler messages 1–4. onActivityResult stores each returned correction in correctReslist
 * and marks the matching student image as done. stuHwlist and correctReslist are shared by both
 * adapters, the popup actions and submit.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.GuestCorrectHwResAdapter;
import com.es.es_edu.adapter.GuestCorrectStuHwAdapter;
import com.es.es_edu.customview.FullGridView;
import com.es.es_edu.entity.HomeWorkAttach_Entity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.tools.downloadtools.DownloadFileUtil;
import com.es.es_edu.tools.downloadtools.UpdateUIThread;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.myhomework.DisplayHwImgActivity;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The single onClick serves both the toolbar buttons and the three popup buttons.
 */
public class GuestrueCorrectActivity extends Activity implements View.OnClickListener
{

	// 提交并返回
	public static final int REQ_CODE_SUBMIT = 102;
	// 批改执行
	public static final int REQ_CODE_GRAFFITI = 101;
	// 启动线程的下载记录
	private UpdateUIThread mUpdateUIThread = null;
	// 当前下载对应的原始图片地址
	private String mDownloadUrl = "";
	// 涂鸦工具参数
	private String sourcePath = "";
	/**
	 * Corrected-image path from the drawing screen's "result_path" extra, used to build the result
	 * entity.
	 */
	private String resutlPath = "";
	/**
	 * Network URL from the drawing screen's result; REFRESH_RESULT_CODE compares it with each
	 * student image's content to mark that image as corrected.
	 */
	private String image_url = "";
	/**
	 * Set when a result tile is tapped; viewImg opens it and configRemove un-marks the student
	 * image whose URL equals it.
	 */
	private String currentPath = "";
	/**
	 * Position of the tapped result tile, used by configRemove to drop that entry from
	 * correctReslist.
	 */
	private int currentIndex = 0;
	// 加载消息
	private static final int REFRESH_RESULT_CODE = 12;
	/**
	 * Values 11–13 differ from codes 1–4, which the same handler receives from UpdateUIThread, so
	 * one switch can tell them apart.
	 */
	private static final int REFRESH_UI_CODE = 13;
	// 消息
	private static final int NO_STU_IMGS = 11;
	// 基本操作
	private Button btnSubmit;
	private Button btnBack;

	// 下载进度条
	private ProgressBar pb;

	private FullGridView gridStuHw;
	private FullGridView gridCorrectRes;
	private TextView tvStuHwInfo;
	private LayoutInflater pop_inflater;
	private PopupWindow popWin;
	private Button pop_btn_view;
	private Button pop_btn_del;
	private Button pop_btn_cancel;

	// 传递数据
	private Intent intent = null;
	/**
	 * Replaced by the intent extra in initUI and may end up null there.
	 */
	private List<String> stuImgs = null;
	private ArrayList<String> resList = null;
	private List<HomeWorkAttach_Entity> stuHwlist;
	/**
	 * Backs the results grid; entries are appended in onActivityResult and removed by position in
	 * configRemove.
	 */
	private List<Test_Entity> correctReslist = null;

	// 传入参数
	private String studentId = "";
	private String studentName = "";
	private String homeworkId = "";

	// 适配器
	private GuestCorrectStuHwAdapter stuHwAdapter;
	private GuestCorrectHwResAdapter correctResAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestrue_correct);
		ExitApplication.getInstance().addActivity(this);
		initUI();
	}

	/**
	 * Reads the caller's extras and wires the views. With no images it only posts NO_STU_IMGS, so
	 * the finish happens on a later handler pass rather than inside onCreate.
	 */
	private void initUI()
	{
		this.studentId = getIntent().getStringExtra("studentId");
		this.studentName = getIntent().getStringExtra("studentName");
		this.homeworkId = getIntent().getStringExtra("homeworkId");
		this.stuImgs = new ArrayList<String>();
		this.stuHwlist = new ArrayList<HomeWorkAttach_Entity>();
		this.correctReslist = new ArrayList<Test_Entity>();
		this.resList = new ArrayList<String>();

		// Overwrites the empty list created just above with the extra.
		this.stuImgs = getIntent().getStringArrayListExtra("content_img_list");
		if (stuImgs == null || stuImgs.size() == 0)
		{
			handler.sendEmptyMessage(NO_STU_IMGS);
		}
		else
		{
			for (int i = 0; i < stuImgs.size(); i++)
			{
				// Each entry gets its index as id ("0", "1", …) and starts unselected, which the
				// click handler reads as "not yet corrected".
				this.stuHwlist.add(new HomeWorkAttach_Entity("" + i, this.stuImgs.get(i)
						.toString(), false));
			}

			btnBack = (Button) findViewById(R.id.btnBack);
			btnSubmit = (Button) findViewById(R.id.btnSubmit);
			gridStuHw = (FullGridView) findViewById(R.id.gridStuHw);
			gridCorrectRes = (FullGridView) findViewById(R.id.gridCorrectRes);
			tvStuHwInfo = (TextView) findViewById(R.id.tvStuHwInfo);

			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setProgress(0);

			this.stuHwAdapter = new GuestCorrectStuHwAdapter(this, this.stuHwlist);
			gridStuHw.setAdapter(this.stuHwAdapter);

			this.correctResAdapter = new GuestCorrectHwResAdapter(this,
					this.correctReslist);
			gridCorrectRes.setAdapter(this.correctResAdapter);

			tvStuHwInfo.setText(this.studentName + " 作业图片:");
			gridStuHw.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Already-corrected images are refused with a toast; others with a non-blank
					// URL go to downFile.
					HomeWorkAttach_Entity temp = (HomeWorkAttach_Entity) parent
							.getItemAtPosition(position);
					String imgUrl = temp.getContent().toString().trim();
					if (temp.isSelected())
					{
						Toast.makeText(GuestrueCorrectActivity.this, "该图片已批改!",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (!TextUtils.isEmpty(imgUrl))
						{
							downFile(imgUrl);
						}
						else
						{
							Toast.makeText(GuestrueCorrectActivity.this, "图片路径无效!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			gridCorrectRes.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The tile's id and position are kept so the popup's view and delete buttons
					// act on this result.
					currentPath = correctReslist.get(position).getId();
					currentIndex = position;
					if (!popWin.isShowing())
					{
						popWin.showAtLocation(gridCorrectRes, Gravity.BOTTOM, 0, 0);
					}
				}
			});

			btnBack.setOnClickListener(this);
			btnSubmit.setOnClickListener(this);
			this.pop_inflater = LayoutInflater.from(GuestrueCorrectActivity.this);

			View view = this.pop_inflater.inflate(R.layout.pop_win_guesture_op,
					null);
			this.pop_btn_view = (Button) view.findViewById(R.id.pop_btn_view);
			this.pop_btn_del = (Button) view.findViewById(R.id.pop_btn_del);
			this.pop_btn_cancel = (Button) view.findViewById(R.id.pop_btn_cancel);
			// The popup covers the whole screen, and its buttons route to this activity's onClick.
			this.popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, false);

			this.popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			this.popWin.setAnimationStyle(R.style.popup_animation);
			this.popWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
			this.popWin.setOutsideTouchable(true);
			this.popWin.setFocusable(true);

			this.pop_btn_view.setOnClickListener(this);
			this.pop_btn_del.setOnClickListener(this);
			this.pop_btn_cancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Any click first closes the popup, so a dialog or the viewer opens over a clear screen;
		// the cancel button has no case and relies on this alone.
		if (popWin.isShowing())
		{
			popWin.dismiss();
		}
		switch (v.getId())
		{
		case R.id.btnBack:
			isConfigClose();
			break;
		case R.id.btnSubmit:
			isSubmit();
			break;
		case R.id.pop_btn_del:
			isRemove();
			break;
		case R.id.pop_btn_view:
			viewImg(this.currentPath);
			break;
		default:
			break;
		}
	}

	private void isRemove()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestrueCorrectActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						configRemove();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Un-marks every student image whose trimmed URL equals currentPath, so it can be corrected
	 * again, then removes the result at currentIndex. For example, with results [A', B'] and the
	 * second tapped, currentIndex is 1 and B' is removed.
	 */
	private void configRemove()
	{
		for (int i = 0; i < this.stuHwlist.size(); i++)
		{
			String tempUrl = this.stuHwlist.get(i).getContent().toString()
					.trim();
			if (this.currentPath.equals(tempUrl))
			{
				this.stuHwlist.get(i).setSelected(false);
			}
		}
		// 刷新
		this.correctReslist.remove(this.currentIndex);
		handler.sendEmptyMessage(REFRESH_UI_CODE);
	}

	private void isConfigClose()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestrueCorrectActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_drop_correct);
		builder.setPositiveButton(R.string.config,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void viewImg(String imgPath)
	{
		this.intent = new Intent(GuestrueCorrectActivity.this,
				DisplayHwImgActivity.class);
		this.intent.putExtra("imgURL", imgPath);
		startActivity(this.intent);
	}

	private void isSubmit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestrueCorrectActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.is_config_submit);
		builder.setPositiveButton(R.string.config,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						configSubmit();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void configSubmit()
	{
		// Copies each result's trimmed image URL into resList and hands it to the upload screen
		// with the homework and student ids. resList is appended to, not cleared. With no results
		// it shows a toast and stays open.
		if (this.correctReslist.size() > 0)
		{
			for (int i = 0; i < correctReslist.size(); i++)
			{
				String tempUrl = correctReslist.get(i).getImgURL().toString()
						.trim();
				this.resList.add(new String(tempUrl));
			}
			this.intent = new Intent(GuestrueCorrectActivity.this,
					MUpCorrectHwImgActivity.class);
			this.intent.putExtra("homeworkId", this.homeworkId);
			this.intent.putExtra("studentId", this.studentId);
			this.intent.putStringArrayListExtra("img_path", this.resList);
			startActivityForResult(this.intent, REQ_CODE_SUBMIT);
			finish();
		}
		else
		{
			Toast.makeText(GuestrueCorrectActivity.this, "无批改数据!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes both the local file and the original URL so the drawing screen can return that URL as
	 * "image_url" for matching.
	 */
	private void openGuestureCorrect(String imgLocalPath, String netUrl)
	{
		HwGuestureViewActivity.startActivityForResult(
				GuestrueCorrectActivity.this, imgLocalPath, netUrl,
				REQ_CODE_GRAFFITI);
	}

	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Cases 1–4 handle the download thread's progress; the rest handle this activity's own
			// messages.
			switch (msg.what)
			{
			// 下载地址无效
			case 4:
				Toast.makeText(GuestrueCorrectActivity.this, "该下载地址无效，无法下载！",
						Toast.LENGTH_SHORT).show();
				btnSubmit.setEnabled(true);
				btnBack.setEnabled(true);
				break;
			// ProgressBar处理
			case 1:
				// Download start: both buttons are locked and the bar's maximum is set to the
				// reported file size, so later progress values are in the same units.
				btnBack.setEnabled(false);
				btnSubmit.setEnabled(false);
				// 设置进度条的最大值
				pb.setMax(mUpdateUIThread.getFileSize());
				pb.setProgress(0);
				break;
			case 2:
				btnSubmit.setEnabled(false);
				// Progress is set to bytes downloaded so far while incomplete; once the thread
				// reports completion, the buttons are re-enabled.
				if (!mUpdateUIThread.isCompleted())
				{
					Log.e("FFFF", "已下载：" + mUpdateUIThread.getDownloadSize());
					pb.setProgress(mUpdateUIThread.getDownloadSize());
				}
				else
				{
					btnSubmit.setEnabled(true);
					btnBack.setEnabled(true);
				}
				break;
			case 3:
				// The drawing screen opens only if the file exists at the thread's save path.
				String savePath = mUpdateUIThread.getFileSavePath();
				// 存放路径
				File file = new File(savePath);
				if (file.exists())
				{
					// 打开图片
					btnSubmit.setEnabled(true);
					btnBack.setEnabled(true);
					openGuestureCorrect(savePath, mDownloadUrl);
				}
				break;
			case NO_STU_IMGS:
				Toast.makeText(GuestrueCorrectActivity.this, "学生作业没有图片!",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 增加提交数据
			case REFRESH_RESULT_CODE:
				// Only the first student image whose content equals image_url is marked; the loop
				// breaks there, so a duplicate URL later in the list stays unmarked.
				for (int i = 0; i < stuHwlist.size(); i++)
				{
					String tempContent = stuHwlist.get(i).getContent()
							.toString().trim();
					Log.i("KKKK", "image_url:" + image_url);
					Log.i("KKKK", "tempContent:" + tempContent);
					if (tempContent.equals(image_url))
					{
						stuHwlist.get(i).setSelected(true);
						break;
					}
				}
				stuHwAdapter.notifyDataSetChanged();
				correctResAdapter.notifyDataSetChanged();
				break;
			// 刷新
			case REFRESH_UI_CODE:
				stuHwAdapter.notifyDataSetChanged();
				correctResAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 200 is the success code checked for both child screens; any other result is ignored.
		if (requestCode == REQ_CODE_GRAFFITI && resultCode == 200)
		{
			// 获得解析的图片
			Bundle bundle = data.getExtras();

			// 图片解析数据记录
			sourcePath = bundle.getString("source_path");
			resutlPath = bundle.getString("result_path");
			image_url = bundle.getString("image_url");

			// The new result is added before REFRESH_RESULT_CODE is posted, so the refresh shows
			// it along with the newly marked source image.
			this.correctReslist.add(new Test_Entity(image_url, resutlPath));
			// 刷新数据
			handler.sendEmptyMessage(REFRESH_RESULT_CODE);

		}
		else if (requestCode == REQ_CODE_SUBMIT && resultCode == 200)
		{
			// A successful upload closes this screen as well.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 下载文件，并打开批改
	 */
	private void downFile(String res_url)
	{
		try
		{
			// Only one download runs at a time; a tap during a running download only shows a
			// toast.
			if (this.mUpdateUIThread != null && this.mUpdateUIThread.isAlive())
			{
				Toast.makeText(GuestrueCorrectActivity.this, "正在下载，请稍候!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The encoded URL is used for the network request. The raw res_url names the cached
			// file and is remembered for matching, so results compare against the unencoded
			// student URL.
			String turl = URLTools.encodeURL(res_url, "UTF-8");
			String dirPath = DownloadFileUtil.setMkdir(
					GuestrueCorrectActivity.this) + File.separator;
			// The cache name comes from the raw URL's MD5, so a second tap on the same image
			// reuses the file without downloading again.
			String newName = DownloadFileUtil.getMd5FIleName(res_url);
			File file = new File(dirPath + newName);
			if (file.exists())
			{
				// 如果下载的有该图片，直接打开
				btnSubmit.setEnabled(true);
				btnBack.setEnabled(true);
				openGuestureCorrect(file.getAbsolutePath(), res_url);
			}
			else
			{
				// Kept for handler case 3, which passes it to the drawing screen once the file is
				// saved.
				this.mDownloadUrl = res_url;
				this.mUpdateUIThread = new UpdateUIThread(this.handler, turl,
						dirPath, newName);
				mUpdateUIThread.start();
			}
			Log.i("AAAA", "URL:" + turl);
		}
		catch (Exception e)
		{
			// Failures are only printed; the user gets no message.
			e.printStackTrace();
		}
	}
}
