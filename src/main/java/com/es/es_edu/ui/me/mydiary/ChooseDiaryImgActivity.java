/*
 * Image picker with two panels inside one activity: a grid of albums, and a grid of the photos in
 * the album that was tapped. The selection lives in static Diary_Bimp state (drr paths, bmp,
 * selectCount), which the photo adapter changes and reports back through a callback that updates
 * the done button's count. Finishing with at least one path returns drr as "imgPathList" with
 * result 200. Every way out clears the helper cache and the shared selection state, so the next
 * opening starts empty.
 */
package com.es.es_edu.ui.me.mydiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.hwtools.HW_FileUtils;
import com.es.es_edu.utils.mydiary.album.Diary_AlbumHelper;
import com.es.es_edu.utils.mydiary.album.Diary_Bimp;
import com.es.es_edu.utils.mydiary.album.Diary_ImageBucketAdapter;
import com.es.es_edu.utils.mydiary.album.Diary_ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 选择图片
 */
public class ChooseDiaryImgActivity extends Activity{
	
	/**
	 * Panel ids passed to showView.
	 */
	private static final int SHOW_ALBUM_VIEW = 0;
	private static final int SHOW_PHOTO_VIEW = 1;
	
	//用于显示相册
	private LinearLayout layoutAlbum = null;
	private List<ImageBucket> albumList = null;
	private List<ImageItem> photoList = null;
	private GridView gridViewAlBum = null;
	private Diary_ImageBucketAdapter bucketAdapter = null;
	private Button btnAlbumBack = null;
	/**
	 * Static, so it outlives the instance; onDestroy recycles it and sets it to null.
	 */
	public static Bitmap bitmap = null;
	
	//用于显示图片
	private LinearLayout layoutPhoto = null;
	private Diary_AlbumHelper helper = null;
	private GridView gridViewPhoto = null;
	private Diary_ImageGridAdapter imageAdapter = null;
	private Button btnPhotoBack = null;
	private Button btnConfig = null; //完成
	
	/**
	 * Temporary folder on external storage that is deleted each time the picker opens.
	 */
	private String tempFilePath = Environment.getExternalStorageDirectory().getPath() + "/PressImgTempFile"; //临时文件夹
	
	/**
	 * Passed to the photo grid adapter; message 0 shows the maximum-selection toast.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(ChooseDiaryImgActivity.this, "最多选择" + Diary_Bimp.maxSize + "张图片", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_diary_img);
		
		ExitApplication.getInstance().addActivity(this); //退出全局变量
		HW_FileUtils.delFile(tempFilePath); //删除临时缓存文件
		//初始化
		helper = Diary_AlbumHelper.getHelper();
		helper.init(this);
		//相册控件
		layoutAlbum = (LinearLayout)findViewById(R.id.activity_local_album_grid_layoutAlbum);
		layoutPhoto = (LinearLayout)findViewById(R.id.activity_local_album_grid_layoutPhoto);
		//相册数据
		albumList = new ArrayList<ImageBucket>();
		photoList = new ArrayList<ImageItem>();
		// Replaces the empty list made just above with the albums the helper returns.
		albumList = helper.getImagesBucketList(false);
		//绑定相册适配器
		gridViewAlBum = (GridView)findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
		bucketAdapter = new Diary_ImageBucketAdapter(ChooseDiaryImgActivity.this, albumList);
		gridViewAlBum.setAdapter(bucketAdapter);
		//绑定监听器
		gridViewAlBum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The photo panel shows the tapped album's own imageList.
				photoList = albumList.get(position).imageList;
				showPhoto(position); //显示图片
			}
		});
		btnConfig = (Button)findViewById(R.id.activity_local_album_grid_btnConfig);
		btnAlbumBack = (Button)findViewById(R.id.btnBack);
		btnPhotoBack = (Button)findViewById(R.id.activity_local_album_grid_btnBack);
		//照片控件
		gridViewPhoto = (GridView)findViewById(R.id.activity_local_album_grid_gridviewImgList);
		gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only redraws the grid.
				imageAdapter.notifyDataSetChanged();
			}
		});
		
		// The label shows the selected count over Diary_Bimp.maxSize; for example, 2 of a maximum
		// of 9 reads 完成(2/9).
		btnConfig.setText("完成" + "(" + Diary_Bimp.selectCount + "/" + Diary_Bimp.maxSize + ")");
		//完成
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Done" needs at least one chosen path; otherwise it shows a toast and stays
				// open.
				if (Diary_Bimp.drr.size() > 0) {
					finishThisActivity();
				}else{
					Toast.makeText(ChooseDiaryImgActivity.this, "至少选择1张照片！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//从图片界面返回相册界面
		btnPhotoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(SHOW_ALBUM_VIEW); //显示相册
			}
		});
		
		//返回
		btnAlbumBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album back button goes through finishThisActivity, so any current selection
				// is still returned.
				finishThisActivity();
			}
		});
	}

	//显示图片
	protected void showPhoto(int position) {
		// A new adapter is built for each album opened, with a callback that keeps the done
		// button's count up to date.
		imageAdapter = new Diary_ImageGridAdapter(ChooseDiaryImgActivity.this, photoList,mHandler);
		gridViewPhoto.setAdapter(imageAdapter);
		imageAdapter.setTextCallback(new Diary_ImageGridAdapter.Text_Diary_Callback() {
			public void onListen(int count){
				btnConfig.setText("完成" + "(" + count + "/" + Diary_Bimp.maxSize + ")");
			}
		});
		showView(SHOW_PHOTO_VIEW); //显示图片
	}
	private void finishThisActivity() {
		// A result is set only when paths were chosen; the cast requires drr to be an ArrayList at
		// runtime.
		if(Diary_Bimp.drr.size() > 0){
			Intent intent = new Intent();
			intent.putExtra("result", "success");
			intent.putStringArrayListExtra("imgPathList", (ArrayList<String>)Diary_Bimp.drr);
			setResult(200, intent); //设置返回值
		}
		finish();
		// finish() does not stop this method, so the cache and static selection are still cleared
		// after it.
		helper.clearCache();
		if (Diary_Bimp.bmp.size() > 0) {
			Diary_Bimp.bmp.clear();
		}
		if (Diary_Bimp.drr.size() > 0) {
			Diary_Bimp.drr.clear();
		}
		// Resetting selectCount makes the next picker start from zero.
		Diary_Bimp.selectCount = 0;
	}
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key drops the selection and finishes without setting a result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			helper.clearCache();
			if (Diary_Bimp.bmp.size() > 0) {
				Diary_Bimp.bmp.clear();
			}
			if (Diary_Bimp.drr.size() > 0) {
				Diary_Bimp.drr.clear();
			}
			Diary_Bimp.selectCount = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//显示一个视图
	protected void showView(int viewId){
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the cleanup so the shared state is cleared however the activity ends, then
		// recycles the static bitmap.
		helper.clearCache();
		if (Diary_Bimp.bmp.size() > 0) {
			Diary_Bimp.bmp.clear();
		}
		if (Diary_Bimp.drr.size() > 0) {
			Diary_Bimp.drr.clear();
		}
		Diary_Bimp.selectCount = 0;
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		
	}
}
