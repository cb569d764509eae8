/*
 * Stand-in for the Google Mobile Ads banner view (play-services-ads is not served here, and an ad
 * service is not rebuilt). There is no ad server: a request is taken and nothing ever loads, so
 * the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
