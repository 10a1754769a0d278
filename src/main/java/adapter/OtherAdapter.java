/*
 * Binds ServiceCenterEntity elements to item_service_other rows showing question, answer and a
 * contact line; rows are display-only with no click handling.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.entity.ServiceCenterEntity;
import com.es.es_edu.ui.R;

import java.util.List;

/**
 * 在线客服的其他问题：问题、解答，以及客服名与电话。
 */
public class OtherAdapter extends RecyclerView.Adapter<OtherAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<?> list;

    public OtherAdapter(Context context, List<?> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_service_other, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Elements must be ServiceCenterEntity; any other type throws ClassCastException on bind.
        ServiceCenterEntity item = (ServiceCenterEntity) list.get(position);
        holder.txtQtName.setText(item.getQtName());
        holder.txtQtAnswer.setText(item.getQtAnswer());
        // Name and phone are joined by one space, so "Support" and "12345" give "Support 12345"; a
        // null part is printed as the text null by string concatenation.
        holder.txtContact.setText(item.getServerName() + " " + item.getTel());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtName;
        TextView txtQtAnswer;
        TextView txtContact;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtName = (TextView) itemView.findViewById(R.id.txtQtName);
            txtQtAnswer = (TextView) itemView.findViewById(R.id.txtQtAnswer);
            txtContact = (TextView) itemView.findViewById(R.id.txtContact);
        }
    }
}
