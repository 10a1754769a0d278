package homeworkdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

import q2.UserSession;

/**
 * 作业框架中的作业详情页：登录地址所指的那一份作业页面（保存在手机上的页面，见
 * common.TypeChecker）。参数 "show_btn_back" 为 true 时显示返回键（关闭宿主页面）。
 */
public class HomeworkDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hw_detail, container, false);
        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        boolean showBtnBack = getArguments() != null && getArguments().getBoolean("show_btn_back", false);
        btnBack.setVisibility(showBtnBack ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        WebView webView = (WebView) view.findViewById(R.id.a16_wv_homework);
        webView.loadUrl(new UserSession(requireContext()).getLoginUrl());
        return view;
    }
}
