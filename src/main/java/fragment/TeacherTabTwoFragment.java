/*
 * Inflates the static course layout and needs no arguments or state, so it can sit in either host
 * container without any setup.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * 教师框架的面板“4”（课程），也显示在教师成绩分析首页的 fl_container 中。
 */
public class TeacherTabTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tch_course, container, false);
    }
}
