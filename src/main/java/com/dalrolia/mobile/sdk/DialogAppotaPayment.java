/*
 * Builds a full-screen, code-only card top-up form: a green header, a carrier spinner, a card code
 * field and a card serial field, a Purchase button, and a cancel button with pressed and normal
 * images. The constructor first picks every pixel size from the shorter screen side, then builds
 * the view tree with those sizes, then wires the buttons to onClick. When both text fields are
 * filled, onClick copies the entries into the public mIDCard, mCardCode and mCardType fields and
 * only then calls the caller's ProcessDialogPaymentApptota.click_Ok, so the callback can read
 * them.
 */
package com.dalrolia.mobile.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DialogAppotaPayment extends Dialog implements android.view.View.OnClickListener {
	Context context;
	Activity activity;
	/**
	 * Shorter screen side in pixels, so the layout does not change between portrait and landscape.
	 */
	int ScreenWight;
	int popup_wight;
	int footer_height;
	int header_height;
	int button_height;
	int padding;
	int shadow_height;
	int fontsize;
	int xhdpi_padding;
	LinearLayout mDialog;
	Button btnOk;
	Button btnCancel;
	public String mIDCard;
	public String mCardCode;
	public int mCardType;
	public EditText IDCard;
	public EditText CardCode;
	List<String> TypeCardArray;
	Spinner CardType;
	/**
	 * Callback pair that the creator of the dialog supplies. click_Ok runs only after validation
	 * passes and the three m-fields are set; click_Cancel runs just before the dialog is
	 * dismissed.
	 */
	public static abstract class ProcessDialogPaymentApptota{
		public abstract void click_Ok();
		public abstract void click_Cancel();
	}
	ProcessDialogPaymentApptota processDialogPayment;
	/**
	 * The Context must be an Activity, or the cast below throws ClassCastException. The order of
	 * steps matters: SwitchScreen must run before createDialog, which reads the size fields, and
	 * createDialog must run before the listeners are set, because it creates btnOk and btnCancel.
	 */
	public DialogAppotaPayment(Context c,ProcessDialogPaymentApptota processDialogPayment){	
	super(c,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	context = c;	
	activity = (Activity)c;
	// A window feature has to be requested before content is set, so this call must stay ahead of
	// setContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();		
    // Takes the smaller of width and height. For example, a 1080x1920 display gives 1080, which
    // falls in the last step of SwitchScreen.
    ScreenWight    = metrics.heightPixels > metrics.widthPixels?metrics.widthPixels:metrics.heightPixels;
	SwitchScreen(ScreenWight);	  
	createDialog();
	this.setContentView(mDialog);
	this.processDialogPayment = processDialogPayment;
	btnOk.setOnClickListener(this);
	btnCancel.setOnClickListener(this);
	}
	/**
	 * Picks pixel sizes by the shorter screen side in steps up to 1200. Above 1200 the sizes
	 * of the 1200 step are used.
	 */
	public void SwitchScreen(int screenwight) {

		// Each branch covers up to and including its limit. For example, a shorter side of 480
		// takes this third step (popup 500, header 70, font 14, xhdpi_padding 20), while 481 takes
		// the next one (popup 750, header 105, font 20).
		if (screenwight <= 240) {
			popup_wight = 250;
			footer_height = 50;
			header_height = 35;
			button_height = 20;
			padding = 10;			
			shadow_height = 15;
			fontsize = 12;
			// The two smallest steps use no extra outer margin around fields and header.
			xhdpi_padding=0;
		} else if (screenwight <= 320) {
			popup_wight = 375;
			footer_height = 75;
			header_height = 52;
			button_height = 30;
			padding = 15;			
			shadow_height = 22;
			fontsize = 12;
			xhdpi_padding=0;
		} else if (screenwight <= 480) {
			popup_wight = 500;
			footer_height = 100;
			header_height = 70;
			button_height = 40;
			padding = 20;			
			shadow_height = 30;
			fontsize = 14;
			xhdpi_padding=20;
		} else if (screenwight <= 720) {
			popup_wight = 750;
			footer_height = 150;
			header_height = 105;
			button_height = 60;
			padding = 30;			
			shadow_height = 45;	
			fontsize = 20;
			xhdpi_padding=30;
		} else {
			popup_wight = 1000;
			footer_height = 200;
			header_height = 140;
			button_height = 80;
			padding = 40;			
			shadow_height = 60;	
			fontsize = 20;
			xhdpi_padding=40;
		}
		
	}
	Bitmap btn_payment_focus, btn_payment_normal, bg_main_full, combo_box,textbox;
	Bitmap btn_cancel_focus, btn_cancel_normal, ic_payment;
	@SuppressLint("NewApi")
	public void createDialog(){
		int sdk = android.os.Build.VERSION.SDK_INT;
		mDialog = new LinearLayout(context);
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams dialog_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);		
		mDialog.setLayoutParams(dialog_param);
		InputStream in_bg_main_full=getClass().getResourceAsStream("bg.png");
		bg_main_full=BitmapFactory.decodeStream(in_bg_main_full);
		
		mDialog.setBackgroundColor(Color.WHITE);
		//Layout of Header *********************************************************************************************		
		LinearLayout mHeader = new LinearLayout(context);
		LinearLayout.LayoutParams headerparam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, header_height);
		headerparam.setMargins(0, 0, 0, xhdpi_padding);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.parseColor("#54a10d"));
		mHeader.setGravity(Gravity.CENTER);
		
		TextView mTitle = new TextView(context);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(textparam);
		// Margins are set after setLayoutParams, but on the same params object, so they still
		// apply. The same object is reused for mImageLayout below, so both the logo box and the
		// title get the 20 px right margin.
		textparam.setMargins(0, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);		
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(fontsize-2);
		mTitle.setTypeface(null, Typeface.BOLD);
		mTitle.setText("N\u1ea1p th\u1ebb");
		LinearLayout mImageLayout= new LinearLayout(context);
		mImageLayout.setGravity(Gravity.CENTER);
		mImageLayout.setLayoutParams(textparam);
		//Set imagView Logo		
		ImageView mLogo = new ImageView(context);
		// The logo is a square at two thirds of the header height, using integer division. A
		// header of 105 gives 70 px; a header of 35 gives 23 px.
		mLogo.setLayoutParams(new ViewGroup.LayoutParams(header_height*2/3, header_height*2/3));	
		ic_payment =BitmapFactory.decodeStream(getClass().getResourceAsStream("ic_payment.png"));
		// Both branches make the same call.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
			mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(context,ic_payment));
		}else{
			mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(context,ic_payment));
		}		
		mImageLayout.addView(mLogo);		
		mHeader.addView(mImageLayout);
		mHeader.addView(mTitle);
		TextView mTitlePhone=new TextView(context);
		mTitlePhone.setText("Phone Card");
		LinearLayout.LayoutParams textparamphone=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The gap under the subtitle is twice the outer padding, for example 60 px at the 720
		// step.
		textparamphone.setMargins(0, 0, 0, xhdpi_padding*2);
		mTitlePhone.setLayoutParams(textparamphone);
		mTitlePhone.setGravity(Gravity.CENTER);
		mTitlePhone.setSingleLine();
		mTitlePhone.setTextColor(Color.parseColor("#000000"));
		mTitlePhone.setTextSize(fontsize);
		mTitlePhone.setTypeface(null, Typeface.BOLD);
		
		
		
		//Layout of ScrollView ******************************************************************************************
				ScrollView scrollview = new ScrollView(context);
				scrollview.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));				
				// A single child holds both the form body and the footer, because a ScrollView
				// accepts only one direct child. This lets the button scroll together with the
				// fields on short screens.
				LinearLayout Content_Footer = new LinearLayout(context);		
					Content_Footer.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					Content_Footer.setOrientation(LinearLayout.VERTICAL);
					Content_Footer.setGravity(Gravity.CENTER_HORIZONTAL);
				//Layout of BODY**************************************************************************************************
						
					LinearLayout mContent = new LinearLayout(context);		
					mContent.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					mContent.setOrientation(LinearLayout.VERTICAL);
					
					
					LinearLayout typeCardLayout=new LinearLayout(context);
					// The spinner row is 1.5 times the header height, for example 157 px for a
					// header of 105.
					typeCardLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, header_height*3/2));
					typeCardLayout.setOrientation(LinearLayout.HORIZONTAL);
					typeCardLayout.setGravity(Gravity.CENTER);
					//Param for edittext
					LinearLayout.LayoutParams edt_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, header_height);
					edt_param.setMargins(xhdpi_padding, 0, xhdpi_padding, xhdpi_padding);
					combo_box=BitmapFactory.decodeStream(getClass().getResourceAsStream("combo_box.png"));
					CardType = new Spinner(context);
					
					LinearLayout.LayoutParams spn_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, header_height);
					spn_param.setMargins(xhdpi_padding, 0, xhdpi_padding, xhdpi_padding);
					CardType.setLayoutParams(spn_param);	
					CardType.setGravity(Gravity.CENTER);
					// The spinner position becomes mCardType, so the index order here (0, 1, 2) is
					// the code the callback receives. Reordering or inserting entries changes what
					// each number means.
					TypeCardArray = new ArrayList<String>();					
					TypeCardArray.add(0,"Mobifone");
					TypeCardArray.add(1,"Viettel");
					TypeCardArray.add(2,"Vinaphone");
					ArrayAdapter <String> adapter = new ArrayAdapter<String> (context,android.R.layout.simple_spinner_item, TypeCardArray);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					CardType.setAdapter(adapter);
					IDCard = new EditText(context);
					IDCard.setLayoutParams(edt_param);
					// Inner padding comes from the size step, so text insets grow with the screen.
					IDCard.setPadding(padding, padding, padding, padding);	
					IDCard.setSingleLine();
					IDCard.setHint("Enter card serial");
					CardCode = new EditText(context);
					CardCode.setLayoutParams(edt_param);
					CardCode.setPadding(padding, padding, padding, padding);
					CardCode.setSingleLine();
					CardCode.setHint("Enter card code");
					typeCardLayout.addView(CardType);
					mContent.addView(mTitlePhone);
					mContent.addView(typeCardLayout);
					// The code field is added above the serial field. onClick still validates the
					// serial first.
					mContent.addView(CardCode);
					mContent.addView(IDCard);
					
					
				//Layout of FOOTER*********************************************************************************************
				LinearLayout mFooter = new LinearLayout(context);				
				// The footer is a fixed popup_wight wide, for example 750 px at the 720 step,
				// regardless of the actual screen width.
				mFooter.setLayoutParams(new ViewGroup.LayoutParams(popup_wight, footer_height));
				mFooter.setOrientation(LinearLayout.HORIZONTAL);	
