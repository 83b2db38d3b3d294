package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

import java.util.concurrent.Semaphore;

public class Play {
	int[][] BOMB_POWER = {{60,65,18,25,45,60,50,70,60,55,25,50}, {28,30,25,45,18,50,80,50,80,50,45,50}};
	int[][] BOMB_RANGE = {{110,115,90,90,75,120,120,110,110,105,110,60}, {70,70,70,90,36,70,60,90,70,100,70,60}};
	
	private int m_nPlayStatus;				// プレイステータス
	private int m_nDamageY;					// ダメージ表示位置
	private double m_nDamageAlpha;			// ダメージα値
	private int m_nHitCount;				// ヒットジャッジカウント
	private int[] m_nHitJudge;				// ヒットジャッジ
	private int[] m_nHitFrame;				// ヒットジャッジフレーム
	private double[] m_nHitScale;			// ヒットジャッジ拡大率
	private double[] m_nHitAlpha;			// ヒットジャッジα値
	private boolean m_bTutorial;			// チュートリアルモード
	
	private int m_nTankNum;
	private int m_nTurn;
	private int m_nGameMode;
	private int m_nMoveDir;					// 戦車移動方向（-1:左,1:右）
	private int m_nFireStatus;				// ファイアステータス
	private int m_nSmokeKind;				// 煙の種類
	private int m_nMapHeight, m_nMapWidth;	// マップ情報
	private int m_nUseItem;					// 使用アイテム
	private int m_nBombAccuracy;			// 弾の命中精度
	private int m_nBombAccuracyMax;			// 弾のブレ幅
	private int m_nBombId, m_nBombType;		// 弾情報
	private int m_nAiStatus;				// 対コンピュータ装備ステータス
	private int m_nShake;					// 画面揺らし
	private int m_nChangeTank;              // 交代する戦車番号
	private Bitmap m_bmpMap;                // マップ画像
	private Bitmap m_bmpBoss;               // ボス画像

	private boolean m_bAngerMode;			// 怒りモード
	private ItemBox[] m_itembox;
	private Tank[] m_tank;
	private Flame[] m_flame;
	private Mine[] m_mine;
	private SzSprite mSprite;
	private ResourceManager rm;
	private SaveData save;
	private Boss m_boss;                    // ボス

	Semaphore mSemaphore;

	// 対コンピュータ装備行動
	void ActOpTank(Tank mp, Tank op) {
		switch (m_nAiStatus) {
		case 5:                     // item
			UseItem(m_nUseItem);
			m_nAiStatus = 0;
			break;
		case 6:                     // move
			// The computer tank steps toward the opponent's x and, on arrival, stops, faces the
			// same way and ends the move.
			if (mp.m_nX != op.m_nX) {
				if (mp.m_nX < op.m_nX) {
					m_nMoveDir = 1;
				} else if (mp.m_nX > op.m_nX) {
					m_nMoveDir = -1;
				}
			} else {
				m_nMoveDir = 0;
				mp.m_nState = 2;
				mp.m_nFrame = 0;
				mp.m_nMaxFrame = mSprite.GetMaxFrame(mp.m_nType, 0, 0);
				if (mp.m_nDir != op.m_nDir) {
					ChangeTankDir(mp);
				}
				m_nAiStatus = 0;
				rm.StopSound();
			}
			// Falling below the map bottom kills the tank and moves play to status 5.
			if (COOR(mp.m_nY) >= m_nMapHeight) {	// 死亡
				if (m_nGameMode == 3) {
				}
				mp.m_nHp = 0;
				mp.m_nState = 0;
				m_nPlayStatus = 5;
			}
			break;
		case 7:                     // fire
			// The fire step copies the opponent's power, angle and bomb kind before firing.
			mp.m_nAttackPower = op.m_nAttackPower;
			mp.m_nFireAngle = op.m_nFireAngle;
			mp.m_nBombKind = op.m_nBombKind;
			m_nFireStatus = 2;
			m_nAiStatus = 0;
			break;
		default:
			break;
		}
	}

