/*
 * Stand-in for the GCM client library's registrar (no registry serves the library): it sends the
 * REGISTER and UNREGISTER requests to the device's GCM service and keeps the registration ID and
 * the registered-on-server flag in the app's preferences.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class GCMRegistrar {

    /** The package of the device's GCM service. */
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final long RETRY_MILLI_SECONDS = 3000;
    private static final Handler retryHandler = new Handler(Looper.getMainLooper());

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] {REGISTRATION, RECEIVE}) {
            Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
            if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action);
            }
        }
    }

    public static void register(Context context, String senderId) {
        context.startService(request(context, "com.google.android.c2dm.intent.REGISTER").putExtra("sender", senderId));
    }

    public static void unregister(Context context) {
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    /** A request to the GCM service; the "app" extra tells it which application asks. */
    private static Intent request(Context context, String action) {
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        return new Intent(action).setPackage(GSF_PACKAGE).putExtra("app", app);
    }

    /** Asks again for a registration after a recoverable error; onDestroy cancels it. */
    static void retryRegister(Context context, String senderId) {
        Context app = context.getApplicationContext();
        // The delay is a fixed 3000 ms on every retry, whereas the GCM library doubles its
        // back-off after each failed attempt.
        retryHandler.postDelayed(() -> register(app, senderId), RETRY_MILLI_SECONDS);
    }

    public static void onDestroy(Context context) {
        retryHandler.removeCallbacksAndMessages(null);
    }

    public static String getRegistrationId(Context context) {
        // The GCM library also returns "" once the app's version code differs from the one saved
        // with the ID; this stub never checks.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The library's flag also lapses after a set lifespan; this one stays until set false.
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
