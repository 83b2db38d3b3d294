/*
 * Holds process-wide static fields that several classes read and write directly. Nothing
 * synchronizes or wraps them, so any class may change a value at any time and readers see whatever
 * was last stored. Non-final fields start empty, zero or null until something assigns them. The
 * final ones are fixed constants for the carrier, game id, push sender, page addresses, dialog
 * text and the tool list.
 */
package com.melritor.common;

/**
 * Settings and state shared by SzGmActivity, EventHandler, C2dmReceiver and PortrissKUtil.
 */
public class StaticClass {
	/**
	 * Stays null until some class assigns it, so any use before then sees null.
	 */
	public static EventHandler eventHandler;
	public static SzGmActivity GMActivity;

	// saved in SzGmActivity's preferences
	public static int Play = 0;
	public static int chkAgree = 0;
	public static int chkReview = 0;
	public static int chkUpdate = 0;
	public static String numBanner = "";

	public static String sMinno = "";
	public static int ORIENTATION = 0;	// 0 landscape, 1 portrait
	public static int current = 0;		// CommonView page: 0 agree, 1 review, 2 charge

	public static final String CARRIER = "GM";
	public static final String GAMEID = "oppatank";

	// C2DM
	public static String PUSHID = "";
	public static final String PUSH_SENDER = "oppatank.push@push.example";
	public static final String PUSH_TICKER = "\uc624\ube60\ud0f1\ud06c \uc0c8 \uc18c\uc2dd";

	// pages shown by EventHandler
	public static final String NOTICE_URL = "http://push.example/mk/notice.jsp";
	public static final String CHARGE_URL = "http://push.example/mk/charge.jsp";
	public static final String REVIEW_URL = "http://push.example/mk/review.jsp";
	public static final String AGREE_URL = "http://push.example/mk/agree.jsp";

	public static final String AGREE_TITLE = "\ud478\uc2dc \uc54c\ub9bc \uc218\uc2e0 \ub3d9\uc758";
	public static final String AGREE_MSG = "\uc774\ubca4\ud2b8\uc640 \uacf5\uc9c0 \uc54c\ub9bc\uc744 \ubc1b\uc73c\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
	public static final String ROOTING_TITLE = "\uc54c\ub9bc";
	public static final String ROOTING_MSG = "\uac8c\uc784 \ud574\ud0b9 \ud234\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc5b4 \uac8c\uc784\uc744 \uc2e4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

	// KakaoLink
	public static String strAppId = "";
	public static String strAppName = "";
	public static String strURL = "";
	public static String strMsg = "";
	/**
	 * Final, unlike the other link fields, so this version string never changes at run time.
	 */
	public static final String strAppVer = "1.0";

	/**
	 * Left null until assigned, and a reader taking the image url at [1] needs at least two
	 * entries.
	 */
	public static String[] BannerData;	// [0] banner name, [1] image url

	// rooting and game hacking tools
	public static final String[] tool = {
		"com.noshufou.android.su",
		"eu.chainfire.supersu",
		"com.cih.game_cih",
		"cn.maocai.gamekiller",
		"org.sbtools.gamehack",
	};
}
