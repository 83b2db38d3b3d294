/*
 * Runs an account-linking flow inside a full-screen dialog that hosts a WebView. The constructor
 * sizes the text from the screen, and showDialogLink builds the header and web area, then calls
 * initDialogLink, which loads a partner-login or registration page chosen by the model argument.
 * When the page redirects to the callback prefix, the WebViewClient reads the auth code into
 * GosuSDKConstant.value_auth_code and starts request_token_asynctask, which chains into
 * request_profile_asynctask. The profile result is written to GosuSDKConstant fields and saved
 * through GosuSDKUtils. Results go to the payment listener or the OAuth payment listener, and the
 * isOauth flag picks which one.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogLinkAccount {
	Context mContext;
	private ImageView mLogo, btnClose, btnBack;
	private TextView mTitle;
	/**
	 * current_url is the last page that finished loading, kept for the refresh handler.
	 * http_result carries the profile response from the profile task's background step to its
	 * onPostExecute.
	 */
	private String current_url, http_result;
	/**
	 * Chooses which listener receives link results, so it must match the constructor that set a
	 * non-null listener.
	 */
	private boolean isOauth;
	Dialog dialogLink;
	WebView webviewLogin;
	ProgressBar progbar;
	/**
	 * ScreenWight is the shorter screen side, and fontsize comes from SwitchScreen. login_model
	 * selects the start URL in initDialogLink, and sdk holds the API level read in showDialogLink.
	 */
	private int ScreenWight, fontsize, login_model, sdk;
	public static final String LOGIN_INTERFACE = "LoginInterface";
	/**
	 * Each constructor sets only one of this field and mOnPaymentOauthListener; the other stays
	 * null.
	 */
	DialogPayment.OnPaymentListener mOnPaymentListener = null;
	private Bitmap ic_reg,ic_support,ic_login;
	DialogPaymentOauth.OnPaymentOauthListener mOnPaymentOauthListener = null;

	/**
	 * Takes the shorter display side so the text size does not depend on orientation. For example,
	 * a 1920x1080 display gives 1080 in either rotation, so fontsize is 20. The metrics are read
	 * after GosuSDKUtils.swapSize() runs.
	 */
	public DialogLinkAccount(Context context,
			DialogPayment.OnPaymentListener onPaymentListener, boolean isoauth) {
		this.mContext = context;
		isOauth = isoauth;
		this.mOnPaymentListener = onPaymentListener;
		DisplayMetrics metrics;
		GosuSDKUtils.swapSize();
		metrics = context.getResources().getDisplayMetrics();
		if (metrics.heightPixels > metrics.widthPixels) {
			this.ScreenWight = metrics.widthPixels;
		} else {
			this.ScreenWight = metrics.heightPixels;
		}
		SwitchScreen(ScreenWight);
	}

	/**
	 * Same sizing as the other constructor, but it stores the OAuth listener, so isoauth should be
	 * true for callbacks to reach it.
	 */
	public DialogLinkAccount(Context context,
			DialogPaymentOauth.OnPaymentOauthListener onPaymentOauthListener,
			boolean isoauth) {
		this.mContext = context;
		isOauth = isoauth;
		this.mOnPaymentOauthListener = onPaymentOauthListener;
		DisplayMetrics metrics;
		GosuSDKUtils.swapSize();
		metrics = context.getResources().getDisplayMetrics();
		if (metrics.heightPixels > metrics.widthPixels) {
			this.ScreenWight = metrics.widthPixels;
		} else {
			this.ScreenWight = metrics.heightPixels;
		}
		SwitchScreen(ScreenWight);
	}
	/**
	 * Maps the short screen side to a text size. A side of 1080 gives 20, and 400 gives 14. A side
	 * above 1200 gives 20 as well.
	 */
	public void SwitchScreen(int screenwight) {
		if (screenwight <= 240) {
			fontsize = 12;
		} else if (screenwight <= 320) {
			fontsize =12;
		} else if (screenwight <= 480) {
			fontsize = 14;
		} else if (screenwight <= 720) {
			fontsize = 20;
		} else {
			fontsize =20;
		}
	}

	/**
	 * Must run before initDialogLink, because it creates webviewLogin, mLogo, mTitle and progbar,
	 * which the WebViewClient uses. The icons are decoded from resources that sit next to this
	 * class on the classpath.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showDialogLink(int model) {
		login_model = model;
		sdk = android.os.Build.VERSION.SDK_INT;
		InputStream in_ic_login=getClass().getResourceAsStream("ic_login.png");     
		ic_login  = BitmapFactory.decodeStream(in_ic_login);
		InputStream in_ic_support=getClass().getResourceAsStream("ic_support.png");     
		ic_support  = BitmapFactory.decodeStream(in_ic_support);
		InputStream in_ic_reg=getClass().getResourceAsStream("ic_reg.png");     
		ic_reg  = BitmapFactory.decodeStream(in_ic_reg);
		InputStream in_img_close=getClass().getResourceAsStream("btn_close_normal.png");     
		Bitmap ic_close  = BitmapFactory.decodeStream(in_img_close);
		InputStream in_img_refresh=getClass().getResourceAsStream("btn_refresh_normal.png");     
		Bitmap ic_refresh  = BitmapFactory.decodeStream(in_img_refresh);
		InputStream in_img_back=getClass().getResourceAsStream("btn_back_normal.png");     
		Bitmap ic_back  = BitmapFactory.decodeStream(in_img_back);
		dialogLink = new Dialog(mContext,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogLink.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout contentview = new LinearLayout(mContext);
		contentview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		contentview.setOrientation(LinearLayout.VERTICAL);
		contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));

		RelativeLayout relative1 = new RelativeLayout(mContext);
		// The header height is sizeHeight / 15. With a sizeHeight of 1920 that is 128 px, and the
		// logo is 128 * 3 / 4 = 96 px square.
		relative1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				GosuSDKConstant.sizeHeight / 15));
		relative1.setBackgroundColor(Color.WHITE);
		relative1.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout mHeader = new LinearLayout(mContext);
		RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				GosuSDKConstant.sizeHeight / 15);
		headerparam.setMargins(0, 0, 0, 0);
		headerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.WHITE);
		mHeader.setGravity(Gravity.CENTER);

		mTitle = new TextView(mContext);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(textparam);
		// textparam is already attached to mTitle and is also reused for mImageLayout, so the 20
		// px right margin applies to both.
		textparam.setMargins(0, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.BLACK);
		// The single-argument setTextSize is in sp. A fontsize of 20 gives an 18 sp title.
		mTitle.setTextSize((fontsize - 2));
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText("Liên kết");
		
		LinearLayout mImageLayout = new LinearLayout(mContext);
		mImageLayout.setGravity(Gravity.CENTER);
		mImageLayout.setLayoutParams(textparam);
		
		mLogo = new ImageView(mContext);
		mLogo.setLayoutParams(new LayoutParams(GosuSDKConstant.sizeHeight / 15
				* 3 / 4, GosuSDKConstant.sizeHeight / 15 * 3 / 4));
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_login));
			} else {
			mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_login));
			}
		mImageLayout.addView(mLogo);
		mHeader.addView(mImageLayout);
		mHeader.addView(mTitle);

		btnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 15, GosuSDKConstant.sizeHeight / 15);
		layoutparam2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutparam2.setMargins(0, 0, 30, 0);
		btnClose.setLayoutParams(layoutparam2);
		btnClose.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_close));

		// btnRefresh gets a refresh handler but is never added to relative1, so it is never shown.
		ImageView btnRefresh = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam3 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 10, GosuSDKConstant.sizeHeight / 10);
		layoutparam3.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam3.setMargins(GosuSDKConstant.sizeHeight / 12, 0, 0, 0);
		btnRefresh.setLayoutParams(layoutparam3);
		btnRefresh.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_refresh));
		
		btnBack = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam4 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 10, GosuSDKConstant.sizeHeight / 10);
		layoutparam4.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam4.setMargins(30, 0, 0, 0);
		btnBack.setLayoutParams(layoutparam4);
		btnBack.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_back));

		RelativeLayout relative2 = new RelativeLayout(mContext);
		relative2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		relative2.setBackgroundColor(Color.parseColor("#452a69"));
		relative2.setGravity(Gravity.CENTER_VERTICAL);

		webviewLogin = new WebView(mContext);
		webviewLogin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		progbar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progbar.setLayoutParams(progrparam);
		progbar.setVisibility(View.GONE);

		// The header row sits above a web area. The progress bar is layered centred over the
		// WebView in relative2.
		contentview.addView(relative1);
		relative1.addView(mHeader);
		relative1.addView(btnClose);
		relative1.addView(btnBack);
		contentview.addView(relative2);
		relative2.addView(webviewLogin);
		relative2.addView(progbar);
		dialogLink.setContentView(contentview);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Close also dismisses the DialogSyncAccount.instance dialog, so that static
				// instance must be non-null whenever this dialog is open.
				DialogSyncAccount.instance.dismiss();
				dialogLink.dismiss();
			}
		});
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewLogin.loadUrl(current_url);
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back dismisses only this dialog and leaves any sync dialog beneath it open.
				dialogLink.dismiss();
			}
		});
		
		dialogLink.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Swallowing the back key's up event stops the hardware back key from cancelling
				// the dialog, so the header buttons are the only way out.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				} else {
					return false;
				}
			}
		});
		dialogLink.show();
		// Called after show(), and it relies on the views created above.
		initDialogLink();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initDialogLink() {
		webviewLogin.getSettings().setJavaScriptEnabled(true);
		webviewLogin.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any navigation to the callback prefix is treated as the end of the flow. With
				// linkresult equal to "1" after the "#_=_" suffix is removed, or with linkresult
				// absent, the code is exchanged for a token. Any other value signs in through
				// SetPlaynow instead.
				if (url.startsWith("http://gosusdk.app/")) {
					view.stopLoading();
					Uri uri = Uri.parse(url);
					// The token task reads this static field in its background step, so it has to
					// be set before execute() is called below.
					GosuSDKConstant.value_auth_code = uri
							.getQueryParameter("code");
					String linkresult = uri.getQueryParameter("linkresult");
					if (linkresult != null) {
						String status = linkresult.replace("#_=_", "");
						if (status.equals("1")) {
							new request_token_asynctask()
							.execute();
						} else {
							// This path logs in through SetPlaynow. On success it reports
							// onLinkAccountFailed with that login's identity, and a login failure
							// produces no callback.
							Gosu.mGosu
									.SetPlaynow(new DialogLogin.OnLoginListener() {
										@Override
										public void onLoginFailed() {
										}

										@Override
										public void onLoginSuccessful(
												String UserId,
												String UserName,
												int EnablePayment, String accesstoken) {
											if (isOauth) {
												mOnPaymentOauthListener
														.onLinkAccountFailed(
																UserId,
																UserName,
																accesstoken);
											} else {
												mOnPaymentListener
														.onLinkAccountFailed(
																UserId,
																UserName,
																accesstoken);
											}
										}
									});
						}
					} else {
						new request_token_asynctask().execute();
					}
					// Dismissal does not wait for the async tasks. They report through the
					// listeners and mContext, not through this dialog.
					dialogLink.dismiss();
				} else {
					// The spinner shows for ordinary pages and is hidden again in onPageFinished.
					super.onPageStarted(view, url, favicon);
					progbar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://gosusdk.app/")) {
					// Sends callback redirects through the same handling as onPageStarted.
					// Returning true keeps the WebView from loading the callback URL.
					onPageStarted(view, url, null);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished page resets the logo and title and records the URL for refresh.
				current_url = url;
				if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_login));
				} else {
					mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_login));
				}
				mTitle.setText("Liên kết");
				progbar.setVisibility(View.GONE);
			}
		});
		// Stays empty when login_model matches neither login constant.
		String url_canLogin = "";
		if (login_model == GosuSDKConstant.LOGIN_BY_FACEBOOK) {
			// The device id is sent as both oldaccount and linkaccount. The returnurl is the
			// callback prefix that onPageStarted intercepts.
			url_canLogin = "https://id.gosu.vn/Account/Authorization?partner=facebook&client_id="
					+ GosuSDKConstant.client_id
					+ "&returnurl=http://gosusdk.app/&state=gosusdk&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext)
					+ "&linkaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		} else if (login_model == GosuSDKConstant.LOGIN_BY_REGISTRY) {
			String params = GosuSDKUtils
					.getLoginparam(mContext);
			url_canLogin = "https://id.gosu.vn/Account/Register?client_id="
					+ GosuSDKConstant.client_id
					+ "&returnurl="
					+ URLEncoder
							.encode("https://id.gosu.vn/auth/authorize?"
									+ params)
					+ "&Username=&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext)
					+ "&linkaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		}
		GosuSDKConstant.isLink = false;
		webviewLogin.loadUrl(url_canLogin);
	}

	/**
	 * Fetches the profile with GosuSDKUtils.getProfileParam and stores UserID, UserName and
	 * EnablePayment in GosuSDKConstant. It then saves the login flag and username, clears isGuest,
	 * and reports success with the stored access token. A malformed body or a missing key lands in
	 * the catch, which only prints the trace, so no listener is told.
	 */
	public class request_profile_asynctask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String url = "https://id.gosu.vn/auth/profile?";
			// Runs off the UI thread. The result reaches onPostExecute through the http_result
			// field rather than a return value.
			http_result = ServiceHelper.get(url,
					GosuSDKUtils.getProfileParam(mContext));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				JSONObject loginJson = new JSONObject(http_result);
				GosuSDKConstant.userid = loginJson.getString("UserID");
				GosuSDKConstant.username = loginJson.getString("UserName");
				GosuSDKConstant.enablepayment = loginJson
						.getInt("EnablePayment");
				// Shared state is updated and saved before the listener call, so the listener sees
				// the new user.
				GosuSDKConstant.isLogin = true;
				GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
				GosuSDKUtils.saveUserName(mContext,
						GosuSDKConstant.username);
				GosuSDKConstant.isGuest = false;
				if (isOauth) {
					mOnPaymentOauthListener.onLinkAccountSuccessful(
							GosuSDKConstant.userid, GosuSDKConstant.username,
							GosuSDKUtils.getAccessToken(mContext));
				} else {
					mOnPaymentListener.onLinkAccountSuccessful(
							GosuSDKConstant.userid, GosuSDKConstant.username,
							GosuSDKUtils.getAccessToken(mContext));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Exchanges GosuSDKConstant.value_auth_code for an access token, then chains into
	 * request_profile_asynctask. A missing access_token stops the chain, and the listener hears
	 * onLinkAccountFailed with the identity that is still signed in.
	 */
	public class request_token_asynctask extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = "https://id.gosu.vn/auth/token1?";
			// The code must already be in GosuSDKConstant.value_auth_code. The raw response body
			// is handed to onPostExecute on the UI thread.
			result = ServiceHelper.post(url, GosuSDKUtils.getrqtokenparam(
					mContext, GosuSDKConstant.value_auth_code));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject tokenJson = new JSONObject(result);
				String value_access_token = tokenJson
						.getString("access_token");
				// The token is saved before the profile task starts. It is read back through
				// getAccessToken when either task reports to a listener.
				GosuSDKUtils.saveAccessToken(mContext, value_access_token);
				new request_profile_asynctask().execute();
			} catch (JSONException e) {
				e.printStackTrace();
				if (isOauth) {
					mOnPaymentOauthListener.onLinkAccountFailed(GosuSDKConstant.userid,
							GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
				} else {
					mOnPaymentListener.onLinkAccountFailed(GosuSDKConstant.userid,
							GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
				}
			}
			super.onPostExecute(result);
		}
	}
}
