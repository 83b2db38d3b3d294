package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {
	private SzSprite mSprite = null;

	private int m_nMapX;
	private int m_nMapY;
	private int m_nDropFrame;
	private int m_nDropFlyX;
	private int m_nDropFlyY;
	private int m_nDropFlyDir;
	private int m_nBossCardSkill;
	private int m_nEffectTime;
	private int m_nEffectFrame;
	private int m_nEffectStep;
	private int m_nUseItemTank;
	private int m_nChangeTank;
	private int m_nPlayEffect;
	private int m_nTurn;
	private Tank[] m_tank;
	private int m_nTankNum;
	int m_nEffectY;
	int m_nEffectAlpha;
	private ResourceManager rm;

	/**
	 * Draws one frame of the current play effect, chosen by m_nPlayEffect, and advances the effect
	 * animation clock by dwTime. Codes 0 and 103 draw nothing and leave the clock untouched.
	 */
	void DrawEffect(Canvas c, long dwTime) {

		// Table of sprite action indexes, keyed by effect code. Entries not set stay 0, and the
		// array length of 26 is the bound checked by the final branch below.
		int[] eff = new int[26];
		eff[5] = 2;
		eff[6] = 1;
		eff[7] = 2;
		eff[8] = 2;
		eff[9] = 2;
		eff[10] = 1;
		eff[12] = 1;
		eff[13] = 1;
		eff[14] = 1;
		eff[15] = 1;
		eff[16] = 2;
		eff[17] = 2;
		eff[18] = 1;
		eff[19] = 2;
		eff[20] = 2;
		eff[21] = 2;
		eff[23] = 1;

		if (m_nPlayEffect == 0 || m_nPlayEffect == 103)
			return;

		int x,y,w,h;

		// --- draw drop-gun ---
		if (m_nPlayEffect == 100 || m_nPlayEffect == 102) {
			w = rm.GetBitmapWidth("play/bomb_ship" + m_nDropFrame + ".png");
			h = rm.GetBitmapHeight("play/bomb_ship" + m_nDropFrame + ".png");
			// Only the horizontal position goes through COOR. The vertical position m_nDropFlyY is
			// used directly and is shifted by +m_nMapY, while x is shifted by -m_nMapX.
			x = COOR(m_nDropFlyX) - m_nMapX - w / 2;
			y = m_nDropFlyY + m_nMapY - h / 2;
			// A negative fly direction passes flag 0 and any other direction passes 1, so
			// direction 0 is drawn the same as a positive direction.
			rm.drawBitmap(c, "play/bomb_ship" + m_nDropFrame + ".png",
					x, y, m_nDropFlyDir < 0 ? 0 : 1);
			// The ship alternates between bomb_ship0 and bomb_ship1 once per drawn frame, not on
			// the 200 ms effect clock.
			if (++m_nDropFrame > 1)
				m_nDropFrame = 0;
		} else if (m_nPlayEffect == 3 || m_nPlayEffect == 13
				|| m_nPlayEffect == 14) {
			// effect on every living tank of the current team
			for (int i = 0; i < m_nTankNum; i++) {
				// m_nState 0 marks a tank that is skipped, so only tanks of the turn tank's team
				// with a non-zero state get the effect.
				if (m_tank[i].m_nTeam == m_tank[this.m_nTurn].m_nTeam
						&& m_tank[i].m_nState != 0) {
					x = COOR(m_tank[i].m_nX) - m_nMapX;
					y = COOR(m_tank[i].m_nY) + m_nMapY;
					mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
							m_nEffectFrame);
					w = rm.GetBitmapWidth("eff/item"
							+ m_nPlayEffect + ".png");
					h = rm.GetBitmapHeight("eff/item"
							+ m_nPlayEffect + ".png");
					rm.drawBitmap(null, "eff/item"
							+ m_nPlayEffect + ".png", x - w / 2, y - 20 - m_nEffectFrame
							* 10, 0);
				}
			}
		} else if (m_nPlayEffect == 11) {    // Vampire effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			// Step 0 shows the common item pick-up animation. Any other step shows the item's own
			// follow-up animation.
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// The vampire animation loops over five images, vampire0 to vampire4, because the
				// frame number is taken modulo 5.
				w = rm.GetBitmapWidth("eff/vampire" + m_nEffectFrame % 5 + ".png");
				h = rm.GetBitmapHeight("eff/vampire" + m_nEffectFrame % 5 + ".png");
				rm.drawBitmap(c, "eff/vampire" + m_nEffectFrame % 5 + ".png", 
						x - w / 2, y - h + 4, 0);
			}
		} else if (m_nPlayEffect == 17) { // lock-on effect on the item's target tank
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// The lock-on brackets are drawn on m_nUseItemTank, not on the tank whose turn it
				// is.
				x = COOR(m_tank[m_nUseItemTank].m_nX) - m_nMapX;
				y = COOR(m_tank[m_nUseItemTank].m_nY) + m_nMapY;
				
				w = rm.GetBitmapWidth("eff/lockon0.png");
				h = rm.GetBitmapHeight("eff/lockon0.png");
				rm.drawBitmap(c, "eff/lockon0.png", 
						x - w / 2, y - h + 4, 0);

				// Every bracket moves 3 px per frame toward the tank's centre, so the brackets
				// close in as the effect plays.
				int dist = m_nEffectFrame * 3;

				//left ----- up right down
				rm.drawBitmap(c, "eff/lockon2.png",
						x - 6, y - 34 - 46 + dist, 0);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6 - 41 + 8 + dist, y - 34 - 7, 90.0f);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6, y - 34 + 46 - 23 - dist, 180.0f);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6 + 41 - 10 - dist, y - 34 - 7, 270.0f);

				// left-up -----right-up -----right-down -----left-down
				rm.drawBitmap(c, "eff/lockon1.png",
						x - 66 + dist, y - 34 - 63 + dist, 0);
				rm.drawRotate(c, "eff/lockon1.png",
						x - 66 + dist, y - 34 + 44 - 22 - dist, 90.0f);
				rm.drawRotate(c, "eff/lockon1.png",
						x + 29 - dist, y - 34 + 44 - 22 - dist, 180.0f);
				rm.drawRotate(c, "eff/lockon1.png",
						x + 29 - dist, y - 34 - 63 + dist, 270.0f);
			}
		} else if (m_nPlayEffect == 20 || m_nPlayEffect == 21) { // Teleport
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// Frames 6 to 9 repeat the sequence of frames 0 to 3. Frames 4, 5 and 10 and above
				// draw no teleport image.
				if (m_nEffectFrame == 0 || m_nEffectFrame == 6) {
					w = rm.GetBitmapWidth("eff/teleport0.png");
					h = rm.GetBitmapHeight("eff/teleport0.png");
					rm.drawBitmap(c, "eff/teleport0.png", 
							x - w / 2 , y - h + 4, 0);
				} else if (m_nEffectFrame == 1 || m_nEffectFrame == 7) {
					w = rm.GetBitmapWidth("eff/teleport1.png");
					h = rm.GetBitmapHeight("eff/teleport1.png");
					rm.drawBitmap(c, "eff/teleport1.png", 
							x - w / 2, y - h + 4, 0);
				} else if (m_nEffectFrame == 2 || m_nEffectFrame == 8) {
					w = rm.GetBitmapWidth("eff/teleport2.png");
					h = rm.GetBitmapHeight("eff/teleport2.png");
					rm.drawBitmap(c, "eff/teleport2.png", 
							x - w / 2, y - h + 4, 0);
				} else if (m_nEffectFrame == 3 || m_nEffectFrame == 9) {
					w = rm.GetBitmapWidth("eff/teleport2.png");
					h = rm.GetBitmapHeight("eff/teleport2.png");
					rm.drawBitmapAlpha(c, "eff/teleport2.png", 
							x - w / 2, y - h + 4, 127);
				}

				// Only effect 20 also animates a second tank. A negative m_nChangeTank means there
				// is none.
				if (m_nPlayEffect == 20 && m_nChangeTank >= 0) {
					x = COOR(m_tank[m_nChangeTank].m_nX) - m_nMapX;
					y = COOR(m_tank[m_nChangeTank].m_nY) + m_nMapY;
					if (m_nEffectFrame == 0 || m_nEffectFrame == 6) {
						w = rm.GetBitmapWidth("eff/teleport0.png");
						h = rm.GetBitmapHeight("eff/teleport0.png");
						rm.drawBitmap(c, "eff/teleport0.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 1 || m_nEffectFrame == 7) {
						w = rm.GetBitmapWidth("eff/teleport1.png");
						h = rm.GetBitmapHeight("eff/teleport1.png");
						rm.drawBitmap(c, "eff/teleport1.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 2 || m_nEffectFrame == 8) {
						w = rm.GetBitmapWidth("eff/teleport2.png");
						h = rm.GetBitmapHeight("eff/teleport2.png");
						rm.drawBitmap(c, "eff/teleport2.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 3 || m_nEffectFrame == 9) {
						w = rm.GetBitmapWidth("eff/teleport2.png");
						h = rm.GetBitmapHeight("eff/teleport2.png");
						rm.drawBitmapAlpha(c, "eff/teleport2.png", 
								x - w / 2, y - h + 4, 127);
					}
				}
			}
		} else if (m_nPlayEffect == 101) { // Pet skill effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;

			// The pet skill uses action eff[1], which is 0 because that entry is never set.
			mSprite.DrawSprite(null, 130, x, y, eff[1], 0, m_nEffectFrame);

			x = m_tank[m_nTurn].m_nPetX - m_nMapX;
			y = m_tank[m_nTurn].m_nPetY + m_nMapY;

			// Pet numbers are offset by 200 to get the skill image number. For example, pet 203
			// uses play/skill/3.png.
			int skillno = m_tank[m_nTurn].m_nPetNo - 200;
			w = rm.GetBitmapWidth("play/skill/" + skillno + ".png");
			h = rm.GetBitmapHeight("play/skill/" + skillno + ".png");
			rm.drawBitmapAlpha(null, "play/skill/" + skillno
					+ ".png", x - w / 2, y - 45 + m_nEffectY,
					m_nEffectAlpha);

			// The skill image eases in by dividing its offset by 1.2 per drawn frame. The result
			// is truncated to an int, so an offset of 5 becomes 4, then 3, 2 and 1, and it stops
			// at 1.
			if (m_nEffectY > 1)
				m_nEffectY /= 1.2;

			// From frame 7 on the image fades by 40 alpha per drawn frame and is clamped at 0.
			if (m_nEffectFrame >= 7 && m_nEffectAlpha > 0) {
				m_nEffectAlpha -= 40;
				if (m_nEffectAlpha < 0)
					m_nEffectAlpha = 0;
			}

		} else if (m_nPlayEffect == 104) { // show boss skill card with effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY - 50;

			if (m_nEffectFrame >= 4 && m_nEffectFrame < 15) {
				if (m_tank[m_nTurn].m_nBossCard >= 0) {
					rm.drawBitmap(null, "boss/card"
							+ (m_tank[m_nTurn].m_nBossCard + 1) + ".png", x - 140, y
							- 200, 0);
				}
			} else if (m_nEffectFrame >= 15 && m_nEffectFrame < 19) {
				if (m_tank[m_nTurn].m_nBossCard >= 0) {
					rm.drawBitmapAlpha(null, "boss/card"
							+ (m_tank[m_nTurn].m_nBossCard + 1) + ".png", x
							- 140, y - 200, 255 - (m_nEffectFrame - 10) * 64);
				}
			}

			if (m_nEffectFrame < 9) {
				mSprite.DrawSprite(null, 301, x, y, 0, 0, m_nEffectFrame);
			} else if (m_nEffectFrame >= 15) {
				// Boss card skills below 7 map to sprite action skill - 1, while skills of 7 and
				// above use their own number.
				if (m_nBossCardSkill >= 7) {
					mSprite.DrawSprite(null, 301, x, y, m_nBossCardSkill, 0,
							m_nEffectFrame - 15);
				} else {
					mSprite.DrawSprite(null, 301, x, y, m_nBossCardSkill - 1,
							0, m_nEffectFrame - 15);
				}
			}
		} else if (m_nPlayEffect < 26) {
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			mSprite.DrawSprite(null, 130, x, y, eff[3], 0, m_nEffectFrame);
			w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
			h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
			rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png",
					x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
		}

		// Each 200 ms of accumulated time advances the effect by exactly one frame. Adding 200
		// back instead of resetting carries any leftover time, but a single call advances at most
		// one frame even when dwTime is larger than 200.
		m_nEffectTime -= dwTime;
		if (m_nEffectTime <= 0) {
			m_nEffectTime += 200;
			m_nEffectFrame++;
		}
	}
}
