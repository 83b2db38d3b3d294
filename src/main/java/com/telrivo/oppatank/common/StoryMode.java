/*
 * Runs the story-mode lobby screen. Each frame, play draws the current stage, its assigned tank,
 * the equipped item slots and the pet, and advances several small animations; onTouchEvent plays
 * cursor sounds on press and performs actions on release. A pull-down item panel is driven by
 * m_nItemSlide as a state number and m_nItemSlideY as its offset, and while that state is nonzero
 * the lobby buttons are inactive and only the panel reacts. Two toasts follow the same arm, fade
 * in, hold and fade out pattern, stepped per frame with the elapsed timeGap in milliseconds. Init
 * resets the panel and re-arms the first-frame music start done in play.
 */
package com.telrivo.oppatank.common;

import android.view.MotionEvent;

import com.telrivo.oppatank.util.ResourceManager;

public class StoryMode {
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	
	/**
	 * Tank indexes used for m_sStoryTank names, save.m_nTankLv and the readymenu/tankN images;
	 * play only animates tanks below 11 through view.drawTank, so TANK_TROOPER gets no animation
	 * there.
	 */
	static final int TANK_CARROT = 0;
	static final int TANK_KARMA  = 1;
	static final int TANK_DUKE   = 2;
	static final int TANK_DIGDAG = 3;
	static final int TANK_TRAKAN = 4;
	static final int TANK_CATA   = 5;
	static final int TANK_CANNON = 6;
	static final int TANK_IONA   = 7;
	static final int TANK_JINGO  = 8;
	static final int TANK_TRITON = 9;
	static final int TANK_DARK   = 10;
	static final int TANK_TROOPER= 11;
	
	private int m_nTouchX=0, m_nTouchY=0;
	
	//items
	public int[] m_nItemNum = {0, 1, 11, 9, 23, 21, 17, 20};
	/**
	 * Subtracted from every y coordinate of the panel, so a larger value pushes it further above
	 * the screen: 274 is fully closed and 20 fully open.
	 */
	private int m_nItemSlideY = 274;
	/**
	 * States 1–3 and 10–12 are stepped once per frame by setItemSlideAnimation; touches on the
	 * panel are handled only in state 6.
	 */
	private int m_nItemSlide = 0;	//상태 0: 닫힘  1~3: 열리는 중  6: 열림(누를 수 있는 상태)  10~12: 닫히는 중
	/**
	 * Touch handling writes the Real index and drawItemSlide copies it into the Display index
	 * after drawing, so a new highlight appears on the following frame.
	 */
	private int m_nItemRealSelect = 0;	//상점 아이템 선택
	private int m_nItemDisplaySelect = 0;	//상점 아이템 선택(표시)
	private int m_nMyItemRealSelect = 0;	//장착 아이템 선택
	private int m_nMyItemDisplaySelect = 0;	//장착 아이템 선택(표시)
	private boolean m_bTankToast = false;
	private long m_lTankToastTime = 0;
	private int m_nTankToastAlpha = 0;	
	private boolean m_bBuyToast = false;
	private long m_lBuyToastTime = 0;
	private int m_nBuyToastAlpha = 0;
	/**
	 * Bob offset of the current world map, moved one pixel per frame between 0 and 20, with
	 * m_bWorldUp giving the direction; m_lArrowTime counts 300 ms between arrow alpha toggles.
	 */
	private int m_nWorldY = 0;
	private long m_lArrowTime = 0;
	private boolean m_bWorldUp = true;
	private float m_fArrowAlpha = 1.0f;
	private boolean playmusic = true;

	

	/**
	 * Maps a 0-based stage index (story number minus one) to a tank constant; 40 entries cover
	 * stages 1 to 40.
	 */
	private int[] m_nStoryTank = {
			TANK_CARROT, TANK_TRITON, TANK_TRITON, TANK_TRITON, TANK_TRITON,	//1~5
			TANK_TRITON, TANK_DUKE, TANK_DIGDAG, TANK_DUKE, TANK_CARROT,		//6~10
			TANK_TRITON, TANK_TRITON, TANK_DIGDAG, TANK_DUKE, TANK_CATA,		//11~15
			TANK_CARROT, TANK_DUKE, TANK_DUKE, TANK_CARROT, TANK_CARROT,		//16~20
			TANK_CARROT, TANK_DUKE, TANK_DUKE, TANK_CATA, TANK_CARROT,			//21~25
			TANK_CARROT, TANK_DIGDAG, TANK_TRITON, TANK_CARROT, TANK_CARROT,	//26~30
			TANK_DUKE, TANK_TRITON, TANK_CANNON, TANK_CANNON, TANK_TRAKAN,		//31~35
			TANK_TRITON, TANK_CANNON, TANK_TRAKAN, TANK_CARROT, TANK_CARROT		//36~40
			};
	
