/*
 * Binds RadarItem names to item_radar_legend rows, each with a colour swatch chosen from
 * RadarChartView.COLORS by list position. Rows are display-only.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import entity.RadarItem;
import radar.RadarChartView;

/**
 * 雷达图图例：每组数据一个色块和名称，颜色与雷达图中的折线一致。
 */
public class RadarLegendAdapter extends RecyclerView.Adapter<RadarLegendAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<RadarItem> list;

    public RadarLegendAdapter(Context context, List<RadarItem> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_radar_legend, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The modulus wraps the index so any list length works; if the palette held 6 colours,
        // position 6 would reuse the first. The swatch matches a chart series only if that series
        // gets its colour by the same index.
        holder.viewColor.setBackgroundColor(RadarChartView.COLORS[position % RadarChartView.COLORS.length]);
        holder.txtName.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no legend rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View viewColor;
        TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            viewColor = itemView.findViewById(R.id.viewColor);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
