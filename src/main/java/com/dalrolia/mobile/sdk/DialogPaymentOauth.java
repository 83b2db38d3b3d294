/*
 * Drives an in-app payment flow and a recharge flow through a full-screen dialog that hosts a
 * WebView. For a payment, PaymentOAuth posts the order to an init endpoint on a background task,
 * builds the checkout URL from the reply and shows the payment dialog. When the WebView starts
 * loading the return-URL prefix, the order id is read from its query and the order is queried. A
 * positive answer triggers a final mobile-recharge post, whose integer reply decides success or
 * failure. RechargeOauth instead opens a prepay page and reports success as soon as the return
 * prefix is reached. The three tasks share the http_result and mPaymentOauthParams fields and pass
 * the listener along as their one parameter, so each step runs only after the previous one's
 * onPostExecute.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one flow at a time: the dialog, WebView, progress bar and URLs are fields
 * that each show method rebuilds, and the click and WebView callbacks read those fields when they
 * fire.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DialogPaymentOauth {
	
	/**
	 * Text size in sp, chosen by SwitchScreen from the shorter screen side; the titles are drawn
	 * two smaller.
	 */
	private int fontsize;
	/**
	 * Shorter screen side in pixels, so the font choice is the same in portrait and landscape.
	 */
	private int ScreenWight;
	/**
	 * Holds whichever dialog was built last; the close buttons and the WebView clients dismiss
	 * through this field.
	 */
	private Dialog dialogPayment;
	/**
	 * Order info after URL decoding; it goes to the mobile-recharge request, while the init
	 * request receives the raw value.
	 */
	private String mOrderInfor;
	/**
	 * Order data kept from PaymentOAuth for the final mobile-recharge post; the amount is kept as
	 * its decimal string.
	 */
	private String mAmount,mServiceid,mServicekey,mOrderId;
	public static final String PAYMENT_INTERFACE = "PaymentOauthInterface";
	/**
	 * Header logo, decoded again from a class-path resource each time a dialog is built.
	 */
	private Bitmap ic_payment;
	/**
	 * Parameters for the next post: first the init parameters, then replaced by the query-order
	 * parameters once the return URL is reached.
	 */
	private List<NameValuePair> mPaymentOauthParams;
	private OnPaymentOauthListener mOnPaymentListener = null;
	/**
	 * http_result carries each background post's raw reply to that task's onPostExecute;
	 * confirm_url is the checkout page, recharge_url the prepay start page the back button
	 * reloads, and current_url the last page finished in the payment dialog.
	 */
	private String http_result,confirm_url,recharge_url,current_url;
	private WebView webviewPayment;
	private ProgressBar progbar;
	/**
	 * Only the recharge dialog creates this; it is hidden on the prepay start page and shown on
	 * every other page.
	 */
	private ImageView btnBack;
	private Context mContext;
	
	/**
	 * Callbacks through which outcomes are reported; the payment results come from click handlers,
	 * WebView callbacks or onPostExecute, all on the UI thread.
	 */
	public interface OnPaymentOauthListener {
		
		void onPaymentSuccessful(String response);
		void onPaymentFailed(String description, int code);
		void onLinkAccountSuccessful(String additionalInformation, String orderInformation, String uid);
		void onLinkAccountFailed(String additionalInformation, String orderInformation, String uid);
		
	}
	

	/**
	 * Takes the smaller of the display's width and height so orientation does not matter; for a
	 * 1080 x 1920 screen that is 1080, which SwitchScreen maps to font size 20. No dialog is built
	 * here.
	 */
	public DialogPaymentOauth(Context mContext, OnPaymentOauthListener mOnPaymentListener) {
		
		this.mContext = mContext;
		this.mOnPaymentListener = mOnPaymentListener;
		GosuSDKUtils.swapSize();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		ScreenWight = dm.heightPixels > dm.widthPixels ? dm.widthPixels : dm.heightPixels;
		SwitchScreen(ScreenWight);
	}
	
	/**
	 * Opens the recharge dialog straight away; unlike PaymentOAuth, it makes no network call
	 * first.
	 */
	public void RechargeOauth()
	{
		showDialogRecharge();
	}
	
	/**
	 * Starts the payment flow and returns at once; the dialog appears only after the init post
	 * succeeds. The listener given to the constructor travels through all three tasks.
	 */
	public void PaymentOAuth(String serviceid, String servicekey, String orderid, String orderinfor,int amount)
	{
		mPaymentOauthParams = GosuSDKUtils.getpaymentoathparam(mContext, serviceid, servicekey, orderid, orderinfor, amount);
		mServiceid = serviceid;
		mServicekey = servicekey;
		mOrderId = orderid;
		// The single-argument decode uses the platform default charset and turns, for example, %20
		// and + into spaces.
		mOrderInfor = URLDecoder.decode(orderinfor);
		mAmount = "" + amount;
		new payment_asynctask().execute(mOnPaymentListener);
		
	}
	
	/**
	 * Maps the short side in pixels to a font size: up to 320 gives 12, up to 480 gives 14 and
	 * anything larger gives 20. For example, 480 gives 14, so the title is drawn at 12.
	 */
	public void SwitchScreen(int screenwight){
		
		if (screenwight <=240) {
			fontsize = 12;
		} else if(screenwight<=320) {
			fontsize = 12;
    	} else if(screenwight<=480) {
    		fontsize = 14;
    	} else if(screenwight<=720) {
    		fontsize = 20;
    	} else {
    		fontsize = 20;
    	}
	}
	
	/**
	 * Builds the payment dialog in code: a white header row, one fifteenth of the shared height
	 * tall, with logo, title and close button, above a colored area holding the WebView and a
	 * centered progress bar. It touches views, so it must run on the UI thread; that holds when it
	 * is called from onPostExecute.
	 */
	public void showDialogPayment(final OnPaymentOauthListener listener)
	{
		final int sdk = android.os.Build.VERSION.SDK_INT;
		InputStream in_img_close = this.getClass().getResourceAsStream("btn_close_normal.png");
		Bitmap ic_close = BitmapFactory.decodeStream(in_img_close);
        dialogPayment = new Dialog(mContext,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogPayment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout contentview = new LinearLayout(mContext);
        contentview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        contentview.setOrientation(LinearLayout.VERTICAL);
        contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));
        
        RelativeLayout relative1 = new RelativeLayout(mContext);
        // Integer division; with a shared height of 1920 the header is 128 pixels tall.
        relative1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,GosuSDKConstant.sizeHeight/15));
        relative1.setBackgroundColor(Color.WHITE);
        relative1.setGravity(Gravity.CENTER_VERTICAL);
            
        LinearLayout mHeader = new LinearLayout(mContext);
        RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,GosuSDKConstant.sizeHeight/15);
        headerparam.setMargins(0, 0, 0, 0);
        headerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mHeader.setLayoutParams(headerparam);
        mHeader.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setBackgroundColor(Color.WHITE);
        mHeader.setGravity(Gravity.CENTER);
        
        TextView mTitle = new TextView(mContext);
        LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(textparam);
        // textparam is already attached to the title and is also given to the image layout, so
        // this right margin of 20 applies to both.
        textparam.setMargins(0, 0, 20, 0);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine();
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(fontsize - 2);
        mTitle.setTypeface(null, Typeface.BOLD);
        mTitle.setText("Nạp thẻ");
        
        LinearLayout mImageLayout = new LinearLayout(mContext);
        mImageLayout.setGravity(Gravity.CENTER);
        mImageLayout.setLayoutParams(textparam);
        
        ImageView mLogo = new ImageView(mContext);
        // Three quarters of the header height, computed left to right in integers: 1920/15 = 128,
        // 128*3 = 384, 384/4 = 96.
        mLogo.setLayoutParams(new ViewGroup.LayoutParams(GosuSDKConstant.sizeHeight/15 * 3 / 4,GosuSDKConstant.sizeHeight/15 * 3 / 4));
        ic_payment = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("ic_payment.png"));
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_payment));  
	    } else {
	    	mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_payment));  
	    }
        mImageLayout.addView(mLogo);
        
        mHeader.addView(mImageLayout);
        mHeader.addView(mTitle);
        
        ImageView btnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/15,GosuSDKConstant.sizeHeight/15);
	    layoutparam2.addRule(RelativeLayout.CENTER_VERTICAL);
	    layoutparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    layoutparam2.setMargins(0, 0, 30, 0);
	    btnClose.setLayoutParams(layoutparam2);
	    btnClose.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_close)); 
	   
	    RelativeLayout relative2 = new RelativeLayout(mContext);
        relative2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        relative2.setBackgroundColor(Color.parseColor("#452a69"));
        relative2.setGravity(Gravity.CENTER_VERTICAL);
        
        webviewPayment = new WebView(mContext);
        webviewPayment.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    	progbar = new ProgressBar(mContext);
    	RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	progbar.setLayoutParams(progrparam);
    	// Hidden until a page starts loading; the WebView client turns it on and off.
    	progbar.setVisibility(View.GONE);
        
	    relative1.addView(mHeader);
	    relative1.addView(btnClose);
	    
	    contentview.addView(relative1);
	    contentview.addView(relative2);
	    relative2.addView(webviewPayment);
	    relative2.addView(progbar);
	    
	    dialogPayment.setContentView(contentview);
	    
	    // Closing by hand reports failure with code -1 before dismissing, and no further task
	    // runs.
	    btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnPaymentListener.onPaymentFailed("Khách hàng từ chối giao dịch", -1);
		        dialogPayment.dismiss();
			}
		});
	    

		// Consumes the Back release while the WebView has history, so the dialog stays open; the
		// page itself is not navigated back. Returning false leaves Back to the dialog's default
		// handling.
		dialogPayment.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webviewPayment.canGoBack()) {
					return true;
				}
				return false;
			}
		});
		
		dialogPayment.show();
		// Attaches the WebView client and loads confirm_url, which payment_asynctask set just
		// before calling this method.
		initDialogPayment(listener);
	}
	
	/**
	 * Builds the same layout as the payment dialog, plus refresh and back buttons on the left of
	 * the header; the back button starts invisible. Closing here dismisses without any listener
	 * callback.
	 */
	public void showDialogRecharge()
	{
		final int sdk = android.os.Build.VERSION.SDK_INT;
		InputStream in_ic_payment = this.getClass().getResourceAsStream("ic_payment.png");
		ic_payment = BitmapFactory.decodeStream(in_ic_payment);
		InputStream in_img_close = this.getClass().getResourceAsStream("btn_close_normal.png");
		Bitmap ic_close = BitmapFactory.decodeStream(in_img_close);
		InputStream in_img_refresh = this.getClass().getResourceAsStream("btn_refresh_normal.png");
		final Bitmap ic_refresh = BitmapFactory.decodeStream(in_img_refresh);
		InputStream in_img_back = this.getClass().getResourceAsStream("btn_back_normal.png");
		Bitmap ic_back = BitmapFactory.decodeStream(in_img_back);
        dialogPayment = new Dialog(mContext,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogPayment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout contentview = new LinearLayout(mContext);
        contentview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        contentview.setOrientation(LinearLayout.VERTICAL);
        contentview.setBackgroundColor(Color.parseColor("#f2f2f2"));
        
        RelativeLayout relative1 = new RelativeLayout(mContext);
        relative1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,GosuSDKConstant.sizeHeight/15));
        relative1.setBackgroundColor(Color.WHITE);
        relative1.setGravity(Gravity.CENTER_VERTICAL);
            
        LinearLayout mHeader = new LinearLayout(mContext);
        RelativeLayout.LayoutParams headerparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,GosuSDKConstant.sizeHeight/15);
        headerparam.setMargins(0, 0, 0, 0);
        headerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mHeader.setLayoutParams(headerparam);
        mHeader.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setBackgroundColor(Color.WHITE);
        mHeader.setGravity(Gravity.CENTER);
        
        TextView mTitle = new TextView(mContext);
        LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(textparam);
        textparam.setMargins(0, 0, 20, 0);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine();
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(fontsize - 2);
        mTitle.setTypeface(null, Typeface.BOLD);
        mTitle.setText("Nạp thẻ");
        
        LinearLayout mImageLayout = new LinearLayout(mContext);
        mImageLayout.setGravity(Gravity.CENTER);
        mImageLayout.setLayoutParams(textparam);
        
        ImageView mLogo = new ImageView(mContext);
        mLogo.setLayoutParams(new ViewGroup.LayoutParams(GosuSDKConstant.sizeHeight/15 * 3 / 4,GosuSDKConstant.sizeHeight/15 * 3 / 4));
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        	mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_payment));  
	    } else {
	    	mLogo.setBackground(GosuSDKUtils.toDrawable(mContext, ic_payment));  
	    }
        mImageLayout.addView(mLogo);
        mHeader.addView(mImageLayout);
        mHeader.addView(mTitle);
        
        ImageView btnClose = new ImageView(mContext);
		RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/15,GosuSDKConstant.sizeHeight/15);
	    layoutparam2.addRule(RelativeLayout.CENTER_VERTICAL);
	    layoutparam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    layoutparam2.setMargins(0, 0, 30, 0);
	    btnClose.setLayoutParams(layoutparam2);
	    btnClose.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_close)); 
	   
	    ImageView btnRefresh = new ImageView(mContext);
		// The refresh button is a square one twentieth of the shared height, with a left margin of
		// one twelfth; a height of 1920 gives 96 pixels square and a 160 pixel margin.
		RelativeLayout.LayoutParams layoutparam3 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/20,GosuSDKConstant.sizeHeight/20);
	    layoutparam3.addRule(RelativeLayout.CENTER_VERTICAL);
	    layoutparam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    layoutparam3.setMargins(GosuSDKConstant.sizeHeight/12, 0, 0, 0);
	    btnRefresh.setLayoutParams(layoutparam3);
	    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    	btnRefresh.setBackgroundDrawable(GosuSDKUtils.toDrawable(mContext, ic_refresh));  
	    } else {
	    	btnRefresh.setBackground(GosuSDKUtils.toDrawable(mContext, ic_refresh));  
	    }
	    
	    btnBack = new ImageView(mContext);
		// The back button is a square one tenth of the shared height with a 30 pixel left margin,
		// in the same left area as the refresh button.
		RelativeLayout.LayoutParams layoutparam4 = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeHeight/10,GosuSDKConstant.sizeHeight/10);
	    layoutparam4.addRule(RelativeLayout.CENTER_VERTICAL);
	    layoutparam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    layoutparam4.setMargins(30, 0, 0, 0);
	    btnBack.setLayoutParams(layoutparam4);
	    btnBack.setImageDrawable(GosuSDKUtils.toDrawable(mContext, ic_back)); 
	    // Stays hidden until onPageFinished sees a page other than the prepay start page.
	    btnBack.setVisibility(View.INVISIBLE);
	    
	    RelativeLayout relative2 = new RelativeLayout(mContext);
        relative2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        relative2.setBackgroundColor(Color.parseColor("#452a69"));
        relative2.setGravity(Gravity.CENTER_VERTICAL);
        
        webviewPayment = new WebView(mContext);
        webviewPayment.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    	progbar = new ProgressBar(mContext);
    	RelativeLayout.LayoutParams progrparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	progrparam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	progbar.setLayoutParams(progrparam);
    	progbar.setVisibility(View.GONE);
        
	    relative1.addView(mHeader);
	    relative1.addView(btnClose);
	    relative1.addView(btnRefresh);
	    relative1.addView(btnBack);
	    
	    contentview.addView(relative1);
	    contentview.addView(relative2);
	    relative2.addView(webviewPayment);
	    relative2.addView(progbar);
	    
	    dialogPayment.setContentView(contentview);
	    
	    btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        dialogPayment.dismiss();
			}
		});
	    
	    btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webviewPayment.loadUrl(current_url);
			}
		});
	    
	    btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back to the prepay start page by reloading it rather than through WebView
				// history.
				webviewPayment.loadUrl(recharge_url);
			}
		});
	    
		// Same Back rule as the payment dialog: consumed while the WebView has history, otherwise
		// left to the dialog.
		dialogPayment.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webviewPayment.canGoBack()) {
					return true;
				}
				return false;
			}
		});
		
		
		dialogPayment.show();
		// Passes the constructor's listener, which receives the recharge success callback.
		initDialogRecharge(mOnPaymentListener);
	}
	
	/**
	 * JavaScript is switched on before the client is attached and confirm_url is loaded.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initDialogPayment(final OnPaymentOauthListener listener)
	{
		webviewPayment.getSettings().setJavaScriptEnabled(true);
        
        webviewPayment.setWebViewClient(new WebViewClient(){
        	public void onPageStarted(WebView view, String url, Bitmap favicon){
        		// The paygate redirects to the return URL once checkout is done
        		if(url.startsWith("http://sdkreturn.example/")){
        			// Caught in onPageStarted, so the return page itself is never shown: super is
        			// skipped, the spinner stays off and the dialog is dismissed while the query
        			// task carries on in the background.
        			Uri uri = Uri.parse(url);
        			String orderid  =   uri.getQueryParameter("order_id");
        			// Overwrites the init parameters; queryorder_asynctask reads this field, so it
        			// has to be set before the task executes.
        			mPaymentOauthParams = GosuSDKUtils.getqueryorderparam(mContext, mServiceid, mServicekey, orderid);
        			new queryorder_asynctask().execute(listener);
        			dialogPayment.dismiss();
        		}else{
		            super.onPageStarted(view, url, favicon);
		            progbar.setVisibility(View.VISIBLE);
        		}
        	}
        	
        	// Defers to the default handling, so links keep loading inside this WebView.
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			current_url = url;
    			progbar.setVisibility(View.GONE);
    		}
        });
        
        webviewPayment.loadUrl(confirm_url);
	}
	
	/**
	 * Success here rests only on the WebView reaching the return prefix; unlike the payment flow,
	 * no server query follows.
	 */
	public void initDialogRecharge(final OnPaymentOauthListener listener)
	{
		webviewPayment.getSettings().setJavaScriptEnabled(true);
        
        webviewPayment.setWebViewClient(new WebViewClient(){
        	public void onPageStarted(WebView view, String url, Bitmap favicon){
        		if(url.startsWith("http://sdkreturn.example/")){
        			// Reports success and closes before the return page renders.
        			listener.onPaymentSuccessful("Recharge Success");
        			dialogPayment.dismiss();
        		}else{
		            super.onPageStarted(view, url, favicon);
		            progbar.setVisibility(View.VISIBLE);
        		}
        	}
        	
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        	
        	@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			// On the prepay start page the back button has nowhere to return to, so it is
    			// hidden; any other page shows it so the user can restart from recharge_url.
    			if(url.startsWith("https://id.paygate.example/Payment/Prepay?")){
    				btnBack.setVisibility(View.INVISIBLE);
    			}else{
    				btnBack.setVisibility(View.VISIBLE);
    			}
    			progbar.setVisibility(View.GONE);
    		}
        });
        // The username from the shared constant class is appended as is, and the return address
        // matches the prefix watched in onPageStarted.
        recharge_url = "https://id.paygate.example/Payment/Prepay?username="
				+ GosuSDKConstant.username
				+ "&returnURL=http://sdkreturn.example/"; 
        webviewPayment.loadUrl(recharge_url);
	}
	
	/**
	 * Second payment step: posts mPaymentOauthParams to the query-order endpoint off the UI thread
	 * and hands the listener on to onPostExecute, which runs on the UI thread.
	 */
	private class queryorder_asynctask extends AsyncTask<OnPaymentOauthListener, OnPaymentOauthListener, OnPaymentOauthListener> {
		@Override
		protected OnPaymentOauthListener doInBackground(OnPaymentOauthListener... params) {
			http_result = ServiceHelper.post("https://id.paygate.example/paygate/queryorder?", mPaymentOauthParams);
			return params[0] ;
		}
		
		protected void onPostExecute(OnPaymentOauthListener result) {
			
			try {
				JSONObject queryJson = new JSONObject(http_result);
				// A Code of 1 with a positive response_code moves on to the recharge post. A
				// non-positive response_code is reported with the server's message, so -3 gives
				// onPaymentFailed(message, -3). Any other Code reports failure with code 0.
				if(queryJson.getInt("Code") == 1){
					JSONObject DataJson = queryJson.getJSONObject("Data");
					int res_code = DataJson.getInt("response_code");
					if(res_code > 0){
						new mobilerecharge_asynctask().execute(result);
					}else{
						result.onPaymentFailed(DataJson.getString("message"),res_code);
					}
				}else{
					result.onPaymentFailed("Query Order Failed",0);
				}
			} catch (JSONException e) {
				
				// Malformed JSON or a missing field ends up here and is reported with code 0.
				e.printStackTrace();
				result.onPaymentFailed("Query Order Failed",0);
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Final payment step: posts the order fields stored by PaymentOAuth rather than
	 * mPaymentOauthParams, so it does not depend on the query parameters.
	 */
	private class mobilerecharge_asynctask extends AsyncTask<OnPaymentOauthListener, OnPaymentOauthListener, OnPaymentOauthListener> {
		@Override
		protected OnPaymentOauthListener doInBackground(OnPaymentOauthListener... params) {
			http_result = ServiceHelper.post("https://id.paygate.example/payment/MobileRecharge?", GosuSDKUtils.getmobilerechargeparam(mContext, mOrderId, mServiceid, mServicekey, mOrderInfor, mAmount));
			return params[0];
		}
		
		@Override
		protected void onPostExecute(OnPaymentOauthListener result) {
			
			// The reply is read as a bare integer: 1 is success, and any other value, say 5,
			// becomes onPaymentFailed("Payment Failed", 5).
			if(Integer.parseInt(http_result) == 1){
				result.onPaymentSuccessful("Payment Success");
			}else{
				result.onPaymentFailed("Payment Failed",Integer.parseInt(http_result));
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * First payment step: posts the init parameters built in PaymentOAuth, then hands the listener
	 * to onPostExecute.
	 */
	private class payment_asynctask extends AsyncTask<OnPaymentOauthListener, OnPaymentOauthListener, OnPaymentOauthListener> {
		@Override
		protected OnPaymentOauthListener doInBackground(OnPaymentOauthListener... params) {
			http_result = ServiceHelper.post("https://id.paygate.example/paygate/init?", mPaymentOauthParams);
			return params[0] ;
		}
		
		protected void onPostExecute(OnPaymentOauthListener result) {
			
			try {
				JSONObject PaymentJson = new JSONObject(http_result);
				int code = PaymentJson.getInt("Code");
				// A positive Code means the init succeeded: Data becomes the checkout query string
				// and the payment dialog opens on it. Otherwise the listener receives the returned
				// code.
				if(code > 0){
					String data = PaymentJson.getString("Data");
					confirm_url = "https://id.paygate.example/Paygate/Checkoutmobile?" + GosuSDKUtils.getCheckOutMobileparam(mContext, data);
					showDialogPayment(result);
				}else{
					result.onPaymentFailed(confirm_url,code);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
				// Unparseable init replies are reported with code 0, and no dialog is shown.
				result.onPaymentFailed("Payment Failed",0);
			}
			super.onPostExecute(result);
		}
		
	}
	
}
