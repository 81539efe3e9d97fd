/*
 * Stand-in for the ad service's listener (the ad service is not rebuilt). a() is called when an
 * ad has loaded, which this stand-in never does.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {
	}
}
