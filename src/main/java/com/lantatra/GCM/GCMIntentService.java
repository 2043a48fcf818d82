/*
 * Handles GCM callbacks for registration, unregistration, messages, deleted messages and errors,
 * forwarding all but messages as strings to the Unity object GCMAndroidManager through
 * UnitySendMessage. Registration changes are also passed to the app server through
 * ServerUtilities. The text of an incoming message goes to CommonUtilities.generateNotification
 * only while the app is not in the foreground.
 */
package com.lantatra.GCM;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMPlugin";

	public GCMIntentService() {
		// SENDER_ID is read when the service is constructed, so GCMUtilities.init must set it
		// before this point.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (CommonUtilities.logDebug) Log.i(TAG, "Device registered: regId = " + registrationId);
		
		UnityPlayer.UnitySendMessage("GCMAndroidManager", "onRegistered", registrationId);
		ServerUtilities.register(context, registrationId, false);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (CommonUtilities.logDebug) Log.i(TAG, "Device unregistered");
		
		UnityPlayer.UnitySendMessage("GCMAndroidManager", "onUnregistered", registrationId);
		
		// The server is called only when GCMRegistrar reports a server-side registration;
		// otherwise nothing follows the Unity message except an optional log line.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			if (CommonUtilities.logDebug) Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Messages are never sent to Unity; while the app is in the foreground, nothing follows
		// the optional log line.
		String message = intent.getStringExtra("message");
		if (CommonUtilities.logDebug) Log.i(TAG, "Received message=" + message);
		
		boolean isForeground = CommonUtilities.checkAppIsForeground(context);
		if (!isForeground)
		{
			CommonUtilities.generateNotification(context, message, CommonUtilities.msgTitle);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) { 
		if (CommonUtilities.logDebug) Log.i(TAG, "Received deleted messages notification=" + total);
		
		UnityPlayer.UnitySendMessage("GCMAndroidManager", "onDeletedMessages", "Received deleted messages notification=" + total);
	}

	@Override
    public void onError(Context context, String errorId) {
        if (CommonUtilities.logDebug) Log.i(TAG, "Received error: " + errorId);
        
        UnityPlayer.UnitySendMessage("GCMAndroidManager", "onError", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	if (CommonUtilities.logDebug) Log.i(TAG, "Received recoverable error: " + errorId);
    	
        UnityPlayer.UnitySendMessage("GCMAndroidManager", "onRecoverableError", "Received recoverable error: " + errorId);
        
        // Unity is told of the error, but whether GCM retries is left to the base class's return
        // value.
        return super.onRecoverableError(context, errorId);
    }
}
