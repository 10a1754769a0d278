/*
 * Binds saved-collection rows: title, a source icon, a "from" label and the save date, plus a
 * checkbox used in edit mode. The icon depends on the tag: library file resources use an icon
 * chosen from the file extension, and other tags use a tag-plus-extension lookup. Each row's
 * checked state lives on its MyCollection_Entity, and the checkbox writes back to it. setEdit only
 * switches checkbox visibility on the next bind, so the caller must make the list redraw.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.MyCollection_Entity;
import com.es.es_edu.tools.GetFncDrawable;
import com.es.es_edu.tools.WitchFileFormat;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 收藏列表Adapter<br/>
 */
public class Main_MyCollectionListAdapter extends BaseAdapter {

	private Context context;
	private List<MyCollection_Entity> dataList;
	private LayoutInflater inflater;// 视图容器
	/**
	 * Read on every bind to decide whether checkboxes are visible.
	 */
	private boolean isEdit = false;// 收藏模块自我维护的变量

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public Main_MyCollectionListAdapter(Context context, List<MyCollection_Entity> dataList) {
		this.inflater = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.context = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_collection, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
			viewHolder.txtAddDate = (TextView) convertView.findViewById(R.id.txtDate);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.ckbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtTitle.setText(dataList.get(position).getTitle().trim());
		final String tempDate = dataList.get(position).getAddDate().trim();
		final String url = dataList.get(position).getArticleUrl().trim();// 地址
		final String tags = dataList.get(position).getTags().trim();// tags 分类
		// Extension from the text after the last dot; for example "x/y.pdf" gives "pdf". A URL
		// without a dot gives pos -1, so the whole URL is used.
		final int pos = url.lastIndexOf(".");
		final String stuff = url.substring(pos + 1, url.length());// stuff文件后缀
		int drb;// 来源图标
		// For "fileresource" the icon depends only on the extension; for other tags
		// GetCollectionDrb gets both the tag and the extension.
		if (tags.equals("fileresource")) {// 如果是图书馆
			// 分图书馆的图标
			drb = WitchFileFormat.clcWitchFile(stuff);
		} else {// 其他的
			drb = GetFncDrawable.GetCollectionDrb(tags, stuff);
		}
		WitchFileFormat.getWithRecCName(tags);
		// A source name from the tag, shown after the localized "from" text.
		final String type = WitchFileFormat.getWithRecCName(tags);
		final String clc_from = context.getString(R.string.collection_from);
		Glide.with(context).load(drb).error(R.drawable.empty_photo).into(viewHolder.img);// 显示图片
		// Keeps only the text before the first space, or the whole value when it has no space.
		viewHolder.txtAddDate.setText(tempDate.indexOf(" ") == -1 ? tempDate : tempDate.substring(0, tempDate.indexOf(" ")));// 收藏时间
		viewHolder.txtFrom.setText(clc_from + type);
		// 复用的视图仍挂着上一条目的监听，先解除再设置选中状态
		viewHolder.cb.setOnCheckedChangeListener(null);
		viewHolder.cb.setChecked(dataList.get(position).isSelected());
		viewHolder.cb.setVisibility(View.GONE);
		// The new listener captures this row's position, so toggles update the matching entity in
		// dataList.
		viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					dataList.get(position).setSelected(true);
				} else {
					dataList.get(position).setSelected(false);
				}
			}
		});
		if (dataList.get(position).isSelected()) {
			dataList.get(position).setSelected(true);
		} else {
			dataList.get(position).setSelected(false);
		}
		// Set after the default GONE above, so the final visibility follows isEdit.
		if (isEdit) {
			viewHolder.cb.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cb.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView txtTitle, txtFrom, txtAddDate;
		CheckBox cb;
	}

}
