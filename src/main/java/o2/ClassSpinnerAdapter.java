/*
 * Shows each Test_Entity's name at a fixed sp size in both the closed spinner and its drop-down
 * list. ArrayAdapter creates or reuses each row view, and bind then restyles it.
 */
package o2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.es.es_edu.entity.Test_Entity;

import java.util.ArrayList;

/**
 * 下拉选择（年级、学科、批阅状态）：显示各项的名称，字号为 textSize（sp）。
 */
public class ClassSpinnerAdapter extends ArrayAdapter<Test_Entity> {

    private int textSize;

    public ClassSpinnerAdapter(Context context, int resource, ArrayList<Test_Entity> list, int textSize) {
        super(context, resource, list);
        this.textSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Only a TextView row is changed; any other layout is returned as it is. The text set here
     * replaces what ArrayAdapter already wrote from the item's toString.
     */
    private View bind(int position, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setText(getItem(position).getName());
        }
        return view;
    }
}
