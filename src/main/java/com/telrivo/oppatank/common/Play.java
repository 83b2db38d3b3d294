package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.view.VelocityTracker;

import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

import java.util.concurrent.Semaphore;

// Constants and fields of the game play screen: game state, AI, items, tanks, bombs,
// story and the result screens.
public class Play {
  /**
   * Guards state shared between threads; whichever thread acquires it must release it on every
   * exit path or the other side blocks.
   */
  Semaphore mSemaphore;

  /**
   * Mission states; TUTORIAL shares this sequence, so a new state must take an unused value.
   */
  final static int START_MISSION = 0;
  final static int FAIL_MISSION  = 1;
  final static int CLEAR_MISSION = 2;
  final static int TUTORIAL	 	 = 3;

  /**
   * Scroll directions are single bits (1, 2, 4, 8), so a diagonal scroll is an OR such as
   * SCROLL_UP | SCROLL_LEFT = 5; SCROLL_STOP is 0 and matches no bit.
   */
  final static int SCROLL_STOP   = 0;
  final static int SCROLL_UP     = 1;
  final static int SCROLL_DOWN   = 2;
  /**
   * Must stay a power of two distinct from the other directions, or combined values become
   * ambiguous.
   */
  final static int SCROLL_LEFT   = 4;
  final static int SCROLL_RIGHT  = 8;
  final static int SCROLL_SPEED_MIN  = 0x10;
  final static int TURN_TIME     = 0x3e7f;

  final static int FALLING_HEIGHT = 1780;

  final static int GAME_LOSE     = 0;
  final static int GAME_WIN      = 1;

  final static int MODE_STORY     = 1;
  final static int MODE_CHALLENGE = 2;
  final static int MODE_NETWORK   = 3;

  final static int ROOM_FREE = 0;
  final static int ROOM_TEAM = 1;

  /**
   * Bomb states; BS_DEAD is 0, so a zero-filled slot reads as an inactive bomb.
   */
  final static int BS_DEAD    = 0;
  final static int BS_FLY     = 1;
  final static int BS_EXPLODE = 2;
  final static int BS_DROP    = 3;
  final static int BS_MOVE    = 4;
  final static int BS_SP      = 5;
  
  /**
   * Bomb kinds run 0 to 12 with no gaps; keep new kinds contiguous if they are used as array
   * indexes.
   */
  final static int BOMB_NORMAL	     = 0;
  final static int BOMB_VERTI	     = 1;
  final static int BOMB_HORIZON	     = 2;
  final static int BOMB_DRILL	     = 3;
  final static int BOMB_GUIDED	     = 4;
  final static int BOMB_FLAME	     = 5;
  final static int BOMB_LASER	     = 6;
  final static int BOMB_DROP	     = 7;
  final static int BOMB_BUG	     = 8;
  final static int BOMB_MINE	     = 9;
  final static int BOMB_ICE	     = 10;
  final static int BOMB_SP	     = 11;  
  final static int BOMB_GUIDED_DRILL = 12;  
  
  /**
   * Tutorial steps run 47 to 61 in the order the tutorial advances; inserting a step means
   * renumbering the ones after it.
   */
  final static int TUTORIAL_HELP1    = 47;
  final static int TUTORIAL_HELP2    = 48;
  final static int TUTORIAL_HELP3    = 49;
  final static int TUTORIAL_HELP4    = 50;
  final static int TUTORIAL_HELP5    = 51;
  final static int TUTORIAL_MESSAGE1 = 52;
  final static int TUTORIAL_ANGLE    = 53;
  final static int TUTORIAL_MESSAGE2 = 54;
  final static int TUTORIAL_FIRE	 = 55;
  final static int TUTORIAL_MESSAGE3 = 56;
  final static int TUTORIAL_ITEM	 = 57;
  final static int TUTORIAL_MESSAGE4 = 58;
  final static int TUTORIAL_RETRY	 = 59;
  final static int TUTORIAL_FIRE2	 = 60;
  final static int TUTORIAL_CLEARED	 = 61;

  final static int HIT_TIME          = 60;
  final static int HIT_MAXFRAME      = 10;

