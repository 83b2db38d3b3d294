/*
 * Fills GosuSDKConstant's publisher settings from an assets properties file. It keeps session
 * values in one private preferences file and builds the requests of each server call in three
 * forms. URL query strings go into page addresses, NameValuePair lists go to ServiceHelper.post
 * and get, and SOAP envelopes go to ServiceHelper.SoapAction. Builders read GosuSDKConstant and
 * the saved access token each time they are called. So loadPublisherInfor and the session fields
 * must be set first, or the requests carry empty strings. getSoapStatus reads the integer result
 * back out of a SOAP reply.
 */
package com.dalrolia.mobile.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helpers of the SDK: publisher settings, saved state, device identity, layout helpers and the
 * request parameters of each server call.
 */
public class GosuSDKUtils {

	/** Publisher settings shipped with the game (assets). */
	public static final String PUBLISHER_FILE = "gosu_publisher.properties";
	/**
	 * Every saved value below, from token to device id, lives in this one preferences file.
	 */
	private static final String PREFS = "gosu_sdk";
	/**
	 * Namespace put on each SOAP operation element that soap builds.
	 */
	private static final String SOAP_NS = "http://sdkws.game-portal.example/gWS.asmx/";

	public static void loadPublisherInfor(Context context) {
		// Stays empty when the asset is missing or unreadable; the error is only printed.
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open(PUBLISHER_FILE);
			p.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each setting falls back to "" when the file failed or lacks the key, overwriting any
		// value set earlier.
		GosuSDKConstant.providerid = p.getProperty("providerid", "");
		GosuSDKConstant.client_id = p.getProperty("client_id", "");
		GosuSDKConstant.faceapp_id = p.getProperty("faceapp_id", "");
		GosuSDKConstant.application_id = p.getProperty("application_id", "");
		GosuSDKConstant.application_secret_key = p.getProperty("application_secret_key", "");
		GosuSDKConstant.gcm_register_id = p.getProperty("gcm_register_id", "");
		GosuSDKConstant.google_analytics_id = p.getProperty("google_analytics_id", "");
	}

	/* saved state */

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void save(Context context, String key, String value) {
		// commit writes synchronously, so a read right after sees the new value.
		prefs(context).edit().putString(key, value).commit();
	}

	private static void save(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** The user last signed in on this device (its saved user name). */
	public static String getOldUser(Context context) {
		// Same value as getUserName; "" when nobody has signed in.
		return getUserName(context);
	}

	public static String getAccessToken(Context context) {
		return prefs(context).getString("access_token", "");
	}

	public static void saveAccessToken(Context context, String token) {
		save(context, "access_token", token);
	}

	public static String getUserName(Context context) {
		return prefs(context).getString("user_name", "");
	}

	public static void saveUserName(Context context, String name) {
		save(context, "user_name", name);
	}

	public static boolean getFlagInstalled(Context context) {
		return prefs(context).getBoolean("installed", false);
	}

	public static void saveFlagInstalled(Context context, boolean flag) {
		save(context, "installed", flag);
	}

	public static void saveFlagLogin(Context context, boolean flag) {
		save(context, "login", flag);
	}

	public static boolean getFlagNotif(Context context) {
		return prefs(context).getBoolean("notif", false);
	}

	public static void saveFlagNotif(Context context, boolean flag) {
		save(context, "notif", flag);
	}

	public static String getSenderID(Context context) {
		// Defaults to null, not "", unlike the other getters, so a caller can tell "never saved"
		// from an empty id.
		return prefs(context).getString("sender_id", null);
	}

	public static void saveSenderID(Context context, String id) {
		save(context, "sender_id", id);
	}

	/** ANDROID_ID, or an id made once for this installation when the device has none. */
	public static String getDeviceId(Context context) {
		// ANDROID_ID is used when present; the fallback below applies only when it is null or
		// empty.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = prefs(context).getString("device_id", "");
			if (id.length() == 0) {
				// A random UUID without dashes is 32 hex characters; the first 16 are kept,
				// matching a 64-bit ANDROID_ID's length. Saving it makes later calls return the
				// same id until app data is cleared.
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				save(context, "device_id", id);
			}
		}
		return id;
	}

