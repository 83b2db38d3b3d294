/*
 * Runs the pre-battle item screen: onTouchEvent scales each touch to an 800x480 layout, then
 * either advances a scripted tutorial or handles grid scrolling, item selection, buying and the
 * buttons that hand control to GotView (tank, sub-tank, pet and card selection, ranking, ready
 * room). play is called once per frame with the elapsed time; it applies scroll inertia, draws the
 * whole screen, copies the touch-chosen selections into the drawn ones and finally overlays the
 * tutorial. Slot item codes, slot counts and the point balance live in SaveData and are shared by
 * play, addItem, sellCurItem, deleteItem and recvGiftItem. Init resets the selection, the tutorial
 * step and the first-frame flag, so it belongs before the screen's first play call.
 */
package com.telrivo.oppatank.common;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telrivo.oppatank.util.ResourceManager;

//=====================================================================================
public class ReadyMenu
{
	// Common..
	private ResourceManager rm;
	/**
	 * Owning view: supplies hit tests, item prices, popups, tank and pet drawing, and the state
	 * changes that leave this screen.
	 */
	private GotView view;
	
	/**
	 * Persistent player data; m_nSlot holds a code per equipment slot (0 or less means empty) and
	 * m_nItemCount the units held in that slot.
	 */
	private SaveData save;
	
	// Touch Coordinate..
	private int						m_nTouchX, m_nTouchY;
	/**
	 * Last touch action, kept so play can show the pressed buy button only while the finger is
	 * down or moving.
	 */
	private int						m_nTouchAction;
	
	/**
	 * Real selections are written by touch handling; play copies them into the Display fields at
	 * the end of each frame, so the drawn highlight and the setBuyItem calls use the value from
	 * the last drawn frame.
	 */
	private int						m_nItemRealSelect = 0;
	private int						m_nItemDisplaySelect = 0;
	/**
	 * Selected equipment slot (0..3); sellCurItem and getSelectedSlot use the Real value.
	 */
	private int						m_nMyItemRealSelect = 0;
	private int						m_nMyItemDisplaySelect = 0;
	private String[][]	 			m_sMItem = new String[4][2];
	
	private boolean m_bBuyFlag;
	// Scroll..
	private VelocityTracker mVelocity = null;
	/**
	 * Velocity sample in pixels per 10 ms from the last move event.
	 */
	private int						m_nScroll_y_tmp = 0;
	/**
	 * Y of the previous touch event, used as the anchor for drag deltas.
	 */
	private int						m_nScroll_sy = 0;
	/**
	 * Grid scroll offset, kept between SCROLL_MAX and 0; more negative values move the grid
	 * upward.
	 */
	private int						m_nScroll_y = 0;
	/**
	 * Per-frame scroll step that play adds to m_nScroll_y and then decays.
	 */
	private int						m_nScroll_inertia = 0;
	/**
	 * Lowest allowed scroll offset; play maps the 0..SCROLL_MAX range onto the 121 pixel travel of
	 * the scrollbar thumb.
	 */
	private int						SCROLL_MAX = -95;
	
	// Tutorial
	private int m_nTutorialStep = 0;
	/**
	 * Pointer animation frame for the tutorial, cycling 0..16 and advancing when
	 * m_nTutorialFrameTime drops below zero.
	 */
	private int m_nTutorialFrame = 0;
	private long m_nTutorialFrameTime = 0;
	
	/**
	 * While true, play draws the special-purchase popup and ACTION_UP is routed only to that
	 * popup's two buttons.
	 */
	private boolean m_bBuySp;
	/**
	 * Two description lines per grid cell; play reads entries index*2 and index*2+1, so the 16
	 * cells need all 32 strings.
	 */
	private String[] m_sItem = 
		{ 
		"Công kích tăng 50%", "",
		"Tấn công liên tục 2 lần", "",
		"Hồi phục 30% Máu của bản thân.", "",
		"Lá chắn phòng thủ một lần công", "kích đối phương",
		"Nộ hồi ngay lập tức", "Để vào các ô trang bị",
		"Công kích tăng 50%", "Bắn liên tục 2 lần",
		"Phục hồi 30% Máu của bản thân", "Và duy trì lượt.",
		"Di chuyển đến vị trí.", "",
		"Sử dụng Tank mạnh nhất", "Bản đồ có sẵn",
		"", "",
		"", "",
		"", "",
		"Bắn 2 lần X9", "",
		"Bình Máu Nhỏ X9", "",
		"Lá chắn X9", "",
		"Song Tiễn X9", ""
	};
	/**
	 * Maps a slot code minus one to the icon number drawn for that slot, e.g. code 7 gives
	 * m_nItemNum[6] = 17 and the icon item17_1.png; slot codes are therefore expected in 1..8.
	 */
	public int[] m_nItemNum = { 0, 1, 11, 9, 23, 21, 17, 20 };
	/**
	 * Animated icon for grid cell 8: the frame steps through 0..7, advancing each time 50 units of
	 * elapsed time have passed.
	 */
	private int m_nCapsuleFrame = 0;
	private long m_lCapsuleTime = 0;
	/**
	 * Alpha of the pulsing ready button in tutorial step 11, moving by 16 per drawn frame between
	 * 0 and 255.
	 */
	private int m_nTutoAlpha = 255;
	private boolean m_bTutoAlphaUp = false;
	
	/**
	 * Base price per slot code minus one; sellCurItem refunds half of it, e.g. code 2 gives 300/2
	 * = 150 points.
	 */
	private int[] m_nPrice = { 200, 300, 400, 300, 900, 900, 800, 300 };
	/**
	 * Set by Init so the first play call after it cancels the loading indicator and starts the
	 * title music once.
	 */
	private boolean firstturn;
	//=====================================================================================
	public ReadyMenu(GotView view, ResourceManager rm, SaveData save)
	{
		this.view = view;
		this.rm = rm;
		this.save = save;
		m_bBuySp = false;
	}
	
	//=====================================================================================
	public void Init()
	{
		// The tutorial starts with grid cell 1 selected, the cell its first purchase step points
		// at.
		if (view.isTutorial())
		{
			this.m_nItemDisplaySelect = 1;
			this.m_nItemRealSelect = 1;
		}
		else
		{
			this.m_nItemDisplaySelect = 0;
			this.m_nItemRealSelect = 0;
		}
		// A tutorial already past step 7 resumes at step 10 (the closing dialogue) instead of
		// restarting at step 0.
		if (m_nTutorialStep>7) m_nTutorialStep = 10;
		else m_nTutorialStep = 0;
		
		firstturn = true;
		
		m_sMItem = new String[4][2];
	}
	
