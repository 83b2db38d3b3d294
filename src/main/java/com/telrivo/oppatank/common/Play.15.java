package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {
	private ResourceManager rm;

	private int m_nPlayEffect;	//ﾌﾟﾚｲﾌｪｰｽﾞｴﾌｪｸﾄ

	private int m_nTurn;	//ﾀｰﾝ
	private SzSprite mSprite;

	private int m_nBombNum;	//画面上のﾎﾞﾑの数
	private int m_nBombId;		//画面上のﾎﾞﾑのID
	private int m_nBombType;	//発射した弾の種類
	private int m_nMapX;		//マップX座標
	private int m_nMapY;
	private int m_nDropX;		//ﾎﾞﾑのﾄﾞﾛｯﾌﾟX座標
	private int m_nDropY;

	private Tank[] m_tank;
	private Bomb[] m_bomb;
	private Flame[] m_flame;		//画面上の炎
	private Mine[] m_mine;		//画面上の地雷

	private int m_nTankNum;	//画面上に存在するﾀﾝｸの数
	private boolean m_bAngerMode;
	private int[] m_nTraceX;	//弾道ｶｰｿﾙのX座標
	private int[] m_nTraceY;	//弾道ｶｰｿﾙのY座標
	private int m_nTraceTime;	//弾道ｶｰｿﾙの更新時間
	private int m_nTraceCursor;	//弾道ｶｰｿﾙのｶｳﾝﾄ

	private int m_nDamageY;	//ﾀﾝｸが受けたﾀﾞﾒｰｼﾞの表示
	private double m_nDamageAlpha;	//ﾀﾝｸが受けたﾀﾞﾒｰｼﾞの表示

	private int m_nHitCount;	//着弾時の判定表示
	private int[] m_nHitJudge;		//ﾋｯﾄ位置判定
	private int[] m_nHitFrame;		//ﾋｯﾄ位置判定の表示ﾌﾚｰﾑ
	private double[] m_nHitScale;	//ﾋｯﾄ位置判定の拡大率
	private double[] m_nHitAlpha;	//ﾋｯﾄ位置判定の透明度
	private long[] m_lHitTime;		//ﾋｯﾄ位置判定の表示時間

	private int m_nItemPowerFrame;	//ﾊﾟﾜｰｱｲﾃﾑｴﾌｪｸﾄのﾌﾚｰﾑ

	private int m_nSmokeKind;

	private int m_nHellmode;

	private int m_nUseItem;

	private int m_nMyTeam;

	private void DrawTrace(Canvas canvas, long passedTime){
		int j;
		int w, h;
		int srcX, srcY, baseX, baseY;

		w = (rm.GetBitmapWidth("eff/trace0.png"));
		h = (rm.GetBitmapHeight("eff/trace0.png"));

		// The trace arrays are read up to 128 entries; a value of -10000 or less marks the end of
		// the used points.
		for(j = 0; j < 128; j++){
			if(m_nTraceX[j] <= -10000) break;
			srcX = COOR(m_nTraceX[j])-m_nMapX;
			srcY = (int) (COOR(m_nTraceY[j])+m_nMapY);

			baseX = srcX-w/2;
			baseY = srcY-h/2;

			if(m_nTraceCursor == j){//ｶｰｿﾙ位置
				rm.drawBitmap(canvas, "eff/trace1.png", baseX, baseY, 0);
			}else{
				rm.drawBitmapAlpha(canvas, "eff/trace0.png", baseX, baseY, 170);
			}
		}
		m_nTraceTime -= passedTime;
		if(m_nTraceTime <= 0){
			// Adding 100 instead of resetting keeps leftover time, so a long frame still advances
			// the cursor on a 100 ms rhythm.
			m_nTraceTime += 100;
			m_nTraceCursor++;
			// After the loop j is the count of drawn trace points, so the cursor runs from 0 to
			// one past the last point before wrapping.
			if(m_nTraceCursor > j) m_nTraceCursor = 0;
		}
	}


	void DrawBomb(Canvas canvas, long passedTime){
		int i, j, k;
		int w, h;
		int srcX, srcY;

		if(m_nPlayEffect == 103){
			//レーザーだけ描画
			w = (rm.GetBitmapWidth("eff/laser0.png"));
			h = (rm.GetBitmapHeight("eff/laser0.png"));
			srcX = COOR(m_nDropX)-m_nMapX;
			srcY = (int) ((m_nMapY+m_nDropY)-h);
			float scale = 1.0f;
			float angle = 0.0f;
			if(m_bAngerMode) scale += 0.5f;
			if(m_nHellmode == 1) scale += scale;
			rm.draw("eff/laser0.png", srcX-w/2, srcY, 0, scale, angle, 1f);
			w = (rm.GetBitmapWidth("eff/laser1.png"));
			h = (rm.GetBitmapHeight("eff/laser1.png"));
			srcY -= h;
			for(i = 0; i < 6; i++){
				if(m_bAngerMode){
					rm.draw("eff/laser1.png", srcX-w/2, srcY, 0, 2.0f, angle, 1f);
				}else{
					rm.draw("eff/laser1.png", srcX-w/2, srcY, 0, 1.0f, angle, 1f);
				}
				srcY -= h;
			}
		}

		// 煙の種類は一度切り替わると以降のﾎﾞﾑにも引き継がれる
		int SMOKE = m_nSmokeKind;
		// SMOKE starts from m_nSmokeKind but is changed by a bomb in state 3 or by the item
		// checks, and the change carries over to every later bomb in this frame.
		for(i = 0; i < m_nBombNum; i++){
			if(m_bomb[i].m_nState == 3){
				SMOKE = 80;
			}
			for(k = 0; k < m_bomb[i].m_Smoke.length; k++){
				// A smoke kind of zero or less skips all smoke for this bomb.
				if(SMOKE <= 0) break;
				if(m_bomb[i].m_Smoke[k].m_nState < 0) continue;
				if((m_nBombType == 7 || (m_nUseItem == 16 || m_nUseItem == 21)) && m_bomb[i].m_nState == 1){
					SMOKE = 79;
				}

				srcX = m_bomb[i].m_Smoke[k].m_nX-m_nMapX;
				srcY = m_bomb[i].m_Smoke[k].m_nY+m_nMapY;

				mSprite.DrawSprite(canvas, SMOKE, srcX, srcY, m_bomb[i].m_Smoke[k].m_nState, 0, m_bomb[i].m_Smoke[k].m_nFrame);
			}
			if(m_bomb[i].m_nState == 1){
				srcX = (COOR(m_bomb[i].m_nX)-m_nMapX);
				srcY = (COOR(m_bomb[i].m_nY)+m_nMapY);
				if(m_bomb[i].m_nCnt > 0){
					if(m_nBombId == 15){
						w = (rm.GetBitmapWidth("bomb/bomb14_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb14_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);

						// A positive speed draws the image unflipped with the angle negated;
						// otherwise it is drawn flipped with the angle as is, so the bomb faces
						// its direction of travel.
						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb14_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, (float) m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb14_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, (float) m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}else if(m_nBombId == 18){
						w = (rm.GetBitmapWidth("bomb/bomb18_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb18_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);

						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb18_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, (float) m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb18_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, (float) m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}else if(m_nBombId >= 10 && m_nBombId <= 13){
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);

						w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+0+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+0+".png"));

						rm.draw("bomb/bomb"+m_nBombId+"_"+0+".png", srcX-w/2, srcY-h/2, 0, (float) m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nFrameAngle, 1f);
					}else{
						w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);

						if(m_nBombId == 2){
							rm.drawBitmap(canvas, "bomb/bomb2_bg.png", srcX-w/2, srcY-h/2, 0, 0, 50, 50);
						}else if(m_nBombId == 3){
							rm.drawBitmap(canvas, "bomb/bomb3_bg.png", srcX-w/2, srcY-h/2, 0, 0, 50, 50);
						}

						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, (float) m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, (float) m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}

					// The power effect is a strip of 5 frames; w is one frame wide and the frame
					// index wraps from 4 back to 0 on every draw.
					if(m_nUseItem == 1||m_nUseItem == 22||m_tank[m_nTurn].m_bTeamPower){
						w = (rm.GetBitmapWidth("eff/item_power.png")/5);
						h = (rm.GetBitmapHeight("eff/item_power.png"));
						rm.drawBitmap(canvas, "eff/item_power.png", srcX-w/2, (srcY-h/2), m_nItemPowerFrame*w, 0, w, h);
						m_nItemPowerFrame++;
						if(m_nItemPowerFrame > 4) m_nItemPowerFrame = 0;
					}
				}
			}else if(m_bomb[i].m_nState == 2){
				//爆発をｱﾆﾒｰｼｮﾝ

				srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
				srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);
				if(m_nUseItem == 4 || m_nUseItem == 26){
					mSprite.DrawSprite(canvas, 74, srcX, srcY, 0, 0, m_bomb[i].m_nFrame);
				}else{
					if(m_nBombId == 22){
						mSprite.DrawSprite(canvas, 63, srcX, srcY, 0, 0, m_bomb[i].m_nFrame);

					}else{
						// The explosion sprite id is the bomb id plus 54, except bomb 22, which
						// uses sprite 63.
						mSprite.DrawSprite(canvas, m_nBombId+54, srcX, srcY, 0, 0, m_bomb[i].m_nFrame);
					}
				}
			}else if(m_bomb[i].m_nState == 3){
				if(m_nUseItem == 4 || m_nUseItem == 26){
					w = (rm.GetBitmapWidth("bomb/bomb_drop"+m_bomb[i].m_nFrame+".png"));
					h = (rm.GetBitmapHeight("bomb/bomb_drop"+m_bomb[i].m_nFrame+".png"));
				}else{
					w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
					h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
				}

				srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
				srcY = (int) (COOR(m_bomb[i].m_nY)+m_nMapY);

				// The zoom is a percentage, e.g. a 40 px image at zoom 150 gives w = 60, used only
				// to center the drawing.
				w = w*m_bomb[i].m_nZoom/100;
				h = h*m_bomb[i].m_nZoom/100;

				if(m_nUseItem == 4 || m_nUseItem == 26){
					rm.drawRotate(canvas, "bomb/bomb_drop"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0.0f, 0);
				}else{
					rm.drawRotate(canvas, "bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0.0f, 0);
				}
			}
		}

		for(i = 0; i < m_nTankNum; i++){
			if(m_tank[i].m_nState == 7 && m_nHitCount > 0){
				//	hit judge
				for(j = 0; j < m_nHitCount; j++){
					srcX = (int) (COOR(m_tank[i].m_nX)-m_nMapX);
					srcY = (int) (COOR(m_tank[i].m_nY)+m_nMapY-30);
					w = (rm.GetBitmapWidth("play/judge"+m_nHitJudge[j]+".png"));
					rm.draw("play/judge"+m_nHitJudge[j]+".png", srcX-w/2, srcY-j*15, 0, (float) m_nHitScale[j], 0, (float) m_nHitAlpha[j]);
					// Frames 0 to 2 pop the scale 0.2, 1.2, 1.0; from frame 6 alpha drops 0.2 each
					// step until it reaches 0, and after frame 9 the entry stops updating.
					if(m_nHitFrame[j] < 10){
						if(m_nHitFrame[j] == 0){
							m_nHitScale[j] = 0.2;
							m_nHitAlpha[j] = 1.0;
						}else if(m_nHitFrame[j] == 1){
							m_nHitScale[j] = 1.2;
						}
						else if(m_nHitFrame[j] == 2){
							m_nHitScale[j] = 1.0;
						}else if(m_nHitFrame[j] > 5){
							m_nHitAlpha[j] -= 0.2;

							if(m_nHitAlpha[j] < 0) m_nHitAlpha[j] = 0;
						}
						m_lHitTime[j] -= passedTime;
						if(m_lHitTime[j] <= 0){
							m_nHitFrame[j]++;
							// Each judge frame lasts 60 ms; unlike the trace timer this resets
							// rather than carrying leftover time.
							m_lHitTime[j] = 60;
						}
					}
				}
			}

			// The damage number is shown only while the tank's state-7 animation is before its
			// last frame.
			if(m_tank[i].m_nState == 7 && m_tank[i].m_nFrame < m_tank[i].m_nMaxFrame-1){
				srcX = (int) (COOR(m_tank[i].m_nX)-m_nMapX);
				srcY = (int) (COOR(m_tank[i].m_nY)+m_nMapY-30-45+m_nDamageY);
				if(m_nDamageY > 1){
					// The rise offset shrinks geometrically, e.g. 30 becomes 17, 10, 5, 2, 1, then
					// stops, since the result is cut back to an int.
					m_nDamageY /= 1.7;
				}else{
					// Fading starts only once the offset has settled and the tank is within its
					// last five frames.
					if(m_nDamageAlpha > 0 && m_tank[i].m_nFrame > m_tank[i].m_nMaxFrame-6){
						m_nDamageAlpha -= 0.2;
					}
				}
				int n = m_tank[i].m_nDamage;
				int zoom = 2;
				// The number is centered on the tank: start half the doubled width to the right,
				// then step left one digit at a time from the lowest digit.
				int len = DamageLen(n)*zoom;
				int len2 = 0;
				srcX += len/2;
				// A damage of 0 draws no digits, only the minus sign, though DamageLen still
				// reserves 20 px for it.
				while(n > 0){
					len2 = n%10;
					w = (rm.GetBitmapWidth("eff/dm"+len2+".png"));
					h = (rm.GetBitmapHeight("eff/dm"+len2+".png"));
					if(zoom == 2){
						w *= 2;
						h *= 2;
					}
					srcX -= w;
					if(zoom == 2){
						rm.draw("eff/dm"+len2+".png", srcX, srcY, 0, 2.0f, 0, (float) m_nDamageAlpha);
					}else{
						rm.DrawImage("eff/dm"+len2+".png", srcX, srcY);
					}
					n /= 10;
				}
				//マイナス
				w = (rm.GetBitmapWidth("eff/minus.png"));
				h = (rm.GetBitmapHeight("eff/minus.png"));
				if(zoom == 2){
					w *= 2;
					h *= 2;
				}
				// マイナス記号は固定幅でずらす
				srcX -= 34;
				if(zoom == 2){
					rm.draw("eff/minus.png", srcX, srcY, 0, 2.0f, 0, (float) m_nDamageAlpha);
				}else{
					rm.DrawImage("eff/minus.png", srcX, srcY);
				}

			}
		}
	}

	/**
	 * Sums the widths of the digit images at zoom 1; the caller doubles the result, e.g. 125 gives
	 * the widths of dm1, dm2 and dm5 added.
	 */
	int DamageLen(int damage){
		int i;
		int len = 0;

		if(damage == 0){
			// Zero has no digits to measure, so a fixed width of 20 is returned.
			len = 10*2;
		}else{
			while(damage > 0){
				i = damage%10;
				len += (rm.GetBitmapWidth("eff/dm"+i+".png"));
				damage /= 10;
			}
		}
		return len;
	}

	void DrawFlames(Canvas canvas, long passedTime){
		int i;
		int srcX;
		int srcY;

		for(i = 0; i < m_flame.length; i++){
			if(m_flame[i].m_nState > 0){
				srcX = (int) (m_flame[i].m_nX-m_nMapX);
				srcY = (int) (m_flame[i].m_nY+m_nMapY);


				mSprite.DrawSprite(canvas, 131, srcX, srcY, 0, 0, m_flame[i].m_nFrame);

				m_flame[i].m_nFrameTime -= passedTime;
				if(m_flame[i].m_nFrameTime <= 0){
					// Flames loop through frames 0 to 7, 100 ms each, with leftover time carried
					// over.
					m_flame[i].m_nFrameTime += 100;
					m_flame[i].m_nFrame++;
					if(m_flame[i].m_nFrame > 7){
						m_flame[i].m_nFrame = 0;
					}
				}
			}
		}
	}

	void DrawMines(Canvas canvas, long passedTime){
		int i;
		int srcX;
		int srcY;

		for(i = 0; i < m_mine.length; i++){
			if(m_mine[i].m_nState == 1){
				//目視が有効か、自分のﾁｰﾑ
				if(m_mine[i].m_bAllView || m_mine[i].m_nTeam == m_nMyTeam){
					srcX = m_mine[i].m_nX-m_nMapX;
					srcY = m_mine[i].m_nY+m_nMapY;

					int w = rm.GetBitmapWidth("bomb/bomb17_"+m_mine[i].m_nFrame+".png");
					int h = rm.GetBitmapHeight("bomb/bomb17_"+m_mine[i].m_nFrame+".png");
					// The image is lifted by its height less 3 px so the mine sits on the ground
					// point.
					rm.drawBitmap(canvas, "bomb/bomb17_"+m_mine[i].m_nFrame+".png", srcX-w/2, srcY-h+3, 0);

					m_mine[i].m_nFrameTime -= passedTime;
					if(m_mine[i].m_nFrameTime <= 0){
						m_mine[i].m_nFrameTime += 200;
						m_mine[i].m_nFrame++;
						if(m_mine[i].m_nFrame > 1){
							m_mine[i].m_nFrame = 0;
						}
					}
				}
			}else if(m_mine[i].m_nState == 2){
				srcX = m_mine[i].m_nX-m_nMapX;
				srcY = m_mine[i].m_nY+m_nMapY;

				mSprite.DrawSprite(canvas, 71, srcX, srcY, 0, 0, m_mine[i].m_nFrame);

				m_mine[i].m_nFrameTime -= passedTime;
				if(m_mine[i].m_nFrameTime <= 0){
					m_mine[i].m_nFrameTime += 100;
					m_mine[i].m_nFrame++;
					// The burst of a state 2 mine plays once and then sets the state to 0, so it
					// is no longer drawn.
					if(m_mine[i].m_nFrame >= m_mine[i].m_nMaxFrame){
						m_mine[i].m_nFrame = 0;
						m_mine[i].m_nState = 0;
					}
				}
			}
		}
	}

}
