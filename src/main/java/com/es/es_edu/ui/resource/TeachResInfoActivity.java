/*
 * Shows a teaching resource whose details arrive as Intent extras, downloads its file, opens the
 * saved copy in another app, and toggles whether the user has it in their collection. All UI
 * changes run through one Handler, which switches on message codes: 1 prepares the download view,
 * 2 updates progress or marks completion, 3 records the save path, 4 reports a bad address, and
 * the three named constants drive the collection button. The download helper is built in onCreate
 * but only started when the download button is pressed. Two AsyncTasks talk to the server: one
 * reads the collected state at startup, the other adds or removes the collection entry.
 */
package com.es.es_edu.ui.resource;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.OperationResultEntity;
import com.es.es_edu.service.Operation_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.downloadtools.DownloadFileUtil;
import com.es.es_edu.tools.downloadtools.UpdateUIThread;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeachResInfoActivity extends Activity implements View.OnClickListener{

	protected static final String TAG = "KKKK";
	
	//开始收藏/取消收藏
	public static final int BEGIN_OPERATION = 44;
	//收藏/取消收藏结果
	public static final int COLLECTION_RESULT = 33;	
	//是否收藏
	public static final int GET_STATE_RESULT = 22;	
	
	/**是否收藏，默认：不收藏**/
	private boolean isCollectedStatues = false;
	
	/**
	 * Created in onCreate and supplies the user id, user name and server base URL for both server
	 * requests.
	 */
	private GetUserInfo userInfo = null;
	
	//返回码 
	public static final int RESULT_CODE = 200;

	//更新进度条
	private UpdateUIThread mUpdateUIThread = null;	
	
	/**
	 * Each res_ field is read from the launching Intent in onCreate; getStringExtra gives null for
	 * any extra that was not supplied.
	 */
	private String res_Id = "";
	private String res_title = "";
	private String res_descrip = "";
	private String res_type = "";
	private String res_date = "";
	//文件的下载地址
	private String res_url = "";
	//下载文件保存的路径
	private String savePath = "";
	
	private LinearLayout downInfo_layout;
	private Button btnOpen;
	private Button btnBack;
	private Button btnDownload;		//开始下载
	private Button btnAddCollect;	//加入收藏
	private TextView txtTitle;		//文件标题
	private TextView txtDescrip;	//文件介绍
	private TextView txtFileType;	//文件格式
	private TextView txtAddDate;	//添加日期
	private TextView txtSavePath;	//文件保存路径（包含文件名称）
	private TextView txtSpeed;		//下载速度
	private TextView txtPercent;	//下载完成的百分比	
	private ProgressBar pb;

	//收藏请求结果
	private List<OperationResultEntity> resultList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_res_info);
		
		ExitApplication.getInstance().addActivity(this);
				
		this.res_Id = getIntent().getStringExtra("res_Id");
		this.res_title = getIntent().getStringExtra("res_title");
		this.res_descrip = getIntent().getStringExtra("res_descrip");
		this.res_type = getIntent().getStringExtra("res_type");
		this.res_date = getIntent().getStringExtra("res_date");
		this.res_url = getIntent().getStringExtra("res_url");
		
		// finish() does not end this method, so the rest of the setup below still runs before the
		// activity closes.
		if(TextUtils.isEmpty(res_Id)){
			Toast.makeText(TeachResInfoActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		userInfo = new GetUserInfo(TeachResInfoActivity.this);
		
		//下载信息区域默认隐藏，开始下载时才显示
		downInfo_layout = (LinearLayout)findViewById(R.id.downInfo_layout);
		downInfo_layout.setVisibility(View.GONE);			
		
		btnOpen = (Button)findViewById(R.id.btnOpen);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnDownload = (Button)findViewById(R.id.btn_download);
		btnAddCollect = (Button)findViewById(R.id.btnAddCollect);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		txtDescrip = (TextView)findViewById(R.id.txt_fileDescrip);
		txtFileType = (TextView)findViewById(R.id.txt_fileType);
		txtAddDate = (TextView)findViewById(R.id.txt_addDate);
		txtSavePath = (TextView)findViewById(R.id.txtSavePath);
		txtSpeed = (TextView)findViewById(R.id.txt_speed);
		txtPercent = (TextView)findViewById(R.id.txt_percent);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		txtTitle.setText(res_title);
		txtDescrip.setText(res_descrip);
		txtFileType.setText(res_type);
		txtAddDate.setText(res_date);
		
		//给按钮添加监听事件
		btnBack.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		btnAddCollect.setOnClickListener(this);
		
		// The encoded URL is what the download helper fetches, but the file name passed alongside
		// it comes from the raw res_url. Handler case 3 later rebuilds savePath from that same
		// directory and raw-URL file name.
		String turl = null;
		try {
			/**对URL进行编码**/
			turl = URLTools.encodeURL(res_url, "UTF-8");
			Log.i("AAAA","URL:"+turl);

		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding throws, the download falls back to the URL exactly as it was
			// received.
			turl = res_url;
			e.printStackTrace();
		}
		
		/**
		 * 参数1：handler
		 * 参数2：远程服务器上要下载的文件的地址
		 * 参数3：文件的保存路径
		 * 参数4：获取文件名称包含后缀名
		 **/		
		mUpdateUIThread = new UpdateUIThread(handler, turl, DownloadFileUtil.setMkdir(TeachResInfoActivity.this) + File.separator,	
				DownloadFileUtil.getFileName(res_url));	
				
		//初始化数据
		initData();	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			// The button is disabled before start() so that a second tap cannot start the same
			// helper object again.
			this.btnDownload.setEnabled(false);
			//开始下载文件
			this.mUpdateUIThread.start();
			break;
		case R.id.btnOpen:
			File file = null;
			Log.i("CCCC", savePath);
			// savePath stays empty until the handler receives message 3, so before that point this
			// branch shows the file-missing toast.
			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(TeachResInfoActivity.this, "文件不存在！",Toast.LENGTH_SHORT).show();	
			} else {	
				file = new File(savePath);
				if(file.exists()){
					//文件存在，用系统的方式将文件打开
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// FLAG_ACTIVITY_NEW_TASK and the chooser let the user pick which installed app
					// opens the file.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "*/*");
					startActivity(Intent.createChooser(intent,getString(R.string.choose_open_method)));
				}else{
					Toast.makeText(TeachResInfoActivity.this, "文件不存在！",Toast.LENGTH_SHORT).show();	
				}
			}
			break;
		case R.id.btnBack:
			this.finishThisActivity();
			break;
		case R.id.btnAddCollect:
			this.addToCollect();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with the no-argument constructor when the activity is built, so it handles messages
	 * on that thread's looper, where touching views is allowed.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//更新UI
			switch (msg.what) {
			// Progress code. It keeps refreshing the bar, speed and percent until isCompleted()
			// reports true, then switches the open button to its open state.
			case 2:
				//未下载完毕更新进度条
				btnDownload.setEnabled(false);	//不能点击下载按钮
				if (!mUpdateUIThread.isCompleted()) {
					Log.e(TAG, "已下载：" + mUpdateUIThread.getDownloadSize());
					// The bar's maximum was set to getFileSize() in case 1, so both values share
					// one unit. For example, with a maximum of 2048 and 512 downloaded, the bar is
					// a quarter full.
					pb.setProgress(mUpdateUIThread.getDownloadSize());
					txtSpeed.setText(mUpdateUIThread.getDownloadSpeed() + " k/s");	//显示下载速度
					txtPercent.setText(mUpdateUIThread.getDownloadPercent() + "%");	//显示下载百分比
				} else {
					//下载完毕
					txtPercent.setText("下载完成");
					btnDownload.setEnabled(false);
					btnOpen.setEnabled(true);
					btnOpen.setText("打  开");
					btnBack.setEnabled(true);
				}
				break;
			case 1:
				//准备下载
				btnDownload.setEnabled(false);
				// Back and open stay disabled during the download; cases 2, 3 and 4 are the places
				// that enable back again.
				btnBack.setEnabled(false);
				btnOpen.setEnabled(false);
				
				pb.setMax(mUpdateUIThread.getFileSize());
				downInfo_layout.setVisibility(View.VISIBLE);
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("正在下载，请等待...");
				btnOpen.setText("正在下载，请等待...");
				break;
			case 3:
				//文件已保存
				savePath = DownloadFileUtil.setMkdir(TeachResInfoActivity.this) + File.separator + DownloadFileUtil.getFileName(res_url);
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("已保存到: " + savePath);
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(true);
				btnBack.setEnabled(true);
				break;
			// An invalid address leaves the download button disabled for the rest of this
			// activity's life; only back stays usable.
			case 4:
				//下载地址无效
				Toast.makeText(TeachResInfoActivity.this, "该下载地址无效，无法下载！",Toast.LENGTH_SHORT).show();					
				txtSavePath.setVisibility(View.VISIBLE);
				txtSavePath.setText("文件不存在，无法下载！");
				btnDownload.setEnabled(false);
				btnOpen.setEnabled(false);
				btnOpen.setText("文件不存在，无法下载！");
				btnBack.setEnabled(true);
				break;
			// Paired with CollectionResult(), which re-enables the button. If the reply cannot be
			// parsed, that message is never sent and the button is re-enabled directly.
			case BEGIN_OPERATION:
				isOperation("true");
				break;
			case COLLECTION_RESULT:
				CollectionResult();
				break;
			case GET_STATE_RESULT:
				// The icon reflects isCollectedStatues, which only initData sets before this
				// message is sent.
				if (isCollectedStatues) {
					btnAddCollect.setBackgroundResource(R.drawable.icon_sc_yes);
				} else {
					btnAddCollect.setBackgroundResource(R.drawable.icon_sc_not);
				}
				break;
			
			}
			// Runs for every code, including any code not listed above, which is otherwise
			// ignored.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts the token, user id and resource URL with action getResStateDetail to the resources
	 * handler. Only a reply of exactly "true" marks the item as collected. Any other reply,
	 * including the empty string returned after an exception, leaves the flag false.
	 */
	private void initData() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(TeachResInfoActivity.this));
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("resUrl", res_url);		//资源链接地址

					String classifyName = "Children";
					String action = "getResStateDetail";

					String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/Resources/VideoRes.ashx";
			
					result = NetUtils.PostDataToServer(requestUrl, action,ClientKey, classifyName);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// A null reply throws here and is caught, in which case GET_STATE_RESULT is
					// not sent and the icon keeps its layout default.
					if(result.equals("true")){
						//已经收藏过了
						isCollectedStatues = true;
					}
					handler.sendEmptyMessage(GET_STATE_RESULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();		
	}

	/**
	 * Sends one toggle request. The current isCollectedStatues is sent as isCollected, and the
	 * reply's operation field ("add" or otherwise) decides the new state in CollectionResult.
	 */
	private void addToCollect() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {   			
	
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the main thread before the background work, so the
				// collection button is disabled before the request is sent.
				handler.sendEmptyMessage(BEGIN_OPERATION);		
				
			}
			
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(TeachResInfoActivity.this));
					// The flag is read on the background thread at send time, so it reflects the
					// last state set by initData or CollectionResult.
					if(isCollectedStatues){
						//已经收藏过了，则取消收藏
						ClientKey.put("isCollected", "true");		//收藏状态：已经收藏过，再次删除收藏。
					}else{
						ClientKey.put("isCollected", "false");		//收藏状态：从未收藏，现在收藏
					}
					ClientKey.put("title", res_title);						//文章标题
					ClientKey.put("articleUrl", res_url);	//文章链接地址
					ClientKey.put("userId", userInfo.getId());					//用户的id
					ClientKey.put("userName", userInfo.getName());		//用户的姓名
					ClientKey.put("statusType", "fileresource");				//数据的来源
					ClientKey.put("description", res_descrip);					//文章的简介
					ClientKey.put("type", res_type);					//文件的类型

					String classifyName = "Children";
					// 收藏信息
					String action = "addMyCollection";

					String addCollectionUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyCollection/GetMyCollectionList_n_1.ashx";

					// 得到result
					result = NetUtils.PostDataToServer(addCollectionUrl, action,ClientKey, classifyName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);

				try {
					resultList = new ArrayList<OperationResultEntity>();
					// The parsed list replaces the empty one created on the line above.
					// CollectionResult reads it only after COLLECTION_RESULT is delivered.
					resultList = Operation_Service.getOperationResult(result);
					handler.sendEmptyMessage(COLLECTION_RESULT);
										
				} catch (Exception ex) {
					ex.printStackTrace();
					// Without this the button would stay disabled, because COLLECTION_RESULT,
					// whose handler re-enables it, is not sent when parsing fails.
					isOperation("false");
				}
			}

		};
		task.execute();
	}
	
	/**
	 * Reads only the first result entry, so an empty list throws here. Any operation other than
	 * "add" is treated as a removal.
	 */
	private void CollectionResult() {
		// Any exception here is thrown inside handleMessage on the main thread.
		String operationStates = resultList.get(0).getOperationStates();
		String witchOperation = resultList.get(0).getWitchOperation();
		// The button is re-enabled before the outcome is checked, so it becomes usable again on
		// both success and failure.
		isOperation("false");
		if (operationStates.equals("success")) {		
			if(witchOperation.equals("add")) {
				btnAddCollect.setBackgroundResource(R.drawable.icon_sc_yes);
				Toast.makeText(TeachResInfoActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = true;	//可以取消收藏了
			}else{
				btnAddCollect.setBackgroundResource(R.drawable.icon_sc_not);
				Toast.makeText(TeachResInfoActivity.this, "取消收藏！", Toast.LENGTH_SHORT).show();
				isCollectedStatues = false;	//已经无法取消收藏了
			}
							
		} else {
			Toast.makeText(TeachResInfoActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only the exact string "true" disables the collection button; every other value enables it.
	 */
	private void isOperation(String flag) {
		if (flag.equals("true")) {
			btnAddCollect.setEnabled(false);
		} else {
			btnAddCollect.setEnabled(true);
		}
	}
	
	/**
	 * Both the back button and the hardware back key end here, returning RESULT_CODE 200 with the
	 * extra result="success" to the caller.
	 */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result","success");
		setResult(RESULT_CODE, intent);
		finish();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		//当back被按键，并且有0个重复操作，执行操作
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			//返回结果并关闭当前页面
			finishThisActivity();
			// Returning true consumes the key, so the default back handling does not also finish
			// the activity without setting this result.
			return true;
		}else{
			// Repeated back events and all other keys fall through to the default Activity
			// handling.
			return super.onKeyDown(keyCode, event);
		}	
	}
}
