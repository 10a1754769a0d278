/*
 * Lets the user pick a date and a 24-hour time and returns it to the caller as a text string. The
 * current calendar values seed the pickers, and each picker listener updates the shared year,
 * month, day, hour and minute fields and rebuilds chsTime from them, then posts message 100 to
 * refresh the label. Confirming sends chsTime back with result code 200; until a picker changes,
 * chsTime holds the string from Utils.getTimeNow().
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.Utils;

import java.util.Calendar;

public class ChooseTimeActivity extends Activity {

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Button btnBack;
    private Button btnConfig;
    private TextView txtTime;

    private int minute; // minute 0~59
    private int hour; // hour 0~23
    private int day; // day 1~31
    private int month; // month 0~11
    private int year; // year

    /**
     * 选取时间
     */
    private String chsTime = "";

    /**
     * Message 100 is posted after each picker change and refreshes the label from chsTime.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    showDate(year, month + 1, day, hour, minute);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time);
        ExitApplication.getInstance().addActivity(this);
        txtTime = (TextView) this.findViewById(R.id.txtTime);
        mDatePicker = (DatePicker) this.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) this.findViewById(R.id.timePicker);
        btnBack = (Button) this.findViewById(R.id.btnBack);
        btnConfig = (Button) this.findViewById(R.id.btnConfig);

        // The current date and time seed the fields that the date picker starts from and that both
        // listeners combine.
        final Calendar calendar = Calendar.getInstance();

        // 获取当前日期值
        year = calendar.get(Calendar.YEAR); // 年
        month = calendar.get(Calendar.MONTH); // 月
        day = calendar.get(Calendar.DAY_OF_MONTH); // 日
        hour = calendar.get(Calendar.HOUR_OF_DAY); // 时
        minute = calendar.get(Calendar.MINUTE); // 分

        /*
         * 初始化TimePicker
         * setIs24HourView()设置以24小时制显示
         */
        mTimePicker.setIs24HourView(true);
        // The initial value comes from Utils.getTimeNow(), not from the fields above, so its
        // format may differ from the one the listeners build.
        chsTime = Utils.getTimeNow();
        txtTime.setText("日期为： " + chsTime);
        //时间选择器
        mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //日期选择器
        mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //日期选择器中日期改变监听器
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            // The parameters shadow the fields, so the fields are set through
            // ChooseTimeActivity.this.
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                ChooseTimeActivity.this.year = year;
                ChooseTimeActivity.this.month = month;
                ChooseTimeActivity.this.day = day;
                // The picker's month is zero-based, hence month + 1; no zero padding is added, so
                // month 0, hour 9 and minute 5 give "-1-" and " 9:5:00".
                chsTime = year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute + ":00";
                handler.sendEmptyMessage(100);
            }
        });

        //时间选择器中时间改变监听器
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // Hour and minute are stored so that a later date change keeps the chosen time.
            public void onTimeChanged(TimePicker view, int selHour, int selMinute) {
                hour = selHour;
                minute = selMinute;
                // Uses the date fields last set by the date listener or by onCreate, joined in the
                // same unpadded format.
                chsTime = year + "-" + (month + 1) + "-" + day + " " + selHour + ":" + selMinute + ":00";
                handler.sendEmptyMessage(100);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //返回上一级
                ChooseTimeActivity.this.finish();
            }
        });

        btnConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty check only matters if Utils.getTimeNow() returned an empty string,
                // because each listener always sets a value.
                if (TextUtils.isEmpty(chsTime)) {
                    Toast.makeText(ChooseTimeActivity.this, "请选择时间", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", "success");
                    intent.putExtra("choose_time", chsTime);
                    // The chosen time goes back under "choose_time", next to "result" = "success",
                    // with result code 200.
                    ChooseTimeActivity.this.setResult(200, intent);
                    ChooseTimeActivity.this.finish();
                }
            }
        });

    }

    /**
     * 显示所选时间
     *
     * @param year
     * @param month
     * @param day
     */
    private void showDate(int year, int month, int day, int hour, int minute) {
        // Only chsTime is shown; the date and time arguments do not change the text.
        txtTime.setText("日期为： " + chsTime);
    }

}
