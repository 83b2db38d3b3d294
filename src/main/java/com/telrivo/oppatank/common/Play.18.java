package com.telrivo.oppatank.common;

import android.graphics.Canvas;
import com.telrivo.oppatank.util.ResourceManager;

public class Play {

    private int m_nAi;
    private int m_nAngerFaceX;
    private int m_nCurScript;
    private int m_nDialogCount;
    private int m_nDialogDelay;
    private int m_nDialogDx;
    private int m_nDialogIndex;
    private int m_nDialogPos;
    private int m_nDialogStart;
    private int m_nGameMode;
    private int m_nMapHeight;
    private int m_nMapWidth;
    private int m_nMapX;
    private int m_nMapY;
    private int m_nMyTurn;
    private int m_nRegameState;
    private int m_nResult;
    private int m_nResultStep;
    private int m_nResultTime;
    private int m_nRewardType;
    private int m_nScrollDestX;
    private int m_nScrollDestY;
    private int m_nScrollDir;
    private int m_nShowCnt;
    private int m_nStory;
    private int m_nTankNum;
    private int m_nTouchX;
    private int m_nTouchY;
    private int m_nTurn;
    private int m_nWinPoint;	// reward point
    private int m_nWinStep;
    private int m_nWinTime;
    private boolean m_bIsLvup = false;
    private Tank[] m_tank;
    private StoryScript[] mScript;
    private String[]	m_sDialog;
    private int[] m_nAngerX;
    private int[] m_nAngerY;
    private int[] m_nAngerS;
    private String[]	m_sStoryTank;
    private int m_nRealExp;
    private int m_nDisplayExp;
    private int m_nRealTotalExp;
    private int m_nRealGold;
    private int m_nDisplayGold;
    private int m_nDisplayPetbonus;
    private GotView view;
    private ResourceManager rm;
    private SaveData save;

    private int m_nW;
    private int m_nH;



    /**
     * Speaker 12 means the player's own tank type. Portraits are drawn only for speakers below 11.
     * The cursor uses dlg_ofs up to index 11, the last row of the 12-row table.
     */
    void DrawDialog(Canvas c,long passed){
        int dlg_ofs[][] = new int[][]{
                {500, 236},
                {620, 210},
                {500, 246},
                {500, 204},
                {540, 204},
                {510, 212},
                {500, 240},
                {530, 210},
                {510, 210},
                {525, 200},
                {500, 190},
                {500, 236},
        };
        rm.drawBitmapAlpha(c, "tutorial/tutorial_msgwin.png", 0, 304, 180);
        int who;
		who=mScript[m_nCurScript].m_nWho;
        if(who == 12)
        {
			who=m_tank[0].m_nType;
        }
        if(who< 11) {
            int x = rm.GetBitmapWidth("mega/" + who + ".png") * -2 / 10 + dlg_ofs[who][0] + m_nDialogDx;
            int y = rm.GetBitmapHeight("mega/" + who + ".png") * -2 / 10 + dlg_ofs[who][1];
            rm.draw("mega/" + who + ".png", x, y, 0, 0.6f, 0, 1);
            // The portrait slides in from the right, 50 pixels per frame, until the offset reaches
            // 0.
            if (m_nDialogDx > 0) m_nDialogDx -= 50;
        }
		if(who == 10) {
			rm.drawString(c,m_sStoryTank[who],95,319,1,0xFF000000,20);
			rm.drawString(c,m_sStoryTank[who],94,318,1,0xFFFFFF00,20);
		}
		else
			if(who == 3) {
			        rm.drawString(c, m_sStoryTank[who], 95, 313, 1, 0xFF000000,28);
			        rm.drawString(c, m_sStoryTank[who], 94, 312, 1, 0xFFFFFF00, 28);
		}
		else {
            rm.drawString(c, m_sStoryTank[who], 95, 313, 1, 0xFF000000, 30);
            rm.drawString(c, m_sStoryTank[who], 94, 312, 1, 0xFFFFFF00, 30);
        }

        // Shows at most two dialog lines from the start index, stopping early at the end of the
        // dialog.
        for(int i = 0; i < 2; i++) {
            if(m_nDialogStart+i == m_nDialogCount) break;
            rm.drawString(c, m_sDialog[m_nDialogStart+i], 30, 370+i*30, 0,0xFFFFFFFF,26);
        }

        if (who <= 11) {
            rm.drawBitmap(c,"gi_cursor.png", dlg_ofs[who][0] - 38, 440 + m_nDialogPos, 0);
        }
        // Blinks the cursor between two rows every 200 ms. Leftover time carries over.
        m_nDialogIndex -= passed;
        if (m_nDialogIndex < 0) {
            m_nDialogIndex += 200;
            m_nDialogPos = m_nDialogPos == 0 ? 1 : 0;
        }

        rm.drawBitmap(c,"play/skip.png",667,0,0);
        // The input delay counts down to 0 and never goes below it.
        m_nDialogDelay -= passed;
        if (m_nDialogDelay < 0) m_nDialogDelay = 0;
    }


