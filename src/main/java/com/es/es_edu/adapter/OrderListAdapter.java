/*
 * Binds order records to list rows showing product name, total price, creation time and trade
 * status. The status is the only value not shown as stored: TradeStatus.getCNStatus turns the
 * entity's trade status into the displayed text. Views are recycled through a ViewHolder kept in
 * the tag.
 */
package com.es.es_edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.OrderEntity;
import com.es.es_edu.tools.pay.TradeStatus;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 订单列表：产品名、金额、下单时间和交易状态
 */
public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderEntity> list;

    public OrderListAdapter(Context context, List<OrderEntity> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, parent, false);
            holder = new ViewHolder();
            holder.txtProductName = (TextView) convertView.findViewById(R.id.txtProductName);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderEntity temp = list.get(position);
        holder.txtProductName.setText(temp.getProductName());
        // The total price is shown exactly as the entity holds it, with no currency formatting
        // added here.
        holder.txtPrice.setText(temp.getOrderTotalPrice());
        holder.txtDate.setText(temp.getGmtCreateDate());
        // The row shows TradeStatus's mapping of the raw status value, not the raw value itself.
        holder.txtStatus.setText(TradeStatus.getCNStatus(temp.getTradeStatus()));
        return convertView;
    }

    class ViewHolder {
        TextView txtProductName;
        TextView txtPrice;
        TextView txtDate;
        TextView txtStatus;
    }
}