	/**
	 * Indexed by tank constant, so valid indexes are 0 to 10.
	 */
	private String[] m_sStoryTank = {
			"Jupiter",		//0
			"Medusa",		//1
			"Mars",			//2
			"Apollo",		//3
			"Mercury",		//4
			"Hercules",		//5
			"Vulcan",		//6
			"Centaurs",		//7
			"Hydra",		//8
			"Neptune",		//9
			"Uranus"		//10
	};
	
	/**
	 * Slide toast phase: 0 hidden, 1 fading in, 2 holding for m_nSlideToastTime ms, 3 fading out.
	 */
	private int m_nSlideToastOpen = 0;
	private int m_nSlideToastAlpha = 0;
	private int m_nSlideToastTime = 1500;
	private int m_nSlideToastNum = 0;	//어떤 문구 보여줄건가?
	/**
	 * Rows of two text lines selected by setSlideToast: row 0 when the panel finishes opening, 1
	 * when points are insufficient, 2 when slots are full, 3 when the item is already slotted or
	 * already at nine.
	 */
	private String[][] m_sSlideToast = {
									{"Ch\u1ea1m v\u00e0o v\u1eadt ph\u1ea9m",
									"Trang b\u1ecb v\u1eadt ph\u1ea9m"},
									{"V\u00e0ng",
									"Kh\u00f4ng \u0111\u1ee7"},
									{"V\u1eadt Ph\u1ea9m",
									"\u0110\u1ea7y"},
									{"Trang b\u1ecb 9 v\u1eadt ph\u1ea9m",
									"C\u00f3 th\u1ec3"}};
	
	public StoryMode(GotView _view, ResourceManager _rm, SaveData _save) {
		view = _view;
		rm = _rm;
		save = _save;
	}
	
	public void Init() {
		// With no items the panel starts in state 1 at offset 280, so it animates open on the
		// first frames; otherwise it sits closed at 274.
		if (view.isItemEmpty()) {
			m_nItemSlide = 1;
			m_nItemSlideY = 280;
		} else {
			m_nItemSlideY = 274;
			m_nItemSlide = 0;
		}
		
		// Makes the next play call show the tank toast, cancel the loading view and start the
		// music.
		playmusic = true;

	}
	
