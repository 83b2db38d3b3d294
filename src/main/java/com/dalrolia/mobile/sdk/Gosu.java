/*
 * Serves as the entry point a game calls for login, logout, payment, sharing and guest play; each
 * call opens one of the SDK's dialogs or starts a background request. The constructor must run
 * first: it loads publisher data, the saved user, the service helper, the screen size and the
 * Facebook session, and stores itself in mGosu. Shared state lives in static GosuSDKConstant
 * fields such as isGuest, providerid and game_server, which the login and payment calls set and
 * read. Payment routing depends on providerid and, in the three-argument payment, on whether the
 * player is a guest; a guest is sent to account linking first.
 */
package com.dalrolia.mobile.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dalrolia.mobile.sdk.DialogAppotaPayment.ProcessDialogPaymentApptota;
import com.dalrolia.mobile.sdk.DialogLogin.OnLoginListener;
import com.dalrolia.mobile.sdk.DialogLogout.OnLogoutListener;
import com.dalrolia.mobile.sdk.DialogMain.ProcessDialogMain;
import com.dalrolia.mobile.sdk.DialogPayment.OnPaymentListener;
import com.dalrolia.mobile.sdk.DialogPaymentMwork.ProcessDialogPayment;
import com.dalrolia.mobile.sdk.DialogPaymentOauth.OnPaymentOauthListener;
import com.dalrolia.mobile.sdk.DialogSyncAccount.ProcessDialogSync;
import com.dalrolia.mobile.sdk.facebook.AsyncFacebookRunner;
import com.dalrolia.mobile.sdk.facebook.Facebook;
import com.dalrolia.mobile.sdk.facebook.SessionStore;
import com.dalrolia.mobile.sdk.facebook.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class Gosu {

	/**
	 * Holds the most recently constructed instance; each constructor call replaces it.
	 */
	public static Gosu mGosu = null;
	private Activity mActivity;
	private DialogPaymentMwork mWorkDialog;
	private DialogAppotaPayment AppotaDialog;
	private DialogLogin mDialogLogin;
	/**
	 * Written by the background registration task and read in its onPostExecute on the UI thread;
	 * one field shared by every task this instance starts.
	 */
	private String http_result;
	private OtherService mService;

	public Gosu(Activity activity) {
		mActivity = activity;
		mGosu = this;
		GosuSDKUtils.loadPublisherInfor(mActivity);
		GosuSDKConstant.userid = GosuSDKUtils.getOldUser(mActivity);
		mService = new OtherService(mActivity);
		// set mWork
		mService.mWork360init();

		// Stores the full width and height, unlike DialogSyncAccount, which sizes itself from the
		// shorter side.
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		GosuSDKConstant.sizeWight = metrics.widthPixels;
		GosuSDKConstant.sizeHeight = metrics.heightPixels;

		// facebook
		Utility.mFacebook = new Facebook(GosuSDKConstant.faceapp_id);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		SessionStore.restore(Utility.mFacebook, mActivity);

	}

	/**
	 * The main dialog's callbacks read the mDialogLogin field at tap time, so a later login() call
	 * makes earlier main dialogs open the newer login dialog. Every choice except play-now clears
	 * isGuest before showing login.
	 */
	public void login(final OnLoginListener onLoginListener) {
		mDialogLogin = new DialogLogin(mActivity, onLoginListener);
		final DialogMain mDialogMain = new DialogMain(mActivity,
				new ProcessDialogMain() {

					@Override
					public void click_Registry() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_REGISTRY);
					}

					@Override
					public void click_Playnow() {
						GosuSDKConstant.isGuest = true;
						new regis_background_asynctask()
								.execute(onLoginListener);
					}

					@Override
					public void click_Login_Duo() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_DUO);
					}

					@Override
					public void click_Login_Facebook() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_FACEBOOK);
					}

					@Override
					public void click_Login_Google() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOOGLEPLUS);
					}

					@Override
					public void click_Login_Avio() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_AVIO);
					}

					@Override
					public void click_Login_Gosu() {
						GosuSDKConstant.isGuest = false;
						mDialogLogin
								.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);
					}
				});
		// With the installed flag set, a saved token whose user name differs from the device id
		// goes straight to Gosu login. A user name equal to the device id, or an empty token,
		// shows the main dialog. Without the flag, ReportInstall is handed both dialogs.
		if (GosuSDKUtils.getFlagInstalled(mActivity)) {
			if (GosuSDKUtils.getAccessToken(mActivity).length() > 0) {

				if (!GosuSDKUtils.getUserName(mActivity).equals(
						GosuSDKUtils.getDeviceId(mActivity))) {
					mDialogLogin
							.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);
				} else {
					mDialogMain.show();
				}

			} else {
				mDialogMain.show();
			}
		} else {

			mService.ReportInstall(mDialogLogin, mDialogMain);
		}

	}

	public void logout(final OnLogoutListener onLogoutListener) {
		// Clearing the token first means a later login() finds it empty and shows the main dialog,
		// provided the installed flag is set.
		GosuSDKUtils.saveAccessToken(mActivity, "");
		DialogLogout dialog = new DialogLogout(mActivity, onLogoutListener);
		dialog.showDialogLogout();
	}

	/**
	 * A guest (isGuest true) gets the link-account dialog instead, and serverId and orderid are
	 * not stored. Otherwise providerid picks the dialog: 1010 opens DialogPaymentMwork, 1004
	 * DialogAppotaPayment, and any other value DialogPayment with the order id.
	 */
	public void payment(final String serverId, final String orderid,
			final OnPaymentListener onPayListener) {

		if (GosuSDKConstant.isGuest) {
			SyncAccount(false, onPayListener);
		} else {

			GosuSDKConstant.game_server = serverId;
			mService.orderid = orderid;

			if (GosuSDKConstant.providerid.equals("1010")) {
				mWorkDialog = new DialogPaymentMwork(mActivity, true,
						new ProcessDialogPayment() {

							@Override
							public void click_Ok() {
								// Reads mWorkDialog from this object at tap time, so it takes the
								// card fields of whichever Mwork dialog was created last.
								mService.mWorkCard(mWorkDialog.mCardCode,
										mWorkDialog.mIDCard,
										mWorkDialog.mCardType, onPayListener);
							}

							@Override
							public void click_Cancel() {

							}
						});
				mWorkDialog.show();
			} else if (GosuSDKConstant.providerid.equals("1004")) {
				AppotaDialog = new DialogAppotaPayment(mActivity,
						new ProcessDialogPaymentApptota() {
							@Override
							public void click_Ok() {
								mService.AppotaPayment(AppotaDialog.mCardType,
										AppotaDialog.mCardCode,
										AppotaDialog.mIDCard, onPayListener);
							}

							@Override
							public void click_Cancel() {

							}
						});
				AppotaDialog.show();

			} else {
				DialogPayment mdialog = new DialogPayment(mActivity, orderid,
						onPayListener);
				mdialog.showDialogPayment();
			}

		}
	}

	/**
	 * Unlike the overload above, this one skips the guest check and leaves mService.orderid as it
	 * was; DialogPayment is built without an order id.
	 */
	public void payment(final String serverId, final OnPaymentListener onPayListener) {
		GosuSDKConstant.game_server = serverId;
		if (GosuSDKConstant.providerid.equals("1010")) {
			mWorkDialog = new DialogPaymentMwork(mActivity, true, new ProcessDialogPayment() {

				@Override
				public void click_Ok() {
					mService.mWorkCard(mWorkDialog.mCardCode, mWorkDialog.mIDCard, mWorkDialog.mCardType, onPayListener);
				}

				@Override
				public void click_Cancel() {

				}
			});
			mWorkDialog.show();
		} else if (GosuSDKConstant.providerid.equals("1004")) {
			AppotaDialog = new DialogAppotaPayment(mActivity, new ProcessDialogPaymentApptota() {
				@Override
				public void click_Ok() {
					mService.AppotaPayment(AppotaDialog.mCardType, AppotaDialog.mCardCode, AppotaDialog.mIDCard, onPayListener);
				}

				@Override
				public void click_Cancel() {

				}
			});
			AppotaDialog.show();

		} else {
			DialogPayment mdialog = new DialogPayment(mActivity, onPayListener);
			mdialog.showDialogPayment();
		}
	}

	/**
	 * Only providerid 1010 gets its own dialog here; every other value goes through
	 * DialogPaymentOauth with the full order details. There is no guest check.
	 */
	public void payment_oauth(String serviceid, String servicekey,
			String orderid, String orderinfor, int amount,
			final OnPaymentOauthListener listener) {

		if (GosuSDKConstant.providerid.equals("1010")) {
			mService.orderid = orderid;
			mWorkDialog = new DialogPaymentMwork(mActivity, true,
					new ProcessDialogPayment() {

						@Override
						public void click_Ok() {
							mService.mWorkCard(mWorkDialog.mCardCode,
									mWorkDialog.mIDCard, mWorkDialog.mCardType,
									listener);
						}

						@Override
						public void click_Cancel() {

						}
					});
			mWorkDialog.show();

		} else {
			new DialogPaymentOauth(mActivity, listener).PaymentOAuth(serviceid,
					servicekey, orderid, orderinfor, amount);
		}

	}

	/**
	 * The DialogLinkAccount is created once, when the callback object is built, so both link
	 * buttons share it. AVIO links with LOGIN_BY_REGISTRY and Facebook with LOGIN_BY_FACEBOOK. The
	 * Gosu callback does nothing, though DialogSyncAccount still dismisses itself on that tap.
	 */
	private void SyncAccount(final boolean isOauth,
			final OnPaymentListener onPayListener) {
		DialogSyncAccount dialog = new DialogSyncAccount(mActivity,
				new ProcessDialogSync() {
					DialogLinkAccount mDialogLink = new DialogLinkAccount(
							mActivity, onPayListener, isOauth);

					@Override
					public void click_Avio() {
						mDialogLink
								.showDialogLink(GosuSDKConstant.LOGIN_BY_REGISTRY);
					}

					@Override
					public void click_Gosu() {
					}

					@Override
					public void click_Facebook() {
						mDialogLink
								.showDialogLink(GosuSDKConstant.LOGIN_BY_FACEBOOK);
					}
				});
		dialog.show();

	}

	/**
	 * Same flow for OAuth payment listeners; isOauth is passed through to DialogLinkAccount
	 * unchanged.
	 */
	private void SyncAccount(final boolean isOauth,
			final OnPaymentOauthListener onPayOauthListener) {
		DialogSyncAccount dialog = new DialogSyncAccount(mActivity,
				new ProcessDialogSync() {
					DialogLinkAccount mDialogLink = new DialogLinkAccount(
							mActivity, onPayOauthListener, isOauth);

					@Override
					public void click_Avio() {
						mDialogLink
								.showDialogLink(GosuSDKConstant.LOGIN_BY_REGISTRY);
					}

					@Override
					public void click_Gosu() {
					}

					@Override
					public void click_Facebook() {
						mDialogLink
								.showDialogLink(GosuSDKConstant.LOGIN_BY_FACEBOOK);
					}
				});
		dialog.show();

	}

	public void InviteFacebook() {
		mService.FacebookShareLink();
	}

	public void shareFacebook(String imagepath) {
		mService.FacebookPostStt(imagepath);
	}

	/**
	 * Opens the recharge screen of DialogPaymentOauth directly, without the providerid routing
	 * used by payment_oauth.
	 */
	public void ChargeOauth(final OnPaymentOauthListener listener) {
		DialogPaymentOauth dialogOauth = new DialogPaymentOauth(mActivity,
				listener);
		dialogOauth.showDialogRecharge();
	}

	/**
	 * Same guest registration as the main dialog's play-now button, but without showing the main
	 * dialog first.
	 */
	public void SetPlaynow(OnLoginListener onLoginListener) {
		GosuSDKConstant.isGuest = true;
		new regis_background_asynctask().execute(onLoginListener);
	}

	// registers a guest account in the background, then logs it in
	private class regis_background_asynctask extends
			AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {

		@Override
		protected OnLoginListener doInBackground(OnLoginListener... params) {
			// Runs off the UI thread. The reply is kept in the outer field rather than returned,
			// and only the first listener is passed on to onPostExecute.
			http_result = ServiceHelper.post("https://id.vendor.example/Account/RegisterForMobile?",
					GosuSDKUtils.getparammregisbackground(mActivity));
			return params[0];
		}

		@Override
		protected void onPostExecute(OnLoginListener result) {
			// "-7" is a failed registration, and a reply that is not JSON or lacks access_token is
			// logged: either way the listener hears onLoginFailed.
			if (!http_result.equals("-7")) {
				try {

					// On success the token is saved and flagplaynow is set before the Gosu login
					// dialog opens for the same listener.
					JSONObject json = new JSONObject(http_result);
					String accesstoken = json.getString("access_token");
					GosuSDKUtils.saveAccessToken(mActivity, accesstoken);
					GosuSDKConstant.flagplaynow = true;

					new DialogLogin(mActivity, result)
							.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);

				} catch (JSONException e) {
					result.onLoginFailed();
					e.printStackTrace();
				}
			} else {
				result.onLoginFailed();
			}
			super.onPostExecute(result);
		}

	}

}
