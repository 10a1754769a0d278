/*
 * Shows local images as a grid of thumbnails and lets the user select them by tapping. Selection
 * state lives in the static fields of Diary_Bimp (selectCount, drr, maxSize), and each tap updates
 * those fields along with the item's isSelected flag. Each change in the count is reported to the
 * optional Text_Diary_Callback, and taps made once the limit is reached send a message to the
 * supplied Handler. Thumbnails are loaded through Diary_BitmapCache, and its callback only draws a
 * bitmap onto a view whose tag still matches.
 */
package com.es.es_edu.utils.mydiary.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;

import java.util.List;

public class Diary_ImageGridAdapter extends BaseAdapter {

	private List<ImageItem> imgList;

	private Context context;
	private Diary_BitmapCache cache;
	private Text_Diary_Callback textCallback = null;
	private Handler mHandler;
	public Diary_ImageGridAdapter(Context context, List<ImageItem> imgList,Handler mHandler) {
		this.mHandler = mHandler;
		this.context = context;
		this.imgList = imgList;
		cache = new Diary_BitmapCache();
	}

	public interface Text_Diary_Callback {
		void onListen(int count);
	}

	public void setTextCallback(Text_Diary_Callback listener) {
		textCallback = listener;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows nothing instead of failing.
		return imgList != null ? imgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// 重用convertView
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.local_image_list_item, null);
			viewHolder.imgPreview = (ImageView) convertView.findViewById(R.id.local_image_list_item_imagePreview);
			viewHolder.imgSelected = (ImageView) convertView.findViewById(R.id.local_image_list_item_imgIsselected);
			viewHolder.txtView = (TextView) convertView.findViewById(R.id.local_image_list_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = imgList.get(position);

		// The tag must be set before displayBmp: a recycled view's tag then names its newest item,
		// so a late bitmap for an older position is rejected by the callback.
		viewHolder.imgPreview.setTag(item.imagePath);
		cache.displayBmp(viewHolder.imgPreview, item.thumbnailPath, item.imagePath, callback);
		//加载图标
		if (Diary_Bimp.selectCount> 0) {
			// Each row is rebuilt from the shared path list, not from item.isSelected, and
			// non-matches are reset so a recycled view does not keep an old mark.
			if (Diary_Bimp.drr.contains(item.imagePath)) {
				viewHolder.imgSelected.setImageResource(R.drawable.icon_data_select);
			} else {
				viewHolder.imgSelected.setImageResource(0xffffffff);
			}
		} else {
			viewHolder.imgSelected.setImageResource(0xffffffff);
		}
		viewHolder.imgPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String thumbPath = imgList.get(position).imagePath;
				// With no selections left, the item's flag is cleared and listeners get 0, so a
				// leftover flag cannot turn this tap into a deselect.
				if (Diary_Bimp.selectCount <= 0) {
					item.isSelected = false;
		        	if(textCallback != null) 
						textCallback.onListen(0);
				}
				// Below the limit a tap toggles. For example, with maxSize 9 and count 3,
				// selecting adds the path and reports 4, and tapping it again removes it and
				// reports 3.
				if (Diary_Bimp.selectCount < Diary_Bimp.maxSize) {
					if(item.isSelected == false){
						// If the path is already in the shared list but this item is not flagged,
						// the tap is ignored.
						if (!Diary_Bimp.drr.contains(thumbPath)) {
							viewHolder.imgSelected.setImageResource(R.drawable.icon_data_select);
							item.isSelected = true;
							Diary_Bimp.selectCount++;
							Diary_Bimp.drr.add(thumbPath);
		    	        	if(textCallback != null) 
								textCallback.onListen(Diary_Bimp.selectCount);
						}else{
							return;
						}	
					}else if(item.isSelected == true) {
						item.isSelected = false;
		                if (Diary_Bimp.drr.contains(thumbPath)) {
		                	Diary_Bimp.drr.remove(thumbPath);
		                	Diary_Bimp.selectCount--;
		                	viewHolder.imgSelected.setImageResource(0xffffffff);
		                	if(textCallback != null) 
		                		textCallback.onListen(Diary_Bimp.selectCount);
		                }else {
							return;
						}
					}
				}else if (Diary_Bimp.selectCount >= Diary_Bimp.maxSize) {
					// At or above the limit, every tap sends what=0 with the current count. A
					// selected item is still deselected, so the user can free a slot.
					Message msg = Message.obtain(mHandler, 0, Diary_Bimp.selectCount);
					mHandler.sendMessage(msg);
					if (item.isSelected == true) {
						item.isSelected = false;
						viewHolder.imgSelected.setImageResource(0xffffffff);
						viewHolder.txtView.setBackgroundColor(0x00000000);
						Diary_Bimp.selectCount--;
	                	if(textCallback != null) 
							textCallback.onListen(Diary_Bimp.selectCount);
						if (Diary_Bimp.drr.contains(thumbPath)) {
		                	Diary_Bimp.drr.remove(thumbPath);
		                }
					}else {
						return;
					}
				}
			}
		});
		return convertView;
	}

	Diary_BitmapCache.Image_Diary_Callback callback = new Diary_BitmapCache.Image_Diary_Callback() {
		
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// params[0] is compared with the view's tag, and the bitmap is applied only on a
			// match.
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};
	
	
	class ViewHolder {
		private ImageView imgPreview;
		private ImageView imgSelected;
		private TextView txtView;
	}
}
