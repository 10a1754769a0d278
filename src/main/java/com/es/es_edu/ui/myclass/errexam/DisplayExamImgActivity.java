/*
 * Pages through a list of image URLs passed in the intent, starting at the clicked position and
 * keeping a "current/total" label and the current URL in step with the page. A long press on an
 * image posts a message whose handler downloads that image with a three-thread DownloadTask into
 * the external Pictures folder. DownloadTask reports back through the same handler with codes that
 * lock the screen, update the percentage, and unlock it with a toast. The static size helpers
 * stand apart from this flow.
 */
package com.es.es_edu.ui.myclass.errexam;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.es.es_edu.customview.HackyViewPager;
import com.es.es_edu.tools.muldowntools.DownloadTask;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.CheckSDSim;
import com.es.es_edu.utils.ExitApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 
 * 分页浏览错题图片的Activity
 * 
 */
public class DisplayExamImgActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	/**
	 * Both paths are filled in by beginDown; filepath is shown in the completion toast.
	 */
	private String savePath = "";
	private String filepath = "";
	/**
	 * Set in onCreate and onPageSelected, and read by beginDown to choose what to download.
	 */
	private String currentImgURL = "";
	private int imagePosition = 0;

	private TextView pageText;
	private ViewPagerAdapter adapter;
	private HackyViewPager viewPager;
	private List<String> imgList = null;



	private ProgressBar pb;
	private TextView txtPercent;
	private Button btnBack;
	private DownloadTask dTask = null;
	

	/**
	 * Kept apart from the numeric codes 6 to 9 that DownloadTask posts to the same handler.
	 */
	private final static int ON_LONG_CLICK_MOTION = 11;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_exam_img);
		
		ExitApplication.getInstance().addActivity(this) ;

		imagePosition = getIntent().getIntExtra("clicked_img_position", 0);

		//获取Intent传过来的图片地址列表
		try {
			imgList = new ArrayList<String>();
			// The intent must carry this list and a clicked position inside it, because size() and
			// get(imagePosition) are called on it a few lines below.
			imgList = getIntent().getStringArrayListExtra("img_urls");
		} catch (Exception e) {
			e.printStackTrace();
		}

		pageText = (TextView) findViewById(R.id.page_text);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		adapter = new ViewPagerAdapter(DisplayExamImgActivity.this, imgList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);

		pageText.setText((imagePosition + 1) + "/" + imgList.size());
		currentImgURL = imgList.get(imagePosition).toString().trim();
		
		btnBack = (Button)findViewById(R.id.btnBack);
		pb = (ProgressBar)findViewById(R.id.pb);
		txtPercent = (TextView)findViewById(R.id.txtPercent);
		
		btnBack.setOnClickListener(this);

		// Starts in the idle state: the pager and back button are enabled, and the progress bar
		// and percentage are hidden.
		isDownLoading("false");

	}
	
	/**
	 * Only the exact string "true" selects the busy state; any other value is treated as idle.
	 */
	private void isDownLoading(String downloading) {
		if(downloading.equals("true")){
			viewPager.setEnabled(false);
			btnBack.setEnabled(false);
			pb.setEnabled(true);
			pb.setVisibility(View.VISIBLE);
			txtPercent.setEnabled(true);
			txtPercent.setVisibility(View.VISIBLE);
		}else{
			viewPager.setEnabled(true);
			btnBack.setEnabled(true);
			pb.setEnabled(false);
			pb.setVisibility(View.GONE);
			txtPercent.setEnabled(false);
			txtPercent.setVisibility(View.GONE);
		}
	}

	private void beginDown(){

		//获得保存路径，默认存放在sd卡/Pictures文件夹下
		savePath = Environment.getExternalStorageDirectory()
		+ "/Pictures/";


		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String filename = currentImgURL
		.substring(currentImgURL.lastIndexOf("/") + 1);
		
		int downNum = 3; //多线程下载的线程数
		filepath = savePath + filename;
		Log.d("DDDD", "download file  path:" + filepath);
		// Passing this activity's handler is what routes the download codes to the handleMessage
		// switch below.
		dTask = new DownloadTask(currentImgURL, downNum, filepath, handler);
		dTask.start();
	}

	/**
	 * Uses available() on a fresh stream as the size. A missing file is created empty, and any
	 * exception returns the size found so far, which is 0 in that case.
	 */
	public static long getFileSizes(File f){  
		long size = 0;            
		FileInputStream fis = null;
		try {
			if (f.exists()) {  
				fis = new FileInputStream(f);  
				size = fis.available();  
			}else{
				f.createNewFile();
			}
			fis.close();
		} catch (Exception e) {
		}

		return size;  
	}  

	/**
	 * Asks for a garbage collection before building options that decode at 1/inSampleSize of the
	 * original dimensions.
	 */
	public static BitmapFactory.Options getBitmapOption(int inSampleSize){
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;

		return options;
	}

	public static int getFileOption(long fileSize){
		int inOptSampleSize = 0;
		if(fileSize>0){
			try {
				// The bucket is picked by the number of decimal digits. For example, 5000000 bytes
				// has 7 digits and gives 20; 1 to 6 digits give 1, 8 gives 100 and 9 gives 1000.
				// Ten or more digits, and sizes of zero or below, give 0.
				String strFileSize = Long.toString(fileSize);
				int strLenght = strFileSize.length();

				if(strLenght>0 && strLenght<4){

					inOptSampleSize = 1;
				}else if (strLenght>=4 && strLenght<7) {

					inOptSampleSize = 1;
				}else if (strLenght>=7 && strLenght<10) {

					if(strLenght==7){
						inOptSampleSize = 20;
					}else if (strLenght==8) {
						inOptSampleSize = 100;
					}else if (strLenght==9) {
						inOptSampleSize = 1000;
					}
				}else if (strLenght>=10 && strLenght<13) {

					inOptSampleSize = 0;
				}else if (strLenght>=13) {

					inOptSampleSize = 0;
				}else {
					inOptSampleSize = 0;
				}
			} catch (Exception e) {
			}
		}

		return inOptSampleSize;
	}




	/* 处理消息event */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 将获取的消息显示在UI界面上
			switch (msg.what) {
			// Codes 9, 7, 8, 6 and ON_LONG_CLICK_MOTION are handled. 9 locks the screen, 7 and 8 unlock it with a toast,
			// 6 refreshes the percentage, and ON_LONG_CLICK_MOTION saves the current image.
			case 9:

				isDownLoading("true");

				break;
			case 7:

				isDownLoading("false");
				Toast.makeText(DisplayExamImgActivity.this,"??????????\u0427??????", Toast.LENGTH_SHORT).show();

				break;

			case 8:

				isDownLoading("false");

				Toast.makeText(DisplayExamImgActivity.this,"??????? "+filepath, Toast.LENGTH_SHORT).show();

				break;
			case 6:

				// Reads the percentage straight from dTask, which beginDown has set before any
				// download message can arrive.
				txtPercent.setText("??????? "+ dTask.getDownloadPercent()+" %");

				break;
			case ON_LONG_CLICK_MOTION:

				saveImg();

				break;
			default:
				break;
			}

		}
	};

	/* ViewPagerAdapter */
	class ViewPagerAdapter extends PagerAdapter {

		/*
        * Context
        */
		private Context context;

		/*
        * 加载的图片资源（图片路径）
        */
		private List<String> imgList;

		/**
		 * Keeps the list reference it is given, so the pager shows that list as it stands.
		 */
		public ViewPagerAdapter(Context context, List<String> imgList) {
			super();
			this.context = context;
			this.imgList = imgList;
		}

		/**
		 * Set to the page count on each notifyDataSetChanged and counted down in getItemPosition,
		 * so that many pages report POSITION_NONE and are rebuilt after a change.
		 */
		private int mChildCount = 0;


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			LayoutInflater inflater = LayoutInflater.from(DisplayExamImgActivity.this);
			// Inflated without a parent; the page is attached to the pager by the addView call
			// further down.
			view = inflater.inflate(R.layout.list_item_photo_view, null);
			/*
	             * PhotoView是一个继承ImageView的控件，支持手势缩放。
	             */
			PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.avatar);

			String mImgUrl = imgList.get(position).toString().trim();

			Glide.with(context).
			load(mImgUrl).
			error(R.drawable.empty_photo).
			into(zoomImageView);

			zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Saving is posted through the handler rather than done inline. Returning
					// false leaves the long press unconsumed.
					handler.sendEmptyMessage(ON_LONG_CLICK_MOTION);
					return false;
				}
			});
			zoomImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("CCCC", "PhotoView Clicked !");
				}
			});

			container.addView(view);

			return view;
		}


		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, matching the object that instantiateItem
			// returns.
			return (view == object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int currentPage) {
		// Page indexes start at zero, so selecting index 2 of 5 images shows "3/5".
		pageText.setText((currentPage + 1) + "/" + imgList.size());
		currentImgURL = imgList.get(currentPage).toString().trim();
		imagePosition = currentPage;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	private void saveImg(){

		Log.i("DDDD", "\tcurrentImgURL: "+currentImgURL);

		// The download starts only when CheckSDSim reports the SD card usable; otherwise a toast
		// explains why nothing happens.
		if(CheckSDSim.IsCanUseSdCard()){
			beginDown();
		}else{
			Toast.makeText(DisplayExamImgActivity.this, "SD卡不可用!", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;


		default:
			break;
		}
		
	}

}
