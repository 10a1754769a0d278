/*
 * Lets the user pick local photos for an album: it first shows a grid of the device's image
 * folders, and tapping one swaps to a photo grid for that folder while a background request
 * fetches the user's albums from the server. Selections accumulate in the shared static Bimp.drr
 * list, which onCreate empties first. The 完成 button passes them on to MtpUpImgActivity together
 * with the album id received in the launching Intent. When that upload screen returns with request
 * code 3, this activity ends with result code 200, the same result a back-key press gives, while
 * server failures reported through mHandler close the screen.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.ImageBucketAdapter;
import com.es.es_edu.adapter.ImageMyAlbumGridAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.ClassAlbum_Entity;
import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.AlbumHelper;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapBucket;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAlubmLocalActivity extends Activity {


	private Button localalbumGridBtnBack;
	private static final int SHOW_ALBUM_VIEW = 0;
	private static final int SHOW_PHOTO_VIEW = 1;
	private GridView gridViewAlBum;
	private ImageBucketAdapter bucketAdapter;
	/**
	 * Static, and reassigned in every onCreate with the add-picture icon, so all instances share
	 * the last decoded bitmap.
	 */
	public static Bitmap bitmap;

	private LinearLayout layoutAlbum;
	private LinearLayout layoutPhoto;

	/**
	 * Resolved when the activity object is constructed; onCreate deletes whatever is at this path
	 * before any selection starts.
	 */
	private String tempFilePath = Environment.getExternalStorageDirectory()
			.getPath() + "/PressImgTempFile";

	private Button btnBack;
	private Button btnConfig;// 完成
	private ImageMyAlbumGridAdapter imageAdapter;


	private ArrayAdapter<ClassAlbum_Entity> spinnerAdapter;
	private List<ClassAlbum_Entity> getAlbumList = new ArrayList<ClassAlbum_Entity>();// 相册数据源
	// 服务器访问错误
	private static final int SERVER_ERROR = 500;
	// 服务器无数据NONE_DATA
	private static final int NONE_DATA = 400;
	private GetUserInfo userInfo = null;
	/**
	 * Not read here except to forward it to the upload screen; it is null when the launcher put no
	 * such extra.
	 */
	private String current_album_id = "";// 当前传入的相册id

	/**
	 * Only the first back-key event (repeat count 0) is handled, ending through finishThisActivity
	 * so the caller receives result 200; it still returns false, and held-key repeats and all
	 * other keys go to the parent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按下回退键则关闭此Activity，否则交给父类处理
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishThisActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Shared by the back key and the upload screen's return, so both paths give the caller result
	 * code 200 with a "result" extra; the header back button instead calls finish() and sets no
	 * result.
	 */
	private void finishThisActivity() {
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		setResult(200, intent);
		this.finish();
	}

	/**
	 * Only request code 3, the code used to start MtpUpImgActivity, closes this screen; the upload
	 * screen's own resultCode and data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 上传页面返回后关闭此Activity
		if (requestCode == 3) {
			finishThisActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_alubm_local);
		ExitApplication.getInstance().addActivity(this);
		this.current_album_id = getIntent().getStringExtra("current_album_id");// 获取传入的相册id
		// Bimp.drr is static and outlives this screen, so selections left from an earlier visit
		// are dropped before the photo grid can count them.
		Bimp.drr.clear();

		userInfo = new GetUserInfo(this);
		FileUtils.delFile(tempFilePath);

		albumList = new ArrayList<ImageBucket>();
		helper = AlbumHelper.getHelper();
		helper.init(this);

		localalbumGridBtnBack = (Button) findViewById(R.id.btnBack);
		btnBack = (Button) findViewById(R.id.activity_local_album_grid_btnBack);
		layoutAlbum = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutAlbum);
		layoutPhoto = (LinearLayout) findViewById(R.id.activity_local_album_grid_layoutPhoto);

		// Replaces the empty list made above; album clicks index into this same list, so it must
		// match what bucketAdapter shows.
		albumList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_add_pic_unfocused);
		gridViewAlBum = (GridView) findViewById(R.id.activity_local_album_grid_gridviewAlbumList);
		bucketAdapter = new ImageBucketAdapter(this, albumList);
		gridViewAlBum.setAdapter(bucketAdapter);

		gridViewAlBum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// photoList has to be set before showPhoto, because showPhoto hands it to the new
				// photo adapter.
				photoList = albumList.get(position).imageList;
				showPhoto(position);
			}
		});

		localalbumGridBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on every album tap: it rebuilds the photo adapter, registers the listeners again and
	 * starts another server album request each time.
	 */
	protected void showPhoto(int position) {
		showView(SHOW_PHOTO_VIEW);
		initData();

		btnConfig = (Button) findViewById(R.id.activity_local_album_grid_btnConfig);
		// Starts from the static selectCount; afterwards the adapter callback rewrites it, e.g. 3
		// picked with a max of 9 reads 完成(3/9).
		btnConfig.setText("完成(" + selectCount + "/" + BitmapBucket.max + ")");
		GridView gridViewPhoto = (GridView) findViewById(R.id.activity_local_album_grid_gridviewImgList);
		gridViewPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));// 取消拖动的背景
		imageAdapter = new ImageMyAlbumGridAdapter(MyAlubmLocalActivity.this,
				photoList, mHandler);
		gridViewPhoto.setAdapter(imageAdapter);

		imageAdapter.setTextMyCallback(new ImageMyAlbumGridAdapter.TextMyCallback() {
			@Override
			public void onListen(int count) {
				btnConfig.setText("完成(" + count + "/" + BitmapBucket.max + ")");
			}
		});
		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageAdapter.notifyDataSetChanged();
			}
		});

		btnConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The upload screen opens only when Bimp.drr holds at least one entry, and it is
				// started for a result so onActivityResult can close this screen afterwards.
				if (Bimp.drr.size() > 0) {
					Intent intent = new Intent(MyAlubmLocalActivity.this,
							MtpUpImgActivity.class);
					intent.putExtra("current_album_id", current_album_id);// 将调用该activity的相册id传入
					MyAlubmLocalActivity.this.startActivityForResult(intent, 3);
				} else {
					Toast.makeText(MyAlubmLocalActivity.this, "至少选择一张图片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps back to the folder grid; the selections in Bimp.drr are kept, so picking
				// another folder continues from them.
				showView(SHOW_ALBUM_VIEW);
			}
		});
	}

	/**
	 * Any value other than the two view constants leaves both layouts as they are.
	 */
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

	private List<ImageBucket> albumList;
	private AlbumHelper helper;
	private List<ImageItem> photoList;
	/**
	 * Given to ImageMyAlbumGridAdapter and used by initData; SERVER_ERROR and NONE_DATA close the
	 * screen after their toast, what 1 does nothing, and what 0 shows the limit built from
	 * BitmapBucket.max.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 服务器连接出错
			case SERVER_ERROR:
				Toast.makeText(MyAlubmLocalActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				MyAlubmLocalActivity.this.finish();
				break;
			// 服务器无数据
			case NONE_DATA:
				Toast.makeText(MyAlubmLocalActivity.this, "无相册！请先创建相册！",
						Toast.LENGTH_SHORT).show();
				MyAlubmLocalActivity.this.finish();
				break;
			case SHOW_PHOTO_VIEW:
				break;
			case 0:
				Toast.makeText(MyAlubmLocalActivity.this,
						"最多选择" + BitmapBucket.max + "张图片", Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	// 异步获取相册列表
	private void initData() {
		// An exception while building or sending the request leaves result as "", which
		// onPostExecute turns into SERVER_ERROR and so closes the screen.
		new AsyncTask<String, Integer, String>() {
			// 后台处理后返回的结果
			protected String doInBackground(String... params) {
				String result = "";
				try {
					String action = "getMyAlbumListInfo";// 方法名
					// 创建请求数据包
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey", "tokenKey");
					ClientKey.put("userId", userInfo.getId());
					ClientKey.put("loginName", userInfo.getLoginName());
					ClientKey.put("userType", userInfo.getUserType());
					// 请求包
					String keyName = "Children"; // 自定义JSON包名
					String url = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyZone/MyAlbum.ashx";
					result = NetUtils.PostDataToServer(url, action, ClientKey,
							keyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			};

			// 这里是返回结果的最后处理
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (TextUtils.isEmpty(result)) {
						// 无数据或异常
						mHandler.sendEmptyMessage(SERVER_ERROR);
					} else if (result.equals("NONE_DATA")) {
						mHandler.sendEmptyMessage(NONE_DATA);
					} else { // 读取成功
						// The parsed albums replace getAlbumList and are bound to
						// spinner_ChooserAlbum; an exception here is only printed and the screen
						// stays open.
						getAlbumList = ClassAlbumList_Service
								.getClassAlbumList(result);
						// 选择相册控件相关方法
						// 相册列表spinner下拉框
						spinnerAdapter = new ArrayAdapter<ClassAlbum_Entity>(
								MyAlubmLocalActivity.this,
								android.R.layout.simple_spinner_item,
								getAlbumList);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner_ChooserAlbum.setAdapter(spinnerAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.execute();
	}

	// spinner选择相册控件需要定义变量
	Spinner spinner_ChooserAlbum;
	TextView txtView_ShowSelectedCancel;
	TextView txtView_ShowSelectedUpload;

	/**
	 * Static, so its value survives across instances; in this class it is only read, to seed the
	 * 完成 label.
	 */
	public static int selectCount = 0;
	GridView gridView_ShowSelectedImg;
	List<String> tempPath;

	public static final String EXTRA_ALBUM_LIST = "imagelist";
}
