/*
 * Configures the shared ImageBucketAdapter with the local album item layout and its cover, name
 * and count view IDs. It customizes only the count text and the empty cover.
 */
package com.es.es_edu.utils.hwtools.adapterm;

import android.content.Context;
import android.widget.ImageView;

import com.es.es_edu.adapter.ImageBucketAdapter;
import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 相册列表：每个相册显示第一张图片、相册名和图片张数
 */
public class HW_M_ImageBucketAdapter extends ImageBucketAdapter {

	public HW_M_ImageBucketAdapter(Context context, List<ImageBucket> list) {
		super(context, list, R.layout.local_album_bucket_item, R.id.local_album_bucket_item_imgCover,
				R.id.local_album_bucket_item_txtName, R.id.local_album_bucket_item_txtCount);
	}

	/**
	 * Wraps the count in parentheses: 12 gives "(12)" and 0 gives "(0)".
	 */
	@Override
	protected String countText(int count) {
		return "(" + count + ")";
	}

	/**
	 * Sets a null bitmap, leaving the cover blank with no placeholder.
	 */
	@Override
	protected void showNoCover(ImageView imgCover) {
		imgCover.setImageBitmap(null);
	}
}