  /**
   * Tank kinds 0 to 11 index the per-tank tables below (TANK_HEIGHT, TANK_HP, TANK_MOVE, fire
   * angles, BOMB_POWER, BOMB_RANGE, BOMB_NUM), which each hold 12 entries; adding a tank means
   * extending every one of them.
   */
  final static int TANK_CARROT  = 0;
  final static int TANK_KARMA   = 1;
  final static int TANK_DUKE    = 2;
  final static int TANK_DIGDAG  = 3;
  final static int TANK_TRAKAN  = 4;
  final static int TANK_CATA    = 5;
  final static int TANK_CANNON  = 6;
  final static int TANK_IONA    = 7;
  final static int TANK_JINGO   = 8;
  final static int TANK_TRITON  = 9;
  final static int TANK_DARK    = 10;
  final static int TANK_TROOPER = 11;  
  
  /**
   * Hexadecimal distances such as this, GUIDED_SPEEED and MOVEMENT_STEP share one scale with
   * TANK_MOVE, where whole units are multiplied by 0x1000 (4096); for example MOVEMENT_STEP 0x1400
   * is 5 units.
   */
  final static int FIND_DISTANCE	= 0x2d000;
  final static int GUIDED_SPEEED   	= 0x5000;
  final static int MOVEMENT_STEP 	= 0x1400;
  /**
   * Angle in degrees, the same unit as the fire angle tables.
   */
  final static int CLIMBABLE_ANGLE 	= 80;
  final static int GRV_ACC	 	= 3000;
  final static int PING_TIME	 	= 1000;
  final static boolean Cheat	 	= false;
    
  /**
   * AI ranks run 0 to 19 in rising order; AI_MOVE_MAX has exactly 20 entries indexed by this rank,
   * so a new rank needs an entry there.
   */
  final static int AI_TRAINEE  = 0;
  final static int AI_LOW_RED_STAR  = 1;
  final static int AI_MID_RED_STAR  = 2;
  final static int AI_HIGH_RED_STAR = 3;
  final static int AI_LOW_SILVER_STAR  = 4;
  final static int AI_MID_SILVER_STAR  = 5;
  final static int AI_HIGH_SILVER_STAR = 6;
  final static int AI_LOW_GOLD_STAR  = 7;
  final static int AI_MID_GOLD_STAR  = 8;
  final static int AI_HIGH_GOLD_STAR = 9;
  final static int AI_LOW_KNIGHT  = 10;
  final static int AI_MID_KNIGHT = 11;
  final static int AI_HIGH_KNIGHT = 12;
  final static int AI_LOW_NOBLE  = 13;
  final static int AI_MID_NOBLE  = 14;
  final static int AI_HIGH_NOBLE = 15;
  final static int AI_ROYALTY = 16;
  final static int AI_PRINCE = 17;
  final static int AI_EMPEROR  = 18;
  final static int AI_PORTRISS_GOD	 = 19;

  /**
   * Power changes by POWER_STEP per step up to POWER_MAX; 92 / 2 gives 46 steps from zero.
   */
  final static int POWER_STEP	 = 2;
  final static int POWER_MAX  	 = 92;
  
  /**
   * AI turn phases, separate from the fire phases below even though both start at 0.
   */
  final static int AI_DONE = 0;
  final static int AI_SEARCH_FIRE = 1;
  final static int AI_SEARCH_MOVE = 2;
  final static int AI_SEARCH_BOX = 3;
  final static int AI_SEARCH_FLAME = 4;
  final static int AI_USE_ITEM = 5;
  final static int AI_MOVE = 6;
  final static int AI_FIRE = 7;
  
  final static int FIRE_CONTROL_TANK = 0;
  final static int FIRE_CONTROL_POWER = 1;
  final static int FIRE_NOW = 2;
  final static int FIRE_END = 3;
  
  final static int DAMAGE_Y_MAX = 45;
  
