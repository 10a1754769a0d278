/*
 * Shows the teacher frame's default panel by inflating its layout, with no logic of its own.
 */
package tabone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

/**
 * 教师框架的面板“3”（默认面板，班主任）。
 */
public class TeacherTabOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment machinery.
        return inflater.inflate(R.layout.fragment_tch_master, container, false);
    }
}
