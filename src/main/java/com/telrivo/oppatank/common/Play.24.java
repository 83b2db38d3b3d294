package com.telrivo.oppatank.common;

import com.telrivo.oppatank.util.ResourceManager;

public class Play {
	private boolean m_bStateMoving = false;

	private Tank m_cptank;

	private int m_nAiStatus;
	private int m_nAiMoveDir;
	private int m_nAiMoveCount;
	private int m_nAiMoveMode;
	private int m_nTurnCount;
	private int m_nCpMvDir;
	private int m_nFindAngle;
	private long m_nDistMin;
	private int m_nGapX;

	private int m_nGapY;
	private int m_nTurn;
	private int m_nMyTurn;
	private int m_nStory;
	private int m_nMapno;
	private int m_nResult;
	private int m_nPlayStatus;
	private int m_nAiFireDir;
	private boolean m_bIsLvup = false;
	private boolean m_bIsStoryClear = false;
	private int m_nHellmode;
	private int m_nTouchX, m_nTouchY;
	private boolean m_bBoast = false;

	int[] TANK_HP = { 410, 350, 380, 350, 380, 410, 350, 380, 380, 410, 480, 200 };
	int[] TANK_MOVE = { 220000, 200000, 240000, 180000, 280000, 160000, 280000,
			160000, 200000, 200000, 280000, 160000 };
	/**
	 * Firing-angle limits per tank type, same indexing as TANK_HP; getTankFireAng reports max
	 * minus min, e.g. type 0 gives 60 - 20 = 40.
	 */
	int[] Tank_FireAngleMin = { 20, 21, 20, 15, 20, 1, 20, 31, 10, 10, 1, 1 };
	int[] Tank_FireAngleMax = { 60, 69, 60, 75, 40, 89, 40, 61, 70, 70, 89, 89 };
	/**
	 * First index picks the bomb kind (0 or 1, as m_nBombKind selects in drawWeaponToast), second
	 * the tank type; the same layout holds for BOMB_RANGE.
	 */
	int[][] BOMB_POWER = { { 60, 65, 18, 25, 45, 60, 50, 70, 60, 55, 25, 50 },
			{ 28, 30, 25, 45, 18, 50, 80, 50, 80, 50, 45, 50 } };
	int[][] BOMB_RANGE = { { 110, 115, 90, 90, 75, 120, 120, 110, 110, 105,
			110, 60 }, { 70, 70, 70, 90, 36, 70, 60, 90, 70, 100, 70, 60 } };

	private long m_lLoadTime;
	private int m_nLoadFrame;
	private boolean m_bLoadNext;
	private String m_sNextState;
	private boolean m_bBossReward;
	private boolean m_bDrawResult;
	private boolean m_bDrawHell;
	private long m_lHellTime;
	private int m_nHellFrame;
	private int m_nResultTime;
	private int m_nShowCnt;
	private int m_nResultStep;
	private int m_nRealExp;
	private int m_nDisplayExp;
	private int m_nRealTotalExp;
	private int m_nRealGold;
	private int m_nDisplayGold;
	private int m_nRealWinPoint;
	private int m_nDisplayWinPoint;
	private int m_nDisplayPetbonus;
	private int m_nDisplayLevelbonus;
	private boolean m_bDrawCeremony;
	private int m_nCeremonyNum;
	private int m_nBossCardAni;
	private int m_nBossCardAlpha;
	private long m_lBossCardTime;
	private int m_nBossCardY;
	private int m_nBossCardNum;
	public boolean m_bPause;

	public long m_lWToastTime;
	public int m_nWToastAlpha;
	public boolean m_bWToast;
	public String[] m_sWName;
	private Tank[] m_tank;
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	private Boss m_boss;

