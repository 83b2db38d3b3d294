package com.melritor.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * KakaoLink: shares a message with a link through the KakaoTalk app (kakaolink://sendurl).
 */
public class KakaoLink {
	private static final String KAKAO_LINK_URL = "kakaolink://sendurl";
	private static final String API_VER = "2.0";

	private Context context;
	private String params;

	public KakaoLink(Context context, String url, String appId, String appVer, String msg, String appName, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		// Each value is URL-encoded; a null argument throws. apiver and type are fixed and added
		// unencoded.
		params = "url=" + URLEncoder.encode(url, encoding)
				+ "&msg=" + URLEncoder.encode(msg, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding)
				+ "&apiver=" + API_VER + "&type=link";
	}

	/** true when an app on the device (KakaoTalk) takes the share intent */
	public boolean isAvailable() {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
		// startActivity needs.
		return !context.getPackageManager().queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		// A new intent for each call, with the share as its data URI.
		return new Intent(Intent.ACTION_SEND, Uri.parse(KAKAO_LINK_URL + "?" + params));
	}
}
