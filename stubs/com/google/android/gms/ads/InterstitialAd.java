/*
 * Stand-in for the Google Mobile Ads interstitial (play-services-ads is not served here, and an ad
 * service is not rebuilt). There is no ad server, so no ad ever loads: isLoaded() stays false and
 * show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
