/*
 * Builds a full-screen game overlay in code and reports each user choice to an MkListener. The
 * overlay has a notice panel and a "common" panel, each a WebView with a spinner, plus a closable
 * banner image. Other classes reach it through static fields in StaticClass: the event handler,
 * the activity itself, the panel mode in current, ORIENTATION, banner data and flags loaded from
 * this activity's private preferences. Public methods such as Agree, Review, Charge and Notice set
 * the mode and post (id, 0) to the event handler. The touch and key handlers post (id, 1) and then
 * call the matching listener method. Links in either web panel with a store prefix open a store
 * app instead of loading a page. Push registration and the server checks go through HTTP POST
 * helpers that read a single-line reply.
 */
package com.melritor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrivo.oppatank.google.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Drives the overlay: onCreate builds every view once, and the public methods and handlers then
 * switch their visibility.
 */
public class SzGmActivity extends Activity{

	/**
	 * Screen size in pixels, read once in onCreate. The notice touch handler divides by these to
	 * map touches onto its reference screen.
	 */
	private int DisplayWidth=0, DisplayHeight=0;
	/**
	 * Scale factors against a 480x800 reference: Wtemp = width/480 and Htemp = height/800. The _v
	 * pair swaps the axes (height/480, width/800). On a 720x1280 portrait screen, Wtemp = 1.5 and
	 * Htemp = 1.6.
	 */
	private double Wtemp=0, Htemp=0, Wtemp_v=0, Htemp_v=0;
	
	/**
	 * Receives every result callback. It is null until setMkListener is called, and the handlers
	 * call it without a null check, so it must be set before any panel can be touched.
	 */
	private MkListener mkListener;
	
	public FrameLayout root, NoticeView, CommonView, ProgCommonView, ProgNoticeView, BannerView, ProgBannerView;
	public FrameLayout.LayoutParams bannerImageparams, bannerparams;
	public LinearLayout NoticeTopView, NoticeBotView, CommonTopView, CommonBotView;
	public WebView NoticeWebView, CommonWebView;
	public LinearLayout.LayoutParams NoticeTopparams, NoticeWebparams, NoticeBotparams, CommonTopparams, CommonWebparams, CommonBotparams;
	/**
	 * Assigned by Agree to a classpath resource stream for the agree image, chosen by orientation.
	 */
	public InputStream is=null;
	/**
	 * Shared by checkBanner and the download thread, which both assign it, and by BannerImage's
	 * touch handler, which reads its width to place the close zone.
	 */
	public Bitmap bmpBanner;
	public ImageView BannerImage;
	public String BannerUrl;
	private KakaoLink link;
	/**
	 * Created once in onCreate and started from checkBanner whenever the banner image has to be
	 * fetched.
	 */
	private GetWebImage mBannerThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView further down, or the framework
		// throws when the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mkListener = null;
		
		// The handler and the activity are published before anything else so that later setMessage
		// calls and outside classes find them.
		StaticClass.eventHandler = new EventHandler();
		mBannerThread = new GetWebImage();
		StaticClass.GMActivity = SzGmActivity.this;
		// getPreferences gives the preference file private to this activity class. Every read and
		// write in this class goes through the same store.
		SharedPreferences cMarket = getPreferences(MODE_PRIVATE);
		StaticClass.Play = cMarket.getInt("Play", 0);
		StaticClass.chkAgree = cMarket.getInt("Agree", 0);
		StaticClass.chkReview = cMarket.getInt("Review", 0);
		StaticClass.chkUpdate = cMarket.getInt("Update", 0);
		StaticClass.numBanner = cMarket.getString("Banner", "");
		// GetPhoneNumber returns bytes; new String decodes them with the platform default charset.
		StaticClass.sMinno = new String(GetPhoneNumber());
		// On the first launch after consent (Agree=1, Update=0), register for push and bump Update
		// so it does not happen again. Without consent only the counter is bumped. With consent
		// and Update above 0, nothing happens here.
		if(StaticClass.chkAgree==1 && StaticClass.chkUpdate==0){
			onRegist();
			SharedPreferences.Editor edit = cMarket.edit();
			edit.putInt("Update", StaticClass.chkUpdate+1);
			edit.commit();
		}else if(StaticClass.chkAgree==0){
			SharedPreferences.Editor edit = cMarket.edit();
			edit.putInt("Update", StaticClass.chkUpdate+1);
			edit.commit();
		}
		
