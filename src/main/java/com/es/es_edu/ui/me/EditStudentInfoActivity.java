/*
 * Loads one student's profile from the record server, shows it in an editable form, and posts the
 * edited values back as one comma-separated list. Loading starts as soon as the activity is
 * created; each network callback stores its raw reply in a field and posts message 11 (load) or 12
 * (save) to the handler, which updates the form. The form and the upload use the same 24 positions
 * in the same order, and four coded fields travel as option indices, not as display text. Picker
 * rows record a field code in pendingFieldCode before opening a dialog, and the dialog's result is
 * applied to whichever field that code names.
 */
package com.es.es_edu.ui.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import constants.StudentFieldOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import o3.Logger;

import org.json.JSONObject;

import y3.ScoreFormatter;

import common.NetworkTask;

import q2.UserSession;

// 学生信息页面
public class EditStudentInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reused for every dialog; each dialog method replaces it with a fresh builder before showing.
     */
    private AlertDialog.Builder dialogBuilder = null;
    private UserSession userSession = null;
    private RelativeLayout maskLayout;
    private Button backButton, saveButton;
    private EditText examNoField, statusField, nameField, idNumberField, oldNameField, phoneField, postCodeField, nativePlaceField,
                        emailField, nowAddressField, nativeAddressField, birthAddressField, communicateField;
    private TextView sexView, gradeView, classView, nationView, birthdayView, bloodTypeView, aloneChildView,
                        healthView, outlookView, flowStatusView, overseasView;
    /**
     * Positions in the StudentFieldOptions value/label arrays for blood type, only child, flow
     * status and overseas; these numbers, not the labels, go into the saved list. They start at 0
     * and change only when a loaded value matches or the user picks an option.
     */
    private int  bloodTypeIndex, aloneChildIndex, flowStatusIndex, overseasIndex;
    /**
     * Raw reply from the load request; it is overwritten with an error text when the reply is
     * rejected.
     */
    private String loadedData;
    /**
     * birthdayText holds the date last chosen in the picker as yyyy-MM-dd; it stays null until the
     * picker is used, and save then falls back to the birthday view's text.
     */
    private String birthdayText, saveResponse;
    /**
     * Built during field initialisation on the UI thread, so network replies posted here are
     * handled on that thread, where views may be touched.
     */
    private final Handler handler = new Handler(this::handleMessage);
    private NetworkTask httpTask = null;
    /**
     * Which picker row is being edited: 101 sex, 102 grade, 103 class, 104 nation, 106 to 111 the
     * option fields. The options lookup and applySelection both branch on it.
     */
    private int pendingFieldCode = 0;
    /**
     * Row checked in the open option dialog; it is reset to 0 each time a dialog opens, matching
     * the dialog's initial check.
     */
    private int selectedIndex = 0;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Most picker rows set the field code before opening the option dialog. Grade and class
        // rows only set the code here, and birthday goes to the date picker instead.
        switch (v.getId()) {
            case R.id.btnBack:
                showDialogAndFinish("确定放弃修改吗？", true);
                break;
            case R.id.btnSave:
                saveStudentInfo();
                break;
            case R.id.llSex:
                pendingFieldCode = 101;
                showOptionDialog();
                break;
            case R.id.llGrade:
                pendingFieldCode = 102;
                break;
            case R.id.llClass:
                pendingFieldCode = 103;
                break;
            case R.id.llNation:
                pendingFieldCode = 104;
                showOptionDialog();
                break;
            case R.id.llBirthday:
                showDatePicker();
                break;
            case R.id.llBloodType:
                pendingFieldCode = 106;
                showOptionDialog();
                break;
            case R.id.llAloneChild:
                pendingFieldCode = 107;
                showOptionDialog();
                break;
            case R.id.llHealth:
                pendingFieldCode = 108;
                showOptionDialog();
                break;
            case R.id.llOutLook:
                pendingFieldCode = 109;
                showOptionDialog();
                break;
            case R.id.llFlowStatus:
                pendingFieldCode = 110;
                showOptionDialog();
                break;
            case R.id.llOverseas:
                pendingFieldCode = 111;
                showOptionDialog();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_info);
        InitViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task still in the RUNNING state is cancelled, so its callback is less likely to
        // touch a destroyed activity.
        if (httpTask != null && !httpTask.isCancelled() && httpTask.getStatus() == AsyncTask.Status.RUNNING) {
            httpTask.cancel(true);
            httpTask = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so holding the key does not stack
        // dialogs. The superclass is skipped for this key, so leaving goes only through the
        // dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialogAndFinish("确定放弃修改吗？", true);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 显示提示信息
    private void showMessage(String s) {
        // The confirm button has an empty listener, so it only closes the dialog and the user
        // stays on the form.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(s);
        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    // 初始化控件
    private void InitViews() {
        // Every view must be bound before loadStudentInfo runs, because the reply handler writes
        // into them.
        userSession = new UserSession(this);
        maskLayout = findViewById(R.id.rlMask);
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        // Save starts disabled and is enabled only after a load reply has been accepted, so an
        // unfilled form cannot overwrite the server's record.
        saveButton.setEnabled(false);
        examNoField = findViewById(R.id.editExamNo);
        statusField = findViewById(R.id.editStuStatus);
        nameField = findViewById(R.id.editName);
        sexView = findViewById(R.id.txtSex);
        gradeView = findViewById(R.id.txtGrade);
        classView = findViewById(R.id.txtClass);
        idNumberField = findViewById(R.id.editIdNumber);
        nationView = findViewById(R.id.txtNation);
        birthdayView = findViewById(R.id.txtBirthday);
        bloodTypeView = findViewById(R.id.txtBloodType);
        oldNameField = findViewById(R.id.editOldName);
        aloneChildView = findViewById(R.id.txtAloneChild);
        healthView = findViewById(R.id.txtHealth);
        outlookView = findViewById(R.id.txtOutLook);
        flowStatusView = findViewById(R.id.txtFlowStatus);
        phoneField = findViewById(R.id.editPhone);
        postCodeField = findViewById(R.id.editPostCode);
        nativePlaceField = findViewById(R.id.editNativePlace);
        emailField = findViewById(R.id.editEMail);
        overseasView = findViewById(R.id.txtOverseas);
        nowAddressField = findViewById(R.id.editNowAddress);
        nativeAddressField = findViewById(R.id.editNativeAddress);
        birthAddressField = findViewById(R.id.editBirthAddress);
        communicateField = findViewById(R.id.editCommunicate);

        // 添加事件处理
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.llSex).setOnClickListener(this);
        findViewById(R.id.llGrade).setOnClickListener(this);
        findViewById(R.id.llClass).setOnClickListener(this);
        findViewById(R.id.llNation).setOnClickListener(this);
        findViewById(R.id.llBirthday).setOnClickListener(this);
        findViewById(R.id.llBloodType).setOnClickListener(this);
        findViewById(R.id.llAloneChild).setOnClickListener(this);
        findViewById(R.id.llHealth).setOnClickListener(this);
        findViewById(R.id.llOutLook).setOnClickListener(this);
        findViewById(R.id.llFlowStatus).setOnClickListener(this);
        findViewById(R.id.llOverseas).setOnClickListener(this);

        loadStudentInfo();
    }

    // 异步加载学生信息
    private void loadStudentInfo() {
        try {
            JSONObject postData = new JSONObject();
            // A new random token is sent with every request.
            postData.put("tokenKey", UUID.randomUUID().toString());
            postData.put("userID", userSession.getUserId());
            postData.put("schoolID", userSession.getSchoolId());
            String url = "http://" + getString(R.string.record_server_ip) + ":" + getString(R.string.record_server_port) + "/MobileURL/UnifyLogin.ashx?action=8r";
            // The loading mask stays visible until message 11 hides it. If building the request
            // throws, the exception is only logged, no message is posted, and the mask remains.
            httpTask = new NetworkTask(url , "", postData, "", 10);
            httpTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String res) {
                    Logger.debug("", "=======【网络数据】  ========");
                    // The reply is stored in a field before the message is sent, because the
                    // handler reads it from there, not from the message.
                    loadedData = res;
                    handler.sendEmptyMessage(11);
                }
            });
            httpTask.execute();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    // 消息处理对象
    private boolean handleMessage(Message msg) {
        // Returning false means the handler's own handleMessage also receives each message after
        // this callback.
        switch (msg.what) {
            case 11:    // 填写数据
                maskLayout.setVisibility(View.GONE);
                // A reply that equals this exact JSON text counts as a validation failure;
                // anything else is judged by the next check.
                if (!TextUtils.isEmpty(loadedData) && loadedData.equals("{\"status\":\"false\",\"message\":\"验证错误!\"}")) {
                    loadedData = "验证错误，请稍后再试!";
                    showDialogAndFinish("验证错误，请稍后再试!", false);
                } else if (!TextUtils.isEmpty(loadedData) && loadedData.contains(",")) {
                    saveButton.setEnabled(true);
                    fillForm();
                } else {
                    loadedData = "服务器繁忙，请稍后再试!";
                    showDialogAndFinish("服务器繁忙，请稍后再试!", false);
                }
                break;
            case 12:    // 显示保存信息
                // Empty save replies get a fixed busy text; any other reply is shown as it is.
                // Either way, confirming the dialog closes the activity.
                if (TextUtils.isEmpty(saveResponse)){
                    showDialogAndFinish("服务器繁忙，请稍后再试！", false);
                } else if (saveResponse.contains("成功")) {
                    showDialogAndFinish(saveResponse, false);
                } else {
                    showDialogAndFinish(saveResponse, false);
                }
                break;
        }
        return false;

    }

    // 填写数据
    private void fillForm() {
        // Position in the split decides the field, in the same order that saveStudentInfo writes.
        // A value that contains a comma therefore shifts every later field by one. String.split
        // drops trailing empty strings, so "A,B,," yields two items, and views past index 1 keep
        // their layout text.
        String[] items = loadedData.split(",");
        for (int i = 0; i < items.length; i++) {
            String value = items[i] == null ? "" : items[i];
            if (i == 0) {
                examNoField.setText(value);
            } else if (i == 1) {
                statusField.setText(value);
            } else if (i == 2) {
                nameField.setText(value);
            } else if (i == 3) {
                sexView.setText(value);
            } else if (i == 4) {
                gradeView.setText(value);
            } else if (i == 5) {
                classView.setText(value);
            } else if (i == 6) {
                idNumberField.setText(value);
            } else if (i == 7) {
                nationView.setText(value);
            } else if (i == 8) {
                birthdayView.setText(value);
            } else if (i == 9) {
                // Coded field: the server value is looked up in bloodTypeValues, and the label at
                // the same position is shown. For example, a match at position 2 shows
                // bloodTypeLabels[2] and sets bloodTypeIndex to 2, which is what save later sends.
                // With no match, the view is unchanged and the index keeps its previous value.
                for (int j = 0; j < StudentFieldOptions.bloodTypeValues.length; j++) {
                    if (value.equals(StudentFieldOptions.bloodTypeValues[j])) {
                        bloodTypeView.setText(StudentFieldOptions.bloodTypeLabels[j]);
                        bloodTypeIndex = j;
                        break;
                    }
                }
            } else if (i == 10) {
                oldNameField.setText(value);
            } else if (i == 11) {
                for (int j = 0; j < StudentFieldOptions.aloneChildValues.length; j++) {
                    if (value.equals(StudentFieldOptions.aloneChildValues[j])) {
                        aloneChildView.setText(StudentFieldOptions.aloneChildLabels[j]);
                        aloneChildIndex = j;
                        break;
                    }
                }
            } else if (i == 12) {
                healthView.setText(value);
            } else if (i == 13) {
                outlookView.setText(value);
            } else if (i == 14) {
                for (int j = 0; j < StudentFieldOptions.flowStatusValues.length; j++) {
                    if (value.equals(StudentFieldOptions.flowStatusValues[j])) {
                        flowStatusView.setText(StudentFieldOptions.flowStatusLabels[j]);
                        flowStatusIndex = j;
                        break;
                    }
                }
            } else if (i == 15) {
                phoneField.setText(value);
            } else if (i == 16) {
                postCodeField.setText(value);
            } else if (i == 17) {
                nativePlaceField.setText(value);
            } else if (i == 18) {
                emailField.setText(value);
            } else if (i == 19) {
                for (int j = 0; j < StudentFieldOptions.overseasValues.length; j++) {
                    if (value.equals(StudentFieldOptions.overseasValues[j])) {
                        overseasView.setText(StudentFieldOptions.overseasLabels[j]);
                        overseasIndex = j;
                        break;
                    }
                }
            } else if (i == 20) {
                nowAddressField.setText(value);
            } else if (i == 21) {
                nativeAddressField.setText(value);
            } else if (i == 22) {
                birthAddressField.setText(value);
            } else if (i == 23) {
                communicateField.setText(value);
            }
        }
    }

    // 获取选项
    private String[] getOptionsForField() {
        // Returns null for codes 103 and 105 and for any unknown code; showOptionDialog then opens
        // nothing.
        String[] options = null;
        if (pendingFieldCode == 101) {
            options = StudentFieldOptions.sexOptions;
        } else if (pendingFieldCode == 102) {
            options = StudentFieldOptions.gradeOptions;
        } else if (pendingFieldCode == 103) {

        } else if (pendingFieldCode == 104) {
            options = StudentFieldOptions.nationOptions;
        } else if (pendingFieldCode == 105) {

        } else if (pendingFieldCode == 106) {
            // The four coded fields offer their label arrays, so the chosen row number is also the
            // index sent on save.
            options = StudentFieldOptions.bloodTypeLabels;
        } else if (pendingFieldCode == 107) {
            options = StudentFieldOptions.aloneChildLabels;
        } else if (pendingFieldCode == 108) {
            options = StudentFieldOptions.healthOptions;
        } else if (pendingFieldCode == 109) {
            options = StudentFieldOptions.outlookOptions;
        } else if (pendingFieldCode == 110) {
            options = StudentFieldOptions.flowStatusLabels;
        } else if (pendingFieldCode == 111) {
            options = StudentFieldOptions.overseasLabels;
        }
        return options;
    }

    // 显示信息，并结束页面
    private void showDialogAndFinish(String s, boolean isBack) {
        // The confirm button always finishes the activity. isBack adds a cancel button that only
        // closes the dialog, letting the user keep editing.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage(s);
        dialogBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        if (isBack) {
            dialogBuilder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    // 显示选项对象窗口
    private void showOptionDialog() {
        // Reset before the dialog opens, so pressing confirm without touching a row commits row 0,
        // the row shown as checked.
        selectedIndex = 0;
        // The array is captured as final, so the confirm listener reads the same list the dialog
        // displayed even if pendingFieldCode changes afterwards.
        final String[] options = getOptionsForField();
        if (options == null) {
            return;
        }
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("请选择");
        dialogBuilder.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
            }
        });
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applySelection(options[selectedIndex], selectedIndex);
                Toast.makeText(EditStudentInfoActivity.this, "你选择了：" + options[selectedIndex], Toast.LENGTH_SHORT).show();
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();
    }

    // 应用选项
    private void applySelection(String selectedItem, int item) {
        // selectedItem is the display text; item is its row number. Plain-text fields keep only
        // the text, while the four coded fields also store the row number, which is what gets
        // uploaded.
        if (pendingFieldCode == 101) {
            sexView.setText(selectedItem);
        } else if (pendingFieldCode == 102) {
            gradeView.setText(selectedItem);
        } else if (pendingFieldCode == 103) {

        } else if (pendingFieldCode == 104) {
            nationView.setText(selectedItem);
        } else if (pendingFieldCode == 105) {

        } else if (pendingFieldCode == 106) {
            bloodTypeIndex = item;
            bloodTypeView.setText(selectedItem);
        } else if (pendingFieldCode == 107) {
            aloneChildIndex = item;
            aloneChildView.setText(selectedItem);
        } else if (pendingFieldCode == 108) {
            healthView.setText(selectedItem);
        } else if (pendingFieldCode == 109) {
            outlookView.setText(selectedItem);
        } else if (pendingFieldCode == 110) {
            flowStatusIndex = item;
            flowStatusView.setText(selectedItem);
        } else if (pendingFieldCode == 111) {
            overseasIndex = item;
            overseasView.setText(selectedItem);
        }
    }

    // 显示日期选择窗口
    private void showDatePicker() {
        try {
            // 初始化日期
            Calendar calendar = Calendar.getInstance();
            // Starts at today unless a date has already been picked in this session. A parse
            // failure jumps to the catch block, and no dialog is shown.
            if (!TextUtils.isEmpty(birthdayText)) {
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = sdf.parse(birthdayText);
                calendar.setTime(date);
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same as the value DatePickerDialog expects.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // 创建选择日期对话框
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // monthOfYear is zero-based, so 1 is added. For example, picking 5
                            // March 2010 gives monthOfYear 2, so num is 3 and birthdayText becomes
                            // "2010-03-05". The view shows "2010年3月5日", which is why save prefers
                            // birthdayText.
                            int num = monthOfYear + 1;
                            String sMonth = num + "";
                            String sDay = dayOfMonth + "";
                            // Month and day are zero-padded to two digits to match the yyyy-MM-dd
                            // pattern that showDatePicker parses on the next open.
                            if (sMonth.length() == 1) sMonth = "0" + sMonth;
                            if (sDay.length() == 1) sDay = "0" + sDay;
                            birthdayText = year + "-" + sMonth + "-" + sDay;
                            String s = year + "年" + num + "月" + dayOfMonth + "日";
                            birthdayView.setText(s);
                            Logger.debug("", s);
                        }
                    },
                    year, month, day
            );
            datePickerDialog.show();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }

    // 保存学生信息
    private void saveStudentInfo() {
        try {
            // Every text field is trimmed and passed through ScoreFormatter.format before upload,
            // except the email, which uses formatEmail.
            String examNo = ScoreFormatter.format(examNoField.getText().toString().trim());
            String stuStatus = ScoreFormatter.format(statusField.getText().toString().trim());
            String name = ScoreFormatter.format(nameField.getText().toString().trim());
            String sex = ScoreFormatter.format(sexView.getText().toString().trim());
            String grade = ScoreFormatter.format(gradeView.getText().toString().trim());
            String stuClass = ScoreFormatter.format(classView.getText().toString().trim());
            String idNumber = ScoreFormatter.format(idNumberField.getText().toString().trim());
            String nation = ScoreFormatter.format(nationView.getText().toString().trim());
            // Uses the picked yyyy-MM-dd date when there is one; otherwise it sends the birthday
            // view's text, which holds the loaded value when no date has been picked.
            String birthday = ScoreFormatter.format(TextUtils.isEmpty(birthdayText) ? birthdayView.getText().toString().trim() : birthdayText);
            String bloodType = ScoreFormatter.format(bloodTypeView.getText().toString().trim());
            String oldName = ScoreFormatter.format(oldNameField.getText().toString().trim());
            String aloneChild = ScoreFormatter.format(aloneChildView.getText().toString().trim());
            String health = ScoreFormatter.format(healthView.getText().toString().trim());
            String outLook = ScoreFormatter.format(outlookView.getText().toString().trim());
            String flowStatus = ScoreFormatter.format(flowStatusView.getText().toString().trim());
            String phone = ScoreFormatter.format(phoneField.getText().toString().trim());
            String postCode = ScoreFormatter.format(postCodeField.getText().toString().trim());
            String nativePlace = ScoreFormatter.format(nativePlaceField.getText().toString().trim());
            String eMail = ScoreFormatter.formatEmail(emailField.getText().toString().trim());
            String overseas = ScoreFormatter.format(overseasView.getText().toString().trim());
            String nowAddress = ScoreFormatter.format(nowAddressField.getText().toString().trim());
            String nativeAddress = ScoreFormatter.format(nativeAddressField.getText().toString().trim());
            String birthAddress = ScoreFormatter.format(birthAddressField.getText().toString().trim());
            String communicate = ScoreFormatter.format(communicateField.getText().toString().trim());

            // The check runs on the formatted name, so a name that is blank after trimming is
            // rejected before any request is built.
            if(TextUtils.isEmpty(name)) {
                showMessage("姓名不能为空!");
                return;
            }

            // Builds 24 values joined by 23 commas, in the order fillForm reads them. Slots 9, 11,
            // 14 and 19 carry the option indices rather than label text.
            StringBuilder builder = new StringBuilder();
            builder.append(examNo).append(",");
            builder.append(stuStatus).append(",");
            builder.append(name).append(",");
            builder.append(sex).append(",");
            builder.append(grade).append(",");
            builder.append(stuClass).append(",");
            builder.append(idNumber).append(",");
            builder.append(nation).append(",");
            builder.append(birthday).append(",");
            // The stored index is sent, not the view text. For example, choosing the third blood
            // type label sends "2".
            builder.append(bloodTypeIndex).append(",");
            builder.append(oldName).append(",");
            builder.append(aloneChildIndex).append(",");
            builder.append(health).append(",");
            builder.append(outLook).append(",");
            builder.append(flowStatusIndex).append(",");
            builder.append(phone).append(",");
            builder.append(postCode).append(",");
            builder.append(nativePlace).append(",");
            builder.append(eMail).append(",");
            builder.append(overseasIndex).append(",");
            builder.append(nowAddress).append(",");
            builder.append(nativeAddress).append(",");
            builder.append(birthAddress).append(",");
            // The last value has no trailing comma, keeping the count at 24 values.
            builder.append(communicate);

            JSONObject postData = new JSONObject();
            postData.put("tokenKey", UUID.randomUUID().toString());
            postData.put("userID", userSession.getUserId());
            postData.put("schoolID", userSession.getSchoolId());
            postData.put("dataList", builder.toString());

            // Same endpoint as loading, but with a different action parameter; the reply is shown
            // to the user as received.
            String url = "http://" + getString(R.string.record_server_ip) + ":" + getString(R.string.record_server_port) + "/MobileURL/UnifyLogin.ashx?action=8u";
            // httpTask is replaced, so onDestroy only ever cancels the most recent request.
            httpTask = new NetworkTask(url , "", postData, "", 10);
            httpTask.setResultCallback(new NetworkTask.ResultCallback() {
                @Override
                public void onResult(String res) {
                    Logger.debug("", "=======【网络数据】  ========");
                    // The reply is stored before message 12 is posted, because the handler reads
                    // saveResponse rather than the message.
                    saveResponse = res;
                    handler.sendEmptyMessage(12);
                }
            });
            httpTask.execute();
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
        }
    }
}
