/*
 * Binds each VideoRes_Entity into an item_video row. getView reuses a recycled row through its
 * ViewHolder tag or inflates a new one, sets the video name and an info line, and starts a Glide
 * load of the cover into the row's ImageView, using the Context kept from the constructor.
 */
package j2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.es.es_edu.entity.VideoRes_Entity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 推荐视频列表：封面、视频名，以及主讲、播放次数与日期。
 */
public class VideoAdapter extends BaseAdapter {

    /**
     * Kept for Glide.with in getView; the inflater is made from it once, in the constructor.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<VideoRes_Entity> list;
    private ListView listView;

    public VideoAdapter(Context context, List<VideoRes_Entity> list, ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
            holder.txtVideoName = (TextView) convertView.findViewById(R.id.txtVideoName);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoRes_Entity item = list.get(position);
        holder.txtVideoName.setText(item.getVideoName());
        // Teacher, play count and add date are joined by two spaces each; for example, teacher "王"
        // and 120 plays give "王  120  " followed by the date.
        holder.txtInfo.setText(item.getVideoTeacher() + "  " + item.getPlayTimes() + "  " + item.getAddDate());
        // The load runs on every bind, including for recycled rows. Glide then replaces the
        // request already on that ImageView, so a reused row does not keep the cover of an earlier
        // video.
        Glide.with(context).load(item.getCoverImg()).into(holder.imgCover);
        return convertView;
    }

    class ViewHolder {
        ImageView imgCover;
        TextView txtVideoName;
        TextView txtInfo;
    }
}
