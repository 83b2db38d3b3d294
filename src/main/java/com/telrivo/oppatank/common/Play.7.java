package com.telrivo.oppatank.common;

import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

    private int m_nTurn;

    private int m_nMoveDir;
    private int m_nFireAngleDir;
    private boolean m_bFireSend;

    private boolean m_bSendResult;
    private boolean m_bFirstTurn;

    public boolean m_bPause;

    private Tank[] m_tank;
    private int m_nTankNum;
    private int m_nGameMode;
    private int m_nPlayStatus;

    private boolean m_bDoEvent;

    private boolean m_bAngerMode;
    private int m_nAngerTerm;

    private Tank m_cptank;

    // status for multi mode
    private int m_nFireStatus;
    private int m_nAiStatus;
    private int m_nAi;
    private int m_nFireMsg;

    private int m_nResult;
    private boolean m_bRecvOver;
    private int m_nRecvWind;

    private int m_nBackEffectCount;

    private boolean m_bEndEvent;
    private int m_nDialogStart;
    private int m_nDialogCount;
    private int m_nCurScript;

    private int m_nWind; // wind direction & acceleration(speed)
    private int m_nWindAngle;
    private int m_nWindSpeed;
    private int m_nWindCursor;
    private int m_nWindTime;
    private int m_nShowMode;

    private int m_nShowCnt;
    private int m_nUseItem;
    private int m_nPrevCount;
    private int m_nDropItem;
    private int m_nPetSkill;
    private boolean m_bTraceHelp;
    private int m_nLockOn;
    private int m_nTouchAction;

    private int m_nMapWidth, m_nMapHeight;
    private int m_nDropX;

    private int m_nScrollDestX;

    private StoryScript[] mScript;

    private int m_nTutorial;
    private boolean m_bTutorial;
    private int m_nHellmode;
    private int m_nHellCount;
    private int m_nDamageY;
    private double m_nDamageAlpha;
    private int m_nLoseItem;

    private int m_nMyTurn;
    private int m_nOperTank;

    private int m_nEventType;
    private int m_nStory;

    boolean m_bNoSendMove;

	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	private int m_nW;
	private SzSprite mSprite;
	private Boss m_boss;

    // ====== execute =======
    private void playGame(long passed) {
        if (m_nPlayStatus == 7) { // Game Over
            // The result is sent only once per game, guarded by m_bSendResult. In mode 3, a remote
            // tank that fell off the map still has its final position sent first.
            if (m_bSendResult == false && m_nGameMode == 3) {
                if (isMyTurn() == false && COOR(m_tank[m_nTurn].m_nY) >= m_nMapHeight) {
                    view.SendFire(0, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), m_tank[m_nTurn].m_nFireAngle,
                            m_tank[m_nTurn].m_nAttackPower, m_tank[m_nTurn].m_nBombKind, m_nUseItem);
                }
                m_bSendResult = true;
                C.log("gameover: netstate=" + view.getNetState()); //$NON-NLS-1$
                // A net state below 2 is treated as disconnected, so the result goes through a
                // reconnect instead of a direct send.
                if (view.getNetState() < 2) {
                    C.log("sendResult reconnect....");
                    view.ReconnectServer(m_nResult);
                } else {
                    view.SendResult(m_nResult);
                }
            }
        } else if (m_bPause && view.getNetState() < 2) {
            // paused while connected: nothing to do
        } else if (m_nPlayStatus == 1 && m_bDoEvent) {
            ScrollMap();
            // Dialog advances two lines per event step. After the last pair, the next script entry
            // is loaded, or the event finishes once the scripts run out or the end flag is set.
            if (m_bEndEvent == false && (m_nDialogStart + 2) < m_nDialogCount) {
                m_nDialogStart += 2;
                m_bDoEvent = false;
            } else {
                m_nCurScript++;
                if ((m_bEndEvent == false) && (m_nCurScript < mScript.length)) {
                    LoadDialog(mScript[m_nCurScript].m_nParam1);
                } else {
                    if (m_nEventType == 0) {
                        SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                        m_nPlayStatus = 2;
                        if (m_nStory == 40) {
                        	rm.PlayMusic("world7", save.m_nBgmVol, 1);
                        } else {
                        	rm.PlayMusic("world" + (m_nStory / 5), save.m_nBgmVol, 1);
                        }
                    } else {
                        // Story 39 won moves straight on to story 40 with a restart instead of
                        // showing the result screen.
                        if (m_nStory == 39 && m_nResult == 1) {
                        	view.showLoading();
                            m_nStory++;
                            view.nextState( "RESTART");
                            m_nPlayStatus = 2;
                            return;
                        }
                        m_nPlayStatus = 7;
                        if (m_nResult == 0) {
                        	// On a loss, a random value in 0 to 17 picks a lost item; only values
                        	// 4, 5 and 6 need an extra sprite loaded.
                        	m_nLoseItem = rm.Rand(18);
                            if (m_nLoseItem == 4) {
                                mSprite.LoadSprite(211);
                            }
                            if (m_nLoseItem == 5) {
                                mSprite.LoadSprite(208);
                            }
                            if (m_nLoseItem == 6) {
                                mSprite.LoadSprite(209);
                            }
                        }
                        checkAchieve();
                    }
                    m_bDoEvent = false;
                    m_bEndEvent = false;
                }
            }
        } else if (m_nPlayStatus == 6) {// scroll across the map
            m_nScrollDestX += 9;
            ScrollMap();
            // The scroll moves 9 pixels per frame and stops one pixel short of the last screen
            // width, then focuses 60 pixels above the current tank.
            if (m_nScrollDestX >= (m_nMapWidth - m_nW) - 1) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = 2;
                if ((m_nTurn == m_nMyTurn) && (m_bFirstTurn == true)) {
                    m_nLockOn = 2;
                    m_bFirstTurn = false;
                }
                if ((m_nGameMode == 1 || view.getGameMode() == 3) && m_nStory < 40) {
                    SetEvent(m_nStory, 0);
                }
            }
        } else {
            if (m_nAiStatus == 0) { // not ai
                doResFire();
            }
            if (m_nPlayStatus == 5) { // turn over
                // In network mode, only the side whose turn it is drives the turn switch and sends
                // the result. The other side waits until a turn-over message has set m_bRecvOver.
                if ((m_nGameMode == 3) && (m_nAi == 0)) {
                    if (isMyTurn() == true) {
                        for (int i = 0; i < m_nTankNum; i++) {
                            // Tanks in states 4 or 5 are put back to idle. For the tank whose turn
                            // it is, its final state is also sent before the turn-over message.
                            if (m_tank[i].m_nState == 4 || m_tank[i].m_nState == 5) {
                                m_tank[i].m_nState = 2;
                                m_tank[i].m_nFrame = 0;
                                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                                m_tank[i].m_nFrameTime = 0;
                                if ((m_nGameMode == 3) && (m_nTurn == i) && (m_nAi == 0)) {
                                    view.SendFire(0, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX),
                                            m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower,
                                            m_tank[m_nTurn].m_nBombKind, m_nUseItem);
                                    rm.StopSound();
                                }
                            }
                        }

                        if (m_nMoveDir != 0) { // MOVE STOP
                            m_nMoveDir = 0;
                        }
                        if (m_nFireAngleDir != 0) { // FIRE ANGLE DIRECTION STOP
                            m_nFireAngleDir = 0;
                        }
                        m_bFireSend = false;
                        // Message 4 marks a turn that ran out of time, and message 3 a turn ended
                        // normally, which matches how doResFire treats 4 and 3.
                        if (m_tank[m_nTurn].m_nTurnCount <= 0) {
                            m_nFireMsg = 4;
                        } else {
                            m_nFireMsg = 3;
                        }
                        TurnOver(-10, -1, -10);
                        view.SendFire(m_nFireMsg, (getHellmode() == 1) ? 1 : 0, m_nWind, COOR(m_nDropX),
                                m_nWindSpeed, 0, m_nPetSkill, m_nDropItem);
                    } else {
                        if (m_bRecvOver) {
                            TurnOver(m_nRecvWind, m_nPetSkill, m_nDropItem);
                        }
                    }
                } else {
                    TurnOver(-10, -1, -10);
                }
                // The tutorial leaves normal turn order and always gives the turn back to the
                // player.
                if (m_bTutorial) {
                    if (m_nTutorial == 0) {
                        m_nPlayStatus = 58;
                    } else {
                        m_nPlayStatus = 61;
                    }
                    m_nTurn = m_nMyTurn;
                    return;
                } else {
                    if (view.getGameMode() == 3) {
                        doAi();
                    }
                }
            } else {
                if (m_nPlayStatus == 2 || m_nPlayStatus == 53) {
                    PlayTank(passed);
                } else if (m_nPlayStatus == 3 || m_nPlayStatus == 7) {
                    PlayBomb(passed);
                } else if (m_nPlayStatus == 4) {
                    PlayShowEffect(passed);
                }
                PlayMines(passed);
                // Lock-on 2 forces a single power search; lock-on 1 runs one only on a touch. The
                // search result is stored, then lock-on is cleared so it runs only once.
                if ((m_nLockOn == 1 && m_nTouchAction == 1) || (m_nLockOn == 2)) {
                    if (m_nLockOn != 2) {
                        m_bTraceHelp = false;
                    }
                    long[] ret = FindPower(m_tank[m_nTurn], 0, 0);
                    m_tank[m_nTurn].m_nFindPower = (int) ret[0];
                    m_nLockOn = 0;
                }
                if (m_tank[m_nTurn].m_nTurnCount <= 0) {
                    m_nPlayStatus = 5;
                } else if (isMyTurn() && m_tank[m_nTurn].m_nTurnCount < 6000
                        && (m_tank[m_nTurn].m_nTurnCount / 1000) != m_nPrevCount) {
                	rm.PlaySound("timeout", save.m_nEffVol, 0);
                    m_nPrevCount = m_tank[m_nTurn].m_nTurnCount / 1000;
                }
            }
            for (int i = 0; i < m_nTankNum; i++) {
                if (m_tank[i].m_nState == 0) {
                    continue;
                }
                if (m_tank[i].m_nShock > 0) {
                    m_tank[i].m_nShock--;
                }

                if (m_tank[i].m_nShieldCount > 0) {
                    m_tank[i].m_nShieldCount--;
                }

                if (m_bAngerMode == true && m_nTurn == i && m_tank[i].m_nAnger > 0) {
                    m_tank[i].m_nAnger -= 10;
                    m_nAngerTerm = 0;
                }

                if (m_tank[i].m_nFallSpeed > 0) {
                    // In boss mode, tanks other than index 0 never fall.
                    if (m_boss.m_bMode == true && i > 0) {
                        m_tank[i].m_nFallSpeed = 0;
                    } else {
                        m_tank[i].m_nY += m_tank[i].m_nFallSpeed;
                        // Falling speeds up by 3000 internal units each frame. Dropping below the
                        // map height kills the tank; reaching m_nDestY lands it at its target
                        // angle.
                        m_tank[i].m_nFallSpeed += 3000;
                        if (COOR(m_tank[i].m_nY) >= m_nMapHeight) {// fell below the map
                            if (m_nGameMode == 3 && m_nTurn == i && m_nFireStatus == 0) {
                                if (m_nAi == 0) {
                                    view.SendFire(0, m_tank[i].m_nDir, m_nWind, COOR(m_tank[i].m_nX),
                                            m_tank[i].m_nFireAngle, m_tank[i].m_nAttackPower, m_tank[i].m_nBombKind,
                                            m_nUseItem);
                                }
                                m_bFireSend = false;
                            }
                            rm.StopSound();
                            m_tank[i].m_nHp = 0;
                            m_tank[i].m_nState = 0;
                            // The turn ends at once only if no shot is in flight; otherwise the
                            // bomb logic ends it.
                            if (m_nFireStatus == 0) {
                                m_nPlayStatus = 5;
                            }
                        } else if (m_tank[i].m_nY >= m_tank[i].m_nDestY) {// end
                            // fall
                            m_tank[i].m_nY = m_tank[i].m_nDestY;
                            m_tank[i].m_nAngle = m_tank[i].m_nDestAngle;
                            m_tank[i].m_nFallSpeed = 0;
                            MoveTank(m_tank[i], 0, 0);
                        } else {
                            // Once falling is fast enough, the tank is drawn level, facing its
                            // direction.
                            if (m_tank[i].m_nFallSpeed > 5000) {
                                if (m_tank[i].m_nDir > 0) {
                                    m_tank[i].m_nAngle = 0;
                                } else {
                                    m_tank[i].m_nAngle = 180;
                                }
                            }
                        }
                    }
                }

                m_tank[i].m_nFrameTime -= passed;
                // Frame timers add their step instead of resetting, so leftover time carries over.
                // State 5 forces 10 ms, which cycles its frames quickly.
                if (m_tank[i].m_nFrameTime <= 0) {
                    switch (m_tank[i].m_nState) {
                    case 1:
                        m_tank[i].m_nFrame++;
                        // State 1 is the death animation; the tank becomes inactive (state 0) on
                        // its last frame.
                        if (m_tank[i].m_nFrame == m_tank[i].m_nMaxFrame - 1) {
                            m_tank[i].m_nState = 0;
                        }
                        m_tank[i].m_nFrameTime += 150;
                        break;
                    case 2:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                            // At the end of each idle loop there is a 25% chance of playing the
                            // idle variation (state 3).
                            if (rm.Rand(100) < 25) {
                                m_tank[i].m_nState = 3;
                                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 5, 0);
                            }
                        }
                        m_tank[i].m_nFrameTime += 200;
                        break;
                    case 3:
                    case 5:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                            m_tank[i].m_nState = 2;
                            m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                        }
                        if (m_tank[i].m_nState == 5) {
                            m_tank[i].m_nFrameTime = 10;
                        } else {
                            m_tank[i].m_nFrameTime += 150;
                        }
                        break;
                    case 4:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                        }
                        m_tank[i].m_nFrameTime += 100;
                        break;
                    case 6:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nState = 2;
                            m_tank[i].m_nFrame = 0;
                            m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                        }
                        m_tank[i].m_nFrameTime += 100;
                        break;
                    case 7:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            // hold the last frame while the words are still shown
                            if ((m_tank[i].m_nHide == 0) && (m_tank[i].m_nWordType >= 0)) {
                                m_tank[i].m_nFrame = m_tank[i].m_nMaxFrame - 1;
                                m_tank[i].m_nFrameTime += 10;
                                break;
                            }

                            // After the damage animation, a tank at or below 0 HP starts its
                            // explosion: 7 frames for boss parts, 13 otherwise.
                            if (m_tank[i].m_nHp <= 0) {
                                m_tank[i].m_nState = 1;
                                m_tank[i].m_nFrame = 0;
                                if (m_boss.m_bMode == true && i > 0) {
                                    m_tank[i].m_nMaxFrame = 7;
                                } else {
                                    m_tank[i].m_nMaxFrame = 13;
                                }
                                rm.PlaySound("explode_missile", save.m_nEffVol, 0);
                            } else {
                                m_tank[i].m_nState = 2;
                                m_tank[i].m_nFrame = 0;
                                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                            }
                        }
                        m_tank[i].m_nFrameTime += 150;
                        break;
                    default:
                        break;
                    }
                }

                if (m_tank[i].m_nPetNo > 0) {
                    // The pet follows one tank width behind the facing direction, moving 20 pixels
                    // per frame and snapping into place within 20. A pet x of 0 means it has not
                    // been placed yet and snaps directly.
                    m_tank[i].m_nPetDestX = COOR(m_tank[i].m_nX) - m_tank[i].m_nDir * m_tank[i].m_nWidth;
                    if (m_tank[i].m_nPetX == 0) {
                        m_tank[i].m_nPetX = m_tank[i].m_nPetDestX;
                    } else if (m_tank[i].m_nPetX != m_tank[i].m_nPetDestX) {
                        if (Math.abs(m_tank[i].m_nPetDestX - m_tank[i].m_nPetX) < 20) {
                            m_tank[i].m_nPetX = m_tank[i].m_nPetDestX;
                        } else {
                            m_tank[i].m_nPetX += (m_tank[i].m_nPetX < m_tank[i].m_nPetDestX) ? 20 : -20;
                        }
                    }
                    m_tank[i].m_nPetY = COOR(m_tank[i].m_nY) - m_tank[i].m_nHeight - 20;
                }
            }

            if ((m_nGameMode == 3) && m_bFireSend
                    && (m_nTouchAction == 1 || m_nPlayStatus == 5)) {
                if (m_nAi == 0) {
                    // m_bNoSendMove skips exactly one move send and then resets itself.
                    if (m_bNoSendMove == false) {
                        view.SendFire(0, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX),
                                m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower,
                                m_tank[m_nTurn].m_nBombKind, m_nUseItem);
                    } else {
                        m_bNoSendMove = false;
                    }
                }
                m_bFireSend = false;
            }

            if (m_nBackEffectCount > 0) {
                m_nBackEffectCount--;
            }

            // The wind angle turns 3 degrees per unit of wind strength each frame and wraps at
            // -360.
            m_nWindAngle -= (Math.abs(m_nWind) * 3);
            if (m_nWindAngle <= (-360)) {
                m_nWindAngle += 360;
            }
            m_nWindTime += passed;
            if (m_nWindTime > 250) {
                m_nWindTime -= 250;
                m_nWindCursor++;
            }
            // The wind cursor steps every 250 ms and wraps at |wind|; with zero wind it stays at
            // 0.
            if (m_nWindCursor >= Math.abs(m_nWind)) {
                m_nWindCursor = 0;
            }
            // The hell countdown runs only during normal play outside the tutorial and never drops
            // below 0. In hellmode 1 it instead counts up to 50, starting the hell music at 10.
            if (m_nPlayStatus != 6 && m_nPlayStatus != 1 && (!view.isTutorial())
                    && (m_nHellmode == 0 || m_nHellmode == 2) && m_nHellCount > 0) {
                m_nHellCount -= passed;
                if (m_nHellCount < 0) {
                    m_nHellCount = 0;
                }
            } else if (m_nHellmode == 1 && m_nHellCount < 50) {
                m_nHellCount++;
                if (m_nHellCount == 10) {
                	rm.PlayMusic("hellmode", save.m_nBgmVol, 1);
                }
            }
            ScrollMap();
        }
    }

    /**
     * Ignored once the game is over (status 7 or above).
     */
    public void hellmode() {
        if (m_nPlayStatus < 7) {
            m_nHellmode = 3;
        }
    }

    /**
     * Applies one received fire message to the game. The buffer must hold at least 16 bytes
     * because fields are read up to index 15; shorter or null buffers are ignored. Byte 2 picks
     * the message kind: 0 to 2 carry a shot or move of the current tank, 3 and 4 carry the end of
     * a turn.
     */
    private void doResFire() {
        byte m_FireBuf[] = view.getFireMsg();
        if (m_FireBuf != null && m_FireBuf.length >= 16) {
            // A message that arrives during the opening map scroll ends the scroll early, so the
            // remote move is not applied while the view is still sweeping.
            if (m_nPlayStatus == 6) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = 2;
            }
            switch (m_FireBuf[2]) {
            case 0:
            case 1:
            case 2:
                if (m_FireBuf[2] == 0) {
                    m_nAiStatus = 6;
                } else if (m_FireBuf[2] == 1) {
                    m_nAiStatus = 7;
                } else {
                    m_nAiStatus = 5;
                }
                // Byte 3 is a direction flag: 1 means facing right (+1), any other value facing
                // left (-1).
                if (m_FireBuf[3] == 1) {
                    m_cptank.m_nDir = 1;
                } else {
                    m_cptank.m_nDir = -1;
                }
                m_nWind = m_FireBuf[4];
                // Bytes 5 to 8 hold the x position in map units and are converted with REAL into
                // the internal scale, while bytes 9 to 12 are stored as the fire angle without
                // conversion.
                m_cptank.m_nX = REAL(bytesToInt(m_FireBuf, 5));
                m_cptank.m_nFireAngle = bytesToInt(m_FireBuf, 9);
                m_cptank.m_nAttackPower = m_FireBuf[13];
                m_cptank.m_nBombKind = m_FireBuf[14];
                // Only kind 2 uses byte 15. When the bomb kind is 99, bytes 13 and 15 are read as
                // boss card and pet skill; otherwise byte 15 is the item used.
                if (m_FireBuf[2] == 2) {
                    if (m_FireBuf[14] == 99) {
                        m_nPetSkill = m_FireBuf[15];
                        m_tank[m_nTurn].m_nBossCard = m_FireBuf[13];
                    } else {
                        m_nUseItem = m_FireBuf[15];
                    }
                }
                break;
            case 3:
            case 4:
                // Kind 4 ends the turn at once; kind 3 only records the data, and the turn switch
                // waits for status 5 and m_bRecvOver in playGame.
                if (m_FireBuf[2] == 4) {
                    m_nPlayStatus = 5;
                }
                // A hell flag in byte 3 moves hellmode to 4 unless hellmode is already 1.
                if (m_FireBuf[3] == 1 && m_nHellmode != 1) {
                    m_nHellmode = 4;
                }
                m_bRecvOver = true;
                m_nRecvWind = m_FireBuf[4];
                m_nWindSpeed = bytesToInt(m_FireBuf, 9);
                m_nPetSkill = m_FireBuf[14];
                m_nDropItem = m_FireBuf[15];
                break;
            }
        }
    }

    /**
     * Reads two bytes as a little-endian signed 16-bit value: the byte at offset is the low byte.
     * Each byte is masked with 0xFF before shifting so a negative byte does not sign-extend into
     * the high bits. Example: bytes 0x34, 0x12 give 0x1234. Needs offset + 1 inside the array.
     */
    short bytesToShort(byte[] src, int offset) {
        short value;
        value = (short) ((src[offset + 1] & 0xFF) << 8 | (src[offset] & 0xFF));
        return value;
    }

    /**
     * Reads four bytes as a little-endian 32-bit int, low byte first, each masked with 0xFF so
     * sign extension cannot smear ones over the higher bytes. Example: bytes 0x01, 0x00, 0x00,
     * 0x00 give 1, and 0xFF, 0xFF, 0xFF, 0xFF give -1. Needs offset + 3 inside the array.
     */
    int bytesToInt(byte[] src, int offset) {
        int value;
        value = (int) ((src[offset + 3] & 0xFF) << 24 | (src[offset + 2] & 0xFF) << 16 | (src[offset + 1] & 0xFF) << 8
                | (src[offset] & 0xFF));
        return value;
    }

    /**
     * Applies pending flame damage to the first tank that has it, skipping dead or inactive tanks
     * (state 1 or below), and always does nothing in the tutorial. It shows the damage effect,
     * clears that tank's flame damage so it is applied only once, and returns true; the remaining
     * tanks are handled on later calls.
     */
    boolean IsFlameDmgShow() {
        for (int i = 0; m_bTutorial == false && i < m_nTankNum; i++) {
            if (m_tank[i].m_nState <= 1 || m_tank[i].m_nFlameDamage == 0) {
                continue;
            }
            m_tank[i].m_nHp -= m_tank[i].m_nFlameDamage;
            m_tank[i].m_nDamage = m_tank[i].m_nFlameDamage;
            m_tank[i].m_nShock = 20;
            m_tank[i].m_nState = 7;
            m_tank[i].m_nFrame = 0;
            m_nDamageY = 45;
            m_nDamageAlpha = 1;
            // Types above 11 use a fixed 8-frame damage animation instead of the sprite's frame
            // count.
            if (m_tank[i].m_nType > 11) {
                m_tank[i].m_nMaxFrame = 8;
            } else {
                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 4, 0);
            }
            m_nShowMode = 11;
            // The spoken words depend on the outcome: 2 when the tank dies, 1 for the tank whose
            // turn it is, 0 otherwise.
            if (m_tank[i].m_nHp <= 0) {// hp=0
                SetWords(i, 2);
            } else if (m_nTurn == i) {
                SetWords(i, 1);
            } else {
                SetWords(i, 0);
            }
            if (save.m_nVibrate) {
            	rm.Vibrate(300);
            }
            m_tank[i].m_nFlameDamage = 0;
            SetScrollPos(COOR(m_tank[i].m_nX), COOR(m_tank[i].m_nY) - 60);
            m_nPlayStatus = 4;
            m_nShowCnt = 0;
            m_nOperTank = i;
            return true;
        }
        return false;
    }

}
