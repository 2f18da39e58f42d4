// Stand-in for the Chartboost delegate: the stand-in Chartboost asks it before caching or
// showing an interstitial.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}

	public boolean shouldRequestInterstitial(String location) {
		return true;
	}

	public boolean shouldRequestMoreApps(String location) {
		return true;
	}
}
