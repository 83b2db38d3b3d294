/*
 * Shows a full-screen dialog whose WebView loads the account logoff page, and treats the start of
 * a load of the account site's root address as a finished logout. The constructor only stores the
 * context and the listener. showDialogLogout builds the view tree, shows the dialog and then calls
 * initDialogLogout, which needs the WebView and progress bar that showDialogLogout creates, so it
 * cannot run first. On logout the login flag and saved access token are cleared and the play-now
 * flag is reset. OtherService.logoutFacebook then runs, the dialog closes and the listener
 * receives onLogoutSuccessful.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class DialogLogout {

	public static final String LOGOUT_INTERFACE = "LogoutInterface";
	WebView webviewLogout;
	Context mContext;
	OnLogoutListener mOnLogoutListener = null;
	ProgressBar progbar;
	Dialog dialogLogout;

	public interface OnLogoutListener {
		void onLogoutSuccessful();

		void onLogoutFailed();
	}

	/**
	 * The listener is stored without a null check and is called unconditionally when logout is
	 * detected, so callers must pass one.
	 */
	public DialogLogout(Context mContext,
			OnLogoutListener mOnLogoutListener) {
		this.mContext = mContext;
		this.mOnLogoutListener = mOnLogoutListener;
		GosuSDKUtils.swapSize();
	}

	/**
	 * Nests the WebView and a centred progress bar inside a purple RelativeLayout that fills a
	 * light grey vertical LinearLayout, then shows the dialog and starts the load.
	 */
	public void showDialogLogout() {
		int sdkVersion = Build.VERSION.SDK_INT;

		// logo
		InputStream in_logo = this.getClass()
				.getResourceAsStream("logo.png");
		Bitmap logo = BitmapFactory.decodeStream(in_logo);

		// img_close
		InputStream in_img_close = this.getClass().getResourceAsStream(
				"ic_close.png");
		Bitmap img_close = BitmapFactory.decodeStream(in_img_close);

		dialogLogout = new Dialog(mContext,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogLogout.requestWindowFeature(1);

		LinearLayout contentview = new LinearLayout(mContext);
		ViewGroup.LayoutParams paramContentview = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentview.setLayoutParams(paramContentview);
		contentview.setOrientation(LinearLayout.VERTICAL);
		contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));

		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		ViewGroup.LayoutParams paramrelativeLayout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(paramrelativeLayout);
		relativeLayout.setBackgroundColor(Color.parseColor("#452a69"));
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

		webviewLogout = new WebView(mContext);
		webviewLogout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		progbar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progbar.setLayoutParams(progrparam);
		progbar.setVisibility(View.GONE);

		contentview.addView(relativeLayout);
		relativeLayout.addView(webviewLogout);
		// The progress bar is added after the WebView so it draws on top of the page.
		relativeLayout.addView(progbar);

		dialogLogout.setContentView(contentview);

		dialogLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Back steps through the page history only on the key release. When there is no
				// history, or on the press itself, returning false lets the dialog's default Back
				// handling run.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& webviewLogout.canGoBack()) {
					webviewLogout.goBack(); // goback the inner webview page
					return true;
				} else {
					return false;
				}
			}
		});

		dialogLogout.show();

		initDialogLogout();
	}

	@SuppressLint("JavascriptInterface")
	public void initDialogLogout() {

		WebSettings mSettings = webviewLogout.getSettings();
		mSettings.setJavaScriptEnabled(true);

		webviewLogout.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				Log.e("cgo", "DialogLogin onPageStarted; url=" + url);
				// check Logout
				if (url.equals("https://id.vendor.example/")) {
					GosuSDKConstant.isLogin = false;
					GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
					GosuSDKUtils.saveAccessToken(mContext, "");
					GosuSDKConstant.flagplaynow = false;
					OtherService mService = new OtherService(mContext);
					mService.logoutFacebook();

					progbar.setVisibility(View.GONE);
					dialogLogout.dismiss();
					mOnLogoutListener.onLogoutSuccessful();

				} else {
					// The spinner is hidden again only in the logout branch above.
					super.onPageStarted(view, url, favicon);
					progbar.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		String url_canLogout = "https://id.vendor.example/account/logoff?returnURL=?http://sdkapp.vendor.example/";
		webviewLogout.loadUrl(url_canLogout);
	}
}
