/*
 * Stand-in for the ad SDK's host activity (the SDK can't be had here): it creates the "more
 * apps" dialog's delegate and hands it onCreate and onKeyDown.
 */
package com.appbrain;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.appbrain.interstitial.InterstitialActivity;

public class AppBrainActivity extends Activity {

    private ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new InterstitialActivity(this);
        delegate.onCreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }
}
