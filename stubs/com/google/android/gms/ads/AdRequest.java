// Stand-in for the Google Mobile Ads request and its builder; the stand-in AdView ignores it.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean value) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
