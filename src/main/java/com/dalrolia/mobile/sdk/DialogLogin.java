/*
 * Runs a full-screen login dialog that hosts a WebView on the account server, then turns the
 * server's redirect into a stored access token and a loaded user profile. The constructor picks a
 * font size. showDialogLogin builds the views and then either refreshes a stored token in the
 * background or shows the dialog and calls initDialogLogin, which loads the page for the chosen
 * login model. When the WebView reaches the return address, request_token_asynctask exchanges the
 * auth code for a token and chains request_profile_asynctask, which hands the listener to
 * OtherService. An invalid token at either step opens DialogLogout, whose success starts a new
 * dialog in the LOGIN_BY_GOSU model.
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

import com.dalrolia.mobile.sdk.DialogLogout.OnLogoutListener;

public class DialogLogin {
	public static final String LOGIN_INTERFACE = "LoginInterface";
	/**
	 * Raw server reply, written in doInBackground of the refresh and profile tasks and read back
	 * in their onPostExecute, so tasks of one instance share it.
	 */
	private String http_result;
	private TextView mTitle;
	private ImageView mLogo;
	/**
	 * sdk selects between setBackground and setBackgroundDrawable; login_model is the model passed
	 * to showDialogLogin, and initDialogLogin reads it to build the start URL.
	 */
	private int sdk, login_model;
	private Bitmap ic_login, ic_support, ic_reg;
	/**
	 * URL of the last page that finished loading, set in onPageFinished and read by the back
	 * button; it stays null until a page has finished.
	 */
	private String current_url;
	Dialog dialogLogin;
	ProgressBar progbar;
	private ImageView btnClose, btnBack;
	WebView webviewLogin;
	OnLoginListener mOnLoginListener = null;
	Context mContext;
	/**
	 * Back-button mode: 1 closes the dialog and restarts login through Gosu.mGosu, 2 reloads the
	 * authorize page; onPageFinished sets 2 only on the lost-password page.
	 */
	private int flat_back_btn;
	/**
	 * ScreenWight holds the shorter display side in pixels, and fontsize is derived from it by
	 * SwitchScreen.
	 */
	private int ScreenWight, fontsize;

	public DialogLogin(Context mContext, OnLoginListener onLoginListener) {
		this.mContext = mContext;
		mOnLoginListener = onLoginListener;
		flat_back_btn = 1;
		GosuSDKUtils.swapSize();
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Taking the shorter side makes the font choice the same in portrait and landscape; for
		// example, 1080x1920 and 1920x1080 both give 1080.
		ScreenWight = metrics.heightPixels > metrics.widthPixels ? metrics.widthPixels
				: metrics.heightPixels;
		SwitchScreen(ScreenWight);
	}

	/**
	 * Maps the shorter side to a text size: up to 320 gives 12, up to 480 gives 14, anything
	 * larger gives 20. For example, 480 gives 14, so the title is drawn at 12 because it uses
	 * fontsize - 2.
	 */
	public void SwitchScreen(int ScreenWight) {
		if (ScreenWight <= 240) {
			fontsize = 12;
		} else if (ScreenWight <= 320) {
			fontsize = 12;
		} else if (ScreenWight <= 480) {
			fontsize = 14;
		} else if (ScreenWight <= 720) {
			fontsize = 20;
		} else {
			fontsize = 20;
		}
	}

	/**
	 * Must run before initDialogLogin, because it creates the dialog, WebView, header and buttons
	 * that initDialogLogin and the page callbacks use.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showDialogLogin(int url_model) {
		// 1 la dang nhap gosu; 2 la dang nhap facebook;
		// 3 la dang nhap google; 4 la dang ky gosu; 5 la dang nhap avio

		login_model = url_model;

		// setBackground exists only from API 16 (JELLY_BEAN), so this value decides which call
		// sets the logo background below.
		sdk = android.os.Build.VERSION.SDK_INT;

		// A relative resource name is looked up in this class's package on the classpath, so the
		// images must sit beside the class.
		InputStream in_ic_login = getClass().getResourceAsStream("ic_login.png");
		ic_login = BitmapFactory.decodeStream(in_ic_login);
		InputStream in_ic_support = getClass().getResourceAsStream("ic_support.png");
		ic_support = BitmapFactory.decodeStream(in_ic_support);
		InputStream in_ic_reg = getClass().getResourceAsStream("ic_reg.png");
		ic_reg = BitmapFactory.decodeStream(in_ic_reg);
		InputStream in_img_close = getClass().getResourceAsStream("btn_close_normal.png");
		Bitmap ic_close = BitmapFactory.decodeStream(in_img_close);
		InputStream in_img_refresh = getClass().getResourceAsStream("btn_refresh_normal.png");
		Bitmap ic_refresh = BitmapFactory.decodeStream(in_img_refresh);
		InputStream in_img_back = getClass().getResourceAsStream("btn_back_normal.png");
		Bitmap ic_back = BitmapFactory.decodeStream(in_img_back);
		
		
		dialogLogin = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout contentview = new LinearLayout(mContext);
		contentview.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentview.setOrientation(LinearLayout.VERTICAL);
		contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));

		RelativeLayout relative1 = new RelativeLayout(mContext);
		// The header bar is one fifteenth of GosuSDKConstant.sizeHeight; with 1920 that is 128 px,
		// and the logo below is 128 * 3 / 4 = 96 px.
		relative1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				GosuSDKConstant.sizeHeight / 15));
		relative1.setBackgroundColor(Color.WHITE);
		relative1.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout mHeader = new LinearLayout(mContext);
		RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, GosuSDKConstant.sizeHeight / 15);
		headerparam.setMargins(0, 0, 0, 0);
		headerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.WHITE);
		mHeader.setGravity(Gravity.CENTER);

		mTitle = new TextView(mContext);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(textparam);
		// The margin is set after setLayoutParams but on the same params object, so it still
		// applies; the object is also reused by mImageLayout, so both views get the 20 px right
		// margin.
		textparam.setMargins(0, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(fontsize - 2);
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText("Đăng nhập");	
		
		LinearLayout mImageLayout = new LinearLayout(mContext);
		mImageLayout.setGravity(Gravity.CENTER);
		mImageLayout.setLayoutParams(textparam);
		
		mLogo = new ImageView(mContext);
		mLogo.setLayoutParams(new LayoutParams((GosuSDKConstant.sizeHeight / 15) * 3/4,
				(GosuSDKConstant.sizeHeight / 15) * 3/4));
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_login));
		} else {
			mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_login));
		}		
		mImageLayout.addView(mLogo);
		
		mHeader.addView(mImageLayout);
		mHeader.addView(mTitle);

		// The close button stays hidden until onPageFinished reaches the lost-password page.
		btnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 15, GosuSDKConstant.sizeHeight / 15);
		layoutparam2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutparam2.setMargins(0, 0, 30, 0);
		btnClose.setLayoutParams(layoutparam2);
		btnClose.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_close));
		btnClose.setVisibility(View.INVISIBLE);

		ImageView btnRefresh = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam3 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 10, GosuSDKConstant.sizeHeight / 10);
		layoutparam3.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam3.setMargins(GosuSDKConstant.sizeHeight / 12, 0, 0, 0);
		btnRefresh.setLayoutParams(layoutparam3);
		btnRefresh.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_refresh));

		// The back button starts hidden, and onPageFinished shows it on every page except the
		// lost-password page.
		btnBack = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam4 = new RelativeLayout.LayoutParams(
				GosuSDKConstant.sizeHeight / 10, GosuSDKConstant.sizeHeight / 10);
		layoutparam4.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam4.setMargins(30, 0, 0, 0);
		btnBack.setLayoutParams(layoutparam4);
		btnBack.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_back));
		btnBack.setVisibility(View.INVISIBLE);

		RelativeLayout relative2 = new RelativeLayout(mContext);
		relative2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		relative2.setBackgroundColor(Color.parseColor("#452a69"));
		relative2.setGravity(Gravity.CENTER_VERTICAL);

		webviewLogin = new WebView(mContext);
		webviewLogin.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progbar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progbar.setLayoutParams(progrparam);
		progbar.setVisibility(ProgressBar.GONE);
		// Children added later draw on top, so adding progbar after webviewLogin keeps the spinner
		// visible over the page.
		contentview.addView(relative1);
		relative1.addView(mHeader);
		relative1.addView(btnClose);
		relative1.addView(btnBack);
		contentview.addView(relative2);
		relative2.addView(webviewLogin);
		relative2.addView(progbar);
		dialogLogin.setContentView(contentview);

		// su kien khi click btnClose
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing discards this dialog and starts the login flow again with the same
				// listener.
				dialogLogin.dismiss();
				Gosu.mGosu.login(mOnLoginListener);
			}
		});

		// su kien khi click btnRefresh
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webviewLogin.loadUrl(current_url);
			}
		});
		// su kien khi click btnBack
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// In mode 2 the back button reloads the authorize page instead of leaving, unless
				// the Logon page is already shown, in which case it does nothing.
				if (flat_back_btn == 1) {
					dialogLogin.dismiss();
					Gosu.mGosu.login(mOnLoginListener);
				} else {
					if (!current_url.startsWith("https://id.vendor.example/Account/Logon")) {
						String params = GosuSDKUtils.getLoginparam(mContext);
						String url_canLogin = "https://id.vendor.example/auth/authorize?"
								+ params;
						webviewLogin.loadUrl(url_canLogin);
					}
				}
			}
		});

		// A stored token skips the form. With LOGIN_BY_GOSU it is always refreshed in the
		// background and the dialog is never shown. For other models it is refreshed only when the
		// stored user name is empty or differs from the device id; for example, a name equal to
		// the device id shows the form instead.
		if (GosuSDKUtils.getAccessToken(mContext).length() > 0) {
			if (login_model == GosuSDKConstant.LOGIN_BY_GOSU) {
				request_newtoken_asynctask checkToken = new request_newtoken_asynctask();
				checkToken.execute(mOnLoginListener);
			} else {
				boolean check_condition = !(GosuSDKUtils.getUserName(mContext).equals(GosuSDKUtils
						.getDeviceId(mContext)))
						| GosuSDKUtils.getUserName(mContext).length() <= 0;

				if (check_condition) {
					request_newtoken_asynctask checkToken = new request_newtoken_asynctask();
					checkToken.execute(mOnLoginListener);
				} else {

					dialogLogin.show();
					initDialogLogin();
				}
			}

		} else {
			dialogLogin.show();
			initDialogLogin();
		}

		// dialog login OnKeyListener
		dialogLogin.setOnKeyListener(new Dialog.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_BACK) // bat dau ban back ra
						&& (event.getAction() == KeyEvent.ACTION_UP); // bat su
																		// kich
																		// len
																		// cua
																		// back
			}
		});

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initDialogLogin() {
		webviewLogin.getSettings().setJavaScriptEnabled(true);

		webviewLogin.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Check if URL is returnURL
				if (url.startsWith("http://sdkapp.example/")) {
					GosuSDKConstant.value_auth_code = Uri.parse(url).getQueryParameter("code");
					dialogLogin.dismiss();
					request_token_asynctask task = new request_token_asynctask();
					task.execute();
				} else {
					super.onPageStarted(view, url, favicon);
					progbar.setVisibility(ProgressBar.VISIBLE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://sdkapp.example/")) {
					// Links to the return address go through the same handling as onPageStarted,
					// and returning true keeps the WebView from loading that address.
					onPageStarted(view, url, null);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// The header follows the page just loaded: lost-password shows the support logo
				// and close button and sets back mode 2, register and every other page restore
				// back mode 1, and each gets its own logo and title.
				current_url = url;
				if (current_url.startsWith("https://id.vendor.example/Account/LostPassword")) {
					btnBack.setVisibility(ImageView.INVISIBLE);
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_support));
					} else {
						mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_support));
					}					
					mTitle.setText("Hỗ trợ");
					flat_back_btn = 2;
					btnClose.setVisibility(ImageView.VISIBLE);
				} else if(current_url.startsWith("https://id.vendor.example/Account/Register?")){
					btnBack.setVisibility(ImageView.VISIBLE);
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_reg));
					} else {
						mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_reg));
					}	
					mTitle.setText("Đăng ký");
					flat_back_btn = 1;
					btnClose.setVisibility(ImageView.INVISIBLE);
				}else{
					btnBack.setVisibility(ImageView.VISIBLE);
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_login));
					} else {
						mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_login));
					}	
					mTitle.setText("Đăng nhập");
					flat_back_btn = 1;
					btnClose.setVisibility(ImageView.INVISIBLE);
				}
				// The spinner is hidden after every finished page, whichever header branch ran.
				progbar.setVisibility(ProgressBar.GONE);
			}
		});
		String url_canLogin = "";
		String tmp_username = "";
		// Prefills the user name from the stored name, otherwise from the phone number, otherwise
		// leaves it empty.
		if (GosuSDKUtils.getUserName(mContext).length() > 0) {
			tmp_username = GosuSDKUtils.getUserName(mContext);
		} else if (GosuSDKUtils.getPhoneNumber(mContext) != null) {
			tmp_username = GosuSDKUtils.getPhoneNumber(mContext);
		}

		// Every model sends the device id as oldaccount; the social models also pass the return
		// address, so the server redirects back to the address handled in onPageStarted.
		if (login_model == GosuSDKConstant.LOGIN_BY_DUO) {
			url_canLogin = "https://id.vendor.example/Account/DuoAuthorization?client_id="
					+ GosuSDKConstant.client_id
					+ "&returnURL=http://sdkapp.example/&state=gosusdk&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		} else if (login_model == GosuSDKConstant.LOGIN_BY_GOSU) {
			String params = GosuSDKUtils.getLoginparam(mContext);
			// When the stored name equals the device id it is not sent, and Username goes out
			// empty.
			if (!(GosuSDKUtils.getUserName(mContext).equals(GosuSDKUtils.getDeviceId(mContext)))) {
				url_canLogin = "https://id.vendor.example/auth/authorize?" + params
						+ "&Username=" + tmp_username + "&oldaccount="
						+ GosuSDKUtils.getDeviceId(mContext) + "&type=gosu";
			}else{
				url_canLogin = "https://id.vendor.example/auth/authorize?" + params
						+ "&Username=" + "&oldaccount="
						+ GosuSDKUtils.getDeviceId(mContext) + "&type=gosu";
			}
		} else if (login_model == GosuSDKConstant.LOGIN_BY_FACEBOOK) {
			url_canLogin = "https://id.vendor.example/Account/Authorization?partner=facebook&client_id="
					+ GosuSDKConstant.client_id
					+ "&returnurl=http://sdkapp.example/&state=gosusdk&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		} else if (login_model == GosuSDKConstant.LOGIN_BY_GOOGLEPLUS) {
			url_canLogin = "https://id.vendor.example/Account/Authorization?partner=google&client_id="
					+ GosuSDKConstant.client_id
					+ "&returnurl=http://sdkapp.example/&state=gosusdk&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		} else if (login_model == GosuSDKConstant.LOGIN_BY_REGISTRY) {
			String params = GosuSDKUtils.getLoginparam(mContext);
			// The return URL is itself a URL with a query, so it is percent-encoded so that it
			// arrives as one parameter value instead of splitting into extra parameters.
			url_canLogin = "https://id.vendor.example/Account/Register?client_id="
					+ GosuSDKConstant.client_id
					+ "&returnurl="
					+ URLEncoder.encode("https://id.vendor.example/auth/authorize?" + params)
					+ "&Username=" + tmp_username + "&oldaccount="
					+ GosuSDKUtils.getDeviceId(mContext);
		} else if (login_model == GosuSDKConstant.LOGIN_BY_AVIO) {
			String params = GosuSDKUtils.getLoginparam(mContext);
			if (!(GosuSDKUtils.getUserName(mContext).equals(GosuSDKUtils.getDeviceId(mContext)))) {
				url_canLogin = "https://id.vendor.example/auth/authorize?" + params
						+ "&Username=" + tmp_username + "&oldaccount="
						+ GosuSDKUtils.getDeviceId(mContext) + "&type=avio";
			}else{
				url_canLogin = "https://id.vendor.example/auth/authorize?" + params
						+ "&Username=" + "&oldaccount="
						+ GosuSDKUtils.getDeviceId(mContext) + "&type=avio";
			}
		}
		GosuSDKConstant.isLink = false;		
		webviewLogin.loadUrl(url_canLogin);
	}

	/**
	 * In this class only onLoginFailed is called directly; after a profile loads, the listener is
	 * passed to OtherService.ReportProfile.
	 */
	public interface OnLoginListener {
		/**
		 * Tra mang account ve gom userID, userName, enablePayment
		 */
		void onLoginSuccessful(String userID, String userName,
				int enablePayment, String accessToken);

		void onLoginFailed();
	}

	/**
	 * Exchanges the auth code saved by onPageStarted for a token. On success it saves access_token
	 * and starts the profile task; a reply that cannot be parsed, or one that lacks access_token,
	 * reports onLoginFailed.
	 */
	public class request_token_asynctask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			return ServiceHelper.post("https://id.vendor.example/auth/token1?", GosuSDKUtils.getrqtokenparam(mContext, GosuSDKConstant.value_auth_code));
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject tokenJson = new JSONObject(result);
				GosuSDKUtils.saveAccessToken(mContext, tokenJson.getString("access_token"));		
				request_profile_asynctask mReport = new request_profile_asynctask();
				mReport.execute(mOnLoginListener);

			} catch (JSONException e) {
				mOnLoginListener.onLoginFailed();
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Refreshes the stored token before any page is shown. doInBackground returns the listener it
	 * was given, so onPostExecute can report to it.
	 */
	public class request_newtoken_asynctask extends AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... params) {
			
			http_result = ServiceHelper.post("https://id.vendor.example/auth/freshtoken?", GosuSDKUtils.getrefreshtokenparam(mContext));
			return params[0];
		}

		@Override
		protected void onPostExecute(OnLoginListener result) {
			
			JSONObject loginJson = null;
			String token_type = null;
			// Any parse error is swallowed here, leaving loginJson or token_type null; the
			// branches below tell those cases apart.
			try {
				loginJson = new JSONObject(http_result);
				// new token tự động
				token_type = loginJson.getString("token_type");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The literal comes first, so a null token_type does not match. For example, a reply
			// without token_type but with access_token skips both the logout and failure branches
			// and goes on to save the token and load the profile.
			if ("invalid_token".equals(token_type)) {
				// A rejected token triggers a logout, and the logout's success opens a new dialog
				// in the LOGIN_BY_GOSU model with the same listener.
				DialogLogout mLogout = new DialogLogout(mContext,
						new OnLogoutListener() {

							@Override
							public void onLogoutSuccessful() {
								DialogLogin mLogin = new DialogLogin(mContext, mOnLoginListener);
								mLogin.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);
							}

							@Override
							public void onLogoutFailed() {

							}
						});
				mLogout.showDialogLogout();
			} else if (loginJson == null) {
				result.onLoginFailed();
			} else {
				try {
					GosuSDKUtils.saveAccessToken(mContext, loginJson.getString("access_token"));
					new request_profile_asynctask().execute(result);
				} catch (JSONException e) {
					result.onLoginFailed();
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the user profile with the saved token, then publishes the user id, user name and
	 * payment flag in GosuSDKConstant before handing the listener to OtherService.
	 */
	public class request_profile_asynctask extends AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... params) {
			
			http_result = ServiceHelper.get("https://id.vendor.example/auth/profile?", GosuSDKUtils.getProfileParam(mContext));
			return params[0];
		}

		@Override
		protected void onPostExecute(OnLoginListener result) {
			// The reply is checked as plain text before parsing, so an error reply containing
			// invalid_token or time_out leads to a logout and a new LOGIN_BY_GOSU dialog instead
			// of a parse.
			boolean isTokenInvalid = http_result.contains("invalid_token") || http_result.contains("time_out");
			if (isTokenInvalid) {
				DialogLogout mLogout = new DialogLogout(mContext,
						new OnLogoutListener() {

							@Override
							public void onLogoutSuccessful() {

								DialogLogin mLogin = new DialogLogin(
										mContext, mOnLoginListener);
								mLogin.showDialogLogin(GosuSDKConstant.LOGIN_BY_GOSU);
							}

							@Override
							public void onLogoutFailed() {
							}
						});
				mLogout.showDialogLogout();
			} else {
				try {
					JSONObject loginJson = new JSONObject(http_result);
					// Keys are read in order, and values already assigned stay assigned. For
					// example, if EnablePayment is missing, userid and username are set but
					// isLogin is not, and onLoginFailed is called.
					GosuSDKConstant.userid = loginJson.getString("UserID");
					GosuSDKConstant.username = loginJson.getString("UserName");
					GosuSDKConstant.enablepayment = loginJson.getInt("EnablePayment");
					GosuSDKConstant.isLogin = true;
					GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
					GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);
					OtherService mService = new OtherService(mContext);
					mService.ReportProfile(result);
				} catch (JSONException e) {
					result.onLoginFailed();
					e.printStackTrace();
				}
				
			}
			super.onPostExecute(result);
		}
	}
}
