/*
 * Inflates a fixed loading layout and has no arguments, state or callbacks, so the host must
 * replace it itself once the paper is ready.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * 错题练习卷下载或生成时显示的加载中。
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
