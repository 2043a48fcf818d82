/*
 * The start: does the hosts' part around the plug-in under Robolectric, as Android, the game's
 * scripts and the device's GCM service would, and prints what comes back. Arguments are
 * key=value; see the README.
 */
package com.lantatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.appbrain.AppBrainActivity;
import com.google.android.gcm.GCMRegistrar;
import com.lantatra.GCM.CommonUtilities;
import com.lantatra.GCM.GCMIntentService;
import com.lantatra.GCM.GCMUtilities;
import com.lantatra.Main.MainActivity;
import com.lantatra.Main.WebViewActivity;
import com.lantatra.Util.AndroidUtilities;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * RobolectricTestRunner runs the single test method inside an Android sandbox, and native graphics
 * mode makes drawing into a Bitmap produce real pixels, which the png argument saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * print echoes only log items carrying one of these tags, so framework logs and other noise
     * are skipped.
     */
    private static final List<String> TAGS = Arrays.asList("Unity", "AndroidUtilities", "GCMPlugin", "AppBrain");

    /**
     * JUnit builds this object itself, so main passes the arguments through a system property
     * joined with newlines, and they are split back here. With no arguments, "".split("\n") gives
     * one empty string, which matches no "key=" prefix, so every lookup falls back to its default.
     */
    private final List<String> args = Arrays.asList(System.getProperty("start.args", "").split("\n"));
    /**
     * Index of the first ShadowLog item not yet examined by print. It only grows, so each log item
     * is echoed at most once across the whole run.
     */
    private int logsShown;

    /**
     * Runs this class under JUnit, prints the trace of each failure, and exits with 0 on success
     * and 1 otherwise.
     */
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's GCM service: answers the app's requests and runs the services it starts. */
    public static void gcmService() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first handles broadcasts and messages already queued, so any services they start
        // are recorded before the first poll.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next recorded startService intent until none is left. After each one, the main
        // looper is idled so that replies and services started while handling it join the queue.
        // Each call therefore returns only when the whole chain has run out.
        for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            if (request.getAction().endsWith(".REGISTER")) {
                // A register request is answered with a fresh ID made of "APA91" plus a random
                // UUID, so every registration gets a different ID.
                deliver(request, new Intent(GCMRegistrar.REGISTRATION).putExtra("registration_id", "APA91" + UUID.randomUUID()));
            } else if (request.getAction().endsWith(".UNREGISTER")) {
                // An unregister request is answered with the package name under "unregistered".
                deliver(request, new Intent(GCMRegistrar.REGISTRATION).putExtra("unregistered", app.getPackageName()));
            } else {
                // Any other intent is one the app's receiver started for GCMIntentService. It is
                // run through create, handleIntent and destroy right here, on this thread.
                Robolectric.buildIntentService(GCMIntentService.class, request).create().handleIntent().destroy();
            }
        }
    }

    /** Sends the GCM intent to the app that made the request. */
    private static void deliver(Intent request, Intent intent) {
        // The request's "app" extra is a PendingIntent, and its creator package names the app that
        // gets the reply.
        send(((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage(), intent);
    }

    /** Sends a GCM intent to this app, then plays the GCM service until it is handled. */
    public static void push(Intent intent) {
        send(RuntimeEnvironment.getApplication().getPackageName(), intent);
    }

    private static void send(String app, Intent intent) {
        // Restricts the broadcast to the app and adds the package as a category, then calls
        // gcmService. On return, the intent and everything it triggered have been handled.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(app).addCategory(app));
        gcmService();
    }

    /** Puts the device's GCM service on the device. */
    public static void installGcmService() {
        // Only the package name is set; the package manager just needs a package under
        // GCMRegistrar.GSF_PACKAGE to be present.
        PackageInfo gcmService = new PackageInfo();
        gcmService.packageName = GCMRegistrar.GSF_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gcmService);
    }

    /** Sets how important Android holds the app's process, as it does when the app comes and goes. */
    public static void setImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        // The entry is named after the package, with pid 1. CommonUtilities.checkAppIsForeground
        // matches on that name and on importance, so this setting decides whether a pushed message
        // becomes a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        // Replaces the whole process list with this one entry.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
    }

    @Test
    public void run() throws Exception {
        // Qualifiers such as "de-land" are applied before any activity is built, so the whole run
        // uses that configuration.
        if (arg("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(arg("qualifiers"));
        }
        Application app = RuntimeEnvironment.getApplication();

        // setup() runs create, start and resume, and makes the activity visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        print("MainActivity started; the Unity player shows it: " + (UnityPlayer.currentActivity == MainActivity.instance));
        if (arg("paused") != null) {
            MainActivity.instance.setPaused(Boolean.parseBoolean(arg("paused")));
        }
        main.pause();
        print("MainActivity paused");
        main.resume();
        print("MainActivity resumed");

        // Without the permission and a line number there is no phone number to read; the default
        // is +15550100.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(arg("phone", "+15550100"));
        // Gives each run a random 64-bit Android ID. Long.toHexString drops leading zeros, so the
        // ID can be shorter than 16 hex digits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(UUID.randomUUID().getMostSignificantBits()));
        print("phone number: " + AndroidUtilities.getPhoneNumber(true));
        print("android ID: " + AndroidUtilities.getAndroidID(true));
        print("language: " + AndroidUtilities.getLanguage(true));

        // The GCM service package is installed before registration, as GCMTest.setUp also does.
        installGcmService();
        GCMUtilities gcm = GCMUtilities.instance();
        if (arg("game") != null) {
            // Takes four comma-separated values, in the order setParams wants them. GCMTest shows
            // that "7,2,1,15" ends up as gameID=7, marketID=2, isPaid=1 and gameVer=15. With fewer
            // than four values this throws ArrayIndexOutOfBoundsException, and since this is
            // outside the try, the run fails.
            String[] game = arg("game").split(",");
            gcm.setParams(game[0], game[1], game[2], game[3]);
        }
        // Boolean.parseBoolean(null) is false, so blueberry mode is off unless it is set. Without
        // arguments, the register and unregister URLs are null, and the sender is 1234567890.
        gcm.init(Boolean.parseBoolean(arg("blueberry")), arg("register"), arg("unregister"), arg("sender", "1234567890"), true);
        CommonUtilities.msgTitle = arg("title", "GunStrike");
        // Any RuntimeException in the GCM stage, such as the NullPointerException naming a missing
        // setting that GCMTest expects, is printed, and the run goes on to destroy and to the
        // later stages.
        try {
            gcm.registerGCM();
            // Answers the REGISTER request and runs the service started by the reply, so the
            // registration ID is stored before it is printed.
            gcmService();
            print("registration ID: " + GCMRegistrar.getRegistrationId(app) + ", registered on server: " + GCMRegistrar.isRegisteredOnServer(app));

            main.pause().stop();
            // Stopping the activity and marking the process cached makes the following pushes
            // count as background, so each one should post a notification.
            setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            for (String message : args("push")) {
                push(new Intent(GCMRegistrar.RECEIVE).putExtra("message", message));
                // If no notification was posted, get(0) throws IndexOutOfBoundsException, which
                // the catch below reports as a GCM failure.
                Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
                print("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
            for (String deleted : args("deleted")) {
                push(new Intent(GCMRegistrar.RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", deleted));
            }
            for (String error : args("error")) {
                push(new Intent(GCMRegistrar.REGISTRATION).putExtra("error", error));
                // GCMTest shows that SERVICE_NOT_AVAILABLE starts a new registration after 3
                // seconds. Advancing the clock by 3 seconds and calling gcmService lets that
                // request be answered.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                gcmService();
            }
            print("GCM messages delivered");
            main.start().resume();

            gcm.unregisterGCM();
            gcmService();
            print("unregistered; registered on server: " + GCMRegistrar.isRegisteredOnServer(app));
        } catch (RuntimeException e) {
            print("GCM failed: " + e);
        }
        // Runs outside the try, so it also runs after a GCM failure. The print then checks whether
        // the DISPLAY_MESSAGE receiver is still registered.
        gcm.destroy();
        print("GCM destroyed; message receiver left: " + shadowOf(app).hasReceiverForIntent(new Intent(app.getPackageName() + ".DISPLAY_MESSAGE")));

        gcm.openWebView(arg("web", "https://example.com/"));
        // Robolectric records the activity started by openWebView without launching it, so the
        // recorded intent is used to build WebViewActivity here.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // WebViewActivity uses the WebView itself as its content view, so the WebView is the first
        // child of android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        print("web view loads: " + shadowOf(webView).getLastLoadedUrl());

        // Uses the same extras as InterstitialActivityTest. "light" parses to false when the
        // argument is absent.
        Intent ad = new Intent(app, AppBrainActivity.class).putExtra("light", Boolean.parseBoolean(arg("light"))).putExtra("maybe", false).putExtra("ana", "start");
        Activity dialog = Robolectric.buildActivity(AppBrainActivity.class, ad).setup().get();
        List<TextView> texts = texts(dialog.getWindow().getDecorView());
        texts.forEach(text -> print("dialog text: " + text.getText()));
        if (arg("png") != null) {
            View screen = dialog.getWindow().getDecorView();
            // The bitmap takes the decor view's size after setup. A zero width or height makes
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(arg("png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            print("dialog saved to " + arg("png"));
        }
        // The texts end with Later and then Yes. answer=later clicks the second-to-last text, and
        // anything else clicks the last. With the four texts of the normal dialog, that is index 2
        // or index 3.
        texts.get(texts.size() - ("later".equals(arg("answer")) ? 2 : 1)).performClick();
        // Both buttons finish the activity, so isFinishing is expected to be true either way.
        print("dialog answered " + arg("answer", "yes") + "; closing: " + dialog.isFinishing());
    }

    /** The texts that a screen shows, in the order they are laid out. */
    public static List<TextView> texts(View view) {
        // Walks depth-first and keeps each group's children in order. A TextView, including a
        // subclass such as Button, is taken as a whole and not descended into.
        List<TextView> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Prints the line after the logs of the plug-in, Unity and the ad SDK written before it. */
    private void print(String line) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Continues from where the previous call stopped, so only new logs are examined.
        for (; logsShown < logs.size(); logsShown++) {
            if (TAGS.contains(logs.get(logsShown).tag)) {
                System.out.println("  [" + logs.get(logsShown).tag + "] " + logs.get(logsShown).msg);
            }
        }
        System.out.println(line);
    }

    private List<String> args(String key) {
        List<String> values = new ArrayList<>();
        for (String arg : args) {
            // Matching on "key=" keeps a key such as "push" from matching an argument such as
            // "pushes=1".
            if (arg.startsWith(key + "=")) {
                values.add(arg.substring(key.length() + 1));
            }
        }
        return values;
    }

    private String arg(String key) {
        return arg(key, null);
    }

    private String arg(String key, String fallback) {
        List<String> values = args(key);
        // The last occurrence wins, so "sender=1" followed by "sender=2" gives "2". An empty value
        // such as "sender=" returns "" rather than the fallback.
        return values.isEmpty() ? fallback : values.get(values.size() - 1);
    }
}