    private void DrawAngerEffect(Canvas c, long passed){
        int i;
        int num1;
        int w_mm;
        int h_mm;

        // Each effect stage lasts two frames. Stage 0 resets the twelve particle slots, stage 2
        // places the face at 700, and stage 3 and later slide it in.
        switch (m_nShowCnt / 2) {
            case 0:
                rm.drawBitmap(c, "mega/anger0.png", 279, 234, 0);
                for (i = 0; i < 12; i++) {
                    m_nAngerX[i] = 0;
                    m_nAngerY[i] = 0;
                    m_nAngerS[i] = 0;
                }
                m_nAngerFaceX = 0;
                break;
            case 1:
                rm.drawBitmap(c, "mega/anger1.png", 400, 135, 0);
                rm.drawBitmap(c, "mega/anger1.png", 200, 187, 1);
                break;
            case 2:
                rm.drawRectAlpha(0, 170, 800, 140, 0,0,0,255);
                w_mm = rm.GetBitmapWidth("mega/" + m_tank[m_nTurn].m_nType + ".png");
                h_mm = rm.GetBitmapHeight("mega/" + m_tank[m_nTurn].m_nType + ".png");
                if (m_tank[m_nTurn].m_nDir < 0) {
                    rm.drawBitmap(c, "mega/" + m_tank[m_nTurn].m_nType + ".png", 700, 480 - h_mm, 0);
                } else {
                    rm.drawBitmap(c, "mega/" + m_tank[m_nTurn].m_nType + ".png", 100 - w_mm, 480 - h_mm, 1);
                }

                rm.drawBitmap(c, "mega/anger1.png", 400, 135, 0);
                rm.drawBitmap(c, "mega/anger1.png", 200, 187, 1);

                m_nAngerFaceX = 700;
                break;
            default:
                rm.drawRectAlpha(0, 100, 800, 280, 0, 0,0, 255);
                // Stage 3 spawns three particles at once. Later stages spawn 0-2 at random into
                // free slots.
                if (m_nShowCnt / 2 == 3) {
                    num1 = 3;
                } else {
                    num1 = rm.Rand(3);
                }
                for (i = 0; i < 12; i++) {
                    if (m_nAngerS[i] == 0 && num1 > 0) {
                        m_nAngerS[i] = 1;
                        m_nAngerX[i] = rm.Rand(-120, 120);
                        m_nAngerY[i] = rm.Rand(130, 350);
                        num1--;
                    }
                    if (m_nAngerS[i] > 0) {
                        rm.DrawImage("mega/anger0.png", m_nAngerX[i], m_nAngerY[i]);
                        // Particles move 200 pixels per frame, and a slot is freed once it passes
                        // x = 800.
                        m_nAngerX[i] += 200;
                        if (m_nAngerX[i] > 800) {
                            m_nAngerS[i] = 0;
                        }
                    }
                }
                w_mm = rm.GetBitmapWidth("mega/" +m_tank[m_nTurn].m_nType + ".png");
                h_mm = rm.GetBitmapHeight("mega/" + m_tank[m_nTurn].m_nType + ".png");
                if (m_tank[m_nTurn].m_nDir < 0) {
                    rm.drawBitmap(c, "mega/" + m_tank[m_nTurn].m_nType + ".png", m_nAngerFaceX,
                            480 - h_mm, 0);
                } else {
                    rm.drawBitmap(c, "mega/" +m_tank[m_nTurn].m_nType + ".png",
                            800 - m_nAngerFaceX - w_mm, 480 - h_mm, 1);
                }


                // The face slides 100 pixels per frame toward 800 minus its width, never less than
                // 300, and snaps there when within 100.
                num1 = 800 - w_mm;
                if (num1 < 300) num1 = 300;
                if(Math.abs(num1-m_nAngerFaceX) > 100)
                    m_nAngerFaceX -= 100;
                else m_nAngerFaceX = num1;
        }


    }


