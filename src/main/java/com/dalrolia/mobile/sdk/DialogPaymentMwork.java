/*
 * Builds a full-screen card top-up dialog entirely in code, sized from the shorter screen side,
 * where the user picks a carrier and enters a card code and serial. The constructor must call
 * SwitchScreen before createDialog, because createDialog reads the size fields that SwitchScreen
 * sets. Listeners are attached only after createDialog, because that is where the buttons are
 * created. onClick checks the inputs and, on success, copies them into public fields before
 * calling the ProcessDialogPayment callback and dismissing.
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
import android.view.ViewGroup.LayoutParams;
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

public class DialogPaymentMwork extends Dialog  implements android.view.View.OnClickListener{
	
	Context context;
	Activity activity;
	/**
	 * Callback contract for the host. click_Ok runs only after both text fields are non-empty and
	 * mIDCard, mCardCode and mCardType have been filled. click_Cancel runs just before the dialog
	 * dismisses.
	 */
	public abstract static class ProcessDialogPayment
	{
		public abstract void click_Ok();
		public abstract void click_Cancel();
	}
	ProcessDialogPayment processDialogPayment;
	Bitmap bg_main_full;
	Bitmap bg_main;
	public EditText IDCard;
	public EditText CardCode;
	Spinner CardType;
	/**
	 * mIDCard, mCardCode and mCardType are written only on a successful Ok click, so the host
	 * should read them inside click_Ok.
	 */
	public String mIDCard;
	public String mCardCode;
	/**
	 * mCardType is the spinner position, an index into TypeCardArray: 0 is Mobifone, 1 is Viettel
	 * and 2 is Vinaphone.
	 */
	public int mCardType;
	LinearLayout mDialog;
	
	Button btnOk;
	Button btnCancel;
	
	Bitmap combo_box;
	Bitmap btn_cancel_normal;
	Bitmap btn_cancel_focus;
	Bitmap btn_payment_normal;
	Bitmap btn_payment_focus;
	Bitmap textbox;
	
	Bitmap ic_payment;
	
	List<String> TypeCardArray;
	
	/**
	 * ScreenWight holds the shorter screen side in pixels, so the chosen size tier is the same in
	 * portrait and landscape.
	 */
	int ScreenWight;
	int popup_wight;
	int footer_height;
	int header_height;
	int padding;
	int shadow_height;
	int xhdpi_padding;
	int button_height;
	int fontsize;
	boolean telco_or_vcoin=false;
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 * requestWindowFeature has to come before setContentView, or the window rejects it.
	 */
	public DialogPaymentMwork(Context context, boolean telco_or_vcoin, ProcessDialogPayment processDialogPayment)
	{
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		this.telco_or_vcoin = telco_or_vcoin;
		activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		int wight = metrics.widthPixels;
		// For a 1080x1920 display the height is larger, so ScreenWight becomes 1080. That exceeds
		// 720, so SwitchScreen picks the largest tier, with popup_wight 1000.
		if(height>wight)
			ScreenWight = wight;
		else
			ScreenWight = height;
		SwitchScreen(ScreenWight);	
		createDialog();
		setContentView(mDialog);
		this.processDialogPayment = processDialogPayment;
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	/**
	 * Picks popup, header, button, padding and font sizes for the first tier whose upper bound the
	 * shorter side does not exceed, or the largest tier when it exceeds them all. Larger tiers scale
	 * the 480 values by 1.5 and 2.
	 */
	public void SwitchScreen(int screenwight)
	{
		// For example, a shorter side of exactly 320 fails the first test and passes the second.
		// That gives popup_wight 375 and button_height 30.
		if(screenwight<=240)
		{
			popup_wight = 250;
			footer_height = 50;
			header_height = 35;
			button_height = 20;
			padding = 10;
			shadow_height = 15;
			fontsize = 12;
			xhdpi_padding = 0;
		}
		else if(screenwight<=320)
		{
					popup_wight = 375;
					footer_height = 75;
					header_height = 52;
					button_height = 30;
					padding = 15;
					shadow_height = 22;
					fontsize = 12;
					xhdpi_padding = 0;
		}
		else if(screenwight<=480)
		{
					popup_wight = 500;
					footer_height = 100;
					header_height = 70;
					button_height = 40;
					padding = 20;
					shadow_height = 30;
					fontsize = 14;
					xhdpi_padding = 20;
		}
		else if(screenwight<=720)
		{
					popup_wight = 750;
					footer_height = 150;
					header_height = 105;
					button_height = 60;
					padding = 30;
					shadow_height = 45;
					fontsize = 20;
					xhdpi_padding = 30;
		}
		else
		{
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
	 * Assembles the view tree. mDialog holds the header and a ScrollView. The ScrollView wraps
	 * Content_Footer, which stacks mContent (title, carrier row, code field, serial field) over
	 * mFooter (the Ok button). It also assigns btnOk and btnCancel, which the constructor uses
	 * next.
	 */
	@SuppressLint("NewApi")
	public void createDialog()
	{
		int sdk = Build.VERSION.SDK_INT;
	
		mDialog = new LinearLayout(context);
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams dialog_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.setLayoutParams(dialog_param);
		InputStream in_bg_main_full = getClass().getResourceAsStream("bg.png");
		bg_main_full = BitmapFactory.decodeStream(in_bg_main_full);
		mDialog.setBackgroundColor(Color.WHITE);
		//Header
		LinearLayout mHeader = new LinearLayout(context);
		LinearLayout.LayoutParams headerparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, header_height);
		// The bottom margin is xhdpi_padding, which is 0 for the two smallest tiers, so the header
		// sits flush against the content there.
		headerparam.setMargins(0, 0, 0, xhdpi_padding);
		mHeader.setLayoutParams(headerparam);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setBackgroundColor(Color.parseColor("#54a10d"));
		mHeader.setGravity(Gravity.CENTER);
		
		TextView mTitle = new TextView(context);
		LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		         
		mTitle.setLayoutParams(textparam);
		// These margins are set after setLayoutParams, but they still apply because the view keeps
		// the same params object. The same object is also given to mImageLayout, so both views get
		// the 20-pixel right margin.
		textparam.setMargins(0, 0, 20, 0);
		mTitle.setGravity(Gravity.CENTER);	
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(fontsize-2);		
		mTitle.setTypeface(null,Typeface.BOLD);
		mTitle.setText("Nạp thẻ");
		
		LinearLayout mImageLayout = new LinearLayout(context);
		mImageLayout.setGravity(Gravity.CENTER);
		mImageLayout.setLayoutParams(textparam);
		
		ImageView mLogo= new  ImageView (context);
		// The logo is a square two-thirds of the header height, using integer division. With a
		// header height of 70 it is 140/3 = 46 pixels.
		mLogo.setLayoutParams(new LayoutParams(header_height*2/3, header_height*2/3));
		ic_payment = BitmapFactory.decodeStream(getClass().getResourceAsStream("ic_payment.png"));
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices go through
		// setBackgroundDrawable instead.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
		    mLogo.setBackgroundDrawable(GosuSDKUtils.toDrawable(context,ic_payment));
		} else {
		    mLogo.setBackground(GosuSDKUtils.toDrawable(context,ic_payment));
		}
		mImageLayout.addView(mLogo);
		mHeader.addView(mImageLayout);
		mHeader.addView(mTitle);
				
		TextView mTitlePhone = new TextView(context);
		mTitlePhone.setText("Phone Card");
		LinearLayout.LayoutParams textparamphone = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		         
		textparamphone.setMargins(0, 0, 0, xhdpi_padding*2);
		mTitlePhone.setLayoutParams(textparamphone);
		mTitlePhone.setGravity(Gravity.CENTER);	
		mTitlePhone.setSingleLine();
		mTitlePhone.setTextColor(Color.parseColor("#000000"));
		mTitlePhone.setTextSize(fontsize);		
		mTitlePhone.setTypeface(null,Typeface.BOLD);
		
		ScrollView scrollview = new ScrollView(context);
		scrollview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bg_main = BitmapFactory.decodeStream(getClass().getResourceAsStream("bgbottom.png"));
		scrollview.setVerticalScrollBarEnabled(false);
		LinearLayout Content_Footer = new LinearLayout(context);
		Content_Footer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Content_Footer.setOrientation(LinearLayout.VERTICAL);
		Content_Footer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout mContent = new LinearLayout(context);//Create content
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));			    
		mContent.setOrientation(LinearLayout.VERTICAL);
			
		LinearLayout typeCardLayout = new LinearLayout(context);
		// The carrier row is 1.5 times the header height (70 becomes 105) so the spinner, which is
		// one header tall, has room around it when centred.
		typeCardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, header_height*3/2));
		typeCardLayout.setOrientation(LinearLayout.HORIZONTAL);
		typeCardLayout.setGravity(Gravity.CENTER);
		// edt_param is shared by both EditTexts and by btnOk, so all three are full width and one
		// header tall, with the same side and bottom margins.
		LinearLayout.LayoutParams edt_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, header_height);
		edt_param.setMargins(xhdpi_padding, 0, xhdpi_padding, xhdpi_padding);
		combo_box = BitmapFactory.decodeStream(getClass().getResourceAsStream("combo_box.png"));
		CardType = new Spinner(context);
		LinearLayout.LayoutParams spn_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, header_height);
		spn_param.setMargins(xhdpi_padding, 0, xhdpi_padding, xhdpi_padding);
		CardType.setLayoutParams(spn_param);
		CardType.setGravity(Gravity.CENTER);
		
		// The insertion order fixes the positions that getSelectedItemPosition later reports as
		// mCardType.
		TypeCardArray = new ArrayList<String>();
		TypeCardArray.add(0, "Mobifone");
		TypeCardArray.add(1, "Viettel");
		TypeCardArray.add(2, "Vinaphone");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,TypeCardArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CardType.setAdapter(adapter);
		
		// ID Card
		IDCard = new EditText(context);
		IDCard.setLayoutParams(edt_param);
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
		mContent.addView(CardCode);
		mContent.addView(IDCard);
				
		LinearLayout mFooter = new LinearLayout(context);
		// The footer has a fixed pixel width of popup_wight rather than WRAP_CONTENT, so its width
		// follows the size tier.
		mFooter.setLayoutParams(new LayoutParams(popup_wight, footer_height));
		mFooter.setOrientation(LinearLayout.HORIZONTAL);
	
		btn_payment_focus = BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_payment_focus.png"));
		btn_payment_normal = BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_payment_normal.png"));
				
		LinearLayout.LayoutParams btn_login_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, header_height);
		btn_login_param.weight = 1;
		
		LinearLayout.LayoutParams btn_cancel_param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, header_height);
		btn_cancel_param.weight = 1;
	
		btnOk = new Button(context);
		btn_login_param.setMargins(xhdpi_padding, 0, xhdpi_padding, padding);
		// btnOk takes edt_param, so its height and margins match the text fields, not
		// btn_login_param.
		btnOk.setLayoutParams(edt_param);
		btnOk.setText("Purchase");
		btnOk.setTextColor(Color.parseColor("#FFFFFF"));
		btnOk.setBackgroundColor(Color.parseColor("#54a10d"));
		btn_cancel_focus = BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_cancel_focus.png"));
		btn_cancel_normal = BitmapFactory.decodeStream(getClass().getResourceAsStream("btn_cancel_normal.png"));
		btnCancel = new Button(context);
		
		btn_cancel_param.setMargins(xhdpi_padding, 0, padding, padding);
		btnCancel.setLayoutParams(btn_cancel_param);
			
		
		// A StateListDrawable uses the first state set that matches the view. Pressed and focused
		// both show the focus bitmap, and the empty set matches every state, so it has to be added
		// last to act as the default.
		StateListDrawable btn_cancel_selector = new StateListDrawable();
		btn_cancel_selector.addState(new int[] { android.R.attr.state_pressed },
				toDrawable(btn_cancel_focus));
		btn_cancel_selector.addState(new int[] { android.R.attr.state_focused },
				toDrawable(btn_cancel_focus));
		btn_cancel_selector.addState(new int[] {}, toDrawable(btn_cancel_normal));
	
		btnCancel.setBackgroundDrawable(btn_cancel_selector);
		
		
		mFooter.addView(btnOk);
		
		mDialog.addView(mHeader);		
		
		
		Content_Footer.addView(mContent);	
		Content_Footer.addView(mFooter);	
	
		scrollview.addView(Content_Footer);
	
		mDialog.addView(scrollview);
	}
	
	/**
	 * Passing the Resources lets BitmapDrawable scale the bitmap for the screen density.
	 */
	public Drawable toDrawable(Bitmap bitmap)
	{
		return new BitmapDrawable(context.getResources(),bitmap);
	}
	@Override
	public void onClick(View v) {
		if(v == btnCancel)
		{
			processDialogPayment.click_Cancel();
			dismiss();
		}
		else if(v==btnOk)
		{			
			// The check compares against an empty string only, so a serial made of spaces counts
			// as filled in. The serial is checked before the code, so when both are empty only the
			// serial shows an error.
			if(IDCard.getText().toString().equals(""))
			{
				IDCard.setError("Vui lòng nhập số thẻ");
				// The other field's error is cleared so that only the field currently at fault
				// stays marked.
				CardCode.setError(null);
			}				
			else 
			if(CardCode.getText().toString().equals(""))
			{	
				CardCode.setError("Vui lòng nhập mã số thẻ");
				IDCard.setError(null);
			}				
			else 
			{				
				// The values are copied before click_Ok so the callback can read them. They are
				// not trimmed.
				mIDCard = IDCard.getText().toString();
				mCardCode = CardCode.getText().toString();
				// The spinner starts at position 0, so Mobifone is reported if the user never
				// changes the selection.
				mCardType = CardType.getSelectedItemPosition();
				processDialogPayment.click_Ok();			
				// dismiss follows the callback, so the dialog stays on screen while click_Ok runs.
				dismiss();				
			}
				
		}
		
		
	}
}
