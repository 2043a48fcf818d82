/*
 * Sends this device's push registration ID to a backend as HTTP form POSTs and records the outcome
 * with GCMRegistrar. register builds one of two parameter sets, chosen by
 * CommonUtilities.useBlueBerryServer, then calls post repeatedly with exponential backoff until it
 * succeeds. unregister in the useBlueBerryServer mode only clears the local flag; otherwise it
 * posts the ID to the unregister URL. The static values set by setParams are shared by every later
 * register call, so setParams must run first for them to differ from their defaults.
 */
package com.lantatra.GCM;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.lantatra.GunStrike.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities 
{
	/**
	 * Upper bound on POST attempts in register; the final failure ends the loop without sleeping.
	 */
	private static final int MAX_ATTEMPTS = 5;
	/**
	 * Base delay before the first retry; register adds up to 999 ms of random jitter and doubles
	 * the delay after each failed attempt.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Defaults sent in the useBlueBerryServer register body until setParams replaces them; being
	 * static, one replacement affects all later registrations.
	 */
	private static String _gameID = "1000";
	private static String _marketID = "0";
	private static String _isPaid = "0";
	private static String _gameVer="10";

	/**
	 * Overwrites all four values with no checks; a null passed here reaches post, which writes it
	 * as the literal text null.
	 */
	public static void setParams(String gameID, String marketID, String isPaid, String gameVer) 
	{
		ServerUtilities._gameID = gameID;
		ServerUtilities._marketID = marketID;
		ServerUtilities._isPaid = isPaid;
		ServerUtilities._gameVer=gameVer;
	}
	
	/**
	 * Register this account/device pair within the server.
	 * 
	 * @return whether the registration succeeded or not.
	 */
	public static boolean register(final Context context,final String regId, final boolean reRegister) 
	{
	    // Returns true as soon as one POST answers 200, and false after MAX_ATTEMPTS failures or
	    // when a backoff sleep is interrupted.
	    if(CommonUtilities.logDebug) Log.i("GCMPlugin","registering device (regId = " + regId + ")");
		String serverUrl = CommonUtilities.REGISTER_SERVER_URL;
		Map<String, String> params = null; 
		
		// In this mode the body carries game and device fields with the push ID under the key
		// pushID; otherwise only regId is sent.
		if(CommonUtilities.useBlueBerryServer) 
		{			
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			// getLine1Number can yield null when the number is unknown, and post then writes
			// phoneNum=null.
			String _phoneNum = tm.getLine1Number(); 
		    String _phoneModel = Build.MODEL;
		    
		    params = new HashMap<String, String>();
		    
		    params.put("gameID", _gameID);			 
		    params.put("marketID", _marketID);
		    params.put("isPaid", _isPaid);
		    params.put("phoneNum", _phoneNum);					//user's phone number
			params.put("phoneModel", _phoneModel);				//user's phone model
		    params.put("pushID", regId);						//GCM successful registed pushID
		    params.put("gameVer", _gameVer);
		    
		    if(CommonUtilities.logDebug) Log.i("GCMPlugin","register params: gameID=" + _gameID + ",marketID=" + _marketID + ",isPaid=" +  _isPaid + ",phoneNum=" + _phoneNum + ",_phoneModel=" + _phoneModel + ",gameVer=" + _gameVer + ",pushID=" + regId);
		}
		else 
		{
			params = new HashMap<String, String>();
		    params.put("regId", regId);
		}
		
		// Example: with a jitter of 500 the waits between the five attempts are 2500, 5000, 10000
		// and 20000 ms, at most about 37.5 s in total.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		
		for (int i = 1; i <= MAX_ATTEMPTS; i++) 
		{
			if(CommonUtilities.logDebug) Log.d("GCMPlugin", "Attempt #" + i + " to register");
			try 
			{
				if(CommonUtilities.logDebug)
				{
					String message = context.getString(R.string.server_registering, i, MAX_ATTEMPTS);
			        Log.i("GCMPlugin",message);
				}
		        
				post(serverUrl, params);
				// With reRegister true the stored registered-on-server flag is left untouched;
				// only a first registration sets it.
				if(!reRegister) GCMRegistrar.setRegisteredOnServer(context, true);
				
				if(CommonUtilities.logDebug)
				{
					String message = context.getString(R.string.server_registered);
		            Log.i("GCMPlugin",message);
				}
				
			    return true;
			} 
			catch (IOException e) 
			{
				// Here we are simplifying and retrying on any error.
				if(CommonUtilities.logDebug) Log.e("GCMPlugin","Failed to register on attempt " + i,e);
				// There is no sleep after the last attempt; control falls through to the error log
				// and returns false.
				if (i == MAX_ATTEMPTS) 
				{
					break;
				}
				try 
				{
					if(CommonUtilities.logDebug) Log.d("GCMPlugin","Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} 
				catch (InterruptedException e1)
				{
					if(CommonUtilities.logDebug) Log.d("GCMPlugin", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt status that catching the exception cleared, so
					// callers can still see it.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}

		if(CommonUtilities.logDebug)
		{
			String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
	        Log.i("GCMPlugin",message);
		}
		
		return false;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId) 
	{
		if(CommonUtilities.logDebug) Log.i("GCMPlugin","unregistering device (regId = " + regId + ")");
		
		// This mode contacts no server and only clears the local flag.
		if(CommonUtilities.useBlueBerryServer)
		{
			GCMRegistrar.setRegisteredOnServer(context, false);
			if(CommonUtilities.logDebug)
			{
				String message = context.getString(R.string.server_unregistered);
		        Log.i("GCMPlugin",message);
			}
		}
		else
		{
			String serverUrl = CommonUtilities.UNREGISTER_SERVER_URL;
			Map<String, String> params = new HashMap<String, String>();
			params.put("regId", regId);
			try 
			{
				post(serverUrl, params);
				// The flag is cleared only after a successful POST; on IOException it stays set
				// and the failure is just logged, with no retry.
				GCMRegistrar.setRegisteredOnServer(context, false);
				if(CommonUtilities.logDebug)
				{
					String message = context.getString(R.string.server_unregistered);
			        Log.i("GCMPlugin",message);
				}
			} 
			catch (IOException e) 
			{
				if(CommonUtilities.logDebug) 
				{
					String message = context.getString(R.string.server_unregister_error);
			        Log.i("GCMPlugin",message);
				}
			}
		}
	}

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 * 
	 * @throws IOException
	 *             propagated from POST.
	 */
	private static void post(String endpoint,Map<String, String> params) throws IOException 
	{
		// A malformed URL becomes an unchecked IllegalArgumentException, which register's
		// IOException handler does not catch, so it reaches the caller.
		URL url;
		try 
		{
			url = new URL(endpoint);
		} 
		catch (MalformedURLException e) 
		{
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		
		// constructs the POST body using the parameters
		while (iterator.hasNext()) 
		{
			Map.Entry<String, String> param = iterator.next();
			String value = param.getValue();
			// Only values are URL-encoded and keys are appended raw. Pair order follows HashMap
			// iteration; for example, a single regId of abc gives regId=abc.
			bodyBuilder.append(param.getKey()).append('=').append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
			if (iterator.hasNext()) 
			{
				bodyBuilder.append('&');
			}
		}
		
		String body = bodyBuilder.toString();
		
		if(CommonUtilities.logDebug) Log.v("GCMPlugin", "Posting '" + body + "' to " + url);
		// The length of these bytes fixes the streamed content length set below, so the body must
		// not change after this point.
		byte[] bytes = body.getBytes();
		
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an IOException, which
			// register treats as a retryable failure.
			if (status != 200) 
			{
				throw new IOException("Post failed with error code " + status);
			}
		} 
		finally 
		{
			// Runs on success and on every exception, so a failed attempt does not leave its
			// connection open.
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
	}
}