	/**
	 * Coordinates are kept so play can highlight the pressed button; the down and up branches test
	 * the same rectangles, so the press sound matches the action done on release.
	 */
	public void onTouchEvent(int Action, int x, int y) {
		m_nTouchX = x;
		m_nTouchY = y;
		
		if (Action == MotionEvent.ACTION_DOWN) {
			if (m_nItemSlide > 0) { //반가리고 버튼 비활성, nItemSlide 6일때만 버튼 활성 
				// Rectangles below the panel (y 250 to 480), left of it, and right of it (right
				// only once fully open); a release inside them closes the panel.
				if (view.TouchInRect(0, 250, 800, 230, m_nTouchX, m_nTouchY)
					|| view.TouchInRect(0, 0, 242, 250, m_nTouchX, m_nTouchY)
					|| (view.TouchInRect(560, 0, 242, 250, m_nTouchX, m_nTouchY) && m_nItemSlide == 6)) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else {
					
					if (m_nItemSlide == 6) {
						for (int i=0; i<8; i++) {
							// Item i sits in column i % 4 and row i / 4, cells 74 px apart across
							// and 71 down, 64 px square, shifted by the panel offset; at offset
							// 20, item 5 is tested at x 324, y 71.
							if (view.TouchInRect((i % 4) * 74 + 250, (i / 4) * 71 + 0 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY)) {
								if (m_nItemRealSelect != i) {
									rm.PlaySound("cursor01", save.m_nEffVol, 0);
								}
							}
						}
						
						for (int i=0; i<4; i++) {
							// Second grid at y 169 within the panel: the four equipped slots.
							if (view.TouchInRect((i % 4) * 74 + 250, (i / 4) * 71 + 169 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY)) {
								rm.PlaySound("cursor01", save.m_nEffVol, 0);
							}
						}
						return;
					}
				}
			} else {
				//상점
				if (view.TouchInRect(132, 5, 71, 71, m_nTouchX, m_nTouchY)) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (rm.PointInRect(482, 145, 149, 163, m_nTouchX, m_nTouchY) &&
						m_nItemSlide == 0) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (rm.PointInRect(630, 145, 149, 163, m_nTouchX, m_nTouchY) &&
						rm.PointInRect(630, 145, 149, 163, view.m_nStartX, view.m_nStartY)) {
					//펫 탱크
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (view.TouchInRect(723, 8, 71, 67, m_nTouchX, m_nTouchY)) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (view.TouchInRect(317, 0, 175, 40, m_nTouchX, m_nTouchY) &&
						m_nItemSlide == 0) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (view.TouchInRect(317, 250, 175, 40, m_nTouchX, m_nTouchY) &&
						m_nItemSlide == 6) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (view.TouchInRect(488, 306, 286, 64, m_nTouchX, m_nTouchY)) {
					rm.PlaySound("cursor01", save.m_nEffVol, 0);
				} else if (view.TouchInRect(265, 393, 270, 81, m_nTouchX, m_nTouchY)) {
					if (save.getHeartNum() < 1) {
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
					} else {
						rm.PlaySound("cursor01", save.m_nEffVol, 0);
					}
				}
			}
		} else if (Action == MotionEvent.ACTION_UP) {
			if (m_nItemSlide > 0) { //반가리고 버튼 비활성 nItemSlide 6 일때만 버튼 활성
				if (view.TouchInRect(0, 250, 800, 230, m_nTouchX, m_nTouchY)
						|| view.TouchInRect(0, 0, 242, 250, m_nTouchX, m_nTouchY)
						|| (view.TouchInRect(560, 0, 242, 250, m_nTouchX, m_nTouchY) && m_nItemSlide == 6 )) {
						// Closing starts from the open offset 20: 20→4→1 (state 11), then 5, 25,
						// 70 (state 12), then 140, 210, 274 and state 0, fading the slide toast
						// out meanwhile.
						m_nSlideToastOpen = 3;
						m_nItemSlide = 10;
						m_nItemSlideY = 20;
				} else{ 
				
					if (m_nItemSlide == 6 ){
						for (int i=0; i<8; i++) {
							if (view.TouchInRect((i % 4) * 74 + 250, (i / 4) * 71 + 0 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY)) {
								// A first tap only selects an item; tapping the selected item
								// again asks to buy it, passing the 1-based display index to
								// setBuyItem.
								if (m_nItemRealSelect == i) {
									view.setBuyItem(m_nItemDisplaySelect + 1);
									if(addItem(m_nItemRealSelect))
										rm.PlaySound("itembuy", save.m_nEffVol, 0);
								} else {
									m_nItemRealSelect = i;
								}
							}
						}
						
						for (int i=0; i<4; i++) {
							if (view.TouchInRect((i % 4) * 74 + 250, (i / 4) * 71 + 169 - m_nItemSlideY + 20, 64, 64, m_nTouchX, m_nTouchY)) {
								// Tapping an equipped slot only moves its highlight.
								m_nMyItemRealSelect = i;
							}
						}
						
						return;
						
					}
				} 
			} else {
				if (view.TouchInRect(132, 5, 71, 71, m_nTouchX, m_nTouchY)) {
					//상점
					view.setShopPopup(2);
				} else if (rm.PointInRect(482, 145, 149, 163, m_nTouchX, m_nTouchY) &&
						m_nItemSlide == 0) {
					//내 탱크
					setTankToast();
				} else if (rm.PointInRect(630, 145, 149, 163, m_nTouchX, m_nTouchY) &&
						rm.PointInRect(630, 145, 149, 163, view.m_nStartX, view.m_nStartY)) {
					//펫 탱크 세팅창으로
					view.goPetSelect();
				} else if (view.TouchInRect(723, 8, 71, 67, m_nTouchX, m_nTouchY)) {
					view.nextState("READYROOM");
				} else if (view.TouchInRect(317, 0, 175, 40, m_nTouchX, m_nTouchY)
						&& m_nItemSlide == 0) {
					m_nItemSlide = 1;
					m_nItemSlideY = 280;
				} else if (view.TouchInRect(488, 306, 286, 64, m_nTouchX, m_nTouchY)) {
					//아이템 슬라이드 열기
						m_nItemSlide = 1;
						m_nItemSlideY = 280;
				} else if (view.TouchInRect(265, 393, 270, 81, m_nTouchX, m_nTouchY)) {
					// Start: no hearts shows message popup 52; max tank level below 5 with story
					// 10 or more calls setStoryPogirl; otherwise it starts the network game in
					// mode 3.
					if (save.getHeartNum() < 1) {
						view.setMsgPopup(52);
					} else if ((save.m_nMaxTankLv < 5) && (save.m_nStory >= 10)) {
						view.setStoryPogirl();
					} else {
						view.setDrawConn(true);
						view.setGameMode(3);
						view.SendMsg(GotView.NET_GAME);
					}
				}
			}
		}
	}
	
	public void play(long timeGap) {
		rm.drawBitmap(null, "common/bg.png",  0, 0, 0);
		
		rm.draw("common/base.png", 200, 176, 0, 2.0f, 0.0f, 1.0f);
		rm.drawBitmap(null, "common/heartwin.png", 7, 7, 0);
		int nHeart = save.getHeartNum();
		// At most five heart icons are drawn whatever the count.
		if (nHeart > 5) nHeart = 5;
		
		for (int i=0; i<nHeart; i++) {
			rm.drawBitmap(null, "common/heart.png", 19 + i * 24, 31, 0);
		}
		rm.drawString(null, save.heartTime(timeGap), 41, 8, 1, 0xffffffff, 17);
		
		if (view.ButtonTouched(132, 5, 71, 71, m_nTouchX, m_nTouchY) &&
				isBackgroundTouchable()) {
			rm.drawBitmap(null, "common/win_c.png", 132, 5, 0);
		}
		
		rm.drawBitmap(null, "popup/x.png", 723, 8, 0);
		if (view.ButtonTouched(723, 8, 71, 67, m_nTouchX, m_nTouchY)
			 && isBackgroundTouchable() ) {
				rm.drawBitmap(null, "popup/x_c.png", 710, -4, 0);
		}
		// 0-based stage index; a story value of 0 is treated as stage 1.
		int nStory = save.m_nStory - 1;
		if (nStory < 0) nStory = 0;
		
		rm.drawBitmap(null, "storymode/left_win.png", 9, 86, 0);
		rm.drawBitmap(null, "storymode/stage/episode.png", 42, 119, 0);
		// Stage number drawn from digit images: story 23 draws e2 at x 200 and e3 at 227, story 7
		// draws a single e7 at 214.
		int episode0 = save.m_nStory / 10;
		int episode1 = save.m_nStory % 10;
		if (episode0 > 0){
			rm.drawBitmap(null, "storymode/stage/e"+ episode0 +".png", 200, 121, 0);
			rm.drawBitmap(null, "storymode/stage/e"+ episode1 +".png", 227, 121, 0);
		} else {
			rm.drawBitmap(null, "storymode/stage/e"+ episode1 +".png", 214, 121, 0);
		}
		
		rm.drawBitmap(null, "storymode/title/"+nStory+".png", 79, 171, 0);		
		
		rm.drawBitmap(null, "storymode/shadow.png", 188, 330, 0);
		// One world map per five stages (m0 to m7); neighbours at alpha 128 are drawn only when
		// they exist, so stage index 12 shows m2 with m1 and m3 beside it.
		if (nStory / 5 > 0) rm.drawBitmapAlpha(null, "storymode/m"+(nStory / 5 - 1)+".png", 96, 230, 128);
		if (nStory / 5 < 7) rm.drawBitmapAlpha(null, "storymode/m"+(nStory / 5 + 1)+".png", 276, 230, 128);
		rm.drawBitmap(null, "storymode/m"+nStory / 5+".png", 186, m_nWorldY + 230, 0);
		
		if (m_bWorldUp) {
			if (m_nWorldY > 0) {
				m_nWorldY--;
			} else {
				m_bWorldUp = false;
			}
		} else {
			if (m_nWorldY < 20) {
				m_nWorldY++;
			} else {
				m_bWorldUp = true;
			}
		}
		
		rm.drawBitmapAlpha(null, "storymode/toast.png", 72, 339, m_nTankToastAlpha);
		rm.drawStringAlpha(null, "" + getTankName() + " l\u00e0 nh\u00e2n v\u1eadt"+(nStory+1)+" ch\u00ednh",
				240, 344, 1, 0xffffffff, m_nTankToastAlpha, 17);		

		rm.drawBitmap(null, "readyroom/start.png", 265, 393, 0);
	
		if (view.ButtonTouched(265, 393, 270, 81, m_nTouchX, m_nTouchY)
			&& isBackgroundTouchable()) {
			rm.drawBitmap(null, "readyroom/start_c.png", 254, 380, 0);
		}
		
		rm.drawBitmap(null, "storymode/mequip.png", 473, 86, 0);
		rm.drawBitmap(null, "storymode/tank.png", 500, 163, 0);
		
		
		if (view.ButtonTouched(475, 138, 164, 176, m_nTouchX, m_nTouchY)
				&& isBackgroundTouchable()) {
				rm.drawBitmap(null, "readymenu/tankwin.png", 475, 138, 0);
		} else if (view.ButtonTouched(622, 138, 164, 176, m_nTouchX, m_nTouchY)
				&& isBackgroundTouchable()) {
				rm.drawBitmap(null, "readymenu/tankwin.png", 622, 138, 0);
		}
		
		// Slot values are 1-based item numbers, hence itemno - 1 when looking up the image id; a
		// slot is drawn only when both number and count are positive.
		for (int i=0; i<4; i++) {
			int itemno = save.m_nSlot[i];
			int itemcnt = save.m_nItemCount[i];
			if (itemno > 0 && itemcnt > 0) {
				rm.drawBitmap(null, "readymenu/item"+m_nItemNum[itemno - 1]+"_1.png", 488 + i * 74, 306, 0);
				rm.drawBitmap(null, "readymenu/countbox.png", 528 + i * 74, 304, 0);
				rm.drawString(null, "" + itemcnt, 541 + i * 74, 303, 1, 0xffffffff, 19);
			}
		}
		
		int tankno = m_nStoryTank[nStory];

		if (tankno < 11) {
			view.drawTank(tankno, 557, 275, timeGap);
		}
		
		if (tankno == TANK_DARK) {
			rm.drawBitmap(null, "ranking/count.png", 568 , 201, 0);
			rm.drawString(null, "" + save.m_nDark, 591, 200, 1, 0xffffffff, 19);
		}
		
		rm.drawBitmap(null, "ranking/lvcount.png", 500, 194, 0);
		rm.drawString(null, "Lv" + (int) save.m_nTankLv[tankno], 523, 193, 1, 0xffffffff, 19);
		
		int w = rm.GetBitmapWidth("readymenu/tank" + tankno + ".png");
		rm.drawBitmap(null, "readymenu/tank" + tankno + ".png", 557 - w / 2, 255, 0);
		
		// A negative pet number means no pet; clipRect limits the pet animation to its window and
		// restore undoes the clip before the count is drawn. Counts of 100 or more show as
		// infinity.
		if (view.m_nPetNum >= 0) {
			rm.clipRect(647, 199, 113, 90);
			view.drawPet(view.m_nPetNum, 705, 286, timeGap);

			rm.restore();
			rm.drawBitmap(null, "tankpet/count_sp.png", 725, 194, 0);
			if (save.m_nPetCnt[view.m_nPetNum] >= 100) {
				rm.drawString(null, "+\u221e", 744, 194, 1, 0xffffffff, 17);
			} else {
				rm.drawString(null, "" + save.m_nPetCnt[view.m_nPetNum], 744, 193, 1, 0xffffffff, 19);
			}
			
			w = rm.GetBitmapWidth("readymenu/pet" + view.m_nPetNum + ".png");
			rm.drawBitmap(null, "readymenu/pet" + view.m_nPetNum + ".png", 705 - w / 2, 255, 0);
		} else {
			rm.drawBitmap(null, "readymenu/pet_non.png", 665, 200, 0);
		}
		
		// Drawn last so the toast and the panel overlay the lobby.
		drawTankToastAlpha(timeGap);
		drawItemSlide(timeGap);
		
		// Runs only on the first frame after Init or construction.
		if (playmusic) {
			playmusic = false;
			setTankToast();
			
			view.cancelLoading();
			rm.PlayMusic("main", save.m_nBgmVol, 1);
		}
	}
	
	public void drawItemSlide(long timeGap) {
		String path = "readyroom/slide/";
		
		// The dimming rectangle appears whenever the panel is not closed, including while it
		// animates.
		if (m_nItemSlide > 0) {
			rm.drawRect(0, 0, 0, 150);	
		}
		rm.drawBitmap(null, path + "equipslide.png", 242, 0 - m_nItemSlideY, 0);
		
		rm.draw(path + "arrow.png", 428, 278 - m_nItemSlideY, m_nItemSlideY > 140 ? 0 : 2, 1.0f, 0, m_fArrowAlpha);
		
		for (int i=0; i<8; i++) {
			rm.drawBitmap(null, "readymenu/item" + m_nItemNum[i] + "_1.png", 257 + (i % 4) * 74, 7 + (i / 4) * 71 - m_nItemSlideY + 20, 0);
		}
		
		rm.drawBitmap(null, "readymenu/equip_c.png", 250 + (m_nItemDisplaySelect % 4) * 74, 0 + (m_nItemDisplaySelect / 4) * 71 - m_nItemSlideY + 20, 0);
		
		for (int i=0; i<4; i++) {
			int itemno = save.m_nSlot[i];
			if (itemno > 0) {
				rm.drawBitmap(null, "readymenu/item" + m_nItemNum[itemno - 1] + "_1.png", 257 + i * 74, 176 - m_nItemSlideY + 20, 0);
			}
		}
		
		rm.drawBitmap(null, "readymenu/equip_c.png", 250 + (m_nMyItemDisplaySelect * 74), 169 + (m_nMyItemDisplaySelect / 4) * 71 - m_nItemSlideY + 20, 0);
		
		for (int i=0; i<4; i++) {
			int itemcnt = save.m_nItemCount[i];
			rm.drawBitmap(null, "readymenu/countbox.png", 297 + i * 74, 174 - m_nItemSlideY + 20, 0);
			rm.drawString(null, "" + itemcnt, 310 + i * 74, 173 - m_nItemSlideY + 20, 1, 0xffffffff, 19);
		}
		
		// Copied after drawing, so this frame still shows the old highlight.
		if (m_nItemRealSelect != m_nItemDisplaySelect) {	//선택한 아이템
			m_nItemDisplaySelect = m_nItemRealSelect;
		}
		
		if (m_nMyItemRealSelect != m_nMyItemDisplaySelect) {	//가지고 있는 아이템
			m_nMyItemDisplaySelect = m_nMyItemRealSelect;
		}
		
		m_lArrowTime -= timeGap;
		if (m_lArrowTime <= 0) {
			m_lArrowTime = 300;
			// Alternates between 1.0 and 0.5 alpha every 300 ms.
			if (m_fArrowAlpha > 0.7f) m_fArrowAlpha = 0.5f;
			else m_fArrowAlpha = 1.0f;	
		}
		
		drawSlideToast(timeGap);
		
		// The offset is advanced after drawing, so each frame shows the previous step. Opening
		// from 280: 210, 140, 70, 14, 2, 0, 1, 5, then 25 clamps to 20 with state 6.
		setItemSlideAnimation();
	}
	
	public void drawSlideToast(long timeGap) {
		rm.drawBitmapAlpha(null, "readyroom/slide/helpbox.png", 8, 72, m_nSlideToastAlpha);
		rm.drawStringAlpha(null, m_sSlideToast[m_nSlideToastNum][0], 
						116, 94, 1, 0xff000000, m_nSlideToastAlpha, 20);
		rm.drawStringAlpha(null, m_sSlideToast[m_nSlideToastNum][1], 
						116, 119, 1, 0xff000000, m_nSlideToastAlpha, 20);
		
		if (m_nSlideToastOpen == 1) {
			// Alpha rises 40 per frame and reaches 255 on the seventh frame (240 + 40 clamped),
			// then holds 1500 ms before fading 40 per frame.
			if (m_nSlideToastAlpha < 255) {
				m_nSlideToastAlpha += 40;
				if (m_nSlideToastAlpha >= 255) {
					m_nSlideToastAlpha = 255;
					m_nSlideToastTime = 1500;
					m_nSlideToastOpen = 2;
				}
			}
		} else if (m_nSlideToastOpen == 2) {
			m_nSlideToastTime -= timeGap;
			if (m_nSlideToastTime <= 0) {
				m_nSlideToastOpen = 3;
			}
		} else if (m_nSlideToastOpen == 3) {
			m_nSlideToastAlpha -= 40;
			if (m_nSlideToastAlpha <= 0) {
				m_nSlideToastAlpha = 0;
				m_nSlideToastOpen = 0;
			}
		}
	}
	/**
	 * Restarts from transparent even if another toast is showing.
	 */
	public void setSlideToast(int num) {
		m_nSlideToastNum = num;
		m_nSlideToastAlpha = 0;
		m_nSlideToastOpen = 1;
	}
	
	public void setItemSlideAnimation() {
		// This check is separate from the chain below, so the frame that switches to state 2 also
		// runs the state 2 step.
		if (m_nItemSlide == 1) {	//내려감
			if (m_nItemSlideY > 70) {
				m_nItemSlideY = m_nItemSlideY - 70;
			}	else if (m_nItemSlideY <= 70) {
				m_nItemSlide = 2;
			}
		}
		
		if (m_nItemSlide == 2) {	//천천히 내려옴
			if (m_nItemSlideY > 1) {
				m_nItemSlideY = m_nItemSlideY / 5;
			} else if (m_nItemSlideY <= 1){
				m_nItemSlide = 3;
				m_nItemSlideY = 1;
			}
		} else if (m_nItemSlide == 3) { //열림  
			m_nItemSlideY = m_nItemSlideY * 5;
			
			if (m_nItemSlideY >= 20) {
				m_nItemSlide = 6; //열림상태
				m_nItemSlideY = 20;
				setSlideToast(0);
			}
		} else if (m_nItemSlide == 6){
			m_nItemSlideY = 20;
		} else if (m_nItemSlide == 10) {  //닫힘애니메이션
			m_nItemSlideY = m_nItemSlideY / 5;
			if (m_nItemSlideY <= 1) {
				m_nItemSlide = 11;
				m_nItemSlideY = 1;
			}
		} else if (m_nItemSlide == 11) {
			m_nItemSlideY = m_nItemSlideY * 5;
			if (m_nItemSlideY >= 70) {
				m_nItemSlide = 12;
				m_nItemSlideY = 70;
			}
		} else if (m_nItemSlide == 12) {
			if (m_nItemSlideY >= 274) {
				m_nItemSlideY = 274;
				m_nItemSlide = 0;
			} else {
				m_nItemSlideY += 70;
				if (m_nItemSlideY >= 274) {
					m_nItemSlideY = 274;
					m_nItemSlide = 0;
				}
			}
		}
	}
	
	public void setTankToast() {
		m_nTankToastAlpha = 0;
		m_bTankToast = true;
		m_lTankToastTime = 1500;
	}
	
	/**
	 * Alpha rises 25 per frame, clamped to 255 on the eleventh; it holds for the 1500 ms set by
	 * setTankToast, then falls 25 per frame to 0.
	 */
	public void drawTankToastAlpha(long timeGap) {
		if (m_bTankToast) {
			if (m_nTankToastAlpha < 255) {
				m_nTankToastAlpha += 25;
				if (m_nTankToastAlpha >= 255) m_nTankToastAlpha = 255;
			} else {
				m_lTankToastTime -= timeGap;
				if (m_lTankToastTime <= 0) m_bTankToast = false;
			}
		} else {
			if (m_nTankToastAlpha > 0) {
				m_nTankToastAlpha -= 25;
				if (m_nTankToastAlpha < 0) m_nTankToastAlpha = 0;
			}
		}
	}
	
	/**
	 * The index is clamped to 0..39 so any story value maps to a table entry.
	 */
	public String getTankName() {
		int num = save.m_nStory - 1;
		if (num < 0) num = 0;
		else if (num > 39) num = 39;
		return m_sStoryTank[m_nStoryTank[num]];
	}
		
	/**
	 * mapno is 1-based; values below 1 count as 1, and the 0-based index goes to both the tank
	 * lookup and startStory.
	 */
	public void setStoryStart(int mapno) {
		if (mapno < 1) mapno = 1;
		mapno--;
		int tankno = m_nStoryTank[mapno];
		view.startStory(tankno, mapno);
	}
	
	/**
	 * Returns true only when a buy request was sent. Indexes above 11 map through m_nItems to a
	 * base index. A purchase needs points strictly above the price, so 100 points fail on a price
	 * of 100.
	 */
	private boolean addItem(int _itemNum) {
		//12번 이후 아이템이 가리키는 아이템 인덱스
		final int[] m_nItems = {1,2,3,5};
		boolean bought = false;
		
		//구매하려는 아이템이 이미 슬롯에 있는 경우
		for(int i = 0; i < 4 ; i++) {
				// Slot values are the item index plus one, so item 3 matches a slot holding 4.
				if(save.m_nSlot[i] == (_itemNum > 11?m_nItems[_itemNum - 12]+1:_itemNum+1)) {
					if(_itemNum > 11) {
						view.makeToast("\uc2ac\ub86f\uc5d0 \uc774\ubbf8 \uc544\uc774\ud15c\uc774 \uc788\uc74c!");
						setSlideToast(3);
					} else { //9개 이상 보유 중이면 구매 불가
						// Nine is the cap per slot, so counts above 8 are refused.
						if(save.m_nItemCount[i] > 8 ) {
							view.makeToast("\uc774\ubbf8 \uc544\uc774\ud15c\uc744 9\uac1c \uac16\uace0\uc788\uc74c");
							setSlideToast(3);
						} else if (save.m_nItemCount[i] > 0 ) {
							if(save.m_nPoint > view.m_nItemPrice[_itemNum]) {
								view.reqBuyItem(9, "", "", "");
								bought = true;
							} else {
								setSlideToast(1);
								view.makeToast("\uace8\ub4dc \ubd80\uc871!");	
							}
						} else {
							if(save.m_nPoint > view.m_nItemPrice[_itemNum]) {
								view.reqBuyItem(9, "", "", "");
								bought = true;
							}
							else {
								view.makeToast("\uace8\ub4dc \ubd80\uc871!");	
								setSlideToast(1);
							}
						}
					}
					return bought;
				}
		}
		//구매하려는 아이템이 장착한 본체의 아이템에 있는 경우
		for(int i = 0; i < 4 ; i++) {			
			// This pass compares against the m_nItemNum image id plus one: item 2 matches a slot
			// holding 12.
			if(save.m_nSlot[i] == (_itemNum > 11?m_nItemNum[m_nItems[_itemNum - 12]]+1:m_nItemNum[_itemNum]+1)) {

				if (save.m_nItemCount[i]  < 9 ) {
					if ((save.m_nItemCount[i] > 0 ) && (_itemNum > 11)) {
						view.makeToast("\uc2ac\ub86f\uc5d0 \uc774\ubbf8 \uc544\uc774\ud15c\uc774 \uc788\uc74c");
						setSlideToast(3);
						return bought;
					} else if(save.m_nPoint > view.m_nItemPrice[_itemNum]) {
						view.reqBuyItem(9, "", "", "");
						return true;
					} else {
						setSlideToast(1);
						view.makeToast("\uace8\ub4dc \ubd80\uc871!");
						return bought;
					}
				} else {
					view.makeToast("\uc2ac\ub86f\uc774 \uac00\ub4dd \ucc3c\uc2b5\ub2c8\ub2e4");
					setSlideToast(2);
					return bought;
				}
			} else if(save.m_nSlot[i] <= 0){
				if (save.m_nPoint > view.m_nItemPrice[_itemNum]) {
					view.reqBuyItem(9, "", "", "");
					return true;
				} else {
					view.makeToast("\uace8\ub4dc \ubd80\uc871!");
					setSlideToast(1);
				}
				return bought;
			} 

		}
		// Reached only when no slot matched and none was empty.
		view.makeToast("\uc2ac\ub86f\uc774 \uac00\ub4dd \ucc3c\uc2b5\ub2c8\ub2e4");
		setSlideToast(2);
		return bought;
	}
	
	/**
	 * Expects a 0-based stage index in 0..39, matching the table's 40 entries.
	 */
	public int getStoryTankNum(int _fromStory) {
		return m_nStoryTank[_fromStory];
	}
	
	/**
	 * False while the panel is in any nonzero state, so lobby button highlights in play stay off
	 * while it opens, is open or closes.
	 */
	public boolean isBackgroundTouchable() {
        boolean ret = true;
        
        return (view.isBackgroundTouchable()
        	&& (m_nItemSlide > 0 ? false : ret));
    }
	
	
}
