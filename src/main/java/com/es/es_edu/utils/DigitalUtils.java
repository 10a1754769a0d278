/*
 * Formats a numeric string to two decimals with no forced leading zero, so "0.5" becomes ".50".
 */
package com.es.es_edu.utils;

import java.text.DecimalFormat;

public class DigitalUtils {

    public static String getDigit2Point(String src){
        DecimalFormat df = new DecimalFormat(".00");//格式化小数
        String num = df.format(Float.parseFloat(src));//返回的是String类型的

        return num;
    }
}
