/*
 * Binds one legend row per chart series, taking each swatch colour from the palette passed at
 * construction.
 */
package chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.es.es_edu.entity.CcrChartItemModel;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 图表图例：每条数据一个色块（颜色按序号取自 colors）和名称；隐藏的数据色块显示为灰色。
 */
public class ChartLegendAdapter extends BaseRecyclerAdapter<CcrChartItemModel> {

    private int[] colors;

    public ChartLegendAdapter(Context context, List<CcrChartItemModel> items, int[] colors) {
        super(items);
        this.colors = colors;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_chart_legend;
    }

    @Override
    protected void bind(View itemView, CcrChartItemModel item, int position) {
        View viewColor = itemView.findViewById(R.id.viewColor);
        TextView txtLegendName = (TextView) itemView.findViewById(R.id.txtLegendName);
        // The modulo wraps the series index over the palette: index 7 with 5 colours uses
        // colors[2]. colors must be non-empty and the index non-negative.
        int color = colors[item.getIndex() % colors.length];
        viewColor.setBackgroundColor(item.isShowSeries() ? color : Color.LTGRAY);
        txtLegendName.setText(item.getLegendName());
    }
}
