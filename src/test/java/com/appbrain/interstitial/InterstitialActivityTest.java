/*
 * Drives the AppBrain dialog through AppBrainActivity. Each test launches it with fixed extras,
 * collects its TextViews in layout order with Start.texts, and checks the texts, colours, layout,
 * button effects and back-key timing. Outcomes are read from the activity's finishing state and
 * from the last AppBrain log through MainActivityTest.lastLog. The one test that changes the
 * shared SdkManager flag restores it in finally, so the change does not leak into later tests.
 */
package com.appbrain.interstitial;

import static com.lantatra.Main.MainActivityTest.lastLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.AppBrainActivity;
import com.lantatra.example.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    /**
     * Set by launch; pressBack and the assertions act on it.
     */
    private Activity dialog;

    private List<TextView> launch(boolean light) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppBrainActivity.class)
                .putExtra("light", light).putExtra("maybe", false).putExtra("ana", "test");
        // setup runs the full start-up, so the views are laid out before they are read. The tests
        // rely on the order title, body, Later, Yes.
        dialog = Robolectric.buildActivity(AppBrainActivity.class, intent).setup().get();
        return Start.texts(dialog.getWindow().getDecorView());
    }

    private void pressBack() {
        // An Activity acts on the back key at the up event after a tracked down event, so both
        // events are sent.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsTheDialogWithTheHighlightBehindYesWhichShowsOffers() {
        List<TextView> texts = launch(false);
        assertEquals("More free apps", texts.get(0).getText());
        assertEquals("Would you like to see more great apps? They are all free!", texts.get(1).getText());
        assertEquals("Later", texts.get(2).getText());
        assertEquals("Yes", texts.get(3).getText());
        assertEquals(0xffffffff, texts.get(0).getCurrentTextColor());

        View root = (View) texts.get(0).getParent();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // The title's parent is the root, whose LayerDrawable background holds the highlight at
        // layer 1. The bounds are read after one draw pass, and they are in the root's own
        // coordinates.
        Rect highlight = ((LayerDrawable) root.getBackground()).getDrawable(1).getBounds();
        View yes = texts.get(3);
        int[] yesCorner = new int[2];
        int[] rootCorner = new int[2];
        yes.getLocationInWindow(yesCorner);
        root.getLocationInWindow(rootCorner);
        // The root's window corner is subtracted to bring the Yes centre into root coordinates.
        // For example, Yes at x 300 with width 101 and the root at x 20 gives 300 + 50 - 20 = 330.
        // The tolerance of 1 absorbs rounding from the integer halving.
        assertEquals(yesCorner[0] + yes.getWidth() / 2 - rootCorner[0], highlight.centerX(), 1);
        assertEquals(yesCorner[1] + yes.getHeight() / 2 - rootCorner[1], highlight.centerY(), 1);

        texts.get(3).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("show offers", lastLog("AppBrain"));
    }

    @Test
    public void laterClosesWithoutOffers() {
        launch(false).get(2).performClick();
        assertTrue(dialog.isFinishing());
        // After Later, the last AppBrain log is still the SDK's init line, so no offers were
        // requested.
        assertEquals("init com.lantatra.GunStrike", lastLog("AppBrain"));
    }

    @Test
    public void backIsSwallowedInTheFirstOneAndAHalfSeconds() {
        launch(false);
        pressBack();
        assertFalse(dialog.isFinishing());
        // Advancing exactly 1500 ms is enough for the second press to close the dialog, so the
        // window ends at 1.5 seconds and includes that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pressBack();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void lightModeUsesDarkText() {
        assertEquals(0xff363636, launch(true).get(0).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "de-land")
    public void speaksTheDeviceLanguageSideBySideInLandscape() {
        List<TextView> texts = launch(false);
        assertEquals("Mehr kostenlose Apps", texts.get(0).getText());
        assertEquals("Später", texts.get(2).getText());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) texts.get(1).getParent()).getOrientation());
        // A language with no table falls back to English.
        assertEquals("Yes", LocalizedStrings.get(1, "fr"));
    }

    @Test
    public void onlyTheProguardWarningShowsWhenClassesLostTheirNames() {
        // With the flag false, the dialog shows a single TextView warning about proguard instead
        // of its usual texts.
        SdkManager.getInstance().proguardConfigured = false;
        try {
            List<TextView> texts = launch(false);
            assertEquals(1, texts.size());
            assertTrue(texts.get(0).getText().toString().contains("proguard"));
        } finally {
            SdkManager.getInstance().proguardConfigured = true;
        }
    }
}
