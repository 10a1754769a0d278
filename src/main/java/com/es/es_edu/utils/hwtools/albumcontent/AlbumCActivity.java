/*
 * Lets the user open a local album, pick images from it and return their paths to the calling
 * activity. onCreate fills an album grid from HW_C_AlbumHelper. Choosing an album builds a photo
 * grid for its images, and showView toggles which of the two layouts is visible. Selection state
 * lives in static fields of HW_C_Bimp (selectCount, drr, bmp) and is reported back through the
 * photo adapter's count callback. The finish path, the back key and onDestroy all clear that state
 * and the helper cache.
 */
package com.es.es_edu.utils.hwtools.albumcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.hwtools.HW_FileUtils;
import com.es.es_edu.utils.hwtools.adapterc.HW_C_ImageBucketAdapter;
import com.es.es_edu.utils.hwtools.adapterc.HW_C_ImageGridAdapter;
import com.es.es_edu.utils.hwtools.adapterc.HW_C_ImageGridAdapter.Text_C_Callback;

import java.util.ArrayList;
import java.util.List;

public class AlbumCActivity extends Activity {

	/**
	 * 图片列表中相册展示数据的传递
	 */
	public static final String EXTRA_ALBUM_LIST = "imagelist";
	// 位图对象
	public static Bitmap bitmap = null;
	/**
	 * 显示状态
	 */
	private static final int SHOW_ALBUM_VIEW = 0;
	private static final int SHOW_PHOTO_VIEW = 1;