	public void setResultStart(int score, int levelbonus, int gold, int expr,
			int totalexp, byte level, byte isLvup, int petbonus) {
		int cnt;
		m_nResultStep = 0;
		m_nResultTime = 100;
		m_nRealExp = expr;
		m_nDisplayExp = 0;
		// A negative totalexp keeps the earlier total.
		if (totalexp >= 0)
			m_nRealTotalExp = totalexp;
		m_nRealGold = gold;
		m_nDisplayGold = 0;
		m_nRealWinPoint = score;
		m_nDisplayWinPoint = 0;
		m_nDisplayLevelbonus = levelbonus;
		m_nDisplayPetbonus = petbonus;
		view.setLvup(level, true);
		m_bDrawResult = true;

		if (isLvup == 1) {
			// Touches eight level-up frames and six fire frames so they are loaded before the
			// result screen draws them.
			for (cnt = 0; cnt < 8; cnt++) {
				rm.GetBitmapHeight("result/lvup/" + cnt + ".png");
				if (cnt < 6) // fire.png
					rm.GetBitmapHeight("result/lvup/fire" + cnt
							+ ".png");
			}
			rm.GetBitmapHeight("result/lvup/lvup.png");
			m_bIsLvup = true;
		}
		// The story counts as cleared only on a win at story 40 or later in game mode 3.
		if (m_nResult == 1 && m_nStory >= 40
				&& view.getGameMode() == 3)
			m_bIsStoryClear = true;
		if (m_nResult == 1)
			rm.PlayMusic("win", save.m_nBgmVol, 0);
		else
			rm.PlayMusic("lose", save.m_nBgmVol, 0);

	}

	public void setNextState(String nextState) {
		m_bLoadNext = true;
		m_lLoadTime = 0;
		m_nLoadFrame = 0;
		m_sNextState = nextState;
	}

	/**
	 * Frames advance every 70 ms: frame 1 shows the loading screen and frame 3 switches state, so
	 * the loading screen gets drawn at least once before the switch.
	 */
	public void drawLoading(long passed) {
		m_lLoadTime -= passed;
		if (m_lLoadTime <= 0) {
			m_lLoadTime = 70;
			m_nLoadFrame++;
			if (m_nLoadFrame == 1) {
				view.showLoading();
			} else if (m_nLoadFrame == 3) {
				// "QUICK" is not a state name; it starts a quick battle instead.
				if (m_sNextState.equals("QUICK"))
					view.QuickBattle();
				else
					view.nextState(m_sNextState);
			}
		}
	}

	public void setBossReward() {
		int tempReward;
		final int rewardCounts[] = { 1, 2, 5 };
		final int rewardAmounts[] = { 1000, 1500, 2000, 3, 4, 5, 5, 3, 2 };
		tempReward = 0;
		m_bBossReward = true;
		m_nPlayStatus = 8;
		rm.StopMusic();
		tempReward = rm.Rand(3);
		if (save.rewardBossCard(m_boss.m_nNum))
			view.initRewardAni(1, 3, tempReward, m_boss.m_nNum / 3,
					4, 0, 3,
					m_boss.m_nNum);
		else {
			view.initRewardAni(1, 2, tempReward, m_boss.m_nNum / 3,
					4, 0);
		}
	}

	public void drawBossReward() {
		rm.drawRect(0, 0, 0, 190);
		rm.drawBitmap(null, "popup/reward.png", 140, 43, 0);
		if (view.ButtonTouched(286, 323, 229, 98, m_nTouchX, m_nTouchY))
			rm.drawBitmap(null, "popup/pop_c.png", 286, 323, 0);
	}

	public void setDrawHell() {
		// Starts the animation only while m_nHellFrame is below 19; drawHell leaves it at 20 when
		// done, so once it finishes it does not start again.
		if (m_nHellFrame < 19) {
			m_lHellTime = 0;
			m_nHellFrame = 0;
			m_bDrawHell = true;
		}
	}

	public void drawHell(long passed) {
		if (m_bDrawHell) {
			rm.draw("play/hellmode/" + m_nHellFrame + ".png", 200,
					179, 0, 2f, 0, 1);
			m_lHellTime -= passed;
			if (m_lHellTime <= 0) {
				m_lHellTime = 70;
				m_nHellFrame++;
				if (m_nHellFrame > 19)
					m_bDrawHell = false;
			}
		}
	}

	public void setCeremony() {
		view.initCeremony(m_nResult);
		m_nPlayStatus = 7;
	}