		// Play is incremented only while it is at most 1, so the stored value stops at 2.
		if(StaticClass.Play<=1){
			SharedPreferences.Editor edit = cMarket.edit();
			edit.putInt("Play", StaticClass.Play+1);
			edit.commit();
		}
		DisplayWidth =getResources().getDisplayMetrics().widthPixels; 
		DisplayHeight=getResources().getDisplayMetrics().heightPixels;
		Configuration config = getResources().getConfiguration();
		Wtemp = DisplayWidth/480.0;
		Htemp = DisplayHeight/800.0;
		Wtemp_v = DisplayHeight/480.0;
		Htemp_v = DisplayWidth/800.0;
		// ORIENTATION is 0 in landscape and 1 otherwise. It selects the layout weights below and
		// the agree image in Agree.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			StaticClass.ORIENTATION=0;
		}else{
			StaticClass.ORIENTATION=1;
		}

		// root is a FrameLayout, so the children added later stack in order and BannerView ends up
		// on top.
		root = new FrameLayout(getApplicationContext());
		android.widget.FrameLayout.LayoutParams rootparams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		root.setLayoutParams(rootparams);

		BannerView = new FrameLayout(getApplicationContext());
		BannerView.setVisibility(View.GONE);
		BannerImage = new ImageView(getApplicationContext());
		BannerView.addView(BannerImage);
		ProgBannerView = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams bannerProgparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ProgBannerView.setLayoutParams(bannerProgparams);
		ProgressBar ProgBanner = new ProgressBar(getApplicationContext());
		ProgBanner.setLayoutParams(bannerProgparams);
		ProgBanner.setVisibility(View.GONE);
		ProgBannerView.addView(ProgBanner);
		
		
		// Each web panel is a vertical stack of a top spacer, the WebView and a bottom spacer.
		// Height 0 plus a weight makes each share proportional.
		CommonView = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams commonparams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		CommonView.setVisibility(View.GONE);
		CommonView.setLayoutParams(commonparams);
		LinearLayout CommonInView = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams CommonInparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		CommonInView.setOrientation(LinearLayout.VERTICAL);
		CommonInView.setLayoutParams(CommonInparams);
		CommonTopView = new LinearLayout(getApplicationContext());
		CommonWebView = new WebView(getApplicationContext());
		CommonBotView = new LinearLayout(getApplicationContext());
		// Landscape weights 13+74+13 give the WebView 74% of the height. Portrait weights 8+85+8
		// give it 85/101, about 84%.
		if(StaticClass.ORIENTATION==0){
			CommonTopparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 13.0f);
			CommonWebparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 74.0f);
			CommonBotparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 13.0f);
		}else{
			CommonTopparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 8.0f);
			CommonWebparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 85.0f);
			CommonBotparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 8.0f);
		}
		CommonTopView.setLayoutParams(CommonTopparams);
		CommonWebView.setLayoutParams(CommonWebparams);
		CommonBotView.setLayoutParams(CommonBotparams);
		CommonInView.addView(CommonTopView);
		CommonInView.addView(CommonWebView);
		CommonInView.addView(CommonBotView);		
		CommonView.addView(CommonInView);
		ProgCommonView = new FrameLayout(getApplicationContext());
		// A fixed 260x250 pixel box centred on the screen, holding the common-panel spinner.
		FrameLayout.LayoutParams CommonProgparams = new FrameLayout.LayoutParams(260, 250, Gravity.CENTER);
		ProgCommonView.setLayoutParams(CommonProgparams);
		ProgressBar ProgCommon = new ProgressBar(getApplicationContext());
		FrameLayout.LayoutParams ProgCommparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ProgCommon.setLayoutParams(ProgCommparams);
		ProgCommon.setVisibility(View.GONE);
		ProgCommonView.addView(ProgCommon);
				
		NoticeView = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams Noticeparams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		// The spacers below position the notice WebView over the frame drawn by this background
		// drawable.
		NoticeView.setBackgroundResource(R.drawable.notice_k2);
		NoticeView.invalidate();
		NoticeView.setLayoutParams(Noticeparams);
		NoticeView.setVisibility(View.GONE);
		LinearLayout NoticeInView = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams NoticeInparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		NoticeInView.setOrientation(LinearLayout.VERTICAL);
		NoticeInView.setLayoutParams(NoticeInparams);
		NoticeTopView = new LinearLayout(getApplicationContext());
		NoticeWebView = new WebView(getApplicationContext());
		NoticeBotView = new LinearLayout(getApplicationContext());
		// Landscape weights 4.6+21.5+4.4 = 30.5, so the WebView gets about 70.5% of the height.
		// Portrait weights 3+18.5+0.6 = 22.1 give about 83.7%.
		if(StaticClass.ORIENTATION==0){
			NoticeTopparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 4.6f);
			NoticeWebparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 21.5f);
			// Wtemp_v is height/480. On a 1280x720 landscape screen it is 1.5, so each side margin
			// is 33 px.
			NoticeWebparams.leftMargin=(int) (22*Wtemp_v);
			NoticeWebparams.rightMargin=(int) (22*Wtemp_v);
			NoticeBotparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 4.4f);
		}else{
			NoticeTopparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 3.0f);
			NoticeWebparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 18.5f);	
			// In portrait the margins scale by width/480. On a 720-pixel-wide screen the left
			// margin is 31 px and the right is 30 px.
			NoticeWebparams.leftMargin=(int) (21*Wtemp);
			NoticeWebparams.rightMargin=(int) (20*Wtemp);
			NoticeBotparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0.6f);
		}
		NoticeTopView.setLayoutParams(NoticeTopparams);
		NoticeWebView.setLayoutParams(NoticeWebparams);
		NoticeBotView.setLayoutParams(NoticeBotparams);
		NoticeInView.addView(NoticeTopView);
		NoticeInView.addView(NoticeWebView);
		NoticeInView.addView(NoticeBotView);		
		NoticeView.addView(NoticeInView);
				
		ProgNoticeView = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams NoticeProgparams = new FrameLayout.LayoutParams(250, 250, Gravity.CENTER);
		ProgNoticeView.setLayoutParams(NoticeProgparams);
		ProgressBar ProgNotice = new ProgressBar(getApplicationContext());
		ProgNotice.setLayoutParams(ProgCommparams);
		ProgNotice.setVisibility(View.GONE);
		ProgNoticeView.addView(ProgNotice);
				
		// The content view is set first; the addView order below fixes the stacking: notice, its
		// spinner, common, its spinner, banner.
		this.setContentView(root);
		root.addView(NoticeView);
		root.addView(ProgNoticeView);
		root.addView(CommonView);
		root.addView(ProgCommonView);
		root.addView(BannerView);
		
		CommonWebView.setWebViewClient(new CommonWebClient());
		CommonWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		CommonWebView.getSettings().setJavaScriptEnabled(true);
		CommonWebView.getSettings().setSupportZoom(false);
		CommonWebView.setVerticalScrollbarOverlay(true);
		// Only ACTION_DOWN is acted on. Hit zones use the 480x800 reference scaled by Wtemp and
		// Htemp, all inside the bottom band y 740..800. On 720x1280 that band is y 1184..1280.
		CommonView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){					
					// current 0 is the agree screen: the left button (x 0..220) opens the consent
					// dialog, and the right button (x 260..480) declines. Touches in the 220..260
					// gap do nothing.
					if(StaticClass.current==0){
						if(0*Wtemp<event.getX() && event.getX()<220*Wtemp){
							if(740*Htemp<event.getY() && event.getY()<800*Htemp){
								Agree_Dialog();
							}
						}else if(260*Wtemp<event.getX() && event.getX()<480*Wtemp){
							if(740*Htemp<event.getY() && event.getY()<800*Htemp){
								// Posts the close message for panel 4, then reports no consent as
								// onAuthResult(false, false).
								StaticClass.eventHandler.setMessage(4, 1);
								mkListener.onAuthResult(false, false);
							}
						}
					}else if(StaticClass.current==1){
						if(0*Wtemp<event.getX() && event.getX()<220*Wtemp){
							if(740*Htemp<event.getY() && event.getY()<800*Htemp){
								String data = "gameid="+StaticClass.GAMEID+"&eventno=1"+"&phone="+StaticClass.sMinno+"&carrier="+StaticClass.CARRIER;
								try {
									data = SecurityUtil.encryptTripleDes(data);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mkListener.onReviewResult();
							}
						}else if(260*Wtemp<event.getX() && event.getX()<480*Wtemp){
							if(740*Htemp<event.getY() && event.getY()<800*Htemp){
								StaticClass.eventHandler.setMessage(3, 1);
								mkListener.onReviewResult();
							}
						}
					}else if(StaticClass.current==2){
						if(0*Wtemp<event.getX() && event.getX()<480*Wtemp){
							if(740*Htemp<event.getY() && event.getY()<800*Htemp){
								StaticClass.eventHandler.setMessage(2, 1);
								mkListener.onChargeResult();
							}
						}
					}
				}
				// Every touch is consumed, including misses, so none reaches the layers below.
				return true;
			}
		});
		
		NoticeWebView.setWebViewClient(new NoticeWebClient());
		NoticeWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		NoticeWebView.getSettings().setJavaScriptEnabled(true);
		NoticeWebView.getSettings().setSupportZoom(false);
		NoticeWebView.setVerticalScrollbarOverlay(true);
		NoticeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean rc = true;
				// Acts on ACTION_UP and maps the point onto an 800x480 landscape reference. On
				// 1280x720, a touch at (640, 675) maps to (400, 450) and falls inside the button
				// box x 250..550, y 400..455.
				if(event.getAction()==MotionEvent.ACTION_UP){
					// map the touch point onto an 800x480 reference screen
					int m_nTouchX = (int) (event.getX() * 800 / DisplayWidth);
					int m_nTouchY = (int) (event.getY() * 480 / DisplayHeight);
					Log.d("portriss_k", "m_nTouchX: " + m_nTouchX + " m_nTouchY="+ m_nTouchY);
					if (m_nTouchX >= 250 && m_nTouchX <= 550 && m_nTouchY >= 400 && m_nTouchY <= 455){
						StaticClass.eventHandler.setMessage(1, 1);
						mkListener.onNoticeResult();
					}else{
						// Only an ACTION_UP outside the box returns false. Down and move events
						// return true, so the gesture stays with this view until the up event
						// arrives.
						rc = false;
					}
				}
				return rc;
			}
		});
		// Back closes the notice only while it is visible. Every key returns true, so no key
		// reaches other handlers while this view has focus.
		NoticeView.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {										
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(NoticeView.getVisibility()==View.VISIBLE){
						StaticClass.eventHandler.setMessage(1, 1);
						mkListener.onNoticeResult();
					}
				}
				return true;
			}
			public boolean onKeyDown(int keyCode, KeyEvent event){
				return true;
			}
		});
		// The close zone is the top-right 50x40 pixels of the bitmap in view coordinates. For a
		// 400-pixel-wide bitmap that is x 350..400, y 0..40. Returning false leaves the event for
		// other handlers.
		BannerImage.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					float mLocx = event.getX();
					float mLocy = event.getY();
					if((bmpBanner.getWidth()-50.0) <mLocx && mLocx < bmpBanner.getWidth() && 0 < mLocy && mLocy < 40){
						BannerView.setVisibility(View.GONE);
						mkListener.onBannerResult();
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Replaces the listener only when it differs; passing null clears it.
	 */
	public void setMkListener(MkListener listener){
		if(mkListener!=listener){
			mkListener = listener;
		}
	}
	
	/**
	 * Hides the common panel and enters charge mode before posting open message (2, 0). The panel
	 * becomes visible again only in CommonWebClient.onPageFinished after a page loads.
	 */
	public void Charge(){
		CommonView.setVisibility(View.GONE);
		StaticClass.current=2;
		StaticClass.eventHandler.setMessage(2, 0);		
	}
	
	/**
	 * Always returns false; the review flag is not consulted.
	 */
	public boolean checkReview(){
		return false;
	}
	
	/**
	 * Persists Review=1 before posting open message (3, 0), so the next onCreate reads chkReview
	 * as 1.
	 */
	public void Review(){
		CommonView.setVisibility(View.GONE);
		StaticClass.current=1;		
		SharedPreferences cMarket = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = cMarket.edit();
		edit.putInt("Review", 1);
		edit.commit();
		StaticClass.eventHandler.setMessage(3, 0);	
	}
	
	/**
	 * Always returns true.
	 */
	public boolean checkAuth(){
		return true;
	}
	
	/**
	 * The image is looked up on the classpath by a fixed path inside the package, landscape or
	 * portrait by ORIENTATION.
	 */
	public void Agree(){
		if(StaticClass.ORIENTATION==0){
			is = getClass().getResourceAsStream("/res/drawable-hdpi/agree.png");
		}else{
			is = getClass().getResourceAsStream("/res/drawable-hdpi/agree_v.png");
		}
		// The mode is set before the open message so the common-panel touch handler uses the agree
		// zones.
		StaticClass.current=0;
		StaticClass.eventHandler.setMessage(4, 0);
	}
	
	/**
	 * Both buttons build an encrypted payload that differs only in the push flag (1 or 0). Each
	 * dismisses the dialog, posts (4, 1) and calls onAuthResult(true, false), since bRet is never
	 * changed. Only the positive button sets chkAgree to 1, and only in memory.
	 */
	private void Agree_Dialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SzGmActivity.this);
		alertDialog.setPositiveButton("\uc2b9\uc778", new android.content.DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String data = "gameid="+StaticClass.GAMEID+"&phone="+StaticClass.sMinno+"&carrier="+StaticClass.CARRIER+"&push="+1+"&pushid="+StaticClass.PUSHID;
				boolean bRet = false;
				try {
					data = SecurityUtil.encryptTripleDes(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				StaticClass.chkAgree=1;	
		
				StaticClass.eventHandler.setMessage(4, 1);

				mkListener.onAuthResult(true, bRet);
			}
		});
		alertDialog.setNegativeButton("\uac70\ubd80", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String data = "gameid="+StaticClass.GAMEID+"&phone="+StaticClass.sMinno+"&carrier="+StaticClass.CARRIER+"&push="+0+"&pushid="+StaticClass.PUSHID;
				boolean bRet = false;
				try {
					data = SecurityUtil.encryptTripleDes(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				StaticClass.eventHandler.setMessage(4, 1);
				mkListener.onAuthResult(true, bRet);
			}
		});
		alertDialog.setTitle(StaticClass.AGREE_TITLE);
		alertDialog.setMessage(StaticClass.AGREE_MSG);
		alertDialog.show();		
	}
	
	public void Notice(){
		StaticClass.eventHandler.setMessage(1, 0);
	}
	
	/**
	 * Always returns true.
	 */
	public boolean checkNotice(){
		return true;
	}
	
	/**
	 * Posts the same close message as the notice button and back key, but does not call
	 * onNoticeResult.
	 */
	public void closeNotice(){
		StaticClass.eventHandler.setMessage(1, 1);
	}
	

	/**
	 * POSTs to url with a 5 s connect timeout. For a status below 400 it keeps the last non-empty
	 * line of the body and returns true only if that line is "1". Any exception returns false.
	 */
	private boolean Exist(String url){
		
		HttpURLConnection conn = null;
		String line = null;
		boolean ret = false;
		try{
			URL server = new URL(url);
			conn = (HttpURLConnection)server.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			if(conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST){
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
				while(true){
					String temp = reader.readLine();
					if(temp==null) break;
					if(!temp.equals("")) line = temp;
				}
				if(line.equals("1")) return true;
			}
		}catch(Exception e){
			
		}
		return ret;
	}
	/**
	 * Expects the last non-empty line of the reply to be "name|image url", for example
	 * "ev3|<url>", which gives BannerData = ["ev3", "<url>"]. Returns true once a status below 400
	 * has been handled, and false on any exception.
	 */
	private boolean checkBanner(String url){
		HttpURLConnection conn = null;
		String line = null;
		String[] sBanner;
		boolean ret = false;
		try{
			URL server = new URL(url);
			conn = (HttpURLConnection)server.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			if(conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST){
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
				while(true){
					String temp = reader.readLine();
					if(temp==null) break;
					if(!temp.equals("")) line = temp;
				}
				// last non-empty line: banner name|image url
				sBanner = line.split("\\|");
				conn.disconnect();
				StaticClass.BannerData=sBanner;
				// Same name as the stored one: reuse the saved file and post show message (0, 0)
				// if it decodes.
				if(StaticClass.numBanner.equals(sBanner[0])){
					File stored = bannerFile(StaticClass.BannerData[0]);
					bmpBanner = stored != null ? BitmapFactory.decodeFile(stored.getPath()) : null;
					if(bmpBanner!=null){
						StaticClass.eventHandler.setMessage(0, 0);
					}else{
						// same banner name, but the stored file is missing
						SharedPreferences cMarket = getPreferences(MODE_PRIVATE);
						SharedPreferences.Editor edit = cMarket.edit();
						edit.putString("Banner", "");
						edit.commit();
						StaticClass.numBanner = "";						
						mBannerThread.start();						
					}
				}else{
					// new banner: delete the old stored file
					if(!StaticClass.numBanner.equals("")){
						File file = bannerFile(StaticClass.numBanner);
						if(file != null) file.delete();
					}
					mBannerThread.start();
				}
				ret=true;
			}
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Resolves name + ".png" under the app's files directory after canonicalising both paths. It
	 * returns null if the result lies outside that directory; for example, a name such as "../x"
	 * resolves above it. Callers treat null as no file.
	 */
	private File bannerFile(String name) throws IOException {
		File base = getFilesDir().getCanonicalFile();
		File file = new File(base, name + ".png").getCanonicalFile();
		if(!file.getPath().startsWith(base.getPath() + File.separator)) return null;
		return file;
	}
	
	public void BannerStart(){
	}
	/**
	 * Posts the hide message for the banner panel (0, 1).
	 */
	public void BannerEnd(){
		StaticClass.eventHandler.setMessage(0, 1);
	}
	
	/**
	 * Same request and reply handling as Exist, but success is a last line of "0".
	 */
	private boolean Regist(String url){
		HttpURLConnection conn = null;
		String line = null;
		boolean ret = false;
		try{
			URL server = new URL(url);
			conn = (HttpURLConnection)server.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			if(conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST){
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
				while(true){
					String temp = reader.readLine();
					if(temp==null) break;
					if(!temp.equals("")) line = temp;
				}
				if(line.equals("0")){
					return true;
				}
			}
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Compares every installed package name with every entry of StaticClass.tool. Any match shows
	 * a dialog that cannot be cancelled and whose only button sends the task back, finishes the
	 * activity and kills the process.
	 */
	public void CheckRoot() {
		List<PackageInfo> appList = this.getPackageManager().getInstalledPackages(0);
		PackageInfo pi;
		String strPackageName;
		boolean bCheck = false;
		for (int i=0; i<appList.size(); i++) {
			pi= appList.get(i);
			strPackageName = pi.packageName;
			int j = 0;
			for (j=0; j<StaticClass.tool.length; j++) {
				if(strPackageName.equals(StaticClass.tool[j])) {
					bCheck = true;
				}
			}
		}
		if(bCheck){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SzGmActivity.this);
			alertDialog.setPositiveButton("\ud655\uc778",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SzGmActivity.this.moveTaskToBack(true);
							SzGmActivity.this.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});

			android.content.DialogInterface.OnKeyListener keylistener = new android.content.DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Swallows the first press of the search key; every other key is left to the
					// dialog's default handling, and back has no effect because of
					// setCancelable(false).
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {
						return true;
					} else {
						return false;
					}
				}
			};
			alertDialog.setTitle(StaticClass.ROOTING_TITLE);
			alertDialog.setMessage(StaticClass.ROOTING_MSG);

			alertDialog.setCancelable(false);
			alertDialog.setOnKeyListener(keylistener);

			alertDialog.show();
		}
	}
	
	/**
	 * These values feed sendKakao, so call this and setKakaoMsg first. strAppVer is read from
	 * StaticClass and is not set here.
	 */
	public void initKakao(String AppId, String AppName, String AppUrl){
		StaticClass.strAppId = AppId;
		StaticClass.strAppName = AppName;
		StaticClass.strURL = AppUrl;
	}
	
	public void setKakaoMsg(String Msg){
		StaticClass.strMsg = Msg;
	}
	
	
	/**
	 * Builds the link with UTF-8 text. If the target app can handle it, its intent is started;
	 * otherwise a long toast is shown. Any exception is only printed.
	 */
	public void sendKakao() {
		try {

			link = new KakaoLink(this.getApplicationContext(), StaticClass.strURL,
					StaticClass.strAppId, StaticClass.strAppVer,
					StaticClass.strMsg, StaticClass.strAppName, "UTF-8");
			if (link.isAvailable()) {
				startActivity(link.getIntent());
			} else {
				Toast.makeText(
						getBaseContext(),
						"KaKao Talk \uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc73c\uba74 \uc804\ub2ec\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\nKaKao Talk \uc744 \uba3c\uc800 \uc124\uce58\ud574\uc8fc\uc138\uc694.",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Falls back to a fixed default number when there is no telephony service or no line number.
	 */
	private byte[] GetPhoneNumber(){
		byte[] byPhoneNo;
		TelephonyManager systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String sPhoneNo = null;
		if(systemService==null){
			byPhoneNo="01000000000".getBytes();
		}else{
			sPhoneNo = systemService.getLine1Number();
			if(sPhoneNo==null){
				byPhoneNo="01000000000".getBytes();
			}else{			
				// replace changes every occurrence of "+82" to "0", not only a leading one.
				sPhoneNo = sPhoneNo.replace("+82", "0");
				// For carrier "OM", each byte is shifted by 'a' - '0', so the digits '0'..'9'
				// become 'a'..'j'; for example "0105" becomes "abaf".
				if(!StaticClass.CARRIER.equals("OM"))
					byPhoneNo=sPhoneNo.getBytes();
				else{
					// map digits '0'-'9' onto letters 'a'-'j'
					byPhoneNo=sPhoneNo.getBytes();
					for(int i=0; i<byPhoneNo.length; i++){
						byPhoneNo[i] = (byte)(byPhoneNo[i] -'0'+'a');
					}
				}
			}
		}
		return byPhoneNo;
	}
	
	/**
	 * Finishes first, then a background thread keeps scanning the running processes for this app's
	 * process name. Once its importance reaches IMPORTANCE_BACKGROUND it calls restartPackage;
	 * until then it yields and scans again.
	 */
	public void ExitGame(final int exitcode){
		this.finish();
		new Thread(new Runnable() {
			public void run() {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				String name = getApplicationInfo().processName;
				while(true){
					List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
					for(ActivityManager.RunningAppProcessInfo i : list) {
						if(i.processName.equals(name)){
							if(i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
								am.restartPackage(getPackageName());
							}else{
								Thread.yield();
							}
							break;
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sends a C2DM registration request to the services package. The PendingIntent identifies this
	 * app and PUSH_SENDER is the sender ID. The resulting ID arrives asynchronously elsewhere.
	 */
	public void onRegist(){
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", StaticClass.PUSH_SENDER);
		startService(registrationIntent);
	}
	
	public void onUnregist(){
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),PendingIntent.FLAG_IMMUTABLE));
		startService(unregIntent);
	}
	/**
	 * Registration is only requested here, so this request does not wait for a push ID. The
	 * encrypted payload goes in the query parameter d and is sent through Regist on the calling
	 * thread.
	 */
	public void setPush(int nRet){
		if(StaticClass.PUSHID.equals("")){
			onRegist();
		}
		String data = "gameid="+StaticClass.GAMEID+"&phone="+StaticClass.sMinno+"&carrier="+StaticClass.CARRIER+"&push="+nRet;
		try {
			data = SecurityUtil.encryptTripleDes(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://push.example/mk/setpush.jsp"+"?d="+data;
		boolean rc = Regist(url);		
	}
	
	/**
	 * null hides the panel. Otherwise the spinner is shown and the page loaded, and
	 * CommonWebClient shows the panel when the load finishes.
	 */
	public void webViewCommonSetVisibility(String url){
		if(url==null){
			CommonView.setVisibility(View.GONE);
		}else{
			ProgCommonView.setVisibility(View.VISIBLE);
			CommonWebView.loadUrl(url);
			CommonWebView.getSettings().setJavaScriptEnabled(true);
		}
	}
	
	/**
	 * Same pattern as the common panel, driven through NoticeWebClient.
	 */
	public void webViewNoticeSetVisibility(String url){
		if(url==null){
			NoticeView.setVisibility(View.GONE);
		}else{
			ProgNoticeView.setVisibility(View.VISIBLE);
			NoticeWebView.loadUrl(url);
			NoticeWebView.getSettings().setJavaScriptEnabled(true);
		}
	}
	/**
	 * Returns 1 or 2 for the first matching store package found, and 0 when neither is installed
	 * or the list is empty.
	 */
	private int marketVersionCheck(){
		int maketVersion = 0;
		List<PackageInfo> appinfo = this.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < appinfo.size(); i++) {
			PackageInfo pi = appinfo.get(i);
			if( pi.packageName.equals("android.lgt.appstore") ){
				maketVersion = 1;
				break;
			}else if( pi.packageName.equals("com.lguplus.appstore") ){
				maketVersion = 2;
				break;
			}else{
				maketVersion = 0;
			}
		}
		return maketVersion;
	}
	private void uplus(String pid){
		int marketV = marketVersionCheck();
		if(marketV == 1){
			Intent intent = new Intent();
			intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("payload", "PID="+pid);
			startActivity(intent);			
		}else{
			String UriData = "ozstore://STORE/PID="+pid+"/0";
			Intent intent = new Intent("ozstore.external.linked");
			intent.setData(Uri.parse(UriData));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}		
	}
	private void olleh(String pid, String nid){
		// Checks whether the store app is installed by testing for its data directory. If the
		// directory is missing, a toast is shown and a web page opens instead.
		File f =new File("/data/data/com.kt.olleh.storefront");
		boolean isExist = f.isDirectory();

		if(isExist){
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
			intent.putExtra("CONTENT_TYPE","APPLICATION");
			intent.putExtra("P_TYPE","c");
			intent.putExtra("P_ID",pid);
			intent.putExtra("N_ID",nid);
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(), "\uc62c\ub808 \ub9c8\ucf13\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri u = Uri.parse("http://olleh.kr/m");
			intent.setData(u);
			startActivity(intent);							
		}
	}
	private void tstore(String pid){
		// Uses the same directory test. A hit starts the store's launch intent with COLLAB_ACTION
		// and the product URI "PRODUCT_VIEW/<pid>/0" as bytes. A miss finishes this activity and
		// opens the market page of the store launcher.
		File f = new File("/data/data/com.skt.skaf.A000Z00040");
		boolean isExist = f.isDirectory();
		if(isExist)
		{
			Intent intent = new Intent();
			Intent intent1 = getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
			intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent1.setAction("COLLAB_ACTION");				
			String uri = "PRODUCT_VIEW/"+pid+"/"+0;
			intent1.putExtra("com.skt.skaf.COL.URI",  uri.getBytes());
			intent1.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			startActivity(intent1);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "\ud2f0\uc2a4\ud1a0\uc5b4\ub97c \uc124\uce58\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skt.skaf.TSLAUNCHER"));
			this.finish();
			startActivity(intent);
		}
	}
	/**
	 * Opens the market details page for pid.
	 */
	private void google(String pid){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pid));
		startActivity(intent);
	}

	
	/**
	 * Routes links by prefix, each matched only in all-lower or all-upper case, and splits on ':'.
	 * For example, "om:P1:N1" gives pid P1 and nid N1. Other URLs reload in the same view;
	 * returning true stops the WebView from handling any link itself.
	 */
	public class CommonWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tstore:") || url.startsWith("TSTORE:")){
				String[] sGameid = url.split(":");
				tstore(sGameid[1]);
			}else if(url.startsWith("oz:") || url.startsWith("OZ:")){
				String[] sGameid = url.split(":");
				uplus(sGameid[1]);
			}else if(url.startsWith("om:") || url.startsWith("OM:")){
				String[] sGameid = url.split(":");
				olleh(sGameid[1], sGameid[2]);
			}else if(url.startsWith("gm:") || url.startsWith("GM:")){
				String[] sGameid = url.split(":");
				google(sGameid[1]);				
			}else{			
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ProgCommonView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// show the page once loading ends and hide the progress view
			if (ProgCommonView.getVisibility() == View.VISIBLE) {
				CommonView.setVisibility(View.VISIBLE);
				ProgCommonView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Mirrors CommonWebClient but drives the notice panel and its spinner.
	 */
	public class NoticeWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tstore:") || url.startsWith("TSTORE:")){
				String[] sGameid = url.split(":");
				tstore(sGameid[1]);
			}else if(url.startsWith("oz:") || url.startsWith("OZ:")){
				String[] sGameid = url.split(":");
				uplus(sGameid[1]);
			}else if(url.startsWith("om:") || url.startsWith("OM:")){
				String[] sGameid = url.split(":");
				olleh(sGameid[1], sGameid[2]);
			}else if(url.startsWith("gm:") || url.startsWith("GM:")){
				String[] sGameid = url.split(":");
				google(sGameid[1]);
			}else{			
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ProgNoticeView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// show the page once loading ends and hide the progress view
			if (ProgNoticeView.getVisibility() == View.VISIBLE) {
				NoticeView.setVisibility(View.VISIBLE);
				ProgNoticeView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Downloads BannerData[1] on a worker thread and writes it to the private file BannerData[0] +
	 * ".png". If the saved file decodes, it stores the name in preferences and in numBanner and
	 * posts show message (0, 0). Any exception leaves bmpBanner null and posts nothing.
	 */
	class GetWebImage extends Thread{
		public void run() {
			bmpBanner = null;
			try {
				HttpGet httpRequest = new HttpGet(new URL(StaticClass.BannerData[1]).toURI());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity(); 
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				// BufferedHttpEntity holds the whole body, so this is the real byte count. A
				// length of 0 or less skips writing and decoding.
				int len = (int)bufHttpEntity.getContentLength();
				byte[] raster = null;
				if(len>0){
					raster = new byte[len];
					InputStream is = bufHttpEntity.getContent();
					FileOutputStream fos;
					// openFileOutput rejects names that contain a path separator by throwing,
					// which ends the thread through the catch.
					fos = openFileOutput(StaticClass.BannerData[0]+".png", Context.MODE_PRIVATE);
					while(true){
						// The buffer is the full body length, but the loop still copies as many
						// reads as it takes until read returns 0 or less.
						final int Read = is.read(raster);
						if(Read<=0) break;
						fos.write(raster, 0, Read);
					}
					// Decoding goes through bannerFile, the same lookup checkBanner uses, so both
					// find the file at the same path.
					File stored = bannerFile(StaticClass.BannerData[0]);
					bmpBanner = stored != null ? BitmapFactory.decodeFile(stored.getPath()) : null;
					if(bmpBanner!=null){
						// download succeeded: remember the new banner name
						SharedPreferences cMarket = getPreferences(MODE_PRIVATE);
						SharedPreferences.Editor edit = cMarket.edit();
						edit.putString("Banner", StaticClass.BannerData[0]);
						edit.commit();
						StaticClass.numBanner = StaticClass.BannerData[0];
						StaticClass.eventHandler.setMessage(0, 0);
					}
					is.close();
					fos.close();								
				}
			} catch (Exception e) {
				
			}			
		}
	}
}
