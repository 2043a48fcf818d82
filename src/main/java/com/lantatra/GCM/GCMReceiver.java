/*
 * Points the library's GCM broadcast receiver at GCMIntentService by its fully qualified class
 * name.
 */
package com.lantatra.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.lantatra.GCM.GCMIntentService";
    }
}
