/*
 * Shows the message passed in its arguments. When the finish button is tapped, it hands the status
 * "true" and that same message to the host's listener. The host must call
 * setOnPracticeFinishedListener after creating the fragment. The field is not restored when the
 * system recreates the fragment, so a tap does nothing until the listener is set again.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * 错题练习卷无法查看时的提示（参数 "mess"）。点“确定”结束练习，交给宿主 onPracticeFinished。
 */
public class ExamPasswordFragment extends Fragment {

    private OnPracticeFinishedListener onPracticeFinishedListener;

    public interface OnPracticeFinishedListener {
        void onPracticeFinished(String status, String msg);
    }

    public void setOnPracticeFinishedListener(OnPracticeFinishedListener onPracticeFinishedListener) {
        this.onPracticeFinishedListener = onPracticeFinishedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_password, container, false);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        Button btnFinish = (Button) view.findViewById(R.id.btnFinish);
        // Missing arguments or a missing key fall back to an empty message, so the text view is
        // simply blank.
        final String mess = getArguments() == null ? "" : getArguments().getString("mess", "");
        txtMessage.setText(mess);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPracticeFinishedListener != null) {
                    onPracticeFinishedListener.onPracticeFinished("true", mess);
                }
            }
        });
        return view;
    }
}
