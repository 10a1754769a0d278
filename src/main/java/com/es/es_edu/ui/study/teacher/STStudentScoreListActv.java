/*
 * Lists students' scores for a teacher's exam, one class at a time, twenty per page, with a name
 * search. Picking a class in the spinner or pressing search calls reload. reload resets paging,
 * bumps requestSeq and clears the list before requestStudents posts a StudentMscore request; the
 * "more" button only advances pageIndex and appends the next page. A reply whose sequence number
 * no longer matches requestSeq is dropped, so a slow answer for an old class or keyword cannot mix
 * into the current list. Tapping a row opens that student's study page with the current exam id
 * and class details.
 */
package com.es.es_edu.ui.study.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.MainStuStudyActivity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

import b3.TokenUtil;
import bean.ResultStatus;
import common.HttpPostTask;
import org.json.JSONObject;
import y2.ResponseParser;
import score.PowerStudent;
import score.TeachClass;
import studyadapter.PowerStudentAdapter;
import studydata.StudyParser;

/**
 * 学生成绩列表: every student's scores of the teacher's exam (extra currentExamId, the exam id
 * chain of MainTchStudyActivity) in one class of extra class_list, paged, with a name search
 * (StudentMscore on the study analysis server, extra serverUrl). Tapping a student opens that
 * student's study page (MainStuStudyActivity, from_teacher "true").
 */
public class STStudentScoreListActv extends AppCompatActivity {

	/**
	 * A page with fewer rows than this counts as the last and hides "more". A class of exactly 20
	 * students still shows "more" once, and the next page comes back empty.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int TIMEOUT = 20000;

	private String examIds = "";
	private String serverUrl = "";
	private String fastName = "";
	private String examType = "";
	private String gradeName = "";
	private String siteName = "";
	private boolean showOrder = false;
	private List<TeachClass> classList = new ArrayList<TeachClass>();
	private int selectedClassPos = 0;
	private int pageIndex = 1;
	private String keyWords = "";
	/**
	 * Every reload increments this. Each request captures the value at its start, and its reply is
	 * used only if the value still matches.
	 */
	private int requestSeq = 0;

