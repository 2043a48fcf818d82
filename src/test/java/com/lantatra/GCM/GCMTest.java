/*
 * Exercises the GCM plug-in end to end. A local RegistrationServer receives the plug-in's HTTP
 * calls and records each one as a line in its requests queue, while Start answers registration
 * intents and runs GCMIntentService. Each test goes from gcm.init through registerGCM or
 * unregisterGCM and Start.gcmService, then checks the Unity log, the server's request lines,
 * GCMRegistrar's stored state or the posted notifications. setUp builds MainActivity and installs
 * the GCM service package before each test, and tearDown stops whichever server the test started
 * last.
 */
package com.lantatra.GCM;

import static com.lantatra.Main.MainActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.lantatra.Main.MainActivity;
import com.lantatra.example.Start;
import com.lantatra.server.RegistrationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared across calls, so each test calls init before registering.
     */
    private final GCMUtilities gcm = GCMUtilities.instance();
    private RegistrationServer server;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Start.installGcmService();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Registers with a server that first answers the given statuses; answers the ID. */
    private String register(boolean blueBerry, Integer... statuses) throws IOException {
        // The URL is built from server.port(), so the port the server actually bound is used. The
        // listed statuses come first; for example, register(false, 500) gets 500 and then 200 on
        // the retry.
        server = new RegistrationServer(0, statuses);
        String url = "http://localhost:" + server.port();
        gcm.init(blueBerry, url + "/register", url + "/unregister", "42", false);
        gcm.registerGCM();
        // gcmService answers the REGISTER request and runs the resulting service, so the ID is
        // stored before it is read.
        Start.gcmService();
        return GCMRegistrar.getRegistrationId(app);
    }

    private void unregister() {
        // Cleared so that only the requests made by unregistration remain.
        server.requests.clear();
        gcm.unregisterGCM();
        Start.gcmService();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void registrationReachesUnityAndTheBlueBerryServer() throws IOException {
        // The POST line below shows this order mapping to gameID=7, marketID=2, isPaid=1 and
        // gameVer=15.
        gcm.setParams("7", "2", "1", "15");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15550100");
        String regId = register(true);

        assertTrue(regId.startsWith("APA91"));
        assertEquals("GCMAndroidManager.onRegistered: " + regId, lastLog("Unity"));
        // The blueberry server receives the game details, the phone model and number, and the ID
        // under pushID, with the fields listed alphabetically. The other server receives only
        // regId.
        assertEquals("POST /register {gameID=7, gameVer=15, isPaid=1, marketID=2, phoneModel=" + Build.MODEL
                + ", phoneNum=+15550100, pushID=" + regId + "} -> 200", server.requests.poll());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void otherServerGetsRegIdAndAFailureIsRetried() throws IOException {
        String regId = register(false, 500);

        // Both attempts carry the same ID. The 500 is answered with a second POST, after which the
        // ID counts as registered on the server.
        assertEquals("POST /register {regId=" + regId + "} -> 500", server.requests.poll());
        assertEquals("POST /register {regId=" + regId + "} -> 200", server.requests.poll());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void missingSettingIsNamed() {
        gcm.init(false, "http://localhost/register", "http://localhost/unregister", null, false);
        // A null sender makes registerGCM throw a NullPointerException whose message names
        // SENDER_ID.
        assertEquals("SENDER_ID", assertThrows(NullPointerException.class, gcm::registerGCM).getMessage());
    }

    @Test
    public void heldIdThatTheServerNeverGotIsUnregistered() throws IOException {
        register(false);
        // An ID held locally but not marked as on the server makes the next registerGCM send an
        // UNREGISTER request rather than a new REGISTER.
        GCMRegistrar.setRegisteredOnServer(app, false);
        gcm.registerGCM();
        // register already drained the queue through gcmService, so the next started service comes
        // from this call.
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith(".UNREGISTER"));
    }

    @Test
    public void unregistrationReachesUnityAndTheServer() throws IOException {
        String regId = register(false);
        unregister();

        assertEquals("GCMAndroidManager.onUnregistered: " + regId, lastLog("Unity"));
        assertEquals("POST /unregister {regId=" + regId + "} -> 200", server.requests.poll());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // After unregistration, GCMRegistrar holds an empty ID rather than null.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void unregistrationPostsNothingInBlueBerryModeOrWhenNotOnTheServer() throws IOException {
        register(true);
        unregister();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertNull(server.requests.poll());

        // register replaces the server field, and tearDown stops only the latest server, so the
        // first one is stopped here.
        server.stop();
        String regId = register(false);
        // When the ID is not marked as on the server, unregistration still reaches Unity but sends
        // no POST.
        GCMRegistrar.setRegisteredOnServer(app, false);
        unregister();
        assertEquals("GCMAndroidManager.onUnregistered: " + regId, lastLog("Unity"));
        assertNull(server.requests.poll());
    }

    @Test
    public void pushedMessageBecomesANotificationInTheBackground() {
        CommonUtilities.msgTitle = "News";
        // Cached importance makes checkAppIsForeground false, so the message is posted as a
        // notification.
        Start.setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Start.push(new Intent(GCMRegistrar.RECEIVE).putExtra("message", "Hello"));

        Notification notification = notifications().get(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationInTheForeground() {
        Start.setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Start.push(new Intent(GCMRegistrar.RECEIVE).putExtra("message", "Hello"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void errorsReachUnity() {
        // init sets the sender that the recoverable error's retry later carries as "42".
        gcm.init(false, "http://localhost/register", "http://localhost/unregister", "42", false);
        Start.push(new Intent(GCMRegistrar.REGISTRATION).putExtra("error", "INVALID_SENDER"));
        assertEquals("GCMAndroidManager.onError: Received error: INVALID_SENDER", lastLog("Unity"));
        Start.push(new Intent(GCMRegistrar.RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "4"));
        assertEquals("GCMAndroidManager.onDeletedMessages: Received deleted messages notification=4", lastLog("Unity"));

        Start.push(new Intent(GCMRegistrar.REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("GCMAndroidManager.onRecoverableError: Received recoverable error: SERVICE_NOT_AVAILABLE", lastLog("Unity"));
        // After the clock advances 3 seconds, a new registration request has been started but not
        // yet answered, so its sender extra can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("42", shadowOf(app).getNextStartedService().getStringExtra("sender"));
    }

    @Test
    public void destroyReleasesTheReceiverAndTheLibrary() throws IOException {
        // Called before any registration, so destroy must also work when nothing is set up.
        gcm.destroy();
        register(false);
        Intent display = new Intent(app.getPackageName() + ".DISPLAY_MESSAGE");
        assertTrue(shadowOf(app).hasReceiverForIntent(display));
        // Queues a 3-second retry, as in errorsReachUnity.
        Start.push(new Intent(GCMRegistrar.REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));

        gcm.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(display));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After destroy, the pending retry starts no service once its 3 seconds have passed.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
