package study;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * “访问老环境”页面的内容: the old study site in a WebView. OldStudyActivity hands its title,
 * address and source under one argument key, so only the value put last reaches this page; it is
 * loaded when it is a web address.
 */
public class OldStudyFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_study, container, false);
        WebView webView = view.findViewById(R.id.oldStudyWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString("");
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            webView.loadUrl(url);
        }
        return view;
    }
}
