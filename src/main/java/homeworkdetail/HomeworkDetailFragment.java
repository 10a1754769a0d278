/*
 * Shows one homework task's classes, each with how many students have submitted. It reuses the
 * list page's layout, back button, adapter and token request. The parent's onCreateView fetches a
 * token and then calls loadTasks. This override reads task_id from the stored login URL, queries
 * the task-info endpoint and refills the shared taskNames list that the adapter displays.
 */
package homeworkdetail;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.es.es_edu.ui.R;

import homeworklist.HomeworkListFragment;
import model.ClassItem;
import n5.ApiRequest;
import network.ApiClient;
import parser.JsonParser;
import q2.UserSession;
import response.ResponseChecker;

/**
 * 作业框架中的作业详情页：登录地址（task_id 参数）所指的那一份作业任务，逐班显示已提交人数。
 * 取令牌、返回键与列表页相同。
 */
public class HomeworkDetailFragment extends HomeworkListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.txtTitle)).setText("作业详情");
        return view;
    }

    @Override
    protected void loadTasks(String token) {
        // The task id comes from the session's stored login URL, so the page shows the task that
        // URL names rather than one the user picked here.
        String taskId = Uri.parse(new UserSession(requireActivity()).getLoginUrl()).getQueryParameter("task_id");
        ApiRequest request = new ApiRequest(serverUrl + "api/web/basedata/taskinfo", "taskID=" + taskId, token, "GET", 0);
        apiClient.enqueue(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                // Clearing before the success check means a failed reply leaves an empty list, not
                // the previous rows; unlike the list page, no message is shown when it is empty.
                taskNames.clear();
                if (ResponseChecker.isSuccess((String) result)) {
                    for (Object item : JsonParser.parseTaskClassList((String) result)) {
                        ClassItem classItem = (ClassItem) item;
                        // Each row is the class name followed by its submitted count; for example,
                        // 12 submissions read "<class> 已提交:12人".
                        taskNames.add(classItem.getClassName() + " 已提交:" + classItem.getSubmittedCount() + "人");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
