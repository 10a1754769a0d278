/*
 * Builds the rows of a diary list. Each row shows HTML content with images from
 * TextTool.imageGetter, the user name, the add date cut at its first space, a converted time from
 * DateUtilTools.GetFormatTime, and a head image loaded through Volley. Tapping the delete text
 * posts DEL_DIARY with the entry's id to the supplied Handler. Every instance shares one static
 * RequestQueue, created on first construction.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.es.es_edu.entity.MyDiary_Entity;
import com.es.es_edu.tools.dateutils.DateUtilTools;
import com.es.es_edu.tools.imagetool.LruImageCache;
import com.es.es_edu.tools.texttools.TextTool;
import com.es.es_edu.ui.R;
import com.es.es_edu.ui.me.mydiary.MyZoneDiaryActivity;

import java.util.List;

public class MyZoneDiary_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyDiary_Entity> list;
	private Handler handle;

	private RequestQueue queue;
	/**
	 * Shared by every instance. The first constructor call builds it from the application context.
	 */
	private static RequestQueue sharedQueue;
	private ImageLoader imageLoader;

	
	public MyZoneDiary_Adapter(Context ctx,List<MyDiary_Entity> list,Handler handler) {
		this.inflater = LayoutInflater.from(ctx);
		this.list = list;
		this.handle=handler;
		
		// 初始化缓存机制
		if (sharedQueue == null) {
			sharedQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		queue = sharedQueue;

		LruImageCache lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(queue, lruImageCache);
		
		
	}

	@Override
	public int getCount() {

		// Returns the list size. The ternary gives the same value for every size, including zero.
		return list.size() > 0 ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_my_diary, null);
			holder.txtContext = (TextView) convertView
					.findViewById(R.id.txt_content);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtAddDate = (TextView) convertView
					.findViewById(R.id.txt_date);
			holder.txtCDate = (TextView) convertView
					.findViewById(R.id.txt_cDate);
			holder.txtDel=(TextView)convertView.findViewById(R.id.txtIsDid);
			holder.headImg=(NetworkImageView)convertView.findViewById(R.id.img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String content = list.get(position).getContent();
		String date = list.get(position).getAddDate();
		
		
		// 日期转化
		String cDate=DateUtilTools.GetFormatTime(date);
		holder.txtContext.setText(Html.fromHtml(content,TextTool.imageGetter,null));
		holder.txtName.setText(list.get(position).getUserName());
		// Cut at the first space: "A B C" becomes "A". A value with no space is kept whole.
		if(date.indexOf(" ")!=-1){
			date = date.substring(0, date.indexOf(" "));
		}
		
		holder.txtAddDate.setText(date);
		holder.txtCDate.setText(cDate);
		// Set again on every bind, so a recycled row deletes the entry at its current position.
		holder.txtDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			// obtainMessage takes a pooled Message aimed at this handler, with what set to
			// DEL_DIARY and obj set to the entry id.
			Message msg=handle.obtainMessage(MyZoneDiaryActivity.DEL_DIARY, list.get(position).getId());
			handle.sendMessage(msg);
				
			}});
		//设置图片缓存
		String temp_url = 
				list.get(position).getHeadImgUrl().toString().trim();
		// An empty URL shows the face drawable and clears any earlier request. Otherwise
		// empty_photo serves as both the placeholder and the error image.
		if(temp_url==null||temp_url.equals("")){
			holder.headImg.setDefaultImageResId(R.drawable.face);
			holder.headImg.setImageUrl(null, imageLoader);
			
		}else{
			
			holder.headImg.setDefaultImageResId(R.drawable.empty_photo);
			holder.headImg.setErrorImageResId(R.drawable.empty_photo);
			holder.headImg.setImageUrl(temp_url, imageLoader);
		}
		
		return convertView;
	}

	/**
	 * Holds the row's views, found once per inflated row.
	 */
	class ViewHolder {
		TextView txtContext, txtName, txtCDate, txtAddDate ,txtDel;
		NetworkImageView headImg;
	}
}
