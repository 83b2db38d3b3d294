package com.telrivo.oppatank.common;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

    static final int[][] POS_X;
    static final int[][] CHALLENGE_TANK;
    static final int[] STORY_MAP;
    static final int[][] STORY_TANK;
    static final int[] STORY_TANKNUM;
    static final int[][] STORY_POSX;
    static final int[] STORY_AI_LEVEL;
    private boolean m_bAngerMode;
    private boolean m_bApplyItem;
    private boolean m_bDontMove;
    private boolean m_bFinishAni;
    private boolean m_bFireSend;
    private boolean m_bMission;
    boolean m_bNoSendMove;
    public boolean m_bPause;
    private boolean m_bSendResult;
    private boolean m_bShowGI;
    private Tank m_cptank;
    private int m_nAi;
    private int m_nAiStatus;
    private int m_nBackEffectCount;
    private int m_nBackEffectMode;
    private int m_nBombAccuracy;
    private int m_nBombAccuracyMax;
    private int m_nBombChange;
    private int m_nBombId;
    private int m_nChallenge;
    private int m_nDropFrame;
    private int m_nDropItem;
    private int m_nEffectFrame;
    private int m_nExplodeCount;
    private int m_nFindAngle;
    private int m_nFinishAni;
    private int m_nFinishTime;
    private int m_nFireAngleDir;
    private int m_nFireStatus;
    private int m_nFirstHit;
    private int m_nGameMode;
    private int m_nGapX;
    private int m_nGapY;
    private int m_nGiCursorFrame;
    private long m_nGiCursorTime;
    private int m_nHellCount;
    private int m_nHellmode;
    private int m_nHit;
    private int m_nHitCont;
    private int m_nHitContMax;
    private int m_nHoching;
    private int m_nHochingTime;
    private int m_nItemChange;
    private int m_nItemStart;
    private int m_nLockOn;
    private int m_nMapWidth;
    private int m_nMapno;
    private int m_nMaxDamage;
    private int m_nMission;
    private int m_nMoveDir;
    private int m_nMyTurn;
    private int m_nOpTurn;
    private int m_nPetSkill;
    private int m_nPetSkillNum;
    private int m_nPlayEffect;
    private int m_nPlayStatus;
    private int m_nPlayTime;
    private int m_nPrevCount;
    int m_nPrevEvenTurn;
    int m_nPrevOddTurn;
    private int m_nRegameState;
    private int m_nRewardType;
    private int m_nRoomType;
    private int m_nScrollDestX;
    private int m_nScrollDestY;
    private int m_nScrollDir;
    private int m_nShowCnt;
    private int m_nShowMode;
    private int m_nStageAni;
    private int m_nStageTime;
    private int m_nStartAni;
    private int m_nStartTime;
    private int m_nStory;
    private int m_nTankNum;
    private int m_nTry;
    private int m_nTurn;
    private int m_nTurnCount;
    private int m_nUseItem;
    private int m_nUseItemCount;
    private int m_nWinPoint;
    private int m_nWinPointTmp;
    private int m_nWinStep;
    private int m_nWinTime;
    private int m_nWind;
    private int m_nWindSpeed;
    private int m_nWindTime;
    private UserInfo[] m_player;
    PorterDuffXfermode xmode;
    private boolean playmusic = false;
    private boolean m_bStateMoving = false;
    private boolean m_bIsLvup = false;
    private boolean m_bLvupAni = false;
    private boolean m_bIsStoryClear = false;
    private boolean m_bStoryClear = false;
    private boolean m_bBoast = false;
    public int BASE_TANK_HP = 400;
    int[] TANK_HP = {410, 350, 380, 350, 380, 410, 350, 380, 380, 410, 480, 200};
    int[] TANK_MOVE = {220000, 200000, 240000, 180000, 280000, 160000, 280000, 160000, 200000, 200000, 280000, 160000};
    int[] Tank_FireAngleMin = {20, 21, 20, 15, 20, 1, 20, 31, 10, 10, 1, 1};
    int[] Tank_FireAngleMax = {60, 69, 60, 75, 40, 89, 40, 61, 70, 70, 89, 89};
    private boolean m_bTraceHelp;
    private ItemBox[] m_itembox;
    private Tank[] m_tank;
    private Bomb[] m_bomb;
    private Flame[] m_flame;
    private Mine[] m_mine;
    private boolean m_bLoadNext;
    private long m_lLoadTime;
    private int m_nLoadFrame;
    private String m_sNextState;
    private boolean m_bBossReward;
    private boolean m_bDrawResult;
    private int m_nHellFrame;
    private String[] m_sStoryTank;
    private int m_nTutorialDelay;
    private boolean m_bTutorial;
    private boolean m_bFirstTurn;
    private int m_nDropFlyY;
    private boolean m_bDrawCeremony;
    private boolean m_bBossCardGet;
    private GotView view;
    private ResourceManager rm;
    private SaveData save;
    private SzSprite mSprite;
    private Boss m_boss;
    private int m_nGiCursorMaxFrame;


    /**
     * Resets per-match state and builds the tank, bomb, flame and mine slots for one game. Assumes
     * m_tank has at least 5 slots, m_itembox at least 4, and that player holds an entry for every
     * tank index used.
     */
    public void startPlay(UserInfo[] player, int mapno, int ai, int mode, int firstturn, int myturn, int roomtype) {
        int order[] = new int[] {8, 5, 1, 6, 4, 2, 3, 7, 0, 0};

        //reset
        rm.StopMusic();

        m_bLoadNext = false;
        m_lLoadTime = 0;
        m_nLoadFrame = 0;
        m_sNextState = null;

        playmusic = false;


        m_bStateMoving = false;
        m_player = player;
        m_nAi = ai;
        m_nGameMode = mode;
        m_nRoomType = roomtype;
        m_bNoSendMove = false;
        m_bIsLvup = false;
        m_bLvupAni = false;
        m_bIsStoryClear = false;
        m_bStoryClear = false;
        m_bDrawCeremony = false;
        m_bBoast= false;
        m_bDrawResult = false;
        m_bBossReward = false;
        m_bBossCardGet = false;

        m_nHellCount = 0;
        m_nHellFrame = 0;
        m_nDropFlyY = -150;

        m_nHoching = 0;
        m_nHochingTime = 3000;

        xmode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        // Mode 2 uses mapno directly as both map and challenge index. Story play (mode 1, or view
        // mode 3) treats mapno as a story index and looks the real map up in STORY_MAP. Only the
        // remaining modes run without AI.
        if (mode == 2) {
            m_nMapno = mapno;
            m_nChallenge = mapno;
            m_nAi = 1;
        }
        else if (mode == 1 || view.getGameMode() == 3) {
            m_nMapno = STORY_MAP[mapno];
            m_nStory = mapno;
            m_nAi = 1;
        }
        else {
            m_nMapno = mapno;
            m_nAi = 0;
        }

        // set tank_data
        loadTankData();

        // If the cursor sprite reports no frames, fall back to 10 so the frame counter still has a
        // range to cycle through.
        m_nGiCursorMaxFrame = mSprite.GetMaxFrame(300,0,0);
        if (m_nGiCursorMaxFrame<1) m_nGiCursorMaxFrame = 10;

        loadMap(m_nMapno);

        // Backgrounds are grouped five maps per set, e.g. map 12 uses background animation 2.
        SetBackAni(m_nMapno/5);

        m_nPlayStatus = 6;
        m_nFireStatus = 0;
        // Outside mode 3 the local player is always slot 0 and moves first. In mode 3 both values
        // come from the caller.
        if (m_nGameMode != 3) {
            m_nMyTurn = 0;
            m_nTurn = 0;
        } else {
            m_nTurn = firstturn;
            m_nMyTurn = myturn;
        }

        m_nPrevEvenTurn = 0;
        m_nPrevOddTurn = 0;

        // The local player's grade is taken from saved data, overriding whatever the caller passed
        // in.
        m_player[m_nMyTurn].m_nUserGrade = save.m_nMaxTankLv;


        m_nStageTime = 70;
        m_nStartTime = 70;

        m_nFinishTime = 0;
        m_nFinishAni = 0;
        m_bFinishAni = false;
        m_bShowGI = true;

        m_nStageAni = 0;
        m_nStartAni = 0;


        m_nGapY = 0;
        m_nGapX = 0;
        m_nFindAngle = 0;

        m_nOpTurn = 0;
        m_nMoveDir = 0;

        m_nTurnCount = 0;
        m_nFireAngleDir = 0;

        m_bAngerMode = false;

        m_nScrollDir = 0;
        m_nScrollDestX = 0;
        m_nScrollDestY = 0;

        // Wind direction and speed are random per match. The tutorial zeroes both so its shots
        // stay predictable.
        m_nWind = rm.Rand(-4,4);

        m_nWindSpeed = rm.Rand(-3,3);

        if (m_bTutorial) {
            m_nWind = 0;
            m_nWindSpeed = 0;
        }

        m_nUseItem = 0;
        m_nPetSkill = 0;
        m_nPetSkillNum = 0;
        m_nExplodeCount = 0;
        m_nBombAccuracy = 0;
        m_nBombAccuracyMax = -100;

        // Mode 3 starts in hell mode 2. The counter is set to 180000 regardless of mode.
        m_nHellmode = (m_nGameMode == 3) ? 2 : 0;
        m_nHellCount = 180000;
        m_nBombId = -1;

        m_nWindTime = 0;
        m_nPlayEffect = 0;
        m_nEffectFrame = 0;
        m_nBackEffectMode = 0;
        m_nBackEffectCount = 0;
        m_nPrevCount = 0;

        m_nGiCursorFrame = 0;
        m_nLockOn = -1;

        m_nWinPoint = 0;
        m_nDropFrame = 0;
        m_nDropItem = -1;

        m_bFireSend = false;

        m_nAiStatus = 0;

        m_nItemStart = 0;
        m_nItemChange = 0;

        m_bPause = false;

        m_nShowMode = 0;
        m_nShowCnt = 0;

        m_nBombChange = 0;

        m_nGiCursorTime = 0;

        m_nPlayTime = 0;
        m_nTry = 0;
        m_nHit = 0;
        m_nHitCont = 0;
        m_nFirstHit = 0;
        m_nHitContMax = 0;

        m_bApplyItem = false;
        m_nUseItem = 0;
        m_nUseItemCount = 0;

        m_bDontMove = true;
        m_nMaxDamage = 0;

        m_nRewardType = 0;
        m_nRegameState = 0;

        m_bSendResult = false;

        // Challenge plays 2 tanks and story uses its per-stage count. Dual mode below view mode 2
        // plays 4 tanks; everything else plays 2.
        if (m_nGameMode == 2) m_nTankNum = 2;
        else if (m_nGameMode == 1) m_nTankNum = STORY_TANKNUM[m_nStory];
        else if (view.getGameMode() == 3) m_nTankNum = STORY_TANKNUM[m_nStory];
        else if (view.m_bDualMode && view.getGameMode() < 2) m_nTankNum = 4;
        else m_nTankNum = 2;

        // Item boxes are reused across matches. State -1 marks a box as empty.
        for (int i=0;i<4;i++){
            if (m_itembox[i] == null) m_itembox[i] = new ItemBox();
            m_itembox[i].m_nState = -1;
        }

        // All 5 tank slots are cleared first, so slots beyond m_nTankNum keep HP 0 and type 0.
        // Boss card -1 means none is held.
        for (int i=0;i<5;i++){
            if (m_tank[i] == null) m_tank[i] = new Tank();
            m_tank[i].m_nState = 0;

            m_tank[i].m_nMaxHp = m_tank[i].m_nHp = m_tank[i].m_nPetNo = m_tank[i].m_nType = 0;
            m_tank[i].m_nBossCard = -1;
            m_tank[i].m_bUseBossCard = true;
            m_tank[i].m_nLevel = 0;
            m_tank[i].m_nShield = 0;
            m_tank[i].m_bAbsShield = false;
        }

        for (int i=0;i<m_nTankNum;i++){
            if (m_tank[i] == null) m_tank[i] = new Tank();

            // Skips every tank but the first on view mode 3 story stages whose index mod 5 is 4,
            // leaving those slots as cleared above.
            if (i > 0 && view.getGameMode() == 3 && (m_nStory % 5) == 4) continue;
            if (m_nGameMode == 3 && !view.m_bDualMode && m_player[i].m_nState==0 && view.getGameMode() != 3) continue;

            m_tank[i].m_nOperator = -1;
            m_tank[i].m_nVirtualPower = m_tank[i].m_nVirtualAngle = 0;

            if (m_nGameMode == 3) {
                m_tank[i].m_sName = "";
                // In dual mode slots 2 and 3 are each player's sub tank, taken from player i%2.
                // Slot 2 belongs to player 0 and slot 3 to player 1.
                if (view.m_bDualMode && view.getGameMode() < 2) {
                    if (i < 2) {
                        m_tank[i].m_nType = m_player[i].m_nRealTankNo;
                        m_tank[i].m_sName = m_player[i].m_sAlias;
                    }
                    else {
                        m_tank[i].m_nType = m_player[i%2].m_nSubTank;
                        m_tank[i].m_sName = m_sStoryTank[m_tank[i].m_nType];
                    }
                }
                else {
                    m_tank[i].m_nType = m_player[i].m_nRealTankNo;
                    m_tank[i].m_sName = m_player[i].m_sAlias;
                }

                // When the empty branch is not taken, non-first tanks are story opponents: their
                // type comes from STORY_TANK and they get no pet.
                if (i == 0 || (m_nGameMode != 1 && view.getGameMode() != 3)) {
                }
                else {
                    if (i != 0) m_tank[i].m_sName = "";
                    m_tank[i].m_nType = STORY_TANK[m_nStory][i];
                    m_tank[i].m_nPetNo = -1;
                }
                if (i == m_nMyTurn) {
                    if (save.getBossCard()>=0) {
                        // In view mode 3 the saved boss card only applies when the tank type
                        // matches view.m_nTankNum. m_bUseBossCard false marks the card as still
                        // available.
                        if (view.getGameMode() == 3) {
                            if (m_tank[i].m_nType == view.m_nTankNum) {
                                m_tank[i].m_nBossCard = save.getBossCard();
                                m_tank[i].m_bUseBossCard = false;
                            }
                            else m_tank[i].m_nBossCard = -1;
                        }
                        else {
                            m_tank[i].m_nBossCard = save.getBossCard();
                            m_tank[i].m_bUseBossCard = false;
                        }
                    }
                }
                else if (view.getGameMode() != 3) {
                }
            }
            else {
                if (i == 0) m_tank[i].m_nType = m_player[0].m_nRealTankNo;
                else if (m_nGameMode == 2)
                    m_tank[i].m_nType = view.m_nAiTankNum;
                else m_tank[i].m_nType = (m_nGameMode == 1 || view.getGameMode() == 3)
                        ? STORY_TANK[m_nStory][i] : CHALLENGE_TANK[m_nChallenge][i];
                m_tank[i].m_sName = "";

                // The tutorial always pits type 0 against type 10, whatever the mode chose.
                if (m_bTutorial) {
                    if (i != 0) {
                        m_tank[i].m_nType = 10;
                        m_tank[i].m_sName = "Uranus";
                    }
                    else {
                        m_tank[i].m_nType = 0;
                        m_tank[i].m_sName = "Apollo";
                    }
                }
            }

            m_tank[i].m_nState = 2;
            m_tank[i].m_nAngle = m_tank[i].m_nDestAngle = 0;

            // Types above 10 get the full 1..89 range. Other types use their table row, and the
            // start angle is the midpoint, e.g. type 0: (20+60)/2 = 40.
            if (m_tank[i].m_nType>10) {
                m_tank[i].m_nMinFireAngle = 1;
                m_tank[i].m_nMaxFireAngle = 89;
            }
            else {
                m_tank[i].m_nMinFireAngle = Tank_FireAngleMin[m_tank[i].m_nType];
                m_tank[i].m_nMaxFireAngle = Tank_FireAngleMax[m_tank[i].m_nType];
            }
            m_tank[i].m_nFireAngle = (m_tank[i].m_nMinFireAngle+m_tank[i].m_nMaxFireAngle)/2;

            m_tank[i].m_nFrame = 0;
            m_tank[i].m_nWidth = 50;
            m_tank[i].m_nHeight = 60;
            mSprite.LoadSprite(m_tank[i].m_nType);
            m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType,0,0);

            m_tank[i].m_nFrameTime = 0;
            m_tank[i].m_nFlameDamage = 0;

            // Below view mode 2, teams alternate by slot (0,1,0,1). Otherwise slot 0 is alone
            // against everyone else.
            if (view.getGameMode() < 2) m_tank[i].m_nTeam = i % 2;
            else {
                if (i==0) m_tank[i].m_nTeam = 0;
                else m_tank[i].m_nTeam = 1;
            }
            m_tank[i].m_bTeamPower = false;

            // X positions are given in map units and converted with REAL. The order of these
            // checks sets which source wins, with the tutorial first.
            if (m_bTutorial)
                m_tank[i].m_nX  = REAL(POS_X[m_nMapno][i]);
            else if (view.getGameMode() == 2) m_tank[i].m_nX  = REAL(m_player[i].m_nX);
            else if (m_nGameMode == 1 || view.getGameMode() == 3) m_tank[i].m_nX = REAL(STORY_POSX[m_nStory][i]);
            else if (view.m_bDualMode && view.getGameMode() < 2) {
                if (i < 2) m_tank[i].m_nX  = REAL(m_player[i].m_nX);
                else m_tank[i].m_nX  = REAL(m_player[i%2].m_nSubTankX);
            }
            else m_tank[i].m_nX  = REAL(m_player[i].m_nX);

            m_tank[i].m_nY  = 0;

            m_tank[i].m_nDir = 1;

            // Tanks start facing direction 1 and are turned so opponents face each other. In mode
            // 3, any tank past the map's middle is turned instead.
            if (m_nGameMode <= 2 && i > 0 && m_tank[0].m_nX < m_tank[i].m_nX && m_tank[i].m_nDir == 1) ChangeTankDir(m_tank[i]);
            else if (m_nGameMode <= 2 && i == 1 && m_tank[0].m_nX > m_tank[i].m_nX && m_tank[0].m_nDir == 1) ChangeTankDir(m_tank[0]);
            else if (m_nGameMode == 3 && COOR(m_tank[i].m_nX) > m_nMapWidth/2) ChangeTankDir(m_tank[i]);

            // Moving by zero settles the tank onto the ground. Its destination Y and angle are
            // then copied so it starts already landed, not falling.
            MoveTank(m_tank[i], 0, 0); // 발판 위로

            m_tank[i].m_nY = m_tank[i].m_nDestY;
            m_tank[i].m_nAngle = m_tank[i].m_nDestAngle;

            m_tank[i].m_nFallSpeed = 0;
            m_tank[i].m_nWaitCount = rm.Rand(50,100);
            m_tank[i].m_nTurn = 0;


            if (m_nGameMode == 3 && view.m_bDualMode && view.getGameMode() < 2) {
                if (i<2) m_tank[i].m_nLevel = m_player[i].m_nGrade;
                else m_tank[i].m_nLevel = m_player[i%2].m_nSubTankLv;
            }
            else m_tank[i].m_nLevel = m_player[i].m_nGrade;

            // ai level
            if (m_nGameMode == 2 && i > 0) m_tank[i].m_nAiLevel = 9;
            else m_tank[i].m_nAiLevel = STORY_AI_LEVEL[m_nStory];


            // The local tank, or every tank in a plain non-AI view mode 0 game, gets table HP plus
            // 3% per grade. For example, type 0 at grade 10 is 410 + 410*10*3/100 = 533.
            if ((view.getGameMode() <= 0 && view.IsAi() <= 0) || i==m_nMyTurn) {
                if (m_tank[i].m_nType<=11)
                    m_tank[i].m_nMaxHp = TANK_HP[m_tank[i].m_nType]
                            + TANK_HP[m_tank[i].m_nType]*m_player[i].m_nGrade*3/100;
            }
            else {

                // Against AI in view mode 0, the opponent's AI level follows its grade minus one.
                // Dual-mode sub tanks copy the level of the tank two slots earlier.
                if (view.getGameMode() == 0 && view.IsAi() > 0) {
                    m_tank[i].m_nAiLevel = m_player[i].m_nGrade-1;
                    if (view.m_bDualMode && view.getGameMode()<2 && i>=2)  m_tank[i].m_nAiLevel = m_tank[i-2].m_nAiLevel;
                }

                // View mode 2 and story stage 40 scale from the flat BASE_TANK_HP instead of the
                // per-type table.
                int base_hp = (view.getGameMode() == 2 || (view.getGameMode() == 3 && m_nStory == 40)) ?
                        BASE_TANK_HP : TANK_HP[m_tank[i].m_nType];

                // HP scales with AI level in steps. For example, level 2 on base 400 gives
                // 400*70/100 = 280, and level 15 gives 480.
                if (m_tank[i].m_nAiLevel <= 0) m_tank[i].m_nMaxHp = base_hp * 40/100;
                else if (m_tank[i].m_nAiLevel <= 1) m_tank[i].m_nMaxHp = base_hp * 50/100;
                else if (m_tank[i].m_nAiLevel <= 2) m_tank[i].m_nMaxHp = base_hp * 70/100;
                else if (m_tank[i].m_nAiLevel <= 4) m_tank[i].m_nMaxHp = base_hp * 80/100;
                else if (m_tank[i].m_nAiLevel <= 5) m_tank[i].m_nMaxHp = base_hp * 90/100;
                else if (m_tank[i].m_nAiLevel <= 13) m_tank[i].m_nMaxHp = base_hp * 100/100;
                else if (m_tank[i].m_nAiLevel <= 14) m_tank[i].m_nMaxHp = base_hp * 110/100;
                else if (m_tank[i].m_nAiLevel <= 16) m_tank[i].m_nMaxHp = base_hp * 120/100;
                else if (m_tank[i].m_nAiLevel <= 17) m_tank[i].m_nMaxHp = base_hp * 130/100;
                else if (m_tank[i].m_nAiLevel <= 18) m_tank[i].m_nMaxHp = base_hp * 140/100;
                else if (m_tank[i].m_nAiLevel <= 19) m_tank[i].m_nMaxHp = base_hp * 150/100;
            }
            // Type 11 always has its HP halved after scaling, e.g. 200 becomes 100.
            if (m_tank[i].m_nType == 11) m_tank[i].m_nMaxHp /= 2;


            // The tank starts at full health.
            m_tank[i].m_nHp = m_tank[i].m_nMaxHp;

            m_tank[i].m_nAnger = 0;

            // Types above 10 cannot move. Others get their movement budget from TANK_MOVE.
            if (m_tank[i].m_nType>10) m_tank[i].m_nMove = 0;
            else m_tank[i].m_nMove = TANK_MOVE[m_tank[i].m_nType];

            m_tank[i].m_nAttackPower = 0;
            // -1 means no power has been found or fired yet.
            m_tank[i].m_nLastPower = -1;	//last attack power
            m_tank[i].m_nFindPower = -1;
            m_tank[i].m_nTurnCount = 16999;

            m_tank[i].m_nShield = 0;
            m_tank[i].m_bUseShield = false;
            m_tank[i].m_nEmp = 0;
            m_tank[i].m_nShock = 0;
            m_tank[i].m_nDamage = 0;
            m_tank[i].m_nDetectedCount = 0;

            m_tank[i].m_nHide = 0;
            m_tank[i].m_nBombKind = 0;
            m_tank[i].m_nIce = 0;

            // Clears all 8 item slots before filling them again.
            for (int k=0;k < 8;k++) m_tank[i].m_nItem[k] = 0;

            //item
            if((view.getGameMode() > 0 || view.IsAi() > 0) && m_nMyTurn != i && view.getGameMode() < 3)
            {
                if (m_tank[i].m_nAiLevel > 0 && m_tank[i].m_nAiLevel <= 3)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = 1;
                    else m_tank[i].m_nItem[0] = 6;
                }
                else if (m_tank[i].m_nAiLevel > 3 && m_tank[i].m_nAiLevel <= 7)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,2);
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = 6;
                    else m_tank[i].m_nItem[1] = 10;
                }
                else if (m_tank[i].m_nAiLevel > 7 && m_tank[i].m_nAiLevel <= 9)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,2);
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = 6;
                    else m_tank[i].m_nItem[1] = 18;
                }
                else if (m_tank[i].m_nAiLevel > 9 && m_tank[i].m_nAiLevel <= 15)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = 2;
                    else if( m_tank[i].m_nItem[0] == 2 ) m_tank[i].m_nItem[0] = 1;
                    else m_tank[i].m_nItem[0] = 22;
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = 6;
                    if( m_tank[i].m_nItem[1] == 2 ) m_tank[i].m_nItem[1] = 18;
                    m_tank[i].m_nItem[2] = 24;
                }
                else if (m_tank[i].m_nAiLevel > 15)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = 2;
                    else if( m_tank[i].m_nItem[0] == 2 ) m_tank[i].m_nItem[0] = 1;
                    else m_tank[i].m_nItem[0] = 22;
                    m_tank[i].m_nItem[1] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = 2;
                    else if( m_tank[i].m_nItem[1] == 2 ) m_tank[i].m_nItem[1] = 1;
                    else m_tank[i].m_nItem[1] = 22;
                    m_tank[i].m_nItem[2] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[2] == 1 ) m_tank[i].m_nItem[2] = 6;
                    if( m_tank[i].m_nItem[2] == 2 ) m_tank[i].m_nItem[2] = 18;
                    m_tank[i].m_nItem[3] = 24;
                }
            }
            // Outside dual mode, the local tank's items come from the saved slots. These overwrite
            // the cleared values, up to save.m_nSlotCount.
            if (m_nMyTurn == i && !view.m_bDualMode){
                for (int k=0;k < save.m_nSlotCount;k++)
                    m_tank[i].m_nItem[k] = save.m_nSlot[k];
            }


            //tank graphics
            if (m_tank[i].m_nType == 11) mSprite.LoadSprite(63);
            else if (m_nGameMode==2 && i>0 && mapno < 30 && (mapno%3)==2) {
                if (m_tank[i].m_nType == 105) mSprite.LoadSprite(54);
                else if (m_tank[i].m_nType == 104) mSprite.LoadSprite(62);
                else if (m_tank[i].m_nType == 106) mSprite.LoadSprite(73);
                else if (m_tank[i].m_nType == 107) mSprite.LoadSprite(68);
                else if (m_tank[i].m_nType == 108) mSprite.LoadSprite(56);
                else if (m_tank[i].m_nType == 109) mSprite.LoadSprite(61);
                else if (m_tank[i].m_nType == 117) mSprite.LoadSprite(64);
                else if (m_tank[i].m_nType == 110) mSprite.LoadSprite(65);
                else if (m_tank[i].m_nType == 112) mSprite.LoadSprite(66);
                else if (m_tank[i].m_nType == 113) mSprite.LoadSprite(70);
                else if (m_tank[i].m_nType == 114) mSprite.LoadSprite(67);
                else if (m_tank[i].m_nType == 115) mSprite.LoadSprite(58);
                else {
                    mSprite.LoadSprite((m_tank[i].m_nType)*2+54);
                    mSprite.LoadSprite((m_tank[i].m_nType)*2+54+1);
                }
            }
            else {
                mSprite.LoadSprite((m_tank[i].m_nType)*2+54);
                mSprite.LoadSprite((m_tank[i].m_nType)*2+54+1);
            }
            mSprite.LoadSprite(131); //load pet mobile
            mSprite.LoadSprite(96); //load pet effect


            // Pet number 0 means no pet, unless one of the branches below assigns one.
            m_tank[i].m_nPetNo = 0;
            if (m_nGameMode <= 2 && m_nMyTurn == i) {
                if (save.m_nPetEquip > 0 && view.m_nPetNum > 0) {
                    m_tank[i].m_nPetNo = view.PET_NUM[view.m_nPetNum];
                    m_tank[i].m_nPetState = 2;

                    m_tank[i].m_nPetFrame = 0;
                    m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo,0,0);
                    // The pet sits one tank width behind the tank's facing direction, and 20
                    // pixels above the tank's top.
                    m_tank[i].m_nPetDestX = COOR(m_tank[i].m_nX) - m_tank[i].m_nDir*m_tank[i].m_nWidth;
                    m_tank[i].m_nPetX = m_tank[i].m_nPetDestX;
                    m_tank[i].m_nPetY = COOR(m_tank[i].m_nY) - m_tank[i].m_nHeight - 20;

                    mSprite.LoadSprite(m_tank[i].m_nPetNo);
                }
            }
            else if (m_nGameMode == 3 && m_player[i].m_nPetNo > -1) {
                if (view.m_bDualMode && i >= 2) m_tank[i].m_nPetNo = -1;
                else if (view.getGameMode() == 3 && i != m_nMyTurn) ;
                else {
                    m_tank[i].m_nPetNo = view.PET_NUM[m_player[i].m_nPetNo];
                    m_tank[i].m_nPetState = 2;

                    m_tank[i].m_nPetFrame = 0;
                    m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 0, 0);
                    m_tank[i].m_nPetDestX = COOR(m_tank[i].m_nX) - m_tank[i].m_nDir * m_tank[i].m_nWidth;
                    m_tank[i].m_nPetX = m_tank[i].m_nPetDestX;
                    m_tank[i].m_nPetY = COOR(m_tank[i].m_nY) - m_tank[i].m_nHeight - 20;

                    mSprite.LoadSprite(m_tank[i].m_nPetNo);
                }
            }

            // Each tank picks its voice variants at random once per match.
            m_tank[i].m_nMegaSnd = rm.Rand(2);
            m_tank[i].m_nMegaFireSnd = rm.Rand(2);
            // 알림 sound
            for (int j = 0; j < 5; j++)
                m_tank[i].m_nPetSnd[j] = rm.Rand(3);

            if (m_nGameMode == 3) SetWords(i, 3);
        }

        m_boss.m_bMode = false;
        // Boss fights only run above view mode 2, on every fifth map below 20 and on the listed
        // later maps.
        if (view.getGameMode()>1 && ((m_nMapno<20 && (m_nMapno%5)==4) || m_nMapno == 23
                || m_nMapno == 28 || m_nMapno == 33 || m_nMapno == 38 || m_nMapno == 39)) {
            m_boss.m_bMode = true;
            SetBoss();
        }

        //bomb
        mSprite.LoadSprite(95);
        // Bombs, flames and mines are reused across matches. Resetting their states clears
        // anything left from the previous game.
        for (int i=0;i < m_bomb.length;i++){
            if (m_bomb[i] == null) m_bomb[i] = new Bomb();
            m_bomb[i].m_nState = 0;

            for (int k=0;k < m_bomb[i].m_Smoke.length;k++)
                m_bomb[i].m_Smoke[k].m_nState = -1;
        }

        //flame
        for (int i=0;i<m_flame.length;i++){
            if (m_flame[i] == null) m_flame[i] = new Flame();
            m_flame[i].m_nState = 0;
        }

        //mine
        for (int i=0;i < m_mine.length;i++){
            if (m_mine[i] == null) m_mine[i] = new Mine();
            m_mine[i].m_nState = 0;
        }

        //effect data
        mSprite.LoadSprite(69);
        mSprite.LoadSprite(76); //light
        mSprite.LoadSprite(77); //vibe
        mSprite.LoadSprite(78); //lazer
        mSprite.LoadSprite(79); //lazer
        mSprite.LoadSprite(80); //trans
        mSprite.LoadSprite(130); //Phoneix
        mSprite.LoadSprite(74); //nuclear
        mSprite.LoadSprite(300); //giCursor
        mSprite.LoadSprite(301); //mega


        if (m_cptank == null) m_cptank = new Tank();
        SetScrollPos(400, COOR(m_tank[0].m_nY) - 60);


        m_nMission = 0;
        if (m_bTutorial) m_nMission = 0;
        m_bMission = false;
        if((m_nMission == 3 || m_nMission == 4) && m_nGameMode == 3 && m_nRoomType > 0){
            m_nMission = rm.Rand(5)+5;
        }

        // Pet numbers of 200 and above matching a type-0 pet use up one count per match. When the
        // count reaches zero, the pet is unequipped.
        if (save.m_nPetEquip >= 200) {
            for (int i=0;i < 6;i++) {
                if (save.m_nPetEquip == view.PET_NUM[i] && save.m_nPetType[i] == 0) {
                    save.m_nPetCnt[i]--;
                    if (save.m_nPetCnt[i] <= 0) {
                        save.m_nPetEquip = -1;
                        view.m_nPetNum = -1;
                    }
                    break;
                }
            }
        }


        if (view.getGameMode() == 3) {
            // Music tracks follow groups of five stages. Stage 40 and map 40 use fixed tracks, and
            // maps from 20 up shift by one before grouping.
            if (m_nStory == 40) rm.SetMusic("world7", save.m_nBgmVol, 1);
            else rm.SetMusic("world"+m_nStory/5, save.m_nBgmVol, 1);
        }
        else if (m_nGameMode != 1) {
            if (m_nMapno >= 20 && m_nMapno != 39) {
                if (m_nMapno == 40) rm.SetMusic("world6", save.m_nBgmVol, 1);
                else rm.SetMusic("world"+(m_nMapno+1)/5, save.m_nBgmVol, 1);
            }
            else
                rm.SetMusic("world"+m_nMapno/5, save.m_nBgmVol, 1);
        }

        // The tutorial skips the stage and start animations. It gives slot 0 item 1 and
        // pre-computes a firing power.
        if (m_bTutorial) {
            m_nPlayStatus = 47;
            m_nTutorialDelay = 1000;
            m_nStageTime=0;
            m_nStartTime=0;
            m_tank[0].m_nItem[0] = 1;
            long ret[] = FindPower(m_tank[0], 0, 0);
            m_tank[0].m_nFindPower = (int)ret[0];
        }
        else if (save.m_nMaxTankLv <= 5) {
            m_bFirstTurn = true;
            m_bTraceHelp = true;
        }
        m_nWinPointTmp = 0;
        m_nWinPoint = 0;
        m_nWinStep = 0;
        m_nWinTime=100;

        // Walks every map column once, so the ground heights are computed before play starts.
        for (int i =0;i < m_nMapWidth;i++) GetPackedHeight(i, 0);


        // When an AI tank holds the first turn, its AI is set up now rather than waiting for a
        // turn change.
        if (m_nAi>0 && !isMyTurn()) InitAI(m_tank[m_nTurn], false);
    }
}
