/*
 * Static helpers that read the phone number, Android ID and system language through the activity
 * held in UnityPlayer.currentActivity, each optionally logging the value under the
 * AndroidUtilities tag.
 */
package com.lantatra.Util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class AndroidUtilities {

	private static String TAG = "AndroidUtilities";

	/**
	 * Every helper dereferences this result, so they can only be called once Unity has set its
	 * current activity.
	 */
	private static Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}

	public static String getPhoneNumber(boolean debug)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if(debug)
		{
			Log.i(TAG, "getPhoneNumber:"+mTelephonyMgr.getLine1Number());
		}
		// Queries the number again instead of reusing the logged value.
		return mTelephonyMgr.getLine1Number();
	}
	public static String getAndroidID(boolean debug)
	{
		String aid = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

		if(debug)
		{
			Log.i(TAG, "getAndroidID:"+aid);
		}

		return aid;
	}

	public static String getLanguage(boolean debug)
	{
		Locale systemLocale = getActivity().getResources().getConfiguration().locale;
		// Yields only the language code, for example en for an English (United States) locale.
		String strLanguage = systemLocale.getLanguage();
		if(debug)
		{
			Log.i(TAG, "getLanguage:"+strLanguage);
		}

		return strLanguage;
	}

}
