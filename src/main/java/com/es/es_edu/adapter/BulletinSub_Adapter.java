/*
 * Feeds a list view with bulletin rows, each showing an entry's title and a network image fetched
 * through the Volley ImageLoader given at construction. The list passed to the constructor is kept
 * by reference, so changes to it show once the owner calls notifyDataSetChanged. getView inflates
 * a row once, keeps its two child views in a ViewHolder tag, and rebinds them each time the row is
 * recycled.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.es.es_edu.entity.Bulletin_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class BulletinSub_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Bulletin_Entity> listBulletin;
	private ImageLoader cImageLoader;

	public BulletinSub_Adapter(Context context, List<Bulletin_Entity> data, ImageLoader imageLoader) {
		inflater = LayoutInflater.from(context);
		listBulletin = data;
		this.cImageLoader = imageLoader;
	}
	
	@Override
	public int getCount() {
		return listBulletin.size();
	}

	@Override
	public Object getItem(int position) {
		return listBulletin.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A recycled row brings its holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_bulletin_sub, null);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
			viewHolder.imgView = (NetworkImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtTitle.setText(listBulletin.get(position).getTitle());
		
		// getImgUrl must be non-null because toString is called on it; a whitespace-only URL trims
		// to empty and takes the else branch.
		String temp_url = listBulletin.get(position).getImgUrl().toString().trim();
		if (!TextUtils.isEmpty(temp_url)) {
			// The same drawable serves as the placeholder while loading and as the image when the
			// load fails.
			viewHolder.imgView.setDefaultImageResId(R.drawable.bulletin_a);
			viewHolder.imgView.setErrorImageResId(R.drawable.bulletin_a);
			viewHolder.imgView.setImageUrl(temp_url, cImageLoader);
		} else {
			// A null URL makes NetworkImageView cancel the previous item's request and show the
			// default drawable, so a recycled row drops its old image.
			viewHolder.imgView.setDefaultImageResId(R.drawable.bulletin_a);
			viewHolder.imgView.setImageUrl(null, cImageLoader);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView txtTitle;
		NetworkImageView imgView;
	}
}