  /**
   * Item ids are not contiguous: ITEM_CHANGE is 20 and is declared last, so list order does not
   * follow value order.
   */
  final static int ITEM_NOTHING	   		= 0;
  final static int ITEM_POWER	   		= 1;
  final static int ITEM_DOUBLE	   		= 2;
  final static int ITEM_TEAM_POWER		= 3;
  final static int ITEM_NUCLEAR_DROP	= 4;
  final static int ITEM_ANGLE_UP		= 5;
  final static int ITEM_HEAL			= 6;
  final static int ITEM_CLR_EMP			= 7;
  final static int ITEM_CLOAKING		= 8;
  final static int ITEM_RADAR			= 9;
  final static int ITEM_SHIELD			= 10;
  final static int ITEM_VAMPIRE			= 11;
  final static int ITEM_HEAL_40			= 12;
  final static int ITEM_TEAM_HEAL		= 13;
  final static int ITEM_TEAM_SHIELD		= 14;
  final static int ITEM_SHARE			= 15;
  final static int ITEM_EMP				= 16;
  final static int ITEM_LOCKON			= 17;
  final static int ITEM_EMC_HEAL		= 18;
  final static int ITEM_MOVE_UP			= 19;
  final static int ITEM_TELEPORT		= 21;
  final static int ITEM_DOUBLE_POWER	= 22;
  final static int ITEM_DOUBLE_SHIELD	= 23;
  final static int ITEM_ANGER			= 24;
  final static int ITEM_TRIPLE			= 25;
  final static int ITEM_NUKE_DOUBLE		= 26;
  final static int ITEM_DOUBLE_AUTO		= 27;
  final static int ITEM_HEAL_100		= 28;
  final static int ITEM_DROP_TRIPLE		= 29;
  final static int ITEM_DOUBLE_VAMP		= 30;
  final static int ITEM_DOUBLE_POISON	= 31;
  final static int ITEM_POISON			= 32;
  final static int ITEM_DROP_DOUBLE		= 33;
  final static int ITEM_DROP			= 34;
  final static int ITEM_CHANGE			= 20;
  
  /**
   * Effect ids reuse the value of their matching item (EFF_LOCKON = ITEM_LOCKON = 17), so an item
   * id can be used as its effect id; keep the two in step when either changes.
   */
  final static int EFF_LOCKON	   		= 17;
  final static int EFF_POWER	   		= 1;
  final static int EFF_DOUBLE	   		= 2;
  final static int EFF_TEAM_POWER		= 3;
  final static int EFF_ANGER			= 24;
  final static int EFF_ANGLE_UP			= 5;
  final static int EFF_HEAL			= 6;
  final static int EFF_CLR_EMP			= 7;
  final static int EFF_CLOAKING			= 8;
  final static int EFF_VAMPIRE			= 11;
  final static int EFF_HEAL_40			= 12;
  final static int EFF_TEAM_HEAL		= 13;
  final static int EFF_TEAM_SHIELD		= 14;
  final static int EFF_EMP				= 16;
  final static int EFF_NOTHING			= 0;
  final static int EFF_EMC_HEAL			= 18;
  final static int EFF_MOVE_UP			= 19;
  final static int EFF_TELEPORT			= 21;
  final static int EFF_CHANGE			= 20;
  final static int EFF_DOUBLE_POWER		= 22;
  final static int EFF_DOUBLE_SHIELD	= 23;
  
  
  /**
   * Effects with no matching item start at 100, above every item id, so the two ranges cannot
   * collide.
   */
  final static int EFF_BOMB_DROP		= 100;
  final static int EFF_PET_SKILL		= 101;
  final static int EFF_ITEM_DROP		= 102;
  final static int EFF_LASER_DROP		= 103;
  final static int EFF_CARD_EFFECT		= 104;
  
  /**
   * Pet ids start at 200, apart from items and effects; PET_NOTHING is 0 like ITEM_NOTHING and
   * EFF_NOTHING.
   */
  final static int PET_NOTHING			= 0;
  final static int PET_DUCK				= 200;
  final static int PET_FISH				= 201;
  final static int PET_CAT				= 202;
  final static int PET_PIG				= 203;
  final static int PET_FAIRY			= 204;
  final static int PET_BEAR				= 205;
  final static int PET_UNICORN			= 206;
  final static int PET_SPINGKS			= 207;
  final static int PET_GIRL				= 208;
  final static int PET_FREYJA			= 209;
  final static int PET_NEMESIS			= 210;
  final static int PET_DRAGON			= 211;
  
  /**
   * One height per tank kind, indexed by the TANK_ constants.
   */
  static final int[] TANK_HEIGHT = {65,61,59,64,62,62,64,66,64,58,75,64};
  static final int[] TANK_OPEN;
  static final int[] NO_DIG_X;
  int[][] BOMB_TYPE;
  /**
   * Row 0 and row 1 give the count per tank kind for the two shot slots; BOMB_POWER and BOMB_RANGE
   * use the same row and column layout.
   */
  static final int[][] BOMB_NUM = {{1,1,1,3,3,1,1,1,1,1,3,1},
		  							{3,3,1,1,9,1,1,3,3,1,3,1}};
  static final int[] AI_HIT_RADIUS;
  static final int[] Sin;
  static final int[] Tan;
    
  static final int[] GET_POINT_STORY;
  static final int[] STORY_MAP;
  static final int[] STORY_AI_LEVEL;
  static final int[] STORY_TANKNUM;
  static final int[][] STORY_TANK;

