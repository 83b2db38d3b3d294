/*
 * Runs the lobby ranking screen. Each frame, play applies scroll inertia and draws one of two
 * lists: the friend ranking with heart buttons, or the friend list with battle buttons. It also
 * draws the player's loadout panel, the tutorial overlay and, when open, an animated
 * weekly-ranking popup. onTouchEvent maps touches into a fixed 800x480 space, drags the lists, and
 * sends button taps to view. The touch code writes the scroll offsets and inertia; play decays,
 * clamps and copies them into the draw offset. RankingThread fills the weekly data; m_bLoading
 * allows only one fetch and hides the popup until parsing finishes.
 */
package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telrivo.oppatank.util.ResourceManager;
import com.melritor.common.Base64;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One instance serves the screen across visits. Init resets the per-visit state, but the selected
 * tab and the last weekly-ranking data are kept between visits.
 */
public class Ranking {
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	private boolean firstturn;
	/**
	 * Only 0 and 1 are used. 0 draws the player's own heart as heart_on, and tapping it shows
	 * message popup 2 (the value plus 2); 1 draws heart_off and shows popup 3.
	 */
	private byte m_bRecvHeart = 0;//1: 비활성, 0: 활성
	/**
	 * Runs from 0 to 4. A tap advances steps 0, 2 and 3, but not step 1; the field is public, so
	 * code elsewhere can move it past that step.
	 */
	public int m_nTutorialStep = 0; 
	/**
	 * Obtained lazily on the first touch outside the tutorial, then fed every later event. It
	 * gives the fling speed used as scroll inertia.
	 */
	private VelocityTracker mVelocity = null;
	/**
	 * The friend list scrolls with these five fields. _sy is the last touch Y and _y the target
	 * offset, which is 0 at the top and negative when scrolled down. _dy is the offset actually
	 * drawn and hit-tested, and _inertia is the number of pixels added per frame.
	 */
	private int m_nScroll_y_tmp = 0;
	private int m_nScroll_sy = 0;
	private int m_nScroll_y = 0;
	private int m_nScroll_dy = 0;
	private int m_nScroll_inertia = 0;
	/**
	 * The most negative allowed friend-list offset, set by Init. For 8 friends it is
	 * -((8-5)*70+51) = -261: three extra 70-pixel rows plus a 51-pixel margin.
	 */
	private int SCROLL_MAX = 0;
	/**
	 * The lower scroll limit of the weekly popup, set by RankingThread. For 10 records it is
	 * -40-(10-5)*82 = -450; for up to four records it is -40.
	 */
	private int SCROLL_RANK_MAX = 0;
	
	/**
	 * These fields mirror the friend-list scroll fields, but for the weekly-ranking popup.
	 */
	private int m_nRankScroll_y_tmp = 0;
	private int m_nRankScroll_sy = 0;
	private int m_nRankScroll_y = 0;
	private int m_nRankScroll_dy = 0;
	private int m_nRankScroll_inertia = 0;
	
	/**
	 * Maps a slot value (1-based) to an item image number. For example, slot value 3 reads
	 * m_nItemNum[2] = 11 and draws "readymenu/item11_1.png"; slot value 0 means an empty slot and
	 * never indexes this array.
	 */
	public int[] m_nItemNum = {0, 1, 11, 9, 23, 21, 17, 20}; // 슬롯에 장착되는 소모품
	
	private int m_nTutoAlpha = 255;
	private boolean m_bTutoAlphaUp = false;
	private int m_nChallengeNum = 0;
	/**
	 * A tap writes the real tab; the end of play copies it to the display tab. The list that gets
	 * drawn therefore switches one frame after the tap.
	 */
	private int m_nTabRealSelect;
	private int m_nTabDisplaySelect;
	/**
	 * Parallel arrays of length m_nRankCount filled by RankingThread. Index 0 holds the player's
	 * own row; indices from 1 up are the listed entries.
	 */
	String[] m_sOrder, m_sAlias, m_sWin, m_sLose, m_sDisconnect, m_sGrade, m_sImageUrl;
	String m_sMyGrade;
	/**
	 * Last touch position, scaled into the 800x480 layout. Hit tests use it, and so do the
	 * pressed-button highlights drawn in play.
	 */
	private int m_nTouchX, m_nTouchY;
	//////////주간랭킹 관련
	boolean m_bLoading = false;
	public boolean m_bRankPopup = false;//주간랭킹 팝업제어
	/**
	 * Popup animation state: 0 closed, 1 sliding in, 2 overshoot, 3 bounce back, 6 open, and 10,
	 * 11, 12 closing. Any value above 0 sends touches to the popup instead of the screen.
	 */
	private int m_nRankPopup = 0;
	/**
	 * Animation amount that each state shrinks or grows. Most states set m_nRankMarginH = 30 -
	 * m_nRankY, the vertical offset added to every y in the popup.
	 */
	private int m_nRankY = 0;
	private int m_nRankMarginH = 0;
	private final int BOUNCE_MAX = 30;
	int m_nRankCount = 0;
	/**
	 * Day of week in the fixed zone, where 0 is Sunday. The popup title shows 7 minus this value.
	 */
	int m_nWeekday = 0;
	boolean m_bRefresh = false;
	/**
	 * When true, ACTION_DOWN skips the button sounds and ACTION_UP skips list and button handling.
	 * Drag scrolling is not affected.
	 */
	private boolean m_bSendHeart;
	
