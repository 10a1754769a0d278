/*
 * Binds homework rows with the teacher name, title, publish date, a done or not-done label and the
 * teacher's avatar. Avatars load through a Volley ImageLoader that uses a static queue shared by
 * all instances and the LruImageCache instance. getCount treats a null list as empty, but getView
 * still requires each entity's done flag and image URL to be non-null.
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
import com.es.es_edu.entity.HomeWork_Entity;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 作业列表
 * 
 */
public class Main_HomeWorkListAdapter extends BaseAdapter {
	private List<HomeWork_Entity> listItems;// 作业数据
	private LayoutInflater listContainer;// 视图容器
	private RequestQueue queue;
	/**
	 * Created lazily from the application context on first construction and reused by later
	 * instances.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader;

	/**
	 * Adapters share one Volley queue; images go through the cache from
	 * LruImageCache.instance().
	 */
	public Main_HomeWorkListAdapter(Context context, List<HomeWork_Entity> homeWorkList) {
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.listItems = homeWorkList;
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue = sharedQueue;
		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
	}

	public int getCount() {
		// A null list reports zero rows, so the ListView never calls getView.
		return listItems == null ? 0 : listItems.size();
	}

	public HomeWork_Entity getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.list_item_home_work, null);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (NetworkImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			viewHolder.txtIsDid = (TextView) convertView.findViewById(R.id.txtIsDid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HomeWork_Entity homework = listItems.get(position);
		viewHolder.txtTeacher.setText("教        师：" + homework.getUserName());
		homework.getId();
		String title = "作业简介：" + homework.getTitle();
		viewHolder.txtTitle.setText(title);
		viewHolder.txtDate.setText("发布时间：" + homework.getAddDate());

		// Only the exact text "true" counts as done and is shown in grey; any other non-empty
		// value, such as "false", shows not done in red.
		String isDid = homework.getIsStudentDid().trim();
		if (!TextUtils.isEmpty(isDid)) {
			viewHolder.txtIsDid.setText(isDid.equals("true") ? "已做" : "未做");
			if (isDid.equals("true")) {
				viewHolder.txtIsDid.setTextColor(Color.parseColor("#c0c0c0"));
			} else {
				viewHolder.txtIsDid.setTextColor(Color.parseColor("#ff0000"));
			}
		} else {
			// With an empty flag only the text is cleared; the color stays whatever the recycled
			// view last had.
			viewHolder.txtIsDid.setText("");
		}
		final String temp_url = homework.getUserImgURL().trim();
		if (!TextUtils.isEmpty(temp_url)) {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			viewHolder.imgHead.setErrorImageResId(R.drawable.empty_photo);
			// The empty-photo image is shown while loading and when loading fails.
			viewHolder.imgHead.setImageUrl(temp_url, imageLoader);
		} else {
			viewHolder.imgHead.setDefaultImageResId(R.drawable.empty_photo);
			// A null URL cancels any pending request from a recycled row and shows the default
			// image.
			viewHolder.imgHead.setImageUrl(null, imageLoader);
		}

		return convertView;
	}

	class ViewHolder {
		NetworkImageView imgHead;
		TextView txtTeacher, txtTitle, txtDate, txtIsDid;
	}
}
