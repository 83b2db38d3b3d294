package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play
{
    private ResourceManager rm;
    private SaveData save;
    private Tank[] m_tank;
    private int m_nPlayStatus;
    public boolean m_bPause;
    private int m_nRegameState;
    private int m_nShowMode;
    private int m_nOperSkill;
    private int m_nTouchX;
    private int m_nTouchY;
    private int m_nMapY;
    private Bitmap m_bmpMap;
    private Bitmap m_bmpBoss;
    private SzSprite mSprite;
    private int m_nShowCnt;
    private int m_nLockOn;
    private Boss m_boss;
    private int m_nShake;
    private GotView view;
    private int m_nAi;
    private boolean m_bShowGI;
    private int m_nPlayTime;
    private int m_nStartAni;
    private int m_nStartTime;
    private int m_nFinishAni;
    private int m_nFinishTime;
    private int m_nStageAni;
    private int m_nStageTime;
    private int m_nStory;

    private boolean m_bFinishAni;
    private boolean playmusic = false;
    private boolean m_bLvupAni = false;
    private boolean m_bStoryClear = false;
    private boolean m_bLoadNext;
    private boolean m_bBossReward;
    private boolean m_bDrawResult;
    private boolean m_bDrawHell;
    private boolean m_bTutorial;
    private boolean m_bDrawCeremony;
    /**
     * m_boss must be non-null here. The boss sprite id is 133 + m_nNum, and boss 4 also owns
     * sprite 142 (142 + 4 - 4).
     */
    public void ReleaseRes() {
        if(m_bmpMap != null) {
            m_bmpMap.recycle();
            m_bmpMap = null;
        }
        // Called before the boss-specific releases below; those ids are released individually
        // after it.
        mSprite.ReleaseAll();
        if(m_boss.m_bMode) {
            if(m_bmpBoss != null) {
                m_bmpBoss.recycle();
                m_bmpBoss = null;
            }
            mSprite.ReleaseSprite(133 + m_boss.m_nNum);
            if(m_boss.m_nNum == 4) {
                mSprite.ReleaseSprite(142 + m_boss.m_nNum - 4);
            }
        }
    }
    public void SetRegame() {
        m_nRegameState = 2;
    }

    public void play(long passed) {
        Canvas c = null;
        int tmpy = 0;
        playGame(passed);
        DrawBack(c);

        // screen shake: offset the map vertically, restored after the scene is drawn
        if(m_nShake == 8) {
            tmpy = m_nMapY;
            m_nMapY -= 12;
        } else if(m_nShake == 7) {
            tmpy = m_nMapY;
            m_nMapY += 12;
        } else if(m_nShake == 6) {
            tmpy = m_nMapY;
            m_nMapY -= 8;
        } else if(m_nShake == 5) {
            tmpy = m_nMapY;
            m_nMapY += 8;
        } else if(m_nShake == 4) {
            tmpy = m_nMapY;
            m_nMapY -= 4;
        } else if(m_nShake == 3) {
            tmpy = m_nMapY;
            m_nMapY += 4;
        } else if(m_nShake == 2) {
            tmpy = m_nMapY;
            m_nMapY -= 4;
        } else if(m_nShake == 1) {
            tmpy = m_nMapY;
            m_nMapY += 4;
        }
        DrawMap(c);

        if(m_nLockOn >= 0 && isMyTurn() && m_nPlayStatus != 6 && m_nPlayStatus != 1)
            DrawTrace(c,passed);

        DrawFireAngle(c);

        DrawTank(c,passed);
        DrawFlames(c,passed);
        DrawMines(c,passed);
        DrawBomb(c,passed);
        DrawEffect(c,passed);

        // This restore must run before the decrement below. Otherwise the frame with m_nShake == 1
        // would end at 0, skip the restore and keep the +4 offset.
        if(m_nShake > 0) {
            m_nMapY = tmpy;
        }
        if(m_bTutorial)
            DrawTutorial(passed);
        if(m_nPlayStatus == 1) {
            DrawDialog(c,passed);
        } else if(m_nPlayStatus != 6 && m_nPlayStatus < 7 && m_nPlayStatus < 47) {
            DrawGI(c,passed);
            m_nPlayTime += passed;
        }

        if(view.getGameMode() == 3 && m_nPlayStatus == 6)
            DrawStage(passed);

        if(m_nPlayStatus != 6 && m_nPlayStatus != 1 && m_nStartAni < 25 && !view.isTutorial()) {
            DrawStartAni(passed);
        }

        if (m_nShowMode == 2 && m_nOperSkill == 4 &&  m_nShowCnt > 0)
            DrawAngerEffect(c, passed);
        if(m_bDrawResult && m_nPlayStatus == 7)
            DrawGameover(c, passed);

        if(m_bDrawHell)
            drawHell(passed);

        if(m_nShake > 0) m_nShake--;
        if(m_bPause)
            DrawPause(c);
        if(m_bLoadNext) {
            drawLoading(passed);
        }
        if(m_bBossReward) {
            view.drawRewardAni(passed);
        }
        if(m_bLvupAni) {
            view.drawLvup(passed);
        }
        if(m_bStoryClear) {
            view.drawStoryClear(passed);
        }

        if(m_bDrawCeremony) {
            view.drawCeremony(passed);
        }

        if(m_nPlayStatus == 11) {
            drawBossCardAni(passed);
        }

        // This runs once, on the first drawn frame, so loading is cancelled and the music starts
        // only after a scene has been rendered.
        if(!playmusic) {
            playmusic = true;
            view.cancelLoading();
            view.closeConnForce();
            rm.PlayMusic(save.m_nBgmVol);
            // m_nAi is only ever set to 1 here, never cleared.
            if(view.getGameMode() > 0 || view.IsAi() > 0) m_nAi = 1;
        }
    }
    private void DrawPause(Canvas c) {
        rm.drawRect(0, 0, 0, 128);
        if(view.getGameMode() > 0) {
            rm.drawBitmap(null, "play/resume.png", 243, 109, 0);
            rm.drawBitmap(null, "play/restart.png", 243, 206, 0);
            rm.drawBitmap(null, "play/out.png", 243, 303, 0);

            // Hit rectangles match the 316x81 buttons drawn above. The highlight frame is drawn
            // about 11 px left and 13 px up so it surrounds the button.
            if(view.TouchInRect(243, 109, 316, 81, m_nTouchX, m_nTouchY)) {
                rm.drawBitmap(null, "common/long_c.png", 232, 96, 0);
            } else if(view.TouchInRect(243, 206, 316, 81, m_nTouchX, m_nTouchY)) {
                rm.drawBitmap(null, "common/long_c.png", 232, 193, 0);
            } else if(view.TouchInRect(243, 303, 316, 81, m_nTouchX, m_nTouchY)) {
                rm.drawBitmap(null, "common/long_c.png", 232, 289, 0);
            }
        } else {
            rm.drawBitmap(null, "play/resume.png", 243, 152, 0);
            rm.drawBitmap(null, "play/giveup.png", 243, 255, 0);
            if(view.TouchInRect(243,152, 316, 81, m_nTouchX, m_nTouchY)) {
                rm.drawBitmap(null, "common/long_c.png", 232, 139, 0);
            } else if(view.TouchInRect(243, 255, 316, 81, m_nTouchX, m_nTouchY)) {
                rm.drawBitmap(null, "common/long_c.png", 232, 241, 0);
            }
        }
    }
    /**
     * Start animation frames 0 to 24, advancing one frame per 75 ms. At 25 nothing more is drawn,
     * and play() stops calling this.
     */
    private void DrawStartAni(long passed) {
        if(m_nStartAni < 25)
            rm.draw("play/startani/start" + m_nStartAni + ".png", 200,172, 0,2.0F,0.0F,1.0F);
        m_nStartTime -= passed;
        if(m_nStartTime <= 0) {
            // The start sound plays when frame 0's timer first expires, so it fires once per run
            // of the animation.
            if(m_nStartAni == 0)
                rm.PlaySound("gamestart_01", save.m_nEffVol, 0);
            // Adding rather than resetting carries leftover time forward, so a long frame does not
            // slow the overall pace.
            m_nStartTime += 75;
            if(m_nStartAni < 25)
                m_nStartAni++;
        }
    }

    private void DrawStage(long passed) {
        // The light image is centred on an 800 px wide screen with its bottom edge at y = 308.
        int w = rm.GetBitmapWidth("storymode/stage/light" + (m_nStageAni + 1) + ".png");
        int h = rm.GetBitmapHeight("storymode/stage/light" + (m_nStageAni + 1) + ".png");

        rm.drawBitmap(null, "storymode/stage/back.png", 149, 23, 0);
        rm.drawBitmap(null, "storymode/stage/light" + (m_nStageAni + 1) + ".png", (800 - w) / 2, 308 - h, 0);
        rm.drawBitmap(null, "storymode/stage/c" + m_tank[0].m_nType + ".png", 273, 115, 0);

        rm.drawBitmap(null, "storymode/stage/bar.png", 181, 258, 0);
        rm.drawBitmap(null, "storymode/stage/episode.png", 297, 267, 0);
        // Shows the one-based episode number as digit images. For example, m_nStory = 11 gives 12,
        // drawing e1 at x 460 and e2 at x 485. A single digit is shifted to x 474 to stay centred.
        int num0 = (m_nStory + 1) / 10;
        int num1 = (m_nStory + 1) % 10;
        int w1 = 460;
        int h1 = 269;
        if(num0 < 1) {
            w1 += 14;
            rm.drawBitmap(null, "storymode/stage/e" + num1 + ".png", w1, h1, 0);
        } else {
            rm.drawBitmap(null, "storymode/stage/e" + num0 + ".png", w1, h1, 0);
            rm.drawBitmap(null, "storymode/stage/e" + num1 + ".png", 485, h1, 0);
        }
        m_nStageTime -= passed;
        if(m_nStageTime <= 0) {
            // This resets to a fixed value instead of adding, so any overshoot is dropped. The
            // light cycles through images 1 to 3 every 150 ms.
            m_nStageTime = 150;
            m_nStageAni++;
            if(m_nStageAni > 2)
                m_nStageAni = 0;
        }
    }

    private void DrawFinish(long passed) {
        if(m_bFinishAni) {
            // Frame order: finish0 to finish6, then finish7 is held for steps 7 to 10, then steps
            // 11 to 16 show finish7 to finish12. Step 17 draws nothing, and the next 70 ms tick
            // ends the animation.
            if(m_nFinishAni < 7)
                rm.drawBitmap(null, "play/finishani/finish" + m_nFinishAni + ".png", 0, 62, 0);
            else if(m_nFinishAni < 11)
                rm.drawBitmap(null, "play/finishani/finish7.png", 0, 62, 0);
            else if(m_nFinishAni < 17)
                rm.drawBitmap(null, "play/finishani/finish" + (m_nFinishAni - 4) + ".png", 0, 62, 0);
            m_nFinishTime -= passed;
            if(m_nFinishTime <= 0) {
                m_nFinishTime += 70;
                if(m_nFinishAni < 17)
                    m_nFinishAni++;
                else
                    m_bFinishAni = false;
            }
        }
    }

    /**
     * Hides the GI overlay while the finish animation plays.
     */
    private void setFinish() {
        m_nFinishTime = 70;
        m_nFinishAni = 0;
        m_bFinishAni = true;
        m_bShowGI = false;
    }
}
