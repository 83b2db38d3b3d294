package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

	public int BASE_TANK_HP = 400;

	private GotView view;
	private ResourceManager rm;
	private SzSprite mSprite;
	private Canvas m_canvas;
	private Bitmap m_bmpMap;
	private Bitmap m_bmpBg;
	private Bitmap m_bmpBoss; // boss bmp
	private Paint mPaint;
	private Matrix mMatrix;
	private StoryEvent mEvent;
	private StoryScript[] mScript;
	private Tank[] m_tank;
	private int m_nPlayStatus;
	private int m_nStory; // play Story No
	private int m_nMapno; // current Map No

	private int m_nEventType;

	private int m_nMapWidth;
	private int m_nMapHeight;
	private int m_nBgno;

	private Boss m_boss;

	private int m_nTankNum;
	private int m_nCurScript;

	private int m_nDialogIndex;
	private String[] m_sDialog;
	private int m_nDialogCount;
	private int m_nDialogStart;
	private int m_nWordFrame, m_nWordFrameTime;
	private int m_nDialogPos;
	private int m_nDialogDelay;
	private int m_nDialogDx;
	private boolean m_bDoEvent;
	private boolean m_bEndEvent;

	private int m_nDropFlyY;

	PorterDuffXfermode xmode;

	
	void SetBoss() {
		int[][] boss_pos = { { 365, 53 }, { 166, 172 }, { 1392, -22 },
				{ 984, -234 }, { 1386, 91 }, { 1037, 89 }, { 136, -75 },
				{ 25, -389 }, { 965, -41 } };
		int[][] op_x = { { 533, 448, 0, 0 }, { 278, 226, 0, 0 },
				{ 1296, 1245, 1341, 0 }, { 900, 838, 883, 1015 },
				{ 1313, 1289, 1463, 881 }, { 1002, 932, 922, 540 },
				{ 120, 234, 262, 0 }, { 161, 565, 972, 0 },
				{ 925, 990, 891, 944 } };
		int[][] op_y = { { 133, 48, 0, 0 }, { 75, 12, 0, 0 },
				{ -20, -125, -295, 0 }, { -369, -216, -109, -84 },
				{ 22, 102, -83, 25 }, { -123, -38, 102, -159 },
				{ -287, -203, -56, 0 }, { -142, -142, -163, 0 },
				{ -257, -282, 34, -138 } };
		int[] op_dir = { 1, 1, 1, -1, -1, -1, 1, -1, -1 };

		int[] tank_num = { 3, 3, 4, 5, 5, 4, 4, 4, 5 };

		// Maps 0-4 give boss 0, maps 5-9 give boss 1, and so on up to maps 35-38 giving boss 7.
		// Maps from 39 on, and story 40, use boss 8, the last row of every table here.
		if (m_nMapno < 39) {
			m_boss.m_nNum = m_nMapno / 5;
		} else {
			m_boss.m_nNum = 8;
		}

		if (m_nStory == 40) {
			m_boss.m_nNum = 8;
		}

		// Recycle the previous boss bitmap before loading the next one so that only one is held at
		// a time.
		if (m_bmpBoss != null) {
			m_bmpBoss.recycle();
			m_bmpBoss = null;
		}
		if (m_boss.m_nNum == 7) {
			m_bmpBoss = rm.LoadBitmap("play/boss7.png");
			mSprite.LoadSprite(140);
		} else {
			m_bmpBoss = rm.LoadBitmap("play/boss" + m_boss.m_nNum + ".png");
			mSprite.LoadSprite(m_boss.m_nNum + 133);
		}

		// Slot 0 is not set up here. Boss tanks fill slots 1 to m_nTankNum-1 and take their data
		// from column i-1, so tank_num must stay at 5 or less to fit the 4 columns of op_x and
		// op_y.
		m_nTankNum = tank_num[m_boss.m_nNum];

		m_boss.m_nFrame = 0;
		m_boss.m_nFrameTime = 100;
		m_boss.m_nFrameTarget = 0;
		m_boss.m_nFrameTargetTime = 100;

		// boss 4 also has a pet sprite
		if (m_boss.m_nNum == 4) {
			// This resolves to sprite 142.
			mSprite.LoadSprite(m_boss.m_nNum - 4 + 142);
			m_boss.m_nPetFrame = 0;
			m_boss.m_nPetFrameTime = 100;
		}
		m_boss.m_nX = REAL(boss_pos[m_boss.m_nNum][0]);
		m_boss.m_nY = REAL(boss_pos[m_boss.m_nNum][1]);

		for (int i = 1; i < m_nTankNum; i++) {
			if (m_tank[i] == null)
				m_tank[i] = new Tank();

			if (m_boss.m_nNum == 7) { // boss 7 uses its own tank type
				m_tank[i].m_nType = 140;
			} else {
				m_tank[i].m_nType = m_boss.m_nNum + 133;

			}
			m_tank[i].m_nOperator = -1;
			m_tank[i].m_nVirtualAngle = m_tank[i].m_nVirtualPower = 0;
			m_tank[i].m_nX = REAL(op_x[m_boss.m_nNum][i - 1]);
			m_tank[i].m_nY = REAL(op_y[m_boss.m_nNum][i - 1]);
			
			// m_nDropFlyY keeps the smallest y among the boss tanks. It is not reset here, so it
			// also carries over any smaller value it already held.
			if (m_nDropFlyY > op_y[m_boss.m_nNum][i - 1]) {
				m_nDropFlyY = op_y[m_boss.m_nNum][i - 1];
			}
			
			m_tank[i].m_nDir = op_dir[m_boss.m_nNum];
			m_tank[i].m_nDestAngle = m_tank[i].m_nAngle = 0;
			
			if (m_boss.m_nNum == 7) {
				m_tank[i].m_nMinFireAngle = -89;
				m_tank[i].m_nMaxFireAngle = 89;
				m_tank[i].m_nFireAngle = -45;
			} else {
				m_tank[i].m_nMinFireAngle = -89;
				m_tank[i].m_nMaxFireAngle = 89;
				m_tank[i].m_nFireAngle = 45;
			}

			m_tank[i].m_nWidth = 30;
			m_tank[i].m_nHeight = 30;
			if (op_dir[m_boss.m_nNum] < 0)
				ChangeTankDir(m_tank[i]);

			m_tank[i].m_sName = "";

			m_tank[i].m_nAnger = 0;
			m_tank[i].m_nMove = 0;

			m_tank[i].m_nAttackPower = 0;
			m_tank[i].m_nLastPower = -1;
			m_tank[i].m_nFindPower = -1;

			m_tank[i].m_nTurnCount = 15999;
			m_tank[i].m_nShield = 0;
			m_tank[i].m_bUseShield = false;
			m_tank[i].m_nEmp = 0;
			m_tank[i].m_nShock = 0;
			m_tank[i].m_nDamage = 0;
			m_tank[i].m_nDetectedCount = 0;

			m_tank[i].m_nHide = 0;

			m_tank[i].m_nBombKind = 0;

			m_tank[i].m_nTeam = 1;

			if (view.getGameMode() == 3) {
				if (m_boss.m_nNum == 0)
					m_tank[i].m_nAiLevel = 2;
				else if (m_boss.m_nNum == 1)
					m_tank[i].m_nAiLevel = 4;
				else if (m_boss.m_nNum == 2)
					m_tank[i].m_nAiLevel = 9;
				else if (m_boss.m_nNum == 3)
					m_tank[i].m_nAiLevel = 14;
				else if (m_boss.m_nNum == 4)
					m_tank[i].m_nAiLevel = 17;
				else if (m_boss.m_nNum == 5)
					m_tank[i].m_nAiLevel = 17;
				else if (m_boss.m_nNum == 6)
					m_tank[i].m_nAiLevel = 19;
				else if (m_boss.m_nNum == 7)
					m_tank[i].m_nAiLevel = 19;
				else if (m_boss.m_nNum == 8)
					m_tank[i].m_nAiLevel = 19;
			} else {
				if (m_boss.m_nNum == 2 || m_boss.m_nNum == 4 || m_boss.m_nNum == 6 || m_boss.m_nNum == 7) {
					m_tank[i].m_nAiLevel = 16;

				} else if (m_boss.m_nNum == 3 || m_boss.m_nNum == 5 || m_boss.m_nNum == 8) {
					m_tank[i].m_nAiLevel = 14;
				} else {
					m_tank[i].m_nAiLevel = 19;
				}

			}
			// With BASE_TANK_HP 400 these tiers give 480, 640 and 1000 HP.
			if (m_tank[i].m_nAiLevel <= 14) {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 120 / 100;
			} else if (m_tank[i].m_nAiLevel <= 16) {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 160 / 100;
			} else {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 250 / 100;
			}
			m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
			if (m_tank[i].m_nHp > 0) {
				m_tank[i].m_nState = 2;
			} else {
				m_tank[i].m_nState = 0;
			}

			// clear items
			for (int j = 0; j < 4; j++) {
				m_tank[i].m_nItem[j] = 0;
			}

			if (view.getGameMode() != 3) {

				// Outside game mode 3, only tanks 1 and 2 start with item slot 0 set to 2.
				switch (i) {
				case 1:
				case 2:
					m_tank[i].m_nItem[0] = 2;

					break;
				}
			}

		}
		
		// Lift the drop height 50 units above the highest boss tank.
		m_nDropFlyY -= 50;

		if (m_boss.m_nNum == 0) {
			mSprite.LoadSprite(54);
			mSprite.LoadSprite(55);
		} else if (m_boss.m_nNum == 1) {
			mSprite.LoadSprite(58);
			mSprite.LoadSprite(59);
		} else if (m_boss.m_nNum == 2) {
			mSprite.LoadSprite(54);
			mSprite.LoadSprite(67);
		} else if (m_boss.m_nNum == 3) {
			mSprite.LoadSprite(65);
		} else if (m_boss.m_nNum == 4) {
			mSprite.LoadSprite(66);
			mSprite.LoadSprite(63);
		} else if (m_boss.m_nNum == 5) {
			mSprite.LoadSprite(56);
			mSprite.LoadSprite(57);
			mSprite.LoadSprite(63);
		} else if (m_boss.m_nNum == 6) {
			mSprite.LoadSprite(60);
			mSprite.LoadSprite(74);
		} else if (m_boss.m_nNum == 7) {
			mSprite.LoadSprite(108);
			mSprite.LoadSprite(68);
		} else {
			mSprite.LoadSprite(66);
			mSprite.LoadSprite(74);
		}

		mSprite.LoadSprite(212);
		mSprite.LoadSprite(213);

		m_boss.m_nState = 2;
		m_boss.m_nFireParts = 1;

	}

	void SetEvent(int nStory, int nType) {
		int evtNum = 0;
		// The event number packs story group and step. Story 7 gives (1+1)*100 + (2+1)*10 = 230,
		// so type 1 loads 231 and type 2 loads 232; story 40 is mapped to 851 or 853 instead.
		evtNum = (nStory / 5 + 1) * 100 + (nStory % 5 + 1) * 10;

		if (nType == 1) {
			evtNum++;
			if (nStory == 40) {
				evtNum = 851;
			}
		} else if (nType == 2) {
			evtNum += 2;
			if (nStory == 40) {
				evtNum = 853;
			}
		}

		m_nEventType = nType;
		m_nCurScript = 0;
		m_bDoEvent = false;
		m_bEndEvent = false;
		mEvent = view.LoadEvent(evtNum);
		mScript = view.LoadScript(mEvent);
		m_nPlayStatus = 1;
		// LoadDialog reads mScript[m_nCurScript], so m_nCurScript and mScript must be set before
		// this call.
		LoadDialog(mScript[m_nCurScript].m_nParam1);

	}

	void LoadDialog(int nScript) {
		String sDialog = view.LoadDialog(nScript);
		int nTextWidth;
		int nMax = -1, nMin = 0, nWho;
		// Balloon widths in pixels, indexed by speaker. Every speaker value, after 12 is replaced
		// by the player's tank type, must be below 17.
		final int[] nDialogWidth = { 200, 260, 200, 200, 220, 200, 200, 260, 200, 210, 200, 300, 300, 300, 300, 300, 300 };
		m_nDialogStart = 0;
		m_nDialogCount = 0;

		if (sDialog == null || sDialog.equals(""))
			return;

		if (m_nCurScript >= mScript.length) {
			return;
		}

		// split the dialog into lines that fit the speaker's balloon width
		while (true) {
			nTextWidth = (int) Math.ceil(mPaint.measureText(sDialog));
			nWho = mScript[m_nCurScript].m_nWho;

			if (nWho == 12) {
				nWho = m_tank[0].m_nType;
			}

			if (nTextWidth <= nDialogWidth[nWho]) {
				m_sDialog[m_nDialogCount++] = sDialog.substring(nMin);
			} else {
				nMax = sDialog.length() + 1;
				do {
					nMax--;
					String substr = sDialog.substring(nMin, nMax);
					nTextWidth = (int) Math.ceil(mPaint.measureText(substr));
				} while (nTextWidth > nDialogWidth[nWho]);
				m_sDialog[m_nDialogCount++] = sDialog.substring(nMin, nMax);
			}

			// nMax is -1 only after the whole-text branch, and it equals the length once the last
			// piece has been taken. Either case ends the split.
			if (nMax == sDialog.length() || nMax == -1) {
				break;
			}
			nMin = nMax;
			nMax = -1;
		}

		// scroll to the speaking tank
		for (int i = 0; i < m_nTankNum; i++) {
			// nWho stays set from the split loop, so the scroll goes to the first live tank of the
			// speaker's type.
			if (m_tank[i].m_nType == nWho && m_tank[i].m_nState > 1) {
				m_nDialogIndex = i;
				SetScrollPos(COOR(m_tank[i].m_nX), COOR(m_tank[i].m_nY));
				break;
			}
		}

		m_nWordFrame = 0;
		m_nWordFrameTime = 150;
		m_nDialogPos = 0;
		m_nDialogDelay = 500;

		// slide the balloon in when the speaker changes
		if (nScript == 0 || (m_nCurScript > 0 && mScript[m_nCurScript - 1].m_nWho != mScript[m_nCurScript].m_nWho)) {
			m_nDialogDx = 300;
		}
	}
	


	void SetWords(int tanknum, int type) {
		// Boss tanks in boss mode and types above 11 have no speech. When a word of the same type
		// is already counting up from below zero, nothing is changed, so it is not restarted.
		if (m_boss.m_bMode && tanknum > 0) {
			m_tank[tanknum].m_nWordType = -1;
		} else if (m_tank[tanknum].m_nType > 11) {
			m_tank[tanknum].m_nWordType = -1;
		} else if (m_tank[tanknum].m_nWordCount < 0
				&& m_tank[tanknum].m_nWordType == type) {
		} else {
			// The word counts up from -10, with a longer maximum for type 3.
			m_tank[tanknum].m_nWordCount = -10;
			if (type == 3) {
				m_tank[tanknum].m_nWordCountMax = 15;
			} else {
				m_tank[tanknum].m_nWordCountMax = 8;
			}
			m_tank[tanknum].m_nWordFrameTime = 100;
			m_tank[tanknum].m_nWordType = type;
			m_tank[tanknum].m_nWord = rm.Rand(10);
		}
	}

	private void loadMap(int mapno) {
		Bitmap[] bmpMapObject = new Bitmap[31]; // map object bitmap

		byte[] mapdata;

		if (mapno == 39) { // map 39 uses the data of map 38
			mapdata = rm.loadRaw("map38");
		} else {
			mapdata = rm.loadRaw("map" + mapno);
		}

		// The layout is byte 0 for the background, shorts at 1, 3 and 5 for width, height and
		// object count, and then 12-byte records from offset 7: id, x, y, flip, rotate and one
		// unused short.
		m_nBgno = (int) mapdata[0];
		m_nMapWidth = rm.bytesToShort(mapdata, 1);
		m_nMapHeight = rm.bytesToShort(mapdata, 3);
		if (m_bmpMap != null) {
			m_bmpMap.recycle();
			m_bmpMap = null;
		}
		// Height is capped at 512, so the bitmap below is at most 512 high.
		if (m_nMapHeight > 512)
			m_nMapHeight = 512;

		// The size is rounded up to powers of two, so a 1000x300 map gets a 1024x512 bitmap.
		m_bmpMap = Bitmap.createBitmap(getPow2(m_nMapWidth), getPow2(m_nMapHeight), Bitmap.Config.ARGB_8888);
		m_canvas = new Canvas(m_bmpMap);

		// Fill the whole bitmap with color 0 using xmode before drawing any object.
		mPaint.reset();
		mPaint.setXfermode(xmode);
		mPaint.setColor(0x00000000);
		m_canvas.drawRect(0, 0, getPow2(m_nMapWidth), getPow2(m_nMapHeight), mPaint);

		int count = rm.bytesToShort(mapdata, 5);

		for (int i = 0; i < count; i++) {

			int id = rm.bytesToShort(mapdata, i * 12 + 7);
			int x = rm.bytesToShort(mapdata, i * 12 + 9);
			int y = rm.bytesToShort(mapdata, i * 12 + 11);
			int flip = rm.bytesToShort(mapdata, i * 12 + 13); // 0 to 3
			int rotate = rm.bytesToShort(mapdata, i * 12 + 15); // 0, 90, 180 or 270 degrees
			rm.bytesToShort(mapdata, i * 12 + 17);

			// Object bitmaps are cached by id % 1000 in 31 slots, so each file loads only once per
			// map. They are all recycled after the texture is rebuilt.
			if (bmpMapObject[id % 1000] == null) {
				bmpMapObject[id % 1000] = rm.loadBitmap("map/map" + id + ".png");
			}
			
			// Objects that start outside the map size are skipped.
			if(x<m_nMapWidth&&y<m_nMapHeight){
				drawMapObject(m_canvas, bmpMapObject[id % 1000], x, y, flip, rotate);
			}
		}
		
		// The texture is rebuilt from the finished bitmap and only after all objects are drawn.
		rm.recreateTexture(m_bmpMap);

		for (int i = 0; i < bmpMapObject.length; i++) {
			if (bmpMapObject[i] != null) {
				bmpMapObject[i].recycle();
				bmpMapObject[i] = null;
			}
		}

		// background
		if (m_bmpBg != null) {
			m_bmpBg.recycle();
			m_bmpBg = null;
		}

		// Backgrounds change every 5 maps, except that bg4 covers maps 20-23 and bg7 covers maps
		// 34-39. Maps 40 and above reuse bg6.
		if (mapno < 5) {
			m_bmpBg = rm.loadBitmap("map/bg0.png");
		} else if (mapno < 10) {
			m_bmpBg = rm.loadBitmap("map/bg1.png");
		} else if (mapno < 15) {
			m_bmpBg = rm.loadBitmap("map/bg2.png");
		} else if (mapno < 20) {
			m_bmpBg = rm.loadBitmap("map/bg3.png");
		} else if (mapno < 24) {
			m_bmpBg = rm.loadBitmap("map/bg4.png");
		} else if (mapno < 29) {
			m_bmpBg = rm.loadBitmap("map/bg5.png");
		} else if (mapno < 34) {
			m_bmpBg = rm.loadBitmap("map/bg6.png");
		} else if (mapno < 40) {
			m_bmpBg = rm.loadBitmap("map/bg7.png");
		} else {
			m_bmpBg = rm.loadBitmap("map/bg6.png");
		}

	}
	
	/**
	 * Rounds up to a power of two, never below 4, because the loop doubles at least once: 300
	 * gives 512, 512 gives 512, 1 gives 4.
	 */
	int getPow2(int nValue){
		int l = 2;
		do{
			l *= 2;
		}while(l<nValue);
		
		return l;
	}

	/**
	 * The flip and rotation happen around the origin, which moves the image into negative
	 * coordinates. Each translate moves it back so that its top left lands on (x, y). For example,
	 * flip 1 with no rotation takes x from 0..w to -w..0, so it shifts by x+w.
	 */
	private void drawMapObject(Canvas c, Bitmap bmp, int x, int y, int flip, int rotation) {
		mMatrix.reset();
		Matrix mtx = new Matrix();
		mMatrix.set(mtx);

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		
		if(flip==1){
			mMatrix.postScale(-1, 1);
		}else if(flip==2){
			mMatrix.postScale(1, -1);
		}else if(flip==3){
			mMatrix.postScale(-1, -1);
		}
		
		int angle = rotation;
		// The stored angle turns the other way from Matrix.postRotate, so 90 and 270 are swapped.
		if (angle == 90) { // reverse
			angle = 270;
		} else if (angle == 270) {
			angle = 90;
		}

		if (angle == 90) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x + h, y + w);
			} else if (flip == 2) {
				mMatrix.postTranslate(x, y);
			} else if (flip == 3) {
				mMatrix.postTranslate(x, y);
			} else {
				mMatrix.postTranslate(x + h, y);
			}
		} else if (angle == 180) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x, y + h);
			} else if (flip == 2) {
				mMatrix.postTranslate(x + w, y);
			} else if (flip == 3) {
				mMatrix.postTranslate(x, y);
			} else {
				mMatrix.postTranslate(x + w, y + h);
			}
		} else if (angle == 270) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x, y);
			} else if (flip == 2) {
				mMatrix.postTranslate(x + h, y + w);
			} else if (flip == 3) {
				mMatrix.postTranslate(x + h, y);
			} else {
				mMatrix.postTranslate(x, y + w);
			}
			
		} else { // no rotation
			if (flip == 1) {
				mMatrix.postTranslate(x + w, y);
			} else if (flip == 2) {
				mMatrix.postTranslate(x, y + h);
			} else if (flip == 3) {
				mMatrix.postTranslate(x + w, y + h);
			} else {
				mMatrix.postTranslate(x, y);
			}
		}

		c.drawBitmap(bmp, mMatrix, null);
	}
}
