/*
 * Stand-in for the Chance ads SDK (the "more games" ad wall): shows no ad.
 */
package com.chance.ads;

import android.content.Context;

public class MoreGameAd {

	public MoreGameAd(Context context) {
	}

	/** 不显示广告 */
	public void show() {
	}
}
