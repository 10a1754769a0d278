package study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * 学生自主学习页面的内容（参数见 MainStuStudyActivity：student_id、teacher_examId、server_url……）。
 */
public class StuStudyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_study_student, container, false);
    }
}
