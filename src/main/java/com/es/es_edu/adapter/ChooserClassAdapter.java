/*
 * Shows classes as checkable rows labelled grade(class) and keeps Ids, the list of checked class
 * ids, in step with each entity's checked flag. Each bind restores the checkbox from Ids and
 * copies that state into the entity, then attaches a new listener that adds or removes the id on
 * each toggle. getView passes the same Ids list to SelectedCallBack on every bind, so whoever
 * keeps it sees later toggles without another call.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.es.es_edu.entity.Class_Entity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ChooserClassAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Class_Entity> dataList;
	/**
	 * Starts empty, so every checkbox is unchecked at first and each bound entity's checked flag
	 * is reset to false.
	 */
	private List<String> Ids;
	public interface SelectedCallBack{
		public void onSelect(List<String> ids);
	}
	/**
	 * Must be set through setSelectedCallBack before the list is drawn, because getView calls it
	 * on every bind.
	 */
	private SelectedCallBack selectCallBack =null;
	public ChooserClassAdapter(Context context, List<Class_Entity> arrayList) {
		inflater = LayoutInflater.from(context);
		dataList = arrayList;
		Ids = new ArrayList<String>();
	}
	
	@Override
	public int getCount() {
		return dataList.size()>0?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectedCallBack(SelectedCallBack callBack){
		this.selectCallBack = callBack;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_choose_class, null);
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtClassName);
			viewHolder.ck=(CheckBox)convertView.findViewById(R.id.ck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String gradeName = dataList.get(position).getGradeName().toString().trim();
		String className = dataList.get(position).getClassName().toString().trim();
		// Example: grade "Grade 1" and class "2" give "Grade 1(2)"; both names must be non-null
		// because toString and trim are called on them.
		String classNameResult = gradeName + "("+className+")"; 
		viewHolder.txtName.setText(classNameResult);
		
		// The entity and Ids follow the checkbox's current state. The checkbox is first restored
		// from Ids for this row.
		viewHolder.ck.setOnCheckedChangeListener(null);
		// setChecked runs with no listener attached, so restoring the state can't fire a listener
		// still bound to the row's previous position.
		viewHolder.ck.setChecked(Ids.contains(dataList.get(position).getId()));
		// The box was just set from Ids, so this block mainly copies that state into the entity's
		// checked flag.
		if(viewHolder.ck.isChecked()){
			dataList.get(position).setChecked(true);
			if(!Ids.contains(dataList.get(position).getId())){
				Ids.add(dataList.get(position).getId());
			}
		}else{
			dataList.get(position).setChecked(false);
			if(Ids.contains(dataList.get(position).getId())){
				Ids.remove(dataList.get(position).getId());
			}
		}

		

		viewHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					dataList.get(position).setChecked(true);
					Ids.add(dataList.get(position).getId());
				}else{
					dataList.get(position).setChecked(false);
					// Unchecking removes one occurrence of the id, and an id that is absent is
					// left alone.
					if(Ids.contains(dataList.get(position).getId())){
						Ids.remove(dataList.get(position).getId());
					}
				}
			}
		}); 
		// Ids is passed by reference, so toggles made after this bind are visible to the
		// callback's receiver.
		selectCallBack.onSelect(Ids);
		
		
		return convertView;
	}

	class ViewHolder {
		TextView txtName;
		CheckBox ck;

	}
}
