/*
 * Lazily created singleton whose initComunity passes the fixed app id to Config.saveUrl and writes
 * the corp id, community id and community name into the corpInfo preferences. App.onCreate calls
 * it on every launch, so these values overwrite whatever was stored before.
 */
package com.landerex;

import android.content.SharedPreferences;

import com.data.AppShare;

/**
 * 社区配置信息
 */
public class CommunityConfig {
	private static final String APP_ID = "100010";
	private static final String CORP_ID = "281";
	private static final String COMMUNITY_ID = "2";
	private static final String COMMUNITY_NAME = "丽城家园";
	private static CommunityConfig communityConfig;
	public static CommunityConfig getInstance() {
		if (communityConfig == null) {
			communityConfig = new CommunityConfig();
		}
		return communityConfig;
	}
	
	private CommunityConfig(){
		
	}
	
	public void initComunity(){
		Config.saveUrl(APP_ID);
		SharedPreferences.Editor editor = AppShare.getShare("corpInfo");
	    editor.putString("corpId", CORP_ID);
		editor.putString("communityId", COMMUNITY_ID);
	    editor.putString("communityName", COMMUNITY_NAME);
	    // commit writes synchronously, so the values are stored before App.onCreate goes on.
	    editor.commit();
	}
	
}