  static final int[][] STORY_POSX;
  
  /**
   * Negative, so the start point lies above the top edge of the map.
   */
  final static int DROP_FLY_Y = -150;

  /**
   * Play phases run 1 to 11; none of them is 0, so a zero status matches none of them.
   */
  final static int PLAY_EVENT 	= 1;
  final static int PLAY_TANK  	= 2;
  final static int PLAY_BOMB  	= 3;
  final static int PLAY_SHOW_EFFECT  	= 4;
  final static int PLAY_TURNOVER	  	= 5;
  final static int PLAY_SCROLL	  	= 6;
  final static int PLAY_GAMEOVER			= 7;
  final static int PLAY_BOSSREWARD			= 8;
  final static int PLAY_LEVELUP			= 9;
  final static int PLAY_CEREMONY			= 10;
  final static int PLAY_CARDGET			= 11;
  
  /**
   * Instance field rather than a constant, so it can differ per play; one HP value per tank kind.
   */
  int[] TANK_HP = {410,350,380,350,380,410,350,380,380,410,480,200};

  /**
   * Player states; P_DEAD is 0, so a zero-filled state reads as dead.
   */
  final static int	P_DEAD	   = 0;
  final static int	P_DYING	   = 1;
  final static int	P_STOP	   = 2;
  final static int	P_WAIT	   = 3;
  final static int	P_MOVE	   = 4;
  final static int	P_DONT_MOVE = 5;
  final static int	P_FIRE	   = 6;
  final static int	P_SHOCK	   = 7;

  final static int	SHOW_ANGER		= 1;
  final static int	SHOW_OPERATOR	= 2;
  final static int	SHOW_USEITEM	= 3;
  final static int	SHOW_LOCKON		= 4;
  final static int	SHOW_VAMPIRE	= 5;
  final static int  SHOW_TELEPORT	= 6;
  final static int  SHOW_TURNOVER	= 7;
  final static int  SHOW_PET_SKILL	= 8;
  final static int  SHOW_DROP_ITEM	= 9;
  final static int  SHOW_CHANGE		= 10;
  final static int	SHOW_FLAME_DAMAGE	= 11;
  final static int  SHOW_CARD_EFFECT	= 12;

  /**
   * Movement per tank kind on the 4096-per-unit scale; for example 200000 / 4096 is about 48.8
   * units.
   */
  int[] TANK_MOVE = {220000,200000,240000,180000,280000,160000,280000,160000,200000,200000,280000,160000};
  /**
   * Tank_FireAngleMin[i] is below Tank_FireAngleMax[i] for every kind; keep that order, or the
   * allowed angle range is empty.
   */
  int[] Tank_FireAngleMin = {20,21,20,15,20,1,20,31,10,10,1,1};
  int[] Tank_FireAngleMax = {60,69,60,75,40,89,40,61,70,70,89,89};
  int[][] BOMB_POWER = {	{60,65,18,25,45,60,50,70,60,55,25,50},
    											{28,30,25,45,18,50,80,50,80,50,45,50}}; 
  int[][] BOMB_RANGE = {	{110,115,90,90,75,120,120,110,110,105,110,60},
    											{70,70,70,90,36,70,60,90,70,100,70,60}};
  private long m_nDistMin;
  
  /**
   * Indexed by AI rank 0 to 19, in steps of 16 for every four ranks.
   */
  int[] AI_MOVE_MAX = {16,16,16,16,32,32,32,32,48,48,48,48,64,64,64,64,80,80,80,80};
  public int BASE_TANK_HP = 400;
  
  /**
   * Milliseconds; 180000 is 3 minutes.
   */
  final static int HELL_TIME		= 180000;

 String[] sWords;
 String[] sHoching;
 private ItemBox[] m_itembox;
 private boolean[] m_bAiScanBox;
 private Tank[] m_tank;

 private SzSprite mSprite;

 private Bomb[] m_bomb;
 private Flame[] m_flame;
 private Mine[] m_mine;
 private UserInfo[] m_player;
 /**
  * Upper bound of the anger gauge.
  */
 static final int ANGER_MAX = 250;
 private int m_nAngerFaceX;
 static int POISON_DAMAGE;
 
 private Boss m_boss;
 
 private StoryEvent mEvent;

 private int m_nResultStep;
 
 /**
  * Parallel arrays; index i in X, Y and S describes the same element, so they must stay the same
  * length.
  */
 private int m_nAngerX[];
 private int m_nAngerY[];
 private int m_nAngerS[];
 private int m_nAngerTerm;
 
