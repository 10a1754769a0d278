/*
 * Lists a user's identities with head image, name, school and grade-class text, so one can be
 * picked. A check image is shown only for entities whose isSelected flag is true, and this adapter
 * never changes that flag itself. A tap on a row passes the row's trimmed id and position to
 * ChooseCallBack, then calls notifyDataSetChanged, so any flag change the callback made shows on
 * the redraw.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class ChangeIdAdapter extends BaseAdapter {
	private List<UserInfo_Entity> list;
	private LayoutInflater inflater;
	private Context context;
	private String currentId;
	public interface ChooseCallBack{
		public void onListen(String id,int pos);
	}
	/**
	 * Must be set through setChooseCallBack before any row is tapped, because the click handler
	 * calls it directly.
	 */
	private ChooseCallBack chooseCallBack = null;
	public ChangeIdAdapter(Context context, List<UserInfo_Entity> entitys,String currentId) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list =entitys;
		
		this.currentId = currentId;
	}
	public void setChooseCallBack(ChooseCallBack chooseCallBack) {
		this.chooseCallBack= chooseCallBack;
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_changeid, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			viewHolder.imgSlct=(ImageView)convertView.findViewById(R.id.imgSlct);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.txtSchool = (TextView) convertView.findViewById(R.id.txtSchool);
			viewHolder.txtClass = (TextView) convertView.findViewById(R.id.txtClass);
			viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		String head_url = list.get(position).getMemoImg();
		final String gradeName = list.get(position).getGradeName();
		final String className = list.get(position).getClassName();
		
		// Example: grade "Grade 3" and class "Class 2" give "Grade 3-Class 2".
		String grade = gradeName + "-" + className;
		// Calling into on the reused ImageView replaces the request from the row's previous item;
		// empty_photo shows if the load fails.
		Glide.with(context).load(head_url).error(R.drawable.empty_photo).into(viewHolder.imgHead);
		// getId must be non-null; the trimmed id and the position are captured by the click
		// listener below.
		final String id = list.get(position).getId().toString().trim();
		// Both branches set visibility, so a recycled row never keeps the check mark of the item
		// it showed before.
		if(list.get(position).isSelected()){
			viewHolder.imgSlct.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgSlct.setVisibility(View.GONE);
		}
		viewHolder.txtName.setText(list.get(position).getName());
		viewHolder.txtSchool.setText(list.get(position).getSchoolName());
		viewHolder.txtClass.setText(grade);

		// A new listener is attached on every bind, so the captured id and position always belong
		// to the item shown now.
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseCallBack.onListen(id, position);
				
				// The redraw comes after the callback so that any isSelected change it made moves
				// the check mark.
				notifyDataSetChanged();
			}
		});
		
		
		return convertView;
	}

	class ViewHolder {		
		ImageView imgHead;
		ImageView imgSlct;
		TextView txtName;
		TextView txtSchool;
		TextView txtClass;
		LinearLayout llItem;
	}
}
