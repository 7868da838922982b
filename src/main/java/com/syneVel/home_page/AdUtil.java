/*
 * A lazily created singleton around MoreGameAd: addWanpuAd stores a new instance built from the
 * application context in the ad field, closeWanpuAd sets that field to null, and moregame builds a
 * fresh instance and calls show on it.
 */
package com.syneVel.home_page;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.chance.ads.MoreGameAd;

/**
 * 
 * 描述：广告工具类(广告SDK由 com.chance.ads.MoreGameAd 代替, 不显示广告)
 * 
 */
public class AdUtil {
	private static AdUtil instance;
	private MoreGameAd ad;

	public static AdUtil getInstance() {
		if (instance == null) {
			instance = new AdUtil();
		}
		return instance;
	}

	/** 在广告栏中显示广告 */
	public void addWanpuAd(Activity activity, LinearLayout adLayout) {
		ad = new MoreGameAd(activity.getApplicationContext());
	}

	/** 关闭广告 */
	public void closeWanpuAd(Context context) {
		ad = null;
	}

	/** 推荐应用 */
	public void moregame(Activity activity) {
		new MoreGameAd(activity.getApplicationContext()).show();
	}
}
