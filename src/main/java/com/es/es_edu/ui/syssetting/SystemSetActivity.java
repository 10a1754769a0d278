/*
 * Settings screen whose rows and buttons all go through one onClick: clearing cached files,
 * checking for an update, opening the about and QR download screens, and logging out after
 * confirmation. Cache clearing deletes several fixed folders at the external storage root, an app
 * cache folder named imgs, and Glide's memory and disk caches. It then shows a success toast
 * without checking what was deleted. Logout hands the stored user id and server base URL to
 * SessionOverdue.
 */
package com.es.es_edu.ui.syssetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.tools.checkversion.UpdateManager;
import com.es.es_edu.tools.sys_set.SessionOverdue;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;

public class SystemSetActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_clearCache,rl_checkAppUpdate,rl_AboutApp,rl_DownApp;
	private Button btnBack,btnExit;
	private GetUserInfo userInfo;
	/**
	 * Message codes read by the handler below, each mapped to one toast.
	 */
	private static final int IS_OLD=300;
	private static final int IS_NEWEST=400;
	private static final int SERROR=500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		ExitApplication.getInstance().addActivity(this);
		userInfo=new GetUserInfo(this);
		//获取各组件
		btnBack=(Button)findViewById(R.id.btnBack);
		btnExit=(Button)findViewById(R.id.btnExit);
		rl_clearCache=(RelativeLayout)findViewById(R.id.rl_clearCache);
		rl_checkAppUpdate=(RelativeLayout)findViewById(R.id.rl_checkAppUpdate);
		rl_AboutApp=(RelativeLayout)findViewById(R.id.rl_AboutApp);
		rl_DownApp=(RelativeLayout)findViewById(R.id.rl_DownApp);
		//设置监听器
		btnBack.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		rl_clearCache.setOnClickListener(this);
		rl_checkAppUpdate.setOnClickListener(this);
		rl_AboutApp.setOnClickListener(this);
		rl_DownApp.setOnClickListener(this);
	}

	/**
	 * 全部递归删除文件
	 * @param file
	 */
	public static void RecursionDeleteFile(File file){
		//如果是普通文件，那么就删掉
		if(file.isFile()){
			// delete results are ignored here and below, so a file that cannot be removed is left
			// without notice.
			file.delete();
			return;
		}
		//如果是运行目录，那么就遍历
		if(file.isDirectory()){
			File[] childFile=file.listFiles();
			// listFiles gives null when the directory cannot be listed; that case is treated like
			// an empty folder, and only the folder itself is tried.
			if(childFile ==null || childFile.length==0){
				file.delete();  //删除空文件夹
				return;
			}
			for(File f:childFile){
				RecursionDeleteFile(f); //递归调用集合里的数据
			}
			// Children are deleted first because a directory can only be removed once it is empty.
			// A path that is neither a file nor a directory, such as a missing folder, passes both
			// checks and nothing happens.
			file.delete();
		}
	}//RecursionDeleteFile

	/**
	 * 获取缓存路径
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static String getDiskCacheDir(Context context,String uniqueName){
		String cachePath;
		// The external app cache is used when available and storage is mounted or built in, otherwise
		// the internal cache. For example, "imgs" gives the chosen cache path plus "/imgs".
		if((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir()!=null){
			cachePath=context.getExternalCacheDir().getPath();
		}else{
			cachePath=context.getCacheDir().getPath();
		}
		// The path is only built and logged; the folder is not created here.
		String path=cachePath+File.separator+uniqueName;
		Log.i("FileSavePath",path);
		return path;
	}

	/**
	 * 点击手机，返回键，退出功能
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键 关闭 窗口
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// Back finishes the screen, and the event is then still passed on to the default
			// handling for every key.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击  清除缓存
	 */
	private void clearCache(){
		//清除error 日志
		Del_Error();
		//清除 压缩图片
		clearCompressImgCache();
		//清除 图片
		clearImgCache();
		//清除 音频文件,录音文件
		clearMediaCache();
		// The imgs folder under the directory chosen by getDiskCacheDir is removed entirely,
		// including the folder itself.
		String cachePath=getDiskCacheDir(this,"imgs");
		File file=new File(cachePath);
		RecursionDeleteFile(file);
		//清除Glide 图片 缓存
		clear_Glide_ImgCache();
		// The toast appears right after the Glide disk clear is started, before that thread has
		// finished, and whether or not any deletion succeeded.
		Toast.makeText(this,"清除缓存成功！",Toast.LENGTH_SHORT).show();
	}

	/**
	 * 清除 压缩 图片
	 */
	private void clearCompressImgCache(){
		// /mnt/sdcard/CompressFile/
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
				"CompressFile"+ File.separator);
		// The whole CompressFile folder is deleted, not just its contents.
		RecursionDeleteFile(file);
	}

	/**
	 * 清除媒体文件 缓存
	 */
	private void clearMediaCache(){
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
				"Record"+ File.separator);
		RecursionDeleteFile(file);
	}

	/**
	 * 清除 图片 缓存
	 */
	private void clearImgCache(){
		File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
				"LazyList"+ File.separator);
		RecursionDeleteFile(file);
	}

	/**
	 *  清除 Glide 图片缓存
	 */
	private void clear_Glide_ImgCache(){
		// Glide's memory cache is cleared here on the main thread. Its disk cache clearing must not
		// run on the main thread, so it runs on a new thread. Any exception there is only printed.
		Glide.get(this).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Glide.get(SystemSetActivity.this).clearDiskCache();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除 错误 日志
	 */
	private void Del_Error(){
		// /mnt/sdcard/CrashInfos/  Error日志存储路径
		String logDir=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CrashInfos/";
		File file=new File(logDir);
		RecursionDeleteFile(file);
	}

	/**
	 * 点击 检测新版本
	 */
	private void checkUpdate(){
		UpdateManager manager=new UpdateManager(SystemSetActivity.this);
		// The check and its outcome are left to UpdateManager, which is created with this activity
		// as context.
		manager.checkUpdate();
	}


	/**
	 * 点击 关于App
	 */
	private void aboutApp(){
		Intent intent=new Intent(this,AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击 显示下载APP
	 */
	private void ShowDownQR(){
		Intent intent=new Intent(this,QrDownActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击 退出系统
	 */
	private void exitSys(){
		//提示框
		AlertDialog.Builder builder=new AlertDialog.Builder(SystemSetActivity.this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_loginout);
		builder.setPositiveButton(R.string.config, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Logout runs only from the positive button; cancel just dismisses the dialog.
				loginout();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog=builder.create();
		noticeDialog.show();
	}

	/**
	 * 退出系统
	 */
	private void loginout(){
		try{
			// Any exception from reading user info or clearing the session is only printed, which
			// leaves the user on this screen.
			SessionOverdue.clearDataAndFinish(this, userInfo.getId(), userInfo.getServerBaseURL());
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 检查更新消息Handler
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case IS_OLD:
					Toast.makeText(SystemSetActivity.this,"需要更新！",Toast.LENGTH_SHORT).show();
					break;
				case IS_NEWEST:
					Toast.makeText(SystemSetActivity.this,"已经是最新本版！",Toast.LENGTH_SHORT).show();
					break;
				case SERROR:
					Toast.makeText(SystemSetActivity.this,"服务器错误！",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			// Returning false lets the Handler go on to its own handleMessage as well; unknown
			// codes do nothing.
			return false;
		}
	});


	@Override
	public void onClick(View v) {
		// Every clickable view shares this listener and is told apart by its view id; ids not
		// listed are ignored.
		switch (v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnExit:
				exitSys();
				break;
			case R.id.rl_AboutApp:
				aboutApp();
				break;
			case R.id.rl_DownApp:
				ShowDownQR();
				break;
			case R.id.rl_checkAppUpdate:
				checkUpdate();
				break;
			case R.id.rl_clearCache:
				clearCache();
				break;
			default:
				break;
		}
	}
}//Acitvity 结束
