/*
 * Lets the user pick photos from one class album and either delete them on the server or pass them
 * to MovePhotosActivity. onCreate reads the album, type and class ids from the launching intent,
 * then getImg fetches the album's photo list in the background and binds it to the grid through
 * ChooserSelectImgAdapter. Delete and move both build a comma-joined id string from the shared
 * Bimp.selected list, which is cleared on entry and on leaving so an earlier selection does not
 * carry over. Outcomes are routed as message codes through the handler, and a successful delete or
 * move ends through finishThisActivity with result code 200.
 */
package com.es.es_edu.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.es.es_edu.adapter.ChooserSelectImgAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.SelectedImgEntity;
import com.es.es_edu.service.ClassAlbumList_Service;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ManagePhotoActivity extends Activity implements View.OnClickListener {
	private Button btnBack, btnMove, btnDel;
	private GridView gridView;
	private ChooserSelectImgAdapter adapter;
	private int mImageThumbSize, mImageThumbSpacing;
	/**
	 * Set from the adapter's selection callback once the grid has been bound.
	 */
	private int selectCount = 0;
	/**
	 * Comma-separated ids of the chosen photos, rebuilt by delPhotos or movePhotos just before
	 * use; configDel reads it from its background thread.
	 */
	private String selectedIds = "";
	private String albumID = "", albumType = "", classID = "";
	private List<SelectedImgEntity> dataList = new ArrayList<SelectedImgEntity>();
	private GetUserInfo userInfo;
	/**
	 * Message codes handled below; DEL_SUCCESS closes the screen with result 200, and the others
	 * only show a toast.
	 */
	private static final int NONE_DATA = 100;
	private static final int DEL_SUCCESS = 300;
	private static final int DEL_FALSE = 400;
	private static final int SERVER_ERROR = 500;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_SUCCESS:
				finishThisActivity();
				Toast.makeText(ManagePhotoActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case DEL_FALSE:
				Toast.makeText(ManagePhotoActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case NONE_DATA:
				Toast.makeText(ManagePhotoActivity.this, "暂无照片！",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(ManagePhotoActivity.this, "服务器错误！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_photo);
		ExitApplication.getInstance().addActivity(ManagePhotoActivity.this);
		// Bimp.selected is static and so outlives any one screen; clearing it here keeps ids
		// chosen earlier out of this session's selection.
		if (Bimp.selected.size() > 0)
			Bimp.selected.clear();
		userInfo = new GetUserInfo(this);
		// Extra keys are case-sensitive: "AlbumType" is capitalised unlike the other two, and the
		// same keys are forwarded unchanged to MovePhotosActivity.
		albumID = getIntent().getStringExtra("albumID");
		albumType = getIntent().getStringExtra("AlbumType");
		classID = getIntent().getStringExtra("classID");
		initUI();
		initData();
	}

	private void initUI() {
		// Thumbnail size and spacing are kept for the grid's layout listener, which derives the
		// column width from them.
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMove = (Button) findViewById(R.id.btnMove);
		btnDel = (Button) findViewById(R.id.btnDel);
		gridView = (GridView) findViewById(R.id.photo_wall);
		btnBack.setOnClickListener(this);
		btnMove.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}

	private void initData() {
		// Without an album id there is nothing to query, so it is reported as a server error and
		// no request is posted.
		if (TextUtils.isEmpty(albumID))
			handler.sendEmptyMessage(SERVER_ERROR);
		else
			getImg();
	}

	private void getImg() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Stays empty if building the request or the network call throws, which
				// onPostExecute then reports as a server error.
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ManagePhotoActivity.this));
					ClientKey.put("albumID", albumID);
					String classifyName = "Children";
					String action = "getAlbumPhotosUrl";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// An empty reply or "NONE_ACTION" counts as a server error, "NONE_DATA" as an
					// empty album, and any other text is parsed as the photo list.
					if (!TextUtils.isEmpty(result)
							&& !result.equals("NONE_ACTION"))
						if (result.equals("NONE_DATA"))
							handler.sendEmptyMessage(NONE_DATA);
						else {
							dataList = ClassAlbumList_Service
									.getPhotoUrlList(result);
							adapter = new ChooserSelectImgAdapter(ManagePhotoActivity.this,
									dataList);
							gridView.setAdapter(adapter);
							// The grid's width is zero until it has been laid out, so column
							// sizing waits for a global layout pass.
							gridView.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new ViewTreeObserver.OnGlobalLayoutListener() {
												@Override
												public void onGlobalLayout() {
													// Integer division already truncates before floor:
													// width 1080, thumb 200 and spacing 10 give 1080/210
													// = 5 columns, then columnWidth = 1080/5 - 10 = 206,
													// used as the item height.
													final int numColumns = (int) Math
															.floor(gridView
																	.getWidth()
																	/ (mImageThumbSize + mImageThumbSpacing));
													// A zero column count means no usable width yet, so
													// the listener stays registered and retries on the
													// next layout pass; once sized it removes itself.
													if (numColumns > 0) {
														final int columnWidth = (gridView
																.getWidth() / numColumns)
																- mImageThumbSpacing;
														adapter.setItemHeight(columnWidth);
														gridView.getViewTreeObserver()
																.removeGlobalOnLayoutListener(
																		this);
													}
												}
											});
							adapter.setSelectedCallBack(new ChooserSelectImgAdapter.SelectedCallBack() {
								@Override
								public void onSelect(int count) {
									selectCount = count;
								}
							});
						}
					else
						handler.sendEmptyMessage(SERVER_ERROR);
				} catch (Exception e) {
					// Parsing or adapter failures are reported to the user as a server error.
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}.execute();
	}

	private void delPhotos() {
		// With nothing selected the user is asked to pick photos first and no dialog or request
		// follows.
		if (Bimp.selected.size() > 0) {
			// Reset before joining so ids from an earlier attempt do not remain.
			selectedIds = "";
			for (int i = 0; i < Bimp.selected.size(); i++) {
				Log.i("AAAA", Bimp.selected.get(i));
				selectedIds += Bimp.selected.get(i) + ",";
			}
			// Strips the trailing comma: for selected ids "12" and "15" the loop builds "12,15,",
			// lastIndexOf gives 5 and length is 6, so the result is "12,15".
			int lastPosition = selectedIds.lastIndexOf(",");
			int length = selectedIds.length();
			if ((lastPosition + 1) == length)
				selectedIds = selectedIds.substring(0, lastPosition);
			// Deletion runs only after the user confirms in this dialog.
			showAlert();
		} else
			Toast.makeText(ManagePhotoActivity.this, "请先选择照片",
					Toast.LENGTH_SHORT).show();
	}

	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.config_del);
		builder.setPositiveButton(R.string.config,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// selectedIds was fixed before the dialog opened, so the request deletes
						// exactly the ids joined then.
						configDel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void configDel() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("tokenKey",
							CreateLoginInfo.GetTokenKey(ManagePhotoActivity.this));
					ClientKey.put("albumID", albumID);
					// The server receives the ids as one comma-joined string, not as a JSON array.
					ClientKey.put("selectedIds", selectedIds);
					Log.i("AAAA", selectedIds);
					String classifyName = "Children";
					String action = "delMultiPhotos";
					String requestUrl = userInfo.getServerBaseURL()
							+ "/ESEduMobileURL/MyClass/CreateClassAlbum.ashx";
					result = NetUtils.PostDataToServer(requestUrl, action,
							ClientKey, classifyName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact reply "success" counts; any other text, including the empty
				// string from a failed request, is treated as a failed delete.
				if (result.equals("success"))
					handler.sendEmptyMessage(DEL_SUCCESS);
				else
					handler.sendEmptyMessage(DEL_FALSE);
			}
		}.execute();
	}

	private void movePhotos() {
		if (Bimp.selected.size() > 0) {
			selectedIds = "";
			for (int i = 0; i < Bimp.selected.size(); i++) {
				Log.i("AAAA", Bimp.selected.get(i));
				selectedIds += Bimp.selected.get(i) + ",";
			}
			int lastPosition = selectedIds.lastIndexOf(",");
			int length = selectedIds.length();
			if ((lastPosition + 1) == length)
				selectedIds = selectedIds.substring(0, lastPosition);
			Intent intent = new Intent(ManagePhotoActivity.this,
					MovePhotosActivity.class);
			intent.putExtra("albumID", albumID);
			intent.putExtra("AlbumType", albumType);
			intent.putExtra("classID", classID);
			intent.putExtra("selectedIds", selectedIds);
			// Request code 88 is matched in onActivityResult, where a result code of 200 from the
			// move screen closes this screen as well.
			startActivityForResult(intent, 88);
		} else
			Toast.makeText(ManagePhotoActivity.this, "请先选择照片",
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The on-screen back button clears the shared selection and finishes without setting a
			// result, unlike the hardware back key.
			if (Bimp.selected.size() > 0)
				Bimp.selected.clear();
			finish();
			break;
		case R.id.btnDel:
			delPhotos();
			break;
		case R.id.btnMove:
			movePhotos();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the move screen's success on, so this screen also finishes with result 200 for
		// its own caller.
		if (requestCode == 88 && resultCode == 200)
			finishThisActivity();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back clears the selection and finishes with result 200, so the caller receives
		// the success code even when nothing was deleted or moved.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (Bimp.selected.size() > 0)
				Bimp.selected.clear();
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishThisActivity() {
		// Result code 200 is the value callers of this activity check for after a delete, a move
		// or a hardware back press.
		Intent intent = new Intent();
		intent.putExtra("result", "seccess");
		ManagePhotoActivity.this.setResult(200, intent);
		finish();
	}
}
