/*
 * Unity host activity that publishes itself through the static instance on creation and can keep
 * the Unity player running after it is paused.
 */
package com.lantatra.Main;

import android.os.Bundle;

import com.prime31.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    public static MainActivity instance = null;

	private boolean needPause = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

	public void setPaused(boolean _needPause){
		needPause = _needPause;
	}

    @Override
    public void onPause() {
		super.onPause();

		// With needPause set false through setPaused, the player is resumed right after pausing,
		// unless the activity is finishing.
		if (!needPause && !isFinishing()) {
			mUnityPlayer.resume();
		}
    }
}
