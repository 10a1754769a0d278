package com.es.es_edu.utils.hwtools.adapterc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.hwtools.albumcontent.HW_C_BitmapCache;

import java.util.List;

/**
 * 相册列表：每个相册显示第一张图片、相册名和图片张数
 */
public class HW_C_ImageBucketAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBucket> dataList;
	private HW_C_BitmapCache cache;

	HW_C_BitmapCache.Image_C_Callback callback = new HW_C_BitmapCache.Image_C_Callback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public HW_C_ImageBucketAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.dataList = list;
		cache = new HW_C_BitmapCache();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.local_album_bucket_item, null);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.local_album_bucket_item_imgCover);
			holder.txtName = (TextView) convertView.findViewById(R.id.local_album_bucket_item_txtName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.local_album_bucket_item_txtCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket item = dataList.get(position);
		holder.txtName.setText(item.bucketName);
		holder.txtCount.setText("(" + item.count + ")");
		if (item.imageList != null && item.imageList.size() > 0) {
			ImageItem cover = item.imageList.get(0);
			holder.imgCover.setTag(cover.imagePath);
			cache.displayBmp(holder.imgCover, cover.thumbnailPath, cover.imagePath, callback);
		} else {
			holder.imgCover.setImageBitmap(null);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView imgCover;
		private TextView txtName;
		private TextView txtCount;
	}
}
