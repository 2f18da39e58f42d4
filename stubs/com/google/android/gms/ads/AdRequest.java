// Stand-in for the Google Mobile Ads request and its builder; the stand-in AdView ignores it.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	final List<String> testDevices;
	final boolean childDirected;

	AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		childDirected = builder.childDirected;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();
		private boolean childDirected;

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean value) {
			childDirected = value;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
