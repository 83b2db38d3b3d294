package com.dalrolia.mobile.sdk;

/**
 * The SDK's shared state: login modes, the publisher settings filled by
 * GosuSDKUtils.loadPublisherInfor, and the signed-in user.
 */
public class GosuSDKConstant {

	// login modes (DialogLogin.showDialogLogin, DialogLinkAccount.showDialogLink)
	public static final int LOGIN_BY_DUO = 0;
	public static final int LOGIN_BY_GOSU = 1;
	public static final int LOGIN_BY_FACEBOOK = 2;
	public static final int LOGIN_BY_GOOGLEPLUS = 3;
	public static final int LOGIN_BY_REGISTRY = 4;
	public static final int LOGIN_BY_AVIO = 5;

	// publisher settings
	public static String providerid = "";
	/**
	 * These stay "" until loadPublisherInfor runs. They stay "" for any key missing from the file.
	 */
	public static String client_id = "";
	public static String faceapp_id = "";
	public static String application_id = "";
	public static String application_secret_key = "";
	public static String gcm_register_id = "";
	public static String google_analytics_id = "";

	// session
	public static String game_server = "";
	public static String sender_id = "";
	public static String userid = "";
	public static String username = "";
	public static String value_auth_code = "";
	public static int enablepayment;
	/**
	 * swapSize swaps these two so the larger one follows the current orientation.
	 */
	public static int sizeHeight, sizeWight;
	public static boolean isGuest, isLogin, isLink, flagplaynow;
}
