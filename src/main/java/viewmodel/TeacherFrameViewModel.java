/*
 * Keeps the shown teacher-frame panel in one LiveData that starts unset, so observers see nothing
 * until it is set.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 教师框架当前显示的面板（"3" 或 "4"）。
 */
public class TeacherFrameViewModel extends ViewModel {

    private final MutableLiveData<String> tabType = new MutableLiveData<>();

    public MutableLiveData<String> getTabType() {
        return tabType;
    }
}