	public void drawCeremony(long passed) {
		rm.drawRect(0, 0, 0, 190);
		DrawAngerEffect(null, passed);
		rm.drawBitmap(null, "result/ceremony/pop.png", 15, 0, 0);
		rm.drawBitmap(null, "result/ceremony/" + m_nCeremonyNum
				+ ".png", 25, 60, 0);
		m_nShowCnt++;
		// The ceremony is shown for 57 draw calls, counted in calls rather than time.
		if (m_nShowCnt > 56) {
			m_bDrawCeremony = false;
			m_nPlayStatus = 7;
		}
	}

	private void initBossCard() {
		// Map numbers that hold a boss; a card's index in this list is its card slot, and
		// IsBosscardGet and initBossCard must use the same list.
		final int[] bossCard = { 4, 9, 14, 19, 23, 28, 33, 38, 39 };
		m_nBossCardAni = 0;
		m_nBossCardAlpha = 0;
		m_lBossCardTime = 0;
		m_nBossCardY = 30;
		// If m_nMapno is not listed, m_nBossCardNum keeps its previous value.
		for (int cnt = 0; cnt < 9; cnt++) {
			if (bossCard[cnt] == m_nMapno) {
				m_nBossCardNum = cnt;
			}
		}

	}

	public void drawBossCardAni(long passed) {
		String path = "boss/reward/";
		rm.drawRect(0, 0, 0, 190);
		if (m_nBossCardAni > 3) {
			rm.drawBitmap(null, path + "card"
					+ (m_nBossCardNum + 1) + ".png", 300, 61, 0);

			if (m_nBossCardAni > 5 && m_nBossCardAni < 10)
				rm.drawBitmap(null, path + "lighting"
						+ (m_nBossCardAni - 5) + ".png", 300, 61, 0);
			if (m_nBossCardAni > 4) {
				rm.drawBitmap(null, "popup/ok.png", 294, 371, 0);

				if (view.ButtonTouched(294, 371, 213, 77, m_nTouchX, m_nTouchY))
					rm.drawBitmap(null, "popup/pop_c.png", 283,
							358, 0);
			}
		}

		// Frames 0-2 show the closed card, frame 3 cross-fades into the card face, frame 4 slides
		// "get" up while fading it in, and frames 5-10 loop the lightning with "get" fading out.
		if (m_nBossCardAni < 3)
			rm.drawBitmap(null, path + "c" + m_nBossCardAni
					+ ".png", 290, 51, 0);
		else if (m_nBossCardAni < 4) {
			rm.drawBitmapAlpha(null, path + "c2.png", 290, 51, 255 - m_nBossCardAlpha);
			rm.drawBitmapAlpha(null, path + "card"
					+ (m_nBossCardNum + 1) + ".png", 300, 61, m_nBossCardAlpha);
		} else if (m_nBossCardAni < 5) {
			// m_nBossCardY runs 30 down to 0 here, so alpha rises from 255 - 240 = 15 up to 255.
			rm.drawBitmapAlpha(null, path + "get.png", 248,
					m_nBossCardY + 254, 255 - m_nBossCardY * 8);
		} else if (m_nBossCardY > 0)
			rm.drawBitmapAlpha(null, path + "get.png", 248, 254,
					m_nBossCardY);

		m_lBossCardTime -= passed;
		if (m_lBossCardTime <= 0) {
			m_lBossCardTime = 80;
			if (m_nBossCardAni < 3) {
				m_nBossCardAni++;
				if (m_nBossCardAni == 3) {
					m_nBossCardAlpha = 0;
				}
			} else if (m_nBossCardAni < 4) {
				m_nBossCardAlpha += 40;
				if (m_nBossCardAlpha > 255) {
					m_nBossCardAlpha = 255;
					m_nBossCardAni++;
					m_nBossCardY = 30;
				}
			} else if (m_nBossCardAni < 5) {
				if (m_nBossCardY > 0) {
					m_nBossCardY -= 6;
					if (m_nBossCardY <= 0) {
						// From here on m_nBossCardY is reused as the alpha of "get", dropping by
						// 40 each tick down to 0.
						m_nBossCardY = 255;
						m_nBossCardAni++;
						m_lBossCardTime = 100 * 3;
					}
				}
			} else {
				if (m_nBossCardY > 0) {
					m_nBossCardY -= 40;
					if (m_nBossCardY <= 0) {
						m_nBossCardY = 0;
					}
				}
				m_nBossCardAni++;
				// Loops the lightning back to frame 5 and holds for 600 ms.
				if (m_nBossCardAni > 10) {
					m_lBossCardTime = 100 * 6;
					m_nBossCardAni = 5;
				}
			}
		}
	}

