/*
 * Binds school notices into rows with a network image, title, read or unread label and date. The
 * Volley queue comes from obtainQueue, and each instance pairs it with the LruImageCache singleton
 * in its own ImageLoader. getView reuses rows through a ViewHolder tag and picks the label text
 * and colour from the entity's signed string.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.SchoolNotice_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

public class Main_SchoolNotice_Adapter extends BaseAdapter {

	private List<SchoolNotice_Entity> list;
	private LayoutInflater inflater;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private static RequestQueue sharedQueue;

	public Main_SchoolNotice_Adapter(Context context,
			List<SchoolNotice_Entity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// All adapters share one Volley request queue, and image bitmaps go through the
		// shared LruImageCache instance.
		this.queue = obtainQueue(context);
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
	}

	/**
	 * synchronized, so two adapters built on different threads cannot each create a queue.
	 * Whichever caller comes first supplies the application context that backs the queue for all
	 * later instances.
	 */
	private static synchronized RequestQueue obtainQueue(Context context) {
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sharedQueue;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_notice, null);
			viewHolder.imgView = (NetworkImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			viewHolder.txtHits = (TextView) convertView
					.findViewById(R.id.txtHits);
			viewHolder.txtAddDate = (TextView) convertView
					.findViewById(R.id.txtDate);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// The trim calls in this method require the title, signed flag, date and image URL getters
		// to return non-null strings.
		viewHolder.txtTitle.setText(list.get(position).getNewsMainTitle()
				.trim());
		// Only the exact text "true" after trimming counts as read and is shown in grey. "TRUE",
		// "1" or an empty value all get the unread label in red.
		if (list.get(position).getIsSigned().trim().equals("true")) {
			viewHolder.txtHits.setTextColor(Color.parseColor("#666666"));
			viewHolder.txtHits.setText("已读");

		} else {
			viewHolder.txtHits.setTextColor(Color.parseColor("#ff0000"));
			viewHolder.txtHits.setText("未读");
		}
		String tempDate = list.get(position).getNewsAddDate().trim();

		// Unlike the news list, the date is shown in full without cutting at the first space.
		viewHolder.txtAddDate.setText(tempDate);
		String temp_url = list.get(position).getNewsImgUrl().trim();
		// With a non-blank URL the notice icon is both the loading placeholder and the failure
		// image.
		if (!(TextUtils.isEmpty(temp_url))) {
			viewHolder.imgView.setDefaultImageResId(R.drawable.icon_school_notice_f);
			viewHolder.imgView.setErrorImageResId(R.drawable.icon_school_notice_f);

			viewHolder.imgView.setImageUrl(temp_url, imageLoader);

		} else {
			// A null URL stops a recycled view from completing its previous item's request, and
			// the icon is set as the background.
			viewHolder.imgView.setImageUrl(null, imageLoader);
			viewHolder.imgView.setBackgroundResource(R.drawable.icon_school_notice_f);
		}

		return convertView;
	}

	class ViewHolder {
		public NetworkImageView imgView;
		public TextView txtTitle;
		public TextView txtHits;
		public TextView txtAddDate;
	}
}