 private int m_nTurnCount;
 
 private int m_nHellCount;
 private int m_nHellmode;
 private boolean m_bAiUseItem;
 private int m_nAiItem;
 private boolean m_bDrawResult;
 private boolean m_bDrawHell;
 private long m_lHellTime;
 private int m_nHellFrame;
 private boolean m_bAngerMode;
 
 private int m_nShake;
 
 private int m_nWordFrame;
 private int m_nWordFrameTime;
 
 private int m_nUseItem;
 
 private int m_nScrollDir;
 private int m_nScrollDestX;
 private int m_nScrollDestY;
 
 private boolean m_bBackShot;
 
 private int m_nPlayStatus;
 private int m_nNextStatus;
 private int m_nFireStatus;
 
 private boolean m_bLoadNext;
 private long m_lLoadTime;
 private int m_nLoadFrame;
 private String m_sNextState;
 
 private int m_nBombId;
 private boolean m_bFinishAni;
 private int m_nFinishAni;
 private boolean m_bBossReward;
 private int m_nBossCardSkill;
 
 private int m_nFinishTime;

 private int m_nAiStatus;
 private int m_nAiMoveDir;
 private int m_nAiMoveMode;
 private int m_nAiMoveCount;
 private boolean m_bDontMove;
 boolean m_bNoSendMove;
 private int m_nAiFireDir;
 
 private int m_nOperTank;
 private int m_nLockOn;
 
 private int m_nMission;
 
private int m_nColliX;
 private int m_nColliY;
 
 private int m_nBoxSpY;

 private int m_nSmokeKind;
 
 
 /**
  * Parallel trace arrays with one write cursor; m_nTraceCursor must stay below their length.
  */
 private int[] m_nTraceX;
 private int[] m_nTraceY;
 private int m_nTraceCursor;

        /**
         * Parallel particle arrays indexed together; m_nParticleNo counts the ones in use.
         */
        private int[] m_nParticleX;
        private int[] m_nParticleY;
        private int[] m_nParticleF;
        private int m_nParticleNo;
        private int m_nParticleS;
        private int m_nParticleT;

 private Tank m_cptank;
 private int m_nCpMvDir;

 private int m_nRewardType;

 private int m_nOperSkill;
 
 private int m_nDropBoxNo;
 private int m_nDropX;
 private int m_nDropY;
 private int m_nDropDy;
 private int m_nDropItem;
 private int m_nWind;
 private int m_nWindCursor;
 private int m_nWindAngle;
 private int m_nWindSpeed;
 private int m_nWindTime;
 private int m_nGapX;
 private int m_nGapY;
 private int m_nStartAngle;
 private int m_nFindAngle;
 private int m_nHit;
 private int m_nFirstHit;
 private boolean m_bShowGI;
 private int m_nWinTime;
 private int m_nWinStep;
 private int m_nWinPoint;
 private int m_nStartTime;
 private int m_nStartAni;
 private int m_nResultTime;
 private int m_nResult;
 
 private int m_nPowerRate;
 private int m_nRecvWind;
 private int m_nRangeRate;
 
 private int m_nStageTime;
 private int m_nStageAni;

 private int m_nShowMode;
 private int m_nShowCnt;

 private int m_nMyTeam;
 private int m_nChallenge;
 private int m_nRoomType;

 private int m_nHitContMax;
 private int m_nHitCont;
 
 private int m_nChangeTank;
 
 private int m_nBossCardNum;
 
 private int m_nHochingTime;
 private int m_nHoching;

 public boolean m_bPause;
 
 private boolean m_bSendResult;
 private boolean m_bRecvOver;

 private boolean m_bEndEvent;
 boolean m_bChanged;
 
 boolean m_bVampire;

 private boolean m_bTraceHelp;

 private boolean m_bApplyItem;
 
 private int m_nDamageY;
 private double m_nDamageAlpha;

 private int m_nBackHit;
 private int m_nBackEffectMode;
 private int m_nBackEffectCount;

 /**
  * Hit effect arrays indexed together by slot, bounded by HIT_MAXFRAME and HIT_TIME.
  */
 private int[] m_nHitJudge;
 private int[] m_nHitFrame;
 private double[] m_nHitScale;
 private double[] m_nHitAlpha;
 private long[] m_lHitTime;
 private int m_nHitCount;

 private boolean m_bFireSend;

 private int m_nTry;
 private int m_nTurn;

