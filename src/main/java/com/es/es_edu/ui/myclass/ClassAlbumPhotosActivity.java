/*
 * Shows the photos of one album in a grid and lets the user add photos by camera or from local
 * images, and manage the album or its photos, through a bottom popup. onCreate reads the album id,
 * class id and album type from the launching intent and starts a GetImgTask, which posts a JSON
 * request to the server. Results are passed to the main thread as what-codes on a Handler, which
 * rebuilds the grid, shows an error or reveals the teacher-only popup entries. Child screens
 * report back through onActivityResult with result code 200 and a "result" extra, and a matching
 * value triggers a fresh fetch.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.PhotoWallVTestAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.mark.Image_Entity;
import com.es.es_edu.service.ClassNoticeList_Service;
import com.es.es_edu.service.ImageList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.UserRight;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.EditAlbumActivity;
import com.es.es_edu.ui.me.ManagePhotoActivity;
import com.es.es_edu.ui.me.MyAlubmLocalActivity;
import com.es.es_edu.ui.me.MySelectedImgPreActivity;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ClassAlbumPhotosActivity extends Activity implements OnClickListener{
	/**
	 * Backing list of the grid adapter; the same instance is cleared and refilled on each fetch
	 * and is also handed whole to the photo viewer.
	 */
	private List<Image_Entity> dataList = null;
	private String albumId = "";
	private Button btnBack;	
	private Button btnManage;
	private PhotoWallVTestAdapter mAdapter;
	private GridView mPhotoWall;
	private LayoutInflater inflater;
	private PopupWindow popWin;
	private GetUserInfo userInfo = null;
	private Button popBtnOpenCamera;
	private Button popBtnOpenAlbum;
	private Button popBtnCancel;
	
	private Button popBtnManageAlbum;
	private Button popBtnManagePhoto;
	private TextView txtUnderManageAlbumLine;
	private TextView txtUnderManagePhotoLine;
	
	private static final int TAKE_PHOTO_RESULT_CODE = 11;
    /**
     * Target file of the current camera capture, kept in a field so onActivityResult can find the
     * picture, since the capture intent writes to this path rather than returning the image.
     */
    private String mCameraFilePath = "";
    private Intent intent = null;
    private static final int CHOOSE_ALBUM_RESULT_CODE = 22;
    private static final int MANAGE_ALBUM_RESULT = 5;
    private static final int MANAGE_PHOTO_RESULT = 6;
    
    private static final int SELECT_PREVIEW_REQUEST = 7;
    private static final int PREVIEW_IMG_RESULT_CODE = 33;
    private static final int SERVER_ERROR = 500;
    private static final int NONE_DATA = 400;
    private static final int REFRESH_UI = 100;
    /**
     * Shared static list whose entries are matched by index to the first fetched images; this
     * activity only reads it and clears it on create and destroy.
     */
    public static List<String> localPaths = new ArrayList<String>();
    private String classID = "";
    private String albumType = "";
    
    /**
     * Role string taken from the last server response; REFRESH_UI uses it to decide whether the
     * class-album management entries appear.
     */
    private String userType = "";
    /**
     * Latest fetch task, kept so a newer fetch or onDestroy can cancel one that is still running.
     */
    private GetImgTask getImgTask = null;
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album_photos);
		ExitApplication.getInstance().addActivity(this);
		localPaths.clear();
		userInfo = new GetUserInfo(this);
		albumId = getIntent().getStringExtra("classAlbum_Id");
		classID = getIntent().getStringExtra("classID");
		albumType = getIntent().getStringExtra("AlbumType");	
		dataList = new ArrayList<Image_Entity>();
		
		btnBack = (Button) findViewById(R.id.btnBack);	
		btnManage = (Button)findViewById(R.id.btnManage);
		mPhotoWall = (GridView) findViewById(R.id.photo_wall);
		
		inflater = LayoutInflater.from(this);
		View viewPondWin = inflater.inflate(R.layout.popwin_manage_album, null);
		popBtnOpenCamera = (Button)viewPondWin.findViewById(R.id.btn_open_camera);
		popBtnOpenAlbum = (Button)viewPondWin.findViewById(R.id.btn_open_album);
		popBtnCancel = (Button)viewPondWin.findViewById(R.id.btn_cancel);
		popBtnManageAlbum = (Button)viewPondWin.findViewById(R.id.btnManageAlbum);
		popBtnManagePhoto = (Button)viewPondWin.findViewById(R.id.btnManagePhoto);
		txtUnderManageAlbumLine = (TextView)viewPondWin.findViewById(R.id.txtUnderManageAlbumLine);
		txtUnderManagePhotoLine = (TextView)viewPondWin.findViewById(R.id.txtUnderManagePhotoLine);
		
		popBtnOpenCamera.setOnClickListener(this);
		popBtnOpenAlbum.setOnClickListener(this);
		popBtnCancel.setOnClickListener(this);
		popBtnManageAlbum.setOnClickListener(this);
		popBtnManagePhoto.setOnClickListener(this);
		
		// The popup fills the screen but its buttons are laid out by the inflated layout; the
		// focusable and outside-touchable settings let taps outside or the back key close it.
		popWin = new PopupWindow(viewPondWin, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);	
		popWin.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		
		// management entries stay hidden until the user is known to be a teacher
		if(albumType.equals("classAlbum"))
		{
			popBtnManageAlbum.setEnabled(false);
			popBtnManageAlbum.setVisibility(View.GONE);
			popBtnManagePhoto.setEnabled(false);
			popBtnManagePhoto.setVisibility(View.GONE);
			txtUnderManageAlbumLine.setVisibility(View.GONE);
			txtUnderManagePhotoLine.setVisibility(View.GONE);
		}
		
		// Toggles the popup: a second tap on the manage button closes it instead of showing it
		// again.
		btnManage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {	
				if (popWin.isShowing()) {
                    popWin.dismiss();
                } else {
                	popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
			}
		});

        mPhotoWall.setOnItemClickListener(new OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer receives the whole list plus the tapped index, and reports back under
                // PREVIEW_IMG_RESULT_CODE so a change there can trigger a reload.
                Intent intent = new Intent(ClassAlbumPhotosActivity.this, DisplayPhotoActivity.class);                                                     
                intent.putExtra("clicked_img_position", position);
                intent.putExtra("classAlbum_Id", albumId);
                intent.putExtra("AlbumType", albumType);
                intent.putExtra("dataList", (Serializable)dataList);
                startActivityForResult(intent, PREVIEW_IMG_RESULT_CODE);
            }
        });
        
        // Without an album id nothing can be fetched, so the SERVER_ERROR path shows a toast and
        // closes the screen.
        if(!TextUtils.isEmpty(albumId))
		{
			getImgTask = new GetImgTask(false);
			getImgTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
        else
        {
        	handler.sendEmptyMessage(SERVER_ERROR);
        }
        
		
	}
	
	/**
	 * Created on the UI thread during construction, so its messages run there and may touch views.
	 * Each case returns false, which is only meaningful when the Handler itself is also
	 * subclassed.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				Toast.makeText(ClassAlbumPhotosActivity.this, "服务器错误！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case NONE_DATA:
				// Empties a grid left over from an earlier fetch when the server now has no
				// records.
				if(dataList.size()>0)
				{
					dataList.clear();
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				Toast.makeText(ClassAlbumPhotosActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				break;
			case REFRESH_UI:
				if(dataList.size()>0)
				{
					// A new adapter is built on every refresh, over the same dataList instance.
					mAdapter = new PhotoWallVTestAdapter(ClassAlbumPhotosActivity.this, dataList);
					mPhotoWall.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					dataList.clear();
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
					Toast.makeText(ClassAlbumPhotosActivity.this, "无记录！", Toast.LENGTH_SHORT).show();
				}
				// Personal albums never hide these entries, since onCreate hides them only for
				// class albums; for class albums they are shown again only after a response whose
				// user type passes the teacher check.
				if(albumType.equals("classAlbum")&&UserRight.isTchRole(userType))
				{
					popBtnManageAlbum.setVisibility(View.VISIBLE);
					popBtnManageAlbum.setEnabled(true);
					popBtnManagePhoto.setVisibility(View.VISIBLE);
					popBtnManagePhoto.setEnabled(true);
					txtUnderManageAlbumLine.setVisibility(View.VISIBLE);
					txtUnderManagePhotoLine.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Fetches the photo list in the background and converts the response into Handler messages. An
	 * empty result, whether from the server or from an exception in doInBackground, counts as a
	 * server error and closes the screen; the literal "NONE_DATA" means no photos; anything else
	 * is parsed as the list.
	 */
	private class GetImgTask extends AsyncTask<String, Integer, String>
	{
		private boolean isReSetPath = false;
		public GetImgTask(boolean isReSetPath)
		{
			this.isReSetPath = isReSetPath;
		}
		@Override
		protected String doInBackground(String... params) {
			
			// Stays empty if building or sending the request throws, which onPostExecute maps to
			// SERVER_ERROR.
			String result = "";
			try{
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(ClassAlbumPhotosActivity.this));
				ClientKey.put("albumId", albumId);
				ClientKey.put("classId", userInfo.getClassID());
				ClientKey.put("userId", userInfo.getId());
				ClientKey.put("loginName", userInfo.getName());
				ClientKey.put("userType", userInfo.getUserType());
		    	String classifyName = "Children";
		    	String methodName = "getClassAlbumPhotoUrl";
		    	String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyClass/GetClassAlbumPhotoUrlList.ashx";
		    	result = NetUtils.PostDataToServer(requestUrl, methodName, ClientKey, classifyName);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(TextUtils.isEmpty(result))
				{
					handler.sendEmptyMessage(SERVER_ERROR);
				}
				else if(result.equals("NONE_DATA"))
				{
					handler.sendEmptyMessage(NONE_DATA);
				}
				else
				{		
					if(dataList != null)
					{
						dataList.clear();
					}
					List<Image_Entity> tmpList = ImageList_Service.getImageList(result);
					if(tmpList.size()>0)
					{
						// Inserting at index 0 into the just-cleared list keeps the server order.
						dataList.addAll(0, tmpList);
						// attach the known local file paths to the leading entries
						for(int i = 0;i<localPaths.size();i++)
						{
							// Guards against more local paths than images: with 3 paths and 2
							// images only indexes 0 and 1 receive a path.
							if(dataList.size()>i)
							{
								dataList.get(i).setLocalPath(localPaths.get(i));
							}
						}
					}
					// Read from the same response before REFRESH_UI is sent, so the teacher check
					// in the Handler sees the role of this response.
					userType = ClassNoticeList_Service.getUserType(result);
					handler.sendEmptyMessage(REFRESH_UI);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the list may already be cleared or partly filled, so the grid
				// is told to redraw what remains.
				if(mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	private void openCamera()
	{
        if (popWin.isShowing()) {
            popWin.dismiss();
        }
        this.intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        
        // Creates the Pictures directory on external storage first, otherwise the camera would
        // have no folder to write into.
        File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
        if (!fileDir.exists()) {
        	fileDir.mkdirs();
        }
        // The current time in milliseconds makes the name unique per capture, for example
        // Pictures/<millis>.jpg.
        mCameraFilePath = fileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        this.intent.addCategory(Intent.CATEGORY_DEFAULT);  
       // 把文件地址转换成Uri格式  
       Uri uri = Uri.fromFile(new File(mCameraFilePath));  
       //设置系统相机拍摄照片完成后图片文件的存放地址  
       this.intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        
        startActivityForResult(this.intent, TAKE_PHOTO_RESULT_CODE);
	}
	private void openLocalAlbum()
	{
		if (popWin.isShowing()) {
            popWin.dismiss();
        }
		// Personal albums pick images through MyAlubmLocalActivity; any other type goes to
		// LocalAlbumGridActivity, which also receives the class id. Both report under
		// CHOOSE_ALBUM_RESULT_CODE.
		if(albumType.equals("personAlbum"))
		{
			this.intent = new Intent(this,MyAlubmLocalActivity.class);
			this.intent.putExtra("current_album_id", albumId);
			startActivityForResult(this.intent, CHOOSE_ALBUM_RESULT_CODE);
		}
		else
		{
			if (popWin.isShowing()) {
	            popWin.dismiss();
	        }
			this.intent = new Intent(this,LocalAlbumGridActivity.class);
			this.intent.putExtra("classID", classID);
			
			this.intent.putExtra("current_album_id", albumId);
			startActivityForResult(this.intent, CHOOSE_ALBUM_RESULT_CODE);
		}
	}
	private void manageAlbum()
	{
		if (popWin.isShowing()) {
            popWin.dismiss();
        }
		this.intent = new Intent(this,EditAlbumActivity.class);
        this.intent.putExtra("albumID", albumId);
        startActivityForResult(this.intent, MANAGE_ALBUM_RESULT);
	}
	private void managePhoto()
	{
		if (popWin.isShowing()) {
            popWin.dismiss();
        }
		// Managing photos needs at least one loaded photo; otherwise only a prompt to upload first
		// is shown.
		if(dataList.size()>0)
		{
			this.intent = new Intent(this,ManagePhotoActivity.class);
            this.intent.putExtra("albumID", albumId);
            this.intent.putExtra("AlbumType", albumType);
            this.intent.putExtra("classID",classID);
            startActivityForResult(this.intent, MANAGE_PHOTO_RESULT);
		}
		else
		{
			Toast.makeText(ClassAlbumPhotosActivity.this, "无照片，请先上传照片", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		// Closing the popup first means every option, including cancel, leaves it dismissed; the
		// helpers' own dismiss checks then find it already closed.
		if (popWin.isShowing()) {
            popWin.dismiss();
        }
		switch (v.getId()) {
        case R.id.btn_open_camera:// 拍照  
        	
        	openCamera();
            break;  
        case R.id.btn_open_album:// 打开相册
        	openLocalAlbum();
        	break;
        case R.id.btnManageAlbum:// 相册管理
        	manageAlbum();
            break;
        case R.id.btnManagePhoto:// 照片管理
        	managePhoto();
            break;   
		default:
			break;
		}		
	}
	
	/**
	 * Replaces any running fetch with a new one so results from an older request cannot arrive
	 * after the newer list. The synchronized block serializes callers on this activity, and each
	 * call starts the task on a new cached thread pool.
	 */
	private void reLoadImages()
	{
		synchronized (this) {
			//获取最新的图片
			try {
				if(getImgTask != null && getImgTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					getImgTask.cancel(true);
				}
				getImgTask = new GetImgTask(true);
				getImgTask.executeOnExecutor(Executors.newCachedThreadPool());
			} catch (Exception e) {
			} 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture whose file really exists goes on to the preview; a cancelled
		// capture returns without calling the superclass method.
		if(requestCode == TAKE_PHOTO_RESULT_CODE)
        {
			if(resultCode== RESULT_OK){
				try {
					Log.i("DDDD", "mCameraFilePath" + mCameraFilePath);
			        if(!TextUtils.isEmpty(mCameraFilePath))
			        {
			            File mCurrentPhotoFile = new File(mCameraFilePath);
			            if(mCurrentPhotoFile.exists())
			            {
			            	Log.i("DDDD", "mCameraFilePath:" + mCameraFilePath);
			            	// The captured path becomes the single entry of the shared Bimp.drr
			            	// selection before the preview opens.
			            	Bimp.drr.clear();
			            	Bimp.drr.add(new String(mCameraFilePath));
			            	// Class albums preview through SelectedImgPreviewActivity with the
			            	// class id; other albums use MySelectedImgPreActivity. Both answer
			            	// under SELECT_PREVIEW_REQUEST.
			            	if(albumType.equals("classAlbum"))
							{
								this.intent = new Intent(this,SelectedImgPreviewActivity.class);
								this.intent.putExtra("classID", classID);
								this.intent.putExtra("current_album_id", albumId);
								this.intent.putExtra("photo_path", mCameraFilePath);
								startActivityForResult(this.intent, SELECT_PREVIEW_REQUEST);
							}
							else
							{
								this.intent = new Intent(this,MySelectedImgPreActivity.class);
								this.intent.putExtra("current_album_id", albumId);
								this.intent.putExtra("photo_path", mCameraFilePath);
								startActivityForResult(this.intent, SELECT_PREVIEW_REQUEST);
							}
			            }
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
        }
		else if(requestCode == PREVIEW_IMG_RESULT_CODE)
		{
			if(resultCode==200)
			{
				// Child screens that answer with 200 are expected to supply extras holding a
				// "result" string; only the matching value causes a reload.
				Bundle curBundle = data.getExtras();
				String result = curBundle.getString("result").toString();
				if(result.equals("seccess"))
				{
					reLoadImages();
				}
			}
		}
		else if(requestCode == MANAGE_ALBUM_RESULT && resultCode==200)
		{
			if(getImgTask != null) getImgTask.cancel(true);
			getImgTask = new GetImgTask(false);
			getImgTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
		else if(requestCode == MANAGE_PHOTO_RESULT)
		{
			if(resultCode==200)
			{
				if(getImgTask != null) getImgTask.cancel(true);
				getImgTask = new GetImgTask(false);
				getImgTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
		else if(requestCode == MANAGE_ALBUM_RESULT && resultCode==99)
		{
			finishThisActivity();
		}
		else if(requestCode == SELECT_PREVIEW_REQUEST)
		{
			if(resultCode==200)
			{
				Bundle curBundle = data.getExtras();
				String result = curBundle.getString("result").toString();
				if(result.equals("seccess"))
				{
					reLoadImages();
				}
			}
		}
		else if(requestCode == CHOOSE_ALBUM_RESULT_CODE)
		{
			if(resultCode==200)
			{
				Bundle curBundle = data.getExtras();
				String result = curBundle.getString("result").toString();
				if(result.equals("seccess"))
				{
					reLoadImages();
				}
			}
		}
		
		// Every branch except the cancelled capture falls through to the superclass call.
		super.onActivityResult(requestCode, resultCode, data);	
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the success result before the superclass handles the same back key, so the caller
		// is told to refresh.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Result 200 with a "result" extra is the same convention this screen expects from its own
	 * child screens, letting the caller reload its album list.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result","seccess");
		setResult(200, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ZZZZ", "--------Take Photo onDestroy---------");
		// Cancelling an unfinished fetch keeps its onPostExecute from running against a destroyed
		// screen.
		if(getImgTask != null)
		{
			if(getImgTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				getImgTask.cancel(true);
			}
		}
		// Clears the shared static list so the next screen that uses it starts empty.
		localPaths.clear();
	}
	
	protected void onResart() {
		super.onRestart();
		Log.i("ZZZZ", "--------Take Photo onRestart---------");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("ZZZZ", "--------Take Photo onResume---------");
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("ZZZZ", "--------Take Photo onResume---------");
	}
}