	/** The line number, or null when it is unknown or not permitted. */
	public static String getPhoneNumber(Context context) {
		// The catch covers a SecurityException when the phone-state permission is missing, and a
		// failure with no telephony service.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null || number.length() == 0 ? null : number;
		} catch (Exception e) {
			return null;
		}
	}

	/* UI */

	/** Keeps the stored screen size in step with the current orientation. */
	public static void swapSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Swaps when the display's landscape-ness differs from the stored one. Example: stored
		// 1080 wide and 1920 high (portrait) while the display is 1920x1080 gives true != false,
		// so the fields become 1920 and 1080. Equal sides count as portrait on both sides.
		if ((dm.widthPixels > dm.heightPixels) != (GosuSDKConstant.sizeWight > GosuSDKConstant.sizeHeight)) {
			int w = GosuSDKConstant.sizeWight;
			GosuSDKConstant.sizeWight = GosuSDKConstant.sizeHeight;
			GosuSDKConstant.sizeHeight = w;
		}
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static String getGameName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static Drawable getGameIconDrawable(Context context) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	/* query strings */

	private static String enc(String s) {
		// The one-argument encode uses the platform default charset (UTF-8 on Android); spaces
		// become "+", and null becomes "".
		return URLEncoder.encode(s == null ? "" : s);
	}

	public static String getLoginparam(Context context) {
		// The returnURL and state are fixed; only client_id comes from the publisher settings.
		return "response_type=code&client_id=" + enc(GosuSDKConstant.client_id)
				+ "&returnURL=" + enc("http://sdkapp.example/") + "&state=gosusdk";
	}

	public static String getPaymentparam(Context context) {
		// The token comes from preferences and the server from GosuSDKConstant.game_server at the
		// time of the call.
		return "client_id=" + enc(GosuSDKConstant.client_id) + "&access_token=" + enc(getAccessToken(context))
				+ "&server_id=" + enc(GosuSDKConstant.game_server)
				+ "&returnURL=" + enc("http://sdkcallback.example/");
	}

	public static String getPaymentparam(Context context, String orderid) {
		// The order id goes after the shared parameters, as the last pair.
		return getPaymentparam(context) + "&order_id=" + enc(orderid);
	}

	public static String getCheckOutMobileparam(Context context, String data) {
		return "token=" + enc(data) + "&returnURL=" + enc("http://sdkreturn.example/");
	}

	/* request parameters */

	private static List<NameValuePair> params(String... kv) {
		// Takes alternating key and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key. Null values are sent as "".
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1] == null ? "" : kv[i + 1]));
		}
		return list;
	}

	public static List<NameValuePair> getparammregisbackground(Context context) {
		return params("client_id", GosuSDKConstant.client_id, "device_id", getDeviceId(context),
				"provider_id", GosuSDKConstant.providerid);
	}

	public static List<NameValuePair> getrqtokenparam(Context context, String code) {
		return params("grant_type", "authorization_code", "code", code, "client_id", GosuSDKConstant.client_id);
	}

	public static List<NameValuePair> getrefreshtokenparam(Context context) {
		return params("grant_type", "refresh_token", "access_token", getAccessToken(context),
				"client_id", GosuSDKConstant.client_id);
	}

	public static List<NameValuePair> getProfileParam(Context context) {
		return params("access_token", getAccessToken(context));
	}

	public static List<NameValuePair> getpaymentoathparam(Context context, String serviceid, String servicekey,
			String orderid, String orderinfor, int amount) {
		// The int amount is sent as its decimal text, e.g. 10000 becomes "10000"; the other
		// recharge builder takes it already as a String.
		return params("service_id", serviceid, "service_key", servicekey, "order_id", orderid,
				"order_info", orderinfor, "amount", "" + amount, "access_token", getAccessToken(context));
	}

	public static List<NameValuePair> getqueryorderparam(Context context, String serviceid, String servicekey,
			String orderid) {
		return params("service_id", serviceid, "service_key", servicekey, "order_id", orderid,
				"access_token", getAccessToken(context));
	}

	public static List<NameValuePair> getmobilerechargeparam(Context context, String orderid, String serviceid,
			String servicekey, String orderinfor, String amount) {
		return params("order_id", orderid, "service_id", serviceid, "service_key", servicekey,
				"order_info", orderinfor, "amount", amount, "access_token", getAccessToken(context));
	}

	public static List<NameValuePair> getparammworkcheckcallback(Context context, String transid) {
		return params("trans_id", transid, "access_token", getAccessToken(context),
				"server_id", GosuSDKConstant.game_server);
	}

	public static List<NameValuePair> getparamAppotapayment(Context context, String cardcode, String cardserial,
			String vendor) {
		// The state field carries the signed-in user id from GosuSDKConstant.userid.
		return params("card_code", cardcode, "card_serial", cardserial, "vendor", vendor,
				"state", GosuSDKConstant.userid);
	}

	public static List<NameValuePair> getparamAppotapaymentrecharge(Context context, String cardcode,
			String cardserial, String amount, String orderid) {
		return params("card_code", cardcode, "card_serial", cardserial, "amount", amount, "order_id", orderid,
				"access_token", getAccessToken(context), "server_id", GosuSDKConstant.game_server);
	}

	/** App360 payload: who is paid and for which server and order. */
	public static String setpayload(String orderid) {
		// Fields joined by "|", e.g. userid "u1", server "s1" and null order give "u1|s1|".
		return GosuSDKConstant.userid + "|" + GosuSDKConstant.game_server + "|" + (orderid == null ? "" : orderid);
	}

	/* SOAP */

	private static String soap(String op, String... kv) {
		// The operation name is both the body element and, with SOAP_NS, its namespace; element
		// names are inserted without escaping.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + op
				+ " xmlns=\"" + SOAP_NS + "\">");
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i + 1] == null ? "" : kv[i + 1];
			// "&" is replaced first so the entities added after it are not escaped twice. Example:
			// "a<b&c" becomes "a&lt;b&amp;c".
			v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			b.append("<").append(kv[i]).append(">").append(v).append("</").append(kv[i]).append(">");
		}
		return b.append("</").append(op).append("></soap:Body></soap:Envelope>").toString();
	}

	public static String getNotifparam(Context context) {
		// The pairs appear in the envelope in the order given here.
		return soap("GamerAllowNotification", "UserID", GosuSDKConstant.userid, "DeviceID", getDeviceId(context),
				"RegID", GosuSDKConstant.sender_id, "ProviderID", GosuSDKConstant.providerid);
	}

	public static String getInstallUserparam(Context context) {
		return soap("InstallationUser", "DeviceID", getDeviceId(context), "ClientID", GosuSDKConstant.client_id,
				"ProviderID", GosuSDKConstant.providerid);
	}

	public static String getInforparam(Context context) {
		return soap("AppOpenInfoReport", "UserID", GosuSDKConstant.userid, "UserName", GosuSDKConstant.username,
				"DeviceID", getDeviceId(context), "ProviderID", GosuSDKConstant.providerid,
				"OSVersion", Build.VERSION.RELEASE);
	}

	/** The integer in the result element of a SOAP reply; "0" when there is none. */
	public static String getSoapStatus(String response, String element) {
		// The element name goes into the pattern unquoted. Only the first match counts; it may be
		// negative and may have surrounding whitespace, e.g. "<R> -2 </R>" gives "-2", while a
		// non-integer body gives "0".
		Matcher m = Pattern.compile("<" + element + ">\\s*(-?\\d+)\\s*</" + element + ">").matcher(response);
		return m.find() ? m.group(1) : "0";
	}
}
