package com.telrivo.oppatank.common;
import com.telrivo.oppatank.util.ResourceManager;

public class Play {
    private int m_nMapHeight;
    private int m_nMapX;
    private int m_nMapY;
    private int m_nPlayStatus;
    private int m_nFireStatus;
    private int m_nTurn;
    private int m_nMyTurn;
    private int m_nPlayEffect;
    private int m_nTouchX;
    private int m_nTouchY;
    private int m_nTouchAction;
    private int m_nTutorialDelay;
    private int m_nEffectFrame;
    private int m_nEffectMax;

    private int m_nBombChange;
    private int m_nAi;
    private int m_nResult;
    private int m_nFireAngleDir;
    private Tank[] m_tank;
    private Bomb[] m_bomb;
    /**
     * Each row holds 12 entries indexed by column; SetDrop reads row 1, column 7.
     */
    int[][] BOMB_POWER = {{60, 65, 18, 25, 45, 60, 50, 70, 60, 55, 25, 50},
            {28, 30, 25, 45, 18, 50, 80, 50, 80, 50, 45, 50}};
    int[][] BOMB_RANGE = {{110, 115, 90, 90, 75, 120, 120, 110, 110, 105, 110, 60},
            {70, 70, 70, 90, 36, 70, 60, 90, 70, 100, 70, 60}};
    private int m_nW;
    private int m_nH;
    private UserInfo[] m_player;
    private int m_nBombType;
    private int m_nBombNum;
    private int m_nTutorialFrameTime;
    private int m_nTutorialFrame;
    private int m_nUseItem;

    private int m_nTutorial;
    private boolean m_bTutorial;
    private GotView view;
    private ResourceManager rm;
    private SaveData save;

    public int getPlayStatus() {
        return m_nPlayStatus;
    }

    public int getAiLevel() {
        return m_nAi;
    }

    public int getGameResult() {
        return m_nResult;
    }

    int GetBombFocus(Tank tank) {
        // Returns -1 when there are no bombs, an index when one qualifies, and -2 when none
        // qualifies in either pass.
        if (m_nBombNum <= 0) return -1;
        int idx, sign, num = m_nBombNum;
        // Bomb types 1 and 2 only ever consider the first bomb, whatever m_nBombNum is.
        if (m_nBombType == 1 || m_nBombType == 2)
            num = 1;
        idx = num >> 1;
        sign = -1;
        // Scan outward from the middle bomb: offsets 0, -1, +1, -2, +2 ... because sign alternates
        // and grows by one each step; the loop ends at the first index outside 0..num-1.
        while (idx >= 0 && idx < num) {
            // First pass prefers a bomb whose state is neither 0 nor 2 and whose COOR'd Y is still
            // above m_nMapHeight.
            if (m_bomb[idx].m_nState != 2 && m_bomb[idx].m_nState != 0 && COOR(m_bomb[idx].m_nY) < m_nMapHeight)
                return idx;
            idx += sign;
            if (sign > 0)
                sign = -(sign + 1);
            else
                sign = -(sign - 1);
        }
        // Second pass falls back to any bomb in state 2, using the same middle-out order.
        idx = num >> 1;
        sign = -1;
        while (idx >= 0 && idx < num) {
            if (m_bomb[idx].m_nState == 2)
                return idx;
            idx += sign;
            if (sign > 0) {
                sign = -(sign + 1);
            } else
                sign = -(sign - 1);
        }
        return -2;
    }

    /**
     * Resets a bomb into state 3 at (bx, by) with zero speed; previous position equals current so
     * the first movement step has no jump.
     */
    void SetDrop(Bomb bomb, int bx, int by) {
        int k;
        bomb.m_nState = 3;
        bomb.m_nX = bx;
        bomb.m_nY = by;
        bomb.m_nPrevX = bomb.m_nX;
        bomb.m_nPrevY = bomb.m_nY;
        bomb.m_nSpeedX = 0;
        bomb.m_nSpeedY = 0;
        bomb.m_nCnt = -1;
        // Items 4 and 26 give fixed power 90 and range 60; otherwise the values come from row 1,
        // column 7 of the tables (50 and 90).
        if (m_nUseItem == 4 || m_nUseItem == 26) {
            bomb.m_nPower = 90;
            bomb.m_nRange = 60;
        } else {
            bomb.m_nPower = BOMB_POWER[1][7];
            bomb.m_nRange = BOMB_RANGE[1][7];
        }
        // Marks every smoke slot with state -1 so none carries over from an earlier shot.
        for (k = 0; k < bomb.m_Smoke.length; k++)
            bomb.m_Smoke[k].m_nState = -1;
        bomb.m_nSmkRotate = 0;
        bomb.m_nFindX = -10000;
        bomb.m_nFrame = 0;
        bomb.m_nMaxFrame = 2;
        bomb.m_nBombKind = 1;
    }

