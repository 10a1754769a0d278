/*
 * Shows a grid of album images that the user can tap to pick or unpick, with the current picks
 * kept in the shared Bimp.drr collection rather than in the adapter. getView binds each cell
 * through a BitmapCache load, marks it as picked if its image path is in Bimp.drr, and attaches a
 * tap handler that toggles the pick. After each change the new pick count goes to the optional
 * TextMyCallback. When a pick would push the count past Bimp.max, it is undone and a message is
 * sent to the Handler given at construction.
 */
package com.es.es_edu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.Bimp;
import com.es.es_edu.utils.BitmapCache;

import java.util.List;

/**
 * 相册图片选择 Adapter
 * 
 */
public class ImageMyAlbumGridAdapter extends BaseAdapter {
	/**
	 * Receives the number of picked images after every toggle, including 0 when the shared pick
	 * list is empty.
	 */
	public interface TextMyCallback {
		public void onListen(int count);
	}

	private TextMyCallback textCallback = null;
	private Handler mHandler;
	private LayoutInflater inflater;
	private List<ImageItem> imgList;
	private BitmapCache cache;
	/**
	 * Runs when BitmapCache finishes a load; a late result is only shown if the view still expects
	 * it.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// getView tags each preview with the item's image path, so a bitmap whose first
				// param differs belongs to a row this recycled view no longer shows and is
				// dropped.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * The handler must be non-null, because it is used without a check once the pick limit is
	 * exceeded.
	 */
	public ImageMyAlbumGridAdapter(Activity activity, List<ImageItem> imgList,
			Handler mHandler) {
		inflater = LayoutInflater.from(activity);
		this.mHandler = mHandler;
		this.imgList = imgList;
		cache = new BitmapCache();
	}

	public void setTextMyCallback(TextMyCallback listener) {
		textCallback = listener;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.local_image_list_item,
					parent, false);
			holder.imgPreview = (ImageView) convertView
					.findViewById(R.id.local_image_list_item_imagePreview);
			holder.imgSelected = (ImageView) convertView
					.findViewById(R.id.local_image_list_item_imgIsselected);
			holder.txtView = (TextView) convertView
					.findViewById(R.id.local_image_list_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The click listener needs a final reference, and holder itself is assigned in two
		// branches.
		final ViewHolder holder2 = holder;
		final ImageItem item = imgList.get(position);
		holder.imgPreview.setTag(item.imagePath);
		cache.displayBmp(holder.imgPreview, item.thumbnailPath, item.imagePath,
				callback);
		// The marker comes from Bimp.drr, not from item.isSelected, so cells redrawn after
		// scrolling match the shared pick list.
		if (Bimp.drr.size() > 0) {
			if (Bimp.drr.contains(item.imagePath)) {
				holder.imgSelected.setImageResource(R.drawable.icon_data_select);
			} else {
				holder.imgSelected.setImageResource(-1);
			}
		} else {
			holder.imgSelected.setImageResource(-1);
		}
		holder.imgPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = imgList.get(position).imagePath;
				// With no picks at all, any leftover isSelected flag is cleared, so the tap below
				// counts as a new pick rather than an unpick.
				if (Bimp.drr.size() <= 0) {
					item.isSelected = false;
					if (textCallback != null)// 设置已选中的条目，小于0即为0个
						textCallback.onListen(0);
				}
				// Either the item flag or membership in Bimp.drr is enough to treat the tap as an
				// unpick.
				if (item.isSelected || Bimp.drr.contains(path)) {
					holder2.imgSelected.setImageResource(-1);
					item.isSelected = false;
					if (Bimp.drr.contains(path)) {
						Bimp.drr.remove(path);
					}
					if (textCallback != null)// 传回已选的条目数
						textCallback.onListen(Bimp.drr.size());// 设置已选中的条目
				} else if (!item.isSelected) {
					holder2.imgSelected
							.setImageResource(R.drawable.icon_data_select);
					item.isSelected = true;
					Bimp.drr.add(path);
					if (textCallback != null)// 传回已选的条目数
						textCallback.onListen(Bimp.drr.size());// 设置已选中的条目
				}
				// Example: if Bimp.max were 9 and 9 paths were picked, tapping a tenth adds it
				// (size 10), then this block removes it again, reports 9 and sends a what=0
				// message carrying 9.
				if (Bimp.drr.size() > Bimp.max) {
					if (item.isSelected) {
						holder2.imgSelected.setImageResource(-1);
						item.isSelected = false;
						if (Bimp.drr.contains(path)) {
							Bimp.drr.remove(path);
						}
						if (textCallback != null)// 传回已选的条目数
							textCallback.onListen(Bimp.drr.size());
					}
					Message message = Message.obtain(mHandler, 0,
							Integer.valueOf(Bimp.drr.size()));
					mHandler.sendMessage(message);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView imgPreview;
		private ImageView imgSelected;
		private TextView txtView;
	}
}
