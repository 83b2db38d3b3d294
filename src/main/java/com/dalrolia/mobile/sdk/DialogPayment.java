/*
 * Shows a full-screen dialog that runs a payment flow in a WebView and reports the result to an
 * OnPaymentListener. The constructor stores the context, listener and order id, and picks a font
 * size from the shorter screen side. showDialogPayment builds the header and web area, wires the
 * buttons and key handling, shows the dialog and then calls initDialogPayment, which needs the
 * views it has just created. initDialogPayment loads the start page. Its WebViewClient keeps
 * current_url for the back and refresh buttons and watches for a redirect to the callback host
 * whose "response" parameter decides success or failure.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

public class DialogPayment
{	
	/**
	 * Created anew by each showDialogPayment call; the close button and the result redirect
	 * dismiss it.
	 */
	Dialog 					dialogPayment;	
	/**
	 * SDK level read in showDialogPayment and compared with Jelly Bean to choose between
	 * setBackground and the older setBackgroundDrawable.
	 */
	private int 			sdk;

    // GUI			
	private ImageView		btnBack;
	private ImageView 		mLogo = null;
	private TextView 		mTitle = null;
	private Bitmap 			ic_payment;
	/**
	 * Text size in sp, set by SwitchScreen; the title uses two less.
	 */
	private int				fontsize;
	ProgressBar 			progbar;
	// Webview
	WebView 				webviewPayment;
	public static final String		PAYMENT_INTERFACE = "PaymentInterface";
	/**
	 * Receives the outcome; within this class only onPaymentSuccessful and onPaymentFailed are
	 * called.
	 */
	OnPaymentListener 		mOnPaymentListener = null;	
	Context 				mContext;
	/**
	 * Empty when built through the two-argument constructor, in which case initDialogPayment uses
	 * the parameter builder that takes no order id.
	 */
	private String 			mOrderid;
	// communicate result
	String 					http_result;
	String 					report_param;
	/**
	 * URL of the last finished page, written by onPageFinished and read by the refresh and back
	 * buttons.
	 */
	private String 			current_url;
	/**
	 * Shorter screen side in pixels, the input to SwitchScreen.
	 */
	private int ScreenWight;
	
	public DialogPayment(Context context, OnPaymentListener onPaymentListener){
		// Delegates with an empty order id.
		this(context, "", onPaymentListener);
	}
	
	public DialogPayment(Context context, String orderid, OnPaymentListener onPaymentListener){
		this.mContext = context;	
		this.mOnPaymentListener = onPaymentListener;
		this.mOrderid = orderid;	
		GosuSDKUtils.swapSize();	
		 // The shorter side gives the same font size in portrait and landscape, e.g. 1080x1920
		 // yields 1080 either way.
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Use the shorter side of the screen
	        if(dm.heightPixels > dm.widthPixels)
	        {
	        	ScreenWight = dm.widthPixels;
	        	
	        }
	        else
	        {
	        	ScreenWight = dm.heightPixels;
	        }
	        SwitchScreen(ScreenWight);
	}
	
	/**
	 * Bounds are inclusive: widths up to 320 give 12, up to 480 give 14, anything larger gives 20;
	 * e.g. 400 gives 14 and 1080 gives 20.
	 */
	public void SwitchScreen(int screenwight) {
		if (screenwight <= 240) {
			fontsize = 12;
		} else if (screenwight <= 320) {
			fontsize = 12;
		} else if (screenwight <= 480) {
			fontsize = 14;
		} else if (screenwight <= 720) {
			fontsize = 20;
		} else {
			fontsize = 20;
		}
	}

	
	
	@SuppressLint("NewApi")
	public void showDialogPayment(){
		sdk = android.os.Build.VERSION.SDK_INT;
		// Images are read as classpath resources beside this class, not as Android resources;
		// decodeStream yields null when the data cannot be decoded.
		InputStream in_ic_payment = getClass().getResourceAsStream("ic_payment.png");
		ic_payment = BitmapFactory.decodeStream(in_ic_payment);
		
		
		// Header Button
		InputStream in_img_close = getClass().getResourceAsStream("btn_close_normal.png");
		Bitmap ic_close = BitmapFactory.decodeStream(in_img_close);
		
		InputStream in_img_refresh = getClass().getResourceAsStream("btn_refresh_normal.png");
		Bitmap ic_refresh = BitmapFactory.decodeStream(in_img_refresh);
		
		InputStream in_img_back = getClass().getResourceAsStream("btn_back_normal.png");
		Bitmap ic_back = BitmapFactory.decodeStream(in_img_back);
		
		// INIT DIALOG
		dialogPayment = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Window features must be requested before setContentView, which runs further down.
		dialogPayment.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// PARENT BACKGROUND
		LinearLayout contentview = new LinearLayout(mContext);
		contentview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentview.setOrientation(LinearLayout.VERTICAL);
		contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));
		
		// HEADER
		RelativeLayout relative1 = new RelativeLayout(mContext);
		// The header height is one fifteenth of GosuSDKConstant.sizeHeight and the logo and
		// buttons scale from the same value; with 1920 the header is 128, the logo 128*3/4 = 96
		// and the close button 128.
		relative1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, GosuSDKConstant.sizeHeight/15));
		relative1.setBackgroundColor(Color.WHITE);
		relative1.setGravity(Gravity.CENTER_VERTICAL);		
			
		LinearLayout mHeader = new LinearLayout(mContext);
		RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GosuSDKConstant.sizeHeight/15);
		headerparam.setMargins(0, 0, 0, 0);  
		headerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.WHITE);
		mHeader.setGravity(Gravity.CENTER);
			
		// Title		
		mTitle = new TextView(mContext);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(textparam);
        // The margin is set after the params are attached, but it still applies because the view
        // holds the same object; mImageLayout reuses textparam, so it gets the same 20px right
        // margin.
        textparam.setMargins(0, 0, 20, 0); 
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine();
        mTitle.setTextColor(Color.BLACK);
        // With fontsize 14 the title is 12 sp.
        mTitle.setTextSize(fontsize-2);	
        mTitle.setTypeface(null, Typeface.BOLD);
        mTitle.setText("Nạp thẻ");
             
        // Logo
        LinearLayout mImageLayout = new LinearLayout(mContext);
        mImageLayout.setGravity(Gravity.CENTER);
        mImageLayout.setLayoutParams(textparam);
        
        mLogo = new ImageView(mContext);
        mLogo.setLayoutParams(new ViewGroup.LayoutParams( GosuSDKConstant.sizeHeight/15*3/4, GosuSDKConstant.sizeHeight/15*3/4 ));
        if (sdk<Build.VERSION_CODES.JELLY_BEAN) {
        	mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_payment));
		} else {
			mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_payment));
		}
        mImageLayout.addView(mLogo);
        mHeader.addView(mImageLayout); 			
		mHeader.addView(mTitle); 
         			
		// Button Close
		ImageView btnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/15, GosuSDKConstant.sizeHeight/15);	
		layoutparam2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Pinned to the header's right edge with a 30px gap.
		layoutparam2.setMargins(0, 0, 30, 0);
		btnClose.setLayoutParams(layoutparam2);		
		btnClose.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_close));
        
		// Button Refresh
		ImageView btnRefresh = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam3 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/20, GosuSDKConstant.sizeHeight/20);	
		layoutparam3.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam3.setMargins(GosuSDKConstant.sizeHeight/12, 0, 0, 0);
		btnRefresh.setLayoutParams(layoutparam3);
		if (sdk<Build.VERSION_CODES.JELLY_BEAN) {
			btnRefresh.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_refresh));
		} else {
			btnRefresh.setBackground(GosuSDKUtils.toDrawable(mContext, ic_refresh));
		}
		
        // Button Back
        btnBack = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam4 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/10, GosuSDKConstant.sizeHeight/10);	
		layoutparam4.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutparam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutparam4.setMargins(30, 0, 0, 0);
		btnBack.setLayoutParams(layoutparam4);
		btnBack.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_back));
		// Hidden at first; onPageFinished shows it on every page except the start page.
		btnBack.setVisibility(View.INVISIBLE);
        
		// WEB_VIEW 
		RelativeLayout relative2 = new RelativeLayout(mContext);
		relative2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		relative2.setBackgroundColor(Color.parseColor("#452a69"));
		relative2.setGravity(Gravity.CENTER_VERTICAL);	
		
		webviewPayment = new WebView(mContext);
        webviewPayment.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Progress
		progbar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        progbar.setLayoutParams(progrparam);
        // Hidden until onPageStarted shows it; onPageFinished hides it again.
        progbar.setVisibility(View.GONE);

        // ADD VIEW
        contentview.addView(relative1);
        relative1.addView(mHeader);
        relative1.addView(btnClose);
        relative1.addView(btnBack);

		contentview.addView(relative2);
		relative2.addView(webviewPayment);
		relative2.addView(progbar);
		dialogPayment.setContentView(contentview);	
		// Button close
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				dialogPayment.dismiss();
			}
		});
		
		// Button refresh
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Reloads whichever page last finished loading.
				webviewPayment.loadUrl(current_url);
			}
		});
		// Button Back
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				// Back follows a fixed route: the prepay page goes to the start page, rebuilt with
				// the order-id builder, and the recharge page goes to the prepay page. On any
				// other page nothing happens.
				if (current_url.startsWith("https://id.payportal.example/Payment/Prepay")) {
					String params = GosuSDKUtils.getPaymentparam(mContext, mOrderid);
			    	String url_canPayment = "https://id.payportal.example/auth/payment?"
							+ params;
			    	webviewPayment.loadUrl(url_canPayment);
				} else if (current_url.startsWith("https://id.payportal.example/Payment/Recharge")) {
					webviewPayment.loadUrl("https://id.payportal.example/Payment/Prepay");
				}
				
			}
		});
		// KeyListener
		dialogPayment.setOnKeyListener(new DialogInterface.OnKeyListener() {	
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-up of Back is consumed, and only while the WebView has history;
				// otherwise false lets the dialog's own Back handling run.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && webviewPayment.canGoBack()){
					webviewPayment.goBack();
					return true;
				}
				
				return false;
			}
		});
		// The dialog is shown before initDialogPayment, so the first page load starts once it is
		// visible.
		dialogPayment.show();
		initDialogPayment();
		// Guest players also get an account-sync dialog shown above the payment dialog.
		if (GosuSDKConstant.isGuest) {
			 DialogSyncAccount mDialogSync  = new DialogSyncAccount(mContext, new com.dalrolia.mobile.sdk.DialogSyncAccount.ProcessDialogSync() {
					
					@Override
					public void click_Gosu() {
						
					}
					
					@Override
					public void click_Facebook() {
						
					}
					
					@Override
					public void click_Avio() {
						
					}
				});
	        	mDialogSync.show();	 
		}		
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initDialogPayment() {			
        // JavaScript must be on for the payment pages to run.
        webviewPayment.getSettings().setJavaScriptEnabled(true);
		webviewPayment.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// Caught in onPageStarted so the callback redirect is handled as soon as
				// navigation begins. A response of 1 calls onPaymentSuccessful; any other value
				// goes to onPaymentFailed with that code, e.g. response=3 gives
				// onPaymentFailed("Payment failed", 3). The dialog is dismissed in both cases.
				if (url.startsWith("http://sdkcallback.example/")) {
					// Payment result redirect
			        Uri u_back = Uri.parse(url);
			        //check response value
			        int responce_code = Integer.parseInt(u_back.getQueryParameter("response"));
			        if (responce_code == 1) {
						mOnPaymentListener.onPaymentSuccessful("Payment Success");
					} else {
						mOnPaymentListener.onPaymentFailed("Payment failed", responce_code);
					}
			        dialogPayment.dismiss();
					
				} else {
					super.onPageStarted(view, url, favicon);	
			        // Every other page shows the spinner while it loads.
			        progbar.setVisibility(View.VISIBLE);

					
				}
				
			}
				
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				// Returning the default result keeps every navigation inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@SuppressWarnings("deprecation")
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Updated only when a page finishes, so a page still loading does not change the
				// targets of back and refresh.
				current_url = url;
				// The back button is hidden on the start page because its route has no earlier
				// step.
				if (current_url.startsWith("https://id.payportal.example/auth/payment?")) {					
					btnBack.setVisibility(View.INVISIBLE);
				} else
					btnBack.setVisibility(View.VISIBLE);
		        progbar.setVisibility(View.GONE);
				
			}
		});			
		
		String params;
	    // A non-empty order id selects the builder that embeds it in the payment parameters.
	    if (this.mOrderid.length() > 0) {
	    	params = GosuSDKUtils.getPaymentparam(this.mContext, this.mOrderid);
		} else {
	    	params = GosuSDKUtils.getPaymentparam(this.mContext);
		}
	    
    	String url_canPayment = "https://id.payportal.example/auth/payment?"
				+ params;
		// Loads the start page with the built query string appended.
		webviewPayment.loadUrl(url_canPayment);	
	}
	
	    
	/******OnPaymentListener******/
	public interface OnPaymentListener {
		/**
		 * Called with a fixed message when the callback reports response 1.
		 */
		void onPaymentSuccessful(String response);

		/**
		 * Receives the callback's response value as responceCode.
		 */
		void onPaymentFailed(String response, int responceCode);
		
		/**
		 * Not invoked anywhere in this class.
		 */
		void onLinkAccountSuccessful(String msg, String gtoken, String providerUID);
		
		void onLinkAccountFailed(String msg, String gtoken, String providerUID);
	}

}
