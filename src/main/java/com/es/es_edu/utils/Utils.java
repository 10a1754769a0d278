/*
 * Provides storage-path helpers through a lazily created instance that keeps the first Context it
 * is given, plus static formatters that turn timestamps shaped as a date, a space and a time into
 * Chinese-labelled text. getTopTime produces relative labels: it parses the date part and
 * delegates to getCnMonthDay, getCnYearMonthDay and getMiniteSecond. Each formatter returns its
 * input unchanged when the string lacks the separators it checks for.
 */
package com.es.es_edu.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static Utils util = null;
    private Context context = null;

    private Utils(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared instance; the Context from the first call is kept for every later call,
     * and later arguments are ignored.
     */
    public static Utils getInstance(Context context) {
        if (util == null) {
            util = new Utils(context);
        }
        return util;
    }

    /**
     * @return true if has external storage card
     */
    public boolean hasSDCard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * @return external storage path
     */
    public String getExtPath() {
        // When storage is not mounted, falls back to a cache directory of the Context stored at
        // creation.
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return getDiskCacheDir(context);
        }
    }

    /**
     * If no external storage, switch to internal storage<br/>
     * Before use can check whether having external storage card {@link #hasSDCard}
     *
     * @return internal storage path
     */
    public String getDiskCacheDir(Context context) {
        String cachePath;
        // External cache is used when available and either mounted or not removable. Otherwise
        // the internal cache is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public String getPackagePath(Activity mActivity) {
        return mActivity.getFilesDir().toString();
    }

    public String getImageName(String url) {
        String imageName = "";
        if (url != null) {
            // Keeps the text after the last '/', so "a/b/c.png" gives "c.png"; with no '/',
            // lastIndexOf returns -1 and the whole string is returned.
            imageName = url.substring(url.lastIndexOf("/") + 1);
        }
        return imageName;
    }

    /**
     * 获取格式化的时间
     */

    public static String getTimeNow() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String startTime = df.format(new Date());
        return startTime;
    }

    /**
     * 获取中国得年月日格式 xxxx年xx月xx日
     *
     * @param time
     * @return
     */
    public static String getCnYearMonthDay(String time) {
        String date = time;
        // Converts only strings that contain a space, a colon and either '/' or '-'; "yyyy-MM-dd
        // HH:mm:ss" becomes "yyyy年MM月dd日", and the time is dropped.
        if (((time.indexOf(" ") != -1) && (time.indexOf("/") != -1) && (time
                .indexOf(":") != -1))
                || ((time.indexOf(" ") != -1) && (time.indexOf("-") != -1) && (time
                .indexOf(":") != -1))) {
            try {
                String str_ymd = time.split(" ")[0];
                // When the date part contains both separators, the '/' split runs second and its
                // result wins.
                if (str_ymd.indexOf("-") != -1) {
                    String[] temp = str_ymd.split("-");
                    // A date part with fewer than three fields keeps date equal to the whole
                    // input, so the input comes back unchanged.
                    if (temp.length > 2) {
                        date = temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
                    }
                }
                if (str_ymd.indexOf("/") != -1) {
                    String[] temp = str_ymd.split("/");
                    if (temp.length > 2) {
                        date = temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
                    }
                }

                time = date;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 获取中国得月日格式 xx月xx日
     *
     * @param time
     * @return
     */

    public static String getCnMonthDay(String time) {
        String date = time;
        // Unlike getCnYearMonthDay, no colon is required here; a space plus either date separator
        // is enough.
        if (((time.indexOf(" ") != -1) && ((time.indexOf("/") != -1) || (time
                .indexOf("-") != -1)))) {
            try {
                String str_ymd = time.split(" ")[0];
                if (str_ymd.indexOf("-") != -1) {
                    // Drops the year and turns the remaining separators into 月: "yyyy-MM-dd" gives
                    // "MM月dd日", while a two-field "MM-dd" gives only "dd日".
                    date = str_ymd.substring(str_ymd.indexOf("-") + 1);
                    date = date.replace("-", "月") + "日";
                } else if (str_ymd.indexOf("/") != -1) {
                    date = str_ymd.substring(str_ymd.indexOf("/") + 1);
                    date = date.replace("/", "月") + "日";
                }

                time = date;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 获取时分
     *
     * @param time
     * @return
     */
    public static String getMiniteSecond(String time) {
        String hms = time;
        if ((time.indexOf(" ") != -1) && (time.indexOf(":") != -1)) {
            try {
                // Takes the text after the first space and drops everything from the last colon
                // on: "HH:mm:ss" gives "HH时mm分", and "HH:mm" gives "HH分". A string with no second
                // field throws, and the input is returned.
                String str_hms = time.split(" ")[1];
                hms = str_hms.substring(0, str_hms.lastIndexOf(":"));
                hms = hms.replace(":", "时") + "分";
                time = hms;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return time;
    }

    /**
     * 获取某个时间点 是 今天 前天 昨天 还是年月日 的格式时间
     *
     * @param time
     * @return
     */
    public static String getTopTime(String time) {
        String time_y = "0";
        String time_m = "0";
        String time_d = "0";
        String tTime = time;
        if (((time.indexOf(" ") != -1) && (time.indexOf("/") != -1) && (time
                .indexOf(":") != -1))
                || ((time.indexOf(" ") != -1) && (time.indexOf("-") != -1) && (time
                .indexOf(":") != -1))) {
            Calendar calendar = Calendar.getInstance();
            // '/' is checked first, so it decides the split whenever both separators occur.
            if (time.indexOf("/") != -1) {
                String[] ymd = time.split(" ")[0].split("/");
                if (ymd.length > 2) {
                    time_y = ymd[0];
                    time_m = ymd[1];
                    time_d = ymd[2];
                }
            } else {

                if (time.indexOf("-") != -1) {
                    String[] ymd = time.split(" ")[0].split("-");
                    if (ymd.length > 2) {
                        time_y = ymd[0];
                        time_m = ymd[1];
                        time_d = ymd[2];
                    }
                }
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // With fewer than three date fields the values stay "0", year 0 never matches, and the
            // full-date branch runs. Non-numeric fields throw NumberFormatException, which this
            // method does not catch.
            int tYear = Integer.parseInt(time_y);
            int tMonth = Integer.parseInt(time_m);
            int tDay = Integer.parseInt(time_d);
            if (tYear == year) {
                boolean flag = false;
                // Day arithmetic stays inside the current month, so a date from the last day of
                // the previous month, seen on the 1st, falls through to the month-day form instead
                // of 昨天.
                if (month == tMonth) {
                    if (tDay == day) {
                        flag = true;
                        tTime = "今天 " + getMiniteSecond(time);
                    } else {
                        if (tDay == (day - 1)) {
                            flag = true;
                            tTime = "昨天 " + getMiniteSecond(time);
                        } else {
                            if (tDay == (day - 2)) {
                                flag = true;
                                tTime = "前天 " + getMiniteSecond(time);
                            }
                        }
                    }
                }
                if (!flag) {
                    // The same year but more than two days back, or a different month, gives
                    // "MM月dd日 HH时mm分".
                    tTime = getCnMonthDay(time) + " " + getMiniteSecond(time);
                }
            } else {

                // A different year gives the full form "yyyy年MM月dd日 HH时mm分".
                tTime = getCnYearMonthDay(time) + " " + getMiniteSecond(time);
            }
        }
        return tTime;
    }
}