	/**
	 * Keeps the shared view, resource manager and save data. Both tab indices start on the friend
	 * ranking (tab 0).
	 */
	public Ranking(GotView _view, ResourceManager _rm, SaveData _save){
		view = _view;
		rm = _rm;
		save = _save;
		m_nTabRealSelect = 0;
		m_nTabDisplaySelect = 0;
	}
	/**
	 * Sets firstturn so the next play runs its one-time work. In the tutorial, points and zen are
	 * zeroed so that tutorial step 0 can grant exactly 5000.
	 */
	public void Init(){
		firstturn = true;
		m_nScroll_y = 0;
		m_nScroll_dy = 0;
		m_nTutorialStep = 0;
		if(view.isTutorial()){
			save.m_nPoint = 0;
			save.m_nZen = 0;
		}
    	// With four or fewer friends the old limit is left unchanged, which is harmless: play pins
    	// the offset to 0 whenever there are fewer than five friends.
    	if(view.m_nAPPFriend > 4){
    		SCROLL_MAX = -((view.m_nAPPFriend-5)*70 + 51);
    	}
	}
	public void onTouchEvent(MotionEvent event){
		// Scales from real screen pixels into the 800x480 layout. For example, x = 800 on a
		// 1600-pixel-wide screen becomes 800*800/1600 = 400.
		m_nTouchX = (int)(event.getX() * 800 / view.m_nRealW);
		m_nTouchY = (int)(event.getY() * 480 / view.m_nRealH);
		int nAction = event.getAction();
		// In the tutorial only ACTION_UP counts, and no scrolling happens. Steps 0, 2 and 3
		// advance on any tap; from step 4 on, only the ready button at (471,393) works.
		if(view.isTutorial()){
			if(nAction == MotionEvent.ACTION_UP){
				if(m_nTutorialStep > 3){
					if(view.TouchInRect(471, 393, 316, 81, m_nTouchX, m_nTouchY)){
						rm.PlaySound("cursor02", save.m_nEffVol, 0);
						view.nextState("READYMENU");
					}
				}else{
					// Step 0 starts the reward animation that step 1 draws. It also sets the
					// points directly to 5000.
					if(m_nTutorialStep == 0){
						//5000
						view.initRewardAni(0, 0, 0);
						save.m_nPoint = 5000;
					}
					if(m_nTutorialStep != 1){
						rm.PlaySound("cursor02", save.m_nEffVol, 0);
						m_nTutorialStep++;
					}
				}
			}
		}else{
			// Every event in this branch goes to the tracker, including DOWN and UP. This keeps
			// its velocity estimate current for the next MOVE.
			if(mVelocity == null)
				mVelocity = VelocityTracker.obtain();
			mVelocity.addMovement(event);
			if(nAction == MotionEvent.ACTION_MOVE){
				// An open popup takes the drag even if the finger is over the friend list.
				if(m_nRankPopup > 0){
					mVelocity.computeCurrentVelocity(10);
					// computeCurrentVelocity(10) gives pixels per 10 ms, which is used as the
					// per-frame inertia.
					m_nRankScroll_y_tmp = (int)mVelocity.getYVelocity();
					// Moves the list by the finger's travel since the last event. If the finger
					// moves up 20 pixels, sy - touchY = 20 and the offset falls by 20, so the
					// content moves up.
					m_nRankScroll_y -= (m_nRankScroll_sy - m_nTouchY);
					m_nRankScroll_sy = m_nTouchY;
					m_nRankScroll_inertia = m_nRankScroll_y_tmp;
					// Past either limit, the offset is clamped and inertia is zeroed, so a fling
					// cannot carry on past the end.
					if(m_nRankScroll_y > 0){
						m_nRankScroll_inertia = 0;
						m_nRankScroll_y = 0; //한계값 체크
					}else if(m_nRankScroll_y < SCROLL_RANK_MAX ){
						m_nRankScroll_inertia = 0;
						m_nRankScroll_y = SCROLL_RANK_MAX; //한계값 체크
					}
				}else if(rm.PointInRect(30, 90, 445, 280, m_nTouchX, m_nTouchY)){
					mVelocity.computeCurrentVelocity(10);
					m_nScroll_y_tmp = (int)mVelocity.getYVelocity();
					m_nScroll_y -= (m_nScroll_sy - m_nTouchY);
					m_nScroll_sy = m_nTouchY;
					m_nScroll_inertia = m_nScroll_y_tmp;
					if(m_nScroll_y > 0){
						m_nScroll_inertia = 0;
						m_nScroll_y = 0; //한계값 체크
					}else if(m_nScroll_y < SCROLL_MAX ){
						m_nScroll_inertia = 0;
						m_nScroll_y = SCROLL_MAX; //한계값 체크
					}
				}
			}else if(nAction == MotionEvent.ACTION_DOWN){
				m_nScroll_y_tmp = 0;
				m_nScroll_sy = m_nTouchY;
				m_nScroll_inertia = 0;
	
				m_nRankScroll_y_tmp = 0;
				m_nRankScroll_sy = m_nTouchY;
				m_nRankScroll_inertia = 0;
				
				if(m_bSendHeart){
					return;
				}
				// Tab sounds play only when the tab is not already selected; every other button
				// always sounds.
				if(view.TouchInRect(8, 85, 229, 68, m_nTouchX, m_nTouchY)){
					if(m_nTabRealSelect != 0){
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
					}
				}else if(view.TouchInRect(237, 85, 229, 68, m_nTouchX, m_nTouchY)){
					if(m_nTabRealSelect != 1){
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
					}
				}else if(view.TouchInRect(133, 5, 71, 71, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(324, 5, 71, 71, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(394, 10, 71, 67, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(475, 10, 71, 67, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(555, 10, 71, 67, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(634, 10, 71, 67, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(714, 10, 71, 67, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(475, 138, 164, 176, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(622, 138, 164, 176, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(488, 306, 286, 64, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}else if(view.TouchInRect(471, 393, 316, 81, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				}
			}else if(nAction == MotionEvent.ACTION_UP){
				// The top-left 70x70 corner opens the event popup. It is checked before the popup
				// and heart-send checks, so it works in every state.
				if(rm.PointInRect(0, 0, 70, 70, m_nTouchX, m_nTouchY)){//공지팝업
					view.showEventPopup();
				}
				// While the popup is open, only its close and help buttons respond. Close acts
				// only in state 6 (fully open) and moves it to state 10, so a tap during the
				// opening animation is ignored.
				if(m_nRankPopup > 0){
					if(view.TouchInRect(602, 5, 71, 67, m_nTouchX, m_nTouchY)){
						if(m_nRankPopup == 6){
							m_nRankPopup = 10;
						}
					}else if(view.TouchInRect(533, 22, 67, 49, m_nTouchX, m_nTouchY)){
						view.setDrawHelpGrade();
					}
				}else if(m_bSendHeart){
					return;
				}else{
					// Checks each row's right-hand button at x 367, y = 160 + i*70 + 2 + dy. For
					// row 2 with dy = -100 that is y = 202. The loop stops at the first row hit.
					if(view.TouchInRect(30, 157, 413, 302, m_nTouchX, m_nTouchY)){
						for(int i=0 ; i<view.m_nAPPFriend ; i++){
							if(view.TouchInRect(367, 160+i*70+2+m_nScroll_dy, 75, 61, m_nTouchX, m_nTouchY)){
								// On the heart tab, the player's own row shows popup 2 or 3
								// depending on m_bRecvHeart, unless that row's blocked status is
								// 3. Other rows: status 0 opens the heart popup, 1 shows message
								// 82, and any other value shows message 83.
								if(m_nTabRealSelect == 0){
									if(view.kakaoGetFriendsUserId(i).equalsIgnoreCase(view.m_sMyUserid)){
										if(view.kakaoGetFriendsMessageBlocked(i) != 3) {
											view.setMsgPopup(m_bRecvHeart + 2);
										}
										break;
									}else{
											if(view.kakaoGetFriendsMessageBlocked(i) == 0){
												view.setHeartPopup(i);
												break;
											}else{
												if(view.kakaoGetFriendsMessageBlocked(i) == 1){
													view.setMsgPopup(82);
													break;
												}
												else{
													view.setMsgPopup(83);
													break;
												}
											}
									}
								}else{
									// On the battle tab, the player's own row does nothing. An
									// online friend (net status 1) can be challenged only if save
									// has hearts left; otherwise message 52 appears. An offline
									// friend is challenged with message 65 unless its blocked
									// status is 3.
									if(!view.kakaoGetFriendsUserId(i).equalsIgnoreCase(view.m_sMyUserid)){
									if(view.kakaoGetFriendsNetStatus(i) == 1){
											if(save.getHeartNum() > 0){
												view.setChalSend(i);
												view.setMsgPopup(66);
											}else{
												view.setMsgPopup(52);
											}
										}else{
											if(view.kakaoGetFriendsMessageBlocked(i) == 3){
												view.makeToast("\uba54\uc2dc\uc9c0 \ube14\ub77d");
												break;
											}else{											
												view.setChalSend(i);
												view.setMsgPopup(65);
										}
									}
									}
									break;//친구검사 중단
								}
							}
						}
					}
					// Returning to tab 0 also scrolls back to the top. Tab 1 keeps the current
					// offset and requests the friends JSON on every tap, even when it is already
					// selected.
					if(view.TouchInRect(8, 85, 229, 68, m_nTouchX, m_nTouchY)){
						if(m_nTabRealSelect != 0){
							m_nTabRealSelect = 0;
							m_nScroll_dy = 0;
							m_nScroll_y = 0;
						}
					}else if(view.TouchInRect(237, 85, 229, 68, m_nTouchX, m_nTouchY)){
						view.reqFriendsJson(1);
						if(m_nTabRealSelect != 1){
							m_nTabRealSelect = 1;
						}
					}else if(view.TouchInRect(133, 5, 71, 71, m_nTouchX, m_nTouchY)){
						view.setShopPopup(0);
					}else if(view.TouchInRect(324, 5, 71, 71, m_nTouchX, m_nTouchY)){
						view.setShopPopup(2);
					}else if(view.TouchInRect(394, 10, 71, 67, m_nTouchX, m_nTouchY)){
						// Shows the connection indicator, then starts the weekly-ranking fetch.
						// The popup opens only once RankingThread finishes.
						view.setDrawConn(true);
						doLoadRank();
					}else if(view.TouchInRect(475, 10, 71, 67, m_nTouchX, m_nTouchY)){
						view.setDrawHelp(true);
					}else if(view.TouchInRect(555, 10, 71, 67, m_nTouchX, m_nTouchY)){
						view.setMenuPopup(1);
					}else if(view.TouchInRect(634, 10, 71, 67, m_nTouchX, m_nTouchY)){
						view.setMenuPopup(2);
					}else if(view.TouchInRect(714, 10, 71, 67, m_nTouchX, m_nTouchY)){
						view.setMenuPopup(3);
					}else if(view.TouchInRect(488, 98, 138, 114, m_nTouchX, m_nTouchY)){
						view.goTankSelect();
					}else if(view.TouchInRect(488, 212, 138, 92, m_nTouchX, m_nTouchY)){
						view.goSubtankSelect();
					}else if(view.TouchInRect(635, 98, 138, 111, m_nTouchX, m_nTouchY)){
						view.goPetSelect();
					}else if(view.TouchInRect(635, 212, 138, 92, m_nTouchX, m_nTouchY)){
						view.goCardSelect();
					}else if(view.TouchInRect(488, 306, 286, 64, m_nTouchX, m_nTouchY)){
						view.nextState("READYMENU");
					}else if(view.TouchInRect(471, 393, 316, 81, m_nTouchX, m_nTouchY)){
						view.nextState("READYMENU");
					}
				}
			}
		}
	}
	/**
	 * Each frame runs in this order: scroll physics, list, loadout panel, common UI, tab sync,
	 * tutorial, first-frame work, weekly popup. Anything drawn later appears on top.
	 */
	public void play(long passed){
		int temp;
		// Inertia moves the list only when there are more than four friends, which is when the
		// list is taller than its area.
		if(m_nScroll_inertia != 0){
			if(view.m_nAPPFriend > 4)
				m_nScroll_y += m_nScroll_inertia;
		}
		// Integer decay toward zero: 20 becomes 14, 10, 7, 5, 3, 2, 1 and then 0, because 1/1.4
		// truncates to 0.
		m_nScroll_inertia = (int)(m_nScroll_inertia / 1.4);
		if(m_nScroll_y > 0){
			m_nScroll_inertia = 0;
			m_nScroll_y = 0; //한계값 체크
		}else if(view.m_nAPPFriend < 5){
			m_nScroll_y = 0; //한계값 체크
		}else if(m_nScroll_y < SCROLL_MAX ){
			m_nScroll_inertia = 0;
			m_nScroll_y = SCROLL_MAX; //한계값 체크
		}
		String path = "ranking/";
		rm.drawBitmap(null, "common/bg.png", 0, 0, 0);
		rm.draw("common/base.png", 200, 176, 0, 2, 0, 1);
		if(m_nTabDisplaySelect == 0){
            drawFriendsRanking();
		}else if(m_nTabDisplaySelect == 1){
			// Clips drawing to the list area so scrolled rows do not overlap the tabs or panel.
			// The rm.restore after the loop must pair with it.
			rm.clipRect(30, 157, 413, 302);
			// Draws five unscrolled placeholder rows under the real ones, so a short list still
			// fills the area.
			if(view.m_nAPPFriend < 5){
				for(int i=0 ; i<5 ; i++){
        			rm.drawBitmapAlpha(null, path + "friend_empty.png", 30, 157 + 70*i, 255);                                 			
        		}
			}
				for(int i=0 ; i<view.m_nAPPFriend ; i++){
					if(view.m_sMyUserid.equalsIgnoreCase(view.kakaoGetFriendsUserId(i))){
						rm.drawBitmapAlpha(null, path + "ranktab_my.png", 30, 157+70*i+m_nScroll_dy, 255);
					}else{
						rm.drawBitmapAlpha(null, path + "friend_tab.png", 30, 157+70*i+m_nScroll_dy, 255);
					}
					// Draws the default avatar first; the loaded image covers it once it exists.
					// LoadImage is called every frame, and the bitmap is looked up by user id, so
					// it is null until loading completes.
					rm.drawBitmap(null, "ranking/default.png", 99, 165+70*i+m_nScroll_dy, 0);
					view.LoadImage(view.kakaoGetFriendsProfileUrl(i), view.kakaoGetFriendsUserId(i));
					Bitmap tmpBmp = view.m_bBmpImage.get(view.kakaoGetFriendsUserId(i));
					if(tmpBmp != null){
						// Scales the profile image to a height of 53 pixels. A 106-pixel-tall
						// image uses r = 0.5 on both axes.
						int h = tmpBmp.getHeight();
						float r =  (float)53 / h;
						rm.DrawScale(tmpBmp, 101, 167+70*i+m_nScroll_dy, r, r);
					}
					rm.drawString(null, view.kakaoGetFriendsKakaoName(i), 200, 163 + 70 * i+m_nScroll_dy, 0, 0xff000000, 20);
					int tanklevel = view.kakaoGetFriendsTankLv(i);
					int grade = view.kakaoGetFriendsGrade(i);
					int tanktype = view.kakaoGetFriendsTankType(i);
					rm.drawString(null, view.TANK_TYPE[tanktype] + " Lv" + tanklevel, 165, 195 + 70 * i+m_nScroll_dy, 0, 0xff000000, 18);
					rm.draw("common/grade/" + grade + ".png", 160, 160+70*i+m_nScroll_dy, 0, 0.7f, 0, 1);
					// Draws the wins right-aligned from digit images. The ones digit is at x 296
					// and each higher digit sits 17 pixels left, up to six digits. For example,
					// 345 draws 5 at 296, 4 at 279 and 3 at 262.
					int score = view.kakaoGetFriendsWin(i);
					int nStarX = 296;
					int nStarY = 188 + m_nScroll_dy;
					rm.drawBitmap(null, "ranking/score" + (score%10) + ".png", nStarX, nStarY+i*70, 0);
					if(score >= 10)
						rm.drawBitmap(null, "ranking/score" + (score%100/10) + ".png", nStarX-17, nStarY+i*70, 0);
					if(score >= 100)
						rm.drawBitmap(null, "ranking/score" + (score%1000/100) + ".png", nStarX-17*2, nStarY+i*70, 0);
					if(score >= 1000)
						rm.drawBitmap(null, "ranking/score" + (score%10000/1000) + ".png", nStarX-17*3, nStarY+i*70, 0);
					if(score >= 10000)
						rm.drawBitmap(null, "ranking/score" + (score%100000/10000) + ".png", nStarX-17*4, nStarY+i*70, 0);
					if(score >= 100000)
						rm.drawBitmap(null, "ranking/score" + (score%1000000/100000) + ".png", nStarX-17*5, nStarY+i*70, 0);
					// The first three rows use rank badge images. Later ranks use digit images 26
					// pixels apart, with the start shifted right as digits are added. Rank 12
					// gives nX = 60, drawing 2 at 60 and 1 at 34.
					if(i<3){
						rm.drawBitmap(null, "ranking/rank" + (i + 1) + ".png", 33, 162+70*i+m_nScroll_dy, 0);
					}else{
						int nX = 48;
						temp = i + 1;
						if(temp >= 10)
							nX += 12;
						if(temp >= 100)
							nX += 13;
						rm.drawBitmap(null, "ranking/num" + (temp%10) + ".png", nX, 172+70*i+m_nScroll_dy, 0);
						if(temp >= 10)
							rm.drawBitmap(null, "ranking/num" + (temp%100/10) + ".png", nX-26, 172+70*i+m_nScroll_dy, 0);
						if(temp >= 100)
							rm.drawBitmap(null, "ranking/num" + (temp%1000/100) + ".png", nX-26*2, 172+70*i+m_nScroll_dy, 0);
					}
					
					// 자신을 제외한 친구에게 대전 버튼 표시
					if(!view.m_sMyUserid.equalsIgnoreCase(view.kakaoGetFriendsUserId(i))){
						// Online friends get the active battle button and offline friends the off
						// button. A friend with blocked status 3 gets no button at all. The
						// pressed variant shows only while the finger is on it and the background
						// accepts touches.
						if(view.kakaoGetFriendsNetStatus(i) == 1){
							if(view.ButtonTouched(367, 160+70*i+m_nScroll_dy, 65, 67, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
								rm.drawBitmap(null, "ranking/battle_c.png", 367, 160+70*i+m_nScroll_dy, 0);
							else
								rm.drawBitmap(null, "ranking/battle.png", 367, 160+70*i+m_nScroll_dy, 0);
						}else if(view.kakaoGetFriendsMessageBlocked(i) != 3){
							if(view.ButtonTouched(367, 160+70*i+m_nScroll_dy, 65, 67, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable())
								rm.drawBitmap(null, "ranking/battle_off_c.png", 367, 160+70*i+m_nScroll_dy, 0);
							else
								rm.drawBitmap(null, "ranking/battle_off.png", 367, 160+70*i+m_nScroll_dy, 0);
						}
					}
				}
			rm.restore();
			rm.drawBitmap(null, path + "friendwin_tab.png", 8, 85, 0);
			if(view.ButtonTouched(237, 85, 229, 68, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable()){
				rm.drawBitmap(null, path + "friend_c.png", 227, 83, 0);
			}
			// Places the scrollbar thumb in proportion to the offset. With 8 friends (range 261)
			// and dy = -130, -19500/261 truncates to -74, so the thumb sits at 170 + 74 = 244; at
			// the bottom limit it reaches 320.
			rm.drawBitmap(null, path + "scroll.png", 444, 170 - (view.m_nAPPFriend > 4? m_nScroll_dy * 150 / ((view.m_nAPPFriend-5)*70 + 51) : 0), 0);
		}
		rm.drawBitmap(null, "ranking/time.png", 0, 65, 0);
		// Shows the time left until the weekly reset, worked out by getRemainInitTime.
		rm.drawString(null, getRemainInitTime(), 28, 69, 0, 0xff000000, 14);
		// The loadout panel has four touch areas: main tank, sub tank, pet and boss card. The
		// touch handler sends each one to its own selection screen.
		rm.drawBitmap(null, "ranking/myinfo/bg.png", 473, 86, 0);
		rm.drawBitmap(null, "ranking/myinfo/tank.png", 488, 98, 0);
		if(view.ButtonTouched(488, 98, 138, 114, m_nTouchX, m_nTouchY)){
            rm.drawBitmap(null, path+"myinfo/pet_c.png", 475, 85, 0);
		}
		rm.drawBitmap(null, "ranking/myinfo/card.png", 488, 212, 0);
		if(view.ButtonTouched(488, 212, 138, 92, m_nTouchX, m_nTouchY)){
            rm.drawBitmap(null, path+"myinfo/card_c.png", 475, 199, 0);
		}
		rm.drawBitmap(null, "ranking/myinfo/pet.png", 635, 98, 0);
		if(view.ButtonTouched(635, 98, 138, 92, m_nTouchX, m_nTouchY)){
            rm.drawBitmap(null, path+"myinfo/pet_c.png", 622, 85, 0);
		}
		rm.drawBitmap(null, "ranking/myinfo/card.png", 635, 212, 0);
		if(view.ButtonTouched(635, 212, 138, 111, m_nTouchX, m_nTouchY)){
            rm.drawBitmap(null, path+"myinfo/card_c.png", 622, 199, 0);
		}
		// A negative equipped index means no boss card. A card of type 1 shows an infinity mark
		// instead of a count.
		if(save.m_nBossCardEquip < 0){
			rm.drawBitmap(null, "ranking/myinfo/minicard/c.png", 647, 223, 0);
		}else{
			rm.drawBitmap(null, "ranking/myinfo/minicard/c" + (save.m_nBossCardEquip) + ".png", 647, 223, 0);
			rm.drawBitmap(null, "tankpet/count_sp.png", 725, 223, 0);
			if(save.m_nBossCardType[save.m_nBossCardEquip] == 1){
				rm.drawString(null, "+∞", 744, 223, 1, 0xffffffff, 17);
			}else{
				rm.drawString(null, "" + save.m_nBossCardCount[save.m_nBossCardEquip], 744, 222, 1, 0xffffffff, 19);
			}
		}
		rm.drawBitmap(null, "ranking/myinfo/tag_card.png", 648, 224, 0);
		// Four consumable slots. A slot value above 0 picks the image through m_nItemNum and shows
		// its count from m_nItemCount.
		for(int i=0 ; i<4 ; i++){
			int itemno = save.m_nSlot[i];
			if(itemno > 0){
				rm.drawBitmap(null, "readymenu/item" + m_nItemNum[itemno-1] + "_1.png", i*74+488, 306, 0);
				int itemcnt = save.m_nItemCount[i];
				rm.drawBitmap(null, "readymenu/countbox.png", i*74+528, 304, 0);
				rm.drawString(null, itemcnt + "", i*74+541, 303, 1, 0xffffffff, 19);
			}else{
				rm.drawBitmap(null, "readymenu/empty.png", i*74+488, 306, 0);
			}
		}
		// Only tank indices below 11 get the animated drawTank. The static tank image is then
		// centred on x 557 using its own width.
		if(view.m_nTankNum < 11) view.drawTank(view.m_nTankNum, 557, 180, passed);
		int w = rm.GetBitmapWidth("readymenu/tank" + view.m_nTankNum + ".png");
		rm.drawBitmap(null, "readymenu/tank" + view.m_nTankNum + ".png", 557-w/2, 165, 0);
		rm.drawBitmap(null, "ranking/myinfo/tag_main.png", 501, 110, 0);
		rm.drawBitmap(null, "tankpet/count_sp.png", 578, 110, 0);
		if(save.m_nTankLv[view.m_nTankNum] > 0){
			rm.drawString(null, "Lv" + (int) save.m_nTankLv[view.m_nTankNum], 597, 111, 1, 0xffffffff, 16);
		}
		// A sub tank index outside 0..10 draws the empty-sub image instead.
		if(view.m_nSubTank < 11 && view.m_nSubTank >= 0){
			view.drawTank(view.m_nSubTank, 557, 290, passed);
		}else{
			rm.drawBitmap(null, "ranking/nosub.png", 532, 226, 0);
		}
		rm.drawBitmap(null, "ranking/myinfo/tag_sub.png", 501, 224, 0);
		
		// The m_nSubTank >= 0 test comes first, so a negative index never reaches the m_nTankLv
		// lookup.
		if(view.m_nSubTank >= 0 && save.m_nTankLv[view.m_nSubTank] > 0){
			rm.drawBitmap(null, "tankpet/count_sp.png", 578, 224, 0);
			rm.drawString(null, "Lv" + (int) save.m_nTankLv[view.m_nSubTank], 597, 225, 1, 0xffffffff, 16);
			w = rm.GetBitmapWidth("readymenu/tank" + view.m_nSubTank + ".png");
			rm.drawBitmap(null, "readymenu/tank" + view.m_nSubTank + ".png", 557-w/2, 268, 0);
		}
		if(view.m_nPetNum >= 0){
			// Clips the animated pet to its 113x80 box so it does not spill over the neighbouring
			// panels.
			rm.clipRect(647, 110, 113, 80);
			view.drawPet(view.m_nPetNum, 705, 191, passed);
			rm.restore();
			rm.drawBitmap(null, "tankpet/count_sp.png", 725, 104, 0);
			// Pet counts of 100 or more are shown as infinity rather than as a number.
			if(save.m_nPetCnt[view.m_nPetNum] >= 100){
				rm.drawString(null, "+∞", 744, 104, 1, 0xffffffff, 16);
			}else{
				rm.drawString(null, "" + save.m_nPetCnt[view.m_nPetNum], 744, 103, 1, 0xffffffff, 18);
			}
			w = rm.GetBitmapWidth("readymenu/pet" + view.m_nPetNum + ".png");
			rm.drawBitmap(null, "readymenu/pet" + view.m_nPetNum + ".png", 705-w/2, 160, 0);
		}else{
			rm.drawBitmap(null, "readymenu/pet_non.png", 665, 105, 0);
		}
		rm.drawBitmap(null, "ranking/myinfo/tag_pet.png", 647, 109, 0);
		// Everything drawn this frame used the previous dy. Copying here means the list and its
		// hit tests follow the drag one frame later.
		if(m_nScroll_y != m_nScroll_dy){
			m_nScroll_dy = m_nScroll_y;
        }
		view.drawCommonInfoUI(0, passed);
		rm.drawBitmap(null, "common/lreadygo.png", 471, 393, 0);
		if(view.ButtonTouched(471, 393, 316, 81, m_nTouchX, m_nTouchY)){
			rm.drawBitmap(null, "common/long_c.png", 460, 380, 0);
    	}
		// Applies a tab change made by touch. The next frame draws the newly selected list.
		if(m_nTabRealSelect != m_nTabDisplaySelect){
			m_nTabDisplaySelect = m_nTabRealSelect;
		}
		// The tutorial overlay is drawn after the whole screen, so it covers everything except the
		// weekly popup.
		if(view.isTutorial()){
			drawTutorial(passed);
		}
		// Runs once after each Init. It ends the loading screen and starts the title music.
		if(firstturn){
			view.cancelLoading();
			rm.PlayMusic("title", save.m_nBgmVol, 1);
			if(!view.isTutorial()){
				// At most one of these popups appears per visit. The review prompt (6) comes first
				// for a player with a win who has not reviewed; otherwise the first-login popup
				// (7) shows once.
				if(view.m_bReviewed == 0 && view.GetUserMe().m_nWin > 0){
					view.setMsgPopup(6);
					view.m_bReviewed = 1;
				}else if(view.m_bFirstLogin == 1){ 
					view.setMsgPopup(7);
					view.m_bFirstLogin = 0; 
				}
			}
			// A ranking popup requested through save is fetched here and the request cleared, so
			// it opens once per request.
			if(save.m_bRankPopup && !view.isTutorial()){
				doLoadRank();
				save.m_bRankPopup = false;
			}
			// Moving the flag from 1 to 2 makes the full event popup appear only once.
			if(save.m_nEventPopupFull == 1 && !view.isTutorial()){
				save.m_nEventPopupFull = 2;
				view.showEventPopup();
			}
			firstturn = false;
		}
		// 주간 랭킹
		if(m_nRankPopup > 0){
			// The weekly popup is drawn last so it sits above the tutorial and every other
			// element.
			drawWeeklyRanking();
		}
	}
	public byte getHeartRecvable(){
		return m_bRecvHeart;
	}
	/**
	 * Flips 0 and 1, because 1 - 0 = 1 and 1 - 1 = 0.
	 */
	public void setRecvHeart(){
		m_bRecvHeart = (byte) (1 - m_bRecvHeart);
	}
	public void setRecvHeart(byte set){
		m_bRecvHeart = set;
	}
	/**
	 * Draws the heart-tab list. The layout matches the battle tab, except the right-hand column
	 * shows heart buttons and profile images load only when the URL is non-empty and the user id
	 * is non-null.
	 */
	public void drawFriendsRanking(){
		String path = "ranking/";
		rm.clipRect(30, 157, 413, 302);
		if(view.m_nAPPFriend < 5){
			for(int i=0 ; i<5 ; i++){
    			rm.drawBitmapAlpha(null, path  + "rank_empty.png", 30, 157 + 70*i, 255);
    		}
		}
			for(int i=0 ; i<view.m_nAPPFriend ; i++){
				if(view.m_sMyUserid.equalsIgnoreCase(view.kakaoGetFriendsUserId(i))){
					rm.drawBitmapAlpha(null, path + "ranktab_my.png", 30, 157+70*i+m_nScroll_dy, 255);
				}else{
					rm.drawBitmapAlpha(null, path + "ranktab.png", 30, 157+70*i+m_nScroll_dy, 255);
				}
				rm.drawBitmap(null, "ranking/default.png", 99, 165+70*i+m_nScroll_dy, 0);
				if(view.kakaoGetFriendsProfileUrl(i) != null
						&& view.kakaoGetFriendsUserId(i) != null
						&& view.kakaoGetFriendsProfileUrl(i).length() > 0){
					view.LoadImage(view.kakaoGetFriendsProfileUrl(i), view.kakaoGetFriendsUserId(i));
					Bitmap tmpBmp = view.m_bBmpImage.get(view.kakaoGetFriendsUserId(i));
					if(tmpBmp != null){
						int h = tmpBmp.getHeight();
						float r =  (float)53 / h;
						rm.DrawScale(tmpBmp, 101, 167+70*i+m_nScroll_dy, r, r);
					}
				}
					rm.drawString(null,  view.kakaoGetFriendsKakaoName(i), 200, 163+70*i+m_nScroll_dy, 0, 0xff000000, 20);
				int tanklevel = view.kakaoGetFriendsTankLv(i);
				int grade = view.kakaoGetFriendsGrade(i);
				int tanktype = view.kakaoGetFriendsTankType(i);
    			rm.drawString(null, view.TANK_TYPE[tanktype] + " Lv" + tanklevel, 165, 195 + 70 * i+m_nScroll_dy, 0, 0xff000000, 18);
				rm.draw("common/grade/" + grade + ".png", 160, 160+70*i+m_nScroll_dy, 0, 0.7f, 0, 1);
				int score = view.kakaoGetFriendsWin(i);
				int nStarX = 296;
				int nStarY = 188 + m_nScroll_dy;
				rm.drawBitmap(null, "ranking/score" + (score%10) + ".png", nStarX, nStarY+i*70, 0);
				if(score >= 10)
					rm.drawBitmap(null, "ranking/score" + (score%100/10) + ".png", nStarX-17, nStarY+i*70, 0);
				if(score >= 100)
					rm.drawBitmap(null, "ranking/score" + (score%1000/100) + ".png", nStarX-17*2, nStarY+i*70, 0);
				if(score >= 1000)
					rm.drawBitmap(null, "ranking/score" + (score%10000/1000) + ".png", nStarX-17*3, nStarY+i*70, 0);
				if(score >= 10000)
					rm.drawBitmap(null, "ranking/score" + (score%100000/10000) + ".png", nStarX-17*4, nStarY+i*70, 0);
				if(score >= 100000)
					rm.drawBitmap(null, "ranking/score" + (score%1000000/100000) + ".png", nStarX-17*5, nStarY+i*70, 0);
				if(i<3){
					rm.drawBitmap(null, "ranking/rank" + (i + 1) + ".png", 33, 162+70*i+m_nScroll_dy, 0);
				}else{
					int nX = 48;
					int temp = i + 1;
					if(temp >= 10)
						nX += 12;
					if(temp >= 100)
						nX += 13;
					rm.drawBitmap(null, "ranking/num" + (temp%10) + ".png", nX, 172+70*i+m_nScroll_dy, 0);
					if(temp >= 10)
						rm.drawBitmap(null, "ranking/num" + (temp%100/10) + ".png", nX-26, 172+70*i+m_nScroll_dy, 0);
					if(temp >= 100)
						rm.drawBitmap(null, "ranking/num" + (temp%1000/100) + ".png", nX-26*2, 172+70*i+m_nScroll_dy, 0);
				}
				// Heart column rules. With blocked status 0, the player's own row shows heart_on
				// or heart_off from m_bRecvHeart, and other rows show the send button with a
				// pressed variant.
				if(view.kakaoGetFriendsMessageBlocked(i) == 0){//setHeartPopup
					if(view.m_sMyUserid.equalsIgnoreCase(view.kakaoGetFriendsUserId(i))){
						if(m_bRecvHeart == 0)
							rm.drawBitmap(null, "ranking/heart_on.png", 367, 162+70*i+m_nScroll_dy, 0);
						else
							rm.drawBitmap(null, "ranking/heart_off.png", 367, 162+70*i+m_nScroll_dy, 0);
					}else{
						if(view.ButtonTouched(367, 162+70*i+m_nScroll_dy, 75, 61, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable()){
							rm.drawBitmap(null, "ranking/heart_snd_c.png", 367, 162+70*i+m_nScroll_dy, 0);
						}
						else
							rm.drawBitmap(null, "ranking/heart_snd.png", 367, 162+70*i+m_nScroll_dy, 0);	
					}
				}else if(view.m_sMyUserid.equalsIgnoreCase(view.kakaoGetFriendsUserId(i))){
					// The player's own row with a non-zero status is shown as off when the status
					// is 3; otherwise it follows m_bRecvHeart like status 0.
					if(view.kakaoGetFriendsMessageBlocked(i) == 3){
						rm.drawBitmap(null, "ranking/heart_off.png", 367, 162+70*i+m_nScroll_dy, 0);
					}else{
						if(m_bRecvHeart == 0)
							rm.drawBitmap(null, "ranking/heart_on.png", 367, 162+70*i+m_nScroll_dy, 0);
						else
							rm.drawBitmap(null, "ranking/heart_off.png", 367, 162+70*i+m_nScroll_dy, 0);
					}
				}else if(view.kakaoGetFriendsMessageBlocked(i) == 1){ //차단
					rm.drawBitmap(null, "ranking/heart_no.png", 367, 162+70*i+m_nScroll_dy, 0);
				}else{
					rm.drawBitmap(null, "ranking/heart_off.png", 367, 162+70*i+m_nScroll_dy, 0);
				}
		}
		rm.restore();
		rm.drawBitmap(null, path + "rankwin_tab.png", 8, 85, 0);
		rm.drawBitmap(null, path + "scroll.png", 444, 170 - (view.m_nAPPFriend > 4? m_nScroll_dy * 150 / ((view.m_nAPPFriend-5)*70 + 51) : 0), 0);
	}
	/**
	 * Steps 0, 2 and 3 show dialogue and step 1 shows the reward animation. Step 4 draws a
	 * full-screen rectangle and then highlights only the ready button, which is the only target
	 * onTouchEvent accepts from that step on.
	 */
	public void drawTutorial(long passed){
		if(m_nTutorialStep < 1){
			view.drawPogirl(passed, true, 0, 2, "Phần thưởng hoàn thành hướng dẫn tân thủ", "Chúng tôi tặng bạn 5000 vàng.");
		}else if(m_nTutorialStep < 2){
			view.drawRewardAni(passed);
		}else if(m_nTutorialStep < 3){
			view.drawPogirl(passed, true, 0, 2, "Bạn nhận được 5000 vàng chưa?", "Chúng ta sẽ sử dụng vàng để mua vật phẩm");
		}else if(m_nTutorialStep < 4){
			view.drawPogirl(passed, true, 0, 3, "Nhấp vào cửa hàng.", "Có thể mua được các vật phẩm trong cửa hàng", "Trang bị pet,nâng cấp Tank.");
		}else if(m_nTutorialStep < 5){
			rm.drawRect(0, 0, 0, 190);
			if(view.ButtonTouched(471, 393, 316, 81, m_nTouchX, m_nTouchY) && view.isBackgroundTouchable()){
				rm.drawBitmap(null, "common/lreadygo.png", 471, 393, 0);
				rm.drawBitmap(null, "common/long_c.png", 460, 380, 0);
			}else{
				rm.drawBitmapAlpha(null, "common/lreadygo.png", 471, 393, m_nTutoAlpha);
			}
			// Blinks the ready button by moving alpha 16 per frame between 0 and 255. Going down,
			// 255 - 16*16 = -1 is clamped to 0 and the direction flips, so one full cycle takes
			// about 32 frames.
			if(m_bTutoAlphaUp){
				m_nTutoAlpha += 16;
				if(m_nTutoAlpha > 255){
					m_nTutoAlpha = 255;
					m_bTutoAlphaUp = false;
				}
			}else{
				m_nTutoAlpha -= 16;
				if(m_nTutoAlpha < 0){
					m_nTutoAlpha = 0;
					m_bTutoAlphaUp = true;
				}
			}
		}
	}
	/**
	 * Reads the current time in the fixed zone. Day, hour and minute are each computed separately
	 * from the calendar fields.
	 */
	private String getRemainInitTime(){
		// 주간 랭킹 초기화까지 남은 시간 (Asia/Ho_Chi_Minh 기준)
		TimeZone mySTZ = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
		Calendar today = Calendar.getInstance(mySTZ);
		int H, M;
		H = 23 - today.get(Calendar.HOUR_OF_DAY);
		M = 60 - today.get(Calendar.MINUTE);
		// Calendar counts Sunday as 1, so this is 8 minus the day: Sunday gives 7 and Saturday
		// gives 1. Wednesday at 14:25 gives 4 days, 9 hours and 35 minutes.
		int nDay = 7 - (today.get(Calendar.DAY_OF_WEEK) - 1);
		return nDay +"ngày " + H + "giờ " + M + "phút";
	}
	/**
	 * Stores a challenge number that getChallengeNum returns. Neither method has any other effect
	 * here.
	 */
	public void setChallenge(int num){
		m_nChallengeNum = num;
	}
	public int getChallengeNum(){
		return m_nChallengeNum;
	}
	//////////////////////////////////////////////////////////////////주간랭킹
	public void drawWeeklyRanking(){
		// Draws the weekly popup: scroll physics, header, the player's own row, the ranked rows,
		// the scrollbar, then one animation step.
		int no, myRankN, dx;
		// Nothing is drawn while a fetch is filling the arrays. The popup reappears once
		// RankingThread clears the flag.
		if(m_bLoading)
			return;
		if(m_nRankScroll_inertia != 0)
			m_nRankScroll_y += m_nRankScroll_inertia > 0? m_nRankScroll_inertia : m_nRankScroll_inertia; 
		// Decays slightly faster than the friend list: 20 becomes 13, 8, 5, 3, 2, 1, 0.
		m_nRankScroll_inertia = (int)(m_nRankScroll_inertia / 1.5);
		if(m_nRankScroll_y > 0){
			m_nRankScroll_y = 0; //한계값 체크
			m_nRankScroll_inertia = 0;
		}else if(m_nRankScroll_y < SCROLL_RANK_MAX ){
			m_nRankScroll_y = SCROLL_RANK_MAX; //한계값 체크
			m_nRankScroll_inertia = 0;
		}
		if(Math.abs(m_nRankScroll_inertia) < 1)
			m_nRankScroll_inertia = 0;
		// count - 1 ranked rows are listed, because slot 0 is the player's own row.
		int count = m_nRankCount;
		rm.drawRect(0, 0, 0, 128);
		rm.drawBitmap(null, "weeklyrank/week_win.png", 122, 8+m_nRankMarginH, 0);
		rm.drawString(null, (7 - m_nWeekday) + " Ngày", 206, 38+m_nRankMarginH, 1, 0xffffffff, 18);
		
		rm.drawBitmap(null, "popup/x.png", 602, 5+m_nRankMarginH, 0);
		if(view.ButtonTouched(602, 5+m_nRankMarginH, 71, 67,  m_nTouchX, m_nTouchY)){
			rm.drawBitmap(null, "popup/x_c.png", 589, -7+m_nRankMarginH, 0);
		}
		////////////////////////스크롤
		
		rm.clipRect(122, 77+m_nRankMarginH, 550, 385);
		// Clips to the popup body. Every y in the block below adds both the scroll offset and the
		// animation margin.
		rm.drawBitmap(null, "weeklyrank/week_myrank.png", 145, 85+m_nRankScroll_y+m_nRankMarginH, 0);
		if(m_sOrder[0] != null){
			// An order of "0" or "" means the player has no rank, so the no-information text is
			// drawn instead of the row.
			if(m_sOrder[0].equalsIgnoreCase("0") || m_sOrder[0].equalsIgnoreCase("")){
				// 0은 유효하지 않은 순위
				myRankN = 0;
			}else
				myRankN = Integer.parseInt(m_sOrder[0]);
				dx = 0;
				// Counts the digits of the rank and shifts the start 6 pixels left per extra
				// digit. Each digit is cut from the week_mynum strip at x = digit*19 + 3, with
				// width 19, and drawn 11 pixels apart. Rank 345 starts at 169 and draws 3 (source
				// 60), then 4 at 180 (79), then 5 at 191 (98).
				if(myRankN > 0){
					int myRankX;
					if(myRankN / 1000000 > 0){
						myRankX = 145;
						no = 7;
					}else if(myRankN / 100000 > 0){
						myRankX = 151;
						no = 6;
					}else if(myRankN / 10000 > 0){
						myRankX = 157;
						no = 5;
					}else if(myRankN / 1000 > 0){
						myRankX = 163;
						no = 4;
					}else if(myRankN / 100 > 0){
						myRankX = 169;
						no = 3;
					}else if(myRankN / 10 > 0){
						myRankX = 175;
						no = 2;
					}else{
						myRankX = 181;
						no = 1;
					}
					if(no > 5){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*0, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN/100000*19 + 3, 0, 19, 26);
						myRankN = myRankN % 100000; dx++;
					}
					if(no > 4){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*11, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN/10000*19 + 3, 0, 19, 26);
						myRankN = myRankN % 10000; dx++;
					}
					if(no > 3){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*11, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN/1000*19 + 3, 0, 19, 26);
						myRankN = myRankN % 1000; dx++;
					}
					if(no > 2){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*11, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN/100*19 + 3, 0, 19, 26);
						myRankN = myRankN % 100; dx++;
					}
					if(no > 1){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*11, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN/10*19 + 3, 0, 19, 26);
						myRankN = myRankN % 10; dx++;
					}
					if(no > 0){
						rm.drawBitmap(null, "weeklyrank/week_mynum.png", myRankX+dx*11, 85+12+38-20+m_nRankScroll_y+m_nRankMarginH, myRankN*19 + 3, 0, 19, 26);
					}
					// The player's own avatar is loaded from the player's image URL and cached
					// under the player's user id.
					rm.drawBitmap(null, "ranking/default.png", 222, 91+m_nRankScroll_y+m_nRankMarginH, 0);
					if(view.m_sMyImageUrl != null && view.m_sMyUserid != null && view.m_sMyImageUrl.length() > 0){
						view.LoadImage(view.m_sMyImageUrl, view.m_sMyUserid);
						Bitmap tmpBmp = view.m_bBmpImage.get(view.m_sMyUserid);
						if(tmpBmp != null){
							int h = tmpBmp.getHeight();
							float r =  (float)53 / h;
							rm.DrawScale(tmpBmp, 224, 93+m_nRankScroll_y+m_nRankMarginH, r, r);
						}
					}
					
					// Draws the alias twice, first in white one pixel right and down, then in
					// black, which gives it an outline.
					if(m_sAlias[0] != null){
						rm.drawString(null, m_sAlias[0], 289, 96+m_nRankScroll_y+m_nRankMarginH+7, 0, 0xffffffff, 25);
						rm.drawString(null, m_sAlias[0], 288, 95+m_nRankScroll_y+m_nRankMarginH+7, 0, 0xff000000, 25);
					}
					if(m_sGrade[0] != null)
						rm.drawBitmap(null, "common/grade/" + m_sGrade[0] + ".png", 463, 99+m_nRankScroll_y+m_nRankMarginH, 0);
					// The wins are right-aligned from x 556, 18 pixels per digit, up to five
					// digits. Each digit is cut from the week_num strip at digit*30 + 5 with width
					// 20.
					int win = Integer.parseInt(m_sWin[0]);
					int x = 556; int y = 102;
					rm.drawBitmap(null, "weeklyrank/week_num.png", x, y+m_nRankScroll_y+m_nRankMarginH, ((win%10) * 30) + 5, 0, 20, 34);
					if((win/10) > 0)
						rm.drawBitmap(null, "weeklyrank/week_num.png", x-18, y+m_nRankScroll_y+m_nRankMarginH, ((win%100/10) * 30) + 5, 0, 20, 34);
					if((win/100) > 0)
						rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*2, y+m_nRankScroll_y+m_nRankMarginH, ((win%1000/100) * 30) + 5, 0, 20, 34);
					if((win/1000) > 0)
						rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*3, y+m_nRankScroll_y+m_nRankMarginH, ((win%10000/1000) * 30) + 5, 0, 20, 34);
					if((win/10000) > 0)
						rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*4, y+m_nRankScroll_y+m_nRankMarginH, ((win%100000/10000) * 30) + 5, 0, 20, 34);
				}else{
					rm.drawString(null, "Không có thông tin", 400, 94+20+m_nRankScroll_y+m_nRankMarginH, 1, 0xffffffff, 25);
				}
				// Row i shows record i+1 under rank label i+1, 82 pixels apart. An order of "0"
				// ends the list with the no-information text.
				for(int i=0 ; i<count-1 ; i++){
					if("0".equalsIgnoreCase(m_sOrder[i])){
							rm.drawString(null,  "Không có thông tin", 400, i*82+176+m_nRankScroll_y+20+m_nRankMarginH, 0, 0xffffffff, 25);
							break;
					}else  if(i*82+176+m_nRankScroll_y > 12 && i*82+176+m_nRankScroll_y < 468){
						// Only rows whose scrolled y is between 12 and 468 are drawn. This check
						// leaves out the animation margin.
						rm.drawBitmap(null, "weeklyrank/week_rank.png", 140, i*82+167+m_nRankScroll_y+m_nRankMarginH, 0);
						// The first three ranks get star images; the first uses a slightly
						// different offset.
						if(i < 1){
							rm.drawBitmap(null, "weeklyrank/week_star"+ (i+1) +".png", 160, i*82+170+m_nRankScroll_y+4+m_nRankMarginH, 0);
						}else if(i < 3){
							rm.drawBitmap(null, "weeklyrank/week_star"+ (i+1) +".png", 165, i*82+170+m_nRankScroll_y+10+m_nRankMarginH, 0);
						}
						// Ranks 1 to 9 use one digit. Rank 10 and above use two: for rank 10, 1 is
						// at x 167 and 0 at x 187.
						if(i < 9){
							rm.drawBitmap(null, "weeklyrank/week_num.png", 177, i*82+163+m_nRankScroll_y+24+m_nRankMarginH, ((i+1)*30 + 5), 0, 20, 34);
						}else{
							rm.drawBitmap(null, "weeklyrank/week_num.png", 167, i*82+163+m_nRankScroll_y+24+m_nRankMarginH, (((i+1)/10) * 30 + 5), 0, 20, 34);
							rm.drawBitmap(null, "weeklyrank/week_num.png", 187, i*82+163+m_nRankScroll_y+24+m_nRankMarginH, (((i+1)%10) * 30 + 5), 0, 20, 34);
						}
						
						rm.drawBitmap(null, "ranking/default.png", 222, i*82+173+m_nRankScroll_y+m_nRankMarginH, 0);
						// Other players' avatars are cached under their alias, not a user id,
						// because no id is parsed.
						if(m_sImageUrl[i+1] != null && m_sAlias[i+1] != null && m_sImageUrl[i+1].length() > 0){
							view.LoadImage(m_sImageUrl[i+1], m_sAlias[i+1]);
							Bitmap tmpBmp = view.m_bBmpImage.get(m_sAlias[i+1]);
							if(tmpBmp != null){
								int h = tmpBmp.getHeight();
								float r =  (float)53 / h;
								rm.DrawScale(tmpBmp, 224, i*82+175+m_nRankScroll_y+m_nRankMarginH, r, r);
							}
						}
						if(m_sAlias.length > i+1 && m_sAlias[i+1] != null){
							rm.drawString(null, m_sAlias[i+1].trim(), 289, i*82+166+m_nRankScroll_y+20+m_nRankMarginH, 0, 0xff000000, 25);
							rm.drawString(null, m_sAlias[i+1].trim(), 288, i*82+165+m_nRankScroll_y+20+m_nRankMarginH, 0, 0xffffffff, 25);
						}
						if(m_sGrade[i+1] != null)
							rm.drawBitmap(null, "common/grade/" + m_sGrade[i+1] + ".png",  463, i*82+181+m_nRankScroll_y+m_nRankMarginH, 0);
					
						// Wins default to 0 when the field is missing, so the row still shows a
						// single 0.
						int win = 0;
						if(m_sWin.length > i+1 && m_sWin[i+1] != null){
							win = Integer.parseInt(m_sWin[i+1]);
						}
						int x = 556; int y = 184;
						rm.drawBitmap(null, "weeklyrank/week_num.png", x, i*82+y+m_nRankScroll_y+m_nRankMarginH, ((win%10) * 30) + 5, 0, 20, 34);
						if((win/10) > 0)
							rm.drawBitmap(null, "weeklyrank/week_num.png", x-18, i*82+y+m_nRankScroll_y+m_nRankMarginH, ((win%100/10) * 30) + 5, 0, 20, 34);
						if((win/100) > 0)
							rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*2, i*82+y+m_nRankScroll_y+m_nRankMarginH, ((win%1000/100) * 30) + 5, 0, 20, 34);
						if((win/1000) > 0)
							rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*3, i*82+y+m_nRankScroll_y+m_nRankMarginH, ((win%10000/1000) * 30) + 5, 0, 20, 34);
						if((win/10000) > 0)
							rm.drawBitmap(null, "weeklyrank/week_num.png", x-18*4, i*82+y+m_nRankScroll_y+m_nRankMarginH, ((win%100000/10000) * 30) + 5, 0, 20, 34);
					}
				}
		
		rm.restore();
		// The scrollbar is skipped unless the limit exceeds 93 pixels. Its thumb moves from y 85
		// at the top to 298 at the bottom limit, plus the margin.
		if(java.lang.Math.abs(SCROLL_RANK_MAX)>93) // 랭킹 수가 적으면 스크롤바를 그리지 않음
			rm.drawBitmap(null, "weeklyrank/scroll.png", 641, 213*m_nRankScroll_y/SCROLL_RANK_MAX+85+m_nRankMarginH, 0);
	
		if(view.ButtonTouched(533, 22+m_nRankMarginH, 67,  49 , m_nTouchX, m_nTouchY)){
			rm.drawBitmap(null, "weeklyrank/question_c.png", 533, 22+m_nRankMarginH, 0);
		}else{
			rm.drawBitmap(null, "weeklyrank/question.png", 533, 22+m_nRankMarginH, 0);
		}
		
		// Opening: RankingThread sets Y to 880, and it drops 160 a frame (880, 720, 560, 400, 240,
		// 160). The margin rises from -850, and once Y reaches 160 the state becomes 2 in the same
		// frame.
		if(m_nRankPopup == 1){ //랭킹 열기
			if(m_nRankY > 160){
				m_nRankY -= 160;
        	}else if(m_nRankY <= 160){
        		m_nRankPopup = 2;
        	}
			m_nRankMarginH = -m_nRankY + 30;
		}
		// Overshoot: Y goes 160, 32, 6, 1, so the margin reaches 29 and the popup sits slightly
		// below its resting place before state 3.
		if(m_nRankPopup == 2){//오버슈팅
			if(m_nRankY > 1){
				m_nRankY /= 5;
        	}else if(m_nRankY <= 1){
        		m_nRankPopup = 3;
        		m_nRankY = 1;
        	}
			m_nRankMarginH = -m_nRankY + 30;
		}else if(m_nRankPopup == 3){//언바운스
			// Bounce back: Y goes 5, 25, then 125, which is capped at 30. The margin returns to 0
			// and the popup is open.
			m_nRankY *= 5;
			if(m_nRankY >= BOUNCE_MAX){
        		m_nRankPopup = 6;
        		m_nRankY = BOUNCE_MAX;
        	}
			m_nRankMarginH = -m_nRankY + 30;
		}else if(m_nRankPopup == 6){//열린 상태
			// Fully open. This is the only state in which the close button starts the closing
			// sequence.
			m_nRankMarginH = 0;
		}else if(m_nRankPopup == 10){//랭킹 닫기
			// Closing starts with a small dip: Y goes 30, 6, 1, so the margin moves toward 29.
			m_nRankY /= 5;
			if(m_nRankY <= 1){
        		m_nRankPopup = 11;
        		m_nRankY = 1;
        	}
			m_nRankMarginH = -m_nRankY + 30;
		}else if(m_nRankPopup == 11){
			// Y then grows 5, 25, 125, 625, capped at 160, lifting the popup to a margin of -130.
			m_nRankY *= 5;
			if(m_nRankY >= 160){
        		m_nRankPopup = 12;
        		m_nRankY = 160;
        	}
			m_nRankMarginH = -m_nRankY + 30;
		}else if(m_nRankPopup == 12){
			// Slides up 160 per frame, reaching -930 after five frames. Passing -880 closes the
			// popup and clears the public flag.
			m_nRankMarginH -= 160;
			if(m_nRankMarginH <= -880){
				m_nRankPopup = 0;
				m_bRankPopup = false;
			}
		}
		}
	}
	/////////////////////////////////////////////////////////////////getRanking()
	private void doLoadRank() {
		// The weekday is refreshed on every request, even when a fetch is already running. The
		// m_bLoading check allows only one RankingThread at a time.
		m_nWeekday = getWeekDay(0);
		if(!m_bLoading){
			m_bLoading = true;
			RankingThread rank = new RankingThread(view.GetUserMe().m_nUserId, 4, 1);
			rank.start();
		}
	}
	/**
	 * Returns 0 for Sunday through 6 for Saturday in the fixed zone, from Calendar's 1-based
	 * DAY_OF_WEEK.
	 */
	public int getWeekDay(int add_day){
		TimeZone mySTZ = TimeZone.getTimeZone("Asia/Ho_Chi_Minh");
		Calendar myDatetime = Calendar.getInstance(mySTZ);
		return myDatetime.get(Calendar.DAY_OF_WEEK)-1;
	}
	public void debug(String msg) {
	}
	/**
	 * Fetches and parses the weekly ranking on its own thread. Its results go straight into the
	 * outer instance's fields, which drawWeeklyRanking reads once m_bLoading is false.
	 */
	class RankingThread extends Thread {
	   int m_nUserid;
	   int m_nType;
	   int m_nCurPage;
	   RankingThread(int nUserid, int nType, int nPage) {
	      m_nUserid = nUserid;
	      m_nType = nType;
	      m_nCurPage = nPage;
	   }
	   /**
	    * Every path ends with m_bLoading false, so a later tap can fetch again. The popup opens
	    * only when the whole reply parses and at least one record exists.
	    */
	   @Override
	   public void run() {
		   String response, tmp, countStr; 
		   String aliasEncoded;
		   int start, end;
		 try {
			 start = 0;
			 HttpClient client = new DefaultHttpClient();
			 // Posts one form field, "u", holding the current user's id, encoded as UTF-8.
			 String postURL = "http://" + view.WEB_ADDR + view.WEB_DIR + "rank.php";
			 HttpPost post = new HttpPost(postURL);
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("u", "" + view.GetUserMe().m_nUserId));
			 UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
			 post.setEntity(ent);
			 HttpResponse responsePOST = client.execute(post);  
			 HttpEntity resEntity = responsePOST.getEntity();  
			 if (resEntity != null) {
				 response = EntityUtils.toString(resEntity);
				 response = response.trim();
				 // The reply is a count followed by records of seven '|'-terminated fields: order,
				 // Base64 alias, wins, losses, a value only logged, score, and image URL. A
				 // missing '|' at any point aborts without opening the popup.
				 end = response.indexOf('|', start);
				 if(end < 0){
					 m_bLoading = false;
					 return;
				 }
				 debug("RESPONSED HTTP - WeeklyRank FULL STRING - " + response);
				 countStr = response.substring(start, end);
				 int nCount = Integer.parseInt(countStr);
				 // Rejects a negative count, or one larger than the whole reply, before any array
				 // of that size is allocated.
				 if(nCount < 0 || nCount > response.length()){
					 m_bLoading = false;
					 return;
				 }
				 m_nRankCount = nCount;
				 start = end + 1;
				 
				 // Fresh arrays replace the previous ones, so a fetch that fails after this point
				 // leaves them only partly filled.
				 m_sOrder = new String[m_nRankCount];
				 m_sAlias = new String[m_nRankCount];
				 m_sWin = new String[m_nRankCount];
				 m_sLose = new String[m_nRankCount];
				 m_sDisconnect = new String[m_nRankCount];
				 m_sGrade = new String[m_nRankCount];
				 m_sImageUrl = new String[m_nRankCount];
				 for(int i=0 ; i<m_nRankCount ; i++){
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 m_sOrder[i] = response.substring(start, end);
					 // An order of "0" marks the end of the data; the remaining slots stay null.
					 // drawWeeklyRanking stops its list at the same marker.
					 if("0".equalsIgnoreCase(m_sOrder[i])){
						 m_bLoading = false;
						 break;
					 }
					 start = end + 1;

					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 aliasEncoded = response.substring(start, end);
					 // Decodes the alias with the platform default charset. Each '#' then becomes
					 // '+'.
					 m_sAlias[i] = new String(Base64.decode(aliasEncoded));
					 m_sAlias[i] = m_sAlias[i].replaceAll("#", "+");
					 start = end + 1;
					 debug("주간랭킹[" + i + "] - ALIAS = " + m_sAlias[i] + "before decode = " + aliasEncoded);
					 
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 m_sWin[i] = response.substring(start, end);
					 start = end + 1;
					 debug("주간랭킹[" + i + "] - m_sWin = " + m_sWin[i]);
					 
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 m_sLose[i] = response.substring(start, end);
					 start = end + 1;
					 debug("주간랭킹[" + i + "] - m_sLose = " + m_sLose[i]);
					 
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 tmp = response.substring(start, end);
					 start = end + 1;
					 debug("주간랭킹[" + i + "] - 점수 = " + tmp);
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 // A non-numeric score throws NumberFormatException, which the catch below
					 // handles like any other failure.
					 int tmpscore = Integer.parseInt(response.substring(start, end));
					 start = end + 1;
					 // Keeps only the grade number derived from the score, as a string, so it can
					 // go straight into the grade image path.
					 m_sGrade[i] = Integer.toString(view.expToGrade(tmpscore));
					 debug("주간랭킹[" + i + "] - 계급 = " + m_sGrade[i]);
					 
					 end = response.indexOf('|', start);
					 if(end < 0){
						 m_bLoading = false;
						 return;
					 }
					 m_sImageUrl[i] = response.substring(start, end);
					 start = end + 1;
	
					 debug("주간랭킹[" + i + "] - 누적경험치 = " + m_sImageUrl[i]);
				}
	         }
			 // Five rows fit without scrolling. With 10 records the limit is -40 - 5*82 = -450.
			 if(m_nRankCount > 4){
		    	SCROLL_RANK_MAX = -40 - ((m_nRankCount-5)*82);
	         }else{
	         	SCROLL_RANK_MAX = -40;
	         }
			// Called on both the success path and the exception path.
			view.closeConnForce();
			m_bLoading = false;
			if(m_sOrder != null && m_sOrder.length > 0)
				m_nRankPopup = 1;
        	// Y starts at 880, which makes the opening margin -850, above the screen.
        	m_nRankY = 880;
        	m_nRankMarginH = 850;
		  }catch (Exception e) {
             // Network, parsing and decoding errors all end here. The error is logged and the flag
             // cleared, and the popup stays closed.
             e.printStackTrace();
             Log.d("portriss2", "Ranking Thread error...");
             view.closeConnForce();
             m_bLoading = false;
		  }
	   }
	}
}