//Button pay
				btn_payment_focus =BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_payment_focus.png"));
				btn_payment_normal=BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_payment_normal.png"));
				LinearLayout.LayoutParams btn_login_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, header_height);
				btn_login_param.weight = 1;
				LinearLayout.LayoutParams btn_cancel_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, header_height);
				btn_cancel_param.weight = 1;
				btnOk = new Button(context);
				btn_login_param.setMargins(xhdpi_padding, 0, xhdpi_padding, padding);
				// btnOk takes edt_param, so it matches the text fields' full width and
				// header-height height.
				btnOk.setLayoutParams(edt_param);	
				btnOk.setText("Purchase");
				btnOk.setTextColor(Color.parseColor("#FFFFFF"));
				btnOk.setBackgroundColor(Color.parseColor("#54a10d"));
//Button Cancel
				btn_cancel_focus =BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_cancel_focus.png"));
				btn_cancel_normal=BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_cancel_normal.png"));			
				btnCancel = new Button(context);
				btn_cancel_param.setMargins(xhdpi_padding, 0, padding, padding);
				btnCancel.setLayoutParams(btn_cancel_param);	
				
				StateListDrawable btn_cancel_selector = new StateListDrawable();
				// A StateListDrawable uses the first entry whose states match. The empty state set
				// matches anything, so the default image has to come last, or it would hide the
				// pressed and focused images.
				btn_cancel_selector.addState(new int[] { android.R.attr.state_pressed },toDrawable(btn_cancel_focus));
				btn_cancel_selector.addState(new int[] { android.R.attr.state_focused }, toDrawable(btn_cancel_focus));
				btn_cancel_selector.addState(new int[] {}, toDrawable(btn_cancel_normal));
				
				btnCancel.setBackgroundDrawable(btn_cancel_selector);
				
				mFooter.addView(btnOk);
				//ADD VIEWS
				mDialog.addView(mHeader);
				Content_Footer.addView(mContent);
				Content_Footer.addView(mFooter);
				scrollview.addView(Content_Footer);
				mDialog.addView(scrollview);
				
	}
		/**
		 * Wrapping the bitmap with the context's Resources lets the drawable use the display
		 * density when scaling.
		 */
		public Drawable toDrawable(Bitmap bitmap) {
	        return new BitmapDrawable(context.getResources(), bitmap);
	    }
	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, against the two fields created in createDialog.
		if (v == btnCancel) {
			processDialogPayment.click_Cancel();
		    this.dismiss();
		}else if (v == btnOk) {
			// Only an exactly empty string fails. Input made of spaces passes. Each branch clears
			// the error on the other field, so only one error marker shows at a time.
			if (IDCard.getText().toString().equals("")) {
				IDCard.setError("Vui lòng nhập số thẻ");
				CardCode.setError(null);
			}else if (CardCode.getText().toString().equals("")) {
				CardCode.setError("Vui lòng nhập mã số thẻ");
				IDCard.setError(null);
			}else {
				// The entries are stored before click_Ok so the callback can read them from the
				// public fields. The dialog closes only after the callback returns.
				mIDCard = IDCard.getText().toString();
				mCardCode=CardCode.getText().toString();
				mCardType = CardType.getSelectedItemPosition();
				processDialogPayment.click_Ok();
				this.dismiss();
			}
		}
	}
}
