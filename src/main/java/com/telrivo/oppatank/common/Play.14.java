package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {
	static final int[] TANK_HEIGHT = { 65, 61, 59, 64, 62, 62, 64, 66, 64, 58, 75, 64 };
	private int m_nPlayStatus;
	private int m_nEffectFrame;
	private ResourceManager rm;
	private GotView view;
	private SzSprite mSprite;
	private Matrix mMatrix;
	private int m_nMapX;
	private int m_nMapY;
	private int m_nShowMode;
	private int m_nGameMode;
	private int m_nMyTeam;
	private int m_nChangeTank;
	private int m_nAngerTerm;
	private int m_nHoching;
	private int m_nHochingTime;
	private int m_nGiCursorFrame;
	private int m_nGiCursorMaxFrame;
	private long m_nGiCursorTime;

	private int m_nTurn;
	private int m_nTankNum;
	private int m_nMyTurn;
	private Tank[] m_tank;
	private UserInfo[] m_player;
	private Boss m_boss;
	String[] sWords;

	private void DrawTank(Canvas c, long passed) {
		int i;
		int sx, sy;

		// Only entries 0..9 are set, as a damped left/right offset; indexing past 9 reads 0, so
		// the state-7 shake stops moving once the tank's frame reaches 10.
		final int ShakeX[] = new int[20];
		ShakeX[0] = -5;
		ShakeX[1] = 5;
		ShakeX[2] = -3;
		ShakeX[3] = 3;
		ShakeX[4] = -5;
		ShakeX[5] = 5;
		ShakeX[6] = -3;
		ShakeX[7] = 3;
		ShakeX[8] = -1;
		ShakeX[9] = 1;

		if (m_boss.m_bMode) {
			if (m_boss.m_nState == 2) {
				if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
					mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0, false);
				} else if (m_boss.m_nNum == 7) {
					rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
					for (i = 1; i < m_nTankNum; i++) {
						if (m_tank[i].m_nState == 0) {
							mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 2, 0, 0);
						} else {
							mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
						}
					}
				} else {
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				}
				if (m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
					mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 0, 0, m_boss.m_nPetFrame);
				}
			} else if (m_boss.m_nState == 6) {
				if (m_nTurn == 4 && m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
					mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 2, 0, m_boss.m_nFrame);
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				} else {
					if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
						mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_boss.m_nFireParts, 0, m_boss.m_nFrame, false);
					} else if (m_boss.m_nNum == 7) {
						rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
						for (i = 1; i < m_nTankNum; i++) {
							if (m_tank[i].m_nState != 0) {
								if (m_nTurn == i) {
									mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 1, 0, m_boss.m_nFrame);
								} else {
									mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
								}
							}
						}
					} else {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_boss.m_nFireParts, 0, m_boss.m_nFrame);
					}
					if (m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
						mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 0, 0, m_boss.m_nPetFrame);
					}
				}
				// Subtracting elapsed time and then adding 150 keeps the leftover, so a long frame
				// still advances at a 150 ms pace. At the last frame the boss returns to state 2
				// and its max frame is cleared.
				m_boss.m_nFrameTime -= passed;
				if (m_boss.m_nFrameTime <= 0) {
					m_boss.m_nFrameTime += 150;
					m_boss.m_nFrame++;
					if (m_boss.m_nFrame >= m_boss.m_nMaxFrame) {
						m_boss.m_nState = 2;
						m_boss.m_nMaxFrame = 0;
					}
				}
			} else if (m_boss.m_nState == 7) {
				if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
					mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0, false);
				} else if (m_boss.m_nNum == 7) {
					rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
					for (i = 1; i < m_nTankNum; i++) {
						mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
					}
				} else {
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				}
				m_boss.m_nFrameTime -= passed;
				if (m_boss.m_nFrameTime <= 0) {
					// Unlike state 6, the timer is reset to 150 rather than adding 150, so time
					// spent past zero is dropped and this animation can run slightly slower under
					// lag.
					m_boss.m_nFrameTime = 150;
					m_boss.m_nFrame++;
					if (m_boss.m_nFrame >= m_boss.m_nMaxFrame) {
						m_boss.m_nState = 2;
						m_boss.m_nMaxFrame = 0;
					}
				}
			}

			// A boss-side slot whose state is 0 and whose type lies in 133..141 (the boss sprite
			// range, boss number plus 133) is drawn as a boss part picked by slot index. For
			// example, with 4 tanks, slot 2 uses part 3 + 2 = 5 in the default case.
			for (i = 1; i < m_nTankNum; i++) {

				if (m_tank[i].m_nState == 0 && m_tank[i].m_nType >= 133 && m_tank[i].m_nType < 142) {
					if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
						mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_nTankNum - 1 + i, 0, 0, false);
					} else if (m_boss.m_nNum == 3) {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 4 + i, 0, 0);
					} else if (m_boss.m_nNum == 4) {
						// With boss 4 only slots 1..3 get a part; slot 4 is the pet drawn above
						// from sprite 142.
						if (i > 3)
							continue;
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 3 + i, 0, 0);
					} else {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_nTankNum - 1 + i, 0, 0);
					}
					mSprite.DrawSprite(c, 213, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY - 60, 0, 0, m_tank[i].m_nFrame);
					m_tank[i].m_nFrameTime -= passed;
					if (m_tank[i].m_nFrameTime <= 0) {
						m_tank[i].m_nFrameTime += 150;
						m_tank[i].m_nFrame++;
						if (m_tank[i].m_nFrame >= 9) {
							m_tank[i].m_nFrame = 0;
						}
					}
				} else if (m_tank[i].m_nState == 1) {
					mSprite.DrawSprite(c, 212, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, m_tank[i].m_nFrame);
				}
			}
			// The target marker steps through six frames (0..5) mapped onto four images. Steps 3
			// and 4 are drawn at alpha 192, and the rest are drawn opaque.
			if (isMyTurn()) {
				final int nFrameTarget[] = new int[] { 0, 1, 2, 2, 1, 3 };
				int w, h;
				int frame = nFrameTarget[m_boss.m_nFrameTarget];
				w = rm.GetBitmapWidth("play/bossui_" + frame + ".png");
				h = rm.GetBitmapHeight("play/bossui_" + frame + ".png");
				for (i = 1; i < m_nTankNum; i++) {
					if (m_tank[i].m_nState != 0) {
						if (m_boss.m_nFrameTarget == 3 || m_boss.m_nFrameTarget == 4) {
							rm.drawBitmapAlpha(c, "play/bossui_" + frame + ".png", COOR(m_tank[i].m_nX) - m_nMapX - w / 2,
									COOR(m_tank[i].m_nY) + m_nMapY - h / 2, 192);
						} else {
							rm.drawBitmap(c, "play/bossui_" + frame + ".png", COOR(m_tank[i].m_nX) - m_nMapX - w / 2, COOR(m_tank[i].m_nY) + m_nMapY
									- h / 2, 0);
						}
					}
				}
				m_boss.m_nFrameTargetTime -= passed;
				if (m_boss.m_nFrameTargetTime <= 0) {
					m_boss.m_nFrameTargetTime += 150;
					m_boss.m_nFrameTarget++;
					if (m_boss.m_nFrameTarget > 5) {
						m_boss.m_nFrameTarget = 0;
					}
				}
			}
		}
		// Slot 0 is drawn in every mode; in boss mode slots above 0 are drawn only by the boss
		// branch above, so they are skipped here to avoid drawing them twice.
		for (i = 0; i < m_nTankNum; i++) {
			if ((m_boss.m_bMode && i > 0))
				continue;
			if (m_tank[i] != null && m_tank[i].m_nState != 0) {
				// hidden while the bomb effect plays over this tank
				if ((m_nTurn == i && m_nPlayStatus == 4 && m_nShowMode == 6)
						&& (3 <= m_nEffectFrame && m_nEffectFrame <= 6))
					continue;
				// hidden while the tank change effect plays
				if ((m_nTurn == i || m_nChangeTank == i) && (m_nPlayStatus == 4 && m_nShowMode == 10)
						&& (3 <= m_nEffectFrame && m_nEffectFrame <= 6))
					continue;
				sx = COOR(m_tank[i].m_nX) - m_nMapX;
				sy = COOR(m_tank[i].m_nY) + m_nMapY + 5;
				mMatrix.reset();
				// A hidden enemy in game mode 3 is skipped completely, so it also gets no shield,
				// poison, EMP, name or HP bar.
				if (m_tank[i].m_nHide > 0 && m_nGameMode == 3 && m_nMyTeam != m_tank[i].m_nTeam) {
				} else if (m_tank[i].m_nType < 133) {
					// Types above 11 (and below 133) are drawn flat, without rotation. Types 0..11
					// rotate by the ground angle; when facing left they add 180 and pass the flip
					// flag.
					if (m_tank[i].m_nType > 11) {
						if (m_tank[i].m_nState == 1) {
							mSprite.DrawSprite(c, 95, sx - 20, sy - 20, 0, 0, m_tank[i].m_nFrame);
						} else if (m_tank[i].m_nState == 6) {
							mSprite.DrawSprite(c, m_tank[i].m_nType, sx, sy, 2, 0, m_tank[i].m_nFrame);
						} else {
							mSprite.DrawSprite(c, m_tank[i].m_nType, sx, sy, 2, 0, 0);
						}
					} else if (m_tank[i].m_nState != 0) {
						if (m_tank[i].m_nState == 2) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 0, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 3) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 5, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 4) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 1, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 5) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 3, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 6) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 2, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 7) {
							int shakeX = sx - (m_tank[i].m_nDir * ShakeX[m_tank[i].m_nFrame]);
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, shakeX, sy, 4, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 1) {
							mSprite.DrawSprite(c, 95, sx - 20, sy - 20, 0, 0, m_tank[i].m_nFrame);
						}
						if (m_tank[i].m_nIce > 0 && m_tank[i].m_nHp > 0) {
							int w, h;
							w = rm.GetBitmapWidth("bomb/ice.png");
							h = rm.GetBitmapHeight("bomb/ice.png");
							rm.drawBitmapAlpha(c, "bomb/ice.png", sx - w / 2, sy - h + 4, 170);
						}

						// 250 is the anger cap. Once a tank reaches it, the mega aura loops
						// through 8 frames at 100 ms each.
						if (m_tank[i].m_nAnger >= 250) {
							mSprite.DrawSprite(c, 96, sx, sy, 0, 0, m_tank[i].m_nMegaFrame);
							m_tank[i].m_nMegaFrameTime -= passed;
							if (m_tank[i].m_nMegaFrameTime <= 0) {
								m_tank[i].m_nMegaFrameTime += 100;
								m_tank[i].m_nMegaFrame++;
								if (m_tank[i].m_nMegaFrame >= 8) {
									m_tank[i].m_nMegaFrame = 0;
								}
							}
						}
					}
					if (m_tank[i].m_nShield > 0 || m_tank[i].m_nShieldCount > 0) {
						int w, h;
						if (m_tank[i].m_nShieldCount > 0) {
							// The shield count goes down toward 1, so the image index rises:
							// counts 20..17 pick image 0, and 4..1 pick image 4. A count above 20
							// gives a negative index.
							int nCount = (20 - m_tank[i].m_nShieldCount) / 4;
							w = rm.GetBitmapWidth("eff/eff_shield" + nCount + ".png");
							h = rm.GetBitmapHeight("eff/eff_shield" + nCount + ".png");
							rm.drawBitmap(c, "eff/eff_shield" + nCount + ".png", sx - w / 2, sy - h * 3 / 4, 0);

							// On the last shield count a non-absolute shield is cleared here, as
							// the draw itself ends it.
							if (m_tank[i].m_nShieldCount == 1 && !m_tank[i].m_bAbsShield) {
								m_tank[i].m_nShield = 0;
								m_tank[i].m_bUseShield = false;
							}
						} else {
							// Frame 3 draws nothing, which leaves a blank beat in the five-frame
							// cycle.
							if (m_tank[i].m_nShieldFrame == 0) {
								rm.drawBitmap(c, "eff/shield2.png", sx - 15, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 1) {
								rm.drawBitmap(c, "eff/shield1.png", sx - 30, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 2) {
								rm.drawBitmap(c, "eff/shield0.png", sx - 47, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 4) {
								rm.drawBitmap(c, "eff/shield0.png", sx + 37, sy - 46, 1);
							} else if (m_tank[i].m_nShieldFrame == 5) {
								rm.drawBitmap(c, "eff/shield1.png", sx + 22, sy - 46, 1);
							}
							m_tank[i].m_nShieldFrameTime -= passed;
							if (m_tank[i].m_nShieldFrameTime <= 0) {
								m_tank[i].m_nShieldFrameTime += 150;
								m_tank[i].m_nShieldFrame++;
								if (m_tank[i].m_nShieldFrame >= 5) {
									m_tank[i].m_nShieldFrame = 0;
								}
							}
						}
					}
					if (m_tank[i].m_nPoisonCount > 0) {
						// The poison cycle has five frames, but only frames 0..2 draw, so frames 3
						// and 4 show nothing.
						if (m_tank[i].m_nPoisonFrame == 0) {
							rm.drawBitmap(c, "eff/poison2.png", sx - 22, sy - 155, 0);
						}
						if (m_tank[i].m_nPoisonFrame == 1) {
							rm.drawBitmap(c, "eff/poison1.png", sx - 20, sy - 175, 0);
						}
						if (m_tank[i].m_nPoisonFrame == 2) {
							rm.drawBitmap(c, "eff/poison0.png", sx - 18, sy - 165, 0);
						}
						m_tank[i].m_nPoisonFrameTime -= passed;
						if (m_tank[i].m_nPoisonFrameTime <= 0) {
							m_tank[i].m_nPoisonFrameTime += 220;
							m_tank[i].m_nPoisonFrame++;
							if (m_tank[i].m_nPoisonFrame >= 5) {
								m_tank[i].m_nPoisonFrame = 0;
							}
						}
					}
					if (m_tank[i].m_nEmp > 0) {
						int w, h;
						w = rm.GetBitmapWidth("eff/emp" + m_tank[i].m_nEmpFrame + ".png");
						h = rm.GetBitmapHeight("eff/emp" + m_tank[i].m_nEmpFrame + ".png");
						rm.drawBitmap(c, "eff/emp" + m_tank[i].m_nEmpFrame + ".png", sx - w / 2, sy - h + 4, 0);
						m_tank[i].m_nEmpFrameTime -= passed;
						if (m_tank[i].m_nEmpFrameTime <= 0) {
							m_tank[i].m_nEmpFrameTime += 150;
							m_tank[i].m_nEmpFrame++;
							if (m_tank[i].m_nEmpFrame >= 5) {
								m_tank[i].m_nEmpFrame = 0;
							}
						}
					}
					// Tanks in state 1 show no pet, HP bar, name or speech. The word timer below
					// also runs only here, so a state-1 tank never advances out of state 1 through
					// it.
					if (m_tank[i].m_nState != 1) {
						// ペット
						if (m_tank[i].m_nPetNo > 0) {
							int petX = m_tank[i].m_nPetX - m_nMapX;
							int petY = m_tank[i].m_nPetY + m_nMapY;
							if (m_tank[i].m_nPetState == 2) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 0, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							} else if (m_tank[i].m_nPetState == 3) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 1, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							} else if (m_tank[i].m_nPetState == 4) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 2, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							}
							m_tank[i].m_nPetFrameTime -= passed;
							if (m_tank[i].m_nPetFrameTime <= 0) {
								m_tank[i].m_nPetFrameTime += 150;
								m_tank[i].m_nPetFrame++;
								if (m_tank[i].m_nPetFrame >= m_tank[i].m_nPetMaxFrame) {
									if (m_tank[i].m_nPetState == 4) {
										m_tank[i].m_nPetState = 2;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 0, 0);
									} else if (m_tank[i].m_nPetState == 2 && rm.Rand(100) < 30) {
										m_tank[i].m_nPetState = 3;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 1, 0);
									} else {
										m_tank[i].m_nPetState = 2;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 0, 0);
									}
								}
							}
						}

						int w, h;
						w = rm.GetBitmapWidth("hp_bg.png");
						h = rm.GetBitmapHeight("hp_bg.png");
						int x = sx - w / 2;
						int y;
						// The HP bar sits above the tank's drawn height. For types 0..11 the
						// height comes from TANK_HEIGHT, and other types use a fixed height per
						// type. A type with no entry puts the bar at a fixed screen y of 60.
						if (m_tank[i].m_nType <= 11) {
							y = sy - TANK_HEIGHT[m_tank[i].m_nType] - h;
						} else if (m_tank[i].m_nType == 105) {
							y = sy - 36 - h;
						} else if (m_tank[i].m_nType == 104) {
							y = sy - 73 - h;
						} else if (m_tank[i].m_nType == 106) {
							y = sy - 53 - h;
						} else if (m_tank[i].m_nType == 107) {
							y = sy - 40 - h;
						} else if (m_tank[i].m_nType == 108) {
							y = sy - 71 - h;
						} else if (m_tank[i].m_nType == 109) {
							y = sy - 73 - h;
						} else if (m_tank[i].m_nType == 117) {
							y = sy - 47 - h;
						} else if (m_tank[i].m_nType == 110) {
							y = sy - 66 - h;
						} else if (m_tank[i].m_nType == 112) {
							y = sy - 65 - h;
						} else if (m_tank[i].m_nType == 113) {
							y = sy - 50 - h;
						} else if (m_tank[i].m_nType == 114) {
							y = sy - 68 - h;
						} else if (m_tank[i].m_nType == 115) {
							y = sy - 68 - h;
						} else {
							y = 60;
						}

						rm.drawBitmap(c, "hp_bg.png", x, y, 0);
						int nHp = m_tank[i].m_nHp;
						int nMaxHp = m_tank[i].m_nMaxHp;

						// Both values are clamped to at least 1, so a dead tank still shows a
						// sliver and a zero max HP cannot divide by zero. For example, with a
						// gauge 120 wide, HP 30 of 60 gives 60 * 30 / 60 = 30 pixels.
						if (nHp < 1) {
							nHp = 1;
						}
						if (nMaxHp < 1) {
							nMaxHp = 1;
						}
						int nValue = (rm.GetBitmapWidth("hp_gauge.png") / 2) * nHp / nMaxHp;
						if (nValue > 0) {
							rm.drawBitmap(c, "hp_gauge.png", x + 3, y + 3, 0, 0, nValue, 6);
						}
						// The anger bar uses the right half of hp_gauge.png, starting at source x
						// 58. With a gauge 120 wide, anger 125 gives 60 * 125 / 250 = 30 pixels.
						nValue = (rm.GetBitmapWidth("hp_gauge.png") / 2) * (m_tank[i].m_nAnger) / 250;
						if (nValue > 0) {
							// The anger term counts draws, so at full anger the white flash
							// switches every two draws.
							if (m_tank[i].m_nAnger >= 250 && m_nAngerTerm / 2 % 2 == 1) {
								rm.drawRectAlpha(x + 2, y + 10, 60, 8, 255, 255, 255, 255);
							}
							rm.drawBitmap(c, "hp_gauge.png", x + 3, y + 11, 58, 0, nValue, 6);
							m_nAngerTerm++;
						}
						y -= 24;

						if (m_nGameMode == 3) {
							if (i != m_nMyTurn) {
								view.getGameMode();
							}

							if (m_player[i].m_nHoching > 0) {
								if (m_nHoching == 0) {
									if (view.getGameMode() == 0 || i == m_nMyTurn)
										rm.draw("common/grade/" + m_player[i].m_nUserGrade + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
								} else {
									rm.draw("common/hoching/" + (m_player[i].m_nHoching - 1) + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
								}
							} else {
								if (view.getGameMode() == 0 || i == m_nMyTurn)
									rm.draw("common/grade/" + m_player[i % 2].m_nUserGrade + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
							}
							rm.drawString(c, m_tank[i].m_sName, x + 2, y + 1, 0, Color.BLACK, 20);
							// Names are white for the viewer's own team and red for the other
							// team, with a black copy offset one pixel as a shadow.
							if (m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam) {
								rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.WHITE, 20);
							} else {
								rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.RED, 20);
							}
						} else {
							rm.drawString(c, m_tank[i].m_sName, x + 2, y + 1, 0, Color.BLACK, 20);
							rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.WHITE, 20);
						}

						if (m_nTurn == i) {
							y -= 28;
							mSprite.DrawSprite(null, 300, sx, y + 20, 0, 0, m_nGiCursorFrame);
							m_nGiCursorTime -= passed;
							if (m_nGiCursorTime <= 0) {
								// Resetting the timer to 60 drops any overshoot. The cursor frame
								// may equal the max frame before it wraps to 0.
								m_nGiCursorTime = 60;
								m_nGiCursorFrame++;
								if (m_nGiCursorFrame > m_nGiCursorMaxFrame) {
									m_nGiCursorFrame = 0;
								}
							}
						}

						if (m_tank[i].m_nWordType > -1 && m_tank[i].m_nWordCount > 0) {
							// The word index is the type times 10 plus the word, so type 3, word 7
							// gives 37. Indexes 37, 38 and 46 are always drawn on a single line.
							int nWord = m_tank[i].m_nWordType * 10 + m_tank[i].m_nWord;
							w = rm.GetBitmapWidth("word_bg.png");
							if (m_tank[i].m_nDir > 0) {
								x = sx - 20;
								y = sy - 120;
								rm.drawBitmap(c, "word_bg.png", x, y, 0);
							} else {
								x = sx - w - 20;
								y = sy - 120;
								rm.drawBitmap(c, "word_bg.png", x, y, 1);
							}
							if (nWord == 37 || nWord == 38 || nWord == 46) {
								rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
							} else {
								// Words longer than five characters are split at the first space
								// onto two lines. A leading space (pos 0) or no space keeps the
								// word on one line.
								if (sWords[nWord].length() > 5) {
									int pos;
									pos = sWords[nWord].indexOf((char) 32);
									if (pos > 0) {
										rm.drawString(c, sWords[nWord].substring(0, pos), x + w / 2, y + 8, 1, Color.BLACK, 18);
										rm.drawString(c, sWords[nWord].substring(pos + 1), x + w / 2, y + 30, 1, Color.BLACK, 18);
									} else {
										rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
									}
								} else {
									rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
								}
							}
						}
						// When the count passes its max, the speech ends. A state-1 tank is then
						// moved to state 0 with 13 frames.
						m_tank[i].m_nWordFrameTime -= passed;
						if (m_tank[i].m_nWordFrameTime <= 0) {
							m_tank[i].m_nWordFrameTime += 100;
							m_tank[i].m_nWordCount++;
							if (m_tank[i].m_nWordCount > m_tank[i].m_nWordCountMax) {
								m_tank[i].m_nWordType = -1;
								if (m_tank[i].m_nState == 1) {
									m_tank[i].m_nFrame = 0;
									m_tank[i].m_nMaxFrame = 13;
									m_tank[i].m_nState = 0;
								}
							}
						}
					}
				}
			}
		}

		// Every 3000 ms this switches between showing the grade and showing the title for players
		// who have a title.
		m_nHochingTime -= passed;
		if (m_nHochingTime <= 0) {
			m_nHochingTime += 3000;
			m_nHoching = m_nHoching == 0 ? 1 : 0;
		}
	}
}
