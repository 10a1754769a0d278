/*
 * Binds question-bank papers to list rows, showing each paper's name with every non-overlapping
 * match of the search keyword coloured red, plus its view and collect counts. The keyword is fixed
 * when the adapter is built and there is no setter, so a different search needs a new adapter.
 * Each row view keeps its three TextViews in a ViewHolder stored as the view's tag, so recycled
 * rows skip findViewById.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 题库试卷列表：试卷名（搜索关键字标色）、浏览次数和收藏次数
 */
public class HwTkList_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TikuInfo> list;
    private String keyWords = "";

    public HwTkList_Adapter(Context context, List<TikuInfo> list, String keyWords) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.keyWords = keyWords;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hw_tk, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtAccessCount = (TextView) convertView.findViewById(R.id.txtAccessCount);
            holder.txtCollectCount = (TextView) convertView.findViewById(R.id.txtCollectCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TikuInfo temp = list.get(position);
        String name = temp.getQuestionsName();
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // An empty keyword is skipped on purpose: indexOf("") matches at every index, and with a
        // length of 0 start would never advance, so the loop would never end.
        if (!TextUtils.isEmpty(keyWords)) {
            int start = name.indexOf(keyWords);
            // The search resumes at the end of each match, so matches never overlap. In "数学数学"
            // with keyword "数学", spans cover 0–2 and 2–4; "aa" in "aaa" colours only 0–2. Indices
            // found in name apply to builder because builder holds the same characters.
            while (start != -1) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyWords.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = name.indexOf(keyWords, start + keyWords.length());
            }
        }
        holder.txtName.setText(builder);
        holder.txtAccessCount.setText("浏览：" + temp.getAccessCount());
        holder.txtCollectCount.setText("收藏：" + temp.getCollectCount());
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtAccessCount;
        TextView txtCollectCount;
    }
}
