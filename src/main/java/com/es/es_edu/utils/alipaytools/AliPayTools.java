/*
 * Reads payment flags from the private "use_status" SharedPreferences file; this code only reads
 * from it. getPayStatus returns the three raw values, with null for absent keys, while isLimitUse
 * decides from two of them whether use is restricted.
 */
package com.es.es_edu.utils.alipaytools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class AliPayTools {

    public static String	PAY_STATUS		= "";
    public static String	EXPIRING_DATE	= "";

    public static Map<String, String> getPayStatus(Context context){
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences shPreferences = context.getSharedPreferences("use_status", Activity.MODE_PRIVATE);
        String is_open_pay = shPreferences.getString("is_open_pay", null);
        String pay_status = shPreferences.getString("pay_status", null);
        String expiring_date = shPreferences.getString("expiring_date", null);
        map.put("is_open_pay", is_open_pay);
        map.put("pay_status", pay_status);
        map.put("expiring_date", expiring_date);
        return map;
    }


    //判断是否需要支付，还是可以免费使用
    public static boolean isLimitUse(Context context){
        boolean flag = false;
        SharedPreferences shPreferences = context.getSharedPreferences("use_status", Activity.MODE_PRIVATE);
        String is_open_pay = shPreferences.getString("is_open_pay", "");
        String pay_status = shPreferences.getString("pay_status", "");
        shPreferences.getString("expiring_date", "");
        // Restricted only when is_open_pay is exactly "true" and pay_status is exactly
        // "needToPay"; missing keys default to "" and give false.
        if(is_open_pay.equals("true")&&pay_status.equals("needToPay")){
            flag = true;
        }

        return flag;
    }

}
