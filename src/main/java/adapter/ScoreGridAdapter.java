/*
 * Backs a GridView of score cells: each element is shown through String.valueOf, and a tap on a
 * cell's text reports that cell's position through OnScoreClickListener. The caller maps the
 * position back to its own list to get the score.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 阅卷打分板：每格一个分数，点一格即给该分。
 */
public class ScoreGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<?> list;
    /**
     * Null until set; taps are ignored while it is.
     */
    private OnScoreClickListener onScoreClickListener;

    public ScoreGridAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public interface OnScoreClickListener {
        void onScoreClick(int position);
    }

    public void setOnScoreClickListener(OnScoreClickListener onScoreClickListener) {
        this.onScoreClickListener = onScoreClickListener;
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
        return position;
    }

    /**
     * position is final so the click listener can capture it; since the listener is replaced on
     * every call, a recycled cell reports the position it now shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_score_grid, parent, false);
            holder = new ViewHolder();
            holder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String.valueOf accepts any element type: 5 shows "5", and a null element shows "null".
        holder.txtScore.setText(String.valueOf(list.get(position)));
        // The listener sits on the text view rather than on the grid cell, so the score comes from
        // here, not from a GridView item click.
        holder.txtScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScoreClickListener != null) {
                    onScoreClickListener.onScoreClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView txtScore;
    }
}
