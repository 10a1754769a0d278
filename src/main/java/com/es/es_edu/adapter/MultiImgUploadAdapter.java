/*
 * Binds each entry of a list of pending image uploads to a row showing a preview image, the target
 * album name, a status label and a progress bar. The adapter keeps the list passed to the
 * constructor by reference, so getCount and getItem always reflect its current contents. getView
 * fills either a recycled row or a newly inflated one through a ViewHolder kept in the row's tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.MultiImgUpload_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

public class MultiImgUploadAdapter extends BaseAdapter{
	class ViewHolder{
		ImageView imgView;
		TextView txtAlbumName;
		TextView txtPercent;
		ProgressBar pb;
	}
	
	private List<MultiImgUpload_Entity> uploadImgList;
	private LayoutInflater inflater;
	private Context context;
	
	public MultiImgUploadAdapter(Context context,List<MultiImgUpload_Entity> uploadImgList){
		inflater=LayoutInflater.from(context);
		this.context = context;
		this.uploadImgList = uploadImgList;
	}
	
	@Override
	public int getCount() {
		return uploadImgList.size();
	}

	@Override
	public Object getItem(int position) {
		return uploadImgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflating only when no recycled row is given, and caching the four child views in the
		// tag, avoids repeating findViewById while the list scrolls.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_item_multi_img_upload, null);
			viewHolder.imgView=(ImageView)convertView.findViewById(R.id.list_item_multi_img_upload_imagePreview);
			viewHolder.txtAlbumName=(TextView)convertView.findViewById(R.id.list_item_multi_img_upload_txtUpToAlbumName);
			viewHolder.txtPercent=(TextView)convertView.findViewById(R.id.list_item_multi_img_upload_textPercent);
			viewHolder.pb=(ProgressBar)convertView.findViewById(R.id.list_item_multi_img_upload_progressBar);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps the album name, label or
		// progress of the entry it showed before.
		viewHolder.txtAlbumName.setText("上传到 "+"《"+uploadImgList.get(position).getAlbumName()+"》");
		viewHolder.txtPercent.setText("等待上传");
		viewHolder.pb.setProgress(100);
		
		//将图片显示出来
		String temp_url=uploadImgList.get(position).getImgUrl().toString();
		 // Glide loads the entry's image URL into the preview and shows empty_photo both while
		 // loading and on failure. Binding through Glide again replaces any load still pending on
		 // a recycled ImageView.
		 Glide.with(context)
       	.load(temp_url)
       	.placeholder(R.drawable.empty_photo)
       	.error(R.drawable.empty_photo)
       	.into(viewHolder.imgView);
		
		return convertView;
	}

}
