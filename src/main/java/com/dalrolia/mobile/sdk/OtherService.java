/*
 * Runs the SDK's side services around one Context: Facebook sharing, requests and logout, install
 * and app-open reports, push registration, analytics, and two card-payment flows. Almost every
 * task is an AsyncTask. Its doInBackground posts to a web service and stores the raw reply in the
 * shared ws_result field, and its onPostExecute parses that reply on the UI thread. In the
 * mWorkCard flows, a successful card request stores transid and then, after 5 s, starts a query
 * task that re-queues itself every 5 s until the status is 1 or -4. Login-side reporting chains
 * the same way: the profile report leads to push registration when that is not yet flagged, and
 * both branches end in onLoginSuccessful and an analytics hit.
 */
package com.dalrolia.mobile.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrolia.mobile.sdk.DialogLogin.OnLoginListener;
import com.dalrolia.mobile.sdk.DialogPayment.OnPaymentListener;
import com.dalrolia.mobile.sdk.DialogPaymentOauth.OnPaymentOauthListener;
import com.dalrolia.mobile.sdk.facebook.AsyncFacebookRunner;
import com.dalrolia.mobile.sdk.facebook.BaseDialogListener;
import com.dalrolia.mobile.sdk.facebook.BaseRequestListener;
import com.dalrolia.mobile.sdk.facebook.SessionEvents;
import com.dalrolia.mobile.sdk.facebook.SessionStore;
import com.dalrolia.mobile.sdk.facebook.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.mog.app360.sdk.App360SDK;
import vn.mog.app360.sdk.InitListener;
import vn.mog.app360.sdk.payment.CardRequest;
import vn.mog.app360.sdk.payment.data.CardTransaction;
import vn.mog.app360.sdk.payment.interfaces.CardRequestListener;
import vn.mog.app360.sdk.scopedid.ScopedUser;
import vn.mog.app360.sdk.scopedid.SessionManager;
import vn.mog.app360.sdk.scopedid.SessionManager.SessionCallback;
import vn.mog.app360.sdk.scopedid.SessionService.Session;

public class OtherService {
	/**
	 * Raw reply of the latest web-service call; each task's doInBackground writes it and the same
	 * task's onPostExecute parses it.
	 */
	private String ws_result;
	private Context mContext;
	/**
	 * Created in the constructor, so LogoutRequestListener's posted work runs on the constructing
	 * thread's looper.
	 */
	private Handler mHandler;

	/**
	 * orderid goes into the card-request payload and the recharge parameters; transid and amount
	 * are filled from payment replies and read by later tasks.
	 */
	public String orderid;
	public String transid;
	public String amount;

	/**
	 * Saved by ReportInstall so ReportInstaller can show it when no access token is stored.
	 */
	private DialogMain mDialogMain;

	private static final String TAG = "PaymentActivity";
	private GoogleCloudMessaging gcm;

	/**
	 * Card code, serial and vendor name are held here for the two card tasks, because their
	 * AsyncTask parameters carry only the listener.
	 */
	private String Appota_CardCode;
	private String Appota_CardSerial;
	private String AppotaCardVendor;

	/**
	 * new Handler() binds to the current thread's Looper, so this constructor must run on a thread
	 * that has one.
	 */
	public OtherService(Context context) {
		mContext = context;
		mHandler = new Handler();
	}

	/**
	 * Share Facebook
	 * **/
	public void FacebookPostStt(String imagepath) {
		// Builds an image ACTION_SEND intent, then starts every resolved activity whose class name
		// contains "facebook"; if none matches, nothing is launched.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("image/*");

		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Text");

		// imagepath is parsed as a URI string as given, not converted from a file path.
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse(imagepath));

		PackageManager pm = mContext.getApplicationContext().getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

		for (final ResolveInfo app : activityList) {
			if (app.activityInfo.name.contains("facebook")) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, or
				// startActivity throws.
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);

