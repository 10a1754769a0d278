/*
 * Binds school news entities into rows with a network thumbnail, title, date text and hit count. A
 * static Volley RequestQueue, built from the application context on the first construction, is
 * reused by every later instance of this class. Each instance wraps that queue in its own
 * ImageLoader backed by the LruImageCache singleton, and getView reuses row views through a
 * ViewHolder tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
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
import com.es.es_edu.entity.Main_SchoolNews_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * News rows. All adapters share one Volley request queue, while images go through the shared
 * LruImageCache instance.
 */
public class Main_SchoolNewsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<Main_SchoolNews_Entity> listItems;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	/**
	 * Created lazily in the constructor. Building it from the application context keeps the
	 * long-lived queue from holding a reference to an Activity.
	 */
	private static RequestQueue sharedQueue;

	public Main_SchoolNewsListAdapter(Context context,
			List<Main_SchoolNews_Entity> SchoolNewsList) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = SchoolNewsList;
		this.context = context;
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		this.queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
	}

	public int getCount() {
		// A null list reports zero rows, so the list never asks getItem or getView for a position.
		return listItems == null ? 0 : listItems.size();
	}

	public Main_SchoolNews_Entity getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 页面加载列表
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = listContainer.inflate(R.layout.list_item_notice,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (NetworkImageView) convertView
					.findViewById(R.id.imgHead);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			viewHolder.txtHits = (TextView) convertView
					.findViewById(R.id.txtHits);
			viewHolder.txtAddDate = (TextView) convertView
					.findViewById(R.id.txtDate);
			convertView.setTag(viewHolder);
		} else {
			// 从convertView获取信息
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Main_SchoolNews_Entity schoolNews = listItems.get(position);
		String tempTilte = schoolNews.getNewsMainTitle();
		viewHolder.txtTitle.setText(tempTilte);
		// Requires a non-null add date; trimming first means a leading space cannot cut the text
		// down to nothing.
		String tempDate = schoolNews.getNewsAddDate().toString().trim();

		// Keeps only the text before the first space, so a value such as "a b c" is shown as "a".
		// A value without a space is shown whole.
		if (tempDate.indexOf(" ") != -1) {
			tempDate = tempDate.substring(0, tempDate.indexOf(" "));
		}
		viewHolder.txtAddDate.setText(tempDate);

		String visitedCount = schoolNews.getNewsVisitedCount().toString()
				.trim();
		// A blank count is shown as "0", so the row reads the hits label followed by 0 instead of
		// the label alone.
		if (TextUtils.isEmpty(visitedCount))
			visitedCount = "0";
		viewHolder.txtHits.setText(context.getString(R.string.hits_num)
				+ visitedCount);
		String temp_url = schoolNews.getNewsImgUrl().toString().trim();

		// Resetting the drawable and tag first removes the picture a recycled row showed for its
		// previous item before the new load begins.
		viewHolder.imgView.setImageResource(R.drawable.icon_f_school_news);
		viewHolder.imgView.setTag(temp_url);

		// With a URL, NetworkImageView shows the default icon while loading and the error icon if
		// the request fails. Both are the same news icon, so a failed load looks like the
		// placeholder.
		if (temp_url != null && !(temp_url.equals(""))) {
			viewHolder.imgView
					.setDefaultImageResId(R.drawable.icon_f_school_news);
			viewHolder.imgView.setErrorImageResId(R.drawable.icon_f_school_news);
			viewHolder.imgView.setImageUrl(temp_url, imageLoader);

		} else {
			// Clearing the URL keeps a recycled view from finishing a load for its previous item.
			// The icon is then set as the background instead.
			viewHolder.imgView.setImageUrl(null, imageLoader);
			viewHolder.imgView.setBackgroundResource(R.drawable.icon_f_school_news);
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
