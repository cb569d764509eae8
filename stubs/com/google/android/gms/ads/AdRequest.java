/*
 * Stand-in for the Google Mobile Ads request (play-services-ads is not served here): an empty
 * request, since there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
