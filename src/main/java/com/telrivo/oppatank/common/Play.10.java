package com.telrivo.oppatank.common;
import com.telrivo.oppatank.util.ResourceManager;

public class Play {
    private GotView view;
    private ResourceManager rm;
    private SaveData save;
    boolean m_bVampire;
    
    private int m_nGameMode;
    private int m_nTurn;
    private int m_nMyTurn;
    private int m_nMyTeam;
    private int m_nOperTank;
    private int m_nOperSkill;
    private int m_nPlayStatus;
    private int m_nNextStatus;
    private int m_nEffectFrame;
    private int m_nEffectTime;
    private int m_nPowerRate;
    private int m_nRangeRate;
    private int m_nWind;
    private int m_nUseItem;
    private int m_nColliX;
    private int m_nColliY;
    private int m_nFireMsg;
    private int m_nAi;
    private boolean m_bApplyItem;
    private Tank[] m_tank;
    private Mine[] m_mine;
    private ItemBox[] m_itembox;
    private int m_nTankNum;
    private int m_nMapHeight;
    private int m_nBoxSpY;
    private int m_nDropBoxNo;
    private int m_nDropItem;
    private int m_nShowMode;
    private int m_nShowCnt;
    private int m_nPlayEffect;
    private int m_nEffectStep;
    private int m_nEffectMax;
    private int m_nTraceCursor;
    private int m_nLockOn;
    private int m_nUseItemTank;
    private int m_nDropX, m_nDropY;

    private int m_nDropFlyY, m_nDropFlyX, m_nDropFlyDir;
    boolean m_bChanged;
    private int m_nChangeTank;
    
