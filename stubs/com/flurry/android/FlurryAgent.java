// Stand-in for the Flurry analytics SDK, which no registry reachable here serves. It sends nothing:
// each call writes one log line under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void setContinueSessionMillis(long millis)
	{
		Log.i(TAG, "continue session within " + millis + " ms");
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "start session " + apiKey + " in " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "end session in " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId)
	{
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
