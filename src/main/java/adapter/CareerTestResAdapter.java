/*
 * Fills one ListView row per career-plan test result, with the title on one line and the
 * explanation plus add date on the other. Rows are recycled through a holder stored as the view's
 * tag, so findViewById runs only when a row is first inflated. Every element must be a
 * CareerPlanEntity, or the cast in getView fails.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.CareerPlanEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 生涯规划测试结果列表：测试名、结果说明与日期。
 */
public class CareerTestResAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;

    public CareerTestResAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a brand-new row is inflated and has its two TextViews cached in a holder set as the
        // tag. A recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_career_test_res, parent, false);
            holder = new ViewHolder();
            holder.txtTitleName = (TextView) convertView.findViewById(R.id.txtTitleName);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CareerPlanEntity item = (CareerPlanEntity) list.get(position);
        holder.txtTitleName.setText(item.getTitleName());
        // The explanation and date are joined by two spaces. For example, explanation "A" and date
        // "B" show as "A  B".
        holder.txtInfo.setText(item.getExplan() + "  " + item.getAddDate());
        return convertView;
    }

    class ViewHolder {
        TextView txtTitleName;
        TextView txtInfo;
    }
}