    /**
     * Advances the current show effect for one tick, passed being elapsed milliseconds. Each
     * branch ends by setting m_nPlayStatus and clearing m_nPlayEffect and m_nShowMode so the
     * effect stops. m_nShowCnt is incremented after every branch, including the early breaks.
     */
    void PlayShowEffect(long passed)
    {
        switch (m_nShowMode) {
        case 12:
            // Frame timer: each frame lasts 150 ms, and leftover negative time carries into the
            // next frame so long ticks are not lost.
            m_nEffectTime -= passed;
            if (m_nEffectTime <= 0) {
                m_nEffectTime += 150;
                m_nEffectFrame += 1;
            }
            // After 22 frames the item's effect is granted, and only once, because m_nShowMode is
            // reset to 0 here.
            if (m_nEffectFrame >= 22) {
                m_nPlayStatus = 2;
                m_nPlayEffect = m_nEffectFrame = m_nShowMode = 0;
                if (m_nUseItem == 24) {
                    m_tank[m_nTurn].m_nAnger = 250;
                } else if (m_nUseItem == 28) {
                    m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                } else if (m_nUseItem == 23) {
                    m_tank[m_nTurn].m_nShield = 4;
                    m_tank[m_nTurn].m_bAbsShield = true;
                } else if (m_nUseItem == 8) {
                    m_tank[m_nTurn].m_nHide = 2;
                }
            }
            break;
        case 11:
            // State 0 means the operated tank has finished its action. Counting live tanks lets a
            // lone survivor end play (status 5) instead of passing the turn on.
            if (m_tank[m_nOperTank].m_nState == 0) {
                int nRemain;
                int i;
                
                nRemain = 0;
                for (i = 0; i < m_nTankNum; i++) {
                    if (m_tank[i].m_nHp > 0)
                        nRemain++;
                }
                // In mode 3 with AI active, only the tank whose turn it is, or the last survivor,
                // ends play. Otherwise the local player's tank also qualifies.
                if (m_nGameMode == 3 && m_nAi > 0 && (m_nOperTank == m_nTurn || nRemain <= 1)) {
                    m_nPlayStatus = 5;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY) - 60); 
                } else if (m_nOperTank == m_nMyTurn || m_nOperTank == m_nTurn || nRemain <= 1) {
                    m_nPlayStatus = 5;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY) - 60);
                } else {
                    m_nPlayStatus = 2;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            }
            // Types 0..11 must also reach the last word of their line before the effect ends.
            // Higher types end on the last animation frame alone.
            if (m_tank[m_nOperTank].m_nType <= 11) {
                if (m_tank[m_nOperTank].m_nHp > 0 && m_tank[m_nOperTank].m_nState == 7 && 
                        m_tank[m_nOperTank].m_nFrame == m_tank[m_nOperTank].m_nMaxFrame - 1 &&
                        m_tank[m_nOperTank].m_nWordCount == m_tank[m_nOperTank].m_nWordCountMax - 1) {
                    m_nPlayStatus = 2;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            } else {
                if (m_tank[m_nOperTank].m_nHp > 0 && m_tank[m_nOperTank].m_nState == 7 && 
                        m_tank[m_nOperTank].m_nFrame == m_tank[m_nOperTank].m_nMaxFrame - 1) {
                    m_nPlayStatus = 2;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            }
            break;
        case 10: // Change Tank
            // No valid swap target, the current tank itself, or a type above 11 ends the change at
            // once with no swap.
            if (m_nChangeTank < 0 || m_nChangeTank == m_nTurn || m_tank[m_nChangeTank].m_nType > 11) {
                m_nPlayStatus = 5;
                m_nPlayEffect = m_nShowMode = 0;
                m_bChanged = false;
                break;
            }
            // Positions are swapped at frame 4, and m_bChanged keeps this to once, since the frame
            // can repeat over several ticks.
            if (m_nEffectFrame == 4) {
                if (m_nChangeTank >= 0 && !m_bChanged) {
                    int tmpx, tmpy;
                    
                    tmpx = m_tank[m_nTurn].m_nX; tmpy = m_tank[m_nTurn].m_nY;
                    m_tank[m_nTurn].m_nX = m_tank[m_nChangeTank].m_nX; m_tank[m_nTurn].m_nY = m_tank[m_nChangeTank].m_nY;
                    m_tank[m_nChangeTank].m_nX = tmpx; m_tank[m_nChangeTank].m_nY = tmpy;
                    // A zero move reapplies ground placement at the new position.
                    MoveTank(m_tank[m_nTurn], 0, 0);
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                    m_bChanged = true;
                }
            } else if (m_nEffectFrame >= 10) {
                m_nPlayStatus = 5;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case 9: // ItemBox Drop Animation
            if (m_itembox[m_nDropBoxNo].m_nState == 1) {
                m_itembox[m_nDropBoxNo].m_nY += m_nBoxSpY;
                // Gravity: fall speed grows by 3000 each tick in the same scaled units as m_nY,
                // and is clamped at the landing height m_nDropY.
                m_nBoxSpY += 3000;
                if (m_itembox[m_nDropBoxNo].m_nY >= REAL(m_nDropY)) {
                    m_itembox[m_nDropBoxNo].m_nY = REAL(m_nDropY);
                    m_itembox[m_nDropBoxNo].m_nState = 2;
                    m_nBoxSpY = 0;
                    // Records half the frame count reached at landing.
                    m_nEffectMax = m_nEffectFrame >> 1;
                } else {
                    SetScrollPos(COOR(m_itembox[m_nDropBoxNo].m_nX), COOR(m_itembox[m_nDropBoxNo].m_nY));
                }
            } else if (m_itembox[m_nDropBoxNo].m_nState >= 2) {
                // After landing, m_nBoxSpY is reused as a 20-tick dwell counter. A box that ends
                // below the map height is removed (state -1).
                m_nBoxSpY += 1;
                if (m_nBoxSpY >= 20) {
                    if (m_itembox[m_nDropBoxNo].m_nY > REAL(m_nMapHeight))
                        m_itembox[m_nDropBoxNo].m_nState = -1;
                    m_nDropItem = -1;
                    m_nPlayEffect = m_nShowMode = 0;
                    m_nPlayStatus = 2;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            }
            // The carrier moves 1<<14 scaled units per tick in direction m_nDropFlyDir. The
            // release happens only on exact equality with m_nDropX, so both values must share that
            // step grid.
            m_nDropFlyX += m_nDropFlyDir << 14;
            if (m_nDropX == m_nDropFlyX) {
                m_itembox[m_nDropBoxNo].m_nState = 1;
                m_itembox[m_nDropBoxNo].m_nY = REAL(m_nDropFlyY);
                m_nBoxSpY = 0;
            }
            break;
        case 8: // Pet Skill Use
            if (m_nEffectFrame >= m_nEffectMax) {
                rm.PlaySound("pet" + m_tank[m_nTurn].m_nPetNo + "_skill_" + m_tank[m_nTurn].m_nPetSnd[0], save.m_nEffVol, 0);
                // Cycles the pet skill sound index through 0,1,2.
                m_tank[m_nTurn].m_nPetSnd[0]++;
                if (m_tank[m_nTurn].m_nPetSnd[0] > 2)
                    m_tank[m_nTurn].m_nPetSnd[0] = 0;
                m_nPlayStatus = 2;
                m_nPlayEffect = m_nEffectFrame = m_nShowMode = 0;
            }
            break;
        case 7:
            if (m_nShowCnt >= 20) {
                m_nPlayStatus = 5;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case 6: // Teleport
            if (m_nShowCnt == 19) {
                m_tank[m_nTurn].m_nX = m_nColliX;
                m_tank[m_nTurn].m_nY = m_nColliY;
                MoveTank(m_tank[m_nTurn], 0, 0);
                m_tank[m_nTurn].m_nPetX = COOR(m_tank[m_nTurn].m_nX) - m_tank[m_nTurn].m_nDir * m_tank[m_nTurn].m_nWidth;
                m_tank[m_nTurn].m_nPetY = COOR(m_tank[m_nTurn].m_nY) - m_tank[m_nTurn].m_nHeight - 20;
                rm.PlaySound("item_teleport", save.m_nEffVol, 0);
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
            } else if (m_nShowCnt == 50) {
                m_nPlayStatus = 5;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case 5: // VampireKiss
            // Vampire heal happens once, at frame 5: HP grows by the total damage, capped at max
            // HP. The break skips the end check on that tick.
            if (m_nEffectFrame == 5 && !m_bVampire) {
                m_tank[m_nTurn].m_nHp += GetTotalDamage();
                if (m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp)
                    m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                m_bVampire = true;
                break;
            }
            if (m_nEffectFrame >= m_nEffectMax) {
                // Item 30 chains into an immediate shot as item 11, with power and range rates
                // reset.
                if (m_nUseItem == 30) {
                    m_nPlayStatus = 2;
                    m_nUseItem = 11;
                    m_nPowerRate = m_nRangeRate = 0;
                    Fire(m_tank[m_nTurn], false);
                } else {
                    m_nPlayStatus = 5;
                }
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case 4:
            if (m_nEffectFrame >= m_nEffectMax) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = 2;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case 3: // Show Skill
            if (m_nUseItem != 0) {
                // Item effects apply once, at frame 5, guarded by m_bApplyItem, which is cleared
                // when the effect ends.
                if (m_nEffectFrame == 5) { // Apply Item
                    if (!m_bApplyItem) {
                        m_bApplyItem = true;
                        if (m_nUseItem == 6) { // Small Repair
                            m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp / 5);
                            if (m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp)
                                m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                        } else if (m_nUseItem == 18 || m_nUseItem == 12) { // Med/Hard Repair
                            m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp * 2 / 5);
                            if (m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp)
                                m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                        } else if (m_nUseItem == 7) { // EMP Reset
                            m_tank[m_nTurn].m_nEmp = 0;
                        } else if (m_nUseItem == 24) { // Anger Time
                            m_tank[m_nTurn].m_nAnger = 250;
                        } else if (m_nUseItem == 8) { // Stealth!
                            m_tank[m_nTurn].m_nHide = 2;
                        } else if (m_nUseItem == 9) { // Tern Sight
                            int i;
                            
                            for (i = 0; i < m_nTankNum; i++)
                                if (m_tank[i].m_nTeam != m_nMyTeam)
                                    m_tank[i].m_nHide = 0;
                            for (i = 0; i < m_mine.length; i++) {
                                if (m_mine[i].m_nState == 1)
                                    m_mine[i].m_bAllView = true;
                            }
                        } else if (m_nUseItem == 15) { // HP Distribution
                            int i, nHp, nAlive;
                            
                            nHp = nAlive = 0;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_tank[m_nTurn].m_nTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != 0) {
                                    nHp += m_tank[i].m_nHp;
                                    nAlive++;
                                }
                            }
                            // nAlive counts only same-team tanks with nonzero state. The turn tank
                            // is normally among them, so it is not zero. Example: 300 and 100 HP
                            // give 200 each, capped by each tank's max.
                            nHp /= nAlive;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_tank[m_nTurn].m_nTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != 0) {
                                    m_tank[i].m_nHp = nHp;
                                    if (m_tank[i].m_nHp > m_tank[i].m_nMaxHp)
                                        m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
                                }
                            }
                        } else if (m_nUseItem == 3) { // Team Power
                            int i;
                            
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_nMyTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != 0) {
                                    m_tank[i].m_bTeamPower = true;
                                }
                            }
                        } else if (m_nUseItem == 13) { // Team Repair
                            int i;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_nMyTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != 0) {
                                    m_tank[i].m_nHp += (m_tank[i].m_nMaxHp / 5);
                                    if (m_tank[i].m_nHp > m_tank[i].m_nMaxHp)
                                        m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
                                }
                            }
                        } else if (m_nUseItem == 10) { // Normal Shield
                            m_tank[m_nTurn].m_nShield = 4;
                            m_tank[m_nTurn].m_bAbsShield = false;
                        } else if (m_nUseItem == 23) { // Absolute Shield
                            m_tank[m_nTurn].m_nShield = 4;
                            m_tank[m_nTurn].m_bAbsShield = true;
                        } else if (m_nUseItem == 14) { // Team Shield
                            int i;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_tank[i].m_nTeam == m_tank[m_nTurn].m_nTeam && m_tank[i].m_nState != 0) {
                                    m_tank[i].m_nShield = 2;
                                }
                            }
                        }
                    }
                }
            }
            if (m_nPlayEffect != 0 && m_nEffectFrame >= m_nEffectMax) {
                // Item 17 on the local turn switches to show mode 4 and locks on the first other
                // tank with nonzero state. The return skips the shared reset below.
                if (m_nUseItem == 17 && isMyTurn()) {
                    m_nPlayStatus = 4;
                    m_nShowMode = 4;
                    m_nShowCnt = m_nTraceCursor = 0;
                    m_nEffectStep = 1;
                    m_nEffectFrame = 0;
                    m_nEffectMax = 8;
                    
                    int i;
                    for (i = 0; i < m_nTankNum; i++)
                    {
                        // If no such tank exists, m_nUseItemTank keeps its previous value.
                        if (i != m_nMyTurn && m_tank[i].m_nState != 0)
                        {
                            m_nUseItemTank = i;
                            break;
                        }
                    }
                    SetScrollPos(COOR(m_tank[m_nUseItemTank].m_nX), COOR(m_tank[m_nUseItemTank].m_nY) - 60);
                    m_nLockOn = 2;
                    return;
                } else if (m_nUseItem == 6 || m_nUseItem == 12) {
                    m_nPlayStatus = 5;
                } else {
                    m_nPlayStatus = 2;
                }
                m_nShowMode = m_nPlayEffect = 0;
                m_nEffectFrame = 0;
                m_bApplyItem = false;
            }
            break;
        case 2: // Megafull Move
            // Sound cues fire on fixed ticks of m_nShowCnt: 1 and 20 for skill 4, 8 for skills 1
            // and 2.
            if (m_nShowCnt == 1 && (m_nOperSkill == 4)) { // M.Battery
                rm.PlaySound("wakeup", save.m_nEffVol, 0);
            } else if (m_nShowCnt == 8 && m_nOperSkill == 2) {
                rm.PlaySound("megafull" + m_tank[m_nOperTank].m_nType + "_" + m_tank[m_nOperTank].m_nMegaSnd, save.m_nEffVol, 0);
                m_tank[m_nOperTank].m_nMegaSnd++;
                // Alternates between two megafull sound variants.
                if (m_tank[m_nOperTank].m_nMegaSnd > 1)
                    m_tank[m_nOperTank].m_nMegaSnd = 0;
            } else if (m_nShowCnt == 8 && m_nOperSkill == 1) {
                if (m_tank[m_nOperTank].m_nPetNo > 0) {
                    rm.PlaySound("pet" + m_tank[m_nOperTank].m_nPetNo 
                            + "_hit_" + m_tank[m_nOperTank].m_nPetSnd[1], save.m_nEffVol, 0);
                    m_tank[m_nOperTank].m_nPetSnd[1]++;
                    if (m_tank[m_nOperTank].m_nPetSnd[1] > 2)
                        m_tank[m_nOperTank].m_nPetSnd[1] = 0;
                }
            } else {
                if (m_nShowCnt == 20 && (m_nOperSkill == 4)) { // M.Battery
                    rm.PlaySound("megafire" + m_tank[m_nOperTank].m_nType + "_" + m_tank[m_nOperTank].m_nMegaFireSnd, save.m_nEffVol, 0);
                    m_tank[m_nOperTank].m_nMegaFireSnd++;
                    if (m_tank[m_nOperTank].m_nMegaFireSnd > 1)
                        m_tank[m_nOperTank].m_nMegaFireSnd = 0;
                }
                // Skill 4 runs 50 ticks and others run 40, then play resumes in m_nNextStatus.
                // Only skill 4 fires, and in mode 3 the local player's shot is sent when there is
                // no AI.
                if (m_nShowCnt >= 50 || (m_nShowCnt >= 40 && m_nOperSkill != 4)) {
                    m_nPlayStatus = m_nNextStatus;
                    m_nShowMode = m_nShowCnt = 0;
                    if (m_nOperSkill == 4) {
                        Fire(m_tank[m_nTurn], true);
                        if (m_nGameMode == 3 && this.isMyTurn()) {
                            m_nFireMsg = 1;
                            if (m_nAi == 0)
                                view.SendFire(1, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower, m_tank[m_nTurn].m_nBombKind, m_nUseItem);
                        }
                    }
                }
            }
            break;
        }
        m_nShowCnt++;
    }

    /**
     * Quarter-wave sine table indexed by whole degrees 0..90, scaled so that a value times amp,
     * divided by 1000, gives the amplitude share; radiusX and radiusY fold every angle into this
     * range.
     */
    static final int[]    Sin;
    
    /**
     * Horizontal offset of a point at distance amp along angle degrees, rounded to nearest by
     * adding 500 before dividing by 1000. Right is positive for 0..90 and 270..360, negative
     * otherwise.
     */
    int radiusX(int angle, int amp)
    {
        int tmpangle, posx = 0;
        
        // Normalises one turn of negative input, so -90 becomes 270; angles below -360 would still
        // index the table with a negative value.
        tmpangle = (angle + 360) % 360;
        if(tmpangle <= 90) {
            // Uses sin(90 - a) as cos(a), so angle 0 takes Sin[90] and angle 90 takes Sin[0].
            posx = ((Sin[90 - tmpangle] * amp) + 500) / 1000;
        } else if(tmpangle <= 180) {
            // Rounding is applied to the magnitude before negating, so the result is symmetric
            // with the 0..90 branch.
            posx = -(((Sin[90 - (180 - tmpangle)] * amp) + 500) / 1000);
        } else if(tmpangle <= 270) {
            posx = -(((Sin[90 - (tmpangle - 180)] * amp) + 500) / 1000);
        } else {
            posx = (((Sin[90 - (360 - tmpangle)] * amp) + 500) / 1000);
        }
        return posx;
    }
    
    /**
     * Vertical offset for the same angle and amp. Up is negative, as in screen coordinates, so
     * angles 0..180 give a negative or zero value.
     */
    int radiusY(int angle, int amp)
    {
        int tmpangle, posy = 0;
        
        tmpangle = (angle + 360) % 360;
        if(tmpangle <= 90) {
            posy = -(((Sin[tmpangle] * amp) + 500) / 1000);
        } else if(tmpangle <= 180) {
            posy = -(((Sin[180 - tmpangle] * amp) + 500) / 1000);
        } else if(tmpangle <= 270) {
            // Angles past 180 point downward, which gives positive screen Y.
            posy = (((Sin[tmpangle - 180] * amp) + 500) / 1000);
        } else {
            posy = (((Sin[360 - tmpangle] * amp) + 500) / 1000);
        }
        return posy;
    }
}
