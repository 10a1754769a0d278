/*
 * Shows the images whose paths are in the shared Bimp.drr as full-screen pages, where the user can
 * delete images and then confirm or leave. onCreate copies Bimp.drr into the local lists drr and
 * bm (bm holds the decoded bitmaps) and builds one ImageView per bitmap. Delete removes the
 * current page's entry from the local lists, from listViews and from the shared lists together.
 * Confirm writes bm and drr back into Bimp, and deleting the last image clears Bimp entirely.
 */
package com.es.es_edu.ui.myclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.es.es_edu.adapter.SelectedImgOperationAdapter;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoOperationActivity extends Activity implements
		View.OnClickListener {
	
	private ViewPager pager;
	private RelativeLayout photo_relativeLayout;
	private Button btnExit, btnDel, btnEnter;
	private Intent intent;

	private ArrayList<View> listViews = null;
	private SelectedImgOperationAdapter adapter;
	/**
	 * bm, drr and listViews are kept in step: index i in each refers to the same image.
	 */
	public List<Bitmap> bm = new ArrayList<>();
	public List<String> drr = new ArrayList<>();
	public List<String> del = new ArrayList<>();

	public int max;// 最大选择数
	/**
	 * Index of the page on screen, kept up to date by onPageSelected and used by delete to pick
	 * which entry to remove.
	 */
	private int count;// 当前选中的图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_operation);
		ExitApplication.getInstance().addActivity(this);

		photo_relativeLayout = (RelativeLayout) findViewById(R.id.activity_photo_operation_relativeLayout);
		// Semi-transparent black: alpha 0x70 over black.
		photo_relativeLayout.setBackgroundColor(0x70000000);

		Toast.makeText(getApplicationContext(), Bimp.drr.size() + "", Toast.LENGTH_SHORT).show();// 测试

		for (int i = 0; i < Bimp.drr.size(); i++) {
			// Each path is decoded through compressImageFromFile3, so bm[i] is the bitmap for
			// drr[i].
			bm.add(FileUtils.compressImageFromFile3(Bimp.drr.get(i)));
			drr.add(Bimp.drr.get(i));
		}
		
		max = Bimp.max;

		btnExit = (Button) findViewById(R.id.activity_photo_operation_bt_exit);
		btnDel = (Button) findViewById(R.id.activity_photo_operation_bt_del);
		btnEnter = (Button) findViewById(R.id.activity_photo_operation_bt_enter);
		btnExit.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.activity_photo_operation_viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		for (int i = 0; i < bm.size(); i++) {
			initListViews(bm.get(i));
		}

		adapter = new SelectedImgOperationAdapter(listViews); // 构造Adatper
		pager.setAdapter(adapter);// 設置适配器

		intent = this.getIntent();
		// The "ID" extra picks the starting page and falls back to the first page when missing.
		int id = intent.getIntExtra("ID", 0);
		pager.setCurrentItem(id);// 设置当前显示
	}

	private void initListViews(Bitmap bm) {
		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);// 构造ImageView

		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_photo_operation_bt_exit:
			// Exit goes back to the preview screen without copying the local lists into Bimp.
			adapter.setListViews(listViews);
			adapter.notifyDataSetChanged();

			intent = new Intent(PhotoOperationActivity.this,
					SelectedImgPreviewActivity.class);
			startActivity(intent);
			finish();
			
			break;
		case R.id.activity_photo_operation_bt_del:
			// Deleting the only remaining image empties the shared selection and resets Bimp.max
			// to 0.
			if (listViews.size() == 1) {
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
				finish();
			} else {
				// Removing index count from each list keeps them aligned; with three images and
				// page 1 shown, the old entry 2 becomes index 1 in every list.
				bm.remove(count);
				drr.remove(count);
				// Bimp.bmp is only trimmed when it has an entry at count.
				if (Bimp.bmp.size() > count)
					Bimp.bmp.remove(count);
				// The path is read into del before the same index is removed from Bimp.drr below.
				del.add(Bimp.drr.get(count));
				max--;
				// Views are detached so the adapter can rebuild the pages from the shortened
				// listViews.
				pager.removeAllViews();
				listViews.remove(count);
				Bimp.drr.remove(count);
				adapter.setListViews(listViews);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.activity_photo_operation_bt_enter:
			// Confirm replaces the shared selection with the local lists, including any deletions.
			Bimp.bmp.clear();
			Bimp.bmp.addAll(bm);
			Bimp.drr.clear();
			Bimp.drr.addAll(drr);
			finish();
			break;
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			count = position;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	};
}