    /**
     * Draws the tutorial overlay for the current play status (47 to 61) and advances its frame
     * timers by lTime; some states also change tank and fire state.
     */
    public void DrawTutorial(long lTime) {
        int x, y;
        int ret = 0;

        x = 0;
        y = 0;
        if (m_nPlayStatus == 47) {
            view.drawPogirl(lTime, true, 0, 3, "Chào bạn tới với game Oppa Tank", "Bây giờ chúng ta sẽ bắt đầu tìm hiểu", "Tôi sẽ giải thích chi tiết.");
        } else if (m_nPlayStatus == 48) {
            view.drawPogirl(lTime, true, 0, 1, "Đầu tiên tôi hướng dẫn các hoạt động.");
        } else if (m_nPlayStatus == 49) {
            //弾変更
            view.drawPogirlPopup(lTime, true, 3, "Chạm vào vũ khí có thể thay đổi vũ khí", "Chọn vũ khí nào thì sẽ sử dụng vũ khí đó.", "Chọn vật phẩm phù hợp");
            // While m_nBombChange runs from 16 down to 11, the two bomb icons slide 3 pixels per
            // step toward each other's slot and cross-fade 20 alpha per step; e.g. at 16 the first
            // icon is at (8, 418) with alpha 215.
            if (m_nBombChange > 10) {
                if (m_tank[m_nMyTurn].m_nBombKind == 0)
                    rm.drawBitmapAlpha(null, "bombicon" + (m_tank[m_nMyTurn].m_nType * 2 + 1) + ".png", 26 - (m_nBombChange - 10) * 3, 400 + (m_nBombChange - 10) * 3, 95 + (m_nBombChange - 10) * 20);
                else
                    rm.drawBitmapAlpha(null, "bombicon" + m_tank[m_nMyTurn].m_nType * 2 + ".png", 26 - (m_nBombChange - 10) * 3, 400 + (m_nBombChange - 10) * 3, 95 + (m_nBombChange - 10) * 20);
                if (m_tank[m_nMyTurn].m_nBombKind == 0)
                    rm.drawBitmapAlpha(null, "bombicon" + m_tank[m_nMyTurn].m_nType * 2 + ".png", 4 + (m_nBombChange - 10) * 3, 422 - (m_nBombChange - 10) * 3, 255 - (m_nBombChange - 10) * 20);
                else
                    rm.drawBitmapAlpha(null, "bombicon" + (m_tank[m_nMyTurn].m_nType * 2 + 1) + ".png", 4 + (m_nBombChange - 10) * 3, 422 - (m_nBombChange - 10) * 3, 255 - (m_nBombChange - 10) * 20);
            } else {
                // At 10 or below the icons rest in place: the inactive kind faded to alpha 96, the
                // active kind drawn normally.
                if (m_tank[m_nMyTurn].m_nBombKind == 0)
                    rm.drawBitmapAlpha(null, "bombicon" + (m_tank[m_nMyTurn].m_nType * 2 + 1) + ".png", 4, 422, 96);
                else
                    rm.drawBitmapAlpha(null, "bombicon" + m_tank[m_nMyTurn].m_nType * 2 + ".png", 4, 422, 96);
                if (m_tank[m_nMyTurn].m_nBombKind == 0)
                    rm.drawBitmap(null, "bombicon" + m_tank[m_nMyTurn].m_nType * 2 + ".png", 26, 400, 0);
                else
                    rm.drawBitmap(null, "bombicon" + (m_tank[m_nMyTurn].m_nType * 2 + 1) + ".png", 26, 400, 0);
            }
            // Frames 0 to 9 show the pulsing point, frames 1 and 2 the pressed cursor; frames then
            // run to 16 before wrapping, which leaves a pause.
            if (m_nTutorialFrame < 10)
                rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", -20, 375, 0);
            if (m_nTutorialFrame > 0 && m_nTutorialFrame < 3)
                rm.drawBitmap(null, "tutorial/cursor1.png", 35, 430, 0);
            else
                rm.drawBitmap(null, "tutorial/cursor0.png", 35, 430, 0);
            // Every 40 ms the frame steps; the timer is reset, not accumulated, so overshoot is
            // dropped.
            if ((m_nTutorialFrameTime -= lTime) < 0) {
                m_nTutorialFrameTime = 40;
                if (++m_nTutorialFrame > 16)
                    m_nTutorialFrame = 0;
                // Each time m_nBombChange drops below 0 it restarts at 16 and the tank's bomb kind
                // toggles between 0 and 1, driving the swap animation.
                if (--m_nBombChange < 0) {
                    m_nBombChange = 16;
                    m_tank[m_nMyTurn].m_nBombKind = m_tank[m_nMyTurn].m_nBombKind == 0 ? 1 : 0;
                }
            }
            // The delay is clamped at 0 so it never goes negative.
            if ((m_nTutorialDelay -= lTime) < 0)
                m_nTutorialDelay = 0;
        } else if (m_nPlayStatus == 50) {
            view.drawPogirlPopup(lTime, true, 2, "Chọn mũi tên trái,phải,lên xuống", "Thì có thể di chuyển màn hình.");
            int w = rm.GetBitmapWidth("scroll_btn.png");
            int h = rm.GetBitmapHeight("scroll_btn.png");
            // Arrows show only on frame 0, so with the 350 ms timer they blink on and off.
            if (m_nTutorialFrame == 0) {
                rm.drawBitmap(null, "scroll_btn.png", 3, (m_nH - h) / 2, 0);
                rm.drawRotate(null, "scroll_btn.png", m_nW - w - 3, (m_nH - h) / 2, 180.0F);
                rm.drawRotate(null, "scroll_btn.png", (m_nW - w) / 2, 2 - w / 2, 270.0F);
                rm.drawRotate(null, "scroll_btn.png", (m_nW - w) / 2, m_nH - 8 - w - w / 2, 90.0F);
            }
            if ((m_nTutorialFrameTime -= lTime) < 0) {
                // Here the timer is accumulated with += 350, keeping the blink period steady
                // despite uneven lTime.
                m_nTutorialFrameTime += 350;
                if (++m_nTutorialFrame > 1)
                    m_nTutorialFrame = 0;
            }
            if ((m_nTutorialDelay -= lTime) < 0)
                m_nTutorialDelay = 0;
        } else if (m_nPlayStatus == 51) {
            //押す
            view.drawPogirlPopup(lTime, true, 2, "Chạm vào mũi tên trái phải", "Thì có thể điều khiển xe di chuyển.");
            int w = rm.GetBitmapWidth("move_btn0.png");
            int h = rm.GetBitmapHeight("move_btn0.png");
            if (m_nTutorialFrame == 0) {
                rm.drawBitmap(null, "move_btn0.png", 186 - w / 2, 356 - h / 2, 0);
                rm.drawBitmap(null, "move_btn0.png", 617 - w / 2, 356 - h / 2, 1);
            }
            if ((m_nTutorialFrameTime -= lTime) < 0) {
                m_nTutorialFrameTime += 350;
                if (++m_nTutorialFrame > 1)
                    m_nTutorialFrame = 0;
            }
            if ((m_nTutorialDelay -= lTime) < 0)
                m_nTutorialDelay = 0;
        } else if (m_nPlayStatus == 52) {
            view.drawPogirlPopup(lTime, false, 3, "Trượt lên xuống từ màn hình", "Bạn có thể thay đổi góc bắn.", "");
            // 砲角度調整
            rm.drawString(null, "Điều chỉnh góc bắn để trúng mục tiêu.", 220, 85, 0, -65536, 23);
            // Starts the demo sweep upward when no direction has been chosen yet.
            if (m_nFireAngleDir == 0)
                m_nFireAngleDir = 1;
            // Aim point is 160 units along the combined fire and body angle from tank 0, raised 20
            // pixels for the cursor.
            int a = m_tank[0].m_nFireAngle + m_tank[0].m_nAngle;
            x = COOR(m_tank[0].m_nX) - m_nMapX + COOR(GetCos(a) * 160);
            y = COOR(m_tank[0].m_nY) + m_nMapY - COOR(GetSin(a) * 160) - 20;
            rm.drawBitmap(null, "tutorial/cursor1.png", x, y, 0);
            x = COOR(m_tank[0].m_nX) - m_nMapX;
            y = COOR(m_tank[0].m_nY) + m_nMapY;

            SetScrollPos(COOR(m_tank[0].m_nX) + 80, COOR(m_tank[0].m_nY) - 60);
            if (m_nFireAngleDir == 1)
                ret = SetFireAngle(m_tank[0], 2);
            else if (m_nFireAngleDir == -1)
                ret = SetFireAngle(m_tank[0], -2);
            // SetFireAngle returning 1 reverses the sweep, so the barrel swings back and forth.
            if (ret == 1)
                m_nFireAngleDir = m_nFireAngleDir == 1 ? -1 : 1;
            if ((m_nTutorialDelay -= lTime) < 0)
                m_nTutorialDelay = 0;
        } else if (m_nPlayStatus == 53) {
            // The hint shows only while touch action is neither 0 nor 2.
            if (m_nTouchAction != 0 && m_nTouchAction != 2) {
                view.drawPogirlPopup(lTime, false, 1, "");
                rm.drawString(null, "Hãy thử di chuyển góc bắn", 220, 55, 0, -65536, 23);
            }
        } else if (m_nPlayStatus == 54) {
            view.drawPogirl(lTime, true, 0, 2, "Giỏi quá~", "Giải thích rõ hơn về nút bắn.");
        } else if (m_nPlayStatus == 56) {
            view.drawPogirlPopup(lTime, false, 3, "Khi nhấp nút bắn rồi thả ra thì đạn sẽ được bắn.", "Nếu nhấn lâu thì lực bắn sẽ mạnh hơn.", "");
            // 弾を打つ
            rm.drawString(null, "Thử bắn khi nhấn nhanh hơn đi.", 220, 85, 0, -65536, 23);
            int w = rm.GetBitmapWidth("power_gauge0.png");
            int h = rm.GetBitmapHeight("power_gauge0.png");
            x = (m_nW - w) / 2;
            y = 356 - h / 2;
            rm.drawBitmap(null, "power_gauge0.png", x, y, 0);

            SetScrollPos(COOR(m_tank[0].m_nX) + 80, COOR(m_tank[0].m_nY) - 60);
            if (m_nTutorialFrame < 10)
                rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", x - 21, y - 21, 0);
            if (m_nTutorialFrame > 0 && m_nTutorialFrame < 3)
                rm.drawBitmap(null, "tutorial/cursor1.png", x + 34, y + 34, 0);
            else
                rm.drawBitmap(null, "tutorial/cursor0.png", x + 34, y + 34, 0);
            if ((m_nTutorialFrameTime -= lTime) < 0) {
                m_nTutorialFrameTime = 40;
                if (++m_nTutorialFrame > 16)
                    m_nTutorialFrame = 0;
            }
        } else if (m_nPlayStatus == 55 || m_nPlayStatus == 60) {
            // Pressed gauge image is shown while a touch with action 0 lies in the fire button
            // rectangle.
            if (m_nTouchAction == 0 && rm.PointInRect(214, 312, 100, 90, m_nTouchX, m_nTouchY)) {
                int w = rm.GetBitmapWidth("power_gauge1.png");
                int h = rm.GetBitmapHeight("power_gauge1.png");
                rm.drawBitmap(null, "power_gauge1.png", (m_nW - w) / 2, 356 - h / 2, 0);
            } else {
                int w = rm.GetBitmapWidth("power_gauge0.png");
                int h = rm.GetBitmapHeight("power_gauge0.png");
                rm.drawBitmap(null, "power_gauge0.png", (m_nW - w) / 2, 356 - h / 2, 0);
            }
            if (m_tank[0].m_nFindPower > 0) {
                // Gauge width scales linearly with power out of 92; e.g. power 46 draws half the
                // image. Found power uses the lower half of the image, attack power the upper
                // half.
                int w = rm.GetBitmapWidth("power_gauge2.png") * m_tank[0].m_nFindPower / 92;
                x = m_nW / 2 - 86;
                int h = rm.GetBitmapHeight("power_gauge2.png") / 2;
                rm.drawBitmap(null, "power_gauge2.png", m_nW / 2 - 86, 336, 0, h, w, h);
            }
            if (m_tank[0].m_nAttackPower > 0) {
                int w = rm.GetBitmapWidth("power_gauge2.png") * m_tank[0].m_nAttackPower / 92;
                x = m_nW / 2 - 86;
                int h = rm.GetBitmapHeight("power_gauge2.png") / 2;
                rm.drawBitmap(null, "power_gauge2.png", m_nW / 2 - 86, 336, 0, 0, w, h);
            }
            // While firing, power grows 2 per frame; reaching 92 clamps it, sets status 2 and fire
            // status 2, and stops the sound, so holding cannot exceed the maximum.
            if (m_nFireStatus == 1) {
                m_tank[m_nTurn].m_nAttackPower += 2;
                if (m_tank[m_nTurn].m_nAttackPower >= 92) {
                    m_tank[m_nTurn].m_nAttackPower = 92;
                    m_nPlayStatus = 2;
                    m_nFireStatus = 2;
                    rm.StopSound();
                }
            }
            // Clears the effect once its last frame is reached.
            if (m_nEffectFrame >= m_nEffectMax - 1) {
                m_nPlayEffect = 0;
                m_nEffectFrame = 0;
            }
        } else if (m_nPlayStatus == 58) {
            view.drawPogirl(lTime, true, 0, 2, "Giỏi quá", "Bây giờ tôi sẽ giải thích về vật phẩm.");
        } else if (m_nPlayStatus == 59) {
            view.drawPogirl(lTime, true, 0, 2, "Ồ sai rồi", "Thử lại xem");
        } else if (m_nPlayStatus == 57) {
            view.drawPogirlPopup(lTime, false, 3, "Sử dụng vật phẩm bắn x2 đi", "Nhấn vào vật phẩm.", "");
            rm.drawString(null, "Thử so sánh với không xài vật phẩm.", 220, 85, 0, -65536, 23);
            int h = 64;
            // Four item slots 66 pixels apart, anchored to the right edge and 64 pixels above the
            // bottom.
            x = m_nW - 66 * 4;
            y = m_nH - h;
            for (int k = 0; k < 4; k++) {
                // A slot value of 0 means empty; otherwise the value minus 1 is mapped to the icon
                // number.
                if (save.m_nSlot[k] > 0) {
                    rm.drawBitmap(null, "itemequip/itemicon/item" + view.getItemRealNum(save.m_nSlot[k] - 1) + "_1.png", x + k * 66, y, 0);
                    //アイテム数
                    rm.drawBitmap(null, "readymenu/countbox.png", k * 66 + x + 40, y - 2, 0);
                    rm.drawString(null, "" + save.m_nItemCount[k], k * 66 + x + 53, y - 3, 1, 0xffffffff, 19);
                } else {
                    rm.drawBitmap(null, "itemequip/item_slot.png", x + k * 66, y, 0);
                }
            }
            SetScrollPos(COOR(m_tank[0].m_nX) + 80, COOR(m_tank[0].m_nY) - 60);
            if (m_nTutorialFrame < 10)
                rm.drawBitmap(null, "tutorial/point"+m_nTutorialFrame+".png", x - 29, y - 29, 0);
            if (m_nTutorialFrame > 0 && m_nTutorialFrame < 3)
                rm.drawBitmap(null, "tutorial/cursor1.png", x + 30, y + 30, 0);
            else
                rm.drawBitmap(null, "tutorial/cursor0.png", x + 30, y + 30, 0);
            if ((m_nTutorialFrameTime -= lTime) < 0) {
                m_nTutorialFrameTime = 40;
                if (++m_nTutorialFrame > 16) {
                    m_nTutorialFrame = 0;
                }
            }
        } else if (m_nPlayStatus == 61) {
            view.drawPogirl(lTime, true, 0, 2, "Tìm hiểu các thao tác căn bản", "Giờ sẽ tìm hiểu về cách chơi nào");
        }
    }

    /**
     * Enters tutorial mode at step 0 and starts a play with fixed arguments; the flags are set
     * first so they are already in place when startPlay runs.
     */
    public void startTutorial(UserInfo[] player) {
        m_bTutorial = true;
        m_nTutorial = 0;
        m_player = player;
        startPlay(m_player, 40, 1, 2, 0, 0, 0);
    }

}
