/*
 * Gathers device, app, carrier and network identifiers into static fields and reuses them to build
 * request parameter maps, to match a server list of promoted packages against installed launcher
 * apps, to record and consume clicked packages in a cache, and to post a user/device association
 * to a remote endpoint. requestGate369Connect must run first: it sets the app ID, keys and flags,
 * then the constructor stores the Context and runs init, which fills the static fields that
 * getURLParams, updateUserId and getDeviceID read. Almost all state is static, so each connect
 * call replaces the shared context and instance. The network reply reaches callers on the UI
 * thread through ResponseListener.
 */
package com.welsatra.advertiser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welsatra.advertiser.cache.CacheManager;
import com.welsatra.base.GSArray;
import com.welsatra.base.GSKeyNotFoundException;
import com.welsatra.base.GSLogger;
import com.welsatra.base.GSObject;
import com.welsatra.base.SigUtils;
import com.welsatra.socialize.android.ui.PluginPresentor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class Gate369Core 
{
	/**
	 * Callback for updateUserId: responseCode is 1 when the reply body parses as a JSON object and
	 * 0 otherwise, with a short failure message in the 0 case.
	 */
	public interface ResponseListener 
	{
		public void onResponse(int responseCode,String message);
	}
	
	/**
	 * Shared by every static helper and null until the first connect, so getDeviceID, runApp and
	 * getInstalledList require a connect call beforehand because they dereference it.
	 */
	private static Context context = null;
	/**
	 * Replaced on each requestGate369Connect; getInstance returns null until the first one.
	 */
	private static Gate369Core gate369Core = null;
	
	// gate369 tag
	private static final String GATE369_TAG = "Gate369Core";
	
	// storage for manifest connect flags
	private static Hashtable<String, String> connectFlags = null;
	// package manager for retrieving device information
	PackageManager packageManager;
	
	// connect flags
	public static final String[] 	FLAG_ARRAY = new String[] {};
	public static List<String> installedPackageNames = new ArrayList<String>(50);



	/**
	 * Filled by handleConnectResponse with the server entries whose package is installed; stays
	 * null until a non-empty list arrives and is replaced, not appended to, on each such response.
	 */
	public GSArray matchingPackageNames = null;
	
	/**
	 * Gates most diagnostic logging; some error logs and the first deviceID log are written
	 * regardless of this flag.
	 */
	public static boolean isDebugTag = true;
	
	// app
	private static String androidID = "";
	/**
	 * Chosen in init from the telephony ID, then the hardware serial, then a generated persistent
	 * ID; lowercased when it comes from telephony or serial, and null if the lookup threw.
	 */
	public static String deviceID = "";
	private static String sha2DeviceID = "";
	private static String macAddress = "";
	private static String sha1MacAddress = "";
	private static String serialID = "";
	public static String deviceModel = "";
	public static String deviceManufacturer = "";
	public static String deviceType = "";
	public static String deviceOSVersion = "";	
	public static String deviceCountryCode = "";
	private static String deviceLanguage = "";
	public static String appID = "";
	private static String appVersion = "";
	private static String libraryVersion = "";
	private static String deviceScreenDensity = "";
	private static String deviceScreenLayoutSize = "";
	private static String userID = "";
	private static String partnerId = "";
	private static String platformName = "";
	private static String carrierName = "";
	private static String carrierCountryCode = "";
	private static String mobileCountryCode = "";
	private static String mobileNetworkCode = "";
	private static String connectionType = "";
	private static String storeName = "";
	
	// secret key
	public static String secretKey = "";
	
	// api key
	public static String apiKey = "";
	
	// profile data
	private static String clientPackage = "";
	private static String referralURL = "";
	
	// api host
	public static String apiDomain = "api.bsgame.vn:8443";

	/**
	 * The Context is stored before init runs because init and every static helper read it from the
	 * static field.
	 */
	public Gate369Core(Context c)
	{
		// context
		context = c;
		
		// initialize
		init();
	}
	
	public static Gate369Core getInstance()
	{	
		return gate369Core;
	}
	
	public static void requestGate369Connect(Context context, String api_Key, String app_ID, String secret_Key)
	{
		requestGate369Connect(context, api_Key, app_ID, secret_Key, null);
	}
	
	/**
	 * The statics are assigned before construction so that init's logs and later calls already see
	 * the new app ID and flags; passing null flags makes init create an empty table.
	 */
	public static void requestGate369Connect(Context context, String api_Key, String app_ID, String secret_Key, Hashtable<String, String> flags)
	{
		appID = app_ID;  
		secretKey = secret_Key; 
		apiKey = api_Key;
		connectFlags = flags;
		gate369Core = new Gate369Core(context);
	}
	
	/**
	 * Return the context stored by Gate369Connect
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * Return general URL parameters specific to this device/environment
	 */
	public static GSObject getURLParams() {
		// get generic values
		GSObject _params = getGenericURLParams();
		
		// timestamp
		long currTime = System.currentTimeMillis()/1000;
		String timeStamp = currTime + "";
		safePut(_params, "timestamp", timeStamp, false);
		
		return _params;
	}	
	
	/**
	 * For a key, value pair add them into the map if certain checking are
	 * passed.
	 * @param map
	 * @param key
	 * @param value
	 * @param urlEncode
	 */
	public static void safePut(GSObject map, String key, String value, boolean urlEncode) {
		// A null or empty key or value is dropped, so unset device fields never appear as empty
		// parameters; with urlEncode both sides go through Uri.encode, e.g. "a b" becomes "a%20b".
		if (key != null && key.length() > 0 && value != null && value.length() > 0) {
			if (urlEncode)
				map.put(Uri.encode(key), Uri.encode(value));
			else
				map.put(key, value);
		}
	}	

	public static GSObject getGenericURLParams() {
		
		// Device parameters are built first and app_id is layered on, so callers that must not
		// send the app ID can use the private builder alone.
		GSObject _params = getParamsWithoutAppID();
		safePut(_params, "app_id", appID, false);
			
		return _params;
	}

	/**
	 * Generates a generic parameter object to send to the server consisting of android
	 * id, udid, and other device information
	 */
	private static GSObject getParamsWithoutAppID()
	{
		// Reads only the static fields init filled; called before init, every field is still empty
		// and safePut leaves the map empty.
		GSObject _params = new GSObject();

		// attach the android id
		safePut(_params, "android_id", androidID, false);
		
		safePut(_params, "udid", deviceID, false);
	
		if (macAddress != null && macAddress.length() > 0) {
			safePut(_params, "mac_address", macAddress, false);
		}
		
		if (serialID != null && serialID.length() > 0) {
			safePut(_params, "serial_id", serialID, false);
		}
		
		safePut(_params, "device_name", deviceModel, false);
		safePut(_params, "device_manufacturer", deviceManufacturer, false);
		safePut(_params, "device_type", deviceType, false);
		safePut(_params, "os_version", deviceOSVersion, false);
		safePut(_params, "country_code", deviceCountryCode, false);
		safePut(_params, "language_code", deviceLanguage, false);
		safePut(_params, "app_version", appVersion, false);
		safePut(_params, "library_version", libraryVersion, false);
		safePut(_params, "platform", platformName, false);
		if (carrierName.length() > 0) {
			safePut(_params, "carrier_name", carrierName, false); 
		}
		if (carrierCountryCode.length() > 0) {
			safePut(_params, "carrier_country_code", carrierCountryCode, false);
		}
		if (mobileCountryCode.length() > 0) { 
			safePut(_params, "mobile_country_code", mobileCountryCode, false);
		}
		if (mobileNetworkCode.length() > 0) {
			safePut(_params, "mobile_network_code", mobileNetworkCode, false);
		}
		// Density and layout size are sent only as a pair; one without the other sends neither.
		if (deviceScreenDensity.length() > 0 && deviceScreenLayoutSize.length() > 0) {
			safePut(_params, "screen_density", deviceScreenDensity, false);
			safePut(_params, "screen_layout_size", deviceScreenLayoutSize, false);
		}
		
		
		return _params;
	}

	// initialize android device parameters
	private void init() 
	{
		// Used both for manifest meta-data here and for the package version further down.
		packageManager = context.getPackageManager();
		
		try
		{
			// ensure a flags table exists
			if (connectFlags == null)
			{
				// Ensures the puts below never hit a null table when the caller passed no flags.
				connectFlags = new Hashtable<String, String>();
			}
			
			// initialize connect flags from Android manifest
			if (packageManager != null)
			{
				// GET_META_DATA is required for appInfo.metaData to be populated; a lookup failure
				// lands in the catch and only logs, so device collection in the next try still
				// runs.
				ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null)
				{
					for (String key : FLAG_ARRAY)
					{
						// parse for "tapjoy.KEY"
						Object tempValue = appInfo.metaData.get("tapjoy."+key);
						
						if (tempValue != null)
						{
							// toString turns numeric or boolean meta-data values into text before
							// they are stored.
							String value = tempValue.toString();
							if (value != null)
							{
								if(isDebugTag)
									GSLogger.i(GATE369_TAG, "Found manifest flag: "+key+", "+value);
								connectFlags.put(key, value);
							}
						}
					}
					
					if(isDebugTag)
						GSLogger.i(GATE369_TAG, "Metadata successfully loaded");
				}
				else
				{
					if(isDebugTag)
						GSLogger.i(GATE369_TAG, "No metadata present.");
				}
			}			
		}
		catch (Exception e)
		{
			GSLogger.e(GATE369_TAG, "Error reading manifest meta-data: " + e.toString());
		}
		
		// Any exception escaping this block logs once and leaves the remaining fields at their
		// earlier values, but the process monitor at the end still starts.
		try
		{
			// get androidID
			androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// package
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// versionName may be null, in which case safePut later omits app_version.
			appVersion = packageInfo.versionName;
			
			// additional static device properties
			deviceType = "android";
			platformName = "android";
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
			deviceOSVersion = android.os.Build.VERSION.RELEASE;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
			libraryVersion =  "0.5";
			
			// The same preferences file holds the saved real ID and the generated fallback;
			// getDeviceID reads the same file and key.
			SharedPreferences sprefs = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
					
			// get device id
			try
			{
				TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
				if (tManager != null)
				{
					// get deviceID
					deviceID = tManager.getDeviceId();
					
					// get carrier information
					carrierName = tManager.getNetworkOperatorName();
					carrierCountryCode = tManager.getNetworkCountryIso();
					
					// The operator string is MCC followed by MNC; MCC is three digits and MNC two
					// or three, hence lengths 5 or 6, e.g. "310260" splits into "310" and "260".
					if (tManager.getNetworkOperator() != null && (tManager.getNetworkOperator().length() == 5 || tManager.getNetworkOperator().length() == 6)) {
						mobileCountryCode = tManager.getNetworkOperator().substring(0, 3);
						mobileNetworkCode = tManager.getNetworkOperator().substring(3);
					}
					
				}
				
				boolean useNewDeviceID = false;
				GSLogger.i(GATE369_TAG, "deviceID: " + deviceID);
				
				// A missing telephony service leaves deviceID at its earlier value, "" on first
				// run, which falls into the empty branch below.
				if (deviceID == null)
				{
					GSLogger.e(GATE369_TAG, "Device id is null.");
					useNewDeviceID = true;
				}
				else if (deviceID.length() == 0 || deviceID.equals("000000000000000") || deviceID.equals("0"))
				{
					GSLogger.e(GATE369_TAG, "Device id is empty or an emulator.");
					useNewDeviceID = true;
				}
				else
				{
					// make it lowercase
					deviceID = deviceID.toLowerCase();
				}
				
				if(isDebugTag)
					GSLogger.i(GATE369_TAG, "ANDROID SDK VERSION: "+ Build.VERSION.SDK); 
				// Build.VERSION.SDK is the API level as text; from level 9 onward the serial is
				// read and may replace a rejected telephony ID.
				if( Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
				{
					if(isDebugTag)
						GSLogger.i(GATE369_TAG, "TRYING TO GET SERIAL OF 2.3+ DEVICE..."); 
					serialID = getSerial();
					// The serial replaces deviceID only when the telephony ID was rejected; a
					// usable telephony ID is kept, while the serial is still sent separately as
					// serial_id.
					if(useNewDeviceID)
					{
						deviceID= serialID;
					}					
					if(isDebugTag)
					{
						GSLogger.i(GATE369_TAG, "====================");
						GSLogger.i(GATE369_TAG, "SERIAL: deviceID: "+"["+deviceID +"]");
						GSLogger.i(GATE369_TAG, "====================");
					}					
					// Re-checks whichever value is now in deviceID; "unknown" is added because
					// that is what Build reports for an unavailable serial, and a good value
					// resets the flag to false.
					if (deviceID == null)
					{
						GSLogger.e(GATE369_TAG, "SERIAL: Device id is null.");
						useNewDeviceID = true;
					}
					else if (deviceID.length() == 0 || deviceID.equals("000000000000000") || deviceID.equals("0") || deviceID.equals("unknown"))
					{
						if(isDebugTag)
							GSLogger.e(GATE369_TAG, "SERIAL: Device id is empty or an emulator.");
						useNewDeviceID = true;
					}
					else
					{
						// make it lowercase
						deviceID = deviceID.toLowerCase();
						useNewDeviceID = false;
					}
				}
				
				// The fallback ID is generated once and persisted, so the same install keeps it
				// across launches.
				if (useNewDeviceID)
				{
					// NOTE: Generate the emulator's UDID using random seed algorithm and store it in a preferences file for persistence.
					StringBuffer buff = new StringBuffer();
					
					// initially mark it for an emulator
					buff.append("EMULATOR");
					
					// look for previously saved emulatorUDID
					String tempDeviceID = sprefs.getString("emulatorDeviceId", null);
					
					// A non-empty saved fallback is reused as is; only the first run generates
					// one.
					if (tempDeviceID == null || tempDeviceID.equals(""))
					{
						// random characters
						String randomSeedString =  "1234567890abcdefghijklmnopqrstuvw";
						
						int index = 0;

						// defining number of random characters to be used in the udid
						for (int i = 1; i <= 32; i++)
						{
							// temp ranges 0..99 and modulo 30 gives 0..29, so each of the 32
							// characters comes from the first 30 seed characters; the result is
							// "emulator" plus 32 characters, 40 in all after lowercasing.
							int temp = (int)(Math.random()*100);
							index = temp % 30;
							
							// adding in the character
							buff.append(randomSeedString.charAt(index));
						}
						
						// lowercase it
						deviceID = buff.toString().toLowerCase();
						// save temporary id
						SharedPreferences.Editor editor = sprefs.edit();
						editor.putString("emulatorDeviceId", deviceID);
						editor.commit();
					}					
					else
					{
						deviceID = tempDeviceID;
					}					
				}		
				else
				{
					// NOTE: Save the unique android id in a preferences file.
					SharedPreferences.Editor editor = sprefs.edit();
					// A usable real ID is persisted under "udid" so getDeviceID can recover it
					// later when the static field is null.
					editor.putString("udid", deviceID);
					editor.commit();
				}
				
			} catch (Exception e)
			{
				if(isDebugTag)
					GSLogger.e(GATE369_TAG, "Error getting deviceID. e: " + e.toString());
				// After a failure deviceID is null, so userID and the hash below are derived from
				// null.
				deviceID = null;
			}
			
			// userID takes deviceID only while it is still empty, so a value set earlier is kept.
			if (userID.length() == 0)
			{
				userID = deviceID;
			}
			
			// deviceID to sha2 hash
			sha2DeviceID = SigUtils.SHA256(deviceID);
			
			// mac address
			try
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null)
				{
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null)
					{
						// The MAC is uppercased before hashing so the SHA-1 does not depend on the
						// letter case the platform reports.
						macAddress = wifiInfo.getMacAddress();
						
						if (macAddress != null && macAddress.length() > 0)
						{
			                macAddress = macAddress.toUpperCase();
			            	sha1MacAddress = SigUtils.SHA1(macAddress);
						}						
					}				
				}						
			} catch (Exception mace)
			{
				if(isDebugTag)
				{
					GSLogger.e(GATE369_TAG, "Error getting device mac address: " + mace.toString());
				}
			}			
			
			clientPackage = context.getPackageName();
			
			if(isDebugTag)
			{
				GSLogger.i(GATE369_TAG, "APP_ID = " +"["+appID+"]");
				GSLogger.i(GATE369_TAG, "ANDROID_ID: " +"["+ androidID+"]");		
				GSLogger.i(GATE369_TAG, "CLIENT_PACKAGE = " +"["+clientPackage+"]");
				GSLogger.i(GATE369_TAG, "deviceID: " +"["+ deviceID+"]");
				GSLogger.i(GATE369_TAG, "sha2DeviceID: " +"["+ sha2DeviceID+"]");			
				GSLogger.i(GATE369_TAG, "serial_id: " +"["+ serialID+"]");
				GSLogger.i(GATE369_TAG, "mac_address: " + "["+macAddress+"]");
				GSLogger.i(GATE369_TAG, "sha1_mac_address: " +"["+ sha1MacAddress+"]");			
				GSLogger.i(GATE369_TAG, "deviceName: " +"["+ deviceModel+"]");
				GSLogger.i(GATE369_TAG, "deviceManufacturer: " + "["+deviceManufacturer+"]");
				GSLogger.i(GATE369_TAG, "deviceType: " +"["+ deviceType+"]");
				GSLogger.i(GATE369_TAG, "libraryVersion: " +"["+ libraryVersion+"]");
				GSLogger.i(GATE369_TAG, "deviceOSVersion: " + "["+deviceOSVersion+"]");			
				GSLogger.i(GATE369_TAG, "COUNTRY_CODE: " +"["+ deviceCountryCode+"]");
				GSLogger.i(GATE369_TAG, "LANGUAGE_CODE: " +"["+ deviceLanguage+"]");
				GSLogger.i(GATE369_TAG, "density: " + "["+deviceScreenDensity+"]");			
				GSLogger.i(GATE369_TAG, "screen_layout: " +"["+ deviceScreenLayoutSize+"]");
				GSLogger.i(GATE369_TAG, "carrier_name: " +"["+ carrierName+"]");
				GSLogger.i(GATE369_TAG, "carrier_country_code: " + "["+carrierCountryCode+"]");			
				GSLogger.i(GATE369_TAG, "mobile_country_code: " +"["+ mobileCountryCode+"]");
				GSLogger.i(GATE369_TAG, "mobile_network_code: " +"["+ mobileNetworkCode+"]");
				GSLogger.i(GATE369_TAG, "store_name: " + "["+storeName+"]");
				GSLogger.i(GATE369_TAG, "referralURL: " + "["+referralURL+"]");
			}
			
		} catch (Exception e)
		{
			if(isDebugTag)
			{
				GSLogger.e(GATE369_TAG, "Error initializing Tapjoy parameters. " + " e=" + e.toString());
			}
		}

		// Runs after all collection, whether or not the steps above failed.
		ProcessMonitorReceiver.startStop(context, true, "");
		
	}
	// The device's UDID (deviceID) used for UDIDs
	public static String getDeviceID()
	{
		// Falls back to the preferences copy only when the static is null, e.g. after init's
		// exception path; a fallback ID is not stored under this key, so that case can still
		// return null.
		String udid = deviceID;
		SharedPreferences sprefs = context.getSharedPreferences("tjcPrefrences",Context.MODE_PRIVATE);
		if(udid==null)
		{
			udid = sprefs.getString("udid", null);
		}		
		return udid;
	}
	public static String getSerial()
	{
		String mySerial = null;
		try
		{
			// Build.SERIAL is read through reflection; any failure is logged and null is returned,
			// which init treats as an unusable ID.
			final Class<?> buildClass = Class.forName("android.os.Build");
			final Field serial = buildClass.getDeclaredField("SERIAL");
			if (!serial.isAccessible())
				serial.setAccessible(true); // turn off access check for private
			mySerial = serial.get(Build.class).toString();
			if(isDebugTag)
			{
				GSLogger.i(GATE369_TAG, "serial: " + mySerial);
			}		
		} 
		catch(Exception e)
		{
			if(isDebugTag)
			{
				GSLogger.e(GATE369_TAG, e.toString());
			}
		}
		return mySerial;
	}

	/**
	 * Parse failures are only printed, so matchingPackageNames keeps its earlier value.
	 */
	public void handleConnectResponse(String responseBody)
	{
		try 
		{
			handleConnectResponse(new GSObject(responseBody));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Two cache entries are written: the package name itself, consumed by checkClickedPackage, and
	 * a "_time" entry carrying the open time, which getTimeopen looks up by package name plus
	 * "_time".
	 */
	public void addClickedPackage(String cppackagename, String timeopen)
	{
		if(context != null)
		{
			try 
			{
				CacheManager.cacheRequest(cppackagename, context, "369ClickedOfflineLog");
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			try 
			{
				CacheManager.cacheRequest(cppackagename + "_time" + '|' + timeopen, context, "369ClickedOfflineLog");
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Assumes context is set; the lookup key must match the "_time" suffix written by
	 * addClickedPackage.
	 */
	public String getTimeopen(String cppackagename, String cacheName)
	{
		Map<String, String> clickedPackageNames = CacheManager.getCachedRequests(context, cacheName);
		return clickedPackageNames.get(cppackagename + "_time");
	}
	
	public boolean checkClickedPackage(String cppackagename)
	{
		if(context != null)
		{
			try 
			{
				Map<String, String> clickedPackageNames = CacheManager.getCachedRequests(context, "369ClickedOfflineLog");
				if (clickedPackageNames.size() > 0)
				{
					for (Map.Entry<String, String> entry : clickedPackageNames.entrySet()){
			              String item = entry.getValue();
			              // The first case-insensitive match is deleted from the cache, so each
			              // stored click is consumed by one successful check. An exception
			              // returns false.
			              if (cppackagename.compareToIgnoreCase(item) == 0){
			            	  CacheManager.deleteRequest(entry.getKey(), context, "369ClickedOfflineLog");
			            	  return true;
			              }
			          }
					return false;
				}
				else
				{
					
					return false;
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * FLAG_SYSTEM is set for apps installed on the system image, so those launchers are left out
	 * of the installed list.
	 */
	private static boolean isSystemPackage(ResolveInfo resolveInfo) {  
	    return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);  
	}
		
	/**
	 * The first case-insensitive match is removed before returning, and returning right after the
	 * removal ends the iteration; a package the server lists twice but installed once therefore
	 * matches only once.
	 */
	private boolean checkExistPackage(List<String> installedPackageNames, String packageName){
		boolean exist = false;
		for (String item : installedPackageNames){
            if (item.compareToIgnoreCase(packageName) == 0){
      	    	installedPackageNames.remove(item);
      	    	exist = true;
      	    	return exist;
            }
        }
		return exist;
	}
	
	/**
	 * Collects non-system apps with a launcher activity; an app with several launcher activities
	 * appears once per activity.
	 */
	private static ArrayList<String> getInstalledList(){
		List<String> installedPackageNames = new ArrayList<String>(50);
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> lRI = context.getPackageManager().queryIntentActivities(mainIntent, 0);
	    for( ResolveInfo ri : lRI){
            if(!isSystemPackage(ri)){
            	installedPackageNames.add(ri.activityInfo.packageName);
            }
        }	    
	    return (ArrayList)installedPackageNames;
	}
	
	public static void runApp(String packageName) 
	{  
	  Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
	  if (i != null)
	  {
		  i.addCategory(Intent.CATEGORY_LAUNCHER);
		  context.startActivity(i); 
	  }
	  
	}
	
	/**
	 * Each name is wrapped under the same key the server list uses, so both lists share one entry
	 * shape.
	 */
	public static GSArray getInstalledPackage()
	{
		GSArray installedPackageNamesJSON = new GSArray();
		List<String> installedPackageNames = getInstalledList();
		for(String item : installedPackageNames){
			GSObject obj = new GSObject();
			obj.put("app_cp_package_name", item);
			installedPackageNamesJSON.add(obj);
		}
		return installedPackageNamesJSON;
	}
	
	private void handleConnectResponse(GSObject jsonResponse)
	{
		if(jsonResponse!=null)
		{
			try
			{       						
				// Expects the reply's "data" array of objects carrying app_cp_package_name; a
				// missing array throws into the outer catch and nothing changes.
				GSArray gamelist = jsonResponse.getArray("data");
												
				
				if(gamelist!=null&&gamelist.length()>0)
				{ 					
					matchingPackageNames = new GSArray();
					
					// A fresh list is fetched per response because checkExistPackage removes
					// entries as they match.
					List<String> installedPackageNames = getInstalledList();
					
					for(int i=0;i<gamelist.length();i++)
					{
						GSObject obj = gamelist.getObject(i);
						
						try
						{
							String comparePackage = obj.getString("app_cp_package_name");
							if(isDebugTag)
								Log.i(GATE369_TAG, obj.getString("app_cp_package_name"));
							
							if (checkExistPackage(installedPackageNames, comparePackage))
							{
								matchingPackageNames.add(obj);
							}
						}
						catch (GSKeyNotFoundException e) 
						{
							Log.i(GATE369_TAG, obj.toJsonString());
							e.printStackTrace();
						}
						
					}
				}
			}
	        catch(Exception e)
	        {
	            e.printStackTrace();

	        }
		}
	}
	
	public static void updateUserId(final String uid, final ResponseListener listener)
	{
		try
		{
			// Built from the statics init filled, so calling this before connect sends empty or
			// null device fields.
			final GSObject params = new GSObject();
			
			params.put("userId", uid);
			params.put("deviceId", deviceID);
			params.put("appId", appID);
			params.put("devicename", deviceManufacturer);
			params.put("devicemodel", deviceModel);
			params.put("deviceos", deviceType);
			params.put("osversion", deviceOSVersion);
			params.put("devicecountry", deviceCountryCode);
			
			final String protocol = "https";
			
			// The host and port come from apiDomain, and the scheme is fixed to https.
			final String reportURL = String.format("%s://%s/gate369/api/device/updateUserDeviceInfo", protocol, apiDomain);
				
				new AsyncTask<String, Void, String>(){
					@Override
                    protected  String doInBackground(String[] url)
                    {
						HttpClient httpClient;
						// Because protocol is fixed, the client from getNewHttpClient is always
						// used here.
						if(protocol.equals("https"))
							httpClient = getNewHttpClient();
						else
							httpClient = new DefaultHttpClient();
						
                        final HttpPost httppost = new HttpPost(url[0]);

                        String r = "";
                        try 
                        {
							StringEntity	strentity = new StringEntity(params.toString(), "UTF-8");
							strentity.setContentType("application/json");
							httppost.setEntity(strentity);
							final HttpResponse response = httpClient.execute(httppost);
							final HttpEntity entity = response.getEntity(); 
							// An accepted request with no entity is treated as an empty JSON object. A refused
							// or failed one leaves r empty, which does not parse below.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
								r = entity!=null? EntityUtils.toString(entity) : "{}"; 
							
                        } 
                        catch (Exception e) 
                        {
                            // An exception or a non-200 status leaves r empty, which fails the
                            // parse in onPostExecute.
                            Log.e(GATE369_TAG, "Error reporting gamelist"); 
                        }
                        return r;
                    }

                    @Override
                    protected void onPostExecute(String response) 
                    {
                    	try
                    	{
                    		// validates that the response parses as JSON
                    		new GSObject(response); 
                    		// Success means only that the body parsed; its content is not
                    		// inspected.
                    		if (listener != null){
                    			listener.onResponse(1,"");
                    		}							
						}
                    	catch(Exception ex)
                    	{
                    		ex.printStackTrace(); 
                    		if (listener != null){
                    			listener.onResponse(0,"Update User ID fails!!");
                    		}
                    	}
                    	
					}

				}.execute(reportURL);
			 
		}
		catch(Exception ex)
		{
			// Covers failures before the task starts, reported synchronously with code 0.
			if (listener != null){
    			listener.onResponse(0,"Wrong parameters!!");
    		}
		}
	}
	
	public static void showOfferwallScreen()
	{
		PluginPresentor.show("gamelist", null, null, null);
	}
	
	 /**
	  * Builds a client on the platform's default SSL socket factory with HTTP/1.1 and UTF-8; if
	  * construction throws, a plain DefaultHttpClient with its own default schemes is returned
	  * instead.
	  */
	 public static HttpClient getNewHttpClient() {
	        try {
	            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	            HttpParams params = new BasicHttpParams();
	            
	            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	            HttpProtocolParams.setContentCharset(params, "UTF-8");
	            
	            SchemeRegistry registry = new SchemeRegistry();
	            // These ports apply only when a URL carries no explicit port; the updateUserId URL
	            // includes one from apiDomain.
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
	            registry.register(new Scheme("https", sf, 8443));

	            // A thread-safe connection manager is created on every call, so connections are
	            // pooled only within one returned client.
	            ClientConnectionManager ccm = new  ThreadSafeClientConnManager(params, registry);
	            
	            return new DefaultHttpClient(ccm, params);
	        } catch (Exception e) {
	            return new DefaultHttpClient();
	        }
	    }
	
}
