/*
 * Shows the device's image folders as a grid, then the images of a tapped folder through
 * NtcImageGridAdapter, with the picked count over BitmapBucket.max on the done button. This class
 * only reads and clears the static testList of picked paths, which MtpUpNtcImgActivity turns into
 * its upload list. Done starts that upload screen with the class id when at least one path is
 * picked, and a 200 result from it closes this screen with 200 too. Leaving by back drops this
 * visit's picks from Bimp.drr and empties testList. Each onCreate resets the shared selection
 * state and deletes the temp image folder.
 */
package com.es.es_edu.ui.schoolnotice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.es.es_edu.adapter.ImageBucketAdapter;
import com.es.es_edu.adapter.NtcImageGridAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.AlbumHelper;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapBucket;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示本地相册的缩略图列表
 */
public class OpenLocalAlbumActivity extends Activity {

	public static final String EXTRA_ALBUM_LIST = "imagelist";  
	private AlbumHelper helper;
	private List<ImageBucket> albumList;
	private List<ImageItem> photoList;
	private NtcImageGridAdapter imageAdapter;
	private ImageBucketAdapter bucketAdapter;
	private GridView gridViewAlBum;
	private LinearLayout layoutAlbum, layoutPhoto;
	private Button localalbumGridBtnBack;
	private Button btnConfig ;
	private Button btnBack;
	/**
	 * Deleted at each onCreate so no files from an earlier visit remain.
	 */
	private String tempFilePath = Environment.getExternalStorageDirectory().getPath() + "/PressImgTempFile";
	/**
	 * Static add-picture icon, decoded in onCreate and recycled in onDestroy.
	 */
	public static Bitmap bitmap;
	private static final int SHOW_ALBUM_VIEW = 0;
	private static final int SHOW_PHOTO_VIEW = 1;
	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;
	private GetUserInfo userInfo=null;
	private String classID = "";
	/**
	 * Static so MtpUpNtcImgActivity can read the picks; cleared on create and on back.
	 */
	public static List<String> testList = new ArrayList<String>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_local_album);
		ExitApplication.getInstance().addActivity(this);
		classID = this.getIntent().getStringExtra("classID");
		// Resets the shared selection state so each visit starts with nothing picked.
		testList.clear();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.selected.clear();
		FileUtils.delFile(tempFilePath);
		localalbumGridBtnBack = (Button)findViewById(R.id.btnBack);
		btnBack = (Button) findViewById(R.id.activity_local_album_grid_btnBack);
		layoutAlbum = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutAlbum);
		layoutPhoto = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutPhoto);

		albumList = new ArrayList<ImageBucket>();
		helper = AlbumHelper.getHelper();
		helper.init(this);//系统相册的初始化，基础的数据加载
		albumList = helper.getImagesBucketList(false);//获取文件夹列表
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_pic_unfocused);
		gridViewAlBum = (GridView) findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
		bucketAdapter = new ImageBucketAdapter(this, albumList);
		gridViewAlBum.setAdapter(bucketAdapter);
		gridViewAlBum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// photoList must be set before showPhoto, which builds the image adapter from it.
				photoList =albumList.get(position).imageList;//获取该文件下的图片列表
				showPhoto(position);
			}
		});

		localalbumGridBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops as many entries from the end of Bimp.drr as were picked this visit, e.g. 5
				// entries with 2 picked leaves the first 3.
				for (int i = 0; i < testList.size(); i++) {
					Bimp.drr.remove(Bimp.drr.size() -1);
				}
				testList.clear();
				finish();
			}
		});
	}

	// 显示所选相册中的图片列表
	protected void showPhoto(int position) {
		showView(SHOW_PHOTO_VIEW);
		// Called on every folder tap, building a new adapter; the label starts from getCurrentNum,
		// and the adapter's callback keeps it current.
		btnConfig = (Button) findViewById(R.id.activity_local_album_grid_btnConfig);
		btnConfig.setText("完成(已选 " + getCurrentNum() + "/" + BitmapBucket.max
				+ ")");
		GridView gridViewPhoto = (GridView) findViewById(R.id.activity_local_album_grid_gridviewImgList);
		gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new NtcImageGridAdapter(this, photoList, mHandler);
		gridViewPhoto.setAdapter(imageAdapter);
		imageAdapter.setTextCallback(new NtcImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				btnConfig.setText("完成(已选 " + count + "/" + BitmapBucket.max+ ")");// 回调
			}
		});
		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only redraws the grid.
				imageAdapter.notifyDataSetChanged();
			}
		});
		
		
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// requestCode 3 is what onActivityResult checks when the upload screen returns.
				if (testList.size() > 0) {
					Intent intent = new Intent(OpenLocalAlbumActivity.this,MtpUpNtcImgActivity.class);
					intent.putExtra("classID", classID);
					startActivityForResult(intent, 3);
				} else {
					Toast.makeText(OpenLocalAlbumActivity.this, "至少选择一张照片！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the folder grid without clearing the picks.
				showView(SHOW_ALBUM_VIEW);
			}
		});
	}

	// 由于标题栏的按钮不一样，因此在显示布局时需要显示出来；共两个，0显示的是相册列表，1显示的是图片列表
	protected void showView(int viewId) {
		switch (viewId) {
		case SHOW_ALBUM_VIEW:
			layoutAlbum.setVisibility(View.VISIBLE);
			layoutPhoto.setVisibility(View.GONE);
			break;
		case SHOW_PHOTO_VIEW:
			layoutPhoto.setVisibility(View.VISIBLE);
			layoutAlbum.setVisibility(View.GONE);
			break;
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 shows the limit message built from BitmapBucket.max.
			case 0:
				Toast.makeText(OpenLocalAlbumActivity.this, "最多选择"+ BitmapBucket.max+ "张图片", Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(OpenLocalAlbumActivity.this,"无相册！请先创建相册！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SERVER_ERROR:
				Toast.makeText(OpenLocalAlbumActivity.this,"服务器错误！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	
	
	// 按下返回键需要减去未确认的已选择照片信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Undoes this visit's picks the same way as the title back button; returning true marks
		// every key event as handled.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			for (int i = 0; i < testList.size(); i++) {
				Bimp.drr.remove(Bimp.drr.size() - 1);
			}
			testList.clear();
			finish();
		}
		return true;
	}
	
	/**
	 * 返回成功结果并关闭
	 * */
	private void finishThisActivity(){
		Intent intent = new Intent();
		intent.putExtra("result", "success");
		setResult(200, intent);
		finish();
	}
	

	// 上传界面返回成功后关闭本界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves this screen open so more images can be picked.
		if (requestCode == 3 && resultCode == 200) {		
			finishThisActivity();
		}
	}

	private int getCurrentNum() {
		// Counts media already on the notice plus this visit's picks, e.g. 2 + 3 shows 5 on the
		// button.
		return AddSchoolNotice.cMediaList.size() + OpenLocalAlbumActivity.testList.size() ;
	}
	
	// 销毁数据并同时回收内存
	@Override
	protected void onDestroy() {
		// Recycled only if still live, then nulled so later code sees no bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			// 回收图片
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
