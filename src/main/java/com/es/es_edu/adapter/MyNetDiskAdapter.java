/*
 * Binds net-disk file entries to rows showing a file-type icon, a shortened name, the size and the
 * extension, plus three text actions. Each action posts a Message to the Handler given at
 * construction. The message uses MyNetDiskActivity's DOWN_RES, DEL_RES or RENAME_RES code and
 * carries the row's NetDiskEntity as obj. The receiving activity carries out the actual download,
 * delete or rename.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.es_edu.entity.NetDiskEntity;
import com.es.es_edu.tools.WitchFileFormat;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.netdisk.MyNetDiskActivity;

import java.util.List;

public class MyNetDiskAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView imgView;
		TextView txtName;
		TextView txtSize;
		TextView txtType;
		TextView txtDown;
		TextView txtDel;
		TextView txtRename;
	}

	private LayoutInflater inflater;
	private List<NetDiskEntity> dataList;
	private Handler handler;

	public MyNetDiskAdapter(Context context, List<NetDiskEntity> dataList,
			Handler handler) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Returns the list size in both cases, so an empty list gives 0; a null list throws here.
		return ((dataList.size() > 0) ? dataList.size() : 0);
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
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_net_disk, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHolder.txtSize = (TextView) convertView
					.findViewById(R.id.txtSize);
			viewHolder.txtType = (TextView) convertView
					.findViewById(R.id.txtType);
			viewHolder.txtDown = (TextView) convertView
					.findViewById(R.id.txtDownLoad);
			viewHolder.txtDel = (TextView) convertView
					.findViewById(R.id.txtIsDid);
			viewHolder.txtRename = (TextView) convertView
					.findViewById(R.id.txtRename);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final NetDiskEntity netDiskTemp = dataList.get(position);
		String temp_format = netDiskTemp.getUrl().toString().trim();
		// The extension is everything after the last ".", so "docs/report.pdf" gives "pdf". With
		// no dot, lastIndexOf returns -1 and the whole trimmed URL is kept. This string picks the
		// icon and is also shown as the type.
		temp_format = temp_format
				.substring(temp_format.lastIndexOf(".") + 1);
		viewHolder.imgView.setBackgroundResource(WitchFileFormat
				.JudgeWitchFile(temp_format));
		String title = "名  称： " + netDiskTemp.getTitle().toString().trim();
		// The 15-character limit counts the six-character label prefix too, so only nine
		// characters of the title remain before "..." is appended.
		if (title.length() > 15) {
			title = title.substring(0, 15) + "...";
		}
		viewHolder.txtName.setText(title);
		viewHolder.txtSize.setText("大  小：" + " " + netDiskTemp.getFileSize());
		viewHolder.txtType.setText("类  型：" + " " + temp_format);
		// netDiskTemp is final and captured on each bind, and every setOnClickListener call
		// replaces the previous listener. A recycled row therefore always acts on the entry it
		// currently shows.
		viewHolder.txtDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MyNetDiskActivity.DOWN_RES, netDiskTemp);
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MyNetDiskActivity.DEL_RES, netDiskTemp);
				handler.sendMessage(msg);
			}
		});
		viewHolder.txtRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MyNetDiskActivity.RENAME_RES, netDiskTemp);
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

}