	public void closeJarangPopup() {
		m_bBoast = false;
	}

	// true when the current map has a boss card that has not been collected yet
	public boolean IsBosscardGet() {
		final int[] bossCard = { 4, 9, 14, 19, 23, 28, 33, 38, 39 };

		for (int bossCount = 0; bossCount < 9; bossCount++) {
			if (bossCard[bossCount] == m_nMapno) {
				if (save.m_nBossCard[bossCount] < 1)
					return true;
				else
					return false;
			}
		}

		return false;
	}

	/**
	 * Replaces the tables by reference; all arrays must be indexed by tank type just like the
	 * defaults.
	 */
	public void setTankBalance(int[] ihp, int[] imove, int[] iangmin,
			int[] iangmax, int[][] ipower, int[][] irange) {
		TANK_HP = ihp;
		TANK_MOVE = imove;
		Tank_FireAngleMin = iangmin;
		Tank_FireAngleMax = iangmax;
		BOMB_POWER = ipower;
		BOMB_RANGE = irange;
	}

	public int getHellmode() {
		return m_nHellmode;
	}

	/**
	 * Starts at a random slot and scans all 9 in wrap-around order, returning the first collected
	 * card, or -1 when none are collected.
	 */
	public int getDarkCard() {
		int ret = -1;
		int tmpcard = rm.Rand(9);
		for (int n = 0; n < 9; n++) {
			if (save.m_nBossCard[(tmpcard + n) % 9] > 0) {
				ret = (tmpcard + n) % 9;
				break;
			}
		}
		return ret;
	}

	public void setPause() {
		// Pause is ignored once play status reaches 7 (ceremony) or later.
		if (getPlayStatus() < 7)
			m_bPause = true;
	}

	public void restartGame() {
		if (view.getGameMode() != 3)
			view.showLoading();
		view.nextState("RESTART");
		m_nPlayStatus = 2;
	}

	public void setStateMoveFalse() {
		m_bStateMoving = false;
	}

	public int getMyStoryTank() {

		return m_tank[0].m_nType;
	}

	public int getCurBossNum() {

		return m_boss.m_nNum;
	}

	public boolean isStoryClear() {

		return m_bIsStoryClear;
	}

	public int getTankDef(int num) {

		int ret = TANK_HP[num];

		return ret;
	}

	public int getTankMov(int num) {

		int ret = TANK_MOVE[num];

		return ret;
	}

	public int getTankFireAng(int num) {

		int ret = Tank_FireAngleMax[num] - Tank_FireAngleMin[num];

		return ret;
	}

	public void drawWeaponToast(long passed) {
		rm.drawBitmapAlpha(null, "word_bg2.png", 14, 345,
				m_nWToastAlpha);
		// m_sWName holds two names per tank type: the even entry for bomb kind 0 and the odd one
		// for other kinds.
		if (m_tank[m_nTurn].m_nBombKind == 0)
			rm.drawStringAlpha(null,
					m_sWName[m_tank[m_nTurn].m_nType * 2], 70, 353, 1,
					0xff000000, m_nWToastAlpha, 18);
		else
			rm.drawStringAlpha(null,
					m_sWName[m_tank[m_nTurn].m_nType * 2 + 1], 70, 353, 1,
					0xff000000, m_nWToastAlpha, 18);
		if (m_bWToast) {
			if (m_lWToastTime > 0) {
				m_lWToastTime -= passed;
				// Fades in 40 alpha steps per call while time remains, then fades out and clears
				// m_bWToast.
				if (m_nWToastAlpha < 255) {
					m_nWToastAlpha += 40;
					if (m_nWToastAlpha > 255)
						m_nWToastAlpha = 255;
				}
			} else {
				if (m_nWToastAlpha > 0) {
					m_nWToastAlpha -= 40;
					if (m_nWToastAlpha < 0) {
						m_nWToastAlpha = 0;
						m_bWToast = false;
					}
				} else {
					m_nWToastAlpha = 0;
					m_bWToast = false;
				}
			}
		}
	}