    public void setRegameState(int state) {
        m_nRegameState = state;
    }

    public void DrawGameover(Canvas c, long passed) {
        int w;
        int i;
        int winnum1;
        int winnum10;
        int winnum100;
        int losenum1;
        int losenum10;
        int losenum100;
        int max_exp;
        int cur_exp;
        int x;
        int y;
        int exp_w;

        rm.drawRectAlpha(0, 0, 800, 480, 0, 0, 0, 128);

        // The ceremony is drawn under the result base only in game mode 0, once step 1 has passed.
        if (m_nWinStep > 1 && view.getGameMode() == 0) {
            view.drawCeremony(passed);
        }
        if(view.getGameMode() == 0)
            rm.drawBitmap(null, "result/resultbase.png", 162, 37, 0);
        else rm.drawBitmap(null, "result/resultbase2.png", 162, 37, 0);
        if (m_nResult == 1) {
            rm.drawBitmap(null, "result/winani/youwin" + m_nResultStep + ".png", 78, 11, 0);
        } else {
            rm.drawBitmap(null, "result/loseani/youlose" + m_nResultStep + ".png", 125, 01, 0);
        }

        if(m_nWinStep > 0 ) {
            if(m_nGameMode == 3 && view.getGameMode() == 0) {
                // Win and loss counts show only their last three digits. Tens and hundreds digits
                // are drawn only when they are non-zero, so there are no leading zeros, but a zero
                // in the middle is also skipped (105 draws as "1 5").
                winnum1 = view.GetUserMe().m_nWin % 10;
                winnum10 = view.GetUserMe().m_nWin % 100 / 10;
                winnum100 = view.GetUserMe().m_nWin % 1000 / 100;

                rm.drawBitmap(null, "result/winnum.png",292,178,winnum1*40,0,40,53);
                if(winnum10 > 0)
                    rm.drawBitmap(null, "result/winnum.png",255,178,winnum10*40,0,40,53);
                if(winnum100 > 0)
                    rm.drawBitmap(null, "result/winnum.png",218,178,winnum100*40,0,40,53);

                losenum1 = view.GetUserMe().m_nLose % 10;
                losenum10 = view.GetUserMe().m_nLose % 100 / 10;
                losenum100 = view.GetUserMe().m_nLose % 1000 / 100;

                rm.drawBitmap(null, "result/losenum.png",467,178,losenum1*40,0,40,53);
                if(losenum10 > 0)
                    rm.drawBitmap(null, "result/losenum.png",430,178,losenum10*40,0,40,53);
                if(losenum100 > 0)
                    rm.drawBitmap(null, "result/losenum.png",393,178,losenum100*40,0,40,53);
            }
        }
        if(view.getGameMode() != 0) {
            if(getGameResult() == 1) {
                w = rm.GetBitmapWidth("result/win.png");
                rm.drawBitmap(null, "result/win.png", 400 - w / 2, 175, 0);
            }else {
                w = rm.GetBitmapWidth("result/lose.png");
                rm.drawBitmap(null, "result/lose.png", 400 - w / 2, 175, 0);
            }
        }

        if (m_nWinStep > 3) {
            rm.drawBitmap(null, "result/star.png", 182, 285, 0);
            rm.drawBitmap(null, "result/num" + m_nDisplayExp % 10 + ".png", 292, 294, 0);
            if (m_nDisplayExp >= 10) {
                rm.drawBitmap(null, "result/num" + (m_nDisplayExp % 100 / 10) + ".png", 262, 294, 0);
            }
            if (m_nDisplayExp >= 100) {
                rm.drawBitmap(null, "result/num" + (m_nDisplayExp / 100) + ".png", 232, 294, 0);
            }
            // Counts the shown experience up by 7 per frame, capped at the real value, and plays
            // the tick sound on every frame it rises.
            if (m_nDisplayExp < m_nRealExp) {
                rm.PlaySound("scoreup", save.m_nEffVol, 0);
                m_nDisplayExp += 7;
                if (m_nDisplayExp > m_nRealExp) m_nDisplayExp = m_nRealExp;
            }

            if(view.getGameMode() == 3){
                rm.draw("common/grade/"+save.m_nMaxTankLv+".png",188,326,0,0.7f,0,1);
            }else {
                rm.draw("common/grade/" + save.m_nMaxTankLv + ".png", 188, 326, 0, 0.7f, 0, 1);
            }
            w = rm.GetBitmapWidth("result/expbar.png");
            if (view.getGameMode() == 3) {
                if (save.m_nMaxTankLv >= 20) {
                    cur_exp = max_exp = view.REQ_EXP[19];
                }
                else {
                    cur_exp = m_nRealTotalExp;
                    // This branch indexes TOTAL_EXP with level - 1 without checking that the level
                    // is at least 1. The other branch checks that first.
                    cur_exp -= view.TOTAL_EXP[save.m_nMaxTankLv - 1];
                    max_exp = view.REQ_EXP[(save.m_nMaxTankLv)];
                }
            }else {
                if (save.m_nMaxTankLv >= 20) {
                    cur_exp = max_exp = view.REQ_EXP[19];
                }
                else {
                    cur_exp = m_nRealTotalExp;
                    if (save.m_nMaxTankLv > 0 && cur_exp >= view.TOTAL_EXP[save.m_nMaxTankLv - 1]) {
                        cur_exp -= view.TOTAL_EXP[save.m_nMaxTankLv - 1];
                    }
                    max_exp = view.REQ_EXP[(save.m_nMaxTankLv)];
                }
            }
            exp_w = 0;
            // Bar width is scaled to the bitmap width. Example: bitmap 200, cur 30, max 120 gives
            // a 50-pixel bar. A zero or negative max leaves the bar empty instead of dividing by
            // zero.
            if (cur_exp > 0 && max_exp > 0) exp_w = w * cur_exp / max_exp;
            if (exp_w <= 0) {
                exp_w = 0;
            }
            rm.drawBitmap(null, "result/expbar.png", 241, 332, 0, 0, exp_w, 29);

            x = 290;
            y = 339;
            // Draws the current experience right-aligned, up to six digits, ending at x = 290, 9
            // pixels per digit. Then comes a slash, then the max drawn left to right.
            rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 10 + ".png", x, y, 0);
            if (cur_exp >= 10) {
                rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 100 / 10 + ".png", x - 9, y, 0);
            }
            if (cur_exp >= 100) {
                rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 1000 / 100 + ".png", x - 18, y, 0);
            }
            if (cur_exp >= 1000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 10000 / 1000 + ".png", x - 27, y, 0);
            }
            if (cur_exp >= 10000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 100000 / 10000 + ".png", x - 36, y, 0);
            }
            if (cur_exp >= 100000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + cur_exp % 1000000 / 100000 + ".png", x - 45, y, 0);
            }
            x += 10;
            rm.drawBitmap(null, "tankpet/tankwin/slash.png", x, y, 0);
            x += 10;
            if (max_exp >= 100000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 1000000 / 100000 + ".png", x, y, 0);
                x += 9;
            }
            if (max_exp >= 10000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 100000 / 10000 + ".png", x, y, 0);
                x += 9;
            }
            if (max_exp >= 1000) {
                rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 10000 / 1000 + ".png", x, y, 0);
                x += 9;
            }
            if (max_exp >= 100) {
                rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 1000 / 100 + ".png", x, y, 0);
                x += 9;
            }
            if (max_exp >= 10) {
                rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 100 / 10 + ".png", x, y, 0);
                x += 9;
            }
            rm.drawBitmap(null, "tankpet/tankwin/" + max_exp % 10 + ".png", x, y, 0);
        }

        if (m_nWinStep > 4) {
            rm.drawBitmap(null, "result/coin.png", 432, 289, 0);
            rm.drawBitmap(null, "result/gold" + m_nDisplayGold % 10 + ".png", 551, 297, 0);
            if (m_nDisplayGold >= 10) {
                rm.drawBitmap(null, "result/gold" + (m_nDisplayGold % 100 / 10) + ".png", 526, 297, 0);
            }
            if (m_nDisplayGold >= 100) {
                rm.drawBitmap(null, "result/gold" + (m_nDisplayGold / 100) + ".png", 501, 297, 0);
            }
            if (m_nDisplayGold < m_nRealGold) {
                rm.PlaySound("scoreup", save.m_nEffVol, 0);
                m_nDisplayGold += 7;
                if (m_nDisplayGold > m_nRealGold) m_nDisplayGold = m_nRealGold;
            }
        }

        if (m_nWinStep > 5) {
            rm.drawString(null, "Thưởng thêm +"+m_nDisplayPetbonus,457,337,0,0xFFFFFF00,20);
        }

        // Advances the reveal step every 800 ms until step 6. Leftover time carries over through
        // +=, so a long frame does not shift the later steps.
        if (m_nWinStep < 6) {
            m_nWinTime -= passed;
            if (m_nWinTime <= 0) {
                m_nWinStep++;
                // Step 2 jumps straight to 4, so steps 2 and 3 never last a tick and the
                // experience panel (step > 3) shows 800 ms after step 1.
                if (m_nWinStep == 2) m_nWinStep = 4;
                m_nWinTime += 800;
            }
        }

        if (m_nWinStep > 5) {
            if (m_bIsLvup || (view.getGameMode() == 3 && m_nStory >= 40 && m_nResult == 1)) {
                rm.drawBitmap(null, "result/ok.png", 271, 376, 0);
                if (view.ButtonTouched(271, 376, 259, 76, m_nTouchX, m_nTouchY)) {
                    rm.drawBitmap(null, "common/long.png", 258, 363, 0);
                }
            } else {
                rm.drawBitmap(null, "result/shop.png", 210, 376, 0);
                if (view.getGameMode() == 0) {
                    if (m_nResult == 1) {
                        rm.drawBitmap(null, "result/online.png", 318, 376, 0);
                    } else {
                        rm.drawBitmap(null, "result/online_non.png", 318, 376, 0);
                    }

                    // Shows the win count plus one beside the online button, up to four digits.
                    i = view.GetUserMe().m_nWin;
                    i++;
                    x = 410;
                    y = 397;
                    rm.drawBitmap(null, "readyroom/winnum/" + i % 10 + ".png", x, y, 0);
                    if (i >= 10) {
                        rm.drawBitmap(null, "readyroom/winnum/" + (i % 100 / 10) + ".png", x - 20, y, 0);
                    }
                    if (i >= 100) {
                        rm.drawBitmap(null, "readyroom/winnum/" + (i % 1000 / 100) + ".png", x - 40, y, 0);
                    }
                    if (i >= 1000) {
                        rm.drawBitmap(null, "readyroom/winnum/" + (i % 10000 / 1000) + ".png", x - 60, y, 0);
                    }
                } else if (view.getGameMode() == 3) {
                    if (m_nResult == 1) {
                        rm.drawBitmap(null, "result/nextep.png", 318, 376, 0);
                    } else if (m_nResult == 0) {
                        rm.drawBitmap(null, "result/retry.png", 318, 376, 0);
                    }
                } else {
                    rm.drawBitmap(null, "result/quick.png", 318, 376, 0);
                }


                if (view.ButtonTouched(210, 376, 105, 76, m_nTouchX, m_nTouchY)) {
                    rm.drawBitmap(null, "result/short_c.png", 197, 363, 0);
                } else if (view.ButtonTouched(318, 376, 259, 76, m_nTouchX,
                        m_nTouchY) && view.getGameMode() == 0 && m_nResult == 1) {
                    rm.drawBitmap(null, "result/long_c.png", 307, 363, 0);
                }
            }
        }

        if (m_nGameMode == 3) {
            if (m_nRegameState != 0) {
            }
        } else if (m_nGameMode != 2) {

        }

        // The result banner animation advances one frame every 80 ms and stops at frame 8.
        m_nResultTime -= passed;
        if (m_nResultTime <= 0) {
            m_nResultTime = 80;
            if (m_nResultStep < 8) m_nResultStep++;
        }



    }

    /**
     * Applies only to a win with a positive point amount. Otherwise the reward type is reset to 0
     * and the stored point amount is left as it was.
     */
    public void setRewardPoint(int point) {
        if (m_nResult == 1 && point > 0) {
            m_nRewardType = 1;
            m_nWinPoint = point;
            if (m_tank[m_nMyTurn].m_nPetNo > 0) {
                int pet_point = 0;
                // Pet bonus uses integer division. Pets 200-201 add 9%, 202-205 add 19%, and any
                // other positive pet number adds 29%. Example: 100 points with pet 203 gives 119.
                if (m_tank[m_nMyTurn].m_nPetNo == 200 || m_tank[m_nMyTurn].m_nPetNo == 201) {
                    pet_point = point * 9 / 100;
                } else if (m_tank[m_nMyTurn].m_nPetNo == 202 || m_tank[m_nMyTurn].m_nPetNo == 203 || m_tank[m_nMyTurn].m_nPetNo == 204 || m_tank[m_nMyTurn].m_nPetNo == 205) {
                    pet_point = point * 19 / 100;
                } else {
                    pet_point = point * 29 / 100;
                }
                m_nWinPoint += pet_point;

            }
        } else {
            m_nRewardType = 0;
        }
    }

    /**
     * Draws the number right-aligned, ending at x. Each digit is an 18x27 cell of the sheet, and
     * digit n starts at 18 + 18n. Zero and negative single values take the first branch. Negative
     * values below zero draw at a negative source offset.
     */
    private void drawNo(int no, int x , int y) {
        if (no < 10) {
            rm.drawBitmap(null, "itemshop/shop_number.png", x - 18, y, 18 + no * 18, 0, 18, 27);
        }
        else {
            int m = no;
            while (m > 0) {
                int n = m % 10;
                m /= 10;
                x -= 18;
                rm.drawBitmap(null, "itemshop/shop_number.png", x, y, 18 + n * 18, 0, 18, 27);
            }
        }

    }



    /**
     * Counts living tanks, but the count is not used afterwards. Only turns that are not the
     * player's start the AI.
     */
    public void doAi() {
        int i;
        int nTankCnt = 0;
        for (i = 0; i < m_nTankNum; i++) {
            if (m_tank[i].m_nHp > 0) nTankCnt++;
        }
        m_nAi = 1;
        if (!isMyTurn()) {
            InitAI(m_tank[m_nTurn], false);
        }
    }

    /**
     * On the player's own turn this takes one loss away from the user's record. Always returns
     * true.
     */
    public boolean doPart(int no) {
        m_nAi = 1;
        if (!isMyTurn()) {
            doAi();
        }
        else {
            view.GetUserMe().m_nLose--;
        }
        return true;
    }

    /**
     * Centers the view on a map point. Y is flipped: the Y destination grows as y shrinks.
     * Example: with an 800x480 screen, a point at (1000, 600) gives a destination of (600, -360).
     */
    void SetScrollPos(int x, int y) {
        m_nScrollDestX = x - m_nW / 2;
        m_nScrollDestY = m_nH / 2 - y;
    }

    /**
     * Makes the destination equal the current position, so ScrollMap stops moving on its next
     * call.
     */
    void StopScroll() {
        m_nScrollDestX = m_nMapX;
        m_nScrollDestY = m_nMapY;
    }


    /**
     * Moves the map one frame toward the scroll destination. A scroll direction of 1, 2, 4 or 8
     * first nudges the destination by 16 pixels, so a held direction keeps scrolling.
     */
    void ScrollMap() {
        int x, y;

        if (m_nScrollDir == 1) {
            m_nScrollDestY += 16;
        } else if (m_nScrollDir == 2) {
            m_nScrollDestY -= 16;
        } else if (m_nScrollDir == 4) {
            m_nScrollDestX -= 16;
        } else if (m_nScrollDir == 8) {
            m_nScrollDestX += 16;
        }
        if (m_nScrollDestX != m_nMapX || m_nScrollDestY != m_nMapY) {
            x = m_nMapX - m_nScrollDestX;
            y = m_nMapY - m_nScrollDestY;
            // Gap above 32 pixels: move half the distance this frame for an eased glide. Gap of 32
            // or less: clamp the step to 16, so the last stretch moves at a steady rate. Example:
            // a 100-pixel gap moves 50, then 25, then 12.
            if (Math.abs(x) > 32) {
                x /= 2;
            } else if (x < -16) {
                x = -16;
            } else if (x > 16) {
                x = 16;
            }
            m_nMapX -= x;

            // The map X offset is clamped to 0 .. mapWidth - screenWidth - 1, and the destination
            // is clamped with it so the next frame does not keep pushing past the edge.
            if (m_nMapX < 0) {
                m_nMapX = m_nScrollDestX = 0;
            } else if (m_nMapX > m_nMapWidth - m_nW - 1) {
                m_nScrollDestX = m_nMapX = m_nMapWidth - m_nW - 1;
            }
            if (Math.abs(y) > 32) {
                // Halves the remaining Y distance with an arithmetic shift, which rounds toward
                // negative infinity for negative y, unlike the division used for x, so upward and
                // downward glides can differ by one pixel per frame.
                y >>= 1;
            } else if (y < -16) {
                y = -16;
            } else if (y > 16) {
                y = 16;
            }
            m_nMapY -= y;
            // Y offsets are stored as non-positive values (see SetScrollPos), so only the lower
            // bound of -(mapHeight - screenHeight - 1) is clamped here.
            if (m_nMapY < -(m_nMapHeight - m_nH - 1)) {
                m_nScrollDestY = m_nMapY = -(m_nMapHeight - m_nH - 1);
            }
        }
    }

    // Fixed-point (10 fraction bits) to integer, rounded to nearest
    private int COOR(int a) { return (a>=0)? (a+512)>>10 : (a-512)>>10; }
    // Integer to fixed-point (10 fraction bits)
    private int REAL(int a) { return a << 10; }

}