	private final List<PowerStudent> students = new ArrayList<PowerStudent>();
	private PowerStudentAdapter adapter;
	private TextView txtState;
	private Button btnMore;
	private EditText editKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_st_student_score_list);

		Intent it = getIntent();
		examIds = it.getStringExtra("currentExamId");
		serverUrl = it.getStringExtra("serverUrl");
		fastName = it.getStringExtra("fast_name");
		examType = it.getStringExtra("exam_type");
		gradeName = it.getStringExtra("student_grd_name");
		siteName = it.getStringExtra("server_site_name");
		showOrder = it.getBooleanExtra("is_show_order", false);
		// When the extra is absent, the empty list stays, the screen shows 无记录！ and no request is
		// ever sent.
		List<TeachClass> list = (List<TeachClass>) it.getSerializableExtra("class_list");
		if (list != null) {
			classList = list;
		}

		((TextView) findViewById(R.id.txtTitle)).setText(it.getStringExtra("exam_name"));
		txtState = (TextView) findViewById(R.id.txtState);
		btnMore = (Button) findViewById(R.id.btnMore);
		editKey = (EditText) findViewById(R.id.editKey);
		Spinner spinner = (Spinner) findViewById(R.id.spinnerClass);
		RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);

		List<String> classNames = new ArrayList<String>();
		for (TeachClass c : classList) {
			classNames.add(c.getClassName());
		}
		ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, classNames);
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(classAdapter);
		// The spinner reports its first selection once it is laid out, which triggers the first
		// reload; onCreate sends no request of its own.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedClassPos = position;
				reload();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		adapter = new PowerStudentAdapter(this, students, showOrder);
		adapter.setExamType(examType);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recycler.setAdapter(adapter);
		adapter.setOnItemClickListener(new PowerStudentAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes students, the same list the adapter displays.
				openStudent(students.get(position));
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword applies within the selected class; an empty box is sent as an empty
				// keyWords value.
				keyWords = editKey.getText().toString().trim();
				reload();
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is not reload: requestSeq stays the same, so the reply is appended to the
				// rows already shown.
				pageIndex++;
				requestStudents();
			}
		});
		if (classList.isEmpty()) {
			txtState.setText("无记录！");
			btnMore.setVisibility(View.GONE);
		}
	}

	private void reload() {
		pageIndex = 1;
		// Bumping the sequence first invalidates any request still in flight, and clearing first
		// leaves the list empty while the new page loads.
		requestSeq++;
		students.clear();
		adapter.notifyDataSetChanged();
		requestStudents();
	}

	private void requestStudents() {
		// With no class or no server address nothing is sent, and the state text set in onCreate
		// stays.
		if (classList.isEmpty() || TextUtils.isEmpty(serverUrl)) {
			return;
		}
		try {
			// Disabled until a reply arrives, so a second tap cannot ask for the same page twice.
			btnMore.setEnabled(false);
			txtState.setText("正在加载...");
			JSONObject headers = new JSONObject();
			// These parameters go to HttpPostTask as one JSON object along with the method name
			// StudentMscore; examID carries the whole exam id chain, not only the current id.
			headers.put("tokenKey", TokenUtil.getToken(this));
			headers.put("examID", examIds);
			headers.put("classID", classList.get(selectedClassPos).getClassId());
			headers.put("pageindex", pageIndex);
			headers.put("pagesize", PAGE_SIZE);
			headers.put("keyWords", keyWords);
			HttpPostTask task = new HttpPostTask(serverUrl + "/Interface/funcForMobile_T.ashx",
					"StudentMscore", headers, "", TIMEOUT);
			final int seq = requestSeq;
			task.setOnResultListener(new HttpPostTask.OnResultListener() {
				@Override
				public void onResult(String result) {
					if (seq != requestSeq) {
						return;
					}
					showStudents(result);
				}
			});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showStudents(String result) {
		btnMore.setEnabled(true);
		try {
			// An empty reply is treated as a busy server. pageIndex steps back so the next "more"
			// retries the same page: a failed page 3 leaves pageIndex at 2, and the next tap asks
			// for 3 again.
			if (TextUtils.isEmpty(result)) {
				pageIndex--;
				txtState.setText("");
				Toast.makeText(this, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
				return;
			}
			List<ResultStatus> status = ResponseParser.parseStatus(result);
			List<PowerStudent> page = new ArrayList<PowerStudent>();
			// Any status other than "true" counts as an empty page, which ends paging and shows
			// 无记录！ if nothing was loaded before.
			if (status != null && status.get(0).getStatus().equals("true")) {
				page = StudyParser.parsePowerStudents(result);
			}
			students.addAll(page);
			adapter.notifyDataSetChanged();
			// With 45 students the pages hold 20, 20 and 5. The third page is short, so the button
			// hides and the text reads 已加载全部学生.
			if (page.size() < PAGE_SIZE) {
				btnMore.setVisibility(View.GONE);
				txtState.setText(students.isEmpty() ? "无记录！" : "已加载全部学生");
			} else {
				btnMore.setVisibility(View.VISIBLE);
				txtState.setText("");
			}
		} catch (Exception e) {
			// A parse failure rolls back the page number the same way an empty reply does, so that
			// page can be requested again.
			pageIndex--;
			e.printStackTrace();
		}
	}

	private void openStudent(PowerStudent student) {
		// The exam chain is "earlier,current"; the student page takes the current exam.
		String examId = examIds == null ? "" : examIds.substring(examIds.lastIndexOf(',') + 1);
		Intent intent = new Intent(this, MainStuStudyActivity.class);
		intent.putExtra("from_teacher", "true");
		intent.putExtra("server_url", serverUrl);
		intent.putExtra("fast_name", fastName);
		intent.putExtra("student_id", student.getStudentId());
		intent.putExtra("teacher_examId", examId);
		intent.putExtra("server_site_name", siteName);
		intent.putExtra("student_name", student.getStudentName());
		// The class name comes from the spinner's current entry, which matches the shown rows
		// because each class change reloads them.
		intent.putExtra("student_cls_name", classList.get(selectedClassPos).getClassName());
		intent.putExtra("student_grd_name", gradeName);
		intent.putExtra("is_show_order", showOrder);
		startActivity(intent);
	}
}
