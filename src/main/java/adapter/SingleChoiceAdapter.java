/*
 * Binds ChoiceEntity items into the rows of the single-choice review table. Item 0 is a header
 * whose index and type fields hold the column titles. Every other row shows "第N题", the answer, and
 * tappable "答对"/"答错" cells. Each tap reports the row position and "right" or "wrong" to the
 * listener. Subclasses can override bindHalf to fill the third cell.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.List;

import model.ChoiceEntity;

/**
 * 作业讲评的单选题：题号、正确选项。点“答对”“答错”查看答对（"right"）或答错（"wrong"）的学生。
 * 第一行是表头。
 */
public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder> {

    private List<?> list;
    private OnItemClickListener listener;

    public SingleChoiceAdapter(List<?> list) {
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String type);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_qt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every item, including the header, must be a ChoiceEntity, or the cast fails.
        ChoiceEntity item = (ChoiceEntity) list.get(position);
        if (position == 0) {
            // The header row: column titles, nothing to tap.
            holder.txtQtIndex.setText(item.getIndex());
            holder.txtAnswer.setText(item.getType());
            // In the header, the "right" cell carries the combined column title and the other two
            // cells are blanked.
            holder.txtRight.setText("作答情况");
            holder.txtWrong.setText("");
            holder.txtHalf.setText("");
            // All three listeners are cleared because a holder recycled from a question row would
            // otherwise keep its Click objects and report taps on the header.
            holder.txtRight.setOnClickListener(null);
            holder.txtWrong.setOnClickListener(null);
            holder.txtHalf.setOnClickListener(null);
            return;
        }
        // For example, index "3" shows "第3题".
        holder.txtQtIndex.setText("第" + item.getIndex() + "题");
        holder.txtAnswer.setText(item.getType());
        holder.txtRight.setText("答对");
        holder.txtWrong.setText("答错");
        // Each bind creates new Click objects that replace those left from the holder's previous
        // row.
        holder.txtRight.setOnClickListener(new Click(holder, "right"));
        holder.txtWrong.setOnClickListener(new Click(holder, "wrong"));
        // bindHalf runs only for question rows, after the right and wrong cells are set; the
        // header path returns before it.
        bindHalf(holder);
    }

    /**
     * The third column: empty for a single choice question.
     */
    protected void bindHalf(ViewHolder holder) {
        holder.txtHalf.setText("");
    }

    /**
     * Captures the holder and the type string, and reads the position only at tap time, so a moved
     * row still reports its current index.
     */
    class Click implements View.OnClickListener {
        private final ViewHolder holder;
        private final String type;

        Click(ViewHolder holder, String type) {
            this.holder = holder;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION if the tap lands during a layout
                // change.
                listener.onItemClick(holder.getAdapterPosition(), type);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtQtIndex;
        TextView txtAnswer;
        TextView txtRight;
        TextView txtWrong;
        TextView txtHalf;

        ViewHolder(View itemView) {
            super(itemView);
            txtQtIndex = (TextView) itemView.findViewById(R.id.txtQtIndex);
            txtAnswer = (TextView) itemView.findViewById(R.id.txtAnswer);
            txtRight = (TextView) itemView.findViewById(R.id.txtRight);
            txtWrong = (TextView) itemView.findViewById(R.id.txtWrong);
            txtHalf = (TextView) itemView.findViewById(R.id.txtHalf);
        }
    }
}
