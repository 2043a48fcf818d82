/*
 * Unity-facing singleton that configures and drives GCM registration for the current Unity
 * activity. init stores the server URLs, sender id and logging flag in CommonUtilities statics,
 * and setParams hands app details to ServerUtilities. registerGCM needs init first; it then checks
 * the device and manifest, listens for the app's DISPLAY_MESSAGE broadcast, and starts or
 * reconciles registration, with results arriving in GCMIntentService. destroy removes the receiver
 * and GCMRegistrar state, and openWebView separately launches WebViewActivity with a URL.
 */
package com.lantatra.GCM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.lantatra.Main.WebViewActivity;
import com.unity3d.player.UnityPlayer;

public class GCMUtilities {
	
	private static GCMUtilities _instance = null;

	public static GCMUtilities instance() {
		if (_instance == null) {
			_instance = new GCMUtilities();
		}
		return _instance;
	}

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
    
    public void setParams(String gameID, String marketID, String isPaid, String gameVer){
    	ServerUtilities.setParams(gameID, marketID, isPaid, gameVer);
    }
    
    public void init(boolean isBlueBerry, String register_server_url, String unregister_server_url, String sender_id, boolean logDebug){
    	CommonUtilities.useBlueBerryServer = isBlueBerry;
    	CommonUtilities.REGISTER_SERVER_URL = register_server_url;
    	CommonUtilities.UNREGISTER_SERVER_URL = unregister_server_url;
    	CommonUtilities.SENDER_ID = sender_id;
    	CommonUtilities.logDebug = logDebug;
    	if (CommonUtilities.logDebug) Log.i("GCMPlugin", "GCMUtilities init, : useBlueBerryServer:" + CommonUtilities.useBlueBerryServer + ",REGISTER_SERVER_URL:" + CommonUtilities.REGISTER_SERVER_URL + ",UNREGISTER_SERVER_URL:" + CommonUtilities.UNREGISTER_SERVER_URL + ",SENDER_ID:" + CommonUtilities.SENDER_ID);
    }
    
    public void registerGCM(){
    	// Throws a NullPointerException naming the value if init has not set it.
    	checkNotNull(CommonUtilities.REGISTER_SERVER_URL, "REGISTER_SERVER_URL");
		checkNotNull(CommonUtilities.UNREGISTER_SERVER_URL, "UNREGISTER_SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
    	GCMRegistrar.checkDevice(this.getActivity());
        GCMRegistrar.checkManifest(this.getActivity());
        
        this.getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter(this.getActivity().getPackageName() + ".DISPLAY_MESSAGE"));
        final String regId = GCMRegistrar.getRegistrationId(this.getActivity());
		// With no stored id, registration starts; a stored id that GCMRegistrar has not marked as
		// registered on the server is unregistered instead, which leads to
		// GCMIntentService.onUnregistered.
		if (regId.equals("")) {
			GCMRegistrar.register(this.getActivity(), CommonUtilities.SENDER_ID);
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(this.getActivity())) {
				GCMRegistrar.unregister(this.getActivity());
			}
		}
    }
    
    public void unregisterGCM(){
    	GCMRegistrar.unregister(this.getActivity());
    }
    
    public void destroy(){
    	try {
			// Any exception, such as the receiver never having been registered because registerGCM
			// was not called, is ignored so that GCMRegistrar is still cleaned up.
			this.getActivity().unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
		}
		GCMRegistrar.onDestroy(this.getActivity().getApplicationContext());
    }

    private void checkNotNull(Object reference, String name) {
    	if (reference == null) {
    		throw new NullPointerException(name);
    	}
    }
    
    public void openWebView(String url){
    	Intent i = new Intent(this.getActivity(), WebViewActivity.class);
    	i.putExtra("URL", url);
    	this.getActivity().startActivity(i);
    }
    
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
        }
    };
}
