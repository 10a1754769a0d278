/*
 * Lets the user pick local photos for a class album. It lists the device's image buckets in one
 * grid; tapping a bucket swaps to a second grid of that bucket's photos, and picks accumulate in
 * the shared Bimp.drr list. The confirm button, with at least one pick, opens MtpUpImgActivity
 * with the class and album IDs. When that screen returns 200 under request code 3, this one also
 * finishes with 200, passing the result up the chain. Both grids sit in one layout, and showView
 * only changes which one is visible.
 */
package com.es.es_edu.ui.myclass;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.es.es_edu.adapter.ImageBucketAdapter;
import com.es.es_edu.adapter.ImageGridAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.MtpUpImgActivity;
import com.es.es_edu.utils.AlbumHelper;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapBucket;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LocalAlbumGridActivity extends Activity {

	public static final String EXTRA_ALBUM_LIST = "imagelist";
	/**
	 * Passed to FileUtils.delFile at the start of every onCreate, before any photo is picked.
	 */
	private String tempFilePath = Environment.getExternalStorageDirectory()
			.getPath() + "/PressImgTempFile"; // 压缩后图片存储的位置

	private List<ClassAlbum_Entity> getAlbumList = new ArrayList<ClassAlbum_Entity>();
	private List<ImageBucket> albumList;
	private List<ImageItem> photoList;

	private AlbumHelper helper;
	private GridView gridViewAlBum;
	private LinearLayout layoutAlbum, layoutPhoto;
	private Button btnBack;

	/**
	 * Static, so it outlives this instance. It is decoded in onCreate and recycled then nulled in
	 * onDestroy; a recycled Bitmap can no longer be drawn.
	 */
	public static Bitmap bitmap = null;
	/** 显示所有相册 */
	private static final int SHOW_ALBUM_VIEW = 0;
	/** 显示选中相册 */
	private static final int SHOW_PHOTO_VIEW = 1;
	private String getClassAlbumListUrl;

	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
	private ImageBucketAdapter bucketAdapter;
	private ImageGridAdapter imageAdapter;

	private GetUserInfo userInfo = null;
	private String classID = "";
	// 当前相册ID
	private String current_album_id = "";
	private Button localalbumGridBtnBack, btnConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_album_grid);
		ExitApplication.getInstance().addActivity(this);

		classID = getIntent().getStringExtra("classID");
		current_album_id = getIntent().getStringExtra("current_album_id");
		// Bimp.drr is static state shared with other screens. Clearing it here makes the
		// confirm-button counter start at 0 on each visit.
		Bimp.drr.clear();
		userInfo = new GetUserInfo(LocalAlbumGridActivity.this);

		FileUtils.delFile(tempFilePath);
		localalbumGridBtnBack = (Button) findViewById(R.id.btnBack);
		btnBack = (Button) findViewById(R.id.activity_local_album_grid_btnBack);
		layoutAlbum = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutAlbum);
		layoutPhoto = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutPhoto);

		albumList = new ArrayList<ImageBucket>();
		helper = AlbumHelper.getHelper();
		helper.init(LocalAlbumGridActivity.this);
		// The helper's list replaces the empty list made two lines above. helper.init has already
		// been given this context.
		albumList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_add_pic_unfocused);

		gridViewAlBum = (GridView) findViewById(R.id.activity_local_album_grid_gridviewAlbumList);

		bucketAdapter = new ImageBucketAdapter(this, albumList);
		gridViewAlBum.setAdapter(bucketAdapter);

		// 相册点击事件
		gridViewAlBum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// photoList must be set before showPhoto, which builds the photo adapter from this
				// field. pos indexes albumList, the same list the bucket adapter displays.
				photoList = albumList.get(pos).imageList;
				showPhoto(pos);
			}
		});

		localalbumGridBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
	}

	/**
	 * Each call switches to the photo grid and rebuilds the adapter and all listeners from
	 * photoList. The label starts from Bimp.drr.size(), so 2 picks with a limit of 9 read 完成(2/9).
	 */
	protected void showPhoto(int index) {

		showView(SHOW_PHOTO_VIEW);

		btnConfig = (Button) findViewById(R.id.activity_local_album_grid_btnConfig);
		btnConfig.setText("完成" + "(" + Bimp.drr.size() + "/"
				+ BitmapBucket.max + ")");
		GridView gridViewPhoto = (GridView) findViewById(R.id.activity_local_album_grid_gridviewImgList);
		gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImageGridAdapter(this, photoList, mHandler);
		gridViewPhoto.setAdapter(imageAdapter);

		// 将选中图片数量总数显示到右上角
		imageAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {

			@Override
			public void onListen(int count) {
				// Keeps the label in step with each count the adapter reports, without rebuilding
				// the grid.
				btnConfig.setText("完成" + "(" + count + "/" + BitmapBucket.max
						+ ")");
			}
		});

		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap here only redraws the grid from the adapter's current data.
				imageAdapter.notifyDataSetChanged();
			}

		});

		// 点击完成：跳转到上传页面
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty selection the user stays on this screen. Request code 3 is the
				// value onActivityResult matches on.
				if (Bimp.drr.size() > 0) {
					Intent intent = new Intent(LocalAlbumGridActivity.this,
							MtpUpImgActivity.class);
					intent.putExtra("current_album_id", current_album_id);
					intent.putExtra("classID", classID);
					startActivityForResult(intent, 3);
				} else
					Toast.makeText(LocalAlbumGridActivity.this, "至少选择一张照片！",
							Toast.LENGTH_SHORT).show();
			}
		});

		// 返回相册按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the album grid without clearing Bimp.drr, so picks from other
				// albums stay counted.
				showView(SHOW_ALBUM_VIEW);
			}
		});
	}

	/** 显示选中界面 */
	protected void showView(int id) {
		// Any other id leaves both layouts unchanged.
		switch (id) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports 200 to the caller whether the user backed out or finished an upload.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(200, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 200 from the upload screen closes this one too. Any other result keeps the user
		// here to pick again.
		if (requestCode == 3 && resultCode == 200) {
			finishThisActivity();
		}
	}

	private static final int NONE_DATA = 400;
	private static final int SERVER_ERROR = 500;

	/**
	 * Handed to ImageGridAdapter in showPhoto. A message with what 0 shows the selection-limit
	 * toast. The 400 and 500 codes show a toast and close the screen without setting a result.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ALBUM_VIEW:
				Toast.makeText(LocalAlbumGridActivity.this,
						"最多选择" + BitmapBucket.max + "张图片", Toast.LENGTH_SHORT)
						.show();
				break;

			case NONE_DATA:
				Toast.makeText(LocalAlbumGridActivity.this, "无相册！请先创建相册！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case SERVER_ERROR:
				Toast.makeText(LocalAlbumGridActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		// The guard makes a bitmap that is already recycled or null a no-op. Because the field is
		// static, nulling it affects every instance.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