	// 煙設置
	void SetSmoke(Bomb bomb, boolean new_smoke, boolean pixel_order) {
		for (int i = 0; i < bomb.m_Smoke.length; i++) {
			if (bomb.m_Smoke[i].m_nState >= 0) {
				bomb.m_Smoke[i].m_nFrame = 0;
				bomb.m_Smoke[i].m_nState++;
				if (m_nSmokeKind == 79) {
					if (bomb.m_Smoke[i].m_nState >= 10) {
						bomb.m_Smoke[i].m_nState = -1;
					}
				} else {
					// Regular smoke skips states 2, 4 and 6, so it moves 1, 3, 5, 7 and onward and
					// ends at 12; smoke kind 79 runs every state and ends at 10.
					if (bomb.m_Smoke[i].m_nState == 1 || bomb.m_Smoke[i].m_nState == 3 || bomb.m_Smoke[i].m_nState == 5) {
						bomb.m_Smoke[i].m_nState++;
					}
					if (bomb.m_Smoke[i].m_nState >= 12) {
						bomb.m_Smoke[i].m_nState = -1;
					}
				}
			}
		}
		if (new_smoke) {
			// Eight smoke slots are reused in turn, so a new puff takes over the oldest slot.
			bomb.m_Smoke[bomb.m_nSmkRotate].m_nState = 1;
			bomb.m_Smoke[bomb.m_nSmkRotate].m_nFrame = 0;
			// With pixel order the stored previous position is turned to pixel units before it is
			// saved.
			if (pixel_order) {
				bomb.m_Smoke[bomb.m_nSmkRotate].m_nX = COOR(bomb.m_nPrevX);
				bomb.m_Smoke[bomb.m_nSmkRotate].m_nY = COOR(bomb.m_nPrevY);
			} else {
				bomb.m_Smoke[bomb.m_nSmkRotate].m_nX = bomb.m_nPrevX;
				bomb.m_Smoke[bomb.m_nSmkRotate].m_nY = bomb.m_nPrevY;
			}
			bomb.m_nSmkRotate++;
			if (bomb.m_nSmkRotate >= 8) {
				bomb.m_nSmkRotate = 0;
			}
		}
	}

	// ボムトレースライン
	int[] CollisionBomb(Bomb bomb, int x, int y) {
		Line trace_line = new Line();
		int ret = 0;
		long dist = 0L;
		long dist_min = -1;
		int[] xret = new int[3];
		m_nChangeTank = -1;

		MakeLine(trace_line, COOR(bomb.m_nPrevX), COOR(bomb.m_nPrevY), COOR(bomb.m_nX), COOR(bomb.m_nY));
		trace_line.m_nLx = trace_line.m_nInitX;
		trace_line.m_nLy = trace_line.m_nInitY;
		// Steps the trace one pixel at a time from the previous to the current bomb position, so
		// fast bombs cannot skip over thin ground or tanks.
		while (trace_line.m_nDestX != trace_line.m_nLx || trace_line.m_nDestY != trace_line.m_nLy) {
			FindNextLinePos(trace_line);
			// これらのアイテム使用時は発射した戦車にも当たる
			if (m_nUseItem == 21 || m_nUseItem == 16) {
				bomb.m_nCnt = 1;
			} else {
				for (int i = 0; i < m_nTankNum; i++) {
					if (m_tank[i].m_nState != 0) {
						int ox = GetTankCenterX(m_tank[i]);
						int oy = GetTankCenterY(m_tank[i]);
						if (CollisionRP(COOR(ox) - m_tank[i].m_nWidth / 2,
								COOR(oy) - m_tank[i].m_nHeight / 2,
								m_tank[i].m_nWidth,
								m_tank[i].m_nHeight,
								trace_line.m_nLx, trace_line.m_nLy
								)) {
							// 発射直後は味方に当たらない
							if (bomb.m_nCnt <= 0 && bomb.m_nTeam == m_tank[i].m_nTeam) {
								continue;
							}
							if (m_boss.m_bMode && m_nTurn > 0 && bomb.m_nTeam == m_tank[i].m_nTeam) {
								continue;
							}
							long[] xxx = NearestPosLP(bomb.m_nPrevX, bomb.m_nPrevY, bomb.m_nX, bomb.m_nY, ox, oy);
							dist = xxx[0];
							long tx, ty;
							tx = xxx[1];
							ty = xxx[2];
							// Among tanks the trace point touches, only the one nearest to the
							// flight segment counts, and its nearest point on the segment becomes
							// the hit position.
							if (dist_min < 0 || dist_min > dist) {      // 最短距離のみ生き残る
								dist_min = dist;
								m_nChangeTank = i;
								if (m_boss.m_bMode) {
									m_nChangeTank = -1;
								}
								x = (int) tx; y = (int) ty;
								ret = 2;
							}
						} else if (i == m_nTurn) {			// ボム発射した戦車はすり抜ける
							bomb.m_nCnt = 1;
						}
					}
				}
				// A tank hit ends the trace before the ground or boss test at that same point.
				if (ret == 2) {
					break;
				}
			}
			// 島に当たった
			if (IsPacked(trace_line.m_nLx, trace_line.m_nLy)) {
				x = REAL(trace_line.m_nLx);
				y = REAL(trace_line.m_nLy);
				ret = 1;
				break;
			}
			if (m_boss.m_bMode) {
				if (CollisionBoss(trace_line.m_nLx, trace_line.m_nLy)) {
					x = REAL(trace_line.m_nLx);
					y = REAL(trace_line.m_nLy);
					ret = 1;
					break;
				}
			}
		}
		// Result holds 0 for no hit, 1 for ground or boss, 2 for a tank, followed by the hit x and
		// y.
		xret[0] = ret; xret[1] = x; xret[2] = y;

		return xret;
	}

