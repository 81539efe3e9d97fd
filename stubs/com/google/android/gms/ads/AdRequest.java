/*
 * Stand-in for the ad service's request (the ad service is not rebuilt).
 */
package com.google.android.gms.ads;

public class AdRequest {
	/** Test device id of the emulator. */
	public static final String a_4 = "emulator";

	public static final class Builder {
		/** Adds a test device; this stand-in serves no ads to any device. */
		public Builder b(String deviceId) {
			return this;
		}

		/**
		 * Holds none of the builder's settings, unlike the ad service's request.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
