// Stand-in for the Google Mobile Ads listener: AdView calls onAdLoaded for each loaded ad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