 private boolean m_bIsLvup = false;
 private int m_nBombType;
 private int m_nBombNum;
 private int m_nBombAccuracy;
 private int m_nBombAccuracyMax;
 private int m_nPlayEffect;
 private int m_nEventType;
 private int m_nEffectMax;
 private int m_nEffectFrame;
 private int m_nEffectTime;
 private int m_nItemStart;
 private int m_nItemChange;
 private int m_nItemPowerFrame;
 private int m_nEffectStep;
 private int m_nMaxDamage;
 private int m_nMapX;
 private int m_nMapY;
 private int m_nMapWidth;
 private int m_nMapHeight;
 private int m_nPowerGaugeX;
 private int m_nMapno;
 private int m_nBgno;

 
 private int m_nGameMode;
 
 private StoryScript[] mScript;
 private String[] m_sDialog;
 private String[] m_sStoryTank;
 private int m_nCurScript;
 private int m_nDialogCount;
 private int m_nDialogStart;
 private int m_nDialogPos;
 private int m_nPrevCount;
 private int m_nDialogIndex;
 private int m_nTankNum;
 private int m_nStory;
 private boolean m_bLvupAni = false;
 private boolean m_bIsStoryClear = false;
 private boolean m_bStoryClear = false;
 private int m_nWinPointTmp;
 private int m_nRegameState;
 private boolean m_bBoast = false;
 /**
  * Null until touch tracking starts.
  */
 private VelocityTracker mVelocity = null;

 private int m_nExplodeCount;
 private GotView view;
 private ResourceManager rm;
 private SaveData save;
 private PortrissKUtil util;
 private int m_nW;
 private int m_nH;

 private Bitmap m_bmpBg;
 private Bitmap m_bmpBoss;
 private Bitmap m_bmpMap;
 private Canvas m_canvas;
 private Matrix mMatrix;
 private Paint mPaint;
 PorterDuffXfermode xmode;

 private boolean playmusic = false;
 private boolean m_bFirstTurn;

 private int m_nTutorial;
 private int m_nTutorialFrame;
 private int m_nTutorialFrameTime;
 private int m_nTutorialDelay;
 private boolean m_bTutorial;
 private int m_nTutorial_y_tmp = 0;
 private int m_nTutorial_y = 0;
 private boolean m_bStateMoving = false;
 private int m_nDropFlyX;
 private int m_nDropFlyDir;
 private int m_nDropFrame;
 private boolean m_bMission;
 private int m_nDropFlyY;
 private int m_nGiCursorFrame;
 private int m_nGiCursorMaxFrame;
 private long m_nGiCursorTime;
 private int m_nDialogDx;
 private int m_nDialogDelay;

 private int m_nPetFrame;
 private int m_nPetFrameTime;
 private int m_nPetSkill;
 private int m_nPetSkillNum;

private int m_nTouchStartX;
private int m_nTouchStartY;
private int m_nTouchX;
private int m_nTouchY;
private int m_nTouchAction;
private int m_nMyTurn;
int m_nPrevEvenTurn;
int m_nPrevOddTurn;
private int m_nOpTurn;
private int m_nPlayTime;

/**
 * Each Real value is the target that its Display value moves toward when the result is shown.
 */
private int m_nRealWinPoint;
private int m_nDisplayWinPoint;
private int m_nRealExp;
private int m_nDisplayExp;
private int m_nRealGold;
private int m_nDisplayGold;

private int m_nDisplayLevelbonus;
private int m_nDisplayPetbonus;

private int m_nRealTotalExp;

private boolean m_bDrawCeremony;
private int m_nCeremonyNum;

private boolean m_bBossCardGet;
private int m_nBossCardAni;
private int m_nBossCardAlpha;
private long m_lBossCardTime;
private int m_nBossCardY;

private int m_nUseItemCount;
private int m_nUseItemTank;

int m_nEffectY;
int m_nEffectAlpha;

private int m_nLoseItem;

private boolean m_bDoEvent;

private int m_nAi;
 static final int[][] SMOKE_KIND;
 static final int[][] POS_X;
 static final int[][] TEMPLE_POS;
 static final int[][] TOWER_POS;
 
 static final int[][] CHALLENGE_TANK;
				
 static final int[] CHALLENGE_AI;
 private int m_nTraceTime;
 private int m_nMoveDir;

 private int m_nFireAngleDir;
 private int m_nFireMsg;
 private int m_nBombChange;
 public String[] m_sWName;
 public boolean m_bWToast;
 public long m_lWToastTime;
 public int m_nWToastAlpha;
}
