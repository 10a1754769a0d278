/*
 * Lists suggestions as rows with title, user name, date and comment count, plus a checkbox for
 * picking several rows at once. Selection lives in each entity's selected flag rather than in the
 * views, so a recycled row is always re-checked from its own entity. isEdit is read only inside
 * getView, so a setEdit call changes the checkbox visibility of each row only when that row is
 * next bound.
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

import com.es.es_edu.entity.Main_MySuggest_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class Main_MySuggestListAdapter extends BaseAdapter {
	private List<Main_MySuggest_Entity> list;
	private LayoutInflater inflater;
	/**
	 * When true, every bound row shows its checkbox; when false the checkbox is hidden but the
	 * entity flags are left untouched, so leaving edit mode keeps the selection.
	 */
	private boolean isEdit = false;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public Main_MySuggestListAdapter(Context context,
			List<Main_MySuggest_Entity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_txt_ck, null);
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.list_item_img_ck_txtTitle);
			viewHolder.txtUserName = (TextView) convertView
					.findViewById(R.id.list_item_img_ck_txtAddUser);
			viewHolder.txtAddDate = (TextView) convertView
					.findViewById(R.id.list_item_img_ck_txtDate);
			viewHolder.txtReplayCount = (TextView) convertView
					.findViewById(R.id.list_item_img_ck_txtReplayCount);
			viewHolder.imgUnReadCount = (ImageView) convertView
					.findViewById(R.id.list_item_img_ck_imgUnreadCount);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.list_item_img_ck_checkBox);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// The unread-count image is hidden on every bind, so this adapter never shows it.
		viewHolder.imgUnReadCount.setVisibility(View.GONE);
		viewHolder.txtTitle.setText(list.get(position).getTitle());
		viewHolder.txtUserName.setText(list.get(position).getUserName());
		viewHolder.txtAddDate.setText(list.get(position).getAddDate());
		viewHolder.txtReplayCount.setText(list.get(position).getCommentNum()
				+ "  评论");
		// The listener is replaced before setChecked runs below. If the order were reversed,
		// setChecked would fire the recycled row's old listener, whose captured position belongs
		// to a different entity, and write this row's state into that entity.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							list.get(position).setSelected(true);
						} else {
							list.get(position).setSelected(false);
						}

					}
				});
		// The recycled CheckBox still holds the previous row's state, so it is restored from the
		// entity flag. The new listener fires here too, but it only writes back the value it just
		// read.
		if (list.get(position).isSelected())
			viewHolder.checkBox.setChecked(true);
		else
			viewHolder.checkBox.setChecked(false);
		if (isEdit)
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		else
			viewHolder.checkBox.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		public TextView txtTitle;
		public TextView txtUserName;
		public TextView txtAddDate;
		public TextView txtReplayCount;
		public ImageView imgUnReadCount;
		public CheckBox checkBox;
	}
}