	//=====================================================================================
	public void onTouchEvent(MotionEvent event)
	{
		// Converts screen pixels to the fixed 800x480 layout, e.g. x = 800 on a 1600 wide screen
		// becomes 400.
		int nTouchX = (int) (event.getX() * 800 / view.m_nRealW);
		int nTouchY = (int) (event.getY() * 480 / view.m_nRealH);
		int nAction = event.getAction();
		
		m_nTouchX = nTouchX;
		m_nTouchY = nTouchY;
		m_nTouchAction = nAction;
		
		// The tracker is obtained once and fed every event, so velocity reflects the whole
		// gesture.
		if (mVelocity == null)
		{
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		
		// In the tutorial only ACTION_UP counts: steps 1, 3, 5, 7 and 11 need a tap inside a
		// specific rectangle, any other step advances on any tap.
		if (view.isTutorial())
		{
			if (nAction == MotionEvent.ACTION_UP)
			{
				if (m_nTutorialStep == 1)
				{
					if (view.TouchInRect(143,100, 87, 87, m_nTouchX, m_nTouchY))
					{
						rm.PlaySound("itembuy", save.m_nEffVol, 0);
						// Tutorial purchases write the slot directly with one unit and deduct the
						// price without going through addItem or checking the balance; slot code
						// is grid index plus one, so code 2 here matches price index 1.
						save.m_nSlot[0] = 2;
						save.m_nItemCount[0] = 1;
						save.m_nPoint -= view.m_nItemPrice[1];
						m_nTutorialStep++;
					}
				}
				else if (m_nTutorialStep == 3)
				{
					if (view.TouchInRect(243,191, 87, 87, m_nTouchX, m_nTouchY))
					{
						rm.PlaySound("itembuy", save.m_nEffVol, 0);
						save.m_nSlot[1] = 7;
						save.m_nItemCount[1] = 1;
						save.m_nPoint -= view.m_nItemPrice[6];
						m_nTutorialStep++;
					}
				}
				else if (m_nTutorialStep == 5)
				{
					if (view.TouchInRect(343,100, 87, 87, m_nTouchX, m_nTouchY))
					{
						rm.PlaySound("itembuy", save.m_nEffVol, 0);
						save.m_nSlot[2] = 4;
						save.m_nItemCount[2] = 1;
						save.m_nPoint -= view.m_nItemPrice[3];
						m_nTutorialStep++;
					}
				}
				else if (m_nTutorialStep == 7)
				{
					if (view.TouchInRect(488, 98, 138, 202, m_nTouchX, m_nTouchY))
					{
						rm.PlaySound("cursor02", save.m_nEffVol, 0);
						m_nTutorialStep++;
					}
				}
				else if (m_nTutorialStep == 11)
				{
					if (view.TouchInRect(460, 380, 341, 100, m_nTouchX, m_nTouchY))
					{
						rm.PlaySound("cursor02", save.m_nEffVol, 0);
						m_nTutorialStep++;
					}
				}
				else
				{
					rm.PlaySound("cursor02", save.m_nEffVol, 0);
					m_nTutorialStep++;
				}
				
				// Actions applied after the step has been advanced: reaching step 2 moves the
				// selection to cell 6, the next item the tutorial buys.
				if (m_nTutorialStep == 1)
				{
					this.m_nItemDisplaySelect = 1;
					this.m_nItemRealSelect = 1;
				}
				if (m_nTutorialStep == 2)
				{
					this.m_nItemRealSelect = 6;
				}
				if (m_nTutorialStep == 4)
				{
					// Reaching step 4, right after the second purchase, jumps to step 10, so the
					// flow continues with the closing dialogue and then the ready button at step
					// 11.
					this.m_nTutorialStep = 10;
				}
				else if (m_nTutorialStep == 8)
				{
					view.goTankSelect();
				}
				else if (m_nTutorialStep == 12)
				{
					view.nextState("READYROOM");
				}
			}
		}
		else
		{
			if (nAction == MotionEvent.ACTION_MOVE)
			{
				// Scrolling happens only while the finger is over the grid window.
				if (rm.PointInRect(30, 90, 445, 280, nTouchX, nTouchY))
				{
					// Velocity is computed in pixels per 10 ms and reused as the per-frame inertia
					// that play applies after release.
					mVelocity.computeCurrentVelocity(10);
					m_nScroll_y_tmp = (int) mVelocity.getYVelocity();
					// Adds the finger's movement since the last event, e.g. anchor 200 and touch
					// 180 lower the offset by 20 so the grid follows the finger up.
					m_nScroll_y -= (m_nScroll_sy - m_nTouchY);
					m_nScroll_sy = m_nTouchY;
					m_nScroll_inertia = m_nScroll_y_tmp;
					
					if (m_nScroll_y > 0)
					{
						m_nScroll_y = 0;
					}
					else if (m_nScroll_y < SCROLL_MAX)
					{
						m_nScroll_y = SCROLL_MAX;
					}
				}
			}
			else if (nAction == MotionEvent.ACTION_DOWN)
			{
				// A new press drops any remaining inertia and sets the drag anchor; presses
				// otherwise only give sound feedback, actions run on ACTION_UP.
				m_nScroll_y_tmp = 0;
				m_nScroll_sy = nTouchY;
				m_nScroll_inertia = 0;
				
				if (!m_bBuySp)
				{
					if (rm.PointInRect(28, 85, 396, 273, m_nTouchX, m_nTouchY))
					{
						for (int i = 0; i < 12; i++)
						{
							// Press feedback checks cells 0..11 at 100 pixel spacing; the sound
							// plays only if the pressed cell differs from the current selection.
							if (rm.PointInRect((i % 4) * 100 + 28, (i / 4) * 91 + 85, 87, 87, m_nTouchX,
									m_nTouchY))
							{
								if (m_nItemRealSelect != i)
									rm.PlaySound("cursor01", save.m_nEffVol, 0);
								return;
							}
						}
					}
					else
					{
						if (rm.PointInRect(482, 300, 303, 80, m_nTouchX, m_nTouchY))
						{
							for (int i = 0; i < 4; i++)
							{
								if (rm.PointInRect(i * 74 + 488, 306, 64, 64, m_nTouchX, m_nTouchY))
								{
									rm.PlaySound("cursor01", save.m_nEffVol, 0);
									return;
								}
							}
						}
						else if (view.TouchInRect(145, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if (view.TouchInRect(333, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if (view.TouchInRect(513, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if (rm.PointInRect(482, 145, 149, 163, m_nTouchX, m_nTouchY) && 
								rm.PointInRect(482, 145, 149, 163, view.m_nStartX, view.m_nStartY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if (rm.PointInRect(630, 145, 149, 163, m_nTouchX, m_nTouchY) && 
								rm.PointInRect(630, 145, 149, 163, view.m_nStartX, view.m_nStartY))
						{
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if (rm.PointInRect(300, 358, 163, 118, m_nTouchX, m_nTouchY) && 
								rm.PointInRect(300, 358, 163, 118, view.m_nStartX, view.m_nStartY))
						{
							// The buy button makes no sound on press.
						}
						else if(view.TouchInRect(462, 382, 128, 100, nTouchX, nTouchY)) {
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
						else if(view.TouchInRect(460, 380, 341, 100, m_nTouchX, m_nTouchY)) {
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}		
						else if(view.TouchInRect(714, -2, 80, 80, m_nTouchX, m_nTouchY)) {
							rm.PlaySound("cursor01", save.m_nEffVol, 0);
						}
					}
				}
			}
			else if (nAction == MotionEvent.ACTION_UP)
			{
				if (m_bBuySp)
				{
					// Confirm button of the special popup: below 10000 points it shows message 50,
					// otherwise it sends request 4; either way the popup closes.
					if(view.TouchInRect(173,313, 229, 137, m_nTouchX, m_nTouchY)) {
						if(save.m_nPoint<10000) {
							view.setMsgPopup(50);
						}
						else {
							view.reqBuyItem(4, "", "", "");
						}
						m_bBuySp = false;
					}
					else if(view.TouchInRect(397,313, 229, 137, m_nTouchX, m_nTouchY)) {
						m_bBuySp = false;
					}
				}
				else
				{
					if(view.TouchInRect(714, -2, 80, 80, m_nTouchX, m_nTouchY)) {
						view.nextState("RANKING");
					}
					else if (rm.PointInRect(28, 85, 396, 273, m_nTouchX, m_nTouchY))
					{
						// Hit-tests the 16 cells at 99 pixel spacing shifted by the scroll offset;
						// a tap outside the inner grid window returns at once.
						for (int i = 0; i < 16; i++)
						{
							if (rm.PointInRect(30, 90, 445, 280, nTouchX, nTouchY))
							{
								if (view.TouchInRect((i % 4) * 99 + 28, (i / 4) * 91 + 85 + m_nScroll_y,
										87, 87, m_nTouchX, m_nTouchY))
								{
									// Cells 0..7 and 12..15 work the same way: the first tap
									// selects the cell, a second tap on the selected cell buys it
									// through addItem.
									if (i < 8)
									{
										if (m_nItemRealSelect == i)
										{
											// Passes the slot code of the item, grid index plus
											// one, e.g. cell 2 gives 3.
											view.setBuyItem(m_nItemDisplaySelect + 1);
											if(addItem(m_nItemRealSelect)) {
												// Buy sound and flag only when addItem reports that
												// a purchase request was sent.
												m_bBuyFlag = true;
												rm.PlaySound("itembuy", save.m_nEffVol, 0);
											}
										}
										else
										{
											m_nItemRealSelect = i;
										}
										return;
									}
									else if (i == 8)
									{
										// Cells 8..11 are action cells rather than items: shop
										// popups, the special-purchase popup and pet selection.
										view.setShopPopup(3);
										return;
									}
									else if (i == 9)
									{
										m_bBuySp = true;
										
										return;
									}
									else if (i == 10)
									{
										view.setShopPopup(1);
										return;
									}
									else if (i == 11)
									{
										view.goPetSelect();
										return;
									}
									
									else
									{
										if (m_nItemRealSelect == i)
										{
											// Cells 12..15 map to codes by subtracting three, e.g.
											// cell 12 gives 9.
											view.setBuyItem(m_nItemDisplaySelect - 3);
											rm.PlaySound("itembuy", save.m_nEffVol, 0);
											addItem(m_nItemRealSelect);
										}
										else
										{
											m_nItemRealSelect = i;
										}
									}
									return;
								}
							}
							else
							{
								return;
							}
						}
					}
					else
					{
						if (rm.PointInRect(482, 300, 303, 80, m_nTouchX, m_nTouchY))
						{
							for (int i = 0; i < 4; i++)
							{
								if (view.TouchInRect(i * 74 + 488, 306, 64, 64, m_nTouchX, m_nTouchY))
								{
									// Tapping an unselected slot selects it; tapping the selected
									// slot again shows message 20 only when that slot holds an
									// item.
									if (m_nMyItemRealSelect == i)
									{
										if (save.m_nSlot[m_nMyItemRealSelect] > 0)
										{
											view.setMsgPopup(20);
										}
									}
									else
									{
										m_nMyItemRealSelect = i;
									}
								}
							}
						}
						else if (view.TouchInRect(145, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							view.setShopPopup(0);
						}
						else if (view.TouchInRect(333, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							view.setShopPopup(2);
						}
						else if (view.TouchInRect(513, 9, 56, 56, m_nTouchX, m_nTouchY))
						{
							view.setShopPopup(1);
						}
						else if (view.TouchInRect(488, 98, 138, 114, m_nTouchX, m_nTouchY))
						{
							view.goTankSelect();
						}
						else if (view.TouchInRect(488, 212, 138, 92, m_nTouchX, m_nTouchY))
						{
							view.goSubtankSelect();
						}
						else if (view.TouchInRect(635, 98, 138, 111, m_nTouchX, m_nTouchY))
						{
							view.goPetSelect();
						}
						else if (view.TouchInRect(635, 212, 138, 92, m_nTouchX, m_nTouchY))
						{
							view.goCardSelect();
						}
						else if (rm.PointInRect(300, 358, 163, 118, m_nTouchX, m_nTouchY) && 
								rm.PointInRect(300, 358, 163, 118, view.m_nStartX, view.m_nStartY))
						{
							// The buy button ignores cells 8..11 and anything from 16 up; cells
							// 0..7 send index plus one and 12..15 index minus three, as in the
							// grid.
							if (m_nItemRealSelect >= 8 && ((m_nItemRealSelect <= 11) || 
									(m_nItemRealSelect >= 16)))
							{
								return;
							}
							else
							{
								if (m_nItemRealSelect < 8) view.setBuyItem(m_nItemRealSelect + 1);
								else view.setBuyItem(m_nItemRealSelect - 3);
								rm.PlaySound("cursor01", save.m_nEffVol, 0);
								addItem(m_nItemRealSelect);
							}
						}
						else if (view.TouchInRect(471,393, 160, 81, m_nTouchX, m_nTouchY))
						{
							view.m_bDualMode = false;
							view.nextState("READYROOM");
						}
						else if (view.TouchInRect(631,393, 160, 81, m_nTouchX, m_nTouchY))
						{
							// Dual mode needs a chosen sub-tank; a negative m_nSubTank shows
							// message 513 instead.
							if (view.m_nSubTank < 0)
							{
								view.setMsgPopup(513);
							}
							else
							{
								view.m_bDualMode = true;
								view.nextState("READYROOM");
							}
						}
					}
				}
			}
		}
	}
	
	//=====================================================================================
	public void play(long passed)
	{
		// Inertia is applied once per frame and then divided by 1.3 with truncation toward zero,
		// e.g. 10, 7, 5, 3, 2, 1, 0, so it fades out within six frames.
		if (m_nScroll_inertia != 0)
		{
			m_nScroll_y += m_nScroll_inertia;
		}
		m_nScroll_inertia = (int) (m_nScroll_inertia / 1.3);
		if (m_nScroll_y > 0)
		{
			m_nScroll_y = 0;
		}
		else if (m_nScroll_y < SCROLL_MAX)
		{
			m_nScroll_y = SCROLL_MAX;
		}
		
		// Draw order matters: background and frames first, the clipped grid next, then panels,
		// slots, the common overlay and the popup on top.
		String path = "readymenu/";
		rm.drawBitmap(null, "common/bg.png", 0, 0, 0);
		rm.draw("common/base.png", 200, 176, 0, 2.0f, 0.0f, 1.0f);
		view.drawCommonInfoUI(1, passed);
		rm.draw(path + "buywin.png", 123,184, 0, 2.0f, 0.0f, 1.0f);
		
		rm.drawBitmap(null, path + "itembuy.png", 314,385, 0);
		rm.drawBitmap(null, path + "itemex.png", 21,386, 0);
		rm.drawBitmap(null, path + "itemgold.png", 214,392, 0);
		
		rm.drawBitmap(null, path + "scrollbg.png", 437,102, 0);
		// Thumb position scales the offset onto 121 pixels, e.g. offset -47 gives -47*121/-95 =
		// 59.
		rm.drawBitmap(null, path + "scroll.png", 438,103 + m_nScroll_y * 121 / SCROLL_MAX, 0);
		
		rm.drawBitmap(null, "common/home.png", 714, 10, 0);
		if(view.ButtonTouched(714, 10, 71, 67, m_nTouchX, m_nTouchY) &&view.isBackgroundTouchable()) {
			rm.drawBitmap(null, "common/config_c.png", 701, 0, 0);
		}
		
		rm.drawBitmap(null, "readymenu/fg.png", 634, 10, 0);
		if(view.ButtonTouched(634, 10, 71, 67, m_nTouchX, m_nTouchY) &&view.isBackgroundTouchable()) {
			rm.drawBitmap(null, "common/config_c.png", 621, 0, 0);
		}
		
		// Clips to the grid window so scrolled cells do not spill out; restore below ends the
		// clip.
		rm.clipRect(30, 94, 445, 286);
		for (int i = 0; i < 16; i++)
		{
			// Cell 8 shows the animated capsule icon, all others a static item image.
			if(i==8) {
				rm.drawBitmap(null, "shop/gatcha/icon"+m_nCapsuleFrame+".png", 
					(i % 4) * 100 + 43, (i / 4) * 91 + 100 + m_nScroll_y, 0);
			}
			else {
				rm.drawBitmap(null, path + "item" + i + "_0.png", (i % 4) * 100 + 43,
					(i / 4) * 91 + 100 + m_nScroll_y, 0);
			}
		}
		rm.drawBitmap(null, path + "item_c.png",
				(m_nItemDisplaySelect % 4) * 100 + 28, (m_nItemDisplaySelect / 4) * 91 + 85 + m_nScroll_y,
				0);
		
		// Advances the capsule animation by elapsed time, wrapping frame 7 back to 0.
		m_lCapsuleTime-=passed;
		if(m_lCapsuleTime<=0) {
			m_lCapsuleTime = 50;
			if (++m_nCapsuleFrame>7) m_nCapsuleFrame = 0;
		}
		
		rm.restore();
		
		// Info bar for the selected cell: icon, price from view.m_nItemPrice and the two
		// description lines.
		rm.drawBitmap(null, path + "item" + m_nItemDisplaySelect + ".png", 43, 394, 0);
		rm.drawString(null, Integer.toString(view.m_nItemPrice[m_nItemDisplaySelect]), 
				270, 392, 1, Color.WHITE, 23);
		
		rm.drawString(null, m_sItem[m_nItemDisplaySelect * 2], 43, 423, 0, Color.WHITE, 18);
		rm.drawString(null, m_sItem[m_nItemDisplaySelect * 2 + 1], 43, 440, 0, Color.WHITE, 18);
		
		if (view.ButtonTouched(475, 138, 164, 176, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
		{
			rm.drawBitmap(null, path + "tankwin.png", 475, 138, 0);
		}
		else if (view.ButtonTouched(622, 138, 164, 176, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
		{
			rm.drawBitmap(null, path + "tankwin.png", 622, 138, 0);
		}
		else if (rm.PointInRect(300, 358, 163, 118, m_nTouchX, m_nTouchY)
				&& rm.PointInRect(300, 358, 163, 118, view.m_nStartX, view.m_nStartY) &&
				(m_nTouchAction == MotionEvent.ACTION_DOWN || m_nTouchAction == MotionEvent.ACTION_MOVE) )
		{
			rm.drawBitmap(null, path + "buy_c.png", 301, 372, 0);
		}
		
		rm.drawBitmap(null, "ranking/myinfo/bg.png", 473, 86, 0);
		rm.drawBitmap(null, "ranking/myinfo/tank.png", 488, 98, 0);
		
		if(view.ButtonTouched(488, 98, 138, 114, m_nTouchX, m_nTouchY)) {
			rm.drawBitmap(null, "ranking/myinfo/pet_c.png", 475, 85, 0);
		}
		
		// Tanks below 11 are drawn animated; tank 10 also shows save.m_nDark.
		if (view.m_nTankNum < 11)
			view.drawTank(view.m_nTankNum, 557, 180, passed);
		if (view.m_nTankNum==10)
		{
			rm.drawBitmap(null, "ranking/count.png", 568, 144, 0);
			rm.drawString(null, ""+save.m_nDark, 591, 143, 1, Color.WHITE, 19);
		}
		// The name image is centered on x = 557 by its width, e.g. width 100 puts it at 507.
		int width = rm.GetBitmapWidth("readymenu/tank"+view.m_nTankNum+".png");
		rm.drawBitmap(null, "readymenu/tank"+view.m_nTankNum+".png", 557-width/2, 165, 0);

		rm.drawBitmap(null, "ranking/myinfo/tag_main.png", 501, 110, 0);
		
		rm.drawBitmap(null, "tankpet/count_sp.png", 578, 110, 0);
		if(save.m_nTankLv[view.m_nTankNum]>0) {
			rm.drawString(null, "Lv"+(int)save.m_nTankLv[view.m_nTankNum], 597, 111, 1, Color.WHITE, 16);
		}
		
		rm.drawBitmap(null, "ranking/myinfo/card.png", 488, 212, 0); 
		if(view.ButtonTouched(488, 212, 138, 92, m_nTouchX, m_nTouchY)) {
			rm.drawBitmap(null, "ranking/myinfo/card_c.png", 475, 199, 0);
		}
		if (view.m_nSubTank < 11 && view.m_nSubTank >= 0)
			view.drawTank(view.m_nSubTank, 557, 290, passed);
		else
			rm.drawBitmap(null, "ranking/nosub.png", 532, 226, 0);
		
		rm.drawBitmap(null, "ranking/myinfo/tag_sub.png", 501, 224, 0);

		// Sub-tank level and name image appear only when a sub-tank is set and its level is above
		// 0.
		if(view.m_nSubTank>=0 && save.m_nTankLv[view.m_nSubTank]>0) {
			rm.drawBitmap(null, "tankpet/count_sp.png", 578, 224, 0);
			rm.drawString(null, "Lv"+(int)save.m_nTankLv[view.m_nSubTank], 597, 225, 1, Color.WHITE, 16);

			width = rm.GetBitmapWidth("readymenu/tank"+view.m_nSubTank+".png");
			rm.drawBitmap(null, "readymenu/tank"+view.m_nSubTank+".png", 557-width/2, 268, 0);
		}

		rm.drawBitmap(null, "ranking/myinfo/pet.png", 635, 98, 0); 
		if(view.ButtonTouched(635, 98, 138, 92, m_nTouchX, m_nTouchY)) {
			rm.drawBitmap(null, "ranking/myinfo/pet_c.png", 622, 85, 0);
		}
		
		// A negative m_nPetNum means no pet; a count of 100 or more is shown as +∞.
		if(view.m_nPetNum>=0) {
			rm.clipRect(647, 110, 113, 80);
			view.drawPet(view.m_nPetNum, 705, 191, passed);
			rm.restore();
			
			rm.drawBitmap(null, "tankpet/count_sp.png", 725, 104, 0);
			if(save.m_nPetCnt[view.m_nPetNum]>=100)
				rm.drawString(null, "+∞", 744, 104, 1, Color.WHITE, 17);
			else
				rm.drawString(null, ""+save.m_nPetCnt[view.m_nPetNum], 744, 103, 1, Color.WHITE, 19);
			
			width = rm.GetBitmapWidth("readymenu/pet"+view.m_nPetNum+".png");
			rm.drawBitmap(null, "readymenu/pet"+view.m_nPetNum+".png", 705-width/2, 160, 0);
		}
		else {
			rm.drawBitmap(null, "readymenu/pet_non.png", 665, 105, 0);
		}
 		
		rm.drawBitmap(null, "ranking/myinfo/tag_pet.png", 647, 109, 0); 
		
		rm.drawBitmap(null, "ranking/myinfo/card.png", 635, 212, 0); 
		if(view.ButtonTouched(635, 212, 138, 111, m_nTouchX, m_nTouchY)) {
			rm.drawBitmap(null, "ranking/myinfo/card_c.png", 622, 199, 0);
		}

		// A negative m_nBossCardEquip means no card; card type 1 shows +∞ instead of a count.
		if(save.m_nBossCardEquip<0) {
			rm.drawBitmap(null, "ranking/myinfo/minicard/c.png", 647, 223, 0);
		}
		else {
			rm.drawBitmap(null, "ranking/myinfo/minicard/c"+save.m_nBossCardEquip+".png", 647,223, 0);
			rm.drawBitmap(null, "tankpet/count_sp.png", 725, 223, 0);
			if(save.m_nBossCardType[save.m_nBossCardEquip] == 1) 
				rm.drawString(null, "+∞", 744, 223, 1, Color.WHITE, 17);
			else 
				rm.drawString(null, ""+save.m_nBossCardCount[save.m_nBossCardEquip], 744, 222, 1, Color.WHITE, 19);
		}
		rm.drawBitmap(null, "ranking/myinfo/tag_card.png", 648, 224, 0);
		
		for (int i = 0; i < 4; i++)
		{
			int itemno = save.m_nSlot[i];
			if (itemno > 0)
			{
				// Slot code minus one indexes m_nItemNum for the icon, e.g. code 2 draws
				// item1_1.png.
				rm.drawBitmap(null, "readymenu/item" + m_nItemNum[itemno-1] + "_1.png", i * 74 + 488, 306, 0);
				int itemcnt = save.m_nItemCount[i];
				rm.drawBitmap(null, "readymenu/countbox.png", i * 74 + 528, 304, 0);
				rm.drawString(null, ""+itemcnt, i * 74 + 541, 303, 1, Color.WHITE, 19);
			}
			else
			{
				rm.drawBitmap(null, "readymenu/empty.png", i * 74 + 488, 306, 0);
			}
		}
		rm.drawBitmap(null, path + "equip_c.png", (m_nMyItemDisplaySelect * 74 + 482), 300, 0);
		
		// Count boxes are drawn again after the selection frame so they sit on top of it.
		for (int i = 0; i < 4; i++)
		{
			int itemno = save.m_nSlot[i];
			int itemcnt = save.m_nItemCount[i];
			if (itemno > 0)
			{
				rm.drawBitmap(null, path + "countbox.png", i * 74 + 528,
						304, 0);
				rm.drawString(null, ""+itemcnt, i * 74 + 541, 303, 1, Color.WHITE, 19);
			}
		}
		
		// Common overlay drawn last so it covers the screen content.
		view.drawCommonInfoUI(3, passed);
		
		if(m_bBuySp) view.drawSpBuyPopup();
		
		// Sync the drawn selections with the touch-chosen ones for the next frame.
		if (m_nItemRealSelect != m_nItemDisplaySelect)
		{
			m_nItemDisplaySelect = m_nItemRealSelect;
		}
		if (m_nMyItemRealSelect != m_nMyItemDisplaySelect)
		{
			m_nMyItemDisplaySelect = m_nMyItemRealSelect;
		}
		// Tutorial overlay comes after everything else so it covers the normal screen.
		if (view.isTutorial()) drawTutorial(passed);
		if (firstturn)
		{
			view.cancelLoading();
			rm.PlayMusic("title", save.m_nBgmVol, 1);
			firstturn = false;
		}
	}
	
	/**
	 * Draws the overlay for the current tutorial step; steps 0, 2, 4, 6 and 10 show a dialogue
	 * popup and the slot bar, steps 1, 3, 5 and 7 redraw the target above the overlay with an
	 * animated pointer at the rectangle onTouchEvent tests, and step 11 pulses the ready button.
	 */
	public void drawTutorial(long passed)
	{
		rm.drawRect(0,0,0,190);
		if(m_nTutorialStep<1) {
			view.drawPogirlPopup(passed, true, 3, "Đầu tiên thử sử dụng trong trận chiến", 
					"Sử dụng Song Tiễn nhé","");
			rm.drawString(null, "Hãy thử mua trực tiếp", 
					220, 85, 0, Color.RED, 23);
		}
		else if(m_nTutorialStep<2) {
			rm.drawBitmap(null, "readymenu/item1_0.png", 143, 100 + m_nScroll_y, 0);
			rm.drawBitmap(null, "readymenu/item_c.png",
				(m_nItemDisplaySelect % 4) * 100 + 28, (m_nItemDisplaySelect / 4) * 91 + 85 + m_nScroll_y,
				0);
			
			// Pointer images show for frames 0..9 and are hidden for 10..16, giving a blink; the
			// pressed cursor appears for frames 1 and 2.
			if(m_nTutorialFrame < 10) rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", 143-18, 82, 0);	
			if(m_nTutorialFrame > 0 && m_nTutorialFrame < 3) rm.drawBitmap(null, "tutorial/cursor1.png", 37+143, 137, 0);
			else rm.drawBitmap(null, "tutorial/cursor0.png", 37+143, 137, 0);
			
			m_nTutorialFrameTime -= passed;
			if(m_nTutorialFrameTime < 0) {
				m_nTutorialFrameTime = 40;
				if (++m_nTutorialFrame > 16) m_nTutorialFrame = 0;
			}
		}
		else if(m_nTutorialStep<3) {
			view.drawPogirlPopup(passed, true, 3, "Khi bị trúng đạn,máu xuống thấp", 
					"Sử dụng Bình Máu","");
			rm.drawString(null, "Hãy mua Bình Máu.", 
					220, 85, 0, Color.RED, 23);
			
			// Redraws the filled slots above the overlay so items bought in earlier steps stay
			// visible.
			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i]>0)
				{
					rm.drawBitmap(null, "readymenu/item" + m_nItemNum[save.m_nSlot[i] - 1] + "_1.png", i * 74 + 488, 306, 0);
				}
			}
			rm.drawBitmap(null, "readymenu/equip_c.png", (m_nMyItemDisplaySelect * 74 + 482), 300, 0);

			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i] > 0)
				{
					rm.drawBitmap(null, "readymenu/countbox.png", i * 74 + 528, 304, 0);
					rm.drawString(null, ""+save.m_nItemCount[i], i * 74 + 541, 303, 1, Color.WHITE, 19);
				}
			}
		}
		else if(m_nTutorialStep<4) {
			rm.drawBitmap(null, "readymenu/item6_0.png", 243,191 + m_nScroll_y, 0);
			rm.drawBitmap(null, "readymenu/item_c.png",
					(m_nItemDisplaySelect % 4) * 100 + 28, (m_nItemDisplaySelect / 4) * 91 + 85 + m_nScroll_y,
					0);
			
			if(m_nTutorialFrame < 10) rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", 243-18, 173, 0);	
			if(m_nTutorialFrame > 0 && m_nTutorialFrame < 3) rm.drawBitmap(null, "tutorial/cursor1.png", 37+243, 228, 0);
			else rm.drawBitmap(null, "tutorial/cursor0.png", 37+243, 228, 0);
			
			m_nTutorialFrameTime -= passed;
			if(m_nTutorialFrameTime < 0) {
				m_nTutorialFrameTime = 40;
				if (++m_nTutorialFrame > 16) m_nTutorialFrame = 0;
			}
		}
		else if(m_nTutorialStep<5) {
			view.drawPogirlPopup(passed, true, 2, "Còn có các Vật Phẩm có thể ngăn chặn tấn công của địch", 
					"");
			rm.drawString(null, "Bây giờ hãy thử mua trực tiếp Lá chắn", 
					220, 70, 0, Color.RED, 23);
			
			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i]>0)
				{
					rm.drawBitmap(null, "readymenu/item" + m_nItemNum[save.m_nSlot[i] - 1] + "_1.png", i * 74 + 488, 306, 0);
				}
			}
			rm.drawBitmap(null, "readymenu/equip_c.png", (m_nMyItemDisplaySelect * 74 + 482), 300, 0);

			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i] > 0)
				{
					rm.drawBitmap(null, "readymenu/countbox.png", i * 74 + 528, 304, 0);
					rm.drawString(null, ""+save.m_nItemCount[i], i * 74 + 541, 303, 1, Color.WHITE, 19);
				}
			}
		}
		else if(m_nTutorialStep<6) {
			rm.drawBitmap(null, "readymenu/item3_0.png", 343,100 + m_nScroll_y, 0);
			rm.drawBitmap(null, "readymenu/item_c.png",
					(m_nItemDisplaySelect % 4) * 100 + 28, (m_nItemDisplaySelect / 4) * 91 + 85 + m_nScroll_y,
					0);
			
			if(m_nTutorialFrame < 10) rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", 343-18, 82, 0);	
			if(m_nTutorialFrame > 0 && m_nTutorialFrame < 3) rm.drawBitmap(null, "tutorial/cursor1.png", 37+343, 137, 0);
			else rm.drawBitmap(null, "tutorial/cursor0.png", 37+343, 137, 0);
			
			m_nTutorialFrameTime -= passed;
			if(m_nTutorialFrameTime < 0) {
				m_nTutorialFrameTime = 40;
				if (++m_nTutorialFrame > 16) m_nTutorialFrame = 0;
			}
		}
		else if(m_nTutorialStep<7) {
			view.drawPogirlPopup(passed, true, 3, "Thay đổi Pet và Tank", 
					"Di chuyển về Sảnh chờ để thay đổi","Pet và Tank khác.");
			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i]>0)
				{
					rm.drawBitmap(null, "readymenu/item" + m_nItemNum[save.m_nSlot[i] - 1] + "_1.png", i * 74 + 488, 306, 0);
				}
			}
			rm.drawBitmap(null, "readymenu/equip_c.png", (m_nMyItemDisplaySelect * 74 + 482), 300, 0);

			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i] > 0)
				{
					rm.drawBitmap(null, "readymenu/countbox.png", i * 74 + 528, 304, 0);
					rm.drawString(null, ""+save.m_nItemCount[i], i * 74 + 541, 303, 1, Color.WHITE, 19);
				}
			}
		}
		else if(m_nTutorialStep<8) {
			rm.drawBitmap(null, "ranking/myinfo/tank.png", 488, 98, 0); 
			if (save.m_nTankLv[view.m_nTankNum] > 0)
			{
				rm.drawString(null, "Lv"+(int)save.m_nTankLv[view.m_nTankNum], 557, 268, 1, Color.WHITE, 19);
			}
			
			if(view.ButtonTouched(488, 98, 138, 202, m_nTouchX, m_nTouchY)) {
				rm.drawBitmap(null, "ranking/myinfo/tank_c.png", 475, 85, 0); 
			}
			
			if (view.m_nTankNum < 11)
				view.drawTank(view.m_nTankNum, 557, 225, passed);
			if (view.m_nTankNum==10)
			{
				rm.drawBitmap(null, "ranking/count.png", 568, 144, 0);
				rm.drawString(null, ""+save.m_nDark, 591, 143, 1, Color.WHITE, 19);
			}
			int width = rm.GetBitmapWidth("readymenu/tank"+view.m_nTankNum+".png");
			rm.drawBitmap(null, "readymenu/tank"+view.m_nTankNum+".png", 557-width/2, 210, 0);

			if(m_nTutorialFrame < 10) rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", 494, 169, 0);	
			if(m_nTutorialFrame > 0 && m_nTutorialFrame < 3) rm.drawBitmap(null, "tutorial/cursor1.png", 61+488, 224, 0);
			else rm.drawBitmap(null, "tutorial/cursor0.png", 61+488, 224, 0);
			
			m_nTutorialFrameTime -= passed;
			if(m_nTutorialFrameTime < 0) {
				m_nTutorialFrameTime = 40;
				if (++m_nTutorialFrame > 16) m_nTutorialFrame = 0;
			}
		}
		else if(m_nTutorialStep<10) {
			// Steps 8 and 9 draw nothing here.
		}
		else if(m_nTutorialStep<11) {
			view.drawPogirlPopup(passed, true, 2, "Bạn thật giỏi", 
					"Bây giờ chiến đấu thực chứ?");
			
			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i]>0)
				{
					rm.drawBitmap(null, "readymenu/item" + m_nItemNum[save.m_nSlot[i] - 1] + "_1.png", i * 74 + 488, 306, 0);
				}
			}
			rm.drawBitmap(null, "readymenu/equip_c.png", (m_nMyItemDisplaySelect * 74 + 482), 300, 0);

			for (int i = 0; i < 4; i++)
			{
				if (save.m_nSlot[i] > 0)
				{
					rm.drawBitmap(null, "readymenu/countbox.png", i * 74 + 528, 304, 0);
					rm.drawString(null, ""+save.m_nItemCount[i], i * 74 + 541, 303, 1, Color.WHITE, 19);
				}
			}
		}
		else if(m_nTutorialStep<12) {
			
			if(view.ButtonTouched(471, 393, 316, 81, m_nTouchX, m_nTouchY)) {
				rm.drawBitmap(null, "common/lready.png", 471, 393, 0);
				rm.drawBitmap(null, "common/lready_c.png", 460, 379, 0);
			}
			else {
				rm.drawBitmapAlpha(null, "common/lready.png", 471, 393, m_nTutoAlpha);
			}
			
			// Alpha bounces between the limits: falling 255, 239, ... 15, then -1 is clamped to 0
			// and the direction flips.
			if(m_bTutoAlphaUp) {
				m_nTutoAlpha += 16;
				if(m_nTutoAlpha>255) {
					m_nTutoAlpha = 255;
					m_bTutoAlphaUp = false;
				}
			}
			else {
				m_nTutoAlpha -= 16;
				if(m_nTutoAlpha<0) {
					m_nTutoAlpha = 0;
					m_bTutoAlphaUp = true;
				}
			}
		}
	}
	
	/**
	 * Validates a purchase for grid index num (0..7 or 12..15) and sends request 9 when allowed,
	 * returning true only then; it does not change slots itself. Cells 12..15 map through
	 * m_nItems, e.g. 13 gives 2 and slot code 3.
	 */
	private boolean addItem(int num) {
		boolean ret = false;
		int[] m_nItems = new int[] { 1, 2, 3, 5 };
		for(int i=0;i<4;i++) {
			// First pass looks for a slot already holding the same code: cells 12..15 are refused
			// there, others are refused at 9 units.
			if(save.m_nSlot[i]==((num>11)?m_nItems[num-12]+1:num+1)) {
				if(num>11) {
					view.makeToast("슬롯에 이미 아이템이 있음!");
					view.setMsgPopup(25);
				}
				else {
					if (save.m_nItemCount[i] > 8)
					{
						view.makeToast("이미 아이템을 9개 갖고있음");
						view.setMsgPopup(25);
					}
					else if (save.m_nItemCount[i] > 0)
					{
						// Points must exceed the price strictly, e.g. 300 points cannot buy a 300
						// item.
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							view.reqBuyItem(9, "", "", "");
							ret = true;
						}
						else
						{
							view.setMsgPopup(50);
							view.makeToast("골드 부족!");
						}
					}
					else
					{
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							view.reqBuyItem(9, "", "", "");
							ret = true;
						}
						else
						{
							view.setMsgPopup(50);
							view.makeToast("골드 부족!");
						}
					}
				}
				return ret;
			}
		}
		// Second pass compares slots against the m_nItemNum-mapped code and stops at the first
		// match or first empty slot; a full bar of four non-matching slots falls through to
		// message 26.
		for(int i=0;i<4;i++) {
			if(save.m_nSlot[i]==((num>11)?m_nItemNum[m_nItems[num-12]]+1:m_nItemNum[num]+1))
			{
				if(save.m_nItemCount[i]<9)
				{
					// For cells 12..15 a matching slot that already holds units is refused.
					if(save.m_nItemCount[i]>0 && num>11)
					{
						view.makeToast("슬롯에 이미 아이템이 있음");
						view.setMsgPopup(25);
						return ret;
					}
					else
					{
						if (save.m_nPoint > view.m_nItemPrice[num])
						{
							view.reqBuyItem(9, "", "", "");
							return true;
						}
						else
						{
							view.setMsgPopup(50);
							view.makeToast("골드 부족!");
							return ret;
						}
					}
				}
				else
				{
					view.makeToast("슬롯이 가득 찼습니다");
					view.setMsgPopup(26);
					return ret;
				}
			}
			else if(save.m_nSlot[i]<=0) {
				if (save.m_nPoint > view.m_nItemPrice[num])
				{
					view.reqBuyItem(9, "", "", "");
					return true;
				}
				else
				{
					view.setMsgPopup(50);
					view.makeToast("골드 부족!");
					return ret;
				}
			}
		}
		view.makeToast("슬롯이 가득 찼습니다");
		view.setMsgPopup(26);
		return ret;
	}
	
	/**
	 * Refunds half the base price of the selected slot's item, rounded down, and removes one unit
	 * from it.
	 */
	public void sellCurItem()
	{
		m_bBuyFlag = true;
		if (save.m_nSlot[m_nMyItemRealSelect]>0)
		{
			save.m_nPoint += m_nPrice[save.m_nSlot[m_nMyItemRealSelect]-1]/2;
			deleteItem(m_nMyItemRealSelect);
		}
	}
	/**
	 * Lets the view find which slot a sale or popup applies to.
	 */
	public int getSelectedSlot() { return m_nMyItemRealSelect; }
	/**
	 * Removing the last unit empties the slot (code and count 0); otherwise the count drops by one
	 * while the slot holds a code.
	 */
	private void deleteItem(int num) {
		if (save.m_nItemCount[num] == 1)
		{
			save.m_nSlot[num] = 0;
			save.m_nItemCount[num] = 0;
		}
		else if (save.m_nSlot[num] != 0)
		{
			save.m_nItemCount[num]--;
		}
	}
	
	/**
	 * Adds num units of gift item type directly to the slots, using the same code lookups as
	 * addItem, and returns true when something was stored; cells 12..15 always fill a slot with 9
	 * units.
	 */
	public boolean recvGiftItem(int type, int num) {
		boolean ret = false;
		int[] m_nItems = new int[] { 1, 2, 3, 5 };
		for(int i=0;i<4;i++) {
			if(save.m_nSlot[i]==((type>11)?m_nItems[type-12]+1:type+1)) {
				if(type>11) {
					view.makeToast("슬롯에 이미 아이템이 있음!");
					view.setMsgPopup(25);
				}
				else {
					// Refused when the combined count would exceed 8, e.g. 5 held plus 4 gifted.
					if (save.m_nItemCount[i]+num > 8)
					{
						view.makeToast("이미 아이템을 9개 갖고있음");
						view.setMsgPopup(25);
					}
					else if (save.m_nItemCount[i] > 0)
					{
						if(type>11)	save.m_nItemCount[i] = 9;
						else save.m_nItemCount[i] += num;
						ret = true;
					}
					else
					{
						if(type>11) {
							save.m_nSlot[i] = m_nItems[type-12]+1;
							save.m_nItemCount[i] = 9;
						}
						else {
							save.m_nSlot[i] = type + 1;
							save.m_nItemCount[i] += num;
						}
						ret = true;
					}
				}
				return ret;
			}
		}
		for(int i=0;i<4;i++) {
			// Second pass accepts a matching slot only while count plus num stays below 9.
			if(save.m_nSlot[i]==((type>11)?m_nItemNum[m_nItems[type-12]]+1:m_nItemNum[type]+1))
			{
				if(save.m_nItemCount[i]+num<9)
				{
					if(save.m_nItemCount[i]+num>0 && type>11)
					{
						view.makeToast("슬롯에 이미 아이템이 있음");
						view.setMsgPopup(25);
						return ret;
					}
					else
					{
						if(type>11)	save.m_nItemCount[i] = 9;
						else save.m_nItemCount[i] += num;
						return true;
					}
				}
				else
				{
					view.makeToast("슬롯이 가득 찼습니다");
					view.setMsgPopup(26);
					return ret;
				}
			}
			else if(save.m_nSlot[i]<=0) {
				// The first empty slot receives the gift under code type plus one (or the
				// m_nItems-mapped code for 12..15).
				if(type>11) {
					save.m_nSlot[i] = m_nItems[type-12]+1;
					save.m_nItemCount[i] = 9;
				}
				else {
					save.m_nSlot[i] = type + 1;
					save.m_nItemCount[i] += num;
				}
				return true;
			}
		}
		
		// All four slots hold other items, so the gift is refused with message 26.
		view.makeToast("슬롯이 가득 찼습니다");
		view.setMsgPopup(26);
		return ret;
	}
}
