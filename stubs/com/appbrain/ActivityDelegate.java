/*
 * Stand-in for the ad SDK's activity delegate (the SDK can't be had here): a screen that the
 * SDK's host activity, AppBrainActivity, creates and hands its activity's events.
 */
package com.appbrain;

public abstract class ActivityDelegate {

    public abstract void onCreate();

    /** Answers true where the key was handled. */
    public boolean onKeyDown(int keyCode) {
        return false;
    }
}
