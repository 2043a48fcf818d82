/*
 * Stand-in for the ad SDK's entry point (the ad service can't be had here): it logs under the tag
 * "AppBrain" what the SDK is asked to do.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {

    private AppBrain() {
    }

    public static void init(Context context) {
        Log.i("AppBrain", "init " + context.getPackageName());
    }

    public static void showOffers(Context context) {
        Log.i("AppBrain", "show offers");
    }
}
