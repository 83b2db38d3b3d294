package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {
    static final int[][] BOMB_NUM = {{1, 1, 1, 3, 3, 1, 1, 1, 1, 1, 3, 1},
            {3, 3, 1, 1, 9, 1, 1, 3, 3, 1, 3, 1}};
    static final int[][] SMOKE_KIND;
    private Boss m_boss;
    private Tank[] m_tank;
    private Bomb[] m_bomb;
    private int m_nSmokeKind;
    private int m_nMapX, m_nMapY;
    private int m_nTurn, m_nMyTurn;
    private int m_nTankNum;
    private int m_nPlayStatus;

    int[][] BOMB_POWER = {{60, 65, 18, 25, 45, 60, 50, 70, 60, 55, 25, 50}, {28, 30, 25, 45, 18, 50, 80, 50, 80, 50, 45, 50}};
    int[][] BOMB_RANGE = {{110, 115, 90, 90, 75, 120, 120, 110, 110, 105, 110, 60}, {70, 70, 70, 90, 36, 70, 60, 90, 70, 100, 70, 60}};
    int[][] BOMB_TYPE;
    private int m_nBombId;
    private int m_nFireAngleDir;
    private int m_nStartAngle;
    private int m_nLockOn;
    private int m_nHellmode;
    private int m_nBombType, m_nBombNum;
    private int m_nEffectStep;
    private int m_nGameMode;
    private int m_nBackEffectCount, m_nBackEffectMode;
    private int m_nShowMode, m_nShowCnt;
    private int m_nTry;
    private int m_nPlayEffect;
    private int m_nUseItem, m_nUseItemCount, m_nUseItemTank;
    private int m_nTouchStartX, m_nTouchStartY, m_nTouchX, m_nTouchY;
    private int m_nFireStatus;
    private int m_nEffectFrame, m_nEffectMax;
    private int m_nEffectTime;
    private boolean m_bApplyItem;
    private boolean m_bAngerMode, m_bBackShot;
    private boolean m_bTraceHelp, m_bFirstTurn;
    private GotView view;
    private ResourceManager rm;
    private SaveData save;


    private int[] m_nParticleX;
    private int[] m_nParticleY;
    private int[] m_nParticleF;

    private int m_nParticleNo;
    private int m_nParticleS;
    private int m_nParticleT;

    private Bitmap m_bmpMap;
    private SzSprite mSprite;

    // Clears a filled circle from the map bitmap (midpoint circle, horizontal spans)
    void FillCircle(int xOri, int yOri, int diameter) {
        int x, y, radius, mindrop, p_value;
        int xCor, yCor;
        int xBuf, yBuf1, yBuf2;
        int maxCircleCor, doubleCircleCor;
        // Odd diameters keep the extra pixel in mindrop, so each span is 2*radius + mindrop pixels
        // wide and the shape is exactly diameter pixels across.
        radius = diameter >> 1;
        mindrop = diameter & 1;
        yCor = radius;
        // Midpoint circle decision term: starts at 3 - 2r and grows by 4x+6 or 4(x-y)+10 per step,
        // the integer form of the circle error.
        p_value = 3 - radius * 2;
        for (xCor = 0; xCor <= yCor; xCor++) {
            xBuf = xOri - yCor;
            yBuf1 = yOri - xCor;
            // For an even diameter mindrop is 0, so the lower half starts one row up; e.g.
            // diameter 10 gives radius 5 and rows yOri-5 .. yOri+4, 10 rows in all.
            yBuf2 = yOri + xCor + mindrop - 1;
            maxCircleCor = (yCor << 1) + mindrop;
            for (int i = 0; i < maxCircleCor; i++) {
                x = xBuf + i;
                y = yBuf1;
                if (InsideMap(x, y)) {
                    m_bmpMap.setPixel(x, y, 0);
                }
                // The lower span is skipped on the centre row when it would coincide with the
                // upper one (xCor 0 with an even diameter), so that row is not drawn twice.
                if (xCor + mindrop > 1) {
                    y = yBuf2;
                    if (InsideMap(x, y)) {
                        m_bmpMap.setPixel(x, y, 0);
                    }
                }
            }
            if (p_value >= 0) {
                xBuf = xOri - xCor;
                yBuf1 = yOri - yCor;
                yBuf2 = yOri + yCor + mindrop - 1;
                doubleCircleCor = (xCor << 1) + mindrop;
                // Spans for the rows above and below, at yOri - yCor and yOri + yCor + mindrop -
                // 1; only emitted when the midpoint decision steps y inward, so each such row is
                // filled once.
                for (int i = 0, range = xCor << 1; i < range + mindrop; i++) {
                    x = xBuf + i;
                    y = yBuf1;
                    if (InsideMap(x, y)) {
                        m_bmpMap.setPixel(x, y, 0);
                    }
                    y = yBuf2;
                    if (InsideMap(x, y)) {
                        m_bmpMap.setPixel(x, y, 0);
                    }
                }
                p_value += (xCor - yCor) * 4 + 10;
                yCor--;
            } else {
                p_value += xCor * 4 + 6;
            }
        }
    }

    // Clears a filled ellipse from the map bitmap (midpoint ellipse, horizontal spans)
    void FillEclipse(int xOri, int yOri, int width, int height) {
        int oddX, oddY, halfWidth, halfHeight;
        int xCor, yCor;
        int wSqu, wSquHalf, hSqu, hSquHalf, delta, dx, dy;
        int xBuf, yBuf1, yBuf2;
        int range;

        xCor = 0;
        oddX = width & 1;
        oddY = height & 1;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        yCor = halfHeight;
        // Squares of the semi-axes are held in int; a very large ellipse would overflow these and
        // the dy = 2*a^2*b product.
        wSqu = halfWidth * halfWidth;
        wSquHalf = wSqu << 1;
        hSqu = halfHeight * halfHeight;
        hSquHalf = hSqu << 1;
        // Region 1 start value of the midpoint ellipse test, b^2 - a^2*b + a^2/4 with a =
        // halfWidth, b = halfHeight.
        delta = hSqu - wSqu * halfHeight + (wSqu >> 2);
        dx = 0;
        dy = wSquHalf * halfHeight;

        // Region 1 runs while the slope is shallower than -1 (dx < dy); a row is only drawn when y
        // is about to step, since later x steps widen that same row.
        while (dx < dy) {
            if (delta > 0) {
                xBuf = xOri - xCor;
                yBuf1 = yOri - yCor;
                yBuf2 = yOri + yCor + oddY - 1;
                range = (xCor << 1) + oddX;
                for (int k = 0; k < range; k++) {
                    if (InsideMap(xBuf + k, yBuf1)) {
                        m_bmpMap.setPixel(xBuf + k, yBuf1, 0);
                    }
                    if (InsideMap(xBuf + k, yBuf2)) {
                        m_bmpMap.setPixel(xBuf + k, yBuf2, 0);
                    }
                }
                yCor--;
                dy -= wSquHalf;
                delta = delta - dy;

            }
            xCor++;
            dx = dx + hSquHalf;
            delta = delta + hSqu + dx;
        }
        // Reseeds the decision term for region 2, where y steps every iteration and x steps only
        // when delta goes negative.
        delta = delta + (wSqu - hSqu) * 3 / 2 - (dx + dy) / 2;
        while (yCor >= 0) {
            xBuf = xOri - xCor;
            yBuf1 = yOri - yCor;
            yBuf2 = yOri + yCor + oddY - 1;
            range = (xCor << 1) + oddX;
            for (int k = 0; k < range; k++) {
                if (InsideMap(xBuf + k, yBuf1)) {
                    m_bmpMap.setPixel(xBuf + k, yBuf1, 0);
                }
                // Skips the duplicate lower span on the centre row for an even height, as in
                // FillCircle.
                if (yCor + oddY > 1) {
                    if (InsideMap(xBuf + k, yBuf2)) {
                        m_bmpMap.setPixel(xBuf + k, yBuf2, 0);
                    }
                }
            }
            if (delta < 0) {
                xCor++;
                dx = dx + hSquHalf;
                delta = delta + dx;
            }
            yCor--;
            dy -= wSquHalf;
            delta = delta + wSqu - dy;
        }
    }

    /**
     * Plays the item sound, then the current tank's pet voice, then puts play into the item effect
     * state (status 4, show mode 3) lasting 8 frames of 100.
     */
    void UseItem(int itemid) {
        if (itemid == 2
                || itemid == 1
                || itemid == 18
                || itemid == 16
                || itemid == 22
                || itemid == 4
                || itemid == 24) {
            rm.PlaySound("item_attack", save.m_nEffVol, 0);
        } else if (itemid == 21) {
            rm.PlaySound("item_teleport", save.m_nEffVol, 0);
        } else if (itemid == 17) {
            rm.PlaySound("item_lockon", save.m_nEffVol, 0);
        } else {
            rm.PlaySound("item_defense", save.m_nEffVol, 0);
        }

        if (m_tank[m_nTurn].m_nPetNo > 0) {
            if( itemid < 5 || itemid == 22 || itemid == 24 ) {
                rm.PlaySound("pet" + m_tank[m_nTurn].m_nPetNo + "_att_" + m_tank[m_nTurn].m_nPetSnd[2], save.m_nEffVol, 0);
                // Each pet sound slot cycles 0, 1, 2 so successive uses rotate through three
                // clips.
                m_tank[m_nTurn].m_nPetSnd[2]++;
                if( m_tank[m_nTurn].m_nPetSnd[2] > 2 ) m_tank[m_nTurn].m_nPetSnd[2] = 0;
            } else if( itemid <= 18 || itemid == 23 ) {
                rm.PlaySound("pet" + m_tank[m_nTurn].m_nPetNo + "_def_" + m_tank[m_nTurn].m_nPetSnd[3], save.m_nEffVol, 0);
                m_tank[m_nTurn].m_nPetSnd[3]++;
                if( m_tank[m_nTurn].m_nPetSnd[3] > 2 ) m_tank[m_nTurn].m_nPetSnd[3] = 0;
            } else {
                rm.PlaySound("pet" + m_tank[m_nTurn].m_nPetNo + "_spc_" + m_tank[m_nTurn].m_nPetSnd[4], save.m_nEffVol, 0);
                m_tank[m_nTurn].m_nPetSnd[4]++;
                if( m_tank[m_nTurn].m_nPetSnd[4] > 2 ) m_tank[m_nTurn].m_nPetSnd[4] = 0;
            }
        }

        // Only the local player's uses are counted.
        if (isMyTurn()) m_nUseItemCount++;

        m_nUseItemTank = m_nTurn;
        m_nUseItem = itemid;
        m_bApplyItem = false;
        m_nEffectStep = 0;
        m_nPlayStatus = 4;
        m_nShowMode = 3;
        m_nPlayEffect = itemid;
        m_nShowCnt = 0;
        m_nEffectFrame = 0;
        m_nEffectMax = 8;
        m_nEffectTime = 100;
    }

    /**
     * Mode 3 with dual mode and view mode below 2 is a two-team match: tanks 0 and 2 against 1 and
     * 3, over when both tanks of a pair have state 0.
     */
    boolean isGameover() {
        boolean bGameOver = false;

        if (m_nGameMode == 3) {
            if (view.m_bDualMode && view.getGameMode() < 2) {
                if ((m_tank[0].m_nState == 0 && m_tank[2].m_nState == 0) || (m_tank[1].m_nState == 0 && m_tank[3].m_nState == 0)) {
                    bGameOver = true;
                } else {
                    bGameOver = false;
                }
            } else if (m_tank[m_nMyTurn].m_nState != 0) {
                bGameOver = true;
                for (int i = 0; i < m_nTankNum; i++) {
                    if (m_nMyTurn != i && m_tank[i].m_nState > 0) {
                        bGameOver = false;
                        break;
                    }
                }
            } else bGameOver = true;
        } else if (m_nGameMode <= 2) {
            if (m_tank[m_nMyTurn].m_nState != 0) {
                bGameOver = true;
                for (int i = 0; i < m_nTankNum; i++) {
                    if (m_nMyTurn != i && m_tank[i].m_nState > 0) {
                        bGameOver = false;
                        break;
                    }
                }
            } else bGameOver = true;
        }
        return bGameOver;
    }


    /**
     * Places 16 background particles on distinct columns by drawing without replacement from 20
     * slots spaced 60 pixels apart; the used slot is replaced by the last live one.
     */
    void SetBackAni(int thema) {

        int no;
        int back_ani;
        int[] anix = new int[20];

        back_ani = 3;
        // Themes 9, 10 and 12 use two particle frames; the others use three.
        if (thema == 9 || thema == 10 || thema == 12) back_ani = 2;

        for (int i = 0; i < 20; i++)
            anix[i] = i * 60 + 10;

        for (int i = 0; i < 16; i++) {
            no = rm.Rand(0, 19 - i);
            m_nParticleX[i] = anix[no];
            // Rand(0, 33) shifted by 4 gives a y in steps of 16, 0 to 528.
            m_nParticleY[i] = rm.Rand(0, 33) << 4;
            m_nParticleF[i] = i % back_ani;
            anix[no] = anix[19 - i];
        }

        m_nParticleNo = thema;
        m_nParticleS = 0;
        m_nParticleT = 0;
    }

    /**
     * Rotates the barrel by the angle swept between the touch start and the current touch,
     * measured around the tank centre in screen coordinates.
     */
    void ChangeFireAngle() {
        int ta, a;
        int sx, sy, ex, ey;
        int tx, ty;
        int diff_angle;
        int min, max;

        tx = COOR(GetTankCenterX(m_tank[m_nTurn])) - m_nMapX;
        ty = COOR(GetTankCenterY(m_tank[m_nTurn])) + m_nMapY;
        ta = GetAngle(tx, ty, m_nTouchStartX, m_nTouchStartY);
        a = GetAngle(tx, ty, m_nTouchX, m_nTouchY);

        sx = m_nTouchStartX - tx;
        sy = m_nTouchStartY - ty;
        ex = m_nTouchX - tx;
        ey = m_nTouchY - ty;

        int dot = sx * ex + sy * ey;
        // Angle between the two touch vectors from their dot product; a touch exactly on the tank
        // centre makes a length 0 and the result NaN, which the int cast turns into 0.
        diff_angle = (int) Math.toDegrees(Math.acos((double) dot / (Math.sqrt(sx * sx + sy * sy) * Math.sqrt(ex * ex + ey * ey))));
        // The sign comes from whether the current touch lies in the half turn clockwise of the
        // start touch, so acos, which is only 0..180, gets a direction.
        if (ta >= 0 && ta < 180) {
            if (ta <= a && a < ta + 180) m_nFireAngleDir = 1;
            else m_nFireAngleDir = -1;
        } else {
            if (ta - 180 <= a && a < ta) m_nFireAngleDir = -1;
            else m_nFireAngleDir = 1;
        }

        min = m_tank[m_nTurn].m_nMinFireAngle;
        max = m_tank[m_nTurn].m_nMaxFireAngle;

        // Measured from the angle saved when the drag began, not the current angle, so repeated
        // moves don't accumulate.
        m_tank[m_nTurn].m_nFireAngle = m_nStartAngle + m_nFireAngleDir * diff_angle;

        if (m_tank[m_nTurn].m_nFireAngle >= max) m_tank[m_nTurn].m_nFireAngle = max;
        if (m_tank[m_nTurn].m_nFireAngle <= min) m_tank[m_nTurn].m_nFireAngle = min;

        // A negative m_nLockOn is left alone; otherwise aiming by hand sets it to 1.
        if (m_nFireAngleDir != 0 && m_nLockOn >= 0) m_nLockOn = 1;

    }


    void SetBackEffect(int mode, int count) {

        m_nBackEffectMode = mode;
        m_nBackEffectCount = count;
    }

    /**
     * Launches the turn's shot: picks bomb id and kind from the active item or tank type, then
     * initialises m_nBombNum bombs from the tank centre.
     */
    void Fire(Tank tank, boolean bCreate) {

        final int[] POWER = {922, 1024, 1126, 972, 1074, 1176};

        tank.m_nState = 6;
        tank.m_nFrame = 0;
        tank.m_nMaxFrame = mSprite.GetMaxFrame(tank.m_nType, 2, 0);
        tank.m_nFrameTime = 50;

        if (tank.m_nAnger >= 250) {
            m_bAngerMode = true;
            SetBackEffect(2, 16);
        }

        // set bomb parameter
        int id, kind;

        if (m_nUseItem == 21 || m_nUseItem == 16 || m_nUseItem == 4 || m_nUseItem == 20 || m_nUseItem == 26) {
            id = 7;
            kind = 0;
        } else if (m_nUseItem == 34 || m_nUseItem == 33 || m_nUseItem == 29) {
            id = 7;
            kind = 1;
        } else {
            if (m_tank[m_nTurn].m_nType == 105 || m_tank[m_nTurn].m_nType == 133) {
                id = 0;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 134 ) {
                id = 2;
                kind = m_boss.m_nFireParts - 1;
            } else if( m_tank[m_nTurn].m_nType == 135 ) {
                if( m_nTurn == 3 ) {
                    id = 6;
                    kind = 1;
                }
                else {
                    id = 0;
                    kind = 0;
                }
            } else if( m_tank[m_nTurn].m_nType == 136 ) {
                id = 5;
                kind = 1;
            } else if( m_tank[m_nTurn].m_nType == 137 ) {
                if( m_nTurn == 1 || m_nTurn == 4 ) {
                    id = 6;
                    kind = 0;
                }
                else {
                    id = 4;
                    kind = 1;
                }
            } else if( m_tank[m_nTurn].m_nType == 138 ) {
                if( m_nTurn == 1 || m_nTurn == 2 ) {
                    id = 1;
                    kind = 0;
                }
                else if( m_nTurn == 3 ) {
                    id = 1;
                    kind = 1;
                }
                else {
                    id = 4;
                    kind = 1;
                }
            } else if( m_tank[m_nTurn].m_nType == 139 ) {
                if( m_nTurn == 3 ) {
                    id = 10;
                    kind = 0;
                }
                else {
                    id = 3;
                    kind = 0;
                }
            } else if( m_tank[m_nTurn].m_nType == 140 ) {
                if( m_nTurn == 3 ) {
                    id = 7;
                    kind = 0;
                }
                else {
                    id = 7;
                    kind = 0;
                }
            } else if( m_tank[m_nTurn].m_nType == 141 ) {
                if( m_nTurn <= 1 ) {
                    id = 6;
                    kind = 0;
                }
                else {
                    id = 10;
                    kind = 0;
                }
            } else if( m_tank[m_nTurn].m_nType == 104 ) {
                id = 4;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 106 ) {
                id = 9;
                kind = 1;
            } else if( m_tank[m_nTurn].m_nType == 107 ) {
                id = 7;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 108 ) {
                id = 1;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 109 ) {
                id = 3;
                kind = 1;
            } else if( m_tank[m_nTurn].m_nType == 117 ) {
                id = 5;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 110 ) {
                id = 5;
                kind = 1;
            } else if( m_tank[m_nTurn].m_nType == 112 ) {
                id = 6;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 113 ) {
                id = 8;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 114 ) {
                id = 6;
                kind = 1;
            } else if( m_tank[m_nTurn].m_nType == 115 ) {
                id = 2;
                kind = 0;
            } else if( m_tank[m_nTurn].m_nType == 11 ) {
                id = m_tank[m_nTurn].m_nType;
                kind = 0;
            } else {
                id = m_tank[m_nTurn].m_nType;
                kind = m_tank[m_nTurn].m_nBombKind;
            }
        }



        // Sprite index and frame count: e.g. id 7 kind 0 is bomb_id 14 with 4 frames; ids 10..13
        // have a single frame.
        int bomb_id = id * 2 + kind;
        int bomb_count = 2;
        if (bomb_id == 14) bomb_count = 4;
        else if (bomb_id == 3 || bomb_id == 15) bomb_count = 3;
        else if (bomb_id >= 10 && bomb_id <= 13) bomb_count = 1;


        // kind selects the row and id the column of these tables, so id must be below 12 and kind
        // 0 or 1; the default case uses the tank type as id and relies on that.
        m_nBombType = BOMB_TYPE[kind][id];
        m_nBombNum = BOMB_NUM[kind][id];
        m_nSmokeKind = SMOKE_KIND[kind][id];

        if (m_nUseItem == 21 || m_nUseItem == 16 || m_nUseItem == 20) {
            m_nBombType = 0;
            m_nBombNum = 1;
        }
        if (m_nUseItem == 34 || m_nUseItem == 33 || m_nUseItem == 29) {
            m_nBombType = 7;
            m_nBombNum = 1;
        }
        if (bCreate && m_nBombId != bomb_id) {
            m_nBombId = bomb_id;
        }
        // Items 4 and 26 force bomb_id 14 even when bCreate is false.
        if (m_nUseItem == 4 || m_nUseItem == 26) {
            m_nBombType = 7;
            m_nBombId = 14;
        }
        // Types 1, 2 and 7 always fire one bomb; type 9 in anger mode adds three.
        if (m_nBombType == 1 || m_nBombType == 2 || m_nBombType == 7) m_nBombNum = 1;
        if (m_nBombType == 9 && m_bAngerMode) m_nBombNum += 3;
        m_bBackShot = false;
        for (int i = 0; i < m_nBombNum; i++) {

            m_bomb[i].m_nState = 1;
            m_bomb[i].m_nBombKind = kind;
            m_bomb[i].m_nPower = BOMB_POWER[kind][id];

            m_bomb[i].m_nTeam = m_tank[m_nTurn].m_nTeam;
            m_bomb[i].m_nDir = m_tank[m_nTurn].m_nDir;
            if (m_nUseItem == 21 || m_nUseItem == 16)
                m_bomb[i].m_nRange = 60;
            else {
                m_bomb[i].m_nRange = BOMB_RANGE[kind][id];
                if (m_nBombType == 3 || m_nBombType == 12) {
                    // Types 3 and 12 shrink the range by 8 per bomb, so a 3-bomb volley of range
                    // 110 gives 110, 102, 94.
                    m_bomb[i].m_nRange -= i * 8;
                }
            }

            m_bomb[i].m_nX = GetTankCenterX(tank);
            m_bomb[i].m_nY = GetTankCenterY(tank);
            m_bomb[i].m_nPrevX = m_bomb[i].m_nX;
            m_bomb[i].m_nPrevY = m_bomb[i].m_nY;
            int angD = tank.m_nAngle + tank.m_nFireAngle;
            m_bomb[i].m_nAngle = angD;
            int pwrX, pwrY;
            // POWER scales speed in units of 1024: 922, 1024 and 1126 are about 90%, 100% and
            // 110%, spreading a volley; for 9 bombs i % 3 and i / 3 form a 3x3 grid of x and y
            // speeds.
            if (m_nBombNum == 3 && m_nBombType != 3 && m_nBombType != 12) {
                pwrX = POWER[i];
                pwrY = POWER[i];
            } else if (m_nBombNum == 9) {
                pwrX = POWER[i % 3];
                pwrY = POWER[i / 3];
            } else if (m_nBombNum == 6) {
                pwrX = POWER[i];
                pwrY = POWER[i];
            } else {
                pwrX = pwrY = 1024;
            }

            m_bomb[i].m_nSpeedX = COOR(tank.m_nAttackPower * GetCos(angD) * pwrX);
            m_bomb[i].m_nSpeedY = COOR(tank.m_nAttackPower * GetSin(angD) * pwrY);

            m_bomb[i].m_nCnt = -1;
            // The bomb ignores wind for a count equal to a third of the launch power.
            m_bomb[i].m_nNoWindCnt = tank.m_nAttackPower / 3;

            m_bomb[i].m_nFindX = -10000;

            m_bomb[i].m_nFrame = 0;
            m_bomb[i].m_nMaxFrame = bomb_count;
            for (int k = 0; k < m_bomb[i].m_Smoke.length; k++)
                m_bomb[i].m_Smoke[k].m_nState = -1;
            m_bomb[i].m_nSmkRotate = 0;
            m_bomb[i].m_nDir = 0;
            m_bomb[i].m_nFallSpeed = 0;
            m_bomb[i].m_nDestY = 0;

            if (m_nHellmode == 1) {
                if (m_bAngerMode && m_nBombType != 9)
                    m_bomb[i].m_nZoom = 300;
                else
                    m_bomb[i].m_nZoom = 200;
            } else {
                if (m_bAngerMode && m_nBombType != 9)
                    m_bomb[i].m_nZoom = 200;
                else
                    m_bomb[i].m_nZoom = 100;
            }
            m_bomb[i].m_bFire = false;
            m_bomb[i].m_bCopy = false;

            // A backward shot is one whose horizontal speed points against the firing tank's
            // facing.
            if (m_tank[m_nTurn].m_nDir < 0 && m_bomb[i].m_nSpeedX > 0 || m_tank[m_nTurn].m_nDir > 0 && m_bomb[i].m_nSpeedX < 0)
                m_bBackShot = true;

        }
        tank.m_nLastPower = tank.m_nAttackPower;
        // Firing ends any lock-on until it is set again.
        m_nLockOn = -1;

        if (isMyTurn()) {
            if (m_bTraceHelp) {
                m_bFirstTurn = false;
                m_bTraceHelp = false;
            }
        }

        m_nFireStatus = 3;
        m_nPlayStatus = 3;

        if (isMyTurn()) m_nTry++;

        // Items 21 and 16 fire silently; everything else picks a launch sound by bomb id.
        if (m_nUseItem != 21 && m_nUseItem != 16) {
            switch (id) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 10:
                    rm.PlaySound("fire_missile", save.m_nEffVol, 0);
                    break;

                case 1:
                case 7:
                case 8:
                    rm.PlaySound("fire_laser", save.m_nEffVol, 0);
                    break;

                case 5:
                case 6:
                case 11:
                    rm.PlaySound("fire_cannon", save.m_nEffVol, 0);
                    break;

                case 9:
                    rm.PlaySound("fire_water", save.m_nEffVol, 0);
                    break;

                default:
                    break;
            }
        }
    }

}