	/**
	 * 主布局
	 */
	private LinearLayout layoutAlbum = null;
	private LinearLayout layoutPhoto = null;
	/**
	 * 按钮
	 */
	private Button btnAlbumBack = null;
	private Button btnConfig = null;
	private Button btnPhotoBack = null;
	/**
	 * 资源列表
	 */
	private List<ImageBucket> albumList = null;
	private List<ImageItem> photoList = null;
	/**
	 * 相册展示的GridView
	 */
	private GridView gridViewAlBum = null;
	/**
	 * 相册展示的Adapter
	 */
	private HW_C_ImageBucketAdapter bucketAdapter = null;
	/**
	 * 工具类
	 */
	private HW_C_AlbumHelper helper = null;
	/**
	 * 照片显示的GridView
	 */
	private GridView gridViewPhoto = null;
	/**
	 * 照片显示的Adapter
	 */
	private HW_C_ImageGridAdapter imageAdapter = null;
	/**
	 * 临时文件的路径
	 */
	private String tempFilePath = Environment.getExternalStorageDirectory()
			.getPath() + "/PressImgTempFile";
	/**
	 * Copied from the intent's "type_tag" extra and put back into the result unchanged; null if
	 * the caller did not supply it.
	 */
	private String typeTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_alubm_local);
		
		//获得Extra信息
		typeTag = this.getIntent().getStringExtra("type_tag");
		// 清除遗留文件
		HW_FileUtils.delFile(tempFilePath);
		// 获取工具类
		helper = HW_C_AlbumHelper.getHelper();
		// init must run before getImagesBucketList, since the helper needs this context to query
		// albums.
		helper.init(AlbumCActivity.this);
		layoutAlbum = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutAlbum);
		layoutPhoto = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutPhoto);
		// These empty lists are placeholders; albumList is overwritten by the helper's result and
		// photoList by a tapped album's images.
		albumList = new ArrayList<ImageBucket>();
		photoList = new ArrayList<ImageItem>();
		// 获得相册列表
		albumList = helper.getImagesBucketList(false);
		gridViewAlBum = (GridView) findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
		bucketAdapter = new HW_C_ImageBucketAdapter(AlbumCActivity.this, albumList);
		gridViewAlBum.setAdapter(bucketAdapter);
		// The clicked position is used directly as an index into albumList, which the bucket
		// adapter displays in the same order.
		gridViewAlBum.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获得图片列表
				photoList = albumList.get(position).imageList;
				// 显示该相册下的图片
				showPhoto(position);
			}
		});
		btnConfig = (Button) findViewById(R.id.activity_local_album_grid_btnConfig);
		btnAlbumBack = (Button) findViewById(R.id.btnBack);
		btnPhotoBack = (Button) findViewById(R.id.activity_local_album_grid_btnBack);
		gridViewPhoto = (GridView) findViewById(R.id.activity_local_album_grid_gridviewImgList);
		// A transparent selector removes the grid's default highlight on touched photos.
		gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViewPhoto.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This tap handler only triggers a redraw and does not alter the selection itself.
				imageAdapter.notifyDataSetChanged();
			}
		});
		// Label reads the shared counters at start, e.g. 0 selected with maxSize 9 shows
		// "完成(0/9)".
		btnConfig.setText("完成("+HW_C_Bimp.selectCount+"/"+HW_C_Bimp.maxSize+")");
		btnConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中的图片回传
				Log.i("BBBB", tempFilePath);
				// Both Done and the album back button end here, so either returns whatever is
				// selected.
				finishThisActivity();
			}
		});
		// Returns to the album grid without touching the selection.
		btnPhotoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				showView(AlbumCActivity.SHOW_ALBUM_VIEW);
			}
		});
		btnAlbumBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束此页面
				finishThisActivity();
			}
		});

	}

	/**
	 * 方法：展示照片列表
	 * 
	 * @param position
	 *            相册索引
	 */
	protected void showPhoto(int position) {
		// A new adapter replaces the previous one on every album opened. It receives mHandler for
		// limit warnings and feeds the Done label through the callback.
		imageAdapter = new HW_C_ImageGridAdapter(AlbumCActivity.this,
				photoList, mHandler);
		gridViewPhoto.setAdapter(imageAdapter);
		imageAdapter.setTextCallback(new Text_C_Callback() {
			public void onListen(int count) {
				btnConfig.setText("完成(" + count + "/" + HW_C_Bimp.maxSize + ")");
			}
		});
		
		// 显示
		showView(AlbumCActivity.SHOW_PHOTO_VIEW);
	}

	/**
	 * what 0 produces a toast stating the maxSize limit; other codes do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AlbumCActivity.this,
						"最多选择" + HW_C_Bimp.maxSize + "张图片", 400).show();
				break;
			default:
				break;
			}
		}
	};

	private void finishThisActivity() {
		// 选中的图片回传
		if (HW_C_Bimp.drr.size() > 0) {
			Intent data = new Intent();
			data.putExtra("result", "seccess");
			data.putExtra("type_tag", typeTag);
			data.putStringArrayListExtra("imgPathList", (ArrayList<String>) HW_C_Bimp.drr);
			setResult(200, data);
		}
		// 释放内存
		finish();
		// Code after finish() still executes because finish() only requests the close.
		helper.clearCache();
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}
		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		// Zeroing the counter keeps the next session's label from showing a stale count.
		HW_C_Bimp.selectCount = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears the same shared state as finishThisActivity but sets no result, so back returns
		// nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			helper.clearCache();
			if (HW_C_Bimp.bmp.size() > 0) {
				HW_C_Bimp.bmp.clear();
			}
			if (HW_C_Bimp.drr.size() > 0) {
				HW_C_Bimp.drr.clear();
			}
			HW_C_Bimp.selectCount = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Forwards to onDestory, which calls super.onDestroy before clearing the cache and the
		// static selection.
		onDestory();
	}

	protected void onDestory() {
		super.onDestroy();
		helper.clearCache();
		// 释放内存
		if (HW_C_Bimp.bmp.size() > 0) {
			HW_C_Bimp.bmp.clear();
		}
		if (HW_C_Bimp.drr.size() > 0) {
			HW_C_Bimp.drr.clear();
		}
		HW_C_Bimp.selectCount = 0;
	}

	/**
	 * 视图转换
	 * 
	 * @param viewId
	 *            将要显示的对象的标志
	 */
	protected void showView(int viewId) {
		// Unknown ids fall through the switch and change no visibility.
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
}