				mContext.startActivity(shareIntent);
			}
		}
	}

	/**
	 * cardtype 0, 1 and 2 pick a vendor; any other value leaves cardvendor null, and null is
	 * passed to the builder.
	 */
	void mWorkCard(String cardcode, String cardserial, int cardtype,
			final OnPaymentOauthListener listener) {
		CardTransaction.CardVendor cardvendor = null;

		switch (cardtype) {
		case 0:
			cardvendor = CardTransaction.CardVendor.MOBIFONE;
			break;
		case 1:
			cardvendor = CardTransaction.CardVendor.VIETTEL;
			break;
		case 2:
			cardvendor = CardTransaction.CardVendor.VINAPHONE;
			break;
		default:
			break;
		}

		// The payload is derived from orderid, so orderid must be set before this call.
		CardRequest.Builder builder = new CardRequest.Builder()
				.setCardCode(cardcode)
				.setCardSerial(cardserial)
				.setCardVendor(cardvendor)
				.setPayload(
						GosuSDKUtils.setpayload(orderid))
				.setListener(new CardRequestListener() {

					@Override
					public void onSuccess(CardTransaction arg0) {
						Log.e("card success", "" + arg0);
						// transid must be stored before the query task starts, because that task
						// reads the field in doInBackground.
						transid = arg0.getTransactionId();

						// Wait before querying the order status
						Thread pause = new Thread() {
							public void run() {
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									// execute sits in finally, so the status query still starts
									// when the 5 s sleep is interrupted.
									new checkmWorkAsyntaskOath()
											.execute(listener);
								}
							}
						};
						pause.start();
					}

					@Override
					public void onFailure(Throwable arg0) {
						Log.e("card false", "" + arg0);
						// Request-level failures reach the listener with code -1.
						listener.onPaymentFailed("Payment failed", -1);
					}
				});
		CardRequest cardRequest = builder.build();

		cardRequest.execute();
	}
	
	/**
	 * Polls the order status for transid. A reply of "1" reports success and "-4" reports failure
	 * with that code. Any other integer, e.g. "0", waits 5 s and runs a fresh task with the same
	 * listener, with no retry limit. A reply that is not an integer makes parseInt throw on the UI
	 * thread.
	 */
	private class checkmWorkAsyntaskOath extends
			AsyncTask<OnPaymentOauthListener, OnPaymentOauthListener, OnPaymentOauthListener> {

		@Override
		protected OnPaymentOauthListener doInBackground(
				OnPaymentOauthListener... listener) {
			ws_result = ServiceHelper
					.post("https://id.account-portal.example/Payment/MworkQueryOrder?",
							GosuSDKUtils.getparammworkcheckcallback(
									mContext, transid));
			// The listener is returned so onPostExecute receives it as result.
			return listener[0];
		}

		@Override
		protected void onPostExecute(final OnPaymentOauthListener result) {

			int status = Integer.parseInt(ws_result);
			if (status == 1) {
				result.onPaymentSuccessful("Payment successed");
			} else if (status == -4) {
				result.onPaymentFailed("Payment failed", status);

			} else {
				// Still pending: query again after a pause
				Thread pause = new Thread() {
					public void run() {
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							// A new task instance is built each round because an AsyncTask can run
							// only once.
							new checkmWorkAsyntaskOath().execute(result);
						}
					}
				};
				pause.start();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Initializes App360SDK with the configured id and secret key. Once init succeeds, a session
	 * is created with a null token only if none exists; both outcomes are only logged, and an init
	 * failure does nothing.
	 */
	void mWork360init() {
		App360SDK.initialize(
				GosuSDKConstant.application_id,
				GosuSDKConstant.application_secret_key,
				mContext, new InitListener() {

					@Override
					public void onSuccess() {
						Session session = SessionManager.getCurrentSession();
						if (SessionManager.getCurrentSession() == null) {
							Log.d("thanh cong", "Current session: " + session);
							// No session yet, create a new one
							String token = null;
							// token is null here, so createSession is called without a token.
							SessionManager.createSession(token,
									new SessionCallback() {
										@Override
										public void onSuccess() {
											Session session = SessionManager
													.getCurrentSession();
											Log.d(TAG, "Current session: "
													+ session);
											ScopedUser user = ScopedUser
													.getCurrentUser();
											Log.d(TAG, "Current user: " + user);
										}

										@Override
										public void onFailure(Exception arg0) {
											arg0.printStackTrace();

										}
									});

						}
					}

					@Override
					public void onFailure(Exception arg0) {
					}
				});
	}

	/**
	 * Same polling as checkmWorkAsyntaskOath, for the OnPaymentListener flow: 1 succeeds, -4
	 * fails, and anything else retries after 5 s.
	 */
	private class checkmWorkAsyntask extends
			AsyncTask<OnPaymentListener, OnPaymentListener, OnPaymentListener> {

		@Override
		protected OnPaymentListener doInBackground(OnPaymentListener... listener) {
			
				ws_result = ServiceHelper
						.post("https://id.account-portal.example/Payment/MworkQueryOrder?",
								GosuSDKUtils.getparammworkcheckcallback(
										mContext, transid));
			return listener[0];
		}

		@Override
		protected void onPostExecute(final OnPaymentListener result) {

			int status = Integer.parseInt(ws_result);
			if (status == 1) {
				result.onPaymentSuccessful("Payment successed");
			} else if (status == -4) {
				result.onPaymentFailed("Payment failed", status);

			} else {
				// Still pending: query again after a pause
				Thread pause = new Thread() {
					public void run() {
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							new checkmWorkAsyntask().execute(result);
						}
					}
				};
				pause.start();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as the OnPaymentOauthListener overload, except that the follow-up query is
	 * checkmWorkAsyntask.
	 */
	void mWorkCard(String cardcode, String cardserial, int cardtype,
			final OnPaymentListener listener) {
		CardTransaction.CardVendor cardvendor = null;

		switch (cardtype) {
		case 0:
			cardvendor = CardTransaction.CardVendor.MOBIFONE;
			break;
		case 1:
			cardvendor = CardTransaction.CardVendor.VIETTEL;
			break;
		case 2:
			cardvendor = CardTransaction.CardVendor.VINAPHONE;
			break;
		default:
			break;
		}

		CardRequest.Builder builder = new CardRequest.Builder()
				.setCardCode(cardcode)
				.setCardSerial(cardserial)
				.setCardVendor(cardvendor)
				.setPayload(
						GosuSDKUtils.setpayload(orderid))
				.setListener(new CardRequestListener() {

					@Override
					public void onSuccess(CardTransaction arg0) {
						Log.e("card success", "" + arg0);
						transid = arg0.getTransactionId();
						
						// Wait before querying the order status
						Thread pause = new Thread() {
							public void run() {
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									new checkmWorkAsyntask().execute(listener);
								}
							}
						};
						pause.start();
					}

					@Override
					public void onFailure(Throwable arg0) {
						Log.e("card false", "" + arg0);
						listener.onPaymentFailed("Payment failed", -1);
					}
				});
		CardRequest cardRequest = builder.build();

		cardRequest.execute();
	}

	public void CheckFacebookAppInstalled() {
	}

	/**
	 * Send Facebook app request
	 * **/
	public void FacebookShareLink() {
		// Opens the "apprequests" dialog through Utility.mFacebook with a fixed message;
		// AppRequestsListener shows a toast when it completes.
		Bundle params = new Bundle();

		params.putString("message", "Join the world with game");

		Utility.mFacebook.dialog(mContext, "apprequests", params,
				new AppRequestsListener());

	}

	/**
	 * Only onComplete is overridden; every other dialog callback keeps BaseDialogListener's
	 * behaviour.
	 */
	public class AppRequestsListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Handle the response
			Toast toast = Toast.makeText(mContext, "App request sent",
					Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	/**
	 * Report app open profile
	 * **/
	public void ReportProfile(DialogLogin.OnLoginListener mListener) {
		// Starts the login-side chain: profile report, then push registration if not yet flagged,
		// then onLoginSuccessful.
		new send_profile_report().execute(mListener);
	}

	/**
	 * Report Installer
	 * **/

	public void ReportInstall(DialogLogin mDialogLogin, DialogMain mDialogMain) {
		// mDialogMain is stored before the task starts, because ReportInstaller's onPostExecute
		// reads it.
		this.mDialogMain = mDialogMain;
		new ReportInstaller().execute(mDialogLogin);
	}

	/**
	 * Logout Facebook
	 * **/
	public void logoutFacebook() {

		// Fires the logout-begin event first; the finish event and SessionStore.clear come later,
		// from LogoutRequestListener.
		SessionEvents.onLogoutBegin();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
				Utility.mFacebook);
		asyncRunner.logout(mContext, new LogoutRequestListener());
	}

	/**
	 * Post Notification Sender ID
	 * **/
	public void RegisNotification(OnLoginListener mListener) {
		new RegisterAsyncTask().execute(mListener);
	}

	/**
	 * Google Tracker and Analytics
	 * **/
	public void GoogleTracker() {
		new GoogleTrackerAnalytics().execute();
	}
	
	/**Payment Appota**/
	void AppotaPayment(int vendor, String cardcode, String cardserial, 
			final OnPaymentListener listener){
		// Vendor 0, 1 and 2 map to name strings. Case 2 falls into default, which only breaks, so
		// the result is unchanged. Other values keep whatever name an earlier call stored, which
		// is null on the first call.
		switch (vendor) {
		case 0:
			AppotaCardVendor =  "MobiFone";
			break;
		case 1:
			AppotaCardVendor = "Viettel";
			break;
		case 2:
			AppotaCardVendor = "VinaPhone";
		default:
			break;
		}
		Appota_CardCode = cardcode;
		Appota_CardSerial = cardserial;
		// The submit task runs first, and on success it starts AppotaPaymentCheckAsynctask.
		new AppotaPaymentAsynctask().execute(listener);
	}
	
	/**
	 * Posts the card code, serial, amount and orderid to the recharge endpoint. Status 1 reports
	 * success; any other integer fails with code -10.
	 */
	private class AppotaPaymentCheckAsynctask extends
	AsyncTask<OnPaymentListener, OnPaymentListener, OnPaymentListener> {

		@Override
		protected OnPaymentListener doInBackground(OnPaymentListener... listener) {
			ws_result = ServiceHelper
					.post("https://id.account-portal.example/Payment/Appota?",
							GosuSDKUtils.getparamAppotapaymentrecharge(
								mContext, Appota_CardCode, Appota_CardSerial , amount, orderid)
					);
			return listener[0];
		}

		@Override
		protected void onPostExecute(final OnPaymentListener result) {
			
			int status = Integer.parseInt(ws_result);
			if (status == 1) {
				result.onPaymentSuccessful("Payment success");
			}
			else
			{
				result.onPaymentFailed("Payment failed", -10);
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Submits the card with the vendor name and expects a JSON reply. When error_code is the
	 * string "0", as in {"error_code":"0","data":{"amount":...}}, it stores data.amount and starts
	 * the recharge task. Any other code, or JSON that cannot be parsed, fails with -99.
	 */
	private class AppotaPaymentAsynctask extends
	AsyncTask<OnPaymentListener, OnPaymentListener, OnPaymentListener> {
		@Override
		protected OnPaymentListener doInBackground(OnPaymentListener... listener) {
			ws_result = ServiceHelper
					.post("https://api.appota.com/payment/inapp_card?api_key=YOUR_APPOTA_API_KEY&lang=vi",
							GosuSDKUtils.getparamAppotapayment(
								mContext, Appota_CardCode, Appota_CardSerial , AppotaCardVendor)
					);
			return listener[0];
		}

		@Override
		protected void onPostExecute(final OnPaymentListener result) {
			JSONObject json_result;
			try {
				json_result = new JSONObject(ws_result);
				String error_code = json_result.getString("error_code");
				if(error_code.equals("0"))
				{
					 // amount must be set before AppotaPaymentCheckAsynctask runs, because its
					 // doInBackground reads the field.
					 amount = json_result.getJSONObject("data").getString("amount");
					 new AppotaPaymentCheckAsynctask().execute(result);
				}
				else
				{
					result.onPaymentFailed("Payment failed!", -99);
				}
			} catch (JSONException e) {
				result.onPaymentFailed("Payment failed!", -99);
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * ASYSTASK
	 * **/

	private class GoogleTrackerAnalytics extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Uses the tracker for the configured analytics id, sets "&cd" to the game name, and
			// sends an app view whose custom dimension 1 is "Premium".
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			Tracker tracker = analytics
					.getTracker(GosuSDKConstant.google_analytics_id);

			tracker.set("&cd", GosuSDKUtils.getGameName(mContext));
			tracker.send(MapBuilder.createAppView()
					.set(Fields.customDimension(1), "Premium").build());

			return null;
		}
	}

	private class RegisterAsyncTask
			extends
			AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... mListener) {

			// The sender ID is first read from storage, so GCM registration happens only when
			// nothing is saved.
			GosuSDKConstant.sender_id = GosuSDKUtils
					.getSenderID(mContext);
			try {

				// A null or empty stored ID triggers register with gcm_register_id, and the new ID
				// is saved for later runs.
				if (GosuSDKConstant.sender_id == null
						|| GosuSDKConstant.sender_id.length() <= 0) {
					gcm = GoogleCloudMessaging.getInstance(mContext);
					GosuSDKConstant.sender_id = gcm
							.register(GosuSDKConstant.gcm_register_id);
					GosuSDKUtils.saveSenderID(mContext, GosuSDKConstant.sender_id);
				}
			} catch (Exception ex) {
				// Registration errors are only printed; the flow continues with whatever sender_id
				// holds.
				ex.printStackTrace();
			}

			// The SOAP report is sent whether or not registration succeeded.
			String param = GosuSDKUtils.getNotifparam(mContext);
			ws_result = ServiceHelper
					.SoapAction(
							"https://sdkws.game-portal.example/gWS.asmx",
							"http://sdkws.game-portal.example/gWS.asmx/GamerAllowNotification",
							param);
			return mListener[0];
		}

		@Override
		protected void onPostExecute(OnLoginListener mListener) {
			// enablepayment becomes 1 unless providerid equals "1002" (case-insensitive);
			// otherwise it keeps its current value.
			if (!GosuSDKConstant.providerid.equalsIgnoreCase("1002")) {
				GosuSDKConstant.enablepayment = 1;
			}

			// Login success is reported before the SOAP status is parsed, so the callback fires
			// whatever the server replied.
			mListener.onLoginSuccessful(GosuSDKConstant.userid,
					GosuSDKConstant.username, GosuSDKConstant.enablepayment,
					GosuSDKUtils.getAccessToken(mContext));

			int status = Integer
					.parseInt(GosuSDKUtils.getSoapStatus(ws_result,
							"GamerAllowNotificationResult"));
			// The notification flag is saved only when the status is 1 and sender_id is non-empty;
			// once saved, send_profile_report skips registration on later runs.
			if (status == 1) {
				if (GosuSDKConstant.sender_id.length() > 0) {
					GosuSDKUtils.saveFlagNotif(mContext, true);
				}
			}
 
			GoogleTracker();
			super.onPostExecute(mListener);
		}
	}

	/**
	 * Listener Logout Facebook
	 * **/
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// Posted to mHandler so the logout-finish event and the store clearing run on the
			// handler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					SessionEvents.onLogoutFinish();
					SessionStore.clear(mContext);

				}
			});

		}
	}

	/**
	 * Report Installer
	 * **/

	private class ReportInstaller extends
			AsyncTask<DialogLogin, DialogLogin, DialogLogin> {
		@Override
		protected DialogLogin doInBackground(DialogLogin... dialogLogin) {
			String param = GosuSDKUtils.getInstallUserparam(mContext);
			// Reports the installation over SOAP and keeps the raw envelope for onPostExecute.
			ws_result = ServiceHelper.SoapAction("https://sdkws.game-portal.example/gWS.asmx",
					"http://sdkws.game-portal.example/gWS.asmx/InstallationUser", param);
			return dialogLogin[0];
		}

		@Override
		protected void onPostExecute(final DialogLogin dialogLogin) {

			int status = Integer.parseInt(GosuSDKUtils.getSoapStatus(ws_result,
					"InstallationUserResult"));
			// With status 1 the installed flag is saved. A stored access token then opens the
			// login dialog in LOGIN_BY_GOSU mode; otherwise mDialogMain is shown. Any other status
			// shows nothing.
			if (status == 1) {
				GosuSDKUtils.saveFlagInstalled(mContext, true);
				if (GosuSDKUtils.getAccessToken(mContext).length() > 0) {
					dialogLogin.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);
				} else {
					mDialogMain.show();
				}
			}

			super.onPostExecute(dialogLogin);
		}
	}

	/**
	 * Send profile to server
	 * **/
	private class send_profile_report
			extends
			AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... mListener) {
			// Reports the app-open profile over SOAP; the listener passes through to
			// onPostExecute.
			ws_result = ServiceHelper.SoapAction("https://sdkws.game-portal.example/gWS.asmx",
					"http://sdkws.game-portal.example/gWS.asmx/AppOpenInfoReport",
					GosuSDKUtils.getInforparam(mContext));
			return mListener[0];
		}

		@Override
		protected void onPostExecute(final OnLoginListener mListener) {

			Integer.parseInt(GosuSDKUtils.getSoapStatus(ws_result,
					"AppOpenInfoReportResult"));
			// If push is not yet flagged, RegisNotification reports the login itself; otherwise
			// login is reported here. Either branch calls onLoginSuccessful once and then
			// GoogleTracker.
			boolean notifRegistered = GosuSDKUtils.getFlagNotif(mContext);
			if (notifRegistered == false) {
				RegisNotification(mListener);
			} else {
				if (!GosuSDKConstant.providerid.equalsIgnoreCase("1002")) {
					GosuSDKConstant.enablepayment = 1;
				}
				mListener.onLoginSuccessful(GosuSDKConstant.userid,
						GosuSDKConstant.username,
						GosuSDKConstant.enablepayment,
						GosuSDKUtils.getAccessToken(mContext));
				GoogleTracker();

			}
			super.onPostExecute(mListener);
		}
	}

}
