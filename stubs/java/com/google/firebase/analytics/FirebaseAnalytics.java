// Stand-in for Firebase Analytics (a cloud service): records the screen locally, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private boolean enabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Held only in memory, so each process starts enabled; the real setting persists across app
	 * sessions.
	 */
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		if (enabled) {
			Log.d("FirebaseAnalytics", "screen " + screenName + " (" + screenClassOverride + ")");
		}
	}
}
