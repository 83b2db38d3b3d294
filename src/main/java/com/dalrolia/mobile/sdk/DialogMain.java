/*
 * Builds the SDK's full-screen start dialog: a white header with the game icon and name, above a
 * scrollable panel. The panel holds a play-now button, a row of four image sign-in buttons, an
 * image strip, and login and register buttons. The constructor takes the shorter screen side and
 * lets SwitchScreen pick pixel sizes from it. Only then does it call createDialog, which reads
 * those sizes and creates the buttons that the constructor next wires to itself. Each click goes
 * through onClick to exactly one ProcessDialogMain callback and then dismisses the dialog, while
 * Back is swallowed so it does not close the dialog.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class DialogMain extends Dialog implements View.OnClickListener {

	 /**
	  * fontsize and the fields from popup_wight to xhdpi_padding are set by SwitchScreen, which
	  * the constructor runs before createDialog reads them; fontsize is passed as sp and the rest
	  * as pixels.
	  */
	 int fontsize         	;
	 Context context        ;
	 Activity activity       ;
	 LinearLayout mDialog  ;
	 Bitmap combo_box       ;
	 Bitmap textbox         ;
	 Bitmap bg_main         ;
	Bitmap bg_main_full         ;
	 Bitmap img_open_id     ;
	 Bitmap btn_play        ;
	 Bitmap btn_reg         ;
	 Bitmap btn_login       ;

	 /**
	  * Each sign-in ImageView is paired with the bitmap it shows; both are assigned in
	  * createDialog.
	  */
	 ImageView btnDuo      ;
	 Bitmap btn_duo         ;
	 ImageView btnGosu     ;
	 Bitmap btn_gosu        ;
	 ImageView btnFacebook ;
	 Bitmap btn_facebook    ;
	 ImageView btnGooglePlus;
	 Bitmap btn_google_plus ;

	 int ScreenWight        ;

	 int popup_wight ;

	 int footer_height;

	 int header_height;

	 int button_height;

	 int padding     ;

	 int shadow_height;
	 int xhdpi_padding=0 ;

	/**
	 * Sets the layout sizes from the shorter screen side in pixels. For example, 480 gives popup
	 * 500, header 70 and font 14. Above 1200 the sizes of the largest bucket are used.
	 */
	public void SwitchScreen(int screenwight)
	{
		// Bounds are inclusive: 320 takes the second bucket and 321 the third. The two smallest
		// buckets set xhdpi_padding to 0, so their rows get no side margin.
		if(screenwight<=240)
		{
			popup_wight=250;
			footer_height=50;
			header_height=35;
			button_height=20;
			padding=10;
			shadow_height=15;
			fontsize=12;
			xhdpi_padding=0;
		}
		else  if(screenwight<=320)
		{
			popup_wight=375;
			footer_height=75;
			header_height=52;
			button_height=30;
			padding=15;
			shadow_height=22;
			fontsize=12;
			xhdpi_padding=0;
		}
		else   if(screenwight<=480)
		{
			popup_wight=500;
			footer_height=100;
			header_height=70;
			button_height=40;
			padding=20;
			shadow_height=30;
			fontsize=14;
			xhdpi_padding=20;
		}
		else    if(screenwight<=720)
		{
			popup_wight=750;
			footer_height=150;
			header_height=105;
			button_height=60;
			padding=30;
			shadow_height=45;
			fontsize=20;
			xhdpi_padding=30;
		}
		else
		{
			// Any side above 720, for example 1080, lands here: popup 1000, header 140, font 20
			// and side padding 40.
			popup_wight=1000;
			footer_height=200;
			header_height=140;
			button_height=80;
			padding=40;
			shadow_height=60;
			fontsize=20;
			xhdpi_padding=40;
		}
	}


	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public DialogMain(Context context, ProcessDialogMain processDialogMain) {
		super(context, android.R.style.Theme_Black_NoTitleBar);

		this.context = context;
		this.activity = (Activity) context;


		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// Using the shorter side keeps the size bucket the same in either orientation: a 1080
			// by 1920 screen gives 1080 in both portrait and landscape.
			if((dm.heightPixels)>(dm.widthPixels))
			{
				ScreenWight=dm.widthPixels;
			}
			else
			{
				ScreenWight=dm.heightPixels;
			}

		// Order matters: createDialog reads the sizes SwitchScreen sets, and the listener calls
		// below need the views that createDialog creates.
		SwitchScreen(ScreenWight);
		createDialog();

		this.setContentView(mDialog);

		// This is set before any click can arrive. onClick calls it without a null check, so a
		// null callback object fails on the first click.
		this.mProcessDialogMain = processDialogMain;

		btnPlaynow.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegis.setOnClickListener(this);

		btnDuo.setOnClickListener(this);
		btnGosu.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);

		// Only the release of Back is consumed. The dialog's default Back handling acts on that
		// release, so it never runs and the dialog stays open.
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_UP)) {
					return true;
				} else {
					return false;

				}
			}
		});
	}


	/**
	 * Host hooks, one per button; onClick invokes the matching one and then dismisses the dialog.
	 */
	public static abstract class ProcessDialogMain {
		public abstract void click_Playnow();

		public abstract void click_Login_Avio();

		public abstract void click_Registry();

		public abstract void click_Login_Duo();

		public abstract void click_Login_Gosu();

		public abstract void click_Login_Facebook();

		public abstract void click_Login_Google();

	}

	 Button btnPlaynow ;

	 Button btnLogin   ;

	 Button btnRegis   ;

	 ProcessDialogMain mProcessDialogMain;

	// create dialog
	@SuppressLint("NewApi")
	public void createDialog() {

		// sdkVersion selects between setBackgroundDrawable below API 16 and setBackground from 16
		// on. setBackgroundDrawable is deprecated, hence the class-level suppression, and the same
		// split repeats for each background below.
		int sdkVersion = Build.VERSION.SDK_INT;

		// Create the dialog interface
		this.mDialog = new LinearLayout(context);
		this.mDialog.setOrientation(LinearLayout.VERTICAL);
		this.mDialog.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams dialog_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.mDialog.setLayoutParams(dialog_param);

		// Get background
		InputStream in_bg_main_full = this.getClass().getResourceAsStream("bg.png");
		bg_main_full = BitmapFactory.decodeStream(in_bg_main_full);

		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			this.mDialog.setBackgroundDrawable(toDrawable(bg_main_full));
		} else {
			this.mDialog.setBackground(toDrawable(bg_main_full));
		}

		// mHeader
		LinearLayout mHeader = new LinearLayout(context);
		LinearLayout.LayoutParams headerparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				header_height);
		headerparam.setMargins(0, 0, 0, 10);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.WHITE);
		mHeader.setGravity(Gravity.CENTER);
		// 1.mTitle
		TextView mTitle = new TextView(context);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(textparam);
		// The margin is set after textparam is attached, but it still applies because the view
		// holds the same object. textparam is also reused for mImageLayout, so the icon box gets
		// the same 20 px right margin.
		textparam.setMargins(0, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.BLACK);
		// The title is two sp below the bucket's font: 14 becomes 12 sp.
		mTitle.setTextSize(fontsize - 2);
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText(GosuSDKUtils.getGameName(context));

		// 0. Icon Game
		LinearLayout mImageLayout = new LinearLayout(context);
		mImageLayout.setGravity(Gravity.CENTER);
		mImageLayout.setLayoutParams(textparam);
		ImageView mLogo = new ImageView(context);
		// The icon square is two thirds of the header height, using integer division: a header of
		// 70 gives 46 px.
		mLogo.setLayoutParams(new LayoutParams(header_height * 2 / 3, header_height * 2 / 3));

		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			mLogo.setBackgroundDrawable(GosuSDKUtils.getGameIconDrawable(context));
		} else {
			mLogo.setBackground(GosuSDKUtils.getGameIconDrawable(context));
		}

		mImageLayout.addView(mLogo);

		mHeader.addView(mImageLayout);

		mHeader.addView(mTitle);

		// Shared by btnLogin and btnRegis: as tall as the header, inset by xhdpi_padding on both
		// sides, with 10 px below.
		LinearLayout.LayoutParams edt_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, header_height);
		edt_param.setMargins(xhdpi_padding, 0, xhdpi_padding, 10);

		// mFooter
		// This layout contains the main buttons

		ScrollView mScrollView = new ScrollView(context);
		// The scroll panel is 40 px wider than the footer it holds and shifted 20 px right: in the
		// 480 bucket it is 540 px for a 500 px footer.
		LinearLayout.LayoutParams scrollviewparam = new LinearLayout.LayoutParams(popup_wight + 40,
				LayoutParams.MATCH_PARENT);
		scrollviewparam.setMargins(20, 0, 0, 0);
		mScrollView.setLayoutParams(scrollviewparam);
		// Get background
		bg_main = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("bgbottom.png"));

		mScrollView.setVerticalScrollBarEnabled(false);

		LinearLayout mFooter = new LinearLayout(context);
		LinearLayout.LayoutParams footerparam = new LinearLayout.LayoutParams(popup_wight,
				LayoutParams.WRAP_CONTENT);

		mFooter.setLayoutParams(footerparam);
		mFooter.setOrientation(LinearLayout.VERTICAL);

		mFooter.setPadding(0, 10, 0, 10);

		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			mFooter.setBackgroundDrawable(toDrawable(bg_main));
		} else {
			mFooter.setBackground(toDrawable(bg_main));
		}

		LinearLayout.LayoutParams btn_login_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				header_height);
		btn_login_param.weight = 1;

		LinearLayout.LayoutParams btn_cancel_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				header_height);
		btn_cancel_param.weight = 1;

		//Create Button
		//1. btnPlaynow
		btnPlaynow = new Button(context);
		LinearLayout.LayoutParams playnow_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				header_height);
		// The play-now button spans the footer width less xhdpi_padding on each side, is as tall
		// as the header, and has 10 px above and below.
		playnow_param.setMargins(xhdpi_padding,10,xhdpi_padding,10);
		btnPlaynow.setLayoutParams(playnow_param);

		// get Bitmap
		btn_duo = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("duo.png"));
		btn_gosu = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("gosu.png"));
		btn_facebook = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("facebook.png"));
		btn_google_plus = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("g.png"));

		img_open_id = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("openidimage.png"));

		btn_play = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("btn_play.png"));
		btn_login = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("btn_login.png"));
		btn_reg = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("btn_reg.png"));

		// mOpenId
		LinearLayout mOpenId = new LinearLayout(context);
		LinearLayout.LayoutParams openidparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				header_height);
		openidparam.setMargins(xhdpi_padding, 0, xhdpi_padding, 0);
		mOpenId.setLayoutParams(openidparam);
		mOpenId.setOrientation(LinearLayout.HORIZONTAL);

		// All four sign-in images share these params. With weight 1, each starts header_height
		// wide and they split any extra row width equally.
		LinearLayout.LayoutParams btn_openid_param = new LinearLayout.LayoutParams(header_height,
				header_height);
		btn_openid_param.weight = 1;

		LinearLayout.LayoutParams titleopenidparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, header_height/2);
		titleopenidparam.setMargins(xhdpi_padding, 0, xhdpi_padding, 0);
		TextView mTitleOpenId = new TextView(context);
		// Label above the sign-in row; its height is half the header height.
		mTitleOpenId.setText("Đăng nhập với:");
		mTitleOpenId.setTextColor(Color.BLACK);
		mTitleOpenId.setTypeface(null, Typeface.BOLD);
		mTitleOpenId.setLayoutParams(titleopenidparam);

		//create Duo Button
		btnDuo = new ImageView(context);
		btnDuo.setLayoutParams(btn_openid_param);

		//create Gosu Button
		btnGosu = new ImageView(context);
		btnGosu.setLayoutParams(btn_openid_param);

		//create Facebook Button
		btnFacebook = new ImageView(context);
		btnFacebook.setLayoutParams(btn_openid_param);

		//create Google Plus Button
		btnGooglePlus = new ImageView(context);
		btnGooglePlus.setLayoutParams(btn_openid_param);

		// mOpenIdImage
		LinearLayout mOpenIdImage = new LinearLayout(context);
		LinearLayout.LayoutParams openidimageparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				header_height);
		// The image strip is inset twice as far as the other rows.
		openidimageparam.setMargins(xhdpi_padding*2,0,xhdpi_padding*2,0);
		mOpenIdImage.setLayoutParams(openidimageparam);
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			mOpenIdImage.setBackgroundDrawable(toDrawable(img_open_id));
		} else {
			mOpenIdImage.setBackground(toDrawable(img_open_id));
		}
		
		
		//btn_Login
		btnLogin = new Button(context);
		btnLogin.setLayoutParams(edt_param);
		
		btnRegis = new Button(context);
		btnRegis.setLayoutParams(edt_param);

		// add picture
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			btnPlaynow.setBackgroundDrawable(toDrawable(btn_play));
			btnLogin.setBackgroundDrawable(toDrawable(btn_login));
			btnRegis.setBackgroundDrawable(toDrawable(btn_reg));

		} else {
			btnPlaynow.setBackground(toDrawable(btn_play));
			btnLogin.setBackground(toDrawable(btn_login));
			btnRegis.setBackground(toDrawable(btn_reg));

		}

		// Sign-in images are set as ImageView content, scaled by the view. The three text buttons
		// carry theirs as backgrounds, stretched to the button size.
		btnDuo.setImageDrawable(toDrawable(btn_duo));
		btnGosu.setImageDrawable(toDrawable(btn_gosu));
		btnFacebook.setImageDrawable(toDrawable(btn_facebook));
		btnGooglePlus.setImageDrawable(toDrawable(btn_google_plus));

		mOpenId.addView(btnDuo);

		mOpenId.addView(btnGosu);

		mOpenId.addView(btnFacebook);

		mOpenId.addView(btnGooglePlus);

		// Footer order from top to bottom: play now, label, sign-in row, image strip, login,
		// register.
		mFooter.addView(btnPlaynow);
		mFooter.addView(mTitleOpenId);
		mFooter.addView(mOpenId);
		mFooter.addView(mOpenIdImage);
		mFooter.addView(btnLogin);
		mFooter.addView(btnRegis);

		// Scaling to 0.95 shrinks how each row is drawn about its centre without changing the
		// space the layout gives it, which leaves a small gap around each row.
		mOpenId.setScaleX((float) 0.95);
		mOpenId.setScaleY((float) 0.95);
		mTitleOpenId.setScaleX((float) 0.95);
		mTitleOpenId.setScaleY((float) 0.95);
		mOpenIdImage.setScaleX((float) 0.95);
		mOpenIdImage.setScaleY((float) 0.95);
		btnPlaynow.setScaleX((float) 0.95);
		btnPlaynow.setScaleY((float) 0.95);
		btnLogin.setScaleX((float) 0.95);
		btnLogin.setScaleY((float) 0.95);
		btnRegis.setScaleX((float) 0.95);
		btnRegis.setScaleY((float) 0.95);

		// mDialog
		mDialog.addView(mHeader);
		mScrollView.addView(mFooter);
		mDialog.addView(mScrollView);
	}

	/**
	 * Wrapping with the context's Resources lets the drawable use the screen density.
	 */
	public Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);

	}

	@Override
	public void onClick(View v) {

		// Matches by identity against the views created in createDialog, and each branch runs its
		// callback before dismissing. Any view not caught by the first six tests takes the final
		// branch, so btnGooglePlus, the only other registered view, reaches click_Login_Google.
		if (v == btnPlaynow) {
			mProcessDialogMain.click_Playnow();
			this.dismiss();
		} else if (v == btnLogin) {

			mProcessDialogMain.click_Login_Avio();
			this.dismiss();
		} else if (v == btnRegis) {

			mProcessDialogMain.click_Registry();
			this.dismiss();
		} else if (v == btnDuo) {
			mProcessDialogMain.click_Login_Duo();
			this.dismiss();
		} else if (v == btnGosu) {
			mProcessDialogMain.click_Login_Gosu();
			this.dismiss();
		} else if (v == btnFacebook) {
			mProcessDialogMain.click_Login_Facebook();
			this.dismiss();
		}
		else
		{
			mProcessDialogMain.click_Login_Google();
			this.dismiss();
		}
	}

}
