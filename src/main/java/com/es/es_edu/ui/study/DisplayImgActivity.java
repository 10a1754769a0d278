/*
 * Shows one image, passed in the intent as a URL or a Base64 string, in a zoomable pager, and lets
 * the user save it from a popup menu. onCreate wraps the extra in a one-item Image_Entity list,
 * which the inner PhotoPagerAdapter renders. A long press on the photo posts code 100 to the
 * handler, and the handler opens the menu. Saving checks storage first. It then writes a Base64
 * bitmap at once or starts a FileDownloader that is given the same handler, and the handler's
 * branches toggle the controls through setControlsEnabled. currentImgUrl and currentPosition track
 * the selected page and feed the save path.
 */
package com.es.es_edu.ui.study;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.es.es_edu.customview.HackyViewPager;
import com.es.es_edu.entity.mark.Image_Entity;
import com.es.es_edu.ui.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.Base64ImageHelper;
import n5.StorageUtil;

import o3.Logger;

import q3.FileDownloader;

import uk.co.senab.photoview.PhotoView;

public class DisplayImgActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private Button backButton;
	private Button operateButton;

	private LayoutInflater layoutInflater;
	private PopupWindow popupWindow;
	private Button saveImgButton, cancelButton;

	private HackyViewPager imagePager;
	private TextView pageIndicator;
	/**
	 * Raw list of Image_Entity items, shared with the adapter; onCreate fills it with exactly one
	 * entry, so the pager has a single page.
	 */
	private List imageList = null;
	/**
	 * Set once in onCreate; saveImage uses it to choose between writing the decoded bitmap
	 * directly and downloading from currentImgUrl.
	 */
	private boolean isBase64Image = false;

	private FileDownloader downloadTask = null;
	private ProgressBar progressBar;
	private TextView percentText;
	private int currentPosition = 0;
	/**
	 * savePath is rebuilt on each save and read again by the completion toast, so it must stay
	 * unchanged while a download runs.
	 */
	private String savePath = "", currentImgUrl = "", saveDir = "";
	private PhotoPagerAdapter pagerAdapter = null;

	/*
	 * 实现与用户交互的Handler
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code 100 comes from the photo's long-click listener; the other branches react to the
			// downloader that receives this handler in saveImage. Returning false lets the
			// Handler's own handleMessage run as well.
			switch (msg.what) {
			case 100:
				showPopupWindow(operateButton);
				break;
			case 6:
				// 下载进度
				percentText.setText("正在保存 " + downloadTask.getProgress() + " %");
				break;
			// Passing "true" locks the pager and both buttons and shows the progress views, so no
			// second save can start while one is running.
			case 9:
				// 开始下载
				setControlsEnabled("true");
				break;
			// Completion and failure both pass "false", which restores the buttons and hides the
			// progress views before the toast.
			case 8:
				// 下载完成
				setControlsEnabled("false");
				Toast.makeText(DisplayImgActivity.this, "已保存至 " + savePath, Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// 下载失败
				setControlsEnabled("false");
				Toast.makeText(DisplayImgActivity.this, "保存失败！无效的地址！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_img);

		// 获取传递过来的参数，基本对象定位地址参数
		try {
			// An empty or missing extra ends the activity before any view is looked up, so nothing
			// below runs.
			String imageUrl = getIntent().getStringExtra("image_url");
			if (TextUtils.isEmpty(imageUrl)) {
				Toast.makeText(this, "无法获取图片", Toast.LENGTH_SHORT).show();
				DisplayImgActivity.this.finish();
				return;
			}
			Bitmap bitmap = null;
			String url = "";
			// For a Base64 string the decoded bitmap is kept and the URL is left empty; otherwise
			// the string is used as the URL and the bitmap stays null.
			isBase64Image = Base64ImageHelper.isBase64Image(imageUrl);
			if (isBase64Image) {
				bitmap = Base64ImageHelper.base64ToBitmap(imageUrl);
				url = "";
			} else {
				url = imageUrl;
			}
			imageList = new ArrayList();
			// The entity's last argument tells the adapter whether to load the bitmap or the URL.
			imageList.add(new Image_Entity("1", url, "", bitmap, isBase64Image));

		} catch (Exception e) {
			// 记录错误日志，方便于后期排错
			Logger.d("", e.getLocalizedMessage());
			Toast.makeText(this, "无法获取图片", Toast.LENGTH_SHORT).show();
			DisplayImgActivity.this.finish();
			return;
		}
		// 查找XML中定义的视图ID
		pageIndicator = (TextView) this.findViewById(R.id.page_text);
		imagePager = (HackyViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new PhotoPagerAdapter(DisplayImgActivity.this, imageList);
		imagePager.setAdapter(pagerAdapter);
		imagePager.setCurrentItem(currentPosition);
		imagePager.addOnPageChangeListener(this);
		// The pager starts disabled, but setControlsEnabled("false") further down enables it again
		// once the buttons have been found.
		imagePager.setEnabled(false);
		// With one entry at position 0, the indicator reads "1/1".
		pageIndicator.setText((currentPosition + 1) + "/" + imageList.size());
		// Trimmed here and in onPageSelected, so the extension parsing in saveImage sees no
		// surrounding spaces.
		currentImgUrl = ((Image_Entity) imageList.get(currentPosition)).getImageUrl().trim();
		backButton = (Button) findViewById(R.id.btnBack);
		operateButton = (Button) findViewById(R.id.btnOperate);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		percentText = (TextView) findViewById(R.id.txtPercent);
		// 初始化事件监听
		backButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		// Must run after all four views are found, since it touches each of them.
		setControlsEnabled("false");

		layoutInflater = LayoutInflater.from(DisplayImgActivity.this);
		View view = layoutInflater.inflate(R.layout.popwin_img_opt, null);
		saveImgButton = (Button) view.findViewById(R.id.btnSaveImg);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		// MATCH_PARENT for both width and height, so the menu layout covers the whole
		// window.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow.setAnimationStyle(R.style.popup_animation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
		popupWindow.setOutsideTouchable(true);
		// Together with setOutsideTouchable and the background drawable, this lets a touch outside
		// the menu dismiss it.
		popupWindow.setFocusable(true);
		saveImgButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * The argument is a string compared with "true". "true" means a download is under way: the
	 * pager and buttons are disabled and the progress bar and percentage are shown. Any other
	 * value reverses all of that.
	 */
	private void setControlsEnabled(String isDownloadStart) {
		if (isDownloadStart.equals("true")) {
			imagePager.setEnabled(false);
			backButton.setEnabled(false);
			operateButton.setEnabled(false);
			progressBar.setEnabled(true);
			progressBar.setVisibility(ProgressBar.VISIBLE);
			percentText.setEnabled(true);
			percentText.setVisibility(TextView.VISIBLE);
		} else {
			imagePager.setEnabled(true);
			backButton.setEnabled(true);
			operateButton.setEnabled(true);
			progressBar.setEnabled(false);
			progressBar.setVisibility(ProgressBar.GONE);
			percentText.setEnabled(false);
			percentText.setVisibility(TextView.GONE);
		}
	}

	// 检查sdcard是否可用
	private void checkStorageAndSave() {
		Log.i("DDDD", "\tcurrentImgURL: " + currentImgUrl);
		// Without usable external storage, nothing is written and only a toast is shown.
		if (StorageUtil.isSdCardAvailable()) {
			saveImage();
		} else {
			Toast.makeText(DisplayImgActivity.this, "SD卡不可用！请检查SD卡，是否可用！", Toast.LENGTH_SHORT).show();
		}
	}

	private void saveImage() {
		// 创建目录
		saveDir = Environment.getExternalStorageDirectory() + "/Pictures/";
		// Files go into a Pictures folder at the root of external storage, which is created with
		// its parents when absent.
		File f = new File(saveDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		Date date = new Date();
		// Names carry the current time to the second, so two saves within the same second produce
		// the same path.
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault());
		String fileExtend = "";
		// The extension is everything from the last '.' after the last '/' to the end, for example
		// ".png" for ".../pic.png". Any query string after it is kept. With no dot the name has no
		// extension.
		String lastSegment = currentImgUrl.substring(currentImgUrl.lastIndexOf("/") + 1);
		if (lastSegment.contains(".")) {
			fileExtend = lastSegment.substring(lastSegment.lastIndexOf("."));
		}
		String fileName = fmt.format(date) + fileExtend;
		savePath = saveDir + fileName;
		// For a Base64 image, ".jpg" is appended after any extension taken from currentImgUrl. The
		// first entry's bitmap is then written synchronously, so no progress messages are sent and
		// the controls are never locked.
		if (isBase64Image) {
			savePath = saveDir + fileName + ".jpg";// Base64编码的图片直接保存Bitmap，文件以.jpg结尾
			Base64ImageHelper.saveBitmap(((Image_Entity) imageList.get(0)).getBm(), savePath);
			Toast.makeText(DisplayImgActivity.this, "图片已保存到：" + savePath, Toast.LENGTH_SHORT).show();
		} else {
			Log.d("DDDD", "download file  path:" + savePath);
			// downloadTask is kept in a field so the progress branch of the handler can read
			// getProgress().
			downloadTask = new FileDownloader(currentImgUrl, 3, savePath, handler);
			downloadTask.start();
		}
	}

	/**
	 * 设置弹出窗口的显示位置。
	 *
	 * @param view
	 *            所属视图
	 */
	private void showPopupWindow(View view) {
		// The isShowing guard stops repeated long presses from showing the menu twice.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 滑动过程中一直触发
	 *
	 * @param position
	 *            当前位置
	 * @param positionOffset
	 *            偏移的百分比
	 * @param positionOffsetPixels
	 *            偏移的像素
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Neither scroll callback changes any state; only onPageSelected does.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 更新页码和当前图片地址
	 *
	 * @param position
	 *            当前位置
	 */
	@Override
	public void onPageSelected(int position) {
		// Keeps currentImgUrl in step with the visible page, so a save targets the image being
		// viewed.
		pageIndicator.setText((position + 1) + "/" + imageList.size());
		currentImgUrl = ((Image_Entity) imageList.get(position)).getImageUrl().trim();
		currentPosition = position;
	}

	@Override
	public void onClick(View v) {
		// Back closes any open menu and then finishes. The operate button toggles the menu. Save
		// closes the menu and then starts the storage check.
		switch (v.getId()) {
		case R.id.btnBack:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			this.finish();
			break;
		case R.id.btnOperate:
			if (!popupWindow.isShowing()) {
				showPopupWindow(v);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.btnSaveImg:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			checkStorageAndSave();
			break;
		case R.id.btnCancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 继承PagerAdapter，实现自定义ViewPager的适配器
	 *
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private Context context;
		private List images;
		private int refreshCount = 0;

		/**
		 * Stores the list reference it is given, and getCount reports that list's size as the page
		 * count.
		 */
		private PhotoPagerAdapter(Context context, List images) {
			this.context = context;
			this.images = images;
		}

		/**
		 * return true if view is related object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key, so an identity
			// check matches a page to its key.
			return view == object;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this position.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View photoView = LayoutInflater.from(DisplayImgActivity.this).inflate(R.layout.list_item_photo_view, null);
			PhotoView imgView = (PhotoView) photoView.findViewById(R.id.avatar);
			RequestOptions options = new RequestOptions().error(R.drawable.face);
			// Base64 entries load from their bitmap and others from the trimmed URL; in both cases
			// the face drawable appears if loading fails.
			if (((Image_Entity) images.get(position)).isBase64Url()) {
				Glide.with(context).load(((Image_Entity) images.get(position)).getBm()).apply(options).into(imgView);
			} else {
				String url = ((Image_Entity) images.get(position)).getImageUrl().trim();
				Glide.with(context).load(url).apply(options).into(imgView);
			}

			imgView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					handler.sendEmptyMessage(100);
					// Returning false leaves the long press unconsumed after the menu message is
					// posted.
					return false;
				}
			});
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("CCCC", "PhotoView Clicked !");
				}
			});
			// The page must be added to the container before it is returned as the key.
			container.addView(photoView);
			return photoView;
		}

		@Override
		public int getItemPosition(Object object) {
			// While refreshCount is positive, each call decrements it and returns POSITION_NONE,
			// which makes the pager rebuild that page. At zero, the default position is used.
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
}
