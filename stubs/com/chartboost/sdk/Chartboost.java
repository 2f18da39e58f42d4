// Stand-in for the Chartboost interstitial SDK, which is not available here. It serves no ads:
// it keeps the cached locations and the one interstitial that shows, as its delegate allows.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();
	/**
	 * The location of the interstitial on screen, or null.
	 */
	public static String showing;

	/**
	 * Starts a fresh session: nothing is cached or showing.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		cached.clear();
		showing = null;
		delegate = null;
	}

	public static void setDelegate(ChartboostDelegate value) {
		delegate = value;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/**
	 * Closes a showing interstitial and reports the key as used.
	 */
	public static boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		showing = null;
		return true;
	}

	public static void setAutoCacheAds(boolean value) {
	}

	public static void setShouldPrefetchVideoContent(boolean value) {
	}

	public static void setShouldRequestInterstitialsInFirstSession(boolean value) {
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(String location) {
		if (delegate == null || delegate.shouldRequestInterstitial(location)) {
			cached.add(location);
		}
	}

	public static void showInterstitial(String location) {
		if (cached.contains(location) && (delegate == null || delegate.shouldDisplayInterstitial(location))) {
			cached.remove(location);
			showing = location;
		}
	}
}