	public void setWeaponToast() {
		m_lWToastTime = 100 * 15;
		m_bWToast = true;
	}

	class AiFireSearch extends Thread {

		@Override
		public void run() {
			long[] tank_pow;
			Tank tank, cptank;

			tank = m_tank[m_nTurn];
			cptank = m_cptank;
			// Runs on its own thread until some step moves m_nAiStatus off 1; the fields it reads
			// and writes are shared with the game thread without locking.
			while (m_nAiStatus == 1) {
				tank_pow = FindPower(cptank, m_nGapX, m_nGapY);
				// Keeps the candidate with the smallest miss distance; m_nDistMin has to be reset
				// before the search starts or older results win.
				if (tank_pow[1] < m_nDistMin) {
					m_nFindAngle = cptank.m_nFireAngle;
					cptank.m_nFindPower = (int) tank_pow[0];
					m_nDistMin = tank_pow[1];
				}

				// When the angle sweep reports 1, this direction is exhausted: fire if any power
				// was found, else try the other facing once, then fall back to moving or to a
				// default shot.
				if (SetFireAngle(cptank, 2) == 1) {

					m_nAiFireDir++;
					if (cptank.m_nFindPower != -1) {
						m_nAiStatus = 6;
						m_nAiMoveMode = 0;
						break;
					} else if (m_nAiFireDir == 1) {
						ChangeTankDir(cptank);
						// After turning, the sweep restarts from the end of the range that matches
						// the new facing.
						cptank.m_nFireAngle = (cptank.m_nDir == 1 ? cptank.m_nMinFireAngle
								: cptank.m_nMaxFireAngle);
						SetFireAngle(cptank, 0);
					} else if (m_nAiMoveDir == -1) {
						CopyTank(cptank, tank);
						m_nCpMvDir = (tank.m_nX > m_tank[m_nMyTurn].m_nX) ? 1
								: -1;
						m_nAiStatus = 2;
						break;
					} else if (m_nAiMoveDir == 2) {
						if (cptank.m_nVirtualPower > 0) {
							if (tank.m_nDir != cptank.m_nVirtualDir) {
								ChangeTankDir(tank);
							}
							tank.m_nFireAngle = cptank.m_nVirtualAngle;
							tank.m_nFindPower = cptank.m_nVirtualPower;
						} else {
							if (tank.m_nX > m_tank[m_nMyTurn].m_nX
									&& tank.m_nDir != -1) {
								ChangeTankDir(tank);
							} else if (tank.m_nX < m_tank[m_nMyTurn].m_nX
									&& tank.m_nDir != 1) {
								ChangeTankDir(tank);
							}
							int ang;
							// With no virtual shot, aims at 45 degrees relative to the ground
							// slope, mirrored for a left-facing tank, at fixed power 46.
							if (tank.m_nDir > 0)
								ang = 45 - tank.m_nAngle;
							else
								ang = -45 - tank.m_nAngle;
							tank.m_nFireAngle = ang;
							SetFireAngle(tank, 0);
							tank.m_nFindPower = 46;
						}
						m_nAiStatus = 7;
						m_nAiMoveMode = 0;
						break;
					} else {
						// Rounds m_nAiMoveCount - 1 down to a multiple of 4, e.g. 10 becomes 8 and
						// 4 becomes 0; 0 becomes -4, since the shift keeps the sign.
						m_nAiMoveCount = ((m_nAiMoveCount - 1) >> 2) << 2;
						CopyTank(cptank, tank);
						m_nAiStatus = 2;
						break;
					}
				}

				// A precomputed virtual shot ends the search early while the tank's turn count
				// stays under 10999.
				if (tank.m_nTurnCount < 10999 && tank.m_nVirtualPower > 0) {
					tank.m_nFireAngle = tank.m_nVirtualAngle;
					tank.m_nFindPower = tank.m_nVirtualPower;
					m_nAiStatus = 7;
					m_nAiMoveMode = 0;
					break;
				}
			}
		}
	}
}
