/*
 * Builds, entirely in code, a white dialog asking the user to link the current account, and routes
 * its button taps to a ProcessDialogSync callback. The constructor takes the shorter screen side,
 * lets SwitchScreen turn it into size values, then has createDialog build the view tree from them.
 * That order matters: createDialog reads every size field, and the buttons it creates must exist
 * before listeners are attached. Taps land in onClick, which matches the tapped view by identity,
 * forwards to the callback, and dismisses for some buttons.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Acts as its own click listener for the buttons and the close icon, so one onClick handles every
 * tap.
 */
public class DialogSyncAccount extends Dialog implements View.OnClickListener {
	Context context;
	Activity activity;
	/**
	 * Holds the most recently constructed dialog; each constructor call overwrites it, and nothing
	 * in this class sets it back to null.
	 */
	public static DialogSyncAccount instance = null;

	LinearLayout mDialog;
	/**
	 * Set by SwitchScreen and read by createDialog; they stay zero until SwitchScreen runs.
	 * fontsize goes to setTextSize, which treats it as sp, while the rest are pixel dimensions.
	 */
	int fontsize;
	int popup_wight;
	int header_height;
	int footer_height;
	int shadow_height;
	int button_height;
	int xhdpi_padding;
	int padding;
	/**
	 * Shorter screen side in pixels, so portrait and landscape pick the same size step.
	 */
	int ScreenWight;
	ImageView mClose;
	Bitmap btn_bg;

	Bitmap ic_btn_close;

	Button btnAvio;
	Button btnFacebook;
	Button btnGosu;

	Bitmap bg_main;

	/**
	 * Receives button taps. It is assigned after createDialog but before any click listener is
	 * set, so onClick never sees it unset.
	 */
	ProcessDialogSync processDialogSync;

	/**
	 * Callback contract for the three link buttons; the close icon has no callback and only
	 * dismisses.
	 */
	public abstract static class ProcessDialogSync {
		public abstract void click_Avio();

		public abstract void click_Gosu();

		public abstract void click_Facebook();
	}

