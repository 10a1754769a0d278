/*
 * Static checks for whether external storage is mounted and whether the SIM reports a ready state.
 * Both return false when the check itself throws, so a caller cannot tell a failed check from a
 * device that is not ready.
 */
package com.es.es_edu.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class CheckSDSim
{
	// 判断SD卡是否准备好
	public static boolean IsCanUseSdCard()
	{
		try
		{
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// 判断sim卡是否准备好
	public static boolean isCanUseSim(Context context)
	{
		try
		{
			TelephonyManager mgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