	// ボスとの当たり判定
	boolean CollisionBoss(int x, int y) {
		boolean ret = false;
		// Offsets that place each boss image in the map, indexed by the boss number.
		int[][] BossArea = {{193,-182},{-4,-48},{1236,-325},{830,-404},{1221,-111},{882,-198},{0,-297},{25,-389},{874,-288}};
		x -= BossArea[m_boss.m_nNum][0];
		y -= BossArea[m_boss.m_nNum][1];
		// The boss is only hit on turns at or below zero, and only on pixels of its image that are
		// not fully zero.
		if (m_bmpBoss != null && x >= 0 && y >= 0 && x < m_bmpBoss.getWidth() && y < m_bmpBoss.getHeight() && m_nTurn <= 0) {
			int color = m_bmpBoss.getPixel(x, y);
			if (color != 0) {
				ret = true;
			}
		}
		return ret;
	}

	// 爆発
	int ExplodeBomb(Bomb bomb, int x, int y, int shield_obj) {
		bomb.m_nState = 2;
		bomb.m_nFrame = 0;
		// アイテム4・26は別のフレームを使う
		if (m_nUseItem == 4 || m_nUseItem == 26) {
			bomb.m_nMaxFrame = mSprite.GetMaxFrame(74, 0, 0);
		} else {
			if (m_nBombId == 22) {
				bomb.m_nMaxFrame = 11;
			} else {
				bomb.m_nMaxFrame = mSprite.GetMaxFrame(m_nBombId + 54, 0, 0);
			}
		}
		bomb.m_nFrameTime = 10;
		bomb.m_nCnt = 0;
		bomb.m_nX = x; bomb.m_nY = y;
		int bomb_range = GetRange(bomb);
		int dmg = 0;
		int shield = 0;
		int tx = 0, ty = 0;
		// シールド有効
		for (int i = 0; i < m_nTankNum; i++) {
			if (m_tank[i].m_nState == 0) {
				continue;
			}
			tx = GetTankCenterX(m_tank[i]);
			ty = GetTankCenterY(m_tank[i]);
			dmg = (int) GetDistance(x - tx, y - ty);
			// The first living tank in range that still has a shield absorbs the whole blast, and
			// the method returns before any tank, mine, flame, box or ground is touched.
			if (dmg < REAL(bomb_range)) {
				if (m_tank[i].m_nShield > 0) {
					m_tank[i].m_bUseShield = true;
					m_tank[i].m_nShieldCount = 20;
					return 1;
				}
			}
		}

		int kill_count = 0;
		for (int i = 0; i < m_nTankNum; i++) {
			if (m_tank[i].m_nState != 0) {
				shield = 0;
				tx = GetTankCenterX(m_tank[i]);
				ty = GetTankCenterY(m_tank[i]);
				dmg = (int) GetDistance(x - tx, y - ty);
				// ダメージ計算
				if (dmg < REAL(bomb_range)) {
					// EMP爆弾
					if (shield_obj == 3) {
						m_tank[i].m_nEmp = 2;				// EMP状態
						m_tank[i].m_nEmpFrame = 0;
					} else {
						dmg = REAL(bomb_range) - dmg;
						// Damage falls off linearly from full power at the centre to zero at the
						// range edge; e.g. power 60, range edge 100 and distance 25 give 60*75/100
						// = 45.
						int tmpdmg = (int) Divide(GetPower(bomb) * dmg, REAL(bomb_range));
						// In tutorial mode tank 0 takes no damage.
						if (m_bTutorial && i == 0) {
							tmpdmg = 0;
						}
						m_tank[i].m_nHp -= tmpdmg;
						m_tank[i].m_nDamage += tmpdmg;
						m_tank[i].m_nShock = 20;
						m_tank[i].m_nDetectedCount = 0;
						m_nDamageY = 45;
						m_nDamageAlpha = 1.0;
						
						if (m_tank[m_nTurn].m_nType < 12) {
							// Judge is damage as a percentage of the shooter's full power for its
							// bomb kind and tank type; 70, 80 and 90 percent pick the three hit
							// ratings and shake strengths, e.g. 54 damage against power 60 is 90
							// and gives the top rating.
							int judge = tmpdmg * 100 / BOMB_POWER[m_tank[m_nTurn].m_nBombKind][m_tank[m_nTurn].m_nType];
							if (judge >= 90) {
								m_nHitJudge[m_nHitCount] = 0;
								m_nShake = 8;
							} else if (judge >= 80) {
								m_nHitJudge[m_nHitCount] = 1;
								m_nShake = 6;
							} else if (judge >= 70) {
								m_nHitJudge[m_nHitCount] = 2;
								m_nShake = 4;
							}
							if (judge >= 70) {
								m_nHitScale[m_nHitCount] = 0.2;
								m_nHitAlpha[m_nHitCount] = 1.0;
								m_nHitFrame[m_nHitCount] = 0;
								m_nHitCount++;
								// The hit judge slots form a ring of 40 entries, so the oldest
								// rating is overwritten once 40 are showing.
								m_nHitCount %= 40;
							}
						}
						// 毒ガス爆弾
						if ((m_nUseItem == 32 || m_nUseItem == 31) && tmpdmg > 0) {
							m_tank[i].m_nPoisonCount = 2;
							m_tank[i].m_nPoisonDamage = 20;
						}
						// Accuracy max at or below -100 means the bomb spread scales as a plain
						// percentage of closeness, otherwise as a share of accuracy max; the
						// largest value over all hit tanks is kept.
						if (m_nBombAccuracyMax <= -100) {
							shield = (int) Divide(dmg*100, REAL(bomb_range));
						} else {
							shield = (int) Divide(m_nBombAccuracyMax*dmg, REAL(bomb_range));
						}
						if (m_nBombAccuracy < shield) {
							m_nBombAccuracy = shield;
						}
						kill_count++;
					}
					// 氷爆弾
					if (m_nBombType == 10 && !m_boss.m_bMode) {
						m_tank[i].m_nIce = 2;
					}
					if (m_boss.m_bMode && i > 0) {
						m_boss.m_nState = 7;
						m_boss.m_nFrame = 0;
					}
					if (m_tank[i].m_nState != 1) {
						m_tank[i].m_nState = 7;
						m_tank[i].m_nFrame = 0;
						if (i > 0 && m_boss.m_bMode) {
							m_tank[i].m_nMaxFrame = 6;
						} else {
							if (m_tank[i].m_nType > 100) {
								m_tank[i].m_nMaxFrame = 6;
							} else {
								m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 4, 0);
							}
						}
						m_tank[i].m_nFrameTime = 10;
					}
					if (m_tank[i].m_nHp <= 0) {
						if (m_nGameMode == 3) {
							SetWords(m_nTurn, 4);	// 撃破
						}
						SetWords(i, 2);	// 爆死
					} else {
						if (m_nTurn != i) {
							SetWords(i, 0);	// ダメージ
						} else {
							SetWords(i, 1);	// 自爆
						}
					}
					if (save.m_nVibrate == true) {
						rm.Vibrate(300);
					}
				}
			}
		}
		// 地雷も吹き飛ぶ
		for (int i = 0; i < m_mine.length; i++) {
			if (m_mine[i].m_nState == 1) {
				tx = m_mine[i].m_nX;
				ty = m_mine[i].m_nY;
				dmg = (int) GetDistance(x - tx, y - ty);
				// Mines and flames use an inclusive range edge, while tanks and boxes need to be
				// strictly inside it.
				if (dmg <= REAL(bomb_range)) {
					m_mine[i].m_nState = 0;
				}
			}
		}
		// 火柱も吹き飛ぶ
		for (int i = 0; i < m_flame.length; i++) {
			if (m_flame[i].m_nState > 0) {
				tx = m_flame[i].m_nX;
				ty = m_flame[i].m_nY;
				dmg = (int) GetDistance(x - tx, y - ty);
				if (dmg <= REAL(bomb_range)) {
					m_flame[i].m_nState = 0;
				}
			}
		}
		// 怒りモード時は画面を揺らす
		if (m_bAngerMode) {
			m_nShake = 8;
		}
		// EMP爆弾
		if (shield_obj == 3) {
			return 2;
		}
		// チュートリアルモードは地面を削らない
		if (m_bTutorial) {
			return 1;
		}
		// 地面を削る
		if (shield_obj == 1 || shield_obj == 2 || m_nBombType == 3 || m_nBombType == 1 || m_nBombType == 5
				|| m_nBombType == 6 || m_nBombType == 12) {
			// The dig is centred about bomb_range*5/52 pixels above the impact point, and the
			// circle is 5/4 of the range; e.g. range 120 gives a 150-wide hole raised 11 pixels
			// (120/13=9, *5/4=11).
			DigMap(COOR(x), COOR(y) - bomb_range / 13 * 5 / 4, bomb_range * 5 / 4, bomb_range * 5 / 4);
		}
		// BOXに当たると壊れる
		for (int i = 0; i < 4; i++) {
			if (m_itembox[i].m_nState == 2) {
				dmg = (int) GetDistance(x - m_itembox[i].m_nX, y - m_itembox[i].m_nY);
				if (dmg < REAL(bomb_range)) {
					m_itembox[i].m_nState = 6;
					m_itembox[i].m_nCnt = 0;
				}
			}
		}
		return 1;
	}

	// 地雷の爆発
	boolean ExplodeMine(int x, int y) {
		boolean ret = false;
		int dmg;
		// Mines always use the blast table of kind 1, type 8, whatever the shooter carries.
		int range = BOMB_RANGE[1][8];
		int power = BOMB_POWER[1][8];

		for (int i = 0; i < m_nTankNum; i++) {
			if (m_tank[i].m_nState != 0) {
				int tx = GetTankCenterX(m_tank[i]);
				int ty = GetTankCenterY(m_tank[i]);
				dmg = (int) GetDistance(x - tx, y - ty);
				if (dmg < REAL(range)) {
					ret = true;
					// Here a shield protects only its own tank and other tanks in range still take
					// damage.
					if (m_tank[i].m_nShield > 0) {
						m_tank[i].m_bUseShield = true;
						m_tank[i].m_nShieldCount = 20;
					} else {
						dmg = REAL(range) - dmg;
						int tmpdmg = (int) Divide(power * dmg, REAL(range));
						m_tank[i].m_nHp -= tmpdmg;
						m_tank[i].m_nDamage += tmpdmg;
						m_tank[i].m_nShock = 20;
						m_tank[i].m_nDetectedCount = 0;
						m_nDamageY = 45;
						m_nDamageAlpha = 1.0;
						
						if (m_tank[m_nTurn].m_nType < 12) {
							int judge = tmpdmg * 100 / BOMB_POWER[m_tank[m_nTurn].m_nBombKind][m_tank[m_nTurn].m_nType];
							if (judge >= 90) {
								m_nHitJudge[m_nHitCount] = 0;
								m_nShake = 8;
							} else if (judge >= 80) {
								m_nHitJudge[m_nHitCount] = 1;
								m_nShake = 6;
							} else if (judge >= 70) {
								m_nHitJudge[m_nHitCount] = 2;
								m_nShake = 4;
							}
							if (judge >= 70) {
								m_nHitScale[m_nHitCount] = 0.2;
								m_nHitAlpha[m_nHitCount] = 1.0;
								m_nHitFrame[m_nHitCount] = 0;
								// Unlike ExplodeBomb this count is not wrapped at 40, so every
								// rating raised here moves it toward the array end.
								m_nHitCount++;
							}
						}
						if (m_tank[i].m_nState != 1) {
							m_tank[i].m_nState = 7;
							m_tank[i].m_nFrame = 0;
							m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 4, 0);
							m_tank[i].m_nFrameTime = 10;
						}
					}
				}
			}
		}
		if (ret && save.m_nVibrate == true) {
			rm.Vibrate(300);
		}
		return ret;
	}

	// 相手のトータルダメージを調べる
	int GetTotalDamage() {
		int ret = 0;

		for (int i = 0; i < m_nTankNum; i++) {
			// Adds up the damage of every tank other than the current shooter.
			if (m_nTurn != i) {
				ret += m_tank[i].m_nDamage;
			}
		}
		return ret;
	}

	// 戦車情報のコピー
	void CopyTank(Tank dstTank, Tank srcTank) {
		dstTank.m_nType = srcTank.m_nType;
		dstTank.m_nState = srcTank.m_nState;
		dstTank.m_nPrevState = srcTank.m_nPrevState;
		dstTank.m_nAiLevel = srcTank.m_nAiLevel;
		dstTank.m_nAngle = srcTank.m_nAngle;
		dstTank.m_nFireAngle = srcTank.m_nFireAngle;
		dstTank.m_nMinFireAngle = srcTank.m_nMinFireAngle;
		dstTank.m_nMaxFireAngle = srcTank.m_nMaxFireAngle;
		dstTank.m_nDestAngle = srcTank.m_nDestAngle;
		dstTank.m_nFrame = srcTank.m_nFrame;
		dstTank.m_nFrameTime = srcTank.m_nFrameTime;
		dstTank.m_nMaxFrame = srcTank.m_nMaxFrame;
		dstTank.m_nDir = srcTank.m_nDir;
		dstTank.m_bUseShield = srcTank.m_bUseShield;
		dstTank.m_nX = srcTank.m_nX;
		dstTank.m_nY = srcTank.m_nY;
		dstTank.m_nMove = srcTank.m_nMove;
		dstTank.m_nDestY = srcTank.m_nDestY;
		dstTank.m_nFallSpeed = srcTank.m_nFallSpeed;
		dstTank.m_nCount = srcTank.m_nCount;
		dstTank.m_nWaitCount = srcTank.m_nWaitCount;
		dstTank.m_nBombKind = srcTank.m_nBombKind;
		dstTank.m_nShield = srcTank.m_nShield;
		dstTank.m_nEmp = srcTank.m_nEmp;
		dstTank.m_nShock = srcTank.m_nShock;
		dstTank.m_nFlameDamage = srcTank.m_nFlameDamage;
		dstTank.m_nFlameNo = srcTank.m_nFlameNo;
		dstTank.m_nAttackPower = srcTank.m_nAttackPower;
		dstTank.m_nLastPower = srcTank.m_nLastPower;
		dstTank.m_nFindPower = srcTank.m_nFindPower;
		dstTank.m_nTurnCount = srcTank.m_nTurnCount;
		dstTank.m_nShieldFrame = srcTank.m_nShieldFrame;
		dstTank.m_nShieldCount = srcTank.m_nShieldCount;
		dstTank.m_nDetectedCount = srcTank.m_nDetectedCount;
		dstTank.m_nIce = srcTank.m_nIce;
		dstTank.m_nVirtualDir = srcTank.m_nVirtualDir;
		dstTank.m_nVirtualAngle = srcTank.m_nVirtualAngle;
		dstTank.m_nVirtualPower = srcTank.m_nVirtualPower;
	}

	// マップ削除
	void DigMap(int X0, int Y0, int Width, int Height) {
		try {
			// The semaphore keeps the map bitmap from being rebuilt as a texture while it is being
			// cut; an exception skips the release, so the permit stays taken.
			mSemaphore.acquire();
			if (Width == Height) {
				FillCircle(X0, Y0, Width);
			} else {
				FillEclipse(X0, Y0, Width, Height);
			}
			if (m_bmpMap != null) {
				rm.recreateTexture(m_bmpMap);
			}
			mSemaphore.release();
		} catch (Exception e) {
		}
	}

	boolean InsideMap(int x, int y) {
		// Valid positions run from 0 to width minus one and height minus one.
		if (x < 0 || x >= m_nMapWidth || y < 0 || y >= m_nMapHeight) {
			return false;
		}
		return true;
	}
}