	public DialogSyncAccount(Context contx, ProcessDialogSync processDialogSync) {
		super(contx);
		context = contx;
		instance = this;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		activity = (Activity) context;
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: 1080x1920 in portrait and 1920x1080 in landscape both give 1080.
		ScreenWight = (metrics.heightPixels > metrics.widthPixels) ? metrics.widthPixels
				: metrics.heightPixels;
		SwitchScreen(ScreenWight);
		createDialog();
		setContentView(mDialog);
		this.processDialogSync = processDialogSync;

		btnAvio.setOnClickListener(this);
		btnGosu.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		mClose.setOnClickListener(this);

		// swallow the back key release so the dialog cannot be dismissed with it
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the back release is consumed. The back press-down and all other keys return
				// false and still reach the dialog's default handling.
				return keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP;
			}
		});
	}

	/**
	 * Picks pixel sizes from the shorter screen side in steps: at most 240, 320, 480, 720 and
	 * 1200. Above 1200 the sizes of the 1200 step are used as well. Example: a 1080x1920 screen
	 * uses 1080, so the 1200 step applies and popup width is 1000.
	 */
	public void SwitchScreen(int screenwight) {

		if (screenwight <= 240) {
			popup_wight = 250;
			footer_height = 50;
			header_height = 35;
			button_height = 20;
			padding = 10;
			shadow_height = 15;
			fontsize = 12;
			xhdpi_padding = 0;
		} else if (screenwight <= 320) {
			popup_wight = 375;
			footer_height = 75;
			header_height = 52;
			button_height = 30;
			padding = 15;
			shadow_height = 22;
			fontsize = 12;
			xhdpi_padding = 0;

		} else if (screenwight <= 480) {
			popup_wight = 500;
			footer_height = 100;
			header_height = 70;
			button_height = 40;
			padding = 20;
			shadow_height = 30;
			fontsize = 14;
			xhdpi_padding = 20;

		} else if (screenwight <= 720) {
			popup_wight = 750;
			footer_height = 150;
			header_height = 105;
			button_height = 60;
			padding = 30;
			shadow_height = 45;
			fontsize = 20;
			xhdpi_padding = 30;

		} else {
			popup_wight = 1000;
			footer_height = 200;
			header_height = 140;
			button_height = 80;
			padding = 40;
			shadow_height = 60;
			fontsize = 20;
			xhdpi_padding = 40;
		}
	}

	/**
	 * Suppresses the lint API warning for setBackground. Each call is guarded by a JELLY_BEAN
	 * check, with the deprecated setBackgroundDrawable used below that level.
	 */
	@SuppressLint("NewApi")
	public void createDialog() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		mDialog = new LinearLayout(context);
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams dialog_param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mDialog.setLayoutParams(dialog_param);
		mDialog.setBackgroundColor(Color.WHITE);

		// header
		LinearLayout mHeader = new LinearLayout(context);
		LinearLayout.LayoutParams headerparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, header_height);
		// At the 720 step this leaves 15 px below the header. At the 240 and 320 steps
		// xhdpi_padding is 0, so there is no gap.
		headerparam.setMargins(0, 0, 0, xhdpi_padding / 2);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.WHITE);
		mHeader.setGravity(Gravity.CENTER);

		TextView mTitle = new TextView(context);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textparam.weight = 1;
		mTitle.setLayoutParams(textparam);
		// textparam is already attached to mTitle, and the view keeps that same params object, so
		// margins set afterwards still apply at layout. At the 1200 step the left margin is
		// 140*2/3 = 93 px, equal to the close icon width computed below.
		textparam.setMargins(header_height * 2 / 3, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(fontsize - 2);
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText("Liên kết tài khoản");

		// close button
		LinearLayout mImageLayout = new LinearLayout(context);
		mImageLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams iconparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textparam.weight = 8;
		iconparam.setMargins(0, 0, 10, 5);
		mImageLayout.setLayoutParams(iconparam);

		mClose = new ImageView(context);
		// Square icon two thirds of the header height, e.g. 105*2/3 = 70 px at the 720 step.
		mClose.setLayoutParams(new ViewGroup.LayoutParams(
				header_height * 2 / 3, header_height * 2 / 3));
		// A relative name given to Class.getResourceAsStream resolves against this class's package
		// on the classpath, not Android res, so the image must ship alongside the class.
		ic_btn_close = BitmapFactory.decodeStream(getClass()
				.getResourceAsStream("close_nofocus.png"));
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mClose.setBackgroundDrawable(GosuSDKUtils.toDrawable(context,
					ic_btn_close));
		} else {
			mClose.setBackground(GosuSDKUtils
					.toDrawable(context, ic_btn_close));
		}

		mHeader.addView(mTitle);

		mImageLayout.addView(mClose);
		mHeader.addView(mImageLayout);

		// title
		TextView mTitleSync = new TextView(context);
		mTitleSync.setText("Liên kết tài khoản");
		LinearLayout.LayoutParams textparamtitle = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textparamtitle.setMargins(0, 0, 0, xhdpi_padding * 2);
		mTitleSync.setLayoutParams(textparamtitle);
		mTitleSync.setGravity(Gravity.CENTER);
		mTitleSync.setSingleLine();
		mTitleSync.setTextColor(Color.BLACK);
		mTitleSync.setTextSize(fontsize);
		mTitleSync.setTypeface(null, Typeface.BOLD);

		// description
		TextView mDesciption = new TextView(context);
		mDesciption
				.setText("Hãy liên kết tài khoản hiện tại với AIVO/Facebook để nhận được sự hỗ trợ tốt nhất! Thêm bạn - thêm quà - lại thêm vui!");
		LinearLayout.LayoutParams textparamdes = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textparamdes.setMargins(0, 0, 0, xhdpi_padding);
		mDesciption.setLayoutParams(textparamdes);
		mDesciption.setGravity(Gravity.CENTER);
		mDesciption.setLines(4);
		mDesciption.setTextColor(Color.parseColor("#000000"));
		mDesciption.setTextSize(fontsize - 4);

		LinearLayout Content_Footer = new LinearLayout(context);
		Content_Footer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Content_Footer.setOrientation(LinearLayout.VERTICAL);
		Content_Footer.setGravity(Gravity.CENTER_HORIZONTAL);
		bg_main = BitmapFactory.decodeStream(getClass().getResourceAsStream(
				"bgbottom.png"));
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Content_Footer.setBackgroundDrawable(toDrawable(bg_main));
		} else {
			Content_Footer.setBackground(toDrawable(bg_main));
		}

		LinearLayout mContent = new LinearLayout(context);
		mContent.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContent.setOrientation(LinearLayout.VERTICAL);
		// One params object shared by all three buttons: each is header_height tall, with
		// xhdpi_padding at the sides and bottom.
		LinearLayout.LayoutParams edt_param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, header_height);
		edt_param.setMargins(xhdpi_padding, 0, xhdpi_padding, xhdpi_padding);
		mContent.addView(mDesciption);

		// footer
		LinearLayout mFooter = new LinearLayout(context);
		// Fixed box popup_wight wide and twice footer_height tall. At the 1200 step that is
		// 1000x400, which holds the two added buttons at 2*(140+40) = 360 px; at the 240 step the
		// buttons take 2*35 = 70 of 100 px.
		mFooter.setLayoutParams(new ViewGroup.LayoutParams(popup_wight,
				footer_height * 2));
		mFooter.setOrientation(LinearLayout.VERTICAL);

		btn_bg = BitmapFactory.decodeStream(getClass().getResourceAsStream(
				"btn_bg.png"));

		btnAvio = new Button(context);
		btnAvio.setLayoutParams(edt_param);
		btnAvio.setText("AVIO");
		btnAvio.setTextColor(Color.parseColor("#FFFFFF"));
		btnAvio.setTypeface(null, Typeface.BOLD);

		btnGosu = new Button(context);
		btnGosu.setLayoutParams(edt_param);
		btnGosu.setText("Gosu");
		btnGosu.setTextColor(Color.parseColor("#FFFFFF"));
		btnGosu.setTypeface(null, Typeface.BOLD);

		btnFacebook = new Button(context);
		btnFacebook.setLayoutParams(edt_param);
		btnFacebook.setText("Facebook");
		btnFacebook.setTextColor(Color.parseColor("#FFFFFF"));
		btnFacebook.setTypeface(null, Typeface.BOLD);
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btnAvio.setBackgroundDrawable(toDrawable(btn_bg));
			btnGosu.setBackgroundDrawable(toDrawable(btn_bg));
			btnFacebook.setBackgroundDrawable(toDrawable(btn_bg));
		} else {
			btnAvio.setBackground(toDrawable(btn_bg));
			btnGosu.setBackground(toDrawable(btn_bg));
			btnFacebook.setBackground(toDrawable(btn_bg));
		}
		mFooter.addView(btnAvio);
		mFooter.addView(btnFacebook);
		// Final tree: mDialog holds the header, then Content_Footer, which stacks the description
		// block above the button footer on the bgbottom background.
		mDialog.addView(mHeader);
		Content_Footer.addView(mContent);
		Content_Footer.addView(mFooter);
		mDialog.addView(Content_Footer);
	}

	/**
	 * Passing the resources lets BitmapDrawable scale for the screen density instead of assuming
	 * the default density.
	 */
	public Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	@Override
	public void onClick(View v) {
		if (v == btnAvio) {
			processDialogSync.click_Avio();
		} else if (v == btnGosu) {
			processDialogSync.click_Gosu();
			this.dismiss();
		} else if (v == btnFacebook) {
			processDialogSync.click_Facebook();
		} else if (v == mClose) {
			this.dismiss();
		}

	}

}
