/*
 * Lists the names of every homework task on the homework server as plain text rows. onCreateView
 * builds the view and the adapter, derives the server address from string resources, then starts
 * loadToken. Its callback passes the token to loadTasks, which subclasses override to request
 * something else. taskNames backs the adapter, so callbacks change it in place and then notify the
 * adapter; pending requests are cancelled when the view is destroyed.
 */
package homeworklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.es.es_edu.ui.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.TaskEntity;
import n5.ApiRequest;
import network.ApiClient;
import parser.JsonParser;
import response.ResponseChecker;

/**
 * 作业框架中的作业列表页：作业服务器（与 TchCorrectHwActivity 同一地址设置）上的全部作业任务。
 * 参数 "show_btn_back" 为 true 时显示返回键（关闭宿主页面）。
 */
public class HomeworkListFragment extends Fragment {

    protected ApiClient apiClient;
    protected String serverUrl;
    /**
     * This is the adapter's backing list; it is final and changed in place because the
     * ArrayAdapter holds this very list object.
     */
    protected final List<String> taskNames = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hw_list, container, false);
        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        // Without arguments, or without the flag set to true, the back button is hidden.
        boolean showBtnBack = getArguments() != null && getArguments().getBoolean("show_btn_back", false);
        btnBack.setVisibility(showBtnBack ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });

        // The adapter must exist before loadToken starts, since every reply callback calls
        // adapter.notifyDataSetChanged.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, taskNames);
        ((ListView) view.findViewById(R.id.lv_homework)).setAdapter(adapter);

        serverUrl = "http://" + getString(R.string.hw_server_ip) + ":" + getString(R.string.hw_server_port) + "/";
        apiClient = new ApiClient();
        loadToken();
        return view;
    }

    private void loadToken() {
        ApiRequest request = new ApiRequest(serverUrl + "api/access/login/token",
                "{\"username\":\"demo_user\",\"schoolid\":\"0000000000000\"}", "", "POST", 0);
        apiClient.enqueue(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                try {
                    // Only a successful reply whose "token" can be read leads to loadTasks. Any
                    // other reply or parse error is only printed, and the list stays empty with no
                    // message.
                    if (ResponseChecker.isSuccess((String) result)) {
                        loadTasks(new JSONObject((String) result).getString("token"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Runs once the token arrives: the list loads the tasks; the detail fragment loads its task. */
    protected void loadTasks(String token) {
        ApiRequest request = new ApiRequest(serverUrl + "api/web/basedata/Ktask",
                "gradeID=&subjectID=&sDate=", token, "GET", 0);
        apiClient.enqueue(request, new ApiClient.ApiCallback() {
            @Override
            public void onResult(Object result) {
                // Cleared first so that a reload replaces the rows instead of appending to them.
                taskNames.clear();
                if (ResponseChecker.isSuccess((String) result)) {
                    for (TaskEntity task : JsonParser.parseTaskList((String) result)) {
                        taskNames.add(task.getTaskName());
                    }
                }
                adapter.notifyDataSetChanged();
                // getContext() is checked because the reply can arrive after the fragment has left
                // its activity.
                if (taskNames.isEmpty() && getContext() != null) {
                    Toast.makeText(getContext(), "没有作业任务！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels outstanding requests so that no callback updates the adapter of a view that is
        // gone.
        apiClient.cancelAll();
    }
}
