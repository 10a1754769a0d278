/*
 * Holds the three views of one chart section: the heading text, the line chart without a legend,
 * and the list that serves as its legend. Each is found once by id in the section's root, and the
 * screen reads the public fields directly.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.customview.ccrchart.CcrLineChartViewNoLegend;
import com.es.es_edu.ui.R;

/**
 * Binding of layout/rw_chart_section (a heading, a line chart and its legend), included by the review screen.
 */
public class RwChartSectionBinding extends ViewDataBinding {

    public final TextView tvTitle;
    public final CcrLineChartViewNoLegend chartView;
    public final RecyclerView legendList;

    public RwChartSectionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.tvTitle = root.findViewById(R.id.tv_title);
        this.chartView = root.findViewById(R.id.chart_view);
        this.legendList = root.findViewById(R.id.legend_list);
    }
}
