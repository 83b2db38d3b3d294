package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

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
  int[][] BOMB_TYPE = {
				  		 {0, 0, 1, 3, 0, 0, 0, 0, 6, 0, 4, 0},
						 {0, 0, 2, 4, 0, 5, 0, 7, 12, 10, 5, 0}};//Kieu dan
  /**
   * Row 0 and row 1 give the count per tank kind for the two shot slots; BOMB_POWER and BOMB_RANGE
   * use the same row and column layout.
   */
  static final int[][] BOMB_NUM = {{1,1,1,3,3,1,1,1,1,1,3,1},
		  							{3,3,1,1,9,1,1,3,3,1,3,1}};
  static final int[] AI_HIT_RADIUS;
  /**
   * Quarter-wave sine table indexed by whole degrees 0..90, scaled by 1024 like REAL and COOR;
   * GetSin, radiusX and radiusY (which divide by 1000) fold every angle into this range.
   */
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
  /**
   * Firing-angle limits per tank type, same indexing as TANK_HP; getTankFireAng reports max
   * minus min, e.g. type 0 gives 60 - 20 = 40.
   */
  int[] Tank_FireAngleMin = {20,21,20,15,20,1,20,31,10,10,1,1};
  int[] Tank_FireAngleMax = {60,69,60,75,40,89,40,61,70,70,89,89};
  /**
   * Each row holds 12 entries indexed by column; SetDrop reads row 1, column 7.
   */
  /**
   * First index picks the bomb kind (0 or 1, as m_nBombKind selects in drawWeaponToast), second
   * the tank type; the same layout holds for BOMB_RANGE.
   */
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

 String[] sWords = {"Ta sẽ trả thù", "Cái quái gì thế này!",
			"Bất ngờ quá", "Chiến nào!", "Xong chưa", "Bó tay",
			"Không thể nào", "Ai vậy", "Bắn đi cưng",
			"Nguy hiểm quá", "Mình tèo rồi", "Giờ làm gì đây",
			"Lộn tùng phèo", "Khuôn mặt đáng thương",
			"Không phải dạng vừa đâu", "Đợi đấy",
			"Nguy hiểm quá", "Đồ ngốc!", "Bực cả mình",
			"Điên rồi nha~", "Giận rồi", "Lại nữa sao", "Xa ra",
			"Ahhh", "Sao lại là nó?",
			"Không thể như thế được", "Tội quá!", "Nooooooo!",
			"Thua đi", "Vất vả quá", "Cao", "Yolo đi", "Xin chào",
			"Làm phát", "Cảm nhận đi", "Tuyệt cú mèo",
			"Đồ con lợn", "Đồ con gà", "Đi chết đi",
			"Tính toán cả rồi", "Chạy đi đâu", "Quẩy nào",
			"Quá đơn giản", "Không đơn giản đâu", "Thắng rồi",
			"Trượt sao được", "Trận nữa nhé", "Quá đơn giản",
			"Quá là điều bình thường luôn", "Làm phát",
			"Nhìn lại đi", "Đồ ngốc", "Không xem", "Bách phát bách trúng",
			"Nữa không", "Nghệ thuật đấy", "Sợ chưa", "Bắn đi",
			"Hãy nhận đây", "Vỡ đầu nè" };
 String[] sHoching = {"Gì vậy", "Quả là ghê gớm",
			"Trải qua bóng tối", "Thách đấu", "Kẻ chinh phục",
			"Bách phát bách trúng", "Quá đơn giản", "Thật vậy sao",
			"Giúp tôi", "Phải làm sao", "Gì thế này", "Chết tôi rồi",
			"Cứu với", "Trúng đạn rồi", "Tiêu rồi", "Nguy hiểm quá" };
 private ItemBox[] m_itembox= new ItemBox[4];//Item boxes
 private boolean[] m_bAiScanBox = new boolean[4];//AI scan flags per item box
 private Tank[] m_tank = new Tank[5];//Tanks

 private SzSprite mSprite;

 private Bomb[] m_bomb = new Bomb[27];//Bombs
 private Flame[] m_flame = new Flame[20];//Flames
 private Mine[] m_mine = new Mine[30];
 private UserInfo[] m_player;
 /**
  * Upper bound of the anger gauge.
  */
 static final int ANGER_MAX = 250;
 private int m_nAngerFaceX;
 static int POISON_DAMAGE = 20;
 
 private Boss m_boss;
 
 private StoryEvent mEvent;

 private int m_nResultStep;
 
 /**
  * Parallel arrays; index i in X, Y and S describes the same element, so they must stay the same
  * length.
  */
 private int[] m_nAngerX = new int[12];
 private int[] m_nAngerY = new int[12];
 private int[] m_nAngerS = new int[12];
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
 /**
  * Trajectory guide points, limited to 128 samples per predicted path.
  */
 private int[] m_nTraceX = new int[128];// Flight Path Guide
 private int[] m_nTraceY = new int[128];
 private int m_nTraceCursor;

        /**
         * Parallel particle arrays indexed together; m_nParticleNo counts the ones in use.
         */
        private int[] m_nParticleX = new int[16];// Particles during flight
        private int[] m_nParticleY = new int[16];
        private int[] m_nParticleF = new int[16];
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
 
 private int m_nDamageY = DAMAGE_Y_MAX;
 private double m_nDamageAlpha = 1.0;

 private int m_nBackHit;
 private int m_nBackEffectMode;
 private int m_nBackEffectCount;

 /**
  * Hit effect arrays indexed together by slot, bounded by HIT_MAXFRAME and HIT_TIME.
  */
 /**
  * Hit popup slots are parallel arrays of 40 entries, all sharing the same index.
  */
 private int[] m_nHitJudge = new int[40];
 private int[] m_nHitFrame = new int[40];
 private double[] m_nHitScale = new double[40];
 private double[] m_nHitAlpha = new double[40];
 private long[] m_lHitTime = new long[40];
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
 private String[] m_sStoryTank = new String[]{"Apollo", "Medusa", "Mars", "Diana", "Mercury",
			"Hercules", "Vulcan", "Typhon", "Hydra", "Neptune", "Uranus",
			"Trooper", "Leon", "Rocky", "Thor", "Shiva"};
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
 boolean m_bBoast = false;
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
 private Matrix mMatrix = new Matrix();
 private Paint mPaint = new Paint();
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
private int m_nRealWinPoint = 347;
private int m_nDisplayWinPoint;
private int m_nRealExp = 84;
private int m_nDisplayExp;
private int m_nRealGold = 210;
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
private int m_nBossCardY = 30;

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

	static {
		// sin and tan of 0..90 degrees times 1024, the scale COOR divides by and GetAngle's
		// REAL(dy)/dx slopes use; tan 90 stands as the largest int.
		Sin = new int[91];
		Tan = new int[91];
		for (int i = 0; i <= 90; i++) {
			Sin[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1024);
			Tan[i] = i < 90 ? (int) Math.round(Math.tan(Math.toRadians(i)) * 1024) : Integer.MAX_VALUE;
		}
		// Aim error in pixels per AI level 0..19.
		AI_HIT_RADIUS = new int[] {64,64,64,64,48,48,48,48,32,32,32,32,16,16,16,16,0,0,0,0};
		// Stories 0..40, one opponent each; story 5w+4 is world w's boss stage and must land on a
		// boss map (4, 9, 14, 19, 23, 28, 33, 38), story 40 on 39, so stories 20 and 21 share map 20.
		STORY_MAP = new int[41];
		STORY_TANKNUM = new int[41];
		STORY_AI_LEVEL = new int[41];
		STORY_TANK = new int[41][5];
		STORY_POSX = new int[41][];
		POS_X = new int[41][];
		for (int i = 0; i <= 40; i++) {
			STORY_MAP[i] = i <= 20 ? i : i - 1;
			STORY_TANKNUM[i] = 2;
			STORY_AI_LEVEL[i] = Math.min(i / 2, 19);
			STORY_POSX[i] = POS_X[i] = new int[] {200, 600, 400, 800, 1000};
		}
		CHALLENGE_TANK = new int[41][5];
		// Smoke trail sprite per bomb kind and tank type.
		SMOKE_KIND = new int[][] {{69,69,69,69,69,69,69,69,69,69,69,69},{69,69,69,69,69,69,69,69,69,69,69,69}};
		TANK_OPEN = new int[0];
		NO_DIG_X = new int[0];
		GET_POINT_STORY = new int[0];
		CHALLENGE_AI = new int[0];
		TEMPLE_POS = new int[0][];
		TOWER_POS = new int[0][];
	}
 private int m_nTraceTime;
 private int m_nMoveDir;

 private int m_nFireAngleDir;
 private int m_nFireMsg;
 private int m_nBombChange;
 public String[] m_sWName = new String[]{"Hạt nhân", "Hạt nhận Ba tia", "Đạn Sét", "Đạn Sét Ba tia", "Mũi Khoan", "Bom Độc", "Đạn Đào", "Tên lửa định hướng", "Hỏa Tiễn", "Đạn Chùm", "Đạn Đá", "Nham Thạch", "Đạn Pháo", "Pháo siêu cấp", "Đạn Năng Lượng", "Máy bay thả bom", "Đạn vệ tinh", "Khoan siêu cấp", "Đạn Nước", "Đạn Băng", "Tên lửa tầm nhiệt", "Thiên thạch"};
 public boolean m_bWToast;
 public long m_lWToastTime;
 public int m_nWToastAlpha;

	public Play(GotView view, ResourceManager manager, SaveData save, SzSprite spr, PortrissKUtil util, GL10 gl) {
		this.view = view;
		rm = manager;
		this.save = save;
		this.util = util;
		
		// Fixed logical screen size of 800x480 used for layout, independent of the device size.
		m_nW = 800;
		m_nH = 480;
		mSprite = spr;

		m_sDialog = new String[10]; 
		
		m_boss = new Boss();
		// A single permit makes this semaphore act as a mutex between threads that touch play
		// state.
		mSemaphore = new Semaphore(1);
		
		//Frame count of the guide cursor sprite
		m_nGiCursorMaxFrame = mSprite.GetMaxFrame(300, 0, 0);
		if (m_nGiCursorMaxFrame < 1) m_nGiCursorMaxFrame = 10;
	}

	public void restartPlay() {// Restart with the same settings
		// The branches are checked in order. Mode 1 reuses the story, mode 2 reuses the challenge,
		// and other positive view modes reload the map from view.getRestartMap(). All of them
		// restart with the same players and AI setting.
		if (m_nGameMode == 1) {
			startPlay(m_player, 
					  m_nStory, 
					  m_nAi, 
					  1, 
					  0, 
					  0, 
					  0);
		} else if (view.getGameMode() == 3) {
			startPlay(m_player, 
					  m_nStory, 
					  m_nAi, 
					  3, 
					  0, 
					  0, 
					  0);
		} else if (m_nGameMode == 2) {
			startPlay(m_player, 
					  m_nChallenge, 
					  m_nAi, 
					  2, 
					  0, 
					  0, 
					  0);
		}
		else if (view.getGameMode() > 0) {
			startPlay(m_player, 
					  view.getRestartMap(), 
					  m_nAi, 
					  3, 
					  0, 
					  0, 
					  0);
		}
	}

	public void restartPlay(int tankno) {//Restart with the selected tank
		// This replaces the local player's tank before restarting. It needs m_player from an
		// earlier start, or it throws a NullPointerException.
		m_player[0].m_nRealTankNo = tankno;
		startPlay(m_player, 
				  m_nStory, 
				  m_nAi, 
				  3, 
				  0, 
				  0, 
				  0);
	}

	public boolean isMyTurn() {// Whether it is the local player's turn
		// In dual mode, below game mode 2, two players share one device, so turns alternate by
		// parity. For example, with m_nMyTurn 0, turns 0, 2 and 4 count as local. Otherwise the
		// turn must match m_nMyTurn exactly.
		if ((view.m_bDualMode && view.getGameMode() < 2 && m_nTurn % 2 == m_nMyTurn)|| m_nTurn == m_nMyTurn) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Overwrites the default stat tables from the blob returned by util.LoadTankData(), read as
	 * eight blocks of 12 shorts in a fixed order: HP, move, min angle, max angle, power row 0,
	 * power row 1, range row 0, range row 1. Each value takes 2 bytes, so the blob must hold at
	 * least 192 bytes. If the blob is null, the defaults stay.
	 */
	private void loadTankData() {
		byte[] buf = util.LoadTankData();
		int offset = 0;
		short value;
		if (buf != null) {
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				// Only positive values replace a default, so a zero or negative entry keeps the
				// built-in value for that tank.
				if (value > 0) TANK_HP[i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				// Move is stored divided by 1000 and scaled back here, e.g. 220 becomes 220000.
				// Since a short tops out at 32767, a stored move can reach at most 32767000.
				if (value > 0) TANK_MOVE[i] = value * 1000;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) Tank_FireAngleMin[i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) Tank_FireAngleMax[i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) BOMB_POWER[0][i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) BOMB_POWER[1][i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) BOMB_RANGE[0][i] = value;
				offset += 2;
			}
			for(int i = 0; i < 12; i++) {
				value = rm.bytesToShort(buf, offset);
				if (value > 0) BOMB_RANGE[1][i] = value;
				offset += 2;
			}
		}
	}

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

        m_nPlayStatus = PLAY_SCROLL;
        m_nFireStatus = FIRE_CONTROL_TANK;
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

        m_nScrollDir = SCROLL_STOP;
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

        m_nUseItem = ITEM_NOTHING;
        m_nPetSkill = 0;
        m_nPetSkillNum = 0;
        m_nExplodeCount = 0;
        m_nBombAccuracy = 0;
        m_nBombAccuracyMax = -100;

        // Mode 3 starts in hell mode 2. The counter is set to 180000 regardless of mode.
        m_nHellmode = (m_nGameMode == 3) ? 2 : 0;
        m_nHellCount = HELL_TIME;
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

        m_nAiStatus = AI_DONE;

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
        m_nUseItem = ITEM_NOTHING;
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
            m_tank[i].m_nState = P_DEAD;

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

            m_tank[i].m_nState = P_STOP;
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
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = ITEM_POWER;
                    else m_tank[i].m_nItem[0] = ITEM_HEAL;
                }
                else if (m_tank[i].m_nAiLevel > 3 && m_tank[i].m_nAiLevel <= 7)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,2);
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = ITEM_HEAL;
                    else m_tank[i].m_nItem[1] = ITEM_SHIELD;
                }
                else if (m_tank[i].m_nAiLevel > 7 && m_tank[i].m_nAiLevel <= 9)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,2);
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = ITEM_HEAL;
                    else m_tank[i].m_nItem[1] = ITEM_EMC_HEAL;
                }
                else if (m_tank[i].m_nAiLevel > 9 && m_tank[i].m_nAiLevel <= 15)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = ITEM_DOUBLE;
                    else if( m_tank[i].m_nItem[0] == 2 ) m_tank[i].m_nItem[0] = ITEM_POWER;
                    else m_tank[i].m_nItem[0] = ITEM_DOUBLE_POWER;
                    m_tank[i].m_nItem[1] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = ITEM_HEAL;
                    if( m_tank[i].m_nItem[1] == 2 ) m_tank[i].m_nItem[1] = ITEM_EMC_HEAL;
                    m_tank[i].m_nItem[2] = ITEM_ANGER;
                }
                else if (m_tank[i].m_nAiLevel > 15)
                {
                    m_tank[i].m_nItem[0] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[0] == 1 ) m_tank[i].m_nItem[0] = ITEM_DOUBLE;
                    else if( m_tank[i].m_nItem[0] == 2 ) m_tank[i].m_nItem[0] = ITEM_POWER;
                    else m_tank[i].m_nItem[0] = ITEM_DOUBLE_POWER;
                    m_tank[i].m_nItem[1] = rm.Rand(1,3);
                    if( m_tank[i].m_nItem[1] == 1 ) m_tank[i].m_nItem[1] = ITEM_DOUBLE;
                    else if( m_tank[i].m_nItem[1] == 2 ) m_tank[i].m_nItem[1] = ITEM_POWER;
                    else m_tank[i].m_nItem[1] = ITEM_DOUBLE_POWER;
                    m_tank[i].m_nItem[2] = rm.Rand(1,2);
                    if( m_tank[i].m_nItem[2] == 1 ) m_tank[i].m_nItem[2] = ITEM_HEAL;
                    if( m_tank[i].m_nItem[2] == 2 ) m_tank[i].m_nItem[2] = ITEM_EMC_HEAL;
                    m_tank[i].m_nItem[3] = ITEM_ANGER;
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
            m_tank[i].m_nPetNo = PET_NOTHING;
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
        m_nMyTeam = m_tank[m_nMyTurn].m_nTeam;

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
            m_bomb[i].m_nState = BS_DEAD;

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
        if (save.m_nPetEquip >= PET_DUCK) {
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
            m_nPlayStatus = TUTORIAL_HELP1;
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

	void SetBoss() {
		int[][] boss_pos = { { 365, 53 }, { 166, 172 }, { 1392, -22 },
				{ 984, -234 }, { 1386, 91 }, { 1037, 89 }, { 136, -75 },
				{ 25, -389 }, { 965, -41 } };
		int[][] op_x = { { 533, 448, 0, 0 }, { 278, 226, 0, 0 },
				{ 1296, 1245, 1341, 0 }, { 900, 838, 883, 1015 },
				{ 1313, 1289, 1463, 881 }, { 1002, 932, 922, 540 },
				{ 120, 234, 262, 0 }, { 161, 565, 972, 0 },
				{ 925, 990, 891, 944 } };
		int[][] op_y = { { 133, 48, 0, 0 }, { 75, 12, 0, 0 },
				{ -20, -125, -295, 0 }, { -369, -216, -109, -84 },
				{ 22, 102, -83, 25 }, { -123, -38, 102, -159 },
				{ -287, -203, -56, 0 }, { -142, -142, -163, 0 },
				{ -257, -282, 34, -138 } };
		int[] op_dir = { 1, 1, 1, -1, -1, -1, 1, -1, -1 };

		int[] tank_num = { 3, 3, 4, 5, 5, 4, 4, 4, 5 };

		// Maps 0-4 give boss 0, maps 5-9 give boss 1, and so on up to maps 35-38 giving boss 7.
		// Maps from 39 on, and story 40, use boss 8, the last row of every table here.
		if (m_nMapno < 39) {
			m_boss.m_nNum = m_nMapno / 5;
		} else {
			m_boss.m_nNum = 8;
		}

		if (m_nStory == 40) {
			m_boss.m_nNum = 8;
		}

		// Recycle the previous boss bitmap before loading the next one so that only one is held at
		// a time.
		if (m_bmpBoss != null) {
			m_bmpBoss.recycle();
			m_bmpBoss = null;
		}
		if (m_boss.m_nNum == 7) {
			m_bmpBoss = rm.LoadBitmap("play/boss7.png");
			mSprite.LoadSprite(140);
		} else {
			m_bmpBoss = rm.LoadBitmap("play/boss" + m_boss.m_nNum + ".png");
			mSprite.LoadSprite(m_boss.m_nNum + 133);
		}

		// Slot 0 is not set up here. Boss tanks fill slots 1 to m_nTankNum-1 and take their data
		// from column i-1, so tank_num must stay at 5 or less to fit the 4 columns of op_x and
		// op_y.
		m_nTankNum = tank_num[m_boss.m_nNum];

		m_boss.m_nFrame = 0;
		m_boss.m_nFrameTime = 100;
		m_boss.m_nFrameTarget = 0;
		m_boss.m_nFrameTargetTime = 100;

		// boss 4 also has a pet sprite
		if (m_boss.m_nNum == 4) {
			// This resolves to sprite 142.
			mSprite.LoadSprite(m_boss.m_nNum - 4 + 142);
			m_boss.m_nPetFrame = 0;
			m_boss.m_nPetFrameTime = 100;
		}
		m_boss.m_nX = REAL(boss_pos[m_boss.m_nNum][0]);
		m_boss.m_nY = REAL(boss_pos[m_boss.m_nNum][1]);

		for (int i = 1; i < m_nTankNum; i++) {
			if (m_tank[i] == null)
				m_tank[i] = new Tank();

			if (m_boss.m_nNum == 7) { // boss 7 uses its own tank type
				m_tank[i].m_nType = 140;
			} else {
				m_tank[i].m_nType = m_boss.m_nNum + 133;

			}
			m_tank[i].m_nOperator = -1;
			m_tank[i].m_nVirtualAngle = m_tank[i].m_nVirtualPower = 0;
			m_tank[i].m_nX = REAL(op_x[m_boss.m_nNum][i - 1]);
			m_tank[i].m_nY = REAL(op_y[m_boss.m_nNum][i - 1]);
			
			// m_nDropFlyY keeps the smallest y among the boss tanks. It is not reset here, so it
			// also carries over any smaller value it already held.
			if (m_nDropFlyY > op_y[m_boss.m_nNum][i - 1]) {
				m_nDropFlyY = op_y[m_boss.m_nNum][i - 1];
			}
			
			m_tank[i].m_nDir = op_dir[m_boss.m_nNum];
			m_tank[i].m_nDestAngle = m_tank[i].m_nAngle = 0;
			
			if (m_boss.m_nNum == 7) {
				m_tank[i].m_nMinFireAngle = -89;
				m_tank[i].m_nMaxFireAngle = 89;
				m_tank[i].m_nFireAngle = -45;
			} else {
				m_tank[i].m_nMinFireAngle = -89;
				m_tank[i].m_nMaxFireAngle = 89;
				m_tank[i].m_nFireAngle = 45;
			}

			m_tank[i].m_nWidth = 30;
			m_tank[i].m_nHeight = 30;
			if (op_dir[m_boss.m_nNum] < 0)
				ChangeTankDir(m_tank[i]);

			m_tank[i].m_sName = "";

			m_tank[i].m_nAnger = 0;
			m_tank[i].m_nMove = 0;

			m_tank[i].m_nAttackPower = 0;
			m_tank[i].m_nLastPower = -1;
			m_tank[i].m_nFindPower = -1;

			m_tank[i].m_nTurnCount = TURN_TIME;
			m_tank[i].m_nShield = 0;
			m_tank[i].m_bUseShield = false;
			m_tank[i].m_nEmp = 0;
			m_tank[i].m_nShock = 0;
			m_tank[i].m_nDamage = 0;
			m_tank[i].m_nDetectedCount = 0;

			m_tank[i].m_nHide = 0;

			m_tank[i].m_nBombKind = 0;

			m_tank[i].m_nTeam = 1;

			if (view.getGameMode() == 3) {
				if (m_boss.m_nNum == 0)
					m_tank[i].m_nAiLevel = 2;
				else if (m_boss.m_nNum == 1)
					m_tank[i].m_nAiLevel = 4;
				else if (m_boss.m_nNum == 2)
					m_tank[i].m_nAiLevel = 9;
				else if (m_boss.m_nNum == 3)
					m_tank[i].m_nAiLevel = 14;
				else if (m_boss.m_nNum == 4)
					m_tank[i].m_nAiLevel = 17;
				else if (m_boss.m_nNum == 5)
					m_tank[i].m_nAiLevel = 17;
				else if (m_boss.m_nNum == 6)
					m_tank[i].m_nAiLevel = 19;
				else if (m_boss.m_nNum == 7)
					m_tank[i].m_nAiLevel = 19;
				else if (m_boss.m_nNum == 8)
					m_tank[i].m_nAiLevel = 19;
			} else {
				if (m_boss.m_nNum == 2 || m_boss.m_nNum == 4 || m_boss.m_nNum == 6 || m_boss.m_nNum == 7) {
					m_tank[i].m_nAiLevel = 16;

				} else if (m_boss.m_nNum == 3 || m_boss.m_nNum == 5 || m_boss.m_nNum == 8) {
					m_tank[i].m_nAiLevel = 14;
				} else {
					m_tank[i].m_nAiLevel = 19;
				}

			}
			// With BASE_TANK_HP 400 these tiers give 480, 640 and 1000 HP.
			if (m_tank[i].m_nAiLevel <= 14) {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 120 / 100;
			} else if (m_tank[i].m_nAiLevel <= 16) {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 160 / 100;
			} else {
				m_tank[i].m_nMaxHp = BASE_TANK_HP * 250 / 100;
			}
			m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
			if (m_tank[i].m_nHp > 0) {
				m_tank[i].m_nState = P_STOP;
			} else {
				m_tank[i].m_nState = P_DEAD;
			}

			// clear items
			for (int j = 0; j < 4; j++) {
				m_tank[i].m_nItem[j] = 0;
			}

			if (view.getGameMode() != 3) {

				// Outside game mode 3, only tanks 1 and 2 start with item slot 0 set to 2.
				switch (i) {
				case 1:
				case 2:
					m_tank[i].m_nItem[0] = ITEM_DOUBLE;

					break;
				}
			}

		}
		
		// Lift the drop height 50 units above the highest boss tank.
		m_nDropFlyY -= 50;

		if (m_boss.m_nNum == 0) {
			mSprite.LoadSprite(54);
			mSprite.LoadSprite(55);
		} else if (m_boss.m_nNum == 1) {
			mSprite.LoadSprite(58);
			mSprite.LoadSprite(59);
		} else if (m_boss.m_nNum == 2) {
			mSprite.LoadSprite(54);
			mSprite.LoadSprite(67);
		} else if (m_boss.m_nNum == 3) {
			mSprite.LoadSprite(65);
		} else if (m_boss.m_nNum == 4) {
			mSprite.LoadSprite(66);
			mSprite.LoadSprite(63);
		} else if (m_boss.m_nNum == 5) {
			mSprite.LoadSprite(56);
			mSprite.LoadSprite(57);
			mSprite.LoadSprite(63);
		} else if (m_boss.m_nNum == 6) {
			mSprite.LoadSprite(60);
			mSprite.LoadSprite(74);
		} else if (m_boss.m_nNum == 7) {
			mSprite.LoadSprite(108);
			mSprite.LoadSprite(68);
		} else {
			mSprite.LoadSprite(66);
			mSprite.LoadSprite(74);
		}

		mSprite.LoadSprite(212);
		mSprite.LoadSprite(213);

		m_boss.m_nState = 2;
		m_boss.m_nFireParts = 1;

	}

	void SetEvent(int nStory, int nType) {
		int evtNum = 0;
		// The event number packs story group and step. Story 7 gives (1+1)*100 + (2+1)*10 = 230,
		// so type 1 loads 231 and type 2 loads 232; story 40 is mapped to 851 or 853 instead.
		evtNum = (nStory / 5 + 1) * 100 + (nStory % 5 + 1) * 10;

		if (nType == 1) {
			evtNum++;
			if (nStory == 40) {
				evtNum = 851;
			}
		} else if (nType == 2) {
			evtNum += 2;
			if (nStory == 40) {
				evtNum = 853;
			}
		}

		m_nEventType = nType;
		m_nCurScript = 0;
		m_bDoEvent = false;
		m_bEndEvent = false;
		mEvent = view.LoadEvent(evtNum);
		mScript = view.LoadScript(mEvent);
		m_nPlayStatus = PLAY_EVENT;
		// LoadDialog reads mScript[m_nCurScript], so m_nCurScript and mScript must be set before
		// this call.
		LoadDialog(mScript[m_nCurScript].m_nParam1);

	}

	void LoadDialog(int nScript) {
		String sDialog = view.LoadDialog(nScript);
		int nTextWidth;
		int nMax = -1, nMin = 0, nWho;
		// Balloon widths in pixels, indexed by speaker. Every speaker value, after 12 is replaced
		// by the player's tank type, must be below 17.
		final int[] nDialogWidth = { 200, 260, 200, 200, 220, 200, 200, 260, 200, 210, 200, 300, 300, 300, 300, 300, 300 };
		m_nDialogStart = 0;
		m_nDialogCount = 0;

		if (sDialog == null || sDialog.equals(""))
			return;

		if (m_nCurScript >= mScript.length) {
			return;
		}

		// split the dialog into lines that fit the speaker's balloon width
		while (true) {
			nTextWidth = (int) Math.ceil(mPaint.measureText(sDialog));
			nWho = mScript[m_nCurScript].m_nWho;

			if (nWho == 12) {
				nWho = m_tank[0].m_nType;
			}

			if (nTextWidth <= nDialogWidth[nWho]) {
				m_sDialog[m_nDialogCount++] = sDialog.substring(nMin);
			} else {
				nMax = sDialog.length() + 1;
				do {
					nMax--;
					String substr = sDialog.substring(nMin, nMax);
					nTextWidth = (int) Math.ceil(mPaint.measureText(substr));
				} while (nTextWidth > nDialogWidth[nWho]);
				m_sDialog[m_nDialogCount++] = sDialog.substring(nMin, nMax);
			}

			// nMax is -1 only after the whole-text branch, and it equals the length once the last
			// piece has been taken. Either case ends the split.
			if (nMax == sDialog.length() || nMax == -1) {
				break;
			}
			nMin = nMax;
			nMax = -1;
		}

		// scroll to the speaking tank
		for (int i = 0; i < m_nTankNum; i++) {
			// nWho stays set from the split loop, so the scroll goes to the first live tank of the
			// speaker's type.
			if (m_tank[i].m_nType == nWho && m_tank[i].m_nState > 1) {
				m_nDialogIndex = i;
				SetScrollPos(COOR(m_tank[i].m_nX), COOR(m_tank[i].m_nY));
				break;
			}
		}

		m_nWordFrame = 0;
		m_nWordFrameTime = 150;
		m_nDialogPos = 0;
		m_nDialogDelay = 500;

		// slide the balloon in when the speaker changes
		if (nScript == 0 || (m_nCurScript > 0 && mScript[m_nCurScript - 1].m_nWho != mScript[m_nCurScript].m_nWho)) {
			m_nDialogDx = 300;
		}
	}

	void SetWords(int tanknum, int type) {
		// Boss tanks in boss mode and types above 11 have no speech. When a word of the same type
		// is already counting up from below zero, nothing is changed, so it is not restarted.
		if (m_boss.m_bMode && tanknum > 0) {
			m_tank[tanknum].m_nWordType = -1;
		} else if (m_tank[tanknum].m_nType > 11) {
			m_tank[tanknum].m_nWordType = -1;
		} else if (m_tank[tanknum].m_nWordCount < 0
				&& m_tank[tanknum].m_nWordType == type) {
		} else {
			// The word counts up from -10, with a longer maximum for type 3.
			m_tank[tanknum].m_nWordCount = -10;
			if (type == 3) {
				m_tank[tanknum].m_nWordCountMax = 15;
			} else {
				m_tank[tanknum].m_nWordCountMax = 8;
			}
			m_tank[tanknum].m_nWordFrameTime = 100;
			m_tank[tanknum].m_nWordType = type;
			m_tank[tanknum].m_nWord = rm.Rand(10);
		}
	}

	private void loadMap(int mapno) {
		Bitmap[] bmpMapObject = new Bitmap[31]; // map object bitmap

		byte[] mapdata;

		if (mapno == 39) { // map 39 uses the data of map 38
			mapdata = rm.loadRaw("map38");
		} else {
			mapdata = rm.loadRaw("map" + mapno);
		}

		// The layout is byte 0 for the background, shorts at 1, 3 and 5 for width, height and
		// object count, and then 12-byte records from offset 7: id, x, y, flip, rotate and one
		// unused short.
		m_nBgno = (int) mapdata[0];
		m_nMapWidth = rm.bytesToShort(mapdata, 1);
		m_nMapHeight = rm.bytesToShort(mapdata, 3);
		if (m_bmpMap != null) {
			m_bmpMap.recycle();
			m_bmpMap = null;
		}
		// Height is capped at 512, so the bitmap below is at most 512 high.
		if (m_nMapHeight > 512)
			m_nMapHeight = 512;

		// The size is rounded up to powers of two, so a 1000x300 map gets a 1024x512 bitmap.
		m_bmpMap = Bitmap.createBitmap(getPow2(m_nMapWidth), getPow2(m_nMapHeight), Bitmap.Config.ARGB_8888);
		m_canvas = new Canvas(m_bmpMap);

		// Fill the whole bitmap with color 0 using xmode before drawing any object.
		mPaint.reset();
		mPaint.setXfermode(xmode);
		mPaint.setColor(0x00000000);
		m_canvas.drawRect(0, 0, getPow2(m_nMapWidth), getPow2(m_nMapHeight), mPaint);

		int count = rm.bytesToShort(mapdata, 5);

		for (int i = 0; i < count; i++) {

			int id = rm.bytesToShort(mapdata, i * 12 + 7);
			int x = rm.bytesToShort(mapdata, i * 12 + 9);
			int y = rm.bytesToShort(mapdata, i * 12 + 11);
			int flip = rm.bytesToShort(mapdata, i * 12 + 13); // 0 to 3
			int rotate = rm.bytesToShort(mapdata, i * 12 + 15); // 0, 90, 180 or 270 degrees
			rm.bytesToShort(mapdata, i * 12 + 17);

			// Object bitmaps are cached by id % 1000 in 31 slots, so each file loads only once per
			// map. They are all recycled after the texture is rebuilt.
			if (bmpMapObject[id % 1000] == null) {
				bmpMapObject[id % 1000] = rm.loadBitmap("map/map" + id + ".png");
			}
			
			// Objects that start outside the map size are skipped.
			if(x<m_nMapWidth&&y<m_nMapHeight){
				drawMapObject(m_canvas, bmpMapObject[id % 1000], x, y, flip, rotate);
			}
		}
		
		// The texture is rebuilt from the finished bitmap and only after all objects are drawn.
		rm.recreateTexture(m_bmpMap);

		for (int i = 0; i < bmpMapObject.length; i++) {
			if (bmpMapObject[i] != null) {
				bmpMapObject[i].recycle();
				bmpMapObject[i] = null;
			}
		}

		// background
		if (m_bmpBg != null) {
			m_bmpBg.recycle();
			m_bmpBg = null;
		}

		// Backgrounds change every 5 maps, except that bg4 covers maps 20-23 and bg7 covers maps
		// 34-39. Maps 40 and above reuse bg6.
		if (mapno < 5) {
			m_bmpBg = rm.loadBitmap("map/bg0.png");
		} else if (mapno < 10) {
			m_bmpBg = rm.loadBitmap("map/bg1.png");
		} else if (mapno < 15) {
			m_bmpBg = rm.loadBitmap("map/bg2.png");
		} else if (mapno < 20) {
			m_bmpBg = rm.loadBitmap("map/bg3.png");
		} else if (mapno < 24) {
			m_bmpBg = rm.loadBitmap("map/bg4.png");
		} else if (mapno < 29) {
			m_bmpBg = rm.loadBitmap("map/bg5.png");
		} else if (mapno < 34) {
			m_bmpBg = rm.loadBitmap("map/bg6.png");
		} else if (mapno < 40) {
			m_bmpBg = rm.loadBitmap("map/bg7.png");
		} else {
			m_bmpBg = rm.loadBitmap("map/bg6.png");
		}

	}

	/**
	 * Rounds up to a power of two, never below 4, because the loop doubles at least once: 300
	 * gives 512, 512 gives 512, 1 gives 4.
	 */
	int getPow2(int nValue){
		int l = 2;
		do{
			l *= 2;
		}while(l<nValue);
		
		return l;
	}

	/**
	 * The flip and rotation happen around the origin, which moves the image into negative
	 * coordinates. Each translate moves it back so that its top left lands on (x, y). For example,
	 * flip 1 with no rotation takes x from 0..w to -w..0, so it shifts by x+w.
	 */
	private void drawMapObject(Canvas c, Bitmap bmp, int x, int y, int flip, int rotation) {
		mMatrix.reset();
		mMatrix.set(new Matrix());

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		
		if(flip==1){
			mMatrix.postScale(-1, 1);
		}else if(flip==2){
			mMatrix.postScale(1, -1);
		}else if(flip==3){
			mMatrix.postScale(-1, -1);
		}
		
		int angle = rotation;
		// The stored angle turns the other way from Matrix.postRotate, so 90 and 270 are swapped.
		if (angle == 90) { // reverse
			angle = 270;
		} else if (angle == 270) {
			angle = 90;
		}

		if (angle == 90) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x + h, y + w);
			} else if (flip == 2) {
				mMatrix.postTranslate(x, y);
			} else if (flip == 3) {
				mMatrix.postTranslate(x, y + w);
			} else {
				mMatrix.postTranslate(x + h, y);
			}
		} else if (angle == 180) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x, y + h);
			} else if (flip == 2) {
				mMatrix.postTranslate(x + w, y);
			} else if (flip == 3) {
				mMatrix.postTranslate(x, y);
			} else {
				mMatrix.postTranslate(x + w, y + h);
			}
		} else if (angle == 270) {
			mMatrix.postRotate(angle);
			if (flip == 1) {
				mMatrix.postTranslate(x, y);
			} else if (flip == 2) {
				mMatrix.postTranslate(x + h, y + w);
			} else if (flip == 3) {
				mMatrix.postTranslate(x + h, y);
			} else {
				mMatrix.postTranslate(x, y + w);
			}
			
		} else { // no rotation
			if (flip == 1) {
				mMatrix.postTranslate(x + w, y);
			} else if (flip == 2) {
				mMatrix.postTranslate(x, y + h);
			} else if (flip == 3) {
				mMatrix.postTranslate(x + w, y + h);
			} else {
				mMatrix.postTranslate(x, y);
			}
		}

		c.drawBitmap(bmp, mMatrix, null);
	}

	/* 터치 이벤트 */
	public void onTouchEvent(MotionEvent event) 
    {    	
		// 기종마다 좌표가 다름
		m_nTouchX = (int) (event.getX() * 800 / view.m_nRealW);
		m_nTouchY = (int) (event.getY() * 480 / view.m_nRealH);

		m_nTouchAction = event.getAction();
		
		if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
		// Every event is fed to the tracker before any early return, so the velocity read during
		// ACTION_MOVE still includes events that arrived while input was blocked.
		mVelocity.addMovement(event);
		
		// While a state change or restart is in flight, all further touch handling is skipped so a
		// second tap cannot start another transition.
		if(m_bStateMoving) return; // Animation 진행 중 터치 안받음

        switch (m_nTouchAction) 
        {
        case MotionEvent.ACTION_DOWN:        
        	m_nTouchStartX = m_nTouchX;
        	m_nTouchStartY = m_nTouchY;
        	
			if(m_bLoadNext || m_bPause )return;

			if(m_nPlayStatus ==TUTORIAL_MESSAGE1){
				if (m_nTutorialDelay<=50){ 
					// The barrel is centered between the tank's limits before the drag starts,
					// e.g. limits 10 and 70 give 40, so the angle drag measures from a known
					// midpoint.
					m_tank[0].m_nFireAngle = (m_tank[0].m_nMinFireAngle + m_tank[0].m_nMaxFireAngle) / 2;
					m_nPlayStatus = TUTORIAL_ANGLE;
					m_nStartAngle 	= m_tank[0].m_nFireAngle;
					ChangeFireAngle();		
				}
			} else if(m_nPlayStatus ==TUTORIAL_MESSAGE3 && rm.PointInRect(214, 312, 100, 90, m_nTouchX, m_nTouchY)){
				m_nPlayStatus = TUTORIAL_FIRE;
				m_nTutorial = 0 ; // 폭탄 선택!
				m_tank[m_nTurn].m_nAttackPower=0;
				m_nFireStatus=FIRE_CONTROL_POWER;
				// 연사 사운드
				rm.PlaySound("power_gauge", save.m_nEffVol, 1);
			}
			else if(m_nPlayStatus ==PLAY_CEREMONY || m_nPlayStatus ==PLAY_EVENT || m_nPlayStatus ==PLAY_SCROLL) 
			{ 
				// 아무것도 안눌림
			}
			else if(m_nPlayStatus ==PLAY_BOSSREWARD){ 
				if (view.TouchInRect	(286, 323, 229, 98, m_nTouchX, m_nTouchY)){
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
			}
			else if(m_nPlayStatus ==PLAY_GAMEOVER){ // 클릭시 소리
				if(m_bIsLvup){
					if(rm.PointInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
				} else {
					if(rm.PointInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
					else if(rm.PointInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
					else if(rm.PointInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
						rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
					}
				}
			}	
			else if(m_nPlayStatus ==PLAY_LEVELUP){ // 클릭시 소리
				if(m_bBoast ){ // 축하방송..
					view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
				}
				if(rm.PointInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
				else if(rm.PointInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
				else if(rm.PointInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
					rm.PlaySound("cursor01", save.m_nEffVol, 0); 	
				}
			}
			else
			{			
				int w = 100, h = 50;
				
				if(rm.PointInRect((m_nW - w) / 2, 0, w, h, m_nTouchX, m_nTouchY)){
					m_nScrollDir = SCROLL_UP; // 위
				}else if(rm.PointInRect((m_nW - w) / 2, m_nH - h, w, h, m_nTouchX, m_nTouchY)){
					m_nScrollDir = SCROLL_DOWN; // 아래
				}else if(rm.PointInRect(0, (m_nH - w) / 2, h, w, m_nTouchX, m_nTouchY)){
					m_nScrollDir = SCROLL_LEFT; // 좌
				}else if(rm.PointInRect(m_nW - h, (m_nH - w) / 2, h, w, m_nTouchX, m_nTouchY)){
					m_nScrollDir = SCROLL_RIGHT; // 우
				}
										
				// Movement, firing and aiming are only accepted when no scroll edge was hit, the
				// state allows input, nothing is in flight, it is this player's turn and the tank
				// is alive.
				if (m_nScrollDir == SCROLL_STOP
				&& (m_nPlayStatus == PLAY_TANK || m_nPlayStatus == TUTORIAL_ANGLE|| m_nPlayStatus == TUTORIAL_FIRE|| m_nPlayStatus == TUTORIAL_FIRE2)
				&& m_nFireStatus == FIRE_CONTROL_TANK && isMyTurn() && m_tank[m_nTurn].m_nHp > 0 ) 
				{
					m_nMoveDir 		= 0; // 좌우 이동할 때만
					m_nScrollDir 	= SCROLL_STOP;// Scroll	(게이지 올리고 내릴 때만)
					m_nFireAngleDir = 0;
					
					// A tank that is still falling takes no input until it lands.
					if(m_tank[m_nTurn].m_nFallSpeed != 0) return;
					// 발사 게이지 
					
					if(rm.PointInRect(233, 320, 70, 75, m_nTouchX, m_nTouchY) 
					&& util.isTouchable())
					{ // 발사
						if(m_tank[m_nTurn].m_nEmp > 0)
						{
							// With EMP active the gauge starts at 46 instead of 0, so the shot
							// always has at least that much power.
							m_tank[m_nTurn].m_nAttackPower = 46;
						}
						else
						{
							m_tank[m_nTurn].m_nAttackPower = 0;
						}
						
						m_nFireStatus = FIRE_CONTROL_POWER;
						rm.PlaySound("power_gauge", save.m_nEffVol, 1);
					}
					else if((rm.PointInRect(128, 295, 78, 90, m_nTouchX, m_nTouchY)
						 || rm.PointInRect(170, 385, 36, 25, m_nTouchX, m_nTouchY))
						 && util.isTouchable())
					{ // 좌로 이동
						m_nMoveDir 	= -1;
						if(m_nGameMode ==3){
							// In this game mode a move also marks that a fire message must be
							// sent, so the position change reaches the other side.
							m_bFireSend 	= true;
						}
						// Only a tank in the idle state is switched to the moving animation; one
						// already moving keeps its current frame.
						if(m_tank[m_nTurn].m_nState == P_WAIT){ // 대기 모션
							m_tank[m_nTurn].m_nState 		= P_STOP;
							m_tank[m_nTurn].m_nFrame 		= 0;
							m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
							m_tank[m_nTurn].m_nFrameTime	= 150;
						}
					}
					else if(rm.PointInRect(595, 295, 78, 115, m_nTouchX, m_nTouchY)
						 && util.isTouchable())
					{ // 우로 이동
						m_nMoveDir 	= 1;
						if(m_nGameMode ==3){
							m_bFireSend 	= true;
						}

						if(m_tank[m_nTurn].m_nState == P_WAIT){ // 대기 모션
							m_tank[m_nTurn].m_nState 		= P_STOP;
							m_tank[m_nTurn].m_nFrame 		= 0;
							m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
							m_tank[m_nTurn].m_nFrameTime	= 150;
						}
					}
					else if (m_nTouchY < m_nH - 80){ // 포신 방향
						m_nStartAngle 	= m_tank[m_nTurn].m_nFireAngle;				
						ChangeFireAngle();		
					}
				}
			}	// 이동 불가			
			break;
        case MotionEvent.ACTION_MOVE:
        {
			if(m_bBoast){
				view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
			}
			else if (!m_bPause && m_nPlayStatus != PLAY_GAMEOVER && m_nPlayStatus != PLAY_EVENT && m_nPlayStatus != PLAY_SCROLL) // 게임 중
			{	
				if (isMyTurn()
				&& m_nFireStatus == FIRE_CONTROL_TANK
				&& m_nFireAngleDir != 0) // 좌표 이동
				{					
					if(view.isTutorial())
					{

						// Velocity is computed over 60 ms units; its absolute value is summed so
						// up and down drags both count toward the threshold checked on release.
						mVelocity.computeCurrentVelocity(60);
						
						m_nTutorial_y_tmp	= (int)mVelocity.getYVelocity();
						m_nTutorial_y		+= Math.abs(m_nTutorial_y_tmp);
					}

					ChangeFireAngle(); 
				}					
			}
        }
        	break;
        case MotionEvent.ACTION_UP:
        	m_nScrollDir = SCROLL_STOP; // Scroll
        	
        	if(m_bPause) // 일시 정지일 경우
        	{
        		if(view.isHeartPlay() == false){
	        		// 게임 모드
	        		if(m_nGameMode <= 2)
	    			{
	    				if(view.TouchInRect(243, 152, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
	    					m_bPause = false;
	    				}
	    				else if(view.TouchInRect(243, 255, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
	    					setNextState("READYROOM");
	    					m_bPause		= false;
	    				}
	    				
	    			}
	    			else if(view.getGameMode() > 0){
	    				if(view.TouchInRect(243, 109, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
	    					m_bPause = false;
	    				}
	    				else if(view.TouchInRect(243, 206, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 시작
	    					if(save.getHeartNum() < 1){
	    						m_bStateMoving 	= false;
	    						view.setMsgPopup(54);	
	    					} else {	        					
		    					m_bStateMoving 	= true;
		    					view.RestartGame(m_nMapno);
	    					}
	    				}
	    				else if(view.TouchInRect(243, 303, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
	    					m_nResult = GAME_LOSE;

							m_bSendResult = true;
							view.SendMsg(110);
	    					m_nPlayStatus = PLAY_GAMEOVER;
	    					
	    					// gameover 연출 및 결과창 출력 
	    					view.initCeremony(0);
	    					setResultStart(0, 0, 0, 0, view.m_nMyExp, (byte)0, (byte)0, 0);
		    				m_bPause		= false;	    					
	    				}
	    				
	    			}
	    			else{ // EXT
		    			if(view.TouchInRect(243, 152, 316, 81, m_nTouchX, m_nTouchY)){ // 다시 하기
		    				m_bPause = false;
		    			}
		    			else if(view.TouchInRect(243, 255, 316, 81, m_nTouchX, m_nTouchY)){ // 홈으로
		    								m_nResult = GAME_LOSE;	   

		    								m_bSendResult = true;
		    								view.SendMsg(110);
		    								view.initCeremony(0);							
		    								m_nPlayStatus = PLAY_GAMEOVER;
		    								
		    		    					setResultStart(0, 0, 0, 0, view.m_nMyExp, (byte)0, (byte)0, 0);
		    			    				m_bPause		= false;	    								
		    			}    				
	    			}
        		}
    		}
    		else if(m_nPlayStatus == TUTORIAL_HELP1 
    				|| m_nPlayStatus == TUTORIAL_HELP2
    				|| m_nPlayStatus == TUTORIAL_HELP3
    				|| m_nPlayStatus == TUTORIAL_HELP4
    				|| m_nPlayStatus == TUTORIAL_HELP5){
    			
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);
    			m_tank[0].m_nBombKind =0;
    			// States 47 to 51 each advance by one on release, so their numbers must stay
    			// consecutive and end just before 52.
    			m_nPlayStatus++;
    			m_nTutorialDelay = 1000;
    		}
    		else if(m_nPlayStatus == TUTORIAL_ANGLE){
    			// The step only advances once the accumulated vertical drag reaches 10, so a plain
    			// tap does not complete it.
    			if (m_nTutorial_y>=10){
					m_nFireAngleDir = 0; 
					m_nPlayStatus   = TUTORIAL_MESSAGE2;
    			}
    		}
    		else if(m_nPlayStatus == TUTORIAL_MESSAGE2 || m_nPlayStatus ==TUTORIAL_RETRY ){
    			if(m_nTutorial == 0){
    				m_nPlayStatus = TUTORIAL_MESSAGE3;
    			}
    			else{
    				m_nPlayStatus = TUTORIAL_ITEM;
    				// Puts exactly one item into the first slot and zeroes attack power so the
    				// following step can be performed with that item.
    				save.m_nSlot[0] =2;
    				save.m_nItemCount[0] = 1;
    				m_tank[0].m_nAttackPower = 0;
    			}
    			// The barrel is re-centered each time this step is left, whichever branch was
    			// taken.
    			m_tank[0].m_nFireAngle = (m_tank[0].m_nMinFireAngle + m_tank[0].m_nMaxFireAngle) / 2;
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);
    		}
    		else if(m_nPlayStatus ==TUTORIAL_FIRE){
    			m_nPlayStatus = PLAY_TANK;
    			m_nFireStatus = FIRE_NOW;
				rm.StopSound(); // 연사 종료
    		}
    		else if(m_nPlayStatus ==TUTORIAL_FIRE2){ 			
    			if(m_nFireStatus == FIRE_CONTROL_POWER){
    				m_nPlayStatus = PLAY_TANK;
        			m_nFireStatus = FIRE_NOW;
    				rm.StopSound(); // 연사 종료
        		}
    			else
    			{
    				m_nFireAngleDir = 0;
    			}
    		}

			else if(m_nPlayStatus ==TUTORIAL_MESSAGE4){ 
				m_nPlayStatus = TUTORIAL_ITEM;
				// 치료 금지
				// 탱크 1개, 공격력 0
				save.m_nSlot[0] =2;
				save.m_nItemCount[0] = 1;
				m_tank[0].m_nAttackPower = 0;
				// The opponent is restored to full health so the practice shot cannot finish it.
				m_tank[1].m_nHp = m_tank[1].m_nMaxHp;
				rm.PlaySound("cursor02", save.m_nEffVol, 0);
			}
			else if(m_nPlayStatus ==TUTORIAL_ITEM){ // 스킵에서 넘어오는 안내창
				int h = 64, 
					nX 	= m_nW - 264, 
					nY 	= m_nH - h; 
					// An empty first slot means there is nothing to use, so the touch is ignored.
					if(save.m_nSlot[0]<=0) return;					
					if(view.TouchInRect(nX, nY, 64, 64, m_nTouchX, m_nTouchY)){
						// Slot values are stored one above the item index, so 0 can mean empty;
						// the lookup takes the index and UseItem takes it plus one again.
						UseItem(view.getItemRealNum(save.m_nSlot[0] - 1) + 1);
						save.m_nSlot[0]	= 0;
						save.m_nItemCount[0] 	= 0;
						m_nPlayStatus = TUTORIAL_FIRE2;
						m_nTutorial = 1;
					}
			}
			else if(m_nPlayStatus == TUTORIAL_CLEARED)
			{ 
    			rm.PlaySound("cursor02", save.m_nEffVol, 0);    			
				m_bTutorial = false;
    			view.setTutorialStart();
    			m_bStateMoving = true;    			
    			setNextState("RANKING"); 			
    		}
			else if(rm.PointInRect(1, 1, 55, 45, m_nTouchX, m_nTouchY) && m_nPlayStatus < PLAY_GAMEOVER){ // 멈춤 버튼
				m_bPause = true;
			}
        	else if(m_nPlayStatus == PLAY_CEREMONY){ // 세레모니
        		if(view.TouchInRect(289, 371, 211, 86, m_nTouchX, m_nTouchY)){
        			view.IsCeremonyOver();
        		}
			}
    		else if(m_nPlayStatus == PLAY_EVENT){ // 다이얼로그
    			// Dialog taps are ignored until the delay counts down, so one tap cannot skip
    			// several lines.
    			if(m_nDialogDelay > 0) return;
    			
    			rm.PlaySound("storytouch", save.m_nEffVol, 0);
    			
    			// The top-right strip ends the whole event; any other tap only advances it when it
    			// is not already advancing.
    			if(rm.PointInRect(667, 0, 133, 50, m_nTouchX, m_nTouchY)){
    				m_bEndEvent = true; m_bDoEvent = true;	    				
    			} 
    			else if(m_bDoEvent == false){
    				m_bDoEvent = true;	
    			}
    		} 
    		else if(m_nPlayStatus == PLAY_SCROLL){ // 이벤트 종료후 시작
    			// Centers the view 60 units above the current tank when play resumes after an
    			// event.
    			SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
    			
    			m_nPlayStatus = PLAY_TANK;
    			// 바로 이벤트 수행
    			if(view.getGameMode() == 3){
    				// Only stories below 40 run the event right away here.
    				if(m_nStory < 40){ // 스킵 가능한 시점
    					SetEvent(m_nStory, 0);
    				}
    			}
    			
				// 하이라이팅..
				if(m_nTurn == m_nMyTurn)// 처음만.
				{
					if(m_bFirstTurn)
					{
						// The lock-on highlight is shown only on this player's first turn; the
						// flag is cleared so it does not repeat.
						m_nLockOn = 2;
						m_bFirstTurn =false;
					}
				}
    		}
    		else if(m_nPlayStatus == PLAY_BOSSREWARD){ // 보상 결과창
    			
    			if(view.RewardTouchable() 
    			&& view.TouchInRect	(286, 323, 229, 98, m_nTouchX, m_nTouchY)
    			&& view.RewardTouchable()){ // 보상 종료
    				
    				m_bBossReward = false; // 보상창만 초기화
    				// Leaving the reward screen goes to the boss card screen only when a card was
    				// earned, otherwise straight to the result screen.
    				if(IsBosscardGet()){  // 보스카드 획득		
       					initBossCard();
    					m_nPlayStatus	= PLAY_CARDGET;
    					m_bBossCardGet = true;
    				}				
    				else{
    					m_nPlayStatus	= PLAY_GAMEOVER;
    				}
    			}
    		}
    		else if(m_nPlayStatus == PLAY_CARDGET){ // 보스카드 보상창
				// The boss card screen ignores taps until its animation passes frame 4.
				if(m_nBossCardAni > 4 && view.TouchInRect(289, 371, 211, 86, m_nTouchX, m_nTouchY)){ // 다시하기		
					m_nPlayStatus	= PLAY_GAMEOVER;
				}
    		}
    		else if(m_nPlayStatus == PLAY_GAMEOVER){ // 결과창
    			
				// Result buttons only react once the win sequence has reached step 6.
				if(m_nWinStep >= 6){
					
					if(m_nGameMode == 3){
						
						if(m_bIsStoryClear){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								// When the story was already cleared before, continuing returns to
								// the room; otherwise the level-up screen is shown first.
								if(save.m_nStoryClear>0){
									setNextState("READYROOM");
			    					m_bDrawResult = false;
			    					m_bStoryClear = false;
									
			    					m_bIsStoryClear = false;
								}else{
									m_nPlayStatus = PLAY_LEVELUP;
									m_bDrawResult = false;
									m_bStoryClear = true;
									
									m_bIsStoryClear = false;
								}								
							}
						}						
						else if(m_bStoryClear){ // 스토리 클리어	- 여기서 계속 버튼이 있으므로, 커서 사운드 여기			
							if(view.TouchInRect(289, 376, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								
								
								setNextState("READYROOM");
		    					m_bDrawResult = false;
		    					m_bStoryClear = false;
								
		    					m_bIsStoryClear = false;	    					
							}
						}						
						else if(m_bIsLvup){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								view.setLvup(view.m_nLv, true);
								m_nPlayStatus = PLAY_LEVELUP;
		    					m_bDrawResult = false;
		    					m_bLvupAni = true;
		    					m_bIsLvup = false;
							}
						}											
						else if(view.TouchInRect(210, 376, 105, 76, m_nTouchX, m_nTouchY)){ // 세상 리스트

							m_bStateMoving 	= true;

							view.SendMsg(110);
							setNextState("READYMENU");
						}
						else if(view.TouchInRect(318, 376, 259, 76, m_nTouchX, m_nTouchY)){ // 계속 플레이
							view.SendMsg(110);
							if(view.getGameMode()==3){

								m_bStateMoving 	= true;
								
								if(m_nResult == GAME_WIN){
									// Past stage 8, a player whose best tank level is below 5 is
									// stopped with a message instead of starting the next stage.
									if(save.m_nMaxTankLv < 5 && m_nStory >= 8){ // 8스테이지 까지만 클리어 

										m_bStateMoving 	= false;
										view.setStoryPogirl(); 			    		
									}
									else if (save.getHeartNum() < 1){					
										
										m_bStateMoving 	= false;
										view.setMsgPopup(54);
									}
									else
									{
										// The story number advances before restarting, so the next
										// stage is loaded.
										m_nStory++;
										view.RestartGame(m_nStory);
									}
								}
								else{
									setNextState("STORY");
								}
							}
							else if(view.getGameMode() != 0
							|| (view.getGameMode() == 0 && m_nResult != GAME_LOSE)){
								
	        	    			m_bStateMoving 	= true;
								view.SendMsg(110);
								setNextState("QUICK");	
								
							}
						}
					}
					else if(m_nGameMode != 1) {	
						if(m_bIsLvup){
							if(view.TouchInRect(295, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
								view.setLvup(3, true);	
								m_nPlayStatus = PLAY_LEVELUP;
								m_bLvupAni = true;
								m_bIsLvup = false;
							}
						}
						else if(m_bBoast){
							view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);
						}
						else if(view.TouchInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면
							setNextState("READYMENU");
						}
						else if(view.TouchInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
							if(save.getHeartNum() < 1){
								view.setMsgPopup(54);
							} else {
								m_bStateMoving 	= true;
								view.RestartGame(m_nMapno);
							}
						}
						else if(view.TouchInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
							setNextState("READYROOM");
						}
					}
				}
    		}
    		else
    		{
    			if(m_nPlayStatus == PLAY_LEVELUP) // 레벨업
    			{
					// Level-up screen taps wait until that screen reports it can take them.
					if (view.LvupTouchable() == false) return;
					
					if(m_bBoast ){ // 축하방송..
						view.JarangTouchEvent(m_nTouchAction,m_nTouchX, m_nTouchY);				
					}else{

						if(m_bLvupAni ){ // 축하방송..
							if(view.TouchInRect	(313, 298, 171, 63, m_nTouchX, m_nTouchY))
							m_bBoast = true;
						}
						
						if(view.getGameMode()==3){
							if(m_bStoryClear){
								if(view.TouchInRect(289, 376, 211, 86, m_nTouchX, m_nTouchY)){ // 계속 플레이
									setNextState("READYROOM");						
			    					m_bDrawResult = false;
			    					m_bStoryClear = false;
			    					m_bIsStoryClear = false;	    					
								}
							}
							else {				
	                            if(view.TouchInRect(210, 376, 105, 76, m_nTouchX, m_nTouchY)){ // 세상 리스트
	                                m_bStateMoving = true;
	                                view.SendMsg(110);
	                                setNextState("READYMENU");
	                            }
	                            else if(view.TouchInRect(318, 376, 263, 81, m_nTouchX, m_nTouchY)){ // 계속 플레이
                                    m_bStateMoving = true;
                                    if(m_nResult == GAME_WIN){
                                        if(save.m_nMaxTankLv < 5 && m_nStory >= 8){ // 8스테이지 까지만 클리어
                                            m_bStateMoving = false;
                                            view.setStoryPogirl();
                                        }
                                        else if(save.getHeartNum() < 1 ){
                                            m_bStateMoving = false;
                                            view.setMsgPopup(54);
                                        }
                                        else{
                                            m_nStory++;
                                            view.RestartGame(m_nStory);
                                        }
                                    }
	                            }						
	                        }
						}
	                    else 						
	                    {
	    					if(view.TouchInRect(171, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 홈 화면    						
	    						m_bStateMoving 	= true;
	    						view.SendMsg(110);
	    						setNextState("READYMENU");
	    					}
	    					else if(view.TouchInRect(292, 370, 211, 86, m_nTouchX, m_nTouchY)){ // 다시 시작
	    						if(m_nGameMode ==3){
	    	        	    			m_bStateMoving 	= true;
	    	    						view.SendMsg(110);
	    	    						setNextState("QUICK");	    							
	    						}
	    					}
	    					else if(view.TouchInRect(509, 370, 114, 86, m_nTouchX, m_nTouchY)){ // 리스트
	    						
	    						m_bStateMoving 	= true;
	    						view.SendMsg(110);
	    						setNextState("READYROOM");
	    					}
	                    }
	                }
    			}
	    		if (isMyTurn())
	    		{
	    			if(m_nMoveDir != 0)
	    			{
	    				m_bFireSend 	= true;				
	    			}   
	    			// Only a lock-on already active, zero or more, is reset to 2; a negative value
	    			// stays off.
	    			if(m_nLockOn >=0) m_nLockOn = 2;
	    			// Releasing the finger always stops movement and aiming for this player.
	    			m_nMoveDir 			= 0;
	    			m_nFireAngleDir 	= 0;

	    			// 폭탄 전환 버튼
	    			if (rm.PointInRect(0, 400, 80, 80, m_nTouchX, m_nTouchY) && m_nFireStatus == FIRE_CONTROL_TANK)
	    			{
	    				// Toggles between the two bomb kinds; the change is only allowed before a
	    				// shot starts.
	    				m_tank[m_nTurn].m_nBombKind = m_tank[m_nTurn].m_nBombKind == 0 ? 1 : 0;
	    				m_nBombChange = 6;
	    				rm.PlaySound("weapon_change", save.m_nEffVol, 0);  
	    				setWeaponToast();
	    			}
					else if(!rm.PointInRect(m_nW - 264 - 54, m_nH - 59, 48, 54, m_nTouchX, m_nTouchY)
							|| m_nFireStatus != FIRE_CONTROL_TANK){ // skip 버튼이 아닐 때
						
		    			// 아이템 사용 버튼
		    			if(m_nUseItem == ITEM_NOTHING 
		    					&& m_nFireStatus == FIRE_CONTROL_TANK){
		    				
		    				int h = 64, nX = m_nW - 264, nY = m_nH - h; 	 
		    				// 아이템 리스트 4개
		    				for(int i = m_nItemStart; i < m_nItemStart + 4; i++)
		    				{
		    					if (i >= save.m_nSlotCount) break;
		    					// 보스방에서는 치유금지
		    					if(m_boss.m_bMode 
		    					&& save.m_nSlot[i] > 0 
		    					&& view.getRealItemNum(save.m_nSlot[i]) == 21) continue;

		    					if (save.m_nSlot[i] <= 0) continue;
		    					if (view.TouchInRect(nX + (i - m_nItemStart) * 66, nY, 66, 66, m_nTouchX, m_nTouchY)
								&& util.isTouchable())
		    					{
									int nItemNum = view.getItemRealNum(save.m_nSlot[i] - 1);
		    						UseItem(nItemNum + 1);
		    						// 개수 감소
		    						if(save.m_nItemCount[i] > 1){
		    							save.m_nItemCount[i]--;
		    						}
		    						else {
		    		    				// 삭제
		    							save.m_nSlot[i]	= 0;
		    							save.m_nItemCount[i] 	= 0;
		    						}
		   		    				view.SendFire(2, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), 
		   		    								m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower, i, m_nUseItem);				
		   		    				
		    						// Returns so a tap that used an item cannot also trigger the
		    						// pet skill or end the shot.
		    						return;
		    					}					
		    				}
		    			}
		    			// 펫 스킬 버튼
						if(m_nUseItem == ITEM_NOTHING 
								&& m_nFireStatus == FIRE_CONTROL_TANK 
								&& m_tank[m_nMyTurn].m_nBossCard >= 0
								&& m_tank[m_nMyTurn].m_bUseBossCard == false
								){

							if(view.TouchInRect(98, 390, 67, 88, m_nTouchX, m_nTouchY))
							{
		    					// Maps each boss card number to the skill sent with the fire
		    					// message; the array length fixes how many card numbers are
		    					// accepted.
		    					int dark_skill[] = new int[15];
		    					dark_skill[0] = 4;
		    					dark_skill[1] = 4;
		    					dark_skill[2] = 5;
		    					dark_skill[3] = 5;
		    					dark_skill[4] = 5;
		    					dark_skill[5] = 3;
		    					dark_skill[6] = 2;
		    					dark_skill[7] = 6;
		    					dark_skill[8] = 2;
		    					dark_skill[9] = 7;
		    					dark_skill[10] = 8;
		    					dark_skill[11] = 9;
		    					dark_skill[12] = 10;
		    					dark_skill[13] = 11;
		    					dark_skill[14] = 12;
							
		        				// The boss card value indexes this 15-entry table directly, so it
		        				// must stay within 0..14; the check above only guarantees it is
		        				// not negative.
		        				m_nPetSkill = dark_skill[m_tank[m_nMyTurn].m_nBossCard];
		        				// 펫의 스킬 사용
		        				view.SendFire(2, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), 
		        						m_tank[m_nTurn].m_nFireAngle, m_tank[m_nMyTurn].m_nBossCard, 99, m_nPetSkill);
		        				// The boss card can be used only once per game, as the flag is
		        				// checked above.
		        				m_tank[m_nMyTurn].m_bUseBossCard = true;

							}
		    			}
		    			if(m_tank[m_nTurn].m_nState == P_MOVE)
		    				{ // 지상 이동 모션
		    					m_tank[m_nTurn].m_nState 		= P_STOP;
		    					m_tank[m_nTurn].m_nFrame 				= 0;
		    					m_tank[m_nTurn].m_nMaxFrame 	= mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 0, 0);
		    					rm.StopSound(); // 연사 종료
								m_bFireSend 	= true;
		 				}
		    			// Releasing while the gauge charges fires the shot and stops the charging
		    			// sound.
		    			if (m_nFireStatus == FIRE_CONTROL_POWER) // 연사 종료
		    			{
		    				m_nFireStatus 	= FIRE_NOW;	
							rm.StopSound();
		    			}   		
					}
	    		}
    		}
    		break;
        }
    }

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

        if(m_nLockOn >= 0 && isMyTurn() && m_nPlayStatus != PLAY_SCROLL && m_nPlayStatus != PLAY_EVENT)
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
        if(m_nPlayStatus == PLAY_EVENT) {
            DrawDialog(c,passed);
        } else if(m_nPlayStatus != PLAY_SCROLL && m_nPlayStatus < PLAY_GAMEOVER && m_nPlayStatus < 47) {
            DrawGI(c,passed);
            m_nPlayTime += passed;
        }

        if(view.getGameMode() == 3 && m_nPlayStatus == PLAY_SCROLL)
            DrawStage(passed);

        if(m_nPlayStatus != PLAY_SCROLL && m_nPlayStatus != PLAY_EVENT && m_nStartAni < 25 && !view.isTutorial()) {
            DrawStartAni(passed);
        }

        if (m_nShowMode == SHOW_OPERATOR && m_nOperSkill == 4 &&  m_nShowCnt > 0)
            DrawAngerEffect(c, passed);
        if(m_bDrawResult && m_nPlayStatus == PLAY_GAMEOVER)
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

        if(m_nPlayStatus == PLAY_CARDGET) {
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

    // ====== execute =======
    private void playGame(long passed) {
        if (m_nPlayStatus == PLAY_GAMEOVER) { // Game Over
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
            } else if (m_bSendResult == false) {
                // a local game against the AI has no server to answer: its result screen at once
                m_bSendResult = true;
                setResultStart(0, 0, 0, 0, view.m_nMyExp, (byte)0, (byte)0, 0);
            }
        } else if (m_bPause && view.getNetState() < 2) {
            // paused while connected: nothing to do
        } else if (m_nPlayStatus == PLAY_EVENT && m_bDoEvent) {
            ScrollMap();
            // Dialog advances two lines per event step. After the last pair, the next script entry
            // is loaded and waits for the next tap, or the event finishes once the scripts run out or
            // the end flag is set.
            if (m_bEndEvent == false && (m_nDialogStart + 2) < m_nDialogCount) {
                m_nDialogStart += 2;
                m_bDoEvent = false;
            } else {
                m_nCurScript++;
                if ((m_bEndEvent == false) && (m_nCurScript < mScript.length)) {
                    LoadDialog(mScript[m_nCurScript].m_nParam1);
                    m_bDoEvent = false;
                } else {
                    if (m_nEventType == 0) {
                        SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                        m_nPlayStatus = PLAY_TANK;
                        if (m_nStory == 40) {
                        	rm.PlayMusic("world7", save.m_nBgmVol, 1);
                        } else {
                        	rm.PlayMusic("world" + (m_nStory / 5), save.m_nBgmVol, 1);
                        }
                    } else {
                        // Story 39 won moves straight on to story 40 with a restart instead of
                        // showing the result screen.
                        if (m_nStory == 39 && m_nResult == GAME_WIN) {
                        	view.showLoading();
                            m_nStory++;
                            view.nextState( "RESTART");
                            m_nPlayStatus = PLAY_TANK;
                            return;
                        }
                        m_nPlayStatus = PLAY_GAMEOVER;
                        if (m_nResult == GAME_LOSE) {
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
        } else if (m_nPlayStatus == PLAY_SCROLL) {// scroll across the map
            m_nScrollDestX += 9;
            ScrollMap();
            // The scroll moves 9 pixels per frame and stops one pixel short of the last screen
            // width, then focuses 60 pixels above the current tank.
            if (m_nScrollDestX >= (m_nMapWidth - m_nW) - 1) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = PLAY_TANK;
                if ((m_nTurn == m_nMyTurn) && (m_bFirstTurn == true)) {
                    m_nLockOn = 2;
                    m_bFirstTurn = false;
                }
                if ((m_nGameMode == 1 || view.getGameMode() == 3) && m_nStory < 40) {
                    SetEvent(m_nStory, 0);
                }
            }
        } else {
            if (m_nAiStatus == AI_DONE) { // not ai
                doResFire();
            }
            if (m_nPlayStatus == PLAY_TURNOVER) { // turn over
                // In network mode, only the side whose turn it is drives the turn switch and sends
                // the result. The other side waits until a turn-over message has set m_bRecvOver.
                if ((m_nGameMode == 3) && (m_nAi == 0)) {
                    if (isMyTurn() == true) {
                        for (int i = 0; i < m_nTankNum; i++) {
                            // Tanks in states 4 or 5 are put back to idle. For the tank whose turn
                            // it is, its final state is also sent before the turn-over message.
                            if (m_tank[i].m_nState == P_MOVE || m_tank[i].m_nState == P_DONT_MOVE) {
                                m_tank[i].m_nState = P_STOP;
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
                        m_nPlayStatus = TUTORIAL_MESSAGE4;
                    } else {
                        m_nPlayStatus = TUTORIAL_CLEARED;
                    }
                    m_nTurn = m_nMyTurn;
                    return;
                } else {
                    if (view.getGameMode() == 3) {
                        doAi();
                    }
                }
            } else {
                if (m_nPlayStatus == PLAY_TANK || m_nPlayStatus == TUTORIAL_ANGLE) {
                    PlayTank(passed);
                } else if (m_nPlayStatus == PLAY_BOMB || m_nPlayStatus == PLAY_GAMEOVER) {
                    PlayBomb(passed);
                } else if (m_nPlayStatus == PLAY_SHOW_EFFECT) {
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
                    m_nPlayStatus = PLAY_TURNOVER;
                } else if (isMyTurn() && m_tank[m_nTurn].m_nTurnCount < 6000
                        && (m_tank[m_nTurn].m_nTurnCount / 1000) != m_nPrevCount) {
                	rm.PlaySound("timeout", save.m_nEffVol, 0);
                    m_nPrevCount = m_tank[m_nTurn].m_nTurnCount / 1000;
                }
            }
            for (int i = 0; i < m_nTankNum; i++) {
                if (m_tank[i].m_nState == P_DEAD) {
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
                        m_tank[i].m_nFallSpeed += GRV_ACC;
                        if (COOR(m_tank[i].m_nY) >= m_nMapHeight) {// fell below the map
                            if (m_nGameMode == 3 && m_nTurn == i && m_nFireStatus == FIRE_CONTROL_TANK) {
                                if (m_nAi == 0) {
                                    view.SendFire(0, m_tank[i].m_nDir, m_nWind, COOR(m_tank[i].m_nX),
                                            m_tank[i].m_nFireAngle, m_tank[i].m_nAttackPower, m_tank[i].m_nBombKind,
                                            m_nUseItem);
                                }
                                m_bFireSend = false;
                            }
                            rm.StopSound();
                            m_tank[i].m_nHp = 0;
                            m_tank[i].m_nState = P_DEAD;
                            // The turn ends at once only if no shot is in flight; otherwise the
                            // bomb logic ends it.
                            if (m_nFireStatus == FIRE_CONTROL_TANK) {
                                m_nPlayStatus = PLAY_TURNOVER;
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
                    case P_DYING:
                        m_tank[i].m_nFrame++;
                        // State 1 is the death animation; the tank becomes inactive (state 0) on
                        // its last frame.
                        if (m_tank[i].m_nFrame == m_tank[i].m_nMaxFrame - 1) {
                            m_tank[i].m_nState = P_DEAD;
                        }
                        m_tank[i].m_nFrameTime += 150;
                        break;
                    case P_STOP:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                            // At the end of each idle loop there is a 25% chance of playing the
                            // idle variation (state 3).
                            if (rm.Rand(100) < 25) {
                                m_tank[i].m_nState = P_WAIT;
                                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 5, 0);
                            }
                        }
                        m_tank[i].m_nFrameTime += 200;
                        break;
                    case P_WAIT:
                    case P_DONT_MOVE:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                            m_tank[i].m_nState = P_STOP;
                            m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                        }
                        if (m_tank[i].m_nState == P_DONT_MOVE) {
                            m_tank[i].m_nFrameTime = 10;
                        } else {
                            m_tank[i].m_nFrameTime += 150;
                        }
                        break;
                    case P_MOVE:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nFrame = 0;
                        }
                        m_tank[i].m_nFrameTime += 100;
                        break;
                    case P_FIRE:
                        m_tank[i].m_nFrame++;
                        if (m_tank[i].m_nFrame >= m_tank[i].m_nMaxFrame) {
                            m_tank[i].m_nState = P_STOP;
                            m_tank[i].m_nFrame = 0;
                            m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 0, 0);
                        }
                        m_tank[i].m_nFrameTime += 100;
                        break;
                    case P_SHOCK:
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
                                m_tank[i].m_nState = P_DYING;
                                m_tank[i].m_nFrame = 0;
                                if (m_boss.m_bMode == true && i > 0) {
                                    m_tank[i].m_nMaxFrame = 7;
                                } else {
                                    m_tank[i].m_nMaxFrame = 13;
                                }
                                rm.PlaySound("explode_missile", save.m_nEffVol, 0);
                            } else {
                                m_tank[i].m_nState = P_STOP;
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
                    && (m_nTouchAction == 1 || m_nPlayStatus == PLAY_TURNOVER)) {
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
            if (m_nPlayStatus != PLAY_SCROLL && m_nPlayStatus != PLAY_EVENT && (!view.isTutorial())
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
        if (m_nPlayStatus < PLAY_GAMEOVER) {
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
            if (m_nPlayStatus == PLAY_SCROLL) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = PLAY_TANK;
            }
            switch (m_FireBuf[2]) {
            case 0:
            case 1:
            case 2:
                if (m_FireBuf[2] == 0) {
                    m_nAiStatus = AI_MOVE;
                } else if (m_FireBuf[2] == 1) {
                    m_nAiStatus = AI_FIRE;
                } else {
                    m_nAiStatus = AI_USE_ITEM;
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
                    m_nPlayStatus = PLAY_TURNOVER;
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
        return (short) ((src[offset + 1] & 0xFF) << 8 | (src[offset] & 0xFF));
    }

    /**
     * Reads four bytes as a little-endian 32-bit int, low byte first, each masked with 0xFF so
     * sign extension cannot smear ones over the higher bytes. Example: bytes 0x01, 0x00, 0x00,
     * 0x00 give 1, and 0xFF, 0xFF, 0xFF, 0xFF give -1. Needs offset + 3 inside the array.
     */
    int bytesToInt(byte[] src, int offset) {
        return (src[offset + 3] & 0xFF) << 24 | (src[offset + 2] & 0xFF) << 16 | (src[offset + 1] & 0xFF) << 8
                | (src[offset] & 0xFF);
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
            m_tank[i].m_nState = P_SHOCK;
            m_tank[i].m_nFrame = 0;
            m_nDamageY = DAMAGE_Y_MAX;
            m_nDamageAlpha = 1;
            // Types above 11 use a fixed 8-frame damage animation instead of the sprite's frame
            // count.
            if (m_tank[i].m_nType > 11) {
                m_tank[i].m_nMaxFrame = 8;
            } else {
                m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 4, 0);
            }
            m_nShowMode = SHOW_FLAME_DAMAGE;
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
            m_nPlayStatus = PLAY_SHOW_EFFECT;
            m_nShowCnt = 0;
            m_nOperTank = i;
            return true;
        }
        return false;
    }

	boolean IsPoisonDmgShow() {
		boolean bOver = false ;

		int i ;
		// Tanks are scanned from index 0 and at most one poisoned tank is handled per call; the
		// break leaves the others for later calls. The tutorial never applies poison.
		for(i=0 ; !m_bTutorial && i < m_nTankNum ; i++) {
			// Tanks in state 0 or 1 and tanks with no pending poison are skipped.
			if( m_tank[i].m_nState <= 1 ||
					m_tank[i].m_nPoisonDamage == 0) continue ;
			m_tank[i].m_nHp -= m_tank[i].m_nPoisonDamage;
			m_tank[i].m_nDamage = m_tank[i].m_nPoisonDamage;
			m_tank[i].m_nShock = 20 ;
			m_tank[i].m_nState = P_SHOCK;
			m_tank[i].m_nFrame = 0 ;
			m_nDamageY = DAMAGE_Y_MAX ;
			m_nDamageAlpha = 1.0 ;
			// Types above 11 use a fixed 8 frame damage animation; other types take the count from
			// the sprite sheet.
			if( m_tank[i].m_nType > 11 ) m_tank[i].m_nMaxFrame = 8 ;
			else m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nType, 4, 0) ;
			m_nShowMode = SHOW_FLAME_DAMAGE ;				// Damage Word
			// Word 2 is chosen when the poison brings HP to zero or below, word 1 for the tank
			// whose turn it is, and word 0 for any other tank.
			if( m_tank[i].m_nHp <= 0 ) SetWords(i, 2) ;
			else if(m_nTurn == i) SetWords(i, 1) ;
			else SetWords(i, 0) ;
			if(save.m_nVibrate == true) rm.Vibrate(300) ;
			// Pending poison is cleared after it is applied, so each poison hit is taken only
			// once.
			m_tank[i].m_nPoisonDamage = 0 ;
			SetScrollPos(COOR(m_tank[i].m_nX), COOR(m_tank[i].m_nY)-60) ;
			m_nPlayStatus = PLAY_SHOW_EFFECT ;
			m_nShowCnt = 0 ;
			m_nOperTank = i ;
			bOver = true ;
			break ;
		}
		return bOver ;
	}

	void PlayTank(long passed) {
		boolean bMove;

		// Flame and poison damage are resolved before any turn action; either one starting a
		// damage show ends this frame's play so the show runs first.
		if(IsFlameDmgShow() || IsPoisonDmgShow()) return ;
		if(isMyTurn() == false) {
			if(m_nAi > 0) DoAiPlay(m_tank[m_nTurn], m_cptank);
			else ActOpTank(m_tank[m_nTurn], m_cptank) ;
		}
		// Power charging, firing and moving only happen while the current tank is not falling.
		if( m_tank[m_nTurn].m_nFallSpeed == 0 ) {
			if(m_nFireStatus == FIRE_CONTROL_POWER){
				// Power rises by 2 per frame and is held at 92. Reaching the cap switches the
				// status to 2, which fires in the same frame.
				m_tank[m_nTurn].m_nAttackPower += POWER_STEP;
				if(m_tank[m_nTurn].m_nAttackPower >= POWER_MAX){
					m_tank[m_nTurn].m_nAttackPower = POWER_MAX;
					m_nFireStatus = FIRE_NOW ;
					rm.StopSound() ;
				}
			}
			if(m_nFireStatus == FIRE_NOW){
				// Boss Card works when the anger gauge of a normal tank is full
				if( (m_tank[m_nTurn].m_nType < 11 && m_tank[m_nTurn].m_nAnger >= ANGER_MAX)
				 	){
					m_nOperTank = m_nTurn ;
					m_nOperSkill = 4 ;
					m_nNextStatus = m_nPlayStatus ;
					m_nPlayStatus = PLAY_SHOW_EFFECT ;
					m_nShowMode = SHOW_OPERATOR ;			// Boss Cards Show
					m_nShowCnt = 0 ;
				}
				else {
					// When the boss mode is on and the turn is not tank 0, the shot is timed to go
					// out 3 frames before the boss animation ends.
					if( m_nTurn > 0 && m_boss.m_bMode){
						if(m_boss.m_nFrame == m_boss.m_nMaxFrame-3) Fire(m_tank[m_nTurn], true);
					}
					else Fire(m_tank[m_nTurn], true);
					// In game mode 3 the fire message is sent only by a local human player (m_nAi
					// == 0), and only on that player's own turn.
					if(m_nGameMode == 3 && this.isMyTurn() ==  true && m_nAi == 0) {
						view.SendFire(1, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower, m_tank[m_nTurn].m_nBombKind, m_nUseItem) ;
					}
				}
			}
			if(m_nFireStatus == FIRE_CONTROL_TANK ) {		// Not Fire : Move the Tank
				// Pet skill values 2 to 12 select a use item; any other value of 2 or more falls
				// back to 24. Only skill 9 also sets lock on. The skill is copied to
				// m_nBossCardSkill and then cleared, so it fires once.
				if(m_nPetSkill >= 2) {				// Pet Power Gun
					if( m_nPetSkill == 2 ) m_nUseItem = ITEM_ANGER ;
					else if( m_nPetSkill == 3 ) m_nUseItem = ITEM_HEAL_100 ;
					else if( m_nPetSkill == 4 ) m_nUseItem = ITEM_DOUBLE_SHIELD ;
					else if( m_nPetSkill == 5 ) m_nUseItem = ITEM_DOUBLE_POWER ;
					else if( m_nPetSkill == 6 ) m_nUseItem = ITEM_NUCLEAR_DROP ;
					else if( m_nPetSkill == 7 ) m_nUseItem = ITEM_TRIPLE ;
					else if( m_nPetSkill == 8 ) {
						Log.d("portriss_k", "!!!!!NUKE_DOUBLE!!!!!");
						m_nUseItem = ITEM_NUKE_DOUBLE ;
					}
					else if( m_nPetSkill == 9 ) { m_nUseItem = ITEM_DOUBLE_AUTO ; m_nLockOn = 1 ; }
					else if( m_nPetSkill == 10 ) m_nUseItem = ITEM_DROP_TRIPLE ;
					else if( m_nPetSkill == 11 ) m_nUseItem = ITEM_DOUBLE_VAMP ;
					else if( m_nPetSkill == 12 ) {
						m_nUseItem = ITEM_DOUBLE_POISON ;
						Log.d("portriss_k", "!!!!! Poison Double !!!!!");
					}
					else m_nUseItem = ITEM_ANGER ;
					m_nBossCardSkill = m_nPetSkill ;
					m_nPetSkill = 0 ;
					m_nShowMode = SHOW_CARD_EFFECT ;
					m_nPlayEffect = EFF_CARD_EFFECT ;	// Skill Effect
					m_nPlayStatus = PLAY_SHOW_EFFECT ;
					m_nEffectFrame = 0 ;
					m_nEffectTime = 100 ;
					m_nEffectMax = 22 ;
					rm.PlaySound("pet", save.m_nEffVol, 0) ;
				}
				else if(m_nPetSkill == 1) {
					m_nPetSkill = 0 ;
					// Only the local player's pet uses are counted.
					if(m_nTurn == m_nMyTurn) m_nPetSkillNum++ ;
					SetBackEffect(1, 32) ;
					m_nShowMode = SHOW_PET_SKILL ;		// Pet Appears !
					m_nPlayEffect = EFF_PET_SKILL ;
					m_nEffectAlpha = 255 ;
					m_nEffectY = 45 ;
					m_nPlayStatus = PLAY_SHOW_EFFECT ;
					m_tank[m_nTurn].m_nPetState = 4 ;
					m_tank[m_nTurn].m_nPetFrame = 0 ;
					m_tank[m_nTurn].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[m_nTurn].m_nPetNo, 2, 0) ;
					// Attack pets set a power rate and add anger, held at 250. For example, pet
					// 211 adds 37 anger, so 230 becomes 250, not 267.
					if( m_tank[m_nTurn].m_nPetNo == PET_DRAGON ) {
						m_nPowerRate = 250 ;
						m_nRangeRate = 0 ;
						m_tank[m_nTurn].m_nAnger += 37 ;
						if(m_tank[m_nTurn].m_nAnger > ANGER_MAX) m_tank[m_nTurn].m_nAnger = ANGER_MAX ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_NEMESIS ) {
						m_nPowerRate = 200 ;
						m_nRangeRate = 0 ;
						m_tank[m_nTurn].m_nAnger += 25 ;
						if(m_tank[m_nTurn].m_nAnger > ANGER_MAX) m_tank[m_nTurn].m_nAnger = ANGER_MAX ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_GIRL ) {
						m_nPowerRate = 200 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_SPINGKS ) {
						m_nPowerRate = 150 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_BEAR ) {
						m_nPowerRate = 100 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_CAT ) {
						m_nPowerRate = 50 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_FREYJA ) {	// Recover Hp by 15%
						// Healing uses integer arithmetic and is capped at max HP. For example, a
						// max HP of 1000 gives +150.
						m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp*15)/100 ;
						if(m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp) m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp ;
						m_nPowerRate = 0 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == PET_UNICORN ) {	// Recover HP by 10%
						m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp*10)/100 ;
						if(m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp) m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp ;
						m_nPowerRate = 0 ;
						m_nRangeRate = 0 ;
					}
					else {												// Recover HP by 5%
						m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp*5)/100 ;
						if(m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp) m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp ;
						m_nPowerRate = 0 ;
						m_nRangeRate = 0 ;
					}
					m_nEffectFrame = 0 ;
					m_nEffectTime = 100 ;
					m_nEffectMax = m_tank[m_nTurn].m_nPetMaxFrame ;
					rm.PlaySound("pet", save.m_nEffVol, 0) ;
				}
				// In state 2, a tank facing the wrong way turns first. Once it faces m_nMoveDir it
				// enters state 4 and the move sound loops.
				if( m_tank[m_nTurn].m_nState == P_STOP && m_nMoveDir != 0 ) {	// Tank Dir change
					if(m_tank[m_nTurn].m_nDir != m_nMoveDir ) {
						this.ChangeTankDir(m_tank[m_nTurn]) ;
						if(isMyTurn()) rm.StopSound() ;
					}
					else {
						m_tank[m_nTurn].m_nState = P_MOVE ;
						m_tank[m_nTurn].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 1, 0) ;
						m_tank[m_nTurn].m_nFrame = 0 ;
						if(m_tank[m_nTurn].m_nType == 5 || m_tank[m_nTurn].m_nType == 6 || m_tank[m_nTurn].m_nType == 7) {
							rm.PlaySound("move0", save.m_nEffVol, 1) ;
						}
						else if(m_tank[m_nTurn].m_nType == 8 || m_tank[m_nTurn].m_nType == 1 || m_tank[m_nTurn].m_nType == 9) rm.PlaySound("move2", save.m_nEffVol, 1) ;
						else rm.PlaySound("move1", save.m_nEffVol, 1) ;
					}
				}
				else if( m_tank[m_nTurn].m_nState == P_MOVE ) {				// Tank Is moving
					int movedir =  m_nMoveDir;
					// An EMP stops movement but leaves the tank in the moving state.
					if(m_tank[m_nTurn].m_nEmp > 0) movedir = 0;
					// A remote tank in mode 3 is moved toward the X of m_cptank, so it follows the
					// received position.
					if(m_nGameMode == 3 && !isMyTurn()) bMove = MoveTank(m_tank[m_nTurn], movedir, COOR(m_cptank.m_nX)) ;
					else bMove = MoveTank(m_tank[m_nTurn], movedir, 0) ;

					// MoveTank returns false when movement stops. In mode 3 the final position is
					// sent only once, because m_bFireSend is cleared.
					if(bMove == false) {
						m_tank[m_nTurn].m_nState = P_DONT_MOVE ;		// Stop Move
						m_tank[m_nTurn].m_nFrame = 0 ;
						m_tank[m_nTurn].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 3, 0) ;
						rm.PlaySound("cursor04", save.m_nEffVol, 0) ;
						if(save.m_nVibrate) rm.Vibrate(100) ;
						if(m_nGameMode == 3 && this.isMyTurn() ==  true && m_bFireSend == true) {	// Send MOVE MSG
							m_nFireMsg = 0 ;		// Tank Move is End
							if( m_nAi == 0 ) {
								view.SendFire(0, m_tank[m_nTurn].m_nDir, m_nWind, COOR(m_tank[m_nTurn].m_nX), m_tank[m_nTurn].m_nFireAngle, m_tank[m_nTurn].m_nAttackPower, m_tank[m_nTurn].m_nBombKind, m_nUseItem) ;
								m_bNoSendMove = true ;
							}
							m_bFireSend = false ;
						}
					}
					SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60) ;
				}
				if( m_bTutorial == false ) {
					// Reduce Turn Time
					if(view.getGameMode() > 0) {
						// Turn time runs down each frame and never drops below zero. In mode 3
						// with view game mode 0, only the local player's own turn runs the clock.
						m_tank[m_nTurn].m_nTurnCount -= (int) passed ;
					}
					else if(m_nGameMode == 3) {	// Multi Player Game
						if(isMyTurn()) {
							m_tank[m_nTurn].m_nTurnCount -= (int) passed ;
						}
					}
					else m_tank[m_nTurn].m_nTurnCount -= (int) passed ;
					if(m_tank[m_nTurn].m_nTurnCount < 0) m_tank[m_nTurn].m_nTurnCount = 0 ;
				}
			}
		}
	}

	/**
	 * Only one extra bomb is spawned, because nSend starts at 1. It takes the first free slot from
	 * index 1 up, so slot 0 stays the source. Its previous position is set to the source's current
	 * position so its trail starts fresh, and all its smoke is reset to -1. If no slot is free,
	 * nothing is spawned.
	 */
	void CreateSpBomb() {
		int i, k, nSend ;
		m_nBombType = BOMB_NORMAL;
		nSend = 1 ;
		for(i = 1 ; i < m_bomb.length ; i++) {
			if(m_bomb[i].m_nState == BS_DEAD) {
				m_bomb[i].m_nState = BS_FLY ;
				m_bomb[i].m_nBombKind = m_bomb[0].m_nBombKind ;
				m_bomb[i].m_nPower = m_bomb[0].m_nPower;
				m_bomb[i].m_nTeam = m_bomb[0].m_nTeam;
				m_bomb[i].m_nDir = m_bomb[0].m_nDir;
				m_bomb[i].m_nRange = m_bomb[0].m_nRange;
				m_bomb[i].m_nX = m_bomb[0].m_nX;
				m_bomb[i].m_nY = m_bomb[0].m_nY;
				m_bomb[i].m_nPrevX = m_bomb[0].m_nX;
				m_bomb[i].m_nPrevY = m_bomb[0].m_nY;
				m_bomb[i].m_nAngle = m_bomb[0].m_nAngle;
				m_bomb[i].m_nDestAngle = m_bomb[0].m_nDestAngle;
				m_bomb[i].m_nSpeedX = m_bomb[0].m_nSpeedX;
				m_bomb[i].m_nSpeedY = m_bomb[0].m_nSpeedY;
				// A count of -1 marks the copy as newly spawned, distinct from the source bomb.
				m_bomb[i].m_nCnt = -1;
				m_bomb[i].m_nNoWindCnt = m_bomb[0].m_nNoWindCnt;
				m_bomb[i].m_nFindX = m_bomb[0].m_nFindX;
				m_bomb[i].m_nFrame = 0;
				m_bomb[i].m_nMaxFrame = m_bomb[0].m_nMaxFrame;
				for(k = 0 ; k < m_bomb[i].m_Smoke.length ; k++) {
					m_bomb[i].m_Smoke[k].m_nState = -1;
				}
				m_bomb[i].m_nSmkRotate = 0;
				m_bomb[i].m_nDir = m_bomb[0].m_nDir;
				m_bomb[i].m_nFallSpeed = m_bomb[0].m_nFallSpeed;
				m_bomb[i].m_nDestY = m_bomb[0].m_nDestY;
				m_nBombNum++;
				nSend-- ;
				if( nSend <= 0) break ;
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Advances the drop effects and all flying bombs, runs explosion chains and settles the shot
	void PlayBomb(long passed)
	{
		int i;
		int tank, focus_bomb;
		boolean bHitTank, bDig;
		boolean bTO = false;
		int tmp;
		
		bDig = false;

		// DropDown - Fly
		if (m_nPlayEffect == EFF_BOMB_DROP)
		{
			m_nDropFlyX += (m_nDropFlyDir << 14);
			tmp = m_nDropX - m_nDropFlyX;
			// With the fly position advancing half a unit (dir << 14) per frame, a drop is spawned
			// at offsets of one unit before, at, and one unit after the target, so three bombs
			// land spread around the drop point; the half-unit steps in between spawn nothing.
			if (tmp == (m_nDropFlyDir << 15))
			{
				// Each spawn fills the next free slot and bumps m_nBombNum, so the bomb array must
				// hold at least three entries for this effect.
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
			else if (tmp == (m_nDropFlyDir << 14))
			{ // half frame
				
			}
			else if (tmp == 0) 
			{
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
			else if (tmp == -(m_nDropFlyDir << 14))
			{ // half frame
				
			}
			else if (tmp == -(m_nDropFlyDir << 15))
			{
				SetDrop(m_bomb[m_nBombNum], m_nDropFlyX, REAL(m_nDropFlyY));
				m_nBombNum++;
			}
		}
		else if (m_nPlayEffect == EFF_LASER_DROP)
		{
			m_nDropY += m_nDropDy;
			// Fall speed grows by 15 every frame, giving an accelerating drop until it reaches ten
			// units below the collision row.
			m_nDropDy += 15;
			if (m_nDropY >= COOR(m_nColliY) + 10)
			{ // Collision with Ground
				m_nDropY = COOR(m_nColliY) + 10;
				// m_nBombNum is reset to 0 when this effect starts, so zero here means the ground
				// has not been hit yet and the single explosion runs only once.
				if (m_nBombNum == 0) // at the first time
				{
					m_nExplodeCount = 26;  // Continuous Explosion
					ExplodeBomb(m_bomb[0], m_nColliX, m_nColliY, 0);
					m_nBombNum = 1;
					rm.PlaySound("explode_laser", save.m_nEffVol,0);
					bDig = true;
				}
				// The Other Frames
				if (m_nExplodeCount < 20) m_nPlayEffect = 0;
			}
			// Repeat until dropping ends
			SetScrollPos(COOR(m_nDropX), m_nDropY);
		}

		// Fly - Bomb
		for (i = 0; i < m_nBombNum; i ++)
		{
			if (m_bomb[i].m_nState == BS_DEAD) continue;

			if (m_bomb[i].m_nState == BS_EXPLODE)
			{ /* Explode Bomb */
				SetSmoke(m_bomb[i], false, true);
				// Explosion frames advance on elapsed time, one frame per 100 ms, carrying the
				// overshoot into the next frame rather than resetting to 100.
				m_bomb[i].m_nFrameTime -= passed;
				if (m_bomb[i].m_nFrameTime <= 0)
				{
					m_bomb[i].m_nFrameTime += 100;
					m_bomb[i].m_nFrame ++;
				}
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{ /* End */					
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nState = BS_DEAD;
				}
			}
			else if (m_bomb[i].m_nState == BS_SP)
			{ /*SP*/
				SetSmoke(m_bomb[i], false, true);
				
				// The special bombs are spawned exactly once, when the burst animation reaches
				// frame 3; the frame counter then keeps going to the end.
				if (m_bomb[i].m_nFrame == 3)  // spawn the special bombs at frame 3
					CreateSpBomb();

				m_bomb[i].m_nFrame ++;
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{ /* End */					
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nState = BS_DEAD;
				}
				continue;
			}
			else if (m_bomb[i].m_nState == BS_MOVE)
			{ /*Bug*/
				int dTurn;
				int dist, min;

				// Only on the local player's turn does the bug chase the nearest other living
				// tank; otherwise, or when no other tank is alive, it homes on the local player's
				// own tank.
				if (isMyTurn())
				{
					min = 10000;
					dTurn = -1;
					for (tank = 0; tank < m_nTankNum; tank ++)
					{
						if (tank == m_nMyTurn || m_tank[tank].m_nState == P_DEAD) continue;
						dist = (int)GetDistance(COOR(m_tank[tank].m_nX - m_bomb[i].m_nX), COOR(m_tank[tank].m_nY - m_bomb[i].m_nY));
						if (dist < min)
						{
							dTurn = tank;
							min = dist;
						}
					}
					if (dTurn == -1) dTurn = m_nMyTurn;
				}
				else dTurn = m_nMyTurn;

				// Drop
				if (m_bomb[i].m_nFallSpeed > 0)
				{
					m_bomb[i].m_nY += m_bomb[i].m_nFallSpeed;
					// Falling speed grows by 3000 fixed-point units each frame; falling past the
					// map height removes the bug without exploding.
					m_bomb[i].m_nFallSpeed += GRV_ACC;
					if (COOR(m_bomb[i].m_nY) > m_nMapHeight)
					{
						m_bomb[i].m_nState = BS_DEAD;
					}
					else if (m_bomb[i].m_nY >= m_bomb[i].m_nDestY)
					{ // Collision with Ground
						m_bomb[i].m_nY = m_bomb[i].m_nDestY;
						m_bomb[i].m_nAngle = m_bomb[i].m_nDestAngle;
						m_bomb[i].m_nFallSpeed = 0;
					}
				}
				// Move
				else
				{		
					m_bomb[i].m_nDir = (m_bomb[i].m_nX < m_tank[dTurn].m_nX ? 1 : -1);
					MoveBugBomb(m_bomb[i], m_bomb[i].m_nDir, dTurn); // Bug Searches for Nearest Tank
					
				}
				
				// Explode Condition
				if (Math.abs(COOR(m_tank[dTurn].m_nX - m_bomb[i].m_nX)) < m_tank[dTurn].m_nWidth / 2 &&
					Math.abs(COOR(m_tank[dTurn].m_nY - m_bomb[i].m_nY)) < m_tank[dTurn].m_nHeight)
				{ // Colli - Tank
					bHitTank = true;
				}
				else bHitTank = false;

				// The fuse counts down one per frame from 40, so an unhit bug still explodes after
				// 40 moving frames.
				m_bomb[i].m_nExplodeTime--;

				
				if (m_bomb[i].m_nExplodeTime <= 0 || bHitTank) 
				{ // Explode!
					m_nExplodeCount = 26;
					if (ExplodeBomb(m_bomb[i], m_bomb[i].m_nX, m_bomb[i].m_nY, 1) != 0)
					{ // Animation
						m_bomb[i].m_nFrame = 0;
						bDig = true;
					}
					else 
					{
						m_bomb[i].m_nState = BS_DEAD;
						m_bomb[i].m_nFrame = 0;
					}
				}

			} 
			
			else
			{ // Normal state (move)
				// Missile types pick a target only once; a m_nFindX at or below -10000 marks that
				// no target has been chosen yet.
				if ((m_nBombType == BOMB_GUIDED || m_nBombType == BOMB_GUIDED_DRILL) && m_bomb[i].m_nFindX <= -10000)
				{ // Find destination (Missile)
					FindTarget(m_bomb[i]);
				}

				MoveBomb(m_bomb[i], passed);
				
				if ( // Turning
					m_nBombId == 3 ||
				    (m_nBombId >= 10 && m_nBombId <= 13) ||
				     m_nBombId == 17 
				     )
				{		
					m_bomb[i].m_nFrameAngle += 45;
					if (m_bomb[i].m_nFrameAngle >= 360) m_bomb[i].m_nFrameAngle = 0;
				}

				SetSmoke(m_bomb[i], true, true);
				
				// Timed burst
				if (m_nBombType == BOMB_SP && --m_bomb[i].m_nExplodeTime <= 0)
				{		
					m_bomb[i].m_nState = BS_SP;
					m_bomb[i].m_nFrame = 0;
					m_bomb[i].m_nMaxFrame = 8;
					SetSmoke(m_bomb[i], false, true);
					continue;
				}

				// Frame
				m_bomb[i].m_nFrame++;
				if (m_bomb[i].m_nFrame >= m_bomb[i].m_nMaxFrame)
				{
					m_bomb[i].m_nFrame = 0;
				}

				// Collision
				int[] tempResult;
				// CollisionBomb returns the hit kind in slot 0 (0 means no hit) and the updated
				// collision point in slots 1 and 2.
				tempResult= CollisionBomb(m_bomb[i], m_nColliX, m_nColliY);
				tmp = tempResult[0];
				m_nColliX=tempResult[1];
				m_nColliY=tempResult[2];
				
				if (tmp == 0)
				{ // Not Yet Collision
					m_bomb[i].m_nPrevX = m_bomb[i].m_nX;
					m_bomb[i].m_nPrevY = m_bomb[i].m_nY;
					// Angle Change
					m_bomb[i].m_nAngle = GetAngle(Math.abs(GetSpeed(m_bomb[i])), REAL(m_bomb[i].m_nSpeedY));
				}
				else 
				{ // Collision with Unit/Item/Ground
					// Fly-over Dropping
					if (m_nBombType == BOMB_DROP && m_bomb[i].m_nState == BS_FLY)
					{
						m_nPlayEffect = EFF_BOMB_DROP; // Dropping
						m_nDropX = m_nColliX;
						// Leftside
						if (m_tank[m_nTurn].m_nDir > 0) m_nDropFlyX = m_nDropX - REAL(160);
						// Rightside
						else m_nDropFlyX = m_nDropX + REAL(160);
						m_nDropFlyDir = m_tank[m_nTurn].m_nDir;
						m_nDropFrame = 0;
						m_nEffectFrame = 0;
						m_nEffectMax = 400;
						// Clearing m_nBombNum makes the effect reuse the bomb slots from index 0,
						// so no other bomb is processed after this return.
						m_nBombNum = 0;
						SetScrollPos(COOR(m_nDropX), m_nDropFlyY);
						return;
					}

					// Drop
					if (m_nBombType == BOMB_LASER && m_bomb[i].m_nState == BS_FLY)
					{
						m_nPlayEffect = EFF_LASER_DROP; // Dropping
						m_nDropX = m_nColliX;
						m_nDropY = m_nDropFlyY;
						m_nDropDy = 50;
						// The ground height at the drop column is added to the collision row so
						// the falling drop lands on the surface.
						m_nColliY += GetPackedHeight(COOR(m_nDropX), 0);
						m_nEffectFrame = 0;
						m_nEffectMax = 400;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_nDropX), m_nDropFlyY);
						return;
					}

					if (m_nUseItem == ITEM_CHANGE)
					{
						m_nPlayEffect = EFF_CHANGE;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
						m_nShowMode = SHOW_CHANGE;
						m_nPlayStatus = PLAY_SHOW_EFFECT;
						m_nShowCnt = 0;
						m_nEffectStep = 1;
						m_nEffectFrame = 0;
						m_nEffectMax = 9;
						m_nEffectTime = 100;
						m_bChanged = false;
						rm.PlaySound("item_teleport", save.m_nEffVol,0);
						return;
					}				
					else if (m_nUseItem == ITEM_TELEPORT)
					{
						m_nPlayEffect = EFF_TELEPORT;
						m_nBombNum = 0;
						SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
						m_nShowMode = SHOW_TELEPORT;
						m_nPlayStatus = PLAY_SHOW_EFFECT;
						m_nShowCnt = 0;
						m_nEffectStep = 1;
						m_nEffectFrame = 0;
						m_nEffectMax = 9;
						m_nEffectTime = 100;
						rm.PlaySound("item_teleport", save.m_nEffVol,0);
						return;
					}				
					else if (m_nUseItem == ITEM_EMP)
					{
						if (ExplodeBomb(m_bomb[i], m_nColliX, m_nColliY, 3) != 0)
							rm.PlaySound("explosion_laser", save.m_nEffVol,0);
						else
							rm.PlaySound("item_attack", save.m_nEffVol,0);
						m_nBombNum = 0;
						m_nShowMode=SHOW_TURNOVER;
						m_nPlayStatus = PLAY_SHOW_EFFECT;
						m_nShowCnt = 0;
						return;
					}

					else if (m_nBombType == BOMB_BUG)
					{ // Bug Missile
						m_bomb[i].m_nX = m_nColliX;
						m_bomb[i].m_nY = m_nColliY;
						// The bug lands at the collision point with a 40-frame fuse and is then
						// driven by the state-4 branch above.
						m_bomb[i].m_nExplodeTime = 40;
						m_bomb[i].m_nState = BS_MOVE;
						m_bomb[i].m_nFrame = 0;
						m_bomb[i].m_nMaxFrame = 4;
						MoveBugBomb(m_bomb[i], 0, 0);
						continue;
					}
					else if (m_nBombType == BOMB_MINE)
					{	
						CreateMine(COOR(m_nColliX), COOR(m_nColliY), m_bomb[i].m_nTeam); // Mine.
						m_bomb[i].m_nState = BS_DEAD;
					}
					else
					{
						m_nExplodeCount = 26;
						// Explode Bomb
						if (ExplodeBomb(m_bomb[i], m_nColliX, m_nColliY, tmp) != 0)
						{ // Animation
							if (m_nBombType == BOMB_VERTI || m_nBombType == BOMB_HORIZON)
								m_nExplodeCount = 34;
							else if (m_nBombType == BOMB_FLAME || m_bomb[i].m_bFire)
								CreateFlame(COOR(m_nColliX), COOR(m_nColliY));
							m_bomb[i].m_nFrame = 0;
							bDig = true;
						}
						else 
						{
							m_bomb[i].m_nFrame = 0;
						}
					}
				}
			}
		}


		focus_bomb = GetBombFocus(m_tank[m_nTurn]);
		// A focus value of -2 or lower counts as no bomb left in flight and makes the shot a
		// candidate for ending.
		if (focus_bomb <= -2) bTO = true;

		if (m_nExplodeCount > 0 ||
			(focus_bomb >= 0 && m_bomb[focus_bomb].m_nState == BS_EXPLODE))
		{

			if (m_nBombType == BOMB_VERTI || m_nBombType == BOMB_HORIZON)
			{ /* Chained side blasts */
				
				// At count 30 slots 1 and 2 are set one range unit either side of bomb 0 (above
				// and below for type 1, left and right for type 2); at count 26 slots 3 and 4 step
				// one more unit out from those.
				if (m_nExplodeCount == 30) 
				{
					m_nBombNum = 3;m_bomb[1].m_nX=m_bomb[1].m_nPrevX=m_bomb[0].m_nX;m_bomb[1].m_nPrevY=m_bomb[1].m_nY=m_bomb[0].m_nY;
					m_bomb[1].m_nPower = m_bomb[0].m_nPower;
					m_bomb[1].m_nRange = m_bomb[0].m_nRange;
					m_bomb[1].m_nBombKind = m_bomb[0].m_nBombKind;
					if (m_nBombType == BOMB_VERTI)
						m_bomb[1].m_nY -= (GetRange(m_bomb[1]) << 8);
					else
						m_bomb[1].m_nX -= (GetRange(m_bomb[1]) << 9);
					ExplodeBomb(m_bomb[1], m_bomb[1].m_nX, m_bomb[1].m_nY, 1);
					m_bomb[1].m_nFrame = 0; 
					for (i = 0; i< m_bomb[1].m_Smoke.length; i++)
						m_bomb[1].m_Smoke[i].m_nState = -1;
					m_bomb[2].m_nX=m_bomb[2].m_nPrevX=m_bomb[0].m_nX;m_bomb[2].m_nPrevY=m_bomb[2].m_nY=m_bomb[0].m_nY;
					m_bomb[2].m_nPower = m_bomb[0].m_nPower;
					m_bomb[2].m_nRange = m_bomb[0].m_nRange;
					m_bomb[2].m_nBombKind = m_bomb[0].m_nBombKind;
					if (m_nBombType == BOMB_VERTI)
					{
						m_bomb[2].m_nY += (GetRange(m_bomb[2]) << 8);
						int[] tempResult1;
						tempResult1= CollisionBomb(m_bomb[2], m_nColliX, m_nColliY);
						tmp = tempResult1[0];
						m_nColliX=tempResult1[1];
						m_nColliY=tempResult1[2];
					}
					else
					{
						m_bomb[2].m_nX += (GetRange(m_bomb[2]) << 9);
						tmp = 0;
					}
					// If the downward or sideways blast hits nothing, it explodes where it stands
					// with hit kind 1.
					if (tmp == 0) 
					{
						tmp = 1;
						m_nColliX = m_bomb[2].m_nX;
						m_nColliY = m_bomb[2].m_nY;
					}
					ExplodeBomb(m_bomb[2], m_nColliX, m_nColliY, tmp);
					m_bomb[2].m_nFrame = 0;
					for (i = 0; i< m_bomb[2].m_Smoke.length; i++)
						m_bomb[2].m_Smoke[i].m_nState = -1;
					bDig = true;
				}
				else if (m_nExplodeCount == 26)
				{
					m_nBombNum = 5;m_bomb[3].m_nPrevX=m_bomb[3].m_nX=m_bomb[1].m_nX;m_bomb[3].m_nPrevY=m_bomb[3].m_nY=m_bomb[1].m_nY;
					m_bomb[3].m_nPower = m_bomb[1].m_nPower;
					m_bomb[3].m_nRange = m_bomb[1].m_nRange;
					m_bomb[3].m_nBombKind = m_bomb[1].m_nBombKind;
					if (m_nBombType == BOMB_VERTI) 
						m_bomb[3].m_nY -= (GetRange(m_bomb[3]) << 8);
					else
						m_bomb[3].m_nX -= (GetRange(m_bomb[3]) << 9);

					ExplodeBomb(m_bomb[3], m_bomb[3].m_nX, m_bomb[3].m_nY, 1);
					m_bomb[3].m_nFrame = 0;
					for (i = 0; i< m_bomb[3].m_Smoke.length; i++)
						m_bomb[3].m_Smoke[i].m_nState = -1;
					m_bomb[4].m_nPrevX=m_bomb[4].m_nX=m_bomb[2].m_nX;m_bomb[4].m_nPrevY=m_bomb[4].m_nY=m_bomb[2].m_nY;
					m_bomb[4].m_nPower = m_bomb[2].m_nPower;
					m_bomb[4].m_nRange = m_bomb[2].m_nRange;
					m_bomb[4].m_nBombKind = m_bomb[2].m_nBombKind;
					if (m_nBombType == BOMB_VERTI)
					{
						m_bomb[4].m_nY += (GetRange(m_bomb[4]) << 8);
						
						int[] tempResult2;
						tempResult2= CollisionBomb(m_bomb[4], m_nColliX, m_nColliY);
						tmp = tempResult2[0];
						m_nColliX=tempResult2[1];
						m_nColliY=tempResult2[2];
					}
					else 
					{
						m_bomb[4].m_nX += (GetRange(m_bomb[4]) << 9);
						tmp = 0;
					}
					if (tmp == 0) 
					{
						tmp = 1;
						m_nColliX = m_bomb[4].m_nX;
						m_nColliY = m_bomb[4].m_nY;
					}
					ExplodeBomb(m_bomb[4], m_nColliX, m_nColliY, tmp);
					m_bomb[4].m_nFrame = 0;
					bDig = true;
				}
			}
			m_nExplodeCount--;
		}

		if (bDig)
		{
			SetTankStateAll();
			// Tank Explode - Missile , Laser, Cannon, Water
			switch (m_tank[m_nTurn].m_nType)
			{
			case 0:
			case 2:
			case 3:
			case 4:
			case 10:
			case 104:
			case 105:
			case 109:
			case 115:
			case 133:
			case 134:
			case 137:
			case 139:
				rm.PlaySound("explode_missile", save.m_nEffVol,0);
				break;
			case 1:
			case 7:
			case 8:
			case 107:
			case 108:
			case 113:
			case 138:
				rm.PlaySound("explode_laser", save.m_nEffVol,0);
				break;
			case 5:
			case 6:
			case 11:
			case 110:
			case 112:
			case 114:
			case 117:
			case 135:
			case 136:
			case 141:
				rm.PlaySound("explode_cannon", save.m_nEffVol,0);
				break;
			case 9:
			case 106:
				rm.PlaySound("explode_water", save.m_nEffVol,0);
				break;
			default:
				break;
			}
		}

		// Still active tanks keep the turn going
		for (i = 0; i < m_nTankNum; i ++)
		{
			// Any tank still in state 1 or 7 keeps the shot alive even when no bomb is in flight.
			if (m_tank[i].m_nState == P_DYING || m_tank[i].m_nState == P_SHOCK) 
			{
				bTO = false;
				break;
			}
		}

		// Time Over
		if (bTO)
		{
			// The vampire effect runs only when the shot did damage; it takes over the turn
			// through show mode 5 before the round ends.
			if ((m_nUseItem == ITEM_VAMPIRE || m_nUseItem == ITEM_DOUBLE_VAMP) && GetTotalDamage() != 0)
			{ /* Vampire */
				m_nBombNum = 0;
				m_nPlayEffect = EFF_VAMPIRE;
				m_nEffectFrame = 0;
				m_nEffectStep = 1;
				m_nEffectMax = 10;
				m_nEffectTime = 200;

				SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
				m_nShowMode = SHOW_VAMPIRE;
				m_nPlayStatus = PLAY_SHOW_EFFECT;
				m_nShowCnt = 0;

				m_bVampire = false;
				return;
			}

			m_nPlayStatus = PLAY_TURNOVER;
			// These items give a follow-up shot if the firing tank is still alive; status 2 fires
			// again instead of ending the round.
			if ((m_nUseItem == ITEM_DOUBLE || m_nUseItem == ITEM_DOUBLE_POWER || 
				 m_nUseItem == ITEM_DOUBLE_AUTO || m_nUseItem == ITEM_NUKE_DOUBLE ||  
				 m_nUseItem == ITEM_TRIPLE || m_nUseItem == ITEM_DROP_DOUBLE ||  
				 m_nUseItem == ITEM_DROP_TRIPLE || m_nUseItem == ITEM_DOUBLE_VAMP ||
				 m_nUseItem == ITEM_DOUBLE_POISON) && m_tank[m_nTurn].m_nState != P_DEAD)
				m_nPlayStatus = PLAY_TANK;
			
			if (m_nPlayStatus == PLAY_TURNOVER)
		 	{
				for (i=0; i< m_bomb.length; i++)
				{
					m_bomb[i].m_nState = BS_DEAD;
					for (int k=0;k<m_bomb[i].m_Smoke.length;k++)	// clear the smoke when the round is over
						m_bomb[i].m_Smoke[k].m_nState = -1;
			    }
		 	}
			else
			{ // Follow-up item
				// Each follow-up item turns into the item used for the next shot, so chains such
				// as 29 to 33 to 34 fire several times.
				if (m_nUseItem == ITEM_DOUBLE_POWER) m_nUseItem = ITEM_POWER;
				else if (m_nUseItem == ITEM_TRIPLE) m_nUseItem = ITEM_DOUBLE;
				else if (m_nUseItem == ITEM_NUKE_DOUBLE) m_nUseItem = ITEM_NUCLEAR_DROP;
				else if (m_nUseItem == ITEM_DROP_TRIPLE) m_nUseItem = ITEM_DROP_DOUBLE; 
				else if (m_nUseItem == ITEM_DROP_DOUBLE) m_nUseItem = ITEM_DROP;
				else if (m_nUseItem == ITEM_DOUBLE_VAMP) m_nUseItem = ITEM_VAMPIRE;	
				else if (m_nUseItem == ITEM_DOUBLE_POISON) 
				{
					m_nUseItem = ITEM_POISON;	 
					Log.d("portriss_k", "!!!!! Poison !!!!!");
				}
				else
				{
					m_nUseItem = ITEM_NOTHING;
					Log.d("portriss_k", "!!!!! Nothing !!!!!");
				}
 
				// Per-tank damage is cleared before the next shot, and shields that are not
				// absolute break between shots.
				for (i = 0; i < m_nTankNum; i ++)
				{
					m_tank[i].m_nDamage = 0;
					// Destroy the Shield
					if (m_tank[i].m_nShield > 0 && m_tank[i].m_bUseShield && !m_tank[i].m_bAbsShield)
					{ /* Destroy Shield !! */
						m_tank[i].m_nShield = 0;
						m_tank[i].m_bUseShield = false;
					}
				}
								
				// Power and range rates are reset so the follow-up shot starts from zero boosts.
				m_nPowerRate=0;
				m_nRangeRate=0;
				Fire(m_tank[m_nTurn], false);
			}

			if (GetTotalDamage() != 0 && m_nPlayStatus == PLAY_TURNOVER &&!isGameover())
			{ /* Succor Logic */
				int hTurn;

                hTurn = -1;
			    for (i = 0; i < m_nTankNum; i ++)
			   {
				 	// Find Hitted Team
				 	if (i != m_nTurn && m_tank[i].m_nState > 1 && m_tank[i].m_nDamage > 0)
				 		hTurn = i;
			   }
				if (!m_bAngerMode) 
				{					
					m_tank[m_nTurn].m_nAnger += m_nBombAccuracy;
					// Anger grows by the shot accuracy only outside anger mode and is capped at
					// 250.
					m_tank[m_nTurn].m_nAnger = Math.min(m_tank[m_nTurn].m_nAnger, ANGER_MAX);
				}

				// Only the last damaged tank found is considered, and it needs a pet and type
				// below 11; succor then runs with a 50 percent chance.
				if (hTurn >= 0 && m_tank[hTurn].m_nPetNo > 0 && m_tank[hTurn].m_nType < 11 && rm.Rand(100) < 50)
				{ /* Succor */
					
					m_nOperTank = hTurn;
					m_nOperSkill = 1;
					// The round-ending status is kept in m_nNextStatus and restored after the
					// succor show.
					m_nNextStatus = m_nPlayStatus;
					m_nPlayStatus = PLAY_SHOW_EFFECT;
					m_nShowMode = SHOW_OPERATOR;
					m_nShowCnt = 0;
					SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY) - 60);
				}
			}
		}
		else if (focus_bomb >= 0)
		{
			SetScrollPos(COOR(m_bomb[focus_bomb].m_nX), COOR(m_bomb[focus_bomb].m_nY));
		}

		// Hit statistics
		if (m_nPlayStatus == PLAY_TURNOVER && isMyTurn())
		{
			if (GetTotalDamage() > 0)
			{
				m_nHitCont++;
				m_nHit++;

				if (m_bBackShot) m_nBackHit++;
				if (m_nHitCont > m_nHitContMax) m_nHitContMax = m_nHitCont;
			}
			else
			{
				// On a miss the best streak is saved before the current streak is reset to zero.
				if (m_nHitCont > m_nHitContMax) m_nHitContMax = m_nHitCont;
				m_nHitCont = 0;
			}
			// 선공샷
			if (m_tank[m_nTurn].m_nTurn == 0 && GetTotalDamage() > 0) m_nFirstHit = 1;
			if (GetTotalDamage() > m_nMaxDamage) m_nMaxDamage = GetTotalDamage();
			
			if (save.m_nAchieve[1] == 0)
			{
			}
			
			if (save.m_nAchieve[5] == 0) 
			{
				return;
			}
		}
	}

    /**
     * Advances the current show effect for one tick, passed being elapsed milliseconds. Each
     * branch ends by setting m_nPlayStatus and clearing m_nPlayEffect and m_nShowMode so the
     * effect stops. m_nShowCnt is incremented after every branch, including the early breaks.
     */
    void PlayShowEffect(long passed)
    {
        switch (m_nShowMode) {
        case SHOW_CARD_EFFECT:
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
                m_nPlayStatus = PLAY_TANK;
                m_nPlayEffect = m_nEffectFrame = m_nShowMode = 0;
                if (m_nUseItem == ITEM_ANGER) {
                    m_tank[m_nTurn].m_nAnger = ANGER_MAX;
                } else if (m_nUseItem == ITEM_HEAL_100) {
                    m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                } else if (m_nUseItem == ITEM_DOUBLE_SHIELD) {
                    m_tank[m_nTurn].m_nShield = 4;
                    m_tank[m_nTurn].m_bAbsShield = true;
                } else if (m_nUseItem == ITEM_CLOAKING) {
                    m_tank[m_nTurn].m_nHide = 2;
                }
            }
            break;
        case SHOW_FLAME_DAMAGE:
            // State 0 means the operated tank has finished its action. Counting live tanks lets a
            // lone survivor end play (status 5) instead of passing the turn on.
            if (m_tank[m_nOperTank].m_nState == P_DEAD) {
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
                    m_nPlayStatus = PLAY_TURNOVER;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY) - 60); 
                } else if (m_nOperTank == m_nMyTurn || m_nOperTank == m_nTurn || nRemain <= 1) {
                    m_nPlayStatus = PLAY_TURNOVER;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nOperTank].m_nX), COOR(m_tank[m_nOperTank].m_nY) - 60);
                } else {
                    m_nPlayStatus = PLAY_TANK;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            }
            // Types 0..11 must also reach the last word of their line before the effect ends.
            // Higher types end on the last animation frame alone.
            if (m_tank[m_nOperTank].m_nType <= 11) {
                if (m_tank[m_nOperTank].m_nHp > 0 && m_tank[m_nOperTank].m_nState == P_SHOCK && 
                        m_tank[m_nOperTank].m_nFrame == m_tank[m_nOperTank].m_nMaxFrame - 1 &&
                        m_tank[m_nOperTank].m_nWordCount == m_tank[m_nOperTank].m_nWordCountMax - 1) {
                    m_nPlayStatus = PLAY_TANK;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            } else {
                if (m_tank[m_nOperTank].m_nHp > 0 && m_tank[m_nOperTank].m_nState == P_SHOCK && 
                        m_tank[m_nOperTank].m_nFrame == m_tank[m_nOperTank].m_nMaxFrame - 1) {
                    m_nPlayStatus = PLAY_TANK;
                    m_nPlayEffect = m_nShowMode = 0;
                    SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                }
            }
            break;
        case SHOW_CHANGE: // Change Tank
            // No valid swap target, the current tank itself, or a type above 11 ends the change at
            // once with no swap.
            if (m_nChangeTank < 0 || m_nChangeTank == m_nTurn || m_tank[m_nChangeTank].m_nType > 11) {
                m_nPlayStatus = PLAY_TURNOVER;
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
                m_nPlayStatus = PLAY_TURNOVER;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case SHOW_DROP_ITEM: // ItemBox Drop Animation
            if (m_itembox[m_nDropBoxNo].m_nState == 1) {
                m_itembox[m_nDropBoxNo].m_nY += m_nBoxSpY;
                // Gravity: fall speed grows by 3000 each tick in the same scaled units as m_nY,
                // and is clamped at the landing height m_nDropY.
                m_nBoxSpY += GRV_ACC;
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
                    m_nPlayStatus = PLAY_TANK;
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
        case SHOW_PET_SKILL: // Pet Skill Use
            if (m_nEffectFrame >= m_nEffectMax) {
                rm.PlaySound("pet" + m_tank[m_nTurn].m_nPetNo + "_skill_" + m_tank[m_nTurn].m_nPetSnd[0], save.m_nEffVol, 0);
                // Cycles the pet skill sound index through 0,1,2.
                m_tank[m_nTurn].m_nPetSnd[0]++;
                if (m_tank[m_nTurn].m_nPetSnd[0] > 2)
                    m_tank[m_nTurn].m_nPetSnd[0] = 0;
                m_nPlayStatus = PLAY_TANK;
                m_nPlayEffect = m_nEffectFrame = m_nShowMode = 0;
            }
            break;
        case SHOW_TURNOVER:
            if (m_nShowCnt >= 20) {
                m_nPlayStatus = PLAY_TURNOVER;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case SHOW_TELEPORT: // Teleport
            if (m_nShowCnt == 19) {
                m_tank[m_nTurn].m_nX = m_nColliX;
                m_tank[m_nTurn].m_nY = m_nColliY;
                MoveTank(m_tank[m_nTurn], 0, 0);
                m_tank[m_nTurn].m_nPetX = COOR(m_tank[m_nTurn].m_nX) - m_tank[m_nTurn].m_nDir * m_tank[m_nTurn].m_nWidth;
                m_tank[m_nTurn].m_nPetY = COOR(m_tank[m_nTurn].m_nY) - m_tank[m_nTurn].m_nHeight - 20;
                rm.PlaySound("item_teleport", save.m_nEffVol, 0);
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
            } else if (m_nShowCnt == 50) {
                m_nPlayStatus = PLAY_TURNOVER;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case SHOW_VAMPIRE: // VampireKiss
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
                if (m_nUseItem == ITEM_DOUBLE_VAMP) {
                    m_nPlayStatus = PLAY_TANK;
                    m_nUseItem = ITEM_VAMPIRE;
                    m_nPowerRate = m_nRangeRate = 0;
                    Fire(m_tank[m_nTurn], false);
                } else {
                    m_nPlayStatus = PLAY_TURNOVER;
                }
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case SHOW_LOCKON:
            if (m_nEffectFrame >= m_nEffectMax) {
                SetScrollPos(COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
                m_nPlayStatus = PLAY_TANK;
                m_nPlayEffect = m_nShowMode = 0;
            }
            break;
        case SHOW_USEITEM: // Show Skill
            if (m_nUseItem != ITEM_NOTHING) {
                // Item effects apply once, at frame 5, guarded by m_bApplyItem, which is cleared
                // when the effect ends.
                if (m_nEffectFrame == 5) { // Apply Item
                    if (!m_bApplyItem) {
                        m_bApplyItem = true;
                        if (m_nUseItem == ITEM_HEAL) { // Small Repair
                            m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp / 5);
                            if (m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp)
                                m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                        } else if (m_nUseItem == ITEM_EMC_HEAL || m_nUseItem == ITEM_HEAL_40) { // Med/Hard Repair
                            m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp * 2 / 5);
                            if (m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp)
                                m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp;
                        } else if (m_nUseItem == ITEM_CLR_EMP) { // EMP Reset
                            m_tank[m_nTurn].m_nEmp = 0;
                        } else if (m_nUseItem == ITEM_ANGER) { // Anger Time
                            m_tank[m_nTurn].m_nAnger = ANGER_MAX;
                        } else if (m_nUseItem == ITEM_CLOAKING) { // Stealth!
                            m_tank[m_nTurn].m_nHide = 2;
                        } else if (m_nUseItem == ITEM_RADAR) { // Tern Sight
                            int i;
                            
                            for (i = 0; i < m_nTankNum; i++)
                                if (m_tank[i].m_nTeam != m_nMyTeam)
                                    m_tank[i].m_nHide = 0;
                            for (i = 0; i < m_mine.length; i++) {
                                if (m_mine[i].m_nState == 1)
                                    m_mine[i].m_bAllView = true;
                            }
                        } else if (m_nUseItem == ITEM_SHARE) { // HP Distribution
                            int i, nHp, nAlive;
                            
                            nHp = nAlive = 0;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_tank[m_nTurn].m_nTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != P_DEAD) {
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
                                        m_tank[i].m_nState != P_DEAD) {
                                    m_tank[i].m_nHp = nHp;
                                    if (m_tank[i].m_nHp > m_tank[i].m_nMaxHp)
                                        m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
                                }
                            }
                        } else if (m_nUseItem == ITEM_TEAM_POWER) { // Team Power
                            int i;
                            
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_nMyTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != P_DEAD) {
                                    m_tank[i].m_bTeamPower = true;
                                }
                            }
                        } else if (m_nUseItem == ITEM_TEAM_HEAL) { // Team Repair
                            int i;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_nMyTeam == m_tank[i].m_nTeam && 
                                        m_tank[i].m_nState != P_DEAD) {
                                    m_tank[i].m_nHp += (m_tank[i].m_nMaxHp / 5);
                                    if (m_tank[i].m_nHp > m_tank[i].m_nMaxHp)
                                        m_tank[i].m_nHp = m_tank[i].m_nMaxHp;
                                }
                            }
                        } else if (m_nUseItem == ITEM_SHIELD) { // Normal Shield
                            m_tank[m_nTurn].m_nShield = 4;
                            m_tank[m_nTurn].m_bAbsShield = false;
                        } else if (m_nUseItem == ITEM_DOUBLE_SHIELD) { // Absolute Shield
                            m_tank[m_nTurn].m_nShield = 4;
                            m_tank[m_nTurn].m_bAbsShield = true;
                        } else if (m_nUseItem == ITEM_TEAM_SHIELD) { // Team Shield
                            int i;
                            for (i = 0; i < m_nTankNum; i++) {
                                if (m_tank[i].m_nTeam == m_tank[m_nTurn].m_nTeam && m_tank[i].m_nState != P_DEAD) {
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
                if (m_nUseItem == ITEM_LOCKON && isMyTurn()) {
                    m_nPlayStatus = PLAY_SHOW_EFFECT;
                    m_nShowMode = SHOW_LOCKON;
                    m_nShowCnt = m_nTraceCursor = 0;
                    m_nEffectStep = 1;
                    m_nEffectFrame = 0;
                    m_nEffectMax = 8;
                    
                    int i;
                    for (i = 0; i < m_nTankNum; i++)
                    {
                        // If no such tank exists, m_nUseItemTank keeps its previous value.
                        if (i != m_nMyTurn && m_tank[i].m_nState != P_DEAD)
                        {
                            m_nUseItemTank = i;
                            break;
                        }
                    }
                    SetScrollPos(COOR(m_tank[m_nUseItemTank].m_nX), COOR(m_tank[m_nUseItemTank].m_nY) - 60);
                    m_nLockOn = 2;
                    return;
                } else if (m_nUseItem == ITEM_HEAL || m_nUseItem == ITEM_HEAL_40) {
                    m_nPlayStatus = PLAY_TURNOVER;
                } else {
                    m_nPlayStatus = PLAY_TANK;
                }
                m_nShowMode = m_nPlayEffect = 0;
                m_nEffectFrame = 0;
                m_bApplyItem = false;
            }
            break;
        case SHOW_OPERATOR: // Megafull Move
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

	// Each bomb gets two copies placed after the originals, drifting at -90 and +90 degrees.
	void CopyBomb() {
		for (int i = 0; i < m_nBombNum; i++) {
			// Copies of bomb i go to slots m_nBombNum+2i and m_nBombNum+2i+1, so with 3 bombs the
			// copies fill 3..8; m_bomb must hold at least three times m_nBombNum entries.
			int pos = m_nBombNum + 2 * i;
			m_bomb[pos].m_nState = m_bomb[i].m_nState;
			m_bomb[pos].m_nBombKind = m_bomb[i].m_nBombKind;
			m_bomb[pos].m_nDir = m_bomb[i].m_nDir;
			m_bomb[pos].m_nAngle = m_bomb[i].m_nAngle;
			m_bomb[pos].m_nPower = m_bomb[i].m_nPower;
			m_bomb[pos].m_nRange = m_bomb[i].m_nRange;
			m_bomb[pos].m_nFrame = m_bomb[i].m_nFrame;
			m_bomb[pos].m_nFrameTime = m_bomb[i].m_nFrameTime;
			m_bomb[pos].m_nMaxFrame = m_bomb[i].m_nMaxFrame;
			m_bomb[pos].m_nFrameAngle = m_bomb[i].m_nFrameAngle;
			m_bomb[pos].m_nCnt = m_bomb[i].m_nCnt;
			m_bomb[pos].m_nNoWindCnt = m_bomb[i].m_nNoWindCnt;
			m_bomb[pos].m_nSmkRotate = m_bomb[i].m_nSmkRotate;
			m_bomb[pos].m_nX = m_bomb[i].m_nX;
			m_bomb[pos].m_nY = m_bomb[i].m_nY;
			m_bomb[pos].m_nPrevX = m_bomb[i].m_nPrevX;
			m_bomb[pos].m_nPrevY = m_bomb[i].m_nPrevY;
			// The copy keeps the original's m_nAngle for flight and only uses m_nCopyAngle for its
			// sideways drift.
			m_bomb[pos].m_nCopyAngle = m_bomb[i].m_nAngle - 90;
			m_bomb[pos].m_nDestAngle = m_bomb[i].m_nDestAngle;
			m_bomb[pos].m_nDestY = m_bomb[i].m_nDestY;
			m_bomb[pos].m_nSpeedX = m_bomb[i].m_nSpeedX;
			m_bomb[pos].m_nSpeedY = m_bomb[i].m_nSpeedY;
			m_bomb[pos].m_nFallSpeed = m_bomb[i].m_nFallSpeed;
			m_bomb[pos].m_nFindX = m_bomb[i].m_nFindX;
			m_bomb[pos].m_nFindY = m_bomb[i].m_nFindY;
			m_bomb[pos].m_nTeam = m_bomb[i].m_nTeam;
			m_bomb[pos].m_nExplodeTime = m_bomb[i].m_nExplodeTime;
			m_bomb[pos].m_nZoom = m_bomb[i].m_nZoom;
			m_bomb[pos].m_bFire = m_bomb[i].m_bFire;
			// Marking the slot as a copy is what makes MoveCopyBomb shift it each step.
			m_bomb[pos].m_bCopy = true;
			// Smoke is copied element by element, so the copy's m_Smoke must be at least as long
			// as the original's.
			for (int m = 0; m < m_bomb[i].m_Smoke.length; m++) {
				m_bomb[pos].m_Smoke[m].m_nState = m_bomb[i].m_Smoke[m].m_nState;
				m_bomb[pos].m_Smoke[m].m_nX = m_bomb[i].m_Smoke[m].m_nX;
				m_bomb[pos].m_Smoke[m].m_nY = m_bomb[i].m_Smoke[m].m_nY;
				m_bomb[pos].m_Smoke[m].m_nFrame = m_bomb[i].m_Smoke[m].m_nFrame;
			}
			pos = m_nBombNum + 2 * i + 1;
			m_bomb[pos].m_nState = m_bomb[i].m_nState;
			m_bomb[pos].m_nBombKind = m_bomb[i].m_nBombKind;
			m_bomb[pos].m_nDir = m_bomb[i].m_nDir;
			m_bomb[pos].m_nAngle = m_bomb[i].m_nAngle;
			m_bomb[pos].m_nPower = m_bomb[i].m_nPower;
			m_bomb[pos].m_nRange = m_bomb[i].m_nRange;
			m_bomb[pos].m_nFrame = m_bomb[i].m_nFrame;
			m_bomb[pos].m_nFrameTime = m_bomb[i].m_nFrameTime;
			m_bomb[pos].m_nMaxFrame = m_bomb[i].m_nMaxFrame;
			m_bomb[pos].m_nFrameAngle = m_bomb[i].m_nFrameAngle;
			m_bomb[pos].m_nCnt = m_bomb[i].m_nCnt;
			m_bomb[pos].m_nNoWindCnt = m_bomb[i].m_nNoWindCnt;
			m_bomb[pos].m_nSmkRotate = m_bomb[i].m_nSmkRotate;
			m_bomb[pos].m_nX = m_bomb[i].m_nX;
			m_bomb[pos].m_nY = m_bomb[i].m_nY;
			m_bomb[pos].m_nPrevX = m_bomb[i].m_nPrevX;
			m_bomb[pos].m_nPrevY = m_bomb[i].m_nPrevY;
			m_bomb[pos].m_nCopyAngle = m_bomb[i].m_nAngle + 90;
			m_bomb[pos].m_nDestAngle = m_bomb[i].m_nDestAngle;
			m_bomb[pos].m_nDestY = m_bomb[i].m_nDestY;
			m_bomb[pos].m_nSpeedX = m_bomb[i].m_nSpeedX;
			m_bomb[pos].m_nSpeedY = m_bomb[i].m_nSpeedY;
			m_bomb[pos].m_nFallSpeed = m_bomb[i].m_nFallSpeed;
			m_bomb[pos].m_nFindX = m_bomb[i].m_nFindX;
			m_bomb[pos].m_nFindY = m_bomb[i].m_nFindY;
			m_bomb[pos].m_nTeam = m_bomb[i].m_nTeam;
			m_bomb[pos].m_nExplodeTime = m_bomb[i].m_nExplodeTime;
			m_bomb[pos].m_nZoom = m_bomb[i].m_nZoom;
			m_bomb[pos].m_bFire = m_bomb[i].m_bFire;
			m_bomb[pos].m_bCopy = true;
			for (int m = 0; m < m_bomb[i].m_Smoke.length; m++) {
				m_bomb[pos].m_Smoke[m].m_nState = m_bomb[i].m_Smoke[m].m_nState;
				m_bomb[pos].m_Smoke[m].m_nX = m_bomb[i].m_Smoke[m].m_nX;
				m_bomb[pos].m_Smoke[m].m_nY = m_bomb[i].m_Smoke[m].m_nY;
				m_bomb[pos].m_Smoke[m].m_nFrame = m_bomb[i].m_Smoke[m].m_nFrame;
			}
		}
		// Tripling the count makes the copies part of every later loop over m_nBombNum; calling
		// this twice would copy the copies too.
		m_nBombNum *= 3;
	}

	/**
	 * Shifts the current and previous positions by the same offset, so the segment between them
	 * keeps its direction and length while the copy drifts sideways.
	 */
	void MoveCopyBomb() {
		for (int i = 0; i < m_nBombNum; i++) {
			if (m_bomb[i].m_bCopy == true) {
				m_bomb[i].m_nX = REAL(COOR(m_bomb[i].m_nX) + radiusX(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nY = REAL(COOR(m_bomb[i].m_nY) + radiusY(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nPrevX = REAL(COOR(m_bomb[i].m_nPrevX) + radiusX(m_bomb[i].m_nCopyAngle, 4));
				m_bomb[i].m_nPrevY = REAL(COOR(m_bomb[i].m_nPrevY) + radiusY(m_bomb[i].m_nCopyAngle, 4));
			}
		}
	}

	/**
	 * Takes the first free mine slot; if none is free, no mine is created.
	 */
	void CreateMine(int x, int y, int team) {
		for (int i = 0; i < m_mine.length; i++) {
			if (m_mine[i].m_nState != 0) {
				continue;
			}
			m_mine[i].m_nState = 1;
			m_mine[i].m_nX = x;
			int fall = GetPackedHeight(x, y);
			// A mine that would land at or below the map bottom is released at once, but its
			// fields are still written.
			if (y + fall >= m_nMapHeight) {
				m_mine[i].m_nState = 0;
			}
			m_mine[i].m_nY = y + fall;
			m_mine[i].m_nMaxFrame = 2;
			m_mine[i].m_nFrame = 0;
			m_mine[i].m_nFrameTime = 100;
			m_mine[i].m_nTeam = team;
			m_mine[i].m_nTurn = 6;
			m_mine[i].m_bAllView = false;
			m_mine[i].m_bExplode = false;
			m_mine[i].m_nZoom = 1;
			break;
		}
	}

	void CreateFlame(int x, int y) {
		// Places up to five flames at x, x+16, x-32, x+48 and x-64, in that order.
		int count = 5;
		while (count > 0) {
			int i = 0;
			while (i < m_flame.length) {
				if (m_flame[i].m_nState != 0) {
					i++;
					continue;
				}
				m_flame[i].m_nState = 1;
				if (count == 5) {
					m_flame[i].m_nX = x;
				} else if (count == 4 || count == 2) {
					m_flame[i].m_nX = x + 16 * (5 - count);
				} else {
					m_flame[i].m_nX = x - 16 * (5 - count);
				}
				int fall = GetPackedHeight(m_flame[i].m_nX, y);
				// A flame is dropped if the ground below is past the map bottom or the height
				// change is more than 30 pixels.
				if (y + fall >= m_nMapHeight || Math.abs(fall) > 30) {
					m_flame[i].m_nState = 0;
				}
				m_flame[i].m_nY = y + fall;
				m_flame[i].m_nMaxFrame = 8;
				m_flame[i].m_nFrame = rm.Rand(8);
				m_flame[i].m_nTurn = 6;
				count--;
				break;
			}
			// If no free slot is left, the remaining flames are not placed.
			if (i == m_flame.length) {
				return;
			}
		}
	}

	void PlayFlames() {
		for (int i = 0; i < m_flame.length; i++) {
			if (m_flame[i].m_nState > 0) {
				// Flames follow the ground each turn and die once the fall is too large or their
				// turn count runs out.
				int fall = GetPackedHeight(m_flame[i].m_nX, m_flame[i].m_nY);
				if (m_flame[i].m_nY + fall >= m_nMapHeight || Math.abs(fall) > 30) {
					m_flame[i].m_nState = 0;
				} else {
					m_flame[i].m_nY += fall;
				}
				m_flame[i].m_nTurn--;
				if (m_flame[i].m_nTurn <= 0) {
					m_flame[i].m_nState = 0;
				}
			}
			if (m_flame[i].m_nState > 0) {
				for (int n = 0; n < m_nTankNum; n++) {
					// The hit box is 50 wide and 75 tall, running from 25 left to 25 right of the
					// flame and from 30 above it downward; the tank's last overlapping flame wins
					// m_nFlameNo.
					if (CollisionRP(m_flame[i].m_nX - 25, m_flame[i].m_nY - 30, 50, 75, COOR(m_tank[n].m_nX),
							COOR(m_tank[n].m_nY))) {
						m_tank[n].m_nFlameDamage = 20;
						m_tank[n].m_nFlameNo = i;
					}
				}
			}
		}
		for (int i = 0; i < m_mine.length; i++) {
			if (m_mine[i].m_nState == 1) {
				m_mine[i].m_nTurn--;
				if (m_mine[i].m_nTurn <= 0) {
					m_mine[i].m_nState = 0;
				}
			}
		}
	}

	void PlayPoison() {
		for (int i = 0; i < m_nTankNum; i++) {
			if (m_tank[i].m_nPoisonCount > 0) {
				// Damage is only set here and the count lowered; m_nPoisonDamage is not cleared
				// when the count reaches zero.
				m_tank[i].m_nPoisonDamage = POISON_DAMAGE;
				m_tank[i].m_nPoisonCount--;
			}
		}
	}

	void PlayMines(long passed) {
		for (int i = 0; i < m_mine.length; i++) {
			// Only armed mines (state 1) can be set off; state 2 plays the explosion animation.
			if (m_mine[i].m_nState != 1 || !ExplodeMine(REAL(m_mine[i].m_nX), REAL(m_mine[i].m_nY))) {
				continue;
			}
			m_mine[i].m_nState = 2;
			m_mine[i].m_nFrame = 0;
			m_mine[i].m_nMaxFrame = mSprite.GetMaxFrame(71, 0, 0);
		}
	}

	void 		TurnOver (int wind, int petSkill, int boxItem)
	{
		int i;
        m_nHitCount = 0;
        
        for (i=0; i<m_nTankNum; i++ )
		{
			if ( m_tank[i].m_nState == P_MOVE )
			{
				m_tank[i].m_nState = P_STOP;
				m_tank[i].m_nFrame = 0;
				m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame( m_tank[i].m_nType, 0, 0 );
				m_tank[i].m_nFrameTime = 0;
				rm.StopSound();
			}
		}			
		
		m_tank[m_nTurn].m_bTeamPower = false;
		
		m_nResult = GAME_WIN;
		if ( view.m_bDualMode && view.getGameMode() < 2 )
		{
			if ( m_nMyTurn == 0 )
			{
				if ( m_tank[0].m_nHp <= 0 && m_tank[2].m_nHp <= 0 )
					m_nResult = GAME_LOSE;
			}
			else if ( m_nMyTurn == 1 )
			{
				if ( m_tank[1].m_nHp <= 0 && m_tank[3].m_nHp <= 0 )
					m_nResult = GAME_LOSE;
			}
		}
		else if ( m_tank[m_nMyTurn].m_nHp <= 0 )
			m_nResult = GAME_LOSE;
		
		// Game Over
		if ( isGameover ())
		{
			Log.d ("portriss2", "****** Game is Over ******");
			// 퀘스트 정보
			if ( m_nGameMode != 3 )
			{
				m_nRewardType = 0;
				m_nWinPoint = 0;
			
				// Challenge rewards are paid only on a first clear of the highest unlocked stage
				// below 36. Stages 2, 5, 8 and so on up to 35 have fixed rewards. The second test
				// for 32 is never reached, because the first one already matched.
				if ( m_nResult == GAME_WIN && m_nGameMode == 2 && save.m_nChallengeMax < 36 && m_nChallenge == save.m_nChallengeMax )
				{
					if ( m_nChallenge == 2 )
					{
						m_nRewardType = 1;
						m_nWinPoint = 300;
					}
					else if ( m_nChallenge == 5 )
					{
						m_nRewardType = 1;
						m_nWinPoint = 300;
					}
					else if ( m_nChallenge == 8 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 200;
					}
					else if ( m_nChallenge == 11 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 201;
					}
					else if ( m_nChallenge == 14 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 201;
					}
					else if ( m_nChallenge == 17 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 203;
					}
					else if ( m_nChallenge == 20 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 202;
					}
					else if ( m_nChallenge == 23 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 204;
					}
					else if ( m_nChallenge == 26 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 205;
					}
					else if ( m_nChallenge == 29 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 208;
					}	
					else if ( m_nChallenge == 32 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 209;
					}
					else if ( m_nChallenge == 32 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 210;
					}
					else if ( m_nChallenge == 35 )
					{
						m_nRewardType = 3;
						m_nWinPoint = 211;
					}
					else
					{
						m_nRewardType = 1;
						m_nWinPoint = 300;
					}
				}
				else if ( m_nResult == GAME_WIN && m_nGameMode == 1 && save.m_nStoryMax < 40
					&& (( m_nStory == save.m_nStoryMax && (m_nStory%5) == 4 ) || ( m_nStory == 40 && (save.m_nStoryMax  == 39) ) )	)
				{
					m_nRewardType = 2;
					m_nWinPoint = 60;
				}
				
				// 펫이 있는 경우 성공보너스 
				if ( m_nResult == GAME_WIN && m_tank[m_nMyTurn].m_nPetNo > 0 && m_nRewardType == 1 )
				{
					int pet_point = 0;
					// Only reward type 1 gets a pet bonus. Pets 200 and 201 add 9%, 202 to 205 add
					// 19%, and all others add 29%. For a 300 point win with pet 203, the bonus is
					// 300*19/100 = 57, for 357 in total.
					if ( m_tank[m_nMyTurn].m_nPetNo == PET_DUCK || m_tank[m_nMyTurn].m_nPetNo == PET_FISH )
						pet_point = m_nWinPoint*9/100;
					else if ( m_tank[m_nMyTurn].m_nPetNo == PET_CAT || m_tank[m_nMyTurn].m_nPetNo == PET_PIG || m_tank[m_nMyTurn].m_nPetNo == PET_FAIRY || m_tank[m_nMyTurn].m_nPetNo == PET_BEAR )
						pet_point = m_nWinPoint*19/100;
					else
						pet_point = m_nWinPoint*29/100;
					
					m_nWinPoint += pet_point;
				}
			}
			
			if ( m_nGameMode == 1 || view.getGameMode() == 3 )	// 미션이거나 튜토리얼인 경우
			{
				if ( m_nResult == GAME_WIN )
					SetEvent (m_nStory, 2);
				else
					SetEvent (m_nStory, 1);
			}
			else
			{
				if ( m_boss.m_bMode && m_nResult == GAME_WIN )
				{
					if ( IsBosscardGet() )
					{
						initBossCard ();
						m_nPlayStatus = PLAY_CARDGET;
						m_bBossCardGet = true;
					}
					else
						m_nPlayStatus = PLAY_GAMEOVER;
				}
				else
				{
					m_nPlayStatus = PLAY_GAMEOVER;
				}

				if ( m_nGameMode == 3 && view.getGameMode() == 0 )
				{
				}
				
				// 결과 처리
				m_bSendResult = false;
				
				// On a loss, m_nLoseItem takes a random value from rm.Rand(18). Values 4, 5 and 6
				// need their sprite loaded before the result screen draws it.
				if ( m_nResult == GAME_LOSE )	// 패배시 랜덤으로 분실
				{
					m_nLoseItem = rm.Rand (18);
					if ( m_nLoseItem == 4 )
						mSprite.LoadSprite (211);
					if ( m_nLoseItem == 5 )
						mSprite.LoadSprite (208);
					if ( m_nLoseItem == 6 )
						mSprite.LoadSprite (209);
				}
				
				// 업적 확인
				checkAchieve ();
			}
			
			return ;
		}
		
		// Hell Mode
		if ( !m_bTutorial && ( ( m_nHellmode == 0 && m_nHellCount <= 0 ) || ( m_nHellmode == 3 && wind <= -10 ) || m_nHellmode == 4 ) )
		{
			SetBackAni (12);
			m_nHellmode = 1;
			setDrawHell ();
			m_nHellCount = 1;
			rm.PlaySound ("hellmode_alert", save.m_nEffVol, 0);
		}
		
		m_bRecvOver = false;
		m_nPrevCount = 0;
		
		m_nUseItem = ITEM_NOTHING;

		SetFireAngle (m_tank[m_nTurn], 0);
				
		m_nBombAccuracyMax = -100;
		
		// 게이지
		if ( m_bAngerMode == false )
		{
			if ( m_nBombAccuracy != 0 )	
			{
				m_nBombAccuracy = 0;
			}
		}
		else
		{
			m_tank[m_nTurn].m_nAnger = 0;
			m_bAngerMode = false;
		}	

		// 발사뒤 우선 현재턴을 1 증가.
        m_tank[m_nTurn].m_nTurn++;
		
		// 다음 턴 결정.
		// 팀동투인 경우와 아닌 경우로 나뉜다.
		if ( view.getGameMode() < 2 && view.m_bDualMode )
		{
        	// Team dual mode: even slots (0, 2) and odd slots (1, 3) form the two sides, and play
        	// always passes to the other side. When both tanks of that side are active (state 2 or
        	// more), they take turns by way of m_nPrevEvenTurn and m_nPrevOddTurn. Otherwise the
        	// one still active is picked.
        	if ( (m_nTurn%2) == 0 )
            {	
        		if ( m_tank[1].m_nState >= 2 && m_tank[3].m_nState >= 2 )
        		{
        			if ( m_nPrevOddTurn == 1 )
        				m_nTurn = 3;
        			else
                		m_nTurn = 1;
        		}
        		else
        		{
        			if ( m_tank[1].m_nState < 2 )	m_nTurn = 3;
        			else							m_nTurn = 1;
        		}
            }
        	else 
        	{
        		if ( m_tank[0].m_nState >= 2 && m_tank[2].m_nState >= 2 )
        		{
        			if ( m_nPrevEvenTurn == 0 )
        				m_nTurn = 2;
        			else
        				m_nTurn = 0;
        		}
        		else
        		{
        			if ( m_tank[0].m_nState < 2 )	m_nTurn = 2;
        			else							m_nTurn = 0;
        		}
        	}
        	
        	// Records which tank of the side just chosen moved last, so the next pass to that side
        	// picks its partner.
        	if ( (m_nTurn%2) == 0 )	m_nPrevEvenTurn = m_nTurn;
        	else					m_nPrevOddTurn = m_nTurn;
		}
		else
		{
			if ( m_nGameMode > 2 && view.getGameMode() <= 0 ) // 몬스터 턴
			{
				// Monster turn order walks slots 0..3 in a circle and skips null or inactive
				// tanks. If no slot holds a tank with state 2 or more, this loop never ends.
				do {
					m_nTurn++;
					if ( m_nTurn > 3 )
						m_nTurn = 0;
				} while ( m_tank[m_nTurn] == null || m_tank[m_nTurn].m_nState < 2 );
				
			}
			else 
			{
	        	if ( m_nTurn == m_nMyTurn )
	        	{
	        		// The opponent search starts just past the last opponent, so several opponents
	        		// share the turns in rotation. The loop ends only if some tank other than
	        		// m_nMyTurn has state 2 or more.
	        		m_nTurn = m_nOpTurn+1;
	            	while(true) {
	            		if ( m_nTurn >= m_nTankNum )
	            			m_nTurn = 0;
	            		if ( m_nTurn != m_nMyTurn && m_tank[m_nTurn].m_nState >= 2 )
	            		{
	            			m_nOpTurn = m_nTurn;
	            			break;
	            		}
	            		m_nTurn++;
	            	}
	        	}
	        	else
	        		m_nTurn = m_nMyTurn;
			}
		}
		
		if ( isMyTurn () )
		{
			if ( m_bPause && m_nGameMode == 3 )
				m_bPause = false;
			view.nopopup ();
		}

		// 다음턴 정보 설정. 
        if ( m_tank[m_nTurn].m_nType <= 11 ) 
            m_tank[m_nTurn].m_nMove = TANK_MOVE[m_tank[m_nTurn].m_nType];
        else
            m_tank[m_nTurn].m_nMove = 0;
           
        m_tank[m_nTurn].m_nAttackPower = 0;
        m_tank[m_nTurn].m_nFindPower = -1;
        // Counts down the time left in the turn. It is reset here for each new turn.
        m_tank[m_nTurn].m_nTurnCount = TURN_TIME;
        m_tank[m_nTurn].m_nVirtualAngle = m_tank[m_nTurn].m_nVirtualPower = 0;
        
        SetScrollPos (COOR(m_tank[m_nTurn].m_nX), COOR(m_tank[m_nTurn].m_nY) - 60);
        
		// Hell Mode
        if ( wind <= -10 )
        	SetWind ();
        else
        	m_nWind = m_nRecvWind;
                
		PlayFlames ();
		PlayPoison ();
		
		// Pet 스킬 사용
		m_nTurnCount++;
		// The pet skill cycle lasts 8 turns, and m_nPetSkillNum is reset at each cycle start. From
		// turn 6 of a cycle a skill is forced if none was used yet. Otherwise there is a 1-in-4 or
		// 1-in-3 roll, depending on the pet, capped at 2 per cycle.
		int tmp = m_nTurnCount%8;
		if ( tmp == 0 )	m_nPetSkillNum = 0;
		
		// A petSkill value of 0 or more comes with the call, so no local roll is made.
		if ( petSkill >= 0 )
		{
			// Nothing.
		}
		else if ( m_nTurnCount >= 6 && m_tank[m_nTurn].m_nPetNo > 0 && m_nPetSkillNum < 2 )
		{
			if ( tmp >= 6 && m_nPetSkillNum == 0 )
				m_nPetSkill = 1;
			else if ( m_tank[m_nTurn].m_nPetNo == PET_FREYJA || m_tank[m_nTurn].m_nPetNo == PET_UNICORN || m_tank[m_nTurn].m_nPetNo == PET_FAIRY || m_tank[m_nTurn].m_nPetNo == PET_FISH )
			{
				if ( rm.Rand (1,4) == 1 )
					m_nPetSkill = 1;
			}
			else
			{
				if ( rm.Rand (1,3) == 1 )
					m_nPetSkill = 1;
			}
		}
		
		// An anger of 250 or more on a normal tank type starts the anger skill show (status 4)
		// before the normal play state (2), which m_nNextStatus holds.
		if ( m_tank[m_nTurn].m_nType < 11 && m_tank[m_nTurn].m_nAnger >= ANGER_MAX )
		{
			m_nOperSkill = 2;
			m_nOperTank = m_nTurn;
			m_nNextStatus = PLAY_TANK;
			
			m_nPlayStatus = PLAY_SHOW_EFFECT;
			m_nShowMode = SHOW_OPERATOR;
			m_nShowCnt = 0;
			
			SetScrollPos (COOR (m_tank[m_nOperTank].m_nX), COOR (m_tank[m_nOperTank].m_nY) - 60);
		}
		else
		{
			m_nPlayEffect = 0;
			m_nShowMode = 0;
			m_nShowCnt = 0;
			m_nPlayStatus = PLAY_TANK;
		}
		
		m_nLockOn = -1;
		if ( m_nTurn == m_nMyTurn && m_bFirstTurn )
		{
			m_nLockOn = 2;
			m_bFirstTurn = false;
		}
		
		if ( view.getGameMode() == 3 && save.m_nMaxTankLv <= 3 )
			m_nLockOn = 2;

		m_nAiStatus = AI_DONE;
		if ( m_nAi > 0 && !isMyTurn () )
			InitAI (m_tank[m_nTurn], false);
		
		// 기타 시간 핸들링 
		for ( i=0; i<m_nTankNum; i++ )
		{
			// Shield runs down on every turn for every tank. EMP, hide and ice run down only on
			// the owning tank's own turn.
			if ( m_tank[i].m_nShield > 0 )
			{
				m_tank[i].m_nShield--;
				if ( m_tank[i].m_nShield == 0 )
					m_tank[i].m_bAbsShield = false;
			}
			if ( m_tank[i].m_nEmp > 0 && m_nTurn == i )
				m_tank[i].m_nEmp--;
			if ( m_tank[i].m_nHide > 0 && m_nTurn == i )
				m_tank[i].m_nHide--;
			if ( m_tank[i].m_nIce > 0 && m_nTurn == i )
				m_tank[i].m_nIce--;
			m_tank[i].m_bUseShield = false;
			m_tank[i].m_nDamage = 0;
		}
		m_nFireStatus = FIRE_CONTROL_TANK;
		m_nPowerRate = 0;
		m_nRangeRate = 0;
		m_nMoveDir = 0;
		m_nFireAngleDir = 0;
		m_nEffectStep = 0;
		// Clears all bomb and smoke slots so the next shot starts with no projectiles left over.
		for ( i=0; i<m_bomb.length; i++ )
		{
			m_bomb[i].m_nState = BS_DEAD;
			for ( int n=0; n<m_bomb[i].m_Smoke.length; n++ )
			{
				m_bomb[i].m_Smoke[n].m_nState = -1;
			}
		}
		m_nBombNum = 0;
	}

	private void	checkAchieve ()
	{
		if ( m_bTutorial )	return;
		if ( m_nResult == GAME_WIN && save.m_nAchieve[1+1] == 0 )
		{
			for ( int i=0; i<m_nTankNum; i++ )
			{
				if ( i == m_nMyTurn || m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam )			continue;
				if ( m_tank[i].m_nType == TANK_DARK )
				{
					break;
				}
			}
		}
		else if ( m_nResult == GAME_WIN && save.m_nAchieve[2+1] == 0 && m_nGameMode == 2 && m_nChallenge == 35 )
		{
		}
		else if ( m_nResult == GAME_WIN && save.m_nAchieve[3+1] == 0 && m_nGameMode == 1 && m_nStory == 40 )
		{
		}
		else if ( save.m_nAchieve[4+1] == 0 && m_nGameMode == 3 )
		{
			UserInfo userinfo = view.GetUserMe ();
			int nWin = userinfo.m_nWin;
			int nLose = userinfo.m_nLose;
			if ( nWin + nLose >= 10 && nWin > nLose )
			{
			}
		}
		else if ( m_nResult == GAME_LOSE && save.m_nAchieve[12] == 0 && m_nGameMode == 3 )
		{
			UserInfo userinfo = view.GetUserMe ();
			int nLose = userinfo.m_nLose;
			if ( nLose >= 10 )
			{
			}
		}
		
		if ( m_nResult == GAME_WIN && m_nMission > 0 )
		{
			if ( m_nMission == 1 && m_nUseItemCount == 0 )				m_bMission = true;
			else if ( m_nMission == 2 && m_tank[m_nMyTurn].m_nHp >= m_tank[m_nMyTurn].m_nMaxHp/2 ) 	m_bMission = true;
			else if ( m_nMission == 3 && m_tank[m_nMyTurn].m_nTurn <= 5 )					m_bMission = true;
			else if ( m_nMission == 4 && m_nPlayTime < 100000)                 m_bMission = true;
			else if ( m_nMission == 5 && m_nHitContMax >= 5 )								m_bMission = true;
			else if ( m_nMission == 6 && m_nFirstHit > 0)                               m_bMission = true;
			else if ( m_nMission == 7 && m_bDontMove )									m_bMission = true;
			else if ( m_nMission == 8 && m_nBackHit >= 3 )									m_bMission = true;
			else if ( m_nMission == 9 && m_nMaxDamage >= 200 )								m_bMission = true;
			
			// A completed mission raises a type 1 reward by half. For example, 300 becomes 450.
			if ( m_bMission && m_nRewardType == 1 && m_nWinPoint > 0 )
				m_nWinPoint += (m_nWinPoint/2);
		}
	}

	private void	DrawBack (Canvas c)
	{
        int	i, n, w, h, x, y=0;
        int dx, dy;
        int nDivX;
        int nPeriod;
        String strName;
		
		x = m_nMapX;
		y = m_nMapY;
		
		int altitude = 0;
		// altitude is the vertical source offset in the 700 pixel high background. It scrolls at a
		// quarter of the map speed and never goes below 0.
		if ( m_nMapY < 0 )
			altitude = 700-m_nH;
		else
			altitude = (700-m_nH-(y>>2));
		if ( altitude < 0 )
			altitude = 0;
		
		if ( m_nHellmode != 1 )
		{
			dy = 0;
			// The background tiles in 200 pixel columns with quarter-speed parallax. The first
			// column is cropped by dx, and four more full columns cover the 800 pixel screen.
			dx = (x>>2) % 200;
			w = 200-dx;
			int drawX = 0;
			
			for ( n=0; n<5; n++ )
			{
				rm.drawBitmap (c, m_bmpBg, drawX, dy, dx, altitude, w, 700, 0);
				drawX += w;
				dx = 0;
				w = 200;
			}
		}
		
		if ( m_nBackEffectMode == 1 && m_nBackEffectCount > 0 )
		{
			rm.drawRectAlpha (0, 0, 800, 480, 0, 0, 0, 255);
			
			if ( m_nBackEffectCount <= 16 )
			{
				// The flash fades over the last 16 counts. For example, a count of 16 gives alpha
				// 16 and a count of 1 gives alpha 256.
				n = 17-m_nBackEffectCount;
				n *= 16;
				rm.drawRectAlpha (0, 0, 800, 480, 255, 255, 255, n);
			}
		}
		else if( m_nBackEffectMode == 2 && m_nBackEffectCount > 0 )
		{
			if ( m_nBackEffectCount <= 8 )
				rm.drawRect (0, 0, 0, 255);
			else if ( (m_nBackEffectCount&1) == 1 )
				rm.drawRect (255, 0, 0, 255);
			else
				rm.drawRect (255, 255, 255, 255);
		}
        
        // The particle drift speed steps one unit toward the wind every 8 frames, so a wind change
        // eases in.
        if ( (++m_nParticleT & 7) == 0 && m_nParticleS != m_nWind )
        {
        	if ( m_nParticleS > m_nWind )
        		m_nParticleS--;
        	else
        		m_nParticleS++;
        }
        
        // Stronger wind makes the particle animation step more often. A wind of 6 or more advances
        // a frame every 3 ticks, while no wind advances one every 6.
        if ( Math.abs (m_nWind) >= 6 )
            nPeriod = 3;
        else if ( Math.abs (m_nWind) >= 3 )
            nPeriod = 4;
        else if ( Math.abs (m_nWind) >= 1 )
            nPeriod = 5;
		else 
			nPeriod = 6;
		
		x >>= 2;
        if ( m_nHellmode == 1 )
        {
        	strName = "particle_hell.png";
        	nDivX = 2;
        }
        else if ( m_nBgno == 9 || m_nBgno == 10 )
        {
        	strName = "particle"+m_nBgno+".png";
        	nDivX = 2;
        }
        else 
        {
        	if ( m_nMapno >= 20 && m_nMapno != 39 )
        	{
        		if ( m_nMapno == 40 )	strName = "particle6.png";
        		else					strName = "particle"+((m_nMapno+1)/5)+".png";
        	}
        	else 				                    	strName = "particle"+(m_nMapno/5)+".png";
        	
        	nDivX = 3;
        }

		// The particle sheet holds nDivX frames side by side, so w is the width of a single frame.
		w = rm.GetBitmapWidth (strName)/(nDivX);
		h = rm.GetBitmapHeight (strName);
        
		for ( i=0; i<16; i++ )
		{
			m_nParticleX[i] += m_nParticleS;
			// Particles wrap across a 1100 pixel wide band (800 plus 300 for map scroll) and drop
			// through a 750 pixel tall one. Particle set 4 does not fall.
			if ( m_nParticleX[i] <= -w )   m_nParticleX[i] = 800+300;
			else if ( m_nParticleX[i] >= 800+300 )  m_nParticleX[i] = -w;
			if ( m_nParticleNo != 4 && ++m_nParticleY[i] >= 480+270 ) m_nParticleY[i] = -h;

			if ( (m_nParticleT + i) % nPeriod == 0 )
				if ( ++m_nParticleF[i] >= nDivX ) m_nParticleF[i] = 0;
			
			rm.drawBitmap (c, strName, m_nParticleX[i]-x, m_nParticleY[i]-altitude, m_nParticleF[i]*w, 0, w, h);
		}
	}

	private void	DrawMap(Canvas c)
	{
        int 	x=0, y=0;
        int 	dy;
		
        x = m_nMapX;
        y = m_nMapY;
        dy = 0;

        if ( y < 0 )
        {
        	dy = -y;
        	y = 0;
        }
        
        // A positive scroll clamps the source row to 1, while a negative scroll moves the source
        // down by -y.
        if ( dy == 0 && y > 0 )
        	dy = 1;
        
        rm.drawBitmap (c, m_bmpMap, 0, y, x, dy, m_nW, m_nH, 0);
	}

	/**
	 * Draws the aim overlay for the tank whose turn it is, and only on the local player's turn.
	 * Nothing is drawn while play status is 1, during effects 20 and 21, or while that tank's
	 * state is 1 or less.
	 */
	private void DrawFireAngle(Canvas canvas){
		//draw fire angle
		if ((m_nPlayStatus != PLAY_EVENT)&&(m_nPlayEffect != EFF_TELEPORT)&&(m_nPlayEffect != EFF_CHANGE)&&(m_tank[m_nTurn].m_nState > 1)){
			int x = GetTankCenterX(m_tank[m_nTurn]);
			int y = GetTankCenterY(m_tank[m_nTurn]);
			if (isMyTurn()){
				// Tank centre is in world units, so COOR converts it and the map offset moves it
				// to screen space. X subtracts m_nMapX while Y adds m_nMapY.
				x = COOR(x) - m_nMapX;
				y = COOR(y) + m_nMapY;
				if(getPlayStatus() == PLAY_TANK || view.isTutorial()){
					int iw = rm.GetBitmapWidth("fire_bg.png");
					int ih = rm.GetBitmapHeight("fire_bg.png");
					
					if (m_tank[m_nTurn].m_nDir > 0)
						rm.drawRotateAlpha(canvas, "fire_bg"+m_tank[m_nTurn].m_nType+".png", x - iw / 2, y - ih / 2, -m_tank[m_nTurn].m_nAngle, 170,0);
					else
						rm.drawRotateAlpha(canvas, "fire_bg"+m_tank[m_nTurn].m_nType+".png", x - iw / 2, y - ih / 2, m_tank[m_nTurn].m_nAngle + 180, 170,1);
					iw = rm.GetBitmapWidth("fire_arrow.png");
					ih = rm.GetBitmapHeight("fire_arrow.png");
					// The arrow angle is the fire angle plus the tank's body angle, so it follows
					// the tilt of the slope.
					int iangle = m_tank[m_nTurn].m_nFireAngle + m_tank[m_nTurn].m_nAngle;
					x = x + COOR(iw/2 * GetCos(iangle));
					y = y - COOR(iw/2 * GetSin(iangle));
					if (m_tank[m_nTurn].m_nDir > 0)
						rm.drawRotate(canvas, "fire_arrow.png", x - iw/2, y - ih/2, iangle,2);
					else
						rm.drawRotate(canvas, "fire_arrow.png", x - iw/2, y - ih/2, iangle,2);
				}
								
				// The touch guide is hidden when no aim drag is active, and also in tutorial
				// status 52.
				if ((m_nFireAngleDir !=0)&& !(m_bTutorial && (m_nPlayStatus == TUTORIAL_MESSAGE1))){
					
					//draw pos guide
					int iposx = m_nTouchStartX - rm.GetBitmapWidth("fire_guide.png") / 2;
					int iposy = m_nTouchStartY - rm.GetBitmapHeight("fire_guide.png") / 2;
					if (m_tank[m_nTurn].m_nDir < 0)
						rm.drawBitmap(canvas, "fire_guide.png", iposx, iposy,0);
					else
						rm.drawRotate(canvas, "fire_guide.png", iposx, iposy,180.0F);
					
					//draw touch pos
					iposx = m_nTouchX - rm.GetBitmapWidth("fire_touch.png") / 2;
					iposy = m_nTouchY - rm.GetBitmapHeight("fire_touch.png") / 2;
					
					rm.drawBitmap(canvas, "fire_touch.png", iposx, iposy,0);
				}
			}

		}
	}

	private void DrawTank(Canvas c, long passed) {
		int i;
		int sx, sy;

		// Only entries 0..9 are set, as a damped left/right offset; indexing past 9 reads 0, so
		// the state-7 shake stops moving once the tank's frame reaches 10.
		final int ShakeX[] = new int[20];
		ShakeX[0] = -5;
		ShakeX[1] = 5;
		ShakeX[2] = -3;
		ShakeX[3] = 3;
		ShakeX[4] = -5;
		ShakeX[5] = 5;
		ShakeX[6] = -3;
		ShakeX[7] = 3;
		ShakeX[8] = -1;
		ShakeX[9] = 1;

		if (m_boss.m_bMode) {
			if (m_boss.m_nState == 2) {
				if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
					mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0, false);
				} else if (m_boss.m_nNum == 7) {
					rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
					for (i = 1; i < m_nTankNum; i++) {
						if (m_tank[i].m_nState == 0) {
							mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 2, 0, 0);
						} else {
							mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
						}
					}
				} else {
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				}
				if (m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
					mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 0, 0, m_boss.m_nPetFrame);
				}
			} else if (m_boss.m_nState == 6) {
				if (m_nTurn == 4 && m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
					mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 2, 0, m_boss.m_nFrame);
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				} else {
					if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
						mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_boss.m_nFireParts, 0, m_boss.m_nFrame, false);
					} else if (m_boss.m_nNum == 7) {
						rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
						for (i = 1; i < m_nTankNum; i++) {
							if (m_tank[i].m_nState != 0) {
								if (m_nTurn == i) {
									mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 1, 0, m_boss.m_nFrame);
								} else {
									mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
								}
							}
						}
					} else {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_boss.m_nFireParts, 0, m_boss.m_nFrame);
					}
					if (m_boss.m_nNum == 4 && m_tank[4].m_nState != 0) {
						mSprite.DrawSprite(c, m_boss.m_nNum - 4 + 142, COOR(m_tank[4].m_nX) - m_nMapX, COOR(m_tank[4].m_nY) + m_nMapY, 0, 0, m_boss.m_nPetFrame);
					}
				}
				// Subtracting elapsed time and then adding 150 keeps the leftover, so a long frame
				// still advances at a 150 ms pace. At the last frame the boss returns to state 2
				// and its max frame is cleared.
				m_boss.m_nFrameTime -= passed;
				if (m_boss.m_nFrameTime <= 0) {
					m_boss.m_nFrameTime += 150;
					m_boss.m_nFrame++;
					if (m_boss.m_nFrame >= m_boss.m_nMaxFrame) {
						m_boss.m_nState = 2;
						m_boss.m_nMaxFrame = 0;
					}
				}
			} else if (m_boss.m_nState == 7) {
				if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
					mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0, false);
				} else if (m_boss.m_nNum == 7) {
					rm.drawBitmap(c, "play/boss7.png", COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0);
					for (i = 1; i < m_nTankNum; i++) {
						mSprite.DrawSprite(c, m_tank[i].m_nType, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, 0);
					}
				} else {
					mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 0, 0, 0);
				}
				m_boss.m_nFrameTime -= passed;
				if (m_boss.m_nFrameTime <= 0) {
					// Unlike state 6, the timer is reset to 150 rather than adding 150, so time
					// spent past zero is dropped and this animation can run slightly slower under
					// lag.
					m_boss.m_nFrameTime = 150;
					m_boss.m_nFrame++;
					if (m_boss.m_nFrame >= m_boss.m_nMaxFrame) {
						m_boss.m_nState = 2;
						m_boss.m_nMaxFrame = 0;
					}
				}
			}

			// A boss-side slot whose state is 0 and whose type lies in 133..141 (the boss sprite
			// range, boss number plus 133) is drawn as a boss part picked by slot index. For
			// example, with 4 tanks, slot 2 uses part 3 + 2 = 5 in the default case.
			for (i = 1; i < m_nTankNum; i++) {

				if (m_tank[i].m_nState == 0 && m_tank[i].m_nType >= 133 && m_tank[i].m_nType < 142) {
					if (m_boss.m_nNum == 0 || m_boss.m_nNum == 1 || m_boss.m_nNum == 6) {
						mSprite.DrawSpriteFlip(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_nTankNum - 1 + i, 0, 0, false);
					} else if (m_boss.m_nNum == 3) {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 4 + i, 0, 0);
					} else if (m_boss.m_nNum == 4) {
						// With boss 4 only slots 1..3 get a part; slot 4 is the pet drawn above
						// from sprite 142.
						if (i > 3)
							continue;
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, 3 + i, 0, 0);
					} else {
						mSprite.DrawSprite(c, m_boss.m_nNum + 133, COOR(m_boss.m_nX) - m_nMapX, COOR(m_boss.m_nY) + m_nMapY, m_nTankNum - 1 + i, 0, 0);
					}
					mSprite.DrawSprite(c, 213, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY - 60, 0, 0, m_tank[i].m_nFrame);
					m_tank[i].m_nFrameTime -= passed;
					if (m_tank[i].m_nFrameTime <= 0) {
						m_tank[i].m_nFrameTime += 150;
						m_tank[i].m_nFrame++;
						if (m_tank[i].m_nFrame >= 9) {
							m_tank[i].m_nFrame = 0;
						}
					}
				} else if (m_tank[i].m_nState == 1) {
					mSprite.DrawSprite(c, 212, COOR(m_tank[i].m_nX) - m_nMapX, COOR(m_tank[i].m_nY) + m_nMapY, 0, 0, m_tank[i].m_nFrame);
				}
			}
			// The target marker steps through six frames (0..5) mapped onto four images. Steps 3
			// and 4 are drawn at alpha 192, and the rest are drawn opaque.
			if (isMyTurn()) {
				final int nFrameTarget[] = new int[] { 0, 1, 2, 2, 1, 3 };
				int w, h;
				int frame = nFrameTarget[m_boss.m_nFrameTarget];
				w = rm.GetBitmapWidth("play/bossui_" + frame + ".png");
				h = rm.GetBitmapHeight("play/bossui_" + frame + ".png");
				for (i = 1; i < m_nTankNum; i++) {
					if (m_tank[i].m_nState != 0) {
						if (m_boss.m_nFrameTarget == 3 || m_boss.m_nFrameTarget == 4) {
							rm.drawBitmapAlpha(c, "play/bossui_" + frame + ".png", COOR(m_tank[i].m_nX) - m_nMapX - w / 2,
									COOR(m_tank[i].m_nY) + m_nMapY - h / 2, 192);
						} else {
							rm.drawBitmap(c, "play/bossui_" + frame + ".png", COOR(m_tank[i].m_nX) - m_nMapX - w / 2, COOR(m_tank[i].m_nY) + m_nMapY
									- h / 2, 0);
						}
					}
				}
				m_boss.m_nFrameTargetTime -= passed;
				if (m_boss.m_nFrameTargetTime <= 0) {
					m_boss.m_nFrameTargetTime += 150;
					m_boss.m_nFrameTarget++;
					if (m_boss.m_nFrameTarget > 5) {
						m_boss.m_nFrameTarget = 0;
					}
				}
			}
		}
		// Slot 0 is drawn in every mode; in boss mode slots above 0 are drawn only by the boss
		// branch above, so they are skipped here to avoid drawing them twice.
		for (i = 0; i < m_nTankNum; i++) {
			if ((m_boss.m_bMode && i > 0))
				continue;
			if (m_tank[i] != null && m_tank[i].m_nState != 0) {
				// hidden while the bomb effect plays over this tank
				if ((m_nTurn == i && m_nPlayStatus == PLAY_SHOW_EFFECT && m_nShowMode == SHOW_TELEPORT)
						&& (3 <= m_nEffectFrame && m_nEffectFrame <= 6))
					continue;
				// hidden while the tank change effect plays
				if ((m_nTurn == i || m_nChangeTank == i) && (m_nPlayStatus == PLAY_SHOW_EFFECT && m_nShowMode == SHOW_CHANGE)
						&& (3 <= m_nEffectFrame && m_nEffectFrame <= 6))
					continue;
				sx = COOR(m_tank[i].m_nX) - m_nMapX;
				sy = COOR(m_tank[i].m_nY) + m_nMapY + 5;
				mMatrix.reset();
				// A hidden enemy in game mode 3 is skipped completely, so it also gets no shield,
				// poison, EMP, name or HP bar.
				if (m_tank[i].m_nHide > 0 && m_nGameMode == 3 && m_nMyTeam != m_tank[i].m_nTeam) {
				} else if (m_tank[i].m_nType < 133) {
					// Types above 11 (and below 133) are drawn flat, without rotation. Types 0..11
					// rotate by the ground angle; when facing left they add 180 and pass the flip
					// flag.
					if (m_tank[i].m_nType > 11) {
						if (m_tank[i].m_nState == P_DYING) {
							mSprite.DrawSprite(c, 95, sx - 20, sy - 20, 0, 0, m_tank[i].m_nFrame);
						} else if (m_tank[i].m_nState == P_FIRE) {
							mSprite.DrawSprite(c, m_tank[i].m_nType, sx, sy, 2, 0, m_tank[i].m_nFrame);
						} else {
							mSprite.DrawSprite(c, m_tank[i].m_nType, sx, sy, 2, 0, 0);
						}
					} else if (m_tank[i].m_nState != 0) {
						if (m_tank[i].m_nState == 2) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 0, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 3) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 5, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 4) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 1, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == 5) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 3, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == P_FIRE) {
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, sx, sy, 2, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == P_SHOCK) {
							int shakeX = sx - (m_tank[i].m_nDir * ShakeX[m_tank[i].m_nFrame]);
							mSprite.DrawSpriteRotate(c, m_tank[i].m_nType, shakeX, sy, 4, 0, m_tank[i].m_nFrame, m_tank[i].m_nDir < 0 ? m_tank[i].m_nAngle + 180
									: m_tank[i].m_nAngle, m_tank[i].m_nDir >= 0);
						} else if (m_tank[i].m_nState == P_DYING) {
							mSprite.DrawSprite(c, 95, sx - 20, sy - 20, 0, 0, m_tank[i].m_nFrame);
						}
						if (m_tank[i].m_nIce > 0 && m_tank[i].m_nHp > 0) {
							int w, h;
							w = rm.GetBitmapWidth("bomb/ice.png");
							h = rm.GetBitmapHeight("bomb/ice.png");
							rm.drawBitmapAlpha(c, "bomb/ice.png", sx - w / 2, sy - h + 4, 170);
						}

						// 250 is the anger cap. Once a tank reaches it, the mega aura loops
						// through 8 frames at 100 ms each.
						if (m_tank[i].m_nAnger >= ANGER_MAX) {
							mSprite.DrawSprite(c, 96, sx, sy, 0, 0, m_tank[i].m_nMegaFrame);
							m_tank[i].m_nMegaFrameTime -= passed;
							if (m_tank[i].m_nMegaFrameTime <= 0) {
								m_tank[i].m_nMegaFrameTime += 100;
								m_tank[i].m_nMegaFrame++;
								if (m_tank[i].m_nMegaFrame >= 8) {
									m_tank[i].m_nMegaFrame = 0;
								}
							}
						}
					}
					if (m_tank[i].m_nShield > 0 || m_tank[i].m_nShieldCount > 0) {
						int w, h;
						if (m_tank[i].m_nShieldCount > 0) {
							// The shield count goes down toward 1, so the image index rises:
							// counts 20..17 pick image 0, and 4..1 pick image 4. A count above 20
							// gives a negative index.
							int nCount = (20 - m_tank[i].m_nShieldCount) / 4;
							w = rm.GetBitmapWidth("eff/eff_shield" + nCount + ".png");
							h = rm.GetBitmapHeight("eff/eff_shield" + nCount + ".png");
							rm.drawBitmap(c, "eff/eff_shield" + nCount + ".png", sx - w / 2, sy - h * 3 / 4, 0);

							// On the last shield count a non-absolute shield is cleared here, as
							// the draw itself ends it.
							if (m_tank[i].m_nShieldCount == 1 && !m_tank[i].m_bAbsShield) {
								m_tank[i].m_nShield = 0;
								m_tank[i].m_bUseShield = false;
							}
						} else {
							// Frame 3 draws nothing, which leaves a blank beat in the five-frame
							// cycle.
							if (m_tank[i].m_nShieldFrame == 0) {
								rm.drawBitmap(c, "eff/shield2.png", sx - 15, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 1) {
								rm.drawBitmap(c, "eff/shield1.png", sx - 30, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 2) {
								rm.drawBitmap(c, "eff/shield0.png", sx - 47, sy - 46, 0);
							} else if (m_tank[i].m_nShieldFrame == 4) {
								rm.drawBitmap(c, "eff/shield0.png", sx + 37, sy - 46, 1);
							} else if (m_tank[i].m_nShieldFrame == 5) {
								rm.drawBitmap(c, "eff/shield1.png", sx + 22, sy - 46, 1);
							}
							m_tank[i].m_nShieldFrameTime -= passed;
							if (m_tank[i].m_nShieldFrameTime <= 0) {
								m_tank[i].m_nShieldFrameTime += 150;
								m_tank[i].m_nShieldFrame++;
								if (m_tank[i].m_nShieldFrame >= 5) {
									m_tank[i].m_nShieldFrame = 0;
								}
							}
						}
					}
					if (m_tank[i].m_nPoisonCount > 0) {
						// The poison cycle has five frames, but only frames 0..2 draw, so frames 3
						// and 4 show nothing.
						if (m_tank[i].m_nPoisonFrame == 0) {
							rm.drawBitmap(c, "eff/poison2.png", sx - 22, sy - 155, 0);
						}
						if (m_tank[i].m_nPoisonFrame == 1) {
							rm.drawBitmap(c, "eff/poison1.png", sx - 20, sy - 175, 0);
						}
						if (m_tank[i].m_nPoisonFrame == 2) {
							rm.drawBitmap(c, "eff/poison0.png", sx - 18, sy - 165, 0);
						}
						m_tank[i].m_nPoisonFrameTime -= passed;
						if (m_tank[i].m_nPoisonFrameTime <= 0) {
							m_tank[i].m_nPoisonFrameTime += 220;
							m_tank[i].m_nPoisonFrame++;
							if (m_tank[i].m_nPoisonFrame >= 5) {
								m_tank[i].m_nPoisonFrame = 0;
							}
						}
					}
					if (m_tank[i].m_nEmp > 0) {
						int w, h;
						w = rm.GetBitmapWidth("eff/emp" + m_tank[i].m_nEmpFrame + ".png");
						h = rm.GetBitmapHeight("eff/emp" + m_tank[i].m_nEmpFrame + ".png");
						rm.drawBitmap(c, "eff/emp" + m_tank[i].m_nEmpFrame + ".png", sx - w / 2, sy - h + 4, 0);
						m_tank[i].m_nEmpFrameTime -= passed;
						if (m_tank[i].m_nEmpFrameTime <= 0) {
							m_tank[i].m_nEmpFrameTime += 150;
							m_tank[i].m_nEmpFrame++;
							if (m_tank[i].m_nEmpFrame >= 5) {
								m_tank[i].m_nEmpFrame = 0;
							}
						}
					}
					// Tanks in state 1 show no pet, HP bar, name or speech. The word timer below
					// also runs only here, so a state-1 tank never advances out of state 1 through
					// it.
					if (m_tank[i].m_nState != P_DYING) {
						// ペット
						if (m_tank[i].m_nPetNo > 0) {
							int petX = m_tank[i].m_nPetX - m_nMapX;
							int petY = m_tank[i].m_nPetY + m_nMapY;
							if (m_tank[i].m_nPetState == 2) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 0, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							} else if (m_tank[i].m_nPetState == 3) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 1, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							} else if (m_tank[i].m_nPetState == 4) {
								mSprite.DrawSpriteRotate(c, m_tank[i].m_nPetNo, petX, petY, 2, 0, m_tank[i].m_nPetFrame, 0, m_tank[i].m_nDir >= 0);
							}
							m_tank[i].m_nPetFrameTime -= passed;
							if (m_tank[i].m_nPetFrameTime <= 0) {
								m_tank[i].m_nPetFrameTime += 150;
								m_tank[i].m_nPetFrame++;
								if (m_tank[i].m_nPetFrame >= m_tank[i].m_nPetMaxFrame) {
									if (m_tank[i].m_nPetState == 4) {
										m_tank[i].m_nPetState = 2;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 0, 0);
									} else if (m_tank[i].m_nPetState == 2 && rm.Rand(100) < 30) {
										m_tank[i].m_nPetState = 3;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 1, 0);
									} else {
										m_tank[i].m_nPetState = 2;
										m_tank[i].m_nPetFrame = 0;
										m_tank[i].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[i].m_nPetNo, 0, 0);
									}
								}
							}
						}

						int w, h;
						w = rm.GetBitmapWidth("hp_bg.png");
						h = rm.GetBitmapHeight("hp_bg.png");
						int x = sx - w / 2;
						int y;
						// The HP bar sits above the tank's drawn height. For types 0..11 the
						// height comes from TANK_HEIGHT, and other types use a fixed height per
						// type. A type with no entry puts the bar at a fixed screen y of 60.
						if (m_tank[i].m_nType <= 11) {
							y = sy - TANK_HEIGHT[m_tank[i].m_nType] - h;
						} else if (m_tank[i].m_nType == 105) {
							y = sy - 36 - h;
						} else if (m_tank[i].m_nType == 104) {
							y = sy - 73 - h;
						} else if (m_tank[i].m_nType == 106) {
							y = sy - 53 - h;
						} else if (m_tank[i].m_nType == 107) {
							y = sy - 40 - h;
						} else if (m_tank[i].m_nType == 108) {
							y = sy - 71 - h;
						} else if (m_tank[i].m_nType == 109) {
							y = sy - 73 - h;
						} else if (m_tank[i].m_nType == 117) {
							y = sy - 47 - h;
						} else if (m_tank[i].m_nType == 110) {
							y = sy - 66 - h;
						} else if (m_tank[i].m_nType == 112) {
							y = sy - 65 - h;
						} else if (m_tank[i].m_nType == 113) {
							y = sy - 50 - h;
						} else if (m_tank[i].m_nType == 114) {
							y = sy - 68 - h;
						} else if (m_tank[i].m_nType == 115) {
							y = sy - 68 - h;
						} else {
							y = 60;
						}

						rm.drawBitmap(c, "hp_bg.png", x, y, 0);
						int nHp = m_tank[i].m_nHp;
						int nMaxHp = m_tank[i].m_nMaxHp;

						// Both values are clamped to at least 1, so a dead tank still shows a
						// sliver and a zero max HP cannot divide by zero. For example, with a
						// gauge 120 wide, HP 30 of 60 gives 60 * 30 / 60 = 30 pixels.
						if (nHp < 1) {
							nHp = 1;
						}
						if (nMaxHp < 1) {
							nMaxHp = 1;
						}
						int nValue = (rm.GetBitmapWidth("hp_gauge.png") / 2) * nHp / nMaxHp;
						if (nValue > 0) {
							rm.drawBitmap(c, "hp_gauge.png", x + 3, y + 3, 0, 0, nValue, 6);
						}
						// The anger bar uses the right half of hp_gauge.png, starting at source x
						// 58. With a gauge 120 wide, anger 125 gives 60 * 125 / 250 = 30 pixels.
						nValue = (rm.GetBitmapWidth("hp_gauge.png") / 2) * (m_tank[i].m_nAnger) / ANGER_MAX;
						if (nValue > 0) {
							// The anger term counts draws, so at full anger the white flash
							// switches every two draws.
							if (m_tank[i].m_nAnger >= ANGER_MAX && m_nAngerTerm / 2 % 2 == 1) {
								rm.drawRectAlpha(x + 2, y + 10, 60, 8, 255, 255, 255, 255);
							}
							rm.drawBitmap(c, "hp_gauge.png", x + 3, y + 11, 58, 0, nValue, 6);
							m_nAngerTerm++;
						}
						y -= 24;

						if (m_nGameMode == 3) {
							if (i != m_nMyTurn) {
								view.getGameMode();
							}

							if (m_player[i].m_nHoching > 0) {
								if (m_nHoching == 0) {
									if (view.getGameMode() == 0 || i == m_nMyTurn)
										rm.draw("common/grade/" + m_player[i].m_nUserGrade + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
								} else {
									rm.draw("common/hoching/" + (m_player[i].m_nHoching - 1) + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
								}
							} else {
								if (view.getGameMode() == 0 || i == m_nMyTurn)
									rm.draw("common/grade/" + m_player[i % 2].m_nUserGrade + ".png", x - 37, y + 8, 0, 0.8f, 0, 1);
							}
							rm.drawString(c, m_tank[i].m_sName, x + 2, y + 1, 0, Color.BLACK, 20);
							// Names are white for the viewer's own team and red for the other
							// team, with a black copy offset one pixel as a shadow.
							if (m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam) {
								rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.WHITE, 20);
							} else {
								rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.RED, 20);
							}
						} else {
							rm.drawString(c, m_tank[i].m_sName, x + 2, y + 1, 0, Color.BLACK, 20);
							rm.drawString(c, m_tank[i].m_sName, x + 1, y, 0, Color.WHITE, 20);
						}

						if (m_nTurn == i) {
							y -= 28;
							mSprite.DrawSprite(null, 300, sx, y + 20, 0, 0, m_nGiCursorFrame);
							m_nGiCursorTime -= passed;
							if (m_nGiCursorTime <= 0) {
								// Resetting the timer to 60 drops any overshoot. The cursor frame
								// may equal the max frame before it wraps to 0.
								m_nGiCursorTime = 60;
								m_nGiCursorFrame++;
								if (m_nGiCursorFrame > m_nGiCursorMaxFrame) {
									m_nGiCursorFrame = 0;
								}
							}
						}

						if (m_tank[i].m_nWordType > -1 && m_tank[i].m_nWordCount > 0) {
							// The word index is the type times 10 plus the word, so type 3, word 7
							// gives 37. Indexes 37, 38 and 46 are always drawn on a single line.
							int nWord = m_tank[i].m_nWordType * 10 + m_tank[i].m_nWord;
							w = rm.GetBitmapWidth("word_bg.png");
							if (m_tank[i].m_nDir > 0) {
								x = sx - 20;
								y = sy - 120;
								rm.drawBitmap(c, "word_bg.png", x, y, 0);
							} else {
								x = sx - w - 20;
								y = sy - 120;
								rm.drawBitmap(c, "word_bg.png", x, y, 1);
							}
							if (nWord == 37 || nWord == 38 || nWord == 46) {
								rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
							} else {
								// Words longer than five characters are split at the first space
								// onto two lines. A leading space (pos 0) or no space keeps the
								// word on one line.
								if (sWords[nWord].length() > 5) {
									int pos;
									pos = sWords[nWord].indexOf((char) 32);
									if (pos > 0) {
										rm.drawString(c, sWords[nWord].substring(0, pos), x + w / 2, y + 8, 1, Color.BLACK, 18);
										rm.drawString(c, sWords[nWord].substring(pos + 1), x + w / 2, y + 30, 1, Color.BLACK, 18);
									} else {
										rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
									}
								} else {
									rm.drawString(c, sWords[nWord], x + w / 2, y + 18, 1, Color.BLACK, 18);
								}
							}
						}
						// When the count passes its max, the speech ends. A state-1 tank is then
						// moved to state 0 with 13 frames.
						m_tank[i].m_nWordFrameTime -= passed;
						if (m_tank[i].m_nWordFrameTime <= 0) {
							m_tank[i].m_nWordFrameTime += 100;
							m_tank[i].m_nWordCount++;
							if (m_tank[i].m_nWordCount > m_tank[i].m_nWordCountMax) {
								m_tank[i].m_nWordType = -1;
								if (m_tank[i].m_nState == 1) {
									m_tank[i].m_nFrame = 0;
									m_tank[i].m_nMaxFrame = 13;
									m_tank[i].m_nState = 0;
								}
							}
						}
					}
				}
			}
		}

		// Every 3000 ms this switches between showing the grade and showing the title for players
		// who have a title.
		m_nHochingTime -= passed;
		if (m_nHochingTime <= 0) {
			m_nHochingTime += 3000;
			m_nHoching = m_nHoching == 0 ? 1 : 0;
		}
	}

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
			srcY = COOR(m_nTraceY[j])+m_nMapY;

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

		if(m_nPlayEffect == EFF_LASER_DROP){
			//レーザーだけ描画
			w = (rm.GetBitmapWidth("eff/laser0.png"));
			h = (rm.GetBitmapHeight("eff/laser0.png"));
			srcX = COOR(m_nDropX)-m_nMapX;
			srcY = (m_nMapY+m_nDropY)-h;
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
			if(m_bomb[i].m_nState == BS_DROP){
				SMOKE = 80;
			}
			for(k = 0; k < m_bomb[i].m_Smoke.length; k++){
				// A smoke kind of zero or less skips all smoke for this bomb.
				if(SMOKE <= 0) break;
				if(m_bomb[i].m_Smoke[k].m_nState < 0) continue;
				if((m_nBombType == BOMB_DROP || (m_nUseItem == ITEM_EMP || m_nUseItem == ITEM_TELEPORT)) && m_bomb[i].m_nState == BS_FLY){
					SMOKE = 79;
				}

				srcX = m_bomb[i].m_Smoke[k].m_nX-m_nMapX;
				srcY = m_bomb[i].m_Smoke[k].m_nY+m_nMapY;

				mSprite.DrawSprite(canvas, SMOKE, srcX, srcY, m_bomb[i].m_Smoke[k].m_nState, 0, m_bomb[i].m_Smoke[k].m_nFrame);
			}
			if(m_bomb[i].m_nState == BS_FLY){
				srcX = (COOR(m_bomb[i].m_nX)-m_nMapX);
				srcY = (COOR(m_bomb[i].m_nY)+m_nMapY);
				if(m_bomb[i].m_nCnt > 0){
					if(m_nBombId == 15){
						w = (rm.GetBitmapWidth("bomb/bomb14_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb14_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = COOR(m_bomb[i].m_nY)+m_nMapY;

						// A positive speed draws the image unflipped with the angle negated;
						// otherwise it is drawn flipped with the angle as is, so the bomb faces
						// its direction of travel.
						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb14_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb14_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}else if(m_nBombId == 18){
						w = (rm.GetBitmapWidth("bomb/bomb18_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb18_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = COOR(m_bomb[i].m_nY)+m_nMapY;

						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb18_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb18_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}else if(m_nBombId >= 10 && m_nBombId <= 13){
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = COOR(m_bomb[i].m_nY)+m_nMapY;

						w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+0+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+0+".png"));

						rm.draw("bomb/bomb"+m_nBombId+"_"+0+".png", srcX-w/2, srcY-h/2, 0, m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nFrameAngle, 1f);
					}else{
						w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
						h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
						srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
						srcY = COOR(m_bomb[i].m_nY)+m_nMapY;

						if(m_nBombId == 2){
							rm.drawBitmap(canvas, "bomb/bomb2_bg.png", srcX-w/2, srcY-h/2, 0, 0, 50, 50);
						}else if(m_nBombId == 3){
							rm.drawBitmap(canvas, "bomb/bomb3_bg.png", srcX-w/2, srcY-h/2, 0, 0, 50, 50);
						}

						if(GetSpeed(m_bomb[i]) > 0){
							rm.draw("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0, m_bomb[i].m_nZoom/100.0f, -m_bomb[i].m_nAngle, 1f);
						}else{
							rm.draw("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 1, m_bomb[i].m_nZoom/100.0f, m_bomb[i].m_nAngle, 1f);
						}
					}

					// The power effect is a strip of 5 frames; w is one frame wide and the frame
					// index wraps from 4 back to 0 on every draw.
					if(m_nUseItem == ITEM_POWER||m_nUseItem == ITEM_DOUBLE_POWER||m_tank[m_nTurn].m_bTeamPower){
						w = (rm.GetBitmapWidth("eff/item_power.png")/5);
						h = (rm.GetBitmapHeight("eff/item_power.png"));
						rm.drawBitmap(canvas, "eff/item_power.png", srcX-w/2, (srcY-h/2), m_nItemPowerFrame*w, 0, w, h);
						m_nItemPowerFrame++;
						if(m_nItemPowerFrame > 4) m_nItemPowerFrame = 0;
					}
				}
			}else if(m_bomb[i].m_nState == BS_EXPLODE){
				//爆発をｱﾆﾒｰｼｮﾝ

				srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
				srcY = COOR(m_bomb[i].m_nY)+m_nMapY;
				if(m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE){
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
			}else if(m_bomb[i].m_nState == BS_DROP){
				if(m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE){
					w = (rm.GetBitmapWidth("bomb/bomb_drop"+m_bomb[i].m_nFrame+".png"));
					h = (rm.GetBitmapHeight("bomb/bomb_drop"+m_bomb[i].m_nFrame+".png"));
				}else{
					w = (rm.GetBitmapWidth("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
					h = (rm.GetBitmapHeight("bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png"));
				}

				srcX = COOR(m_bomb[i].m_nX)-m_nMapX;
				srcY = COOR(m_bomb[i].m_nY)+m_nMapY;

				// The zoom is a percentage, e.g. a 40 px image at zoom 150 gives w = 60, used only
				// to center the drawing.
				w = w*m_bomb[i].m_nZoom/100;
				h = h*m_bomb[i].m_nZoom/100;

				if(m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE){
					rm.drawRotate(canvas, "bomb/bomb_drop"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0.0f, 0);
				}else{
					rm.drawRotate(canvas, "bomb/bomb"+m_nBombId+"_"+m_bomb[i].m_nFrame+".png", srcX-w/2, srcY-h/2, 0.0f, 0);
				}
			}
		}

		for(i = 0; i < m_nTankNum; i++){
			if(m_tank[i].m_nState == P_SHOCK && m_nHitCount > 0){
				//	hit judge
				for(j = 0; j < m_nHitCount; j++){
					srcX = COOR(m_tank[i].m_nX)-m_nMapX;
					srcY = COOR(m_tank[i].m_nY)+m_nMapY-30;
					w = (rm.GetBitmapWidth("play/judge"+m_nHitJudge[j]+".png"));
					rm.draw("play/judge"+m_nHitJudge[j]+".png", srcX-w/2, srcY-j*15, 0, (float) m_nHitScale[j], 0, (float) m_nHitAlpha[j]);
					// Frames 0 to 2 pop the scale 0.2, 1.2, 1.0; from frame 6 alpha drops 0.2 each
					// step until it reaches 0, and after frame 9 the entry stops updating.
					if(m_nHitFrame[j] < HIT_MAXFRAME){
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
							m_lHitTime[j] = HIT_TIME;
						}
					}
				}
			}

			// The damage number is shown only while the tank's state-7 animation is before its
			// last frame.
			if(m_tank[i].m_nState == P_SHOCK && m_tank[i].m_nFrame < m_tank[i].m_nMaxFrame-1){
				srcX = COOR(m_tank[i].m_nX)-m_nMapX;
				srcY = COOR(m_tank[i].m_nY)+m_nMapY-30-45+m_nDamageY;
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
				int digit = 0;
				srcX += len/2;
				// A damage of 0 draws no digits, only the minus sign, though DamageLen still
				// reserves 20 px for it.
				while(n > 0){
					digit = n%10;
					w = (rm.GetBitmapWidth("eff/dm"+digit+".png"));
					h = (rm.GetBitmapHeight("eff/dm"+digit+".png"));
					if(zoom == 2){
						w *= 2;
						h *= 2;
					}
					srcX -= w;
					if(zoom == 2){
						rm.draw("eff/dm"+digit+".png", srcX, srcY, 0, 2.0f, 0, (float) m_nDamageAlpha);
					}else{
						rm.DrawImage("eff/dm"+digit+".png", srcX, srcY);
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
				srcX = m_flame[i].m_nX-m_nMapX;
				srcY = m_flame[i].m_nY+m_nMapY;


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

	/**
	 * Draws one frame of the current play effect, chosen by m_nPlayEffect, and advances the effect
	 * animation clock by dwTime. Codes 0 and 103 draw nothing and leave the clock untouched.
	 */
	void DrawEffect(Canvas c, long dwTime) {

		// Table of sprite action indexes, keyed by effect code. Entries not set stay 0, and the
		// array length of 26 is the bound checked by the final branch below.
		int[] eff = new int[26];
		eff[5] = 2;
		eff[6] = 1;
		eff[7] = 2;
		eff[8] = 2;
		eff[9] = 2;
		eff[10] = 1;
		eff[12] = 1;
		eff[13] = 1;
		eff[14] = 1;
		eff[15] = 1;
		eff[16] = 2;
		eff[17] = 2;
		eff[18] = 1;
		eff[19] = 2;
		eff[20] = 2;
		eff[21] = 2;
		eff[23] = 1;

		if (m_nPlayEffect == EFF_NOTHING || m_nPlayEffect == EFF_LASER_DROP)
			return;

		int x,y,w,h;

		// --- draw drop-gun ---
		if (m_nPlayEffect == EFF_BOMB_DROP || m_nPlayEffect == EFF_ITEM_DROP) {
			w = rm.GetBitmapWidth("play/bomb_ship" + m_nDropFrame + ".png");
			h = rm.GetBitmapHeight("play/bomb_ship" + m_nDropFrame + ".png");
			// Only the horizontal position goes through COOR. The vertical position m_nDropFlyY is
			// used directly and is shifted by +m_nMapY, while x is shifted by -m_nMapX.
			x = COOR(m_nDropFlyX) - m_nMapX - w / 2;
			y = m_nDropFlyY + m_nMapY - h / 2;
			// A negative fly direction passes flag 0 and any other direction passes 1, so
			// direction 0 is drawn the same as a positive direction.
			rm.drawBitmap(c, "play/bomb_ship" + m_nDropFrame + ".png",
					x, y, m_nDropFlyDir < 0 ? 0 : 1);
			// The ship alternates between bomb_ship0 and bomb_ship1 once per drawn frame, not on
			// the 200 ms effect clock.
			if (++m_nDropFrame > 1)
				m_nDropFrame = 0;
		} else if (m_nPlayEffect == EFF_TEAM_POWER || m_nPlayEffect == EFF_TEAM_HEAL
				|| m_nPlayEffect == EFF_TEAM_SHIELD) {
			// effect on every living tank of the current team
			for (int i = 0; i < m_nTankNum; i++) {
				// m_nState 0 marks a tank that is skipped, so only tanks of the turn tank's team
				// with a non-zero state get the effect.
				if (m_tank[i].m_nTeam == m_tank[this.m_nTurn].m_nTeam
						&& m_tank[i].m_nState != 0) {
					x = COOR(m_tank[i].m_nX) - m_nMapX;
					y = COOR(m_tank[i].m_nY) + m_nMapY;
					mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
							m_nEffectFrame);
					w = rm.GetBitmapWidth("eff/item"
							+ m_nPlayEffect + ".png");
					h = rm.GetBitmapHeight("eff/item"
							+ m_nPlayEffect + ".png");
					rm.drawBitmap(null, "eff/item"
							+ m_nPlayEffect + ".png", x - w / 2, y - 20 - m_nEffectFrame
							* 10, 0);
				}
			}
		} else if (m_nPlayEffect == EFF_VAMPIRE) {    // Vampire effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			// Step 0 shows the common item pick-up animation. Any other step shows the item's own
			// follow-up animation.
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// The vampire animation loops over five images, vampire0 to vampire4, because the
				// frame number is taken modulo 5.
				w = rm.GetBitmapWidth("eff/vampire" + m_nEffectFrame % 5 + ".png");
				h = rm.GetBitmapHeight("eff/vampire" + m_nEffectFrame % 5 + ".png");
				rm.drawBitmap(c, "eff/vampire" + m_nEffectFrame % 5 + ".png", 
						x - w / 2, y - h + 4, 0);
			}
		} else if (m_nPlayEffect == EFF_LOCKON) { // lock-on effect on the item's target tank
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// The lock-on brackets are drawn on m_nUseItemTank, not on the tank whose turn it
				// is.
				x = COOR(m_tank[m_nUseItemTank].m_nX) - m_nMapX;
				y = COOR(m_tank[m_nUseItemTank].m_nY) + m_nMapY;
				
				w = rm.GetBitmapWidth("eff/lockon0.png");
				h = rm.GetBitmapHeight("eff/lockon0.png");
				rm.drawBitmap(c, "eff/lockon0.png", 
						x - w / 2, y - h + 4, 0);

				// Every bracket moves 3 px per frame toward the tank's centre, so the brackets
				// close in as the effect plays.
				int dist = m_nEffectFrame * 3;

				//left ----- up right down
				rm.drawBitmap(c, "eff/lockon2.png",
						x - 6, y - 34 - 46 + dist, 0);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6 - 41 + 8 + dist, y - 34 - 7, 90.0f);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6, y - 34 + 46 - 23 - dist, 180.0f);
				rm.drawRotate(c, "eff/lockon2.png",
						x - 6 + 41 - 10 - dist, y - 34 - 7, 270.0f);

				// left-up -----right-up -----right-down -----left-down
				rm.drawBitmap(c, "eff/lockon1.png",
						x - 66 + dist, y - 34 - 63 + dist, 0);
				rm.drawRotate(c, "eff/lockon1.png",
						x - 66 + dist, y - 34 + 44 - 22 - dist, 90.0f);
				rm.drawRotate(c, "eff/lockon1.png",
						x + 29 - dist, y - 34 + 44 - 22 - dist, 180.0f);
				rm.drawRotate(c, "eff/lockon1.png",
						x + 29 - dist, y - 34 - 63 + dist, 270.0f);
			}
		} else if (m_nPlayEffect == EFF_CHANGE || m_nPlayEffect == EFF_TELEPORT) { // Teleport
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			if (m_nEffectStep == 0) {
				mSprite.DrawSprite(null, 130, x, y, eff[m_nPlayEffect], 0,
						m_nEffectFrame);
				w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
				h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
				rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png", 
						x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
			} else {
				// Frames 6 to 9 repeat the sequence of frames 0 to 3. Frames 4, 5 and 10 and above
				// draw no teleport image.
				if (m_nEffectFrame == 0 || m_nEffectFrame == 6) {
					w = rm.GetBitmapWidth("eff/teleport0.png");
					h = rm.GetBitmapHeight("eff/teleport0.png");
					rm.drawBitmap(c, "eff/teleport0.png", 
							x - w / 2 , y - h + 4, 0);
				} else if (m_nEffectFrame == 1 || m_nEffectFrame == 7) {
					w = rm.GetBitmapWidth("eff/teleport1.png");
					h = rm.GetBitmapHeight("eff/teleport1.png");
					rm.drawBitmap(c, "eff/teleport1.png", 
							x - w / 2, y - h + 4, 0);
				} else if (m_nEffectFrame == 2 || m_nEffectFrame == 8) {
					w = rm.GetBitmapWidth("eff/teleport2.png");
					h = rm.GetBitmapHeight("eff/teleport2.png");
					rm.drawBitmap(c, "eff/teleport2.png", 
							x - w / 2, y - h + 4, 0);
				} else if (m_nEffectFrame == 3 || m_nEffectFrame == 9) {
					w = rm.GetBitmapWidth("eff/teleport2.png");
					h = rm.GetBitmapHeight("eff/teleport2.png");
					rm.drawBitmapAlpha(c, "eff/teleport2.png", 
							x - w / 2, y - h + 4, 127);
				}

				// Only effect 20 also animates a second tank. A negative m_nChangeTank means there
				// is none.
				if (m_nPlayEffect == EFF_CHANGE && m_nChangeTank >= 0) {
					x = COOR(m_tank[m_nChangeTank].m_nX) - m_nMapX;
					y = COOR(m_tank[m_nChangeTank].m_nY) + m_nMapY;
					if (m_nEffectFrame == 0 || m_nEffectFrame == 6) {
						w = rm.GetBitmapWidth("eff/teleport0.png");
						h = rm.GetBitmapHeight("eff/teleport0.png");
						rm.drawBitmap(c, "eff/teleport0.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 1 || m_nEffectFrame == 7) {
						w = rm.GetBitmapWidth("eff/teleport1.png");
						h = rm.GetBitmapHeight("eff/teleport1.png");
						rm.drawBitmap(c, "eff/teleport1.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 2 || m_nEffectFrame == 8) {
						w = rm.GetBitmapWidth("eff/teleport2.png");
						h = rm.GetBitmapHeight("eff/teleport2.png");
						rm.drawBitmap(c, "eff/teleport2.png", 
								x - w / 2, y - h + 4, 0);
					} else if (m_nEffectFrame == 3 || m_nEffectFrame == 9) {
						w = rm.GetBitmapWidth("eff/teleport2.png");
						h = rm.GetBitmapHeight("eff/teleport2.png");
						rm.drawBitmapAlpha(c, "eff/teleport2.png", 
								x - w / 2, y - h + 4, 127);
					}
				}
			}
		} else if (m_nPlayEffect == EFF_PET_SKILL) { // Pet skill effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;

			// The pet skill uses action eff[1], which is 0 because that entry is never set.
			mSprite.DrawSprite(null, 130, x, y, eff[1], 0, m_nEffectFrame);

			x = m_tank[m_nTurn].m_nPetX - m_nMapX;
			y = m_tank[m_nTurn].m_nPetY + m_nMapY;

			// Pet numbers are offset by 200 to get the skill image number. For example, pet 203
			// uses play/skill/3.png.
			int skillno = m_tank[m_nTurn].m_nPetNo - 200;
			w = rm.GetBitmapWidth("play/skill/" + skillno + ".png");
			h = rm.GetBitmapHeight("play/skill/" + skillno + ".png");
			rm.drawBitmapAlpha(null, "play/skill/" + skillno
					+ ".png", x - w / 2, y - 45 + m_nEffectY,
					m_nEffectAlpha);

			// The skill image eases in by dividing its offset by 1.2 per drawn frame. The result
			// is truncated to an int, so an offset of 5 becomes 4, then 3, 2 and 1, and it stops
			// at 1.
			if (m_nEffectY > 1)
				m_nEffectY /= 1.2;

			// From frame 7 on the image fades by 40 alpha per drawn frame and is clamped at 0.
			if (m_nEffectFrame >= 7 && m_nEffectAlpha > 0) {
				m_nEffectAlpha -= 40;
				if (m_nEffectAlpha < 0)
					m_nEffectAlpha = 0;
			}

		} else if (m_nPlayEffect == EFF_CARD_EFFECT) { // show boss skill card with effect
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY - 50;

			if (m_nEffectFrame >= 4 && m_nEffectFrame < 15) {
				if (m_tank[m_nTurn].m_nBossCard >= 0) {
					rm.drawBitmap(null, "boss/card"
							+ (m_tank[m_nTurn].m_nBossCard + 1) + ".png", x - 140, y
							- 200, 0);
				}
			} else if (m_nEffectFrame >= 15 && m_nEffectFrame < 19) {
				if (m_tank[m_nTurn].m_nBossCard >= 0) {
					rm.drawBitmapAlpha(null, "boss/card"
							+ (m_tank[m_nTurn].m_nBossCard + 1) + ".png", x
							- 140, y - 200, 255 - (m_nEffectFrame - 10) * 64);
				}
			}

			if (m_nEffectFrame < 9) {
				mSprite.DrawSprite(null, 301, x, y, 0, 0, m_nEffectFrame);
			} else if (m_nEffectFrame >= 15) {
				// Boss card skills below 7 map to sprite action skill - 1, while skills of 7 and
				// above use their own number.
				if (m_nBossCardSkill >= 7) {
					mSprite.DrawSprite(null, 301, x, y, m_nBossCardSkill, 0,
							m_nEffectFrame - 15);
				} else {
					mSprite.DrawSprite(null, 301, x, y, m_nBossCardSkill - 1,
							0, m_nEffectFrame - 15);
				}
			}
		} else if (m_nPlayEffect < 26) {
			x = COOR(m_tank[m_nTurn].m_nX) - m_nMapX;
			y = COOR(m_tank[m_nTurn].m_nY) + m_nMapY;
			mSprite.DrawSprite(null, 130, x, y, eff[3], 0, m_nEffectFrame);
			w = rm.GetBitmapWidth("eff/item" + m_nPlayEffect + ".png");
			h = rm.GetBitmapHeight("eff/item" + m_nPlayEffect + ".png");
			rm.drawBitmap(null, "eff/item" + m_nPlayEffect + ".png",
					x - w / 2, y - 20 - m_nEffectFrame * 10, 0);
		}

		// Each 200 ms of accumulated time advances the effect by exactly one frame. Adding 200
		// back instead of resetting carries any leftover time, but a single call advances at most
		// one frame even when dwTime is larger than 200.
		m_nEffectTime -= dwTime;
		if (m_nEffectTime <= 0) {
			m_nEffectTime += 200;
			m_nEffectFrame++;
		}
	}

	/**
	 * Draws the in-play HUD over the map: scroll buttons, power and move gauges, wind, turn timer,
	 * mini map, hell gauge, tank markers, bomb and item slots, boss HP bars and the mission text.
	 * Returns at once when m_bShowGI is false. It also ticks the m_nBombChange and m_nItemChange
	 * animations down by one per call.
	 */
	void DrawGI( Canvas g, long passedTime )
	{
		if( !m_bShowGI ) return;

		int tx = 0; int ty = 0; int tw = 0; int th = 0;
		Rect rectTank = new Rect();
		Rect rectGI = new Rect();

		// scroll buttons
		tw = rm.GetBitmapWidth("scroll_btn.png");
		th = rm.GetBitmapHeight("scroll_btn.png");

		rm.drawBitmap(g, "scroll_btn.png", 3,(m_nH-th)/2,0);
		rm.drawRotate( g, "scroll_btn.png", m_nW-tw-3,(m_nH-th)/2,180);
		rm.drawRotate( g, "scroll_btn.png", (m_nW-tw)/2,2-tw/2,270);
		rm.drawRotate( g, "scroll_btn.png", (m_nW-tw)/2,m_nH-8-tw-tw/2,90);		
		
		// && binds tighter than ||, so the tutorial shows these gauges even when it is not the
		// player's turn.
		if( isMyTurn() && ( getPlayStatus() == PLAY_TANK || m_nPlayEffect !=EFF_NOTHING ) || view.isTutorial()){
			// rectTank is a 60x60 box standing on the tank's screen position. Gauges and buttons
			// it overlaps switch to their "_a" or translucent look so the tank stays visible.
			rectTank.left = COOR(m_tank[m_nTurn].m_nX)-m_nMapX-30;
			rectTank.right = rectTank.left+60;
			rectTank.bottom = COOR(m_tank[m_nTurn].m_nY)+m_nMapY;
			rectTank.top = rectTank.bottom-60;

			if( m_nFireStatus == FIRE_CONTROL_POWER ){
				tw = rm.GetBitmapWidth("power_gauge1.png");
				th = rm.GetBitmapHeight("power_gauge1.png");
				rm.drawBitmap( g, "power_gauge1.png", (m_nW-tw)/2, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("power_gauge0.png");
				th = rm.GetBitmapHeight("power_gauge0.png");
				rectGI.left = (800 - tw) / 2;
				rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;

				// Rect.intersect shrinks rectGI to the overlap when it returns true. Later tests
				// against rectTank then use that smaller rect, not the gauge bounds.
				if (rectGI.intersect(rectTank)) 
					rm.drawBitmap( g, "power_gauge_a.png", (m_nW-tw)/2, 356-th/2,0);
				else rm.drawBitmap( g, "power_gauge0.png", (m_nW-tw)/2, 356-th/2,0);
			}			
			// power gauge 
			if( m_tank[m_nTurn].m_nFindPower > 0 ){
				tw = rm.GetBitmapWidth("power_gauge2.png");
				// Power values map onto a 92-step scale of the bar width. With a 184 px bar and
				// power 46, 92 px are drawn.
				int ww = tw*m_tank[m_nTurn].m_nFindPower/POWER_MAX;
				th = rm.GetBitmapHeight("power_gauge2.png");
				rm.drawBitmap( g, "power_gauge2.png",m_nW/2-86,336,0,th/2,ww,th/2);
			}
			if( m_tank[m_nTurn].m_nAttackPower > 0 ){
				tw = rm.GetBitmapWidth("power_gauge2.png");
				int ww = tw*m_tank[m_nTurn].m_nAttackPower/POWER_MAX;
				th = rm.GetBitmapHeight("power_gauge2.png");
				rm.drawBitmap( g, "power_gauge2.png",m_nW/2-86,336,0,0,ww,th/2);
			}

			int xx = 0 ;
			tw = rm.GetBitmapWidth("power_gauge4.png");
			th = rm.GetBitmapHeight("power_gauge4.png");				
			xx = rm.GetBitmapWidth("power_gauge2.png");
			xx = xx*m_tank[m_nTurn].m_nLastPower/POWER_MAX;

			// rectGI here is whatever the last branch left it as. When m_nFireStatus is 1 it was
			// never set, so it is still empty and this test is false.
			if(rectGI.intersect(rectTank))
				rm.drawBitmap( g, "power_gauge4_a.png",m_nW/2-95+xx,340-th,0);
			else rm.drawBitmap( g, "power_gauge4.png",m_nW/2-95+xx,340-th,0);

			// move gauge
			if( m_tank[m_nTurn].m_nType < 12 ){
				th = rm.GetBitmapHeight("power_gauge3.png");
				int ox =  rm.GetBitmapWidth("power_gauge3.png");
				// The move bar shrinks as m_nMove falls. TANK_MOVE holds the full move budget for
				// each tank type 0..11, so a type-0 tank at 110000 shows half its bar. Types 12
				// and up have no entry, which is why the check above skips them.
				ox = ox*m_tank[m_nTurn].m_nMove/TANK_MOVE[m_tank[m_nTurn].m_nType];
				if(rectGI.intersect(rectTank))
					rm.drawBitmap( g, "power_gauge3_a.png",m_nW/2-86,369,0,0,ox,th);
				else rm.drawBitmap( g, "power_gauge3.png",m_nW/2-86,369,0,0,ox,th);
			}

			if((m_nTouchAction == 0 || m_nTouchAction == 2) && 
					(rm.PointInRect(128,295,78,90,view.m_nStartX,view.m_nStartY )||
					 rm.PointInRect(170,385,36,25,view.m_nStartX,view.m_nStartY ))){// Touch tai nut Left
				tw = rm.GetBitmapWidth("move_btn_left1.png");
				th = rm.GetBitmapHeight("move_btn_left1.png");
				rm.drawBitmap( null, "move_btn_left1.png", 186-tw/2-16, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("move_btn_left0.png");			
				th = rm.GetBitmapHeight("move_btn_left0.png");
				rectGI.left = 186 - tw / 2; rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;
				if(rectGI.intersect(rectTank))
					rm.drawBitmapAlpha(null, "move_btn_left0.png", 186-tw/2-16, 356-th/2,190);
				else rm.drawBitmap( null, "move_btn_left0.png", 186-tw/2-16, 356-th/2,0);
			}
			// tw is not re-read in this branch. It still holds the width from the left-button
			// branch.
			if((m_nTouchAction == 0 || m_nTouchAction == 2) && rm.PointInRect(595,295,78,115,view.m_nStartX,view.m_nStartY )){// Touch tai nut Right
				th = rm.GetBitmapHeight("move_btn_right1.png");
				rm.drawBitmap( null, "move_btn_right1.png", 617-tw/2+10, 356-th/2,0);
			} else {
				tw = rm.GetBitmapWidth("move_btn_right0.png");	
				th = rm.GetBitmapHeight("move_btn_right0.png");
				rectGI.left = 617 - tw / 2; rectGI.top = 356 - th / 2; rectGI.right = rectGI.left + tw; rectGI.bottom = rectGI.top + th;
				if (rectGI.intersect(rectTank))
					rm.drawBitmapAlpha( null, "move_btn_right0.png", 617-tw/2+10, 356-th/2,190);
				else rm.drawBitmap( null, "move_btn_right0.png", 617-tw/2+10, 356-th/2,0);
			}		
		}

		if( view.ButtonTouched(1,1,55,45,m_nTouchX,m_nTouchY )){
			//Touch tai Pause
			rm.drawBitmap(g, "pause1.png", 5,5,0);
		} else rm.drawBitmap(g, "pause0.png", 5,5,0);

		// Draw Wind Gauge
		rm.drawBitmap(g, "wind_bg.png", 57,2,0);
		int tx1, ty1, d;
		if( m_nWind > 0 ){
			tx1 = 71; ty1 = 9; d = 37;

			// The arrow at m_nWindCursor is highlighted only when there are at least two arrows.
			// Positive wind steps right from x=71 and negative wind steps left from x=182, 37 px
			// per arrow.
			for( int i = 0 ; i < m_nWind ; i ++ ){
				if( Math.abs(m_nWind) > 1 && i == m_nWindCursor ){
					rm.drawBitmap(g, "wind_arrow1.png", tx1 + i*d, ty1, 0);
				} else rm.drawBitmap(g, "wind_arrow0.png", tx1 + i*d, ty1, 0);
			}
		} else if( m_nWind < 0 ){
			tx1 = 182; ty1 = 9; d = 37;

			for( int i = 0 ; i < Math.abs(m_nWind) ; i ++ ){
				if( Math.abs(m_nWind) > 1 && i == m_nWindCursor ){
					rm.drawRotate(g, "wind_arrow1.png", tx1 - i*d, ty1, 180);
				} else rm.drawRotate(g, "wind_arrow0.png", tx1 - i*d, ty1, 180);
			}
		}

		if( isMyTurn() ){
			rm.drawBitmap(g, "time_bg.png", 241,2,0);
			tx1 = 241; ty1 = 2; 
			// tens and units are the digits of the remaining seconds. 7400 ms gives tens=0 and units=7.
			// At 5 seconds or less, the evenly split time_num1 sheet is used. The digits are cut
			// at width/10 each.
			int tens = (m_tank[m_nTurn].m_nTurnCount/1000) / 10;
			int units = (m_tank[m_nTurn].m_nTurnCount/1000) % 10;

			if (m_tank[m_nTurn].m_nTurnCount / 1000 <= 5)
			{
				tw = rm.GetBitmapWidth("time_num1.png");
				tw = tw / 10;
				th = rm.GetBitmapHeight("time_num1.png");
				rm.drawBitmap(g, "time_num1.png",tx1+11,ty1+8,tens*tw,0,tw,th);
				rm.drawBitmap(g, "time_num1.png",tx1+38,ty1+8,units*tw,0,tw,th);
			}
			else
			{
				// source x and width of each digit in time_num0.png
				int numX[] = new int[10]; int tw2[] = new int[10];
				numX[0] = 0; tw2[0]= 28;
				numX[1] = 33; tw2[1]= 21;
				numX[2] = 61; tw2[2]= 29;
				numX[3] = 92; tw2[3]= 29;
				numX[4] = 122; tw2[4]= 32;
				numX[5] = 154; tw2[5]= 28;
				numX[6] = 185; tw2[6]= 29;
				numX[7] = 216; tw2[7]= 29;
				numX[8] = 246; tw2[8]= 30;
				numX[9] = 278; tw2[9]= 29;

				th = rm.GetBitmapHeight("time_num0.png");
				rm.drawBitmap(g, "time_num0.png",tx1+19-tw2[tens]/2,ty1+8,numX[tens],0,tw2[tens],th);
				rm.drawBitmap(g, "time_num0.png",tx1+54-tw2[units]/2,ty1+8,numX[units],0,tw2[units],th);
			}
		}

		// Draw Mini Map
		Rect rectS = new Rect();
		Rect rectD = new Rect();


		// The mini map is the full map at 1/5 scale, anchored to the right screen edge at y=17. A
		// 2000x1000 map gives a 400x200 box.
		tw = m_nMapWidth/5;
		th = m_nMapHeight/5;
		rectS.top = 0; rectS.left = 0; rectS.right = m_nMapWidth; rectS.bottom = m_nMapHeight;
		rectD.left = m_nW-tw; rectD.top = 17; rectD.right = rectD.left+tw; rectD.bottom = rectD.top+th;

		rm.drawRectAlpha(rectD.left, 2, tw, rectD.height()+19, 255,255,255,127);
		rm.DrawMinimap(m_bmpMap, rectD.left, rectD.top, tw, th+2, m_nMapWidth, m_nMapHeight);

		rm.drawBitmap(null, "play/hell_bar.png",335,42,0);
		if( m_nHellmode == 1 ){
			rm.drawBitmap(null, "play/hell_gauge.png",338,45,0,0,124,22);
			rm.drawBitmap(null, "play/damage2x.png",355,55,0);
		} else if (!view.isTutorial())
		{
			int ww;
			if( m_nHellCount == 0 || m_nHellCount == 3 ) ww = 124;
			else ww = (HELL_TIME-m_nHellCount)*124/HELL_TIME;
			rm.drawBitmap(null, "play/hell_gauge.png",338,45,0,0,ww,22);
		}
		rm.drawBitmap( null, "play/hellmode.png",348,38,0);

		// draw tank status
		for( int i = 0 ; i < m_nTankNum; i ++ ){
			if( m_tank[i].m_nState == 0 ) continue;
			// In mode 3, hidden enemy tanks are left off the mini map. Hidden tanks on the
			// player's own team still show.
			if( m_tank[i].m_nHide > 0 && m_nGameMode == 3 &&
					m_nMyTeam != m_tank[i].m_nTeam ) continue;

			// Tank coordinates go through COOR, then the 1/5 scale. The offsets centre the 16x11
			// marker above the tank's foot point.
			int x1 = rectD.left+COOR(m_tank[i].m_nX)/5-( 16/2);
			int y1 = rectD.top+COOR(m_tank[i].m_nY)/5-( 11+2);

			// The sprite sheet holds two frames. x=15 is the ally frame and x=0 is the enemy
			// frame, judged against the player's own team.
			if( m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam ){
				rm.drawBitmap(g, "minimap_pos.png", x1,y1,15,0,15,11);
			} else {
				rm.drawBitmap(g, "minimap_pos.png", x1,y1,0,0,16,11);
			}
		}

		if( isMyTurn() ){
			// Lock-on uses the third trace point, and the marker tracks m_nFindPower on the same
			// 92-step scale as the power bar.
			if( m_nTurn == m_nMyTurn && m_nLockOn >= 0 && m_bTraceHelp 
					&& m_nPlayEffect != EFF_CARD_EFFECT ){
				// Draw lock on
				int x1 = COOR(m_nTraceX[2])-m_nMapX;
				int y1 = COOR(m_nTraceY[2])+m_nMapY;

				rm.drawBitmap(null, "play/trace_help0.png",x1-117, y1 - 100 - 10,0);

				int ww = rm.GetBitmapWidth("power_gauge2.png")*m_tank[m_nTurn].m_nFindPower/POWER_MAX;
				rm.drawBitmap(null, "play/trace_help1.png",m_nW/2-86+ww-117, rm.GetBitmapHeight("power_gauge2.png")/2+336,0);
			}

			if( m_nBombChange > 0 ){
				if( m_tank[m_nTurn].m_nBombKind == 0 ){
					// During a swap, the two bomb icons slide between (4,422) and (26,400), 3 px
					// per step, and cross-fade by 9 alpha per step. Both icons are named by tank
					// type: type*2 and type*2+1.
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",26-m_nBombChange*3,400+m_nBombChange*3,200+m_nBombChange*9);
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",4+m_nBombChange*3,422-m_nBombChange*3,255-m_nBombChange*9);
				} else {
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",26-m_nBombChange*3,400+m_nBombChange*3,200+m_nBombChange*9);
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",4+m_nBombChange*3,422-m_nBombChange*3,255-m_nBombChange*9);
				}
			} else {
				if( m_tank[m_nTurn].m_nBombKind == 0 ){
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",4,422,200);
					rm.drawBitmap( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",26,400,0);
				} else {
					rm.drawBitmapAlpha( g, "bombicon"+(m_tank[m_nTurn].m_nType*2)+".png",4,422,200);
					rm.drawBitmap( g, "bombicon"+(m_tank[m_nTurn].m_nType*2+1)+".png",26,400,0);
				}
			}

			if(m_nBombChange > 0 ) m_nBombChange --; // Dan chuyen

			if( m_tank[m_nMyTurn].m_nBossCard >= 0 ){
				if( m_tank[m_nMyTurn].m_bUseBossCard ){
					rm.drawBitmap( null, "play/boss/d"+m_tank[m_nMyTurn].m_nBossCard+".png",98,390,0);
				} else rm.drawBitmap( null, "play/boss/"+m_tank[m_nMyTurn].m_nBossCard+".png",98,390,0);
			}

			if( m_bWToast ) drawWeaponToast(passedTime);

			th = 64;
			tx = m_nW - 264;
			ty = m_nH - th;

			// Four item slots are shown, starting at m_nItemStart and spaced 66 px apart.
			// m_nItemChange lifts them 4 px per step.
			for( int i = 0 ; i < 4 ; i ++ ){
				if( save.m_nSlot[m_nItemStart+i] > 0 ){
					// In boss mode, item 21 always uses its "_2" icon. The same icon is used for
					// every item while m_nUseItem is set.
					if( m_boss.m_bMode && view.getRealItemNum(save.m_nSlot[m_nItemStart+i]) == 21 ){
						rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_2.png",tx+i*66,ty-m_nItemChange*4,0);
					}
					else if( m_nUseItem > 0 ) rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_2.png",tx+i*66,ty-m_nItemChange*4,0);
					else rm.drawBitmap(g, "itemequip/itemicon/item"+view.getItemRealNum(save.m_nSlot[m_nItemStart+i]-1)+"_1.png",tx+i*66,ty-m_nItemChange*4,0);

					rm.drawBitmap(null, "readymenu/countbox.png",i*66+tx+40,ty-2,0);
					// The count comes from m_nItemCount[i] by on-screen position, while the icon
					// comes from m_nSlot[m_nItemStart+i].
					rm.drawString(null, "" + save.m_nItemCount[i],i*66+tx+53,ty-3,1,0xffffffff,19);
				} else rm.drawBitmap(g, "itemequip/item_slot.png",tx+i*66,ty-m_nItemChange*4,0);
			}
		}

		if( m_boss.m_bMode ){
			if( m_boss.m_nNum == 7){ 
				tw = rm.GetBitmapWidth("play/boss7_1.png");
				th = rm.GetBitmapHeight("play/boss7_1.png");
				rm.draw( "play/boss7_1.png",10-tw*2/5,50-th*2/5,0,0.2f,0.0f,1.0f);
			} else {
				tw = rm.GetBitmapWidth("play/boss"+m_boss.m_nNum+".png");
				th = rm.GetBitmapHeight("play/boss"+m_boss.m_nNum+".png");
				rm.draw( "play/boss"+m_boss.m_nNum+".png",10-tw*2/5,50-th*2/5,0,0.2f,0.0f,1.0f);
			}
			// Bars stack 20 px apart to the right of the boss portrait. pos maps each bar row to a
			// tank index, by boss number. Boss numbers must stay within 0..8, and the rows per
			// boss within 4.
			int tx2 = 12 + tw/5;
			int ty2 = 62;
			for( int i = 1 ; i < m_nTankNum ; i ++ ){
				int pos[][] = new int[][]{
						{2,1,1,1},
						{2,1,3,4},
						{3,2,1,4},
						{1,2,3,4},{3,1,2,4},{1,2,3,4},{1,2,3,4},{1,2,3,4},{2,1,4,3}
				};

				rm.drawBitmap( g, "play/boss_hpbg.png",tx2,ty2+(i-1)*(12+8),0);
				if( m_tank[pos[m_boss.m_nNum][i-1]].m_nHp > 0 ){
					// The HP bar is 245 px at full health. m_nMaxHp must not be zero.
					rm.drawBitmap( g, "play/boss_hpbar.png",tx2+1,ty2+1+(i-1)*(12+8),0,0,m_tank[pos[m_boss.m_nNum][i-1]].m_nHp*245/m_tank[pos[m_boss.m_nNum][i-1]].m_nMaxHp,12);
				}
			}
		}

		if( m_nItemChange > 0 ) m_nItemChange --;

		// In nhiem vu
		if( m_nMission > 0 ){
			rm.drawBitmap(g, "mission.png", 0,50,0);
			if( m_nMission == 1 ){
				if( m_nUseItemCount > 0 ){
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm(thất bại)", 2,80, 0,0xffff0000,16);
				} else {
					// Each normal line is drawn twice: black offset by one pixel, then white, to
					// give a shadow. Failed missions are drawn once in red.
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Chiến thắng không cần sử dụng vật phẩm", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 2 ){
				// Health is shown as a whole percentage. 37 of 80 HP shows 46%. m_nMaxHp must be
				// non-zero.
				rm.drawString(g, "-Chiến thắng mà máu còn hơn 50%(" + m_tank[m_nMyTurn].m_nHp*100/m_tank[m_nMyTurn].m_nMaxHp+"%)", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Chiến thắng mà máu còn hơn 50%(" + m_tank[m_nMyTurn].m_nHp*100/m_tank[m_nMyTurn].m_nMaxHp+"%)", 2,80, 0,0xffffffff,16);
			} else if( m_nMission == 3 ){
				// This test reads the current turn's tank, while the count shown below reads the
				// player's tank.
				if( m_tank[m_nTurn].m_nTurn >= 5 ){
					rm.drawString(g, "-Thắng 5 lần(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					rm.drawString(g, "-Thắng 5 lần("+(5-m_tank[m_nMyTurn].m_nTurn)+ "Thời gian)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Thắng 5 lần("+(5-m_tank[m_nMyTurn].m_nTurn)+ "Thời gian)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 4 ){
				if( m_nPlayTime > 100000 ){
					rm.drawString(g, "-Thắng trong 100 giây(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					// The text counts down the seconds left of 100. Once m_nPlayTime passes 100000
					// ms, it shows failure.
					rm.drawString(g, "-Thắng trong 100 giây("+(100-m_nPlayTime/1000)+ "giây)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Thắng trong 100 giây("+(100-m_nPlayTime/1000)+ "giây)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 5 ){
				if( m_nHitContMax >= 5 ){
					rm.drawString(g, "-5 trận thắng liên tiếp(thành công)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-5 trận thắng liên tiếp(thành công)", 2,80, 0,0xffffffff,16);
				} else {
					rm.drawString(g, "-5 trận thắng liên tiếp("+m_nHitContMax +"lần)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-5 trận thắng liên tiếp("+m_nHitContMax +"lần)", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 6 ){
				if( m_tank[m_nMyTurn].m_nTurn > 0 && m_nFirstHit == 0 ){
					rm.drawString(g, "-Tấn công lần đầu thành công(thất bại)", 3,81, 0,0xffff0000,16);
				} else if( m_tank[m_nMyTurn].m_nTurn > 0 && m_nFirstHit > 0 ){
					rm.drawString(g, "-Tấn công lần đầu thành công(thành công)", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Tấn công lần đầu thành công(thành công)", 2,80, 0,0xffffffff,16);
				} else {
					rm.drawString(g, "-Tấn công lần đầu thành công", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Tấn công lần đầu thành công", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 7 ){
				if( m_bDontMove == false ){
					rm.drawString(g, "-Chiến thắng mà không di chuyển(thất bại)", 3,81, 0,0xffff0000,16);
				} else {
					rm.drawString(g, "-Chiến thắng mà không di chuyển", 3,81, 0,0xff000000,16);
					rm.drawString(g, "-Chiến thắng mà không di chuyển", 2,80, 0,0xffffffff,16);
				}
			} else if( m_nMission == 8 ){
				rm.drawString(g, "-Bắn thành công đạn ba tia(" + this.m_nBackHit +"lần)", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Bắn thành công đạn ba tia(" + this.m_nBackHit +"lần)", 2,80, 0,0xffffffff,16);
			} else if( m_nMission == 9 ){
				rm.drawString(g, "-Tối đa 200 sát thương(" + this.m_nMaxDamage +")", 3,81, 0,0xff000000,16);
				rm.drawString(g, "-Tối đa 200 sát thương(" + this.m_nMaxDamage +")", 2,80, 0,0xffffffff,16);
			}
		}
	}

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
        if (m_nResult == GAME_WIN) {
            rm.drawBitmap(null, "result/winani/youwin" + m_nResultStep + ".png", 78, 11, 0);
        } else {
            rm.drawBitmap(null, "result/loseani/youlose" + m_nResultStep + ".png", 125, 01, 0);
        }

        if(m_nWinStep > 0 ) {
            if(m_nGameMode == 3 && view.getGameMode() == 0) {
                // Win and loss counts show only their last three digits, without leading zeros.
                winnum1 = view.GetUserMe().m_nWin % 10;
                winnum10 = view.GetUserMe().m_nWin % 100 / 10;
                winnum100 = view.GetUserMe().m_nWin % 1000 / 100;

                rm.drawBitmap(null, "result/winnum.png",292,178,winnum1*40,0,40,53);
                if(winnum10 > 0 || winnum100 > 0)
                    rm.drawBitmap(null, "result/winnum.png",255,178,winnum10*40,0,40,53);
                if(winnum100 > 0)
                    rm.drawBitmap(null, "result/winnum.png",218,178,winnum100*40,0,40,53);

                losenum1 = view.GetUserMe().m_nLose % 10;
                losenum10 = view.GetUserMe().m_nLose % 100 / 10;
                losenum100 = view.GetUserMe().m_nLose % 1000 / 100;

                rm.drawBitmap(null, "result/losenum.png",467,178,losenum1*40,0,40,53);
                if(losenum10 > 0 || losenum100 > 0)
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
            if (m_bIsLvup || (view.getGameMode() == 3 && m_nStory >= 40 && m_nResult == GAME_WIN)) {
                rm.drawBitmap(null, "result/ok.png", 271, 376, 0);
                if (view.ButtonTouched(271, 376, 259, 76, m_nTouchX, m_nTouchY)) {
                    rm.drawBitmap(null, "common/long.png", 258, 363, 0);
                }
            } else {
                rm.drawBitmap(null, "result/shop.png", 210, 376, 0);
                if (view.getGameMode() == 0) {
                    if (m_nResult == GAME_WIN) {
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
                    if (m_nResult == GAME_WIN) {
                        rm.drawBitmap(null, "result/nextep.png", 318, 376, 0);
                    } else if (m_nResult == GAME_LOSE) {
                        rm.drawBitmap(null, "result/retry.png", 318, 376, 0);
                    }
                } else {
                    rm.drawBitmap(null, "result/quick.png", 318, 376, 0);
                }


                if (view.ButtonTouched(210, 376, 105, 76, m_nTouchX, m_nTouchY)) {
                    rm.drawBitmap(null, "result/short_c.png", 197, 363, 0);
                } else if (view.ButtonTouched(318, 376, 259, 76, m_nTouchX,
                        m_nTouchY) && view.getGameMode() == 0 && m_nResult == GAME_WIN) {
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
        if (m_nResult == GAME_WIN && point > 0) {
            m_nRewardType = 1;
            m_nWinPoint = point;
            if (m_tank[m_nMyTurn].m_nPetNo > 0) {
                int pet_point = 0;
                // Pet bonus uses integer division. Pets 200-201 add 9%, 202-205 add 19%, and any
                // other positive pet number adds 29%. Example: 100 points with pet 203 gives 119.
                if (m_tank[m_nMyTurn].m_nPetNo == PET_DUCK || m_tank[m_nMyTurn].m_nPetNo == PET_FISH) {
                    pet_point = point * 9 / 100;
                } else if (m_tank[m_nMyTurn].m_nPetNo == PET_CAT || m_tank[m_nMyTurn].m_nPetNo == PET_PIG || m_tank[m_nMyTurn].m_nPetNo == PET_FAIRY || m_tank[m_nMyTurn].m_nPetNo == PET_BEAR) {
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

        if (m_nScrollDir == SCROLL_UP) {
            m_nScrollDestY += 16;
        } else if (m_nScrollDir == SCROLL_DOWN) {
            m_nScrollDestY -= 16;
        } else if (m_nScrollDir == SCROLL_LEFT) {
            m_nScrollDestX -= 16;
        } else if (m_nScrollDir == SCROLL_RIGHT) {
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

	private long REAL(long a) { return a << 10; }  //*1024

	long GetDistance(long a, long b) {
		return (a == 0) ? Math.abs(b) : ((b == 0) ? Math.abs(a) : GetSqrt(a*a + b*b));
	}

	// fixed-point square root by Newton iteration
	long GetSqrt(long a) {
		long x, g, n;

		if (a > 0) {
			x = 1;
			n = a << 10;
			g = a << 9;

			// Shifts n by two bits while x gains one, so x starts near the root's bit length and
			// the iteration needs only a few steps.
			while (n > 0) {
				n >>= 2;
				x <<= 1;
			}

			while (x != 0) {
				n = 1+x;
				n = (n >> 1)+Divide(g,x);

				// Stops once successive estimates differ by at most 1, because integer Newton
				// steps can swing between two neighbours forever.
				if (Math.abs(x-n) <= 1) break;

				x = n;
			}

			// Newton works on a<<10 (a*1024, with g half of it), so x is near sqrt(a)*32; adding
			// 16 and shifting by 5 divides by 32 with rounding back to sqrt(a).
			x = (x + 16) >> 5;
		} else {
			x = 0;
		}

		return x;
	}

	// approximate distance without a square root
	int GetDistance(int x1, int y1, int x2, int y2) {
		int   dist, w, h, mn;

		w = Math.abs(x2 - x1);
		h = Math.abs(y2 - y1);

		mn = (w > h)? h:w;
		// Octagonal estimate: max + min*(1 - 1/2 - 1/4 + 1/8) + ... equals w + h - 0.625*min; for
		// w=4, h=3 this gives 7-1-0+0 = 6 against a true 5.
		dist = w + h - (mn >> 1) - (mn >> 2) + (mn >> 3);

		return dist;
	}

	// rounded division
	long Divide(long nume,long den) {
		// A zero divisor yields Integer.MAX_VALUE instead of throwing.
		if (den == 0) return Integer.MAX_VALUE;
		// Computes (2*nume+den)/(2*den), i.e. nume/den rounded half up for positive values;
		// Divide(7,2) = 16/4 = 4.
		return ((nume<<1) + den)/(den<<1);
	}

	void SetWind() {
		m_nWind += m_nWindSpeed;
		// Wind stays within -4..4; on hitting a bound the speed is reversed so the wind turns
		// back.
		if (m_nWind > 4) {
			m_nWind = 4;
			m_nWindSpeed = -m_nWindSpeed;
		} else if (m_nWind < -4) {
			m_nWind = -4;
			m_nWindSpeed = -m_nWindSpeed;
		}
		if (m_nWindSpeed == 0)
			m_nWindSpeed = rm.Rand(-3, 3);
		else {
			int   tmp = rm.Rand(-1, 3);
			// A roll of -1 flips the direction of the wind change; otherwise the magnitude 0..3 is
			// rerolled keeping the current sign.
			if (tmp == -1) {
				if (m_nWindSpeed > 0)
					m_nWindSpeed = rm.Rand(-3, 0);
				else
					m_nWindSpeed = rm.Rand(0, 3);
			} else {
				if (m_nWindSpeed > 0)
					m_nWindSpeed = tmp;
				else
					m_nWindSpeed = -tmp;
			}
		}
	}

	int GetSpeed(Bomb b) {
		int   nTemp, tmpWind;

		tmpWind = Math.abs(m_nWind)>>1;
		nTemp = b.m_nSpeedX;
		// Wind applies only while the bomb is in free flight (m_nFindX at or below -10000) and not
		// in state 3; m_nNoWindCnt counts down the steps before full wind, scaling it up in 2048
		// steps per unit.
		if ((m_nWind!=0)&&(b.m_nState!=BS_DROP)&&(b.m_nFindX<=-10000)) {
			if (b.m_nNoWindCnt < tmpWind) {
				if (b.m_nNoWindCnt > 0) {
					tmpWind = (tmpWind-b.m_nNoWindCnt)<<11;
					if (m_nWind < 0) tmpWind = -tmpWind;
				} else tmpWind = m_nWind<<11;
				nTemp += tmpWind;
			}
		}
		return nTemp;
	}

	int GetPower(Bomb b) {
		int   nTemp, nTmp1;

		nTemp = b.m_nPower;
		nTmp1 = 0;

		// Level bonus is 3 percent of the base power per level, before the rate bonuses below.
		nTemp += m_tank[m_nTurn].m_nLevel*nTemp*3/100;

		if (m_nHellmode == 1) {
			nTmp1 += (1)<<10;
		}

		if (m_bAngerMode)
			nTmp1 += (1)<<10;

		if ((m_nUseItem == ITEM_POWER)||(m_nUseItem == ITEM_DOUBLE_POWER))
			nTmp1 += 819;
		if (m_nBombId == 5)
			nTmp1 += 1<<9;

		nTmp1 += m_nPowerRate;

		// nTmp1 is a rate in 1024ths (1024 = +100%, 819 about +80%, 512 = +50%); COOR scales the
		// product back down.
		if (nTmp1 != 0)
			nTemp += COOR(nTemp * nTmp1);

		return nTemp;
	}

	int GetRange(Bomb b) {
		int   nTemp, nTmp1;

		nTemp = b.m_nRange;
		nTmp1 = 0;

		if (m_nHellmode == 1) {
			nTmp1 += 424;
		}

		if (m_bAngerMode)
			nTmp1 += 424;

		nTmp1 += m_nRangeRate;

		if (nTmp1 != 0)
			nTemp += COOR(nTemp * nTmp1);

		return nTemp;
	}

	int SetFireAngle(Tank t, int a) {
		int   ret = 0,tmp,rt;

		if (t.m_nDir>0) t.m_nFireAngle += a;
		else t.m_nFireAngle -= a;

		rt = 1<<1;

		if (m_nUseItem == ITEM_ANGLE_UP) rt=rt<<1;
		if (t.m_nEmp>0) rt=rt>>1;
		// rt doubles with item 5 (wider limits by half the range on each side) and halves under
		// EMP (limits narrowed by a quarter of the range).
		if (rt != (1<<1)) {
			if (rt> (1<<1)) tmp = (t.m_nMaxFireAngle-t.m_nMinFireAngle)>>1;
			else if (rt < (1<<1)) tmp = (t.m_nMinFireAngle-t.m_nMaxFireAngle)>>2;
			else tmp = 0;
			rt = t.m_nMinFireAngle-tmp;
			tmp = t.m_nMaxFireAngle+tmp;
		} else {
			tmp = t.m_nMaxFireAngle;
			rt = t.m_nMinFireAngle;
		}
		// Returns 1 when the angle was clamped to a limit, 0 otherwise.
		if (t.m_nFireAngle >= tmp) {
			t.m_nFireAngle = tmp;
			ret = 1;
		} else if (t.m_nFireAngle <= rt) {
			t.m_nFireAngle = rt;
			ret = 1;
		}

		return ret;
	}

	void ChangeTankDir(Tank t) {
		// Mirrors the tank: body angle turns by 180 and the fire limits swap and negate so they
		// remain min <= max.
		if (t.m_nAngle > 0) t.m_nAngle -= 180;
		else t.m_nAngle += 180;

		t.m_nDestAngle = t.m_nAngle;
		t.m_nFireAngle = -t.m_nFireAngle;

		int tmp = t.m_nMinFireAngle;
		t.m_nMinFireAngle = -t.m_nMaxFireAngle;
		t.m_nMaxFireAngle = -tmp;

		t.m_nDir = -t.m_nDir;
	}

	boolean MoveBugBomb(Bomb b, int nDir, int dest_x) {
		int tmpX, tmpY, moveH, moveW, angTmp, tmpMv, stepMv, clmang;
		boolean bMove;
		int[] searchRet ;

		moveW = 0;
		bMove = false;
		if (b.m_nState == BS_DEAD) return bMove;
		if (nDir != 0) {
			tmpX = COOR(b.m_nX);
			tmpY = b.m_nY;
			angTmp = b.m_nDestAngle;
			stepMv = 5<<10;
			clmang = CLIMBABLE_ANGLE;
			while (stepMv > 0) {
				searchRet = SearchBottom(tmpX+nDir, COOR(tmpY), b.m_nDir, angTmp, 1);
				moveH = searchRet[0];
				angTmp  = searchRet[1];

				// Climbing stops on a slope steeper than 80 degrees; this check uses 100 as the
				// upper bound rather than 180 - clmang.
				if ((angTmp > clmang)&&(angTmp < 100)) break;
				// Each pixel costs 1024 movement units, plus the climb height when going up (moveH
				// negative).
				tmpMv = (moveH >= 0) ? (1)<<10 : ((1)<<10)-moveH;
				tmpX += nDir;
				tmpY += moveH;
				b.m_nDestAngle = angTmp;
				stepMv -= tmpMv;
				moveW ++;
			}

			if (tmpX == COOR(b.m_nX)) {
				bMove = false;
			} else {
				b.m_nX = REAL(tmpX);
				bMove = true;
			}
			b.m_nDestY = tmpY;
		} else {
			searchRet = SearchBottom(COOR(b.m_nX), COOR(b.m_nY), b.m_nDir, b.m_nDestAngle, 1);
			b.m_nDestY = b.m_nY + searchRet[0];
			b.m_nDestAngle = searchRet[1];
		}

		// A ground drop larger than 1780 per pixel moved is not snapped; the object starts falling
		// at speed 1780 instead.
		if (b.m_nDestY <= b.m_nY+moveW*FALLING_HEIGHT) {
			b.m_nY = b.m_nDestY;
			b.m_nAngle = b.m_nDestAngle;
		} else b.m_nFallSpeed = FALLING_HEIGHT;
		return bMove;
	}

	boolean MoveTank(Tank t, int nDir, int dest_x) {
		int tmpX,tmpY,moveH,moveW,angTmp,tmpMv,stepMv,stepMvMax,clmang;
		boolean bMove;
		int[] searchRet ;

		moveW = 0;
		bMove = false;
		if ((t==null)||(t.m_nState==0)) return bMove;
		if (nDir != 0) {
			if (t.m_nIce > 0) return false;
			tmpX = COOR(t.m_nX);
			tmpY = t.m_nY;
			angTmp = t.m_nDestAngle;
			if (m_nUseItem != ITEM_MOVE_UP) {
				stepMv = 5<<10;
				stepMvMax = stepMv;
				clmang = CLIMBABLE_ANGLE;
			} else {
				stepMv = 3840;
				stepMvMax = stepMv;
				clmang = 85;
			}
			// In game mode 3 a tank moved outside its own turn is not limited by its m_nMove
			// budget.
			if ((m_nGameMode == 3)&&!isMyTurn())
				stepMv = 5<<10;
			else if (t.m_nMove < stepMv)
				stepMv = t.m_nMove;

			while (stepMv > 0) {
				searchRet = SearchBottom(tmpX+nDir, COOR(tmpY), t.m_nDir, angTmp, 0);
				moveH = searchRet[0];
				angTmp  = searchRet[1];

				if ((angTmp > clmang)&&(angTmp < 180 - clmang)) break;
				// Tanks are kept at least 30 pixels from either map edge.
				if (tmpX < 30) {
					tmpX = 30;
					break;
				} else if (tmpX > (m_nMapWidth-30)) {
					tmpX = m_nMapWidth-30;
					break;
				}
				tmpMv = (moveH >= 0) ? (1)<<10 : ((1)<<10)-moveH;
				if (m_nUseItem == ITEM_MOVE_UP) tmpMv = tmpMv>>1;
				// Stops before a step that would overdraw the remaining budget, so m_nMove never
				// pays for a partial pixel.
				if (stepMv < tmpMv) break;
				tmpX += nDir;
				tmpY += moveH;
				t.m_nDestAngle = angTmp;
				stepMv -= tmpMv;
				moveW ++;
				// A positive dest_x stops the walk once that column is reached.
				if ((dest_x>0)&&(tmpX == dest_x)) break;
			}

			if (tmpX == COOR(t.m_nX)) {
				bMove = false;
			} else {
				t.m_nX = REAL(tmpX);
				// Only the movement actually spent is charged, floored at zero.
				t.m_nMove -= stepMvMax - stepMv;
				if (t.m_nMove<0) t.m_nMove = 0;
				bMove = true;
			}
			t.m_nDestY = tmpY;
		} else {
			searchRet = SearchBottom(COOR(t.m_nX), COOR(t.m_nY), t.m_nDir, t.m_nDestAngle, 0);

			t.m_nDestY = t.m_nY + searchRet[0];
			t.m_nDestAngle = searchRet[1];
		}

		if (t.m_nDestY <= t.m_nY+moveW*FALLING_HEIGHT) {
			t.m_nY = t.m_nDestY;
			t.m_nAngle = t.m_nDestAngle;
		} else t.m_nFallSpeed = FALLING_HEIGHT;

		if ((isMyTurn())&&(bMove)&&(m_bDontMove))
			m_bDontMove = false;

		return bMove;
	}

	// returns {height to the ground below, slope angle} around the given position
	int[] SearchBottom(int xPos,int yPos,int m_nDir,int m_nAngle,int type) {
		int SEARCH_BOTTOM_LEN = 68;
		int SEARCH_CENTER = 39;

		int i, j, ang, tmp;
		int[] yGrd ;
		int  dx, dy, y, rpoint, lpoint, nRet[];

		nRet = new int[2];
		if (type == 1) {
			SEARCH_BOTTOM_LEN = 44;
			SEARCH_CENTER = 22;
		}

		yGrd = new int[SEARCH_BOTTOM_LEN];
		i = xPos - SEARCH_CENTER;
		for (j = 0; j < SEARCH_BOTTOM_LEN; j++) {
			// Samples the ground height in fixed point (times 1024) across a window centred on
			// xPos: 68 wide for tanks, 44 for type 1.
			yGrd[j] = REAL(GetPackedHeight(i+j, yPos));
		}

		y = yGrd[SEARCH_CENTER];
		rpoint = SEARCH_CENTER;
		lpoint = SEARCH_CENTER;
		dx = 0;
		for(i = SEARCH_CENTER-1; i>=0; i--) {
			for(j = SEARCH_CENTER+1; j<SEARCH_BOTTOM_LEN; j++) {
				dy = j-i;
				ang = Math.abs(yGrd[j] - yGrd[i]);

				// Accepts a support pair only if its slope is at most 1780 per pixel and its span
				// fits inside the window for that height difference.
				if ((dy*1780 >= ang) &&
					 (dy*dy <= (SEARCH_BOTTOM_LEN-COOR(ang))*(SEARCH_BOTTOM_LEN+COOR(ang)))) {
					// Height of the line through the two support points, interpolated at the
					// centre column.
					ang = ((SEARCH_CENTER-i)*yGrd[j] + (j-SEARCH_CENTER)*yGrd[i])/dy;
					// Keeps the highest resting line (smallest y), preferring the widest span on
					// ties.
					if ((ang < y)||((ang == y)&&(dy > dx))) {
						y = ang;
						lpoint = i;
						rpoint = j;
						dx = dy;
					}
				}
			}
		}

		// No support pair found: the angle is taken from the steepest neighbour relative to the
		// centre.
		if (lpoint == rpoint) {
			if (m_nDir > 0) ang = 0;
			else ang = -180;

			for (i = 0; i < SEARCH_BOTTOM_LEN; i++) {
				if ((y > yGrd[i])&&(i != SEARCH_CENTER)) {
					if (i < SEARCH_CENTER) tmp = yGrd[SEARCH_CENTER] - yGrd[i];
					else tmp = yGrd[i] - yGrd[SEARCH_CENTER];

					dx = Math.abs(SEARCH_CENTER - i);
					dy = Math.abs(yGrd[SEARCH_CENTER] - yGrd[i]);

					if (m_nDir > 0) {
						if (i > SEARCH_CENTER) {
							tmp = GetAngle(dx, dy);
							if (ang < tmp) ang = tmp;

						} else {
							tmp = GetAngle(dx, -dy);
							if (ang > tmp) ang = tmp;
						}
					} else {
						if (i < SEARCH_CENTER) {
							tmp = GetAngle(-dx, dy);
							tmp = Math.abs(ang) > tmp ?tmp: ang;
							ang = tmp;
						} else {
							tmp = GetAngle(-dx, -dy);
							if (ang < tmp) ang = tmp;
						}
					}
				}
			}

			if ((type == 1)&&(y < 0)) {
				for (i = 0; i < SEARCH_BOTTOM_LEN; i++) {
					y = (y < yGrd[i]) ?  yGrd[i]:y;
				}
			}
		} else {
			if (m_nDir > 0) ang = GetAngle(rpoint-lpoint, yGrd[lpoint]-yGrd[rpoint]);
			else ang = GetAngle(lpoint-rpoint, yGrd[rpoint]-yGrd[lpoint]);
		}

		nRet[0] = y;
		nRet[1] = ang;
		return nRet;
	}

	void SetTankStateAll() {
		for (int i = 0; i < m_nTankNum; i++)
		{
			MoveTank(m_tank[i], 0, 0);
		}
	}

	void MoveBomb(Bomb b) {
		b.m_nY -= b.m_nSpeedY;

		if (b.m_nFindX <= -10000) {
			b.m_nSpeedY -= GRV_ACC;
			b.m_nNoWindCnt--;
		}
		b.m_nX += GetSpeed(b);
	}

	void MoveBomb(Bomb b, long passed) {
		b.m_nY -= b.m_nSpeedY;
		if (b.m_nFindX <= -10000) {
			b.m_nSpeedY -= GRV_ACC;
			b.m_nNoWindCnt--;
		}

		b.m_nX += GetSpeed(b);
	}

	boolean CollisionRP(int sx,int sy,int sw,int sh,int px,int py) {
		return !(sx>px || sx+sw<=px || sy>py || sy+sh<=py) ? true : false;
	}

	boolean CollisionRR(int sx,int sy,int sw,int sh,int tx,int ty,int tw,int th,int clip_x,int clip_y) {
		return !(sx + sw - clip_x < tx || sx > tx +tw - clip_x || sy + sh -clip_y < ty || sy > ty +th - clip_y) ? true : false;
	}

	// returns {distance, x, y} of the point on the line nearest to (x, y)
	long[] NearestPosLP(int x1, int y1, int x2, int y2, int x, int y) {
		int dx = x2-x1;
		int dy = y2-y1;
		long x3,y3;

		long[] ret=new long[3];

		if (dx!=0 && dy!=0)
		{
			long direct = REAL(dy)/dx;
			long inv = REAL(dx)/dy;
			x3=Divide(x1*direct-REAL((long)y1)+x*inv+REAL((long)y), direct+inv);
			y3=Divide(y1*inv-REAL((long)x1)+REAL((long)x)+y*direct, direct+inv);
		}
		else if(dx==0)
		{
			x3=x1; y3=y; 
		} else
		{
			x3=x; y3=y1;
		}
		
		ret[0]=GetDistance(x3-x, y3-y);
		ret[1]=x3;
		ret[2]=y3;
		
		return ret;
	}

	void MakeLine(Line l,int x1,int y1,int x2,int y2) {
		l.m_nInitX = x1;
		l.m_nInitY = y1;
		l.m_nDestX = x2;
		l.m_nDestY = y2;
		l.m_nDx = Math.abs(x2-x1);
		l.m_nDy = Math.abs(y2-y1);
		if (l.m_nDy <= l.m_nDx) {
			l.m_nD1 = l.m_nDy<<1;
			l.m_nD2 = l.m_nDy-l.m_nDx<<1;
			l.m_nP = l.m_nD1-l.m_nDx;
		} else {
			l.m_nD1 = l.m_nDx<<1;
			l.m_nD2 = l.m_nDx-l.m_nDy<<1;
			l.m_nP = l.m_nD1-l.m_nDy;
		}
	}

	void FindNextLinePos(Line l) {
		if (l.m_nDx >= l.m_nDy) {
			if (l.m_nP < 0) {
				l.m_nP += l.m_nD1;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
			} else {
				l.m_nP += l.m_nD2;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
			}
		} else {
			if (l.m_nP < 0) {
				l.m_nP += l.m_nD1;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
			} else {
				l.m_nP += l.m_nD2;
				if (l.m_nDestY > l.m_nInitY) l.m_nLy++;
				else l.m_nLy--;
				if (l.m_nDestX > l.m_nInitX) l.m_nLx++;
				else l.m_nLx--;
			}
		}
	}

	// vertical distance from (x0, y0) to the ground: positive below, negative when inside the ground
	int GetPackedHeight(int x0,int y0) {
		int retY;
		retY=0;
		if (x0 < 0 || x0 >= m_nMapWidth || y0 < 0 || y0 >= m_nMapHeight)
			return 1024;
		if (y0 < 0) {
			retY = -y0;
			y0 = 0;
		}
		try {
			mSemaphore.acquire();
			int color=m_bmpMap.getPixel(x0, y0);
			// Color 0 is empty: scan down counting free pixels. Otherwise scan up and return a
			// negative depth inside the ground.
			if (color==0)   {
				do {
					y0++;
					// Reaching the bottom without ground also gives 1024, with the semaphore
					// released before returning.
					if (y0 >= m_nMapHeight) {
						mSemaphore.release();
						return 1024;
					}
					retY++;
				} while (m_bmpMap.getPixel(x0, y0) == 0);
			} else {
				y0--;
				if (y0<0) {
					mSemaphore.release();
					return 0;
				}
				for (color=m_bmpMap.getPixel(x0, y0); y0 > 0 && color != 0; color=m_bmpMap.getPixel(x0, y0))   {
					y0--;
					retY--;
				}
			}
			mSemaphore.release();
		} catch (Exception e) {
		}
		return retY;
	}

	boolean IsPacked(int x, int y) {
		int color=0;
		if (m_bmpMap==null || x<0 || m_bmpMap==null || x>=m_nMapWidth || y<0 || m_bmpMap==null || y>=m_nMapHeight) return false ;
		try {
			mSemaphore.acquire();
			if (m_bmpMap!=null) color=m_bmpMap.getPixel(x, y);
			mSemaphore.release();
		} catch (Exception e) {
		}
		// Any non-zero pixel counts as ground; failures while reading leave color 0, i.e. empty.
		if (color==0) return false ;
		return true ;
	}

	int GetTankCenterX(Tank t) {
		int ang = 0;
		if (t.m_nDir > 0) ang = t.m_nAngle+90;
		else ang = t.m_nAngle-90;
		return t.m_nX + t.m_nHeight/2 * GetCos(ang);
	}

	int GetTankCenterY(Tank t) {
		int ang = 0;
		if (t.m_nDir > 0) ang = t.m_nAngle+90;
		else ang = t.m_nAngle-90;
		int tmp = t.m_nY - t.m_nHeight/2 * GetSin(ang);
		// Uses a fixed offset of 29 rather than the height-based tmp above.
		return t.m_nY - GetSin(ang)*29;
	}

	int GetSin(int ang) {
		// Normalises the angle into 0..359 and folds it onto the 0..90 table by quadrant symmetry.
		if (Math.abs(ang)>=360) ang = ang%360;
		if (ang<0) ang = ang+360;
		return (ang<90)?Sin[ang]:(ang<180)?Sin[180-ang]:(ang<270)?-Sin[ang-180]:-Sin[360-ang];
	}

	int GetCos(int ang) {
		return GetSin(ang+90);
	}

	int GetTan(int ang) {
		if (Math.abs(ang)>=180) ang=ang%180;
		if (ang<0) ang+=180;
		return ang<=90 ? Tan[ang] : -Tan[180-ang];
	}

	int GetAtans(int x) {
		int i;
		// Returns the table index whose tangent interval contains x, or 90 when x is beyond the
		// table.
		for (i=0;i<89;i++) if (x>=Tan[i] && x<Tan[i+1]) return i;
		return 90;
	}

	// binary search of the angle whose tangent matches dy/dx
	int GetAngle(int dx, int dy) {
		int m, fin, init;
		float tmp;
		m = 0;
		init = 0;
		fin = 90;
		if (dx != 0) {
			// dy/dx is integer division, so the tangent is truncated before the search.
			tmp = Math.abs(dy/dx);
			while(m < 90) {
				m = init+fin >> 1;
				if ((tmp >= Tan[m])&&(tmp < Tan[m+1]))
					break;
				if (tmp < Tan[m]) fin = m;
				else if (tmp >= Tan[m+1]) init = m;
			}
			// Maps the first-quadrant angle into the right quadrant: negative dx mirrors to 180 -
			// m, negative dy negates it.
			if (dx < 0) m = 180-m;
			if (dy < 0) m = -m;
		} else {
			if (dy>0) m=90;
			else if(dy<0) m=-90;
			else m=0;
		}

		return m;
	}

	// Angle in degrees from (x1, y1) to (x2, y2); y grows downward on screen.
	int GetAngle(int x1, int y1, int x2, int y2) {
			int x = x2 - x1;
			int y = y2 - y1;
			int angle = 0;
			int slope = 0;
			if (x > 0) {
				if (y < 0) {
					// Slopes are scaled by 1000 for the integer arctangent lookup. The sign is
					// flipped so that upward means a positive angle.
					slope = -1000 * y / x;
					angle = GetAtans(slope);
				} else if (y > 0) {
					slope = 1000 * y / x;
					angle = 360 - GetAtans(slope);
				} else if (y == 0) {
					angle = 0;
				}
			} else if (x == 0) {
				angle = (y < 0) ? 90 : 270;
			} else {
				if (y < 0) {
					slope = 1000 * y / x;
					angle = 180 - GetAtans(slope);
				} else if (y > 0) {
					slope = -1000 * y / x;
					angle = 180 + GetAtans(slope);
				} else if (y == 0) {
					angle = 180;
				}
			}
			return angle;
	}

	void InitAI(Tank tank, boolean bRepeat) {
		int rate = 0;
		int i = 0;
		if (!bRepeat) {
			tank.m_nBombKind = 0;
            if (tank.m_nAiLevel > 3) {
				rate = 30;
            }
			if (tank.m_nAiLevel > 12) {
				rate = 50;
            }
			if (rate >= rm.Rand(1, 100)) {
				tank.m_nBombKind = 1;
            }
			CopyTank(m_cptank, tank);
			// The aim is offset horizontally by a random amount. Its size is set by the AI level,
			// so a larger radius means a less accurate shot.
			m_nGapX = REAL(rm.Rand(-AI_HIT_RADIUS[tank.m_nAiLevel], AI_HIT_RADIUS[tank.m_nAiLevel]));
            m_nGapY = 0;
            for (i = 0; i < 4; i++) {
                // A box is only sought when it is live and the tank is not under EMP; every other
                // box counts as already scanned.
                if (m_itembox[i].m_nState >= 0 && tank.m_nEmp <= 0) {
					m_bAiScanBox[i] = false;
                } else {
                    m_bAiScanBox[i] = true;
                }
            }
			m_bAiUseItem = false;
			m_nAiMoveDir  = -1;
			m_nAiMoveCount = AI_MOVE_MAX[tank.m_nAiLevel];
        }
		for (i = 0; i < 4; i++) {
            if (!m_bAiScanBox[i]) {
				m_nAiStatus = AI_SEARCH_BOX;
				return;
			}
        }
		if (!m_bAiUseItem) {
			m_nAiItem = -1;
			// Healing-type items are only used from turn four onward, and only when HP is at or
			// below half.
			if (m_nTurnCount >= 4 && tank.m_nHp <= tank.m_nMaxHp / 2) {
				for (i = 0; i < 4; i++) {
                    if (tank.m_nItem[i] == ITEM_EMC_HEAL || tank.m_nItem[i] == ITEM_HEAL) {
                        m_nAiItem = i;
						break;
					} else if (tank.m_nItem[i] == ITEM_SHIELD) {
						m_nAiItem = i;
						break;
                    } else {
						continue;
                    }
				}
				if (m_nAiItem != -1) {
					m_nAiStatus = AI_USE_ITEM;
					m_bAiUseItem = true;
					return;
				}
			}
			if (m_nTurnCount >= 2 && rm.Rand(1, 10) <= 7) {
				for (i = 0; i < 4; i++) {
                    if (tank.m_nItem[i] == ITEM_POWER || tank.m_nItem[i] == ITEM_DOUBLE) {
                        m_nAiItem = i;
						break;
                    } else {
						continue;
                    }
				}
				if (m_nAiItem != -1) {
					m_nAiStatus  = AI_USE_ITEM;
					m_bAiUseItem = true;
					return;
				}
			}
            // Items 16 and 11 are only used when every other slot is empty; any other item cancels
            // the pick.
            for (i = 0; i < 4; i++) {
				if (tank.m_nItem[i] == ITEM_EMP || tank.m_nItem[i] == ITEM_VAMPIRE) {
                    m_nAiItem = i;
                } else if (tank.m_nItem[i] != 0) {
                    m_nAiItem = -1;
                    break;
				} else {
                    continue;
                }
			}
			if (m_nAiItem != -1) {
				m_nAiStatus  = AI_USE_ITEM;
				m_bAiUseItem = true;
				return;
			}
        }
		if (tank.m_nFlameDamage > 0 && tank.m_nEmp <= 0) {
			int x = m_flame[tank.m_nFlameNo].m_nX;
            m_nCpMvDir = (COOR(tank.m_nX) <= x) ? 1 : -1;
			m_nAiStatus = AI_SEARCH_FLAME;
        } else {
            if (tank.m_nDamage > 0) {
				if (tank.m_nAiLevel <= 3) {
					rate = 50;
                }
				if (tank.m_nAiLevel > 3) {
					rate = 75;
                }
				if (tank.m_nAiLevel > 12) {
					// A rate of 200 is always at least Rand(1, 100), so at these levels the tank
					// always moves away.
					rate = 200;
                }
                if (rate >= rm.Rand(1, 100)) {
					// The tank moves away from the tank whose turn it is.
					m_nCpMvDir = (tank.m_nX <= m_tank[m_nMyTurn].m_nX) ? -1 : 1;
					m_nAiStatus = AI_SEARCH_MOVE;
					return;
				}
			}
            InitFireSearch();
        }
    }

	void InitFireSearch() {
		if (m_bTutorial) {
			m_nAiStatus = AI_DONE;
        } else {
            AiFireSearch search = new AiFireSearch();
            m_nAiFireDir = 0;
            // The starting minimum is the largest unsigned 32-bit value, so any real distance
            // replaces it.
            m_nDistMin = 4294967295L;
			// The sweep starts at the angle limit for the current facing, so the search can step
			// through the whole range.
			m_cptank.m_nFireAngle = (m_cptank.m_nDir == 1) ? m_cptank.m_nMinFireAngle : m_cptank.m_nMaxFireAngle;
			SetFireAngle(m_cptank, 0);
			m_nAiStatus = AI_SEARCH_FIRE;
			search.start();
		}
	}

	void FindTarget(Bomb bomb) {
		int n = 0;
		Bomb cpbomb = new Bomb();
		Tank ctank = null;
		long dist;
		int firepow = bomb.m_nPower;
		// Type 12 searches within half the usual radius.
		if (m_nBombType == BOMB_GUIDED_DRILL) {
			dist = 92160L;
        } else {
            dist = FIND_DISTANCE;
        }
		for (int i = 0; i < m_nTankNum; i++) {
			Tank tank = m_tank[i];
            if (tank.m_nState == 0) {
                continue;
            }
            if (i != m_nTurn && bomb.m_nTeam != tank.m_nTeam) {
				int ox = GetTankCenterX(tank);
				int oy = GetTankCenterY(tank);
				// Squared or scaled distance to the target centre; only a tank closer than every
				// one checked so far is simulated.
				long dx = bomb.m_nX - ox;
				long dy = bomb.m_nY - oy;
				long len = GetDistance(dx, dy);
				if (len < dist) {
					dist = len;
					long len2 = dist;
					cpbomb.m_nAngle = bomb.m_nAngle;
					cpbomb.m_nCnt = bomb.m_nCnt;
					cpbomb.m_nFindX = bomb.m_nFindX;
					cpbomb.m_nFindY = bomb.m_nFindY;
					cpbomb.m_nNoWindCnt = bomb.m_nNoWindCnt;
					cpbomb.m_nPower = bomb.m_nPower;
					cpbomb.m_nPrevX = bomb.m_nPrevX;
					cpbomb.m_nPrevY = bomb.m_nPrevY;
					cpbomb.m_nRange = bomb.m_nRange;
                    cpbomb.m_nSpeedX = bomb.m_nSpeedX;
					cpbomb.m_nSpeedY = bomb.m_nSpeedY;
					cpbomb.m_nState = bomb.m_nState;
					cpbomb.m_nTeam = bomb.m_nTeam;
					cpbomb.m_nX = bomb.m_nX;
					cpbomb.m_nY = bomb.m_nY;
					long retNear_dist, retNear_x, retNear_y;
					// Fly a copy of the bomb and record how close its path passes to the target.
					while (true) {
						MoveBomb(cpbomb);
						int lx, ly, lex, ley;
						// The segment is ordered so that lx <= lex, which the clamping below
						// relies on.
						if (cpbomb.m_nPrevX <= cpbomb.m_nX) {
							lx = cpbomb.m_nPrevX;
							ly = cpbomb.m_nPrevY;
							lex = cpbomb.m_nX;
                            ley = cpbomb.m_nY;
                        } else {
							lx = cpbomb.m_nX;
							ly = cpbomb.m_nY;
							lex = cpbomb.m_nPrevX;
							ley = cpbomb.m_nPrevY;
						}
						long[] retNear = NearestPosLP(lx, ly, lex, ley, ox, oy);
                        retNear_dist = retNear[0];
						retNear_x    = retNear[1];
						retNear_y    = retNear[2];
						// The nearest point on the infinite line can fall outside the step's
						// segment, so it is clamped to whichever endpoint it passed.
						if (retNear_x < lx) {
							retNear_x = lx;
							retNear_y = ly;
							dx = retNear_x - ox;
							dy = retNear_y - oy;
                            retNear_dist = GetDistance(dx, dy);
						} else if (retNear_x > lex) {
							retNear_x = lex;
							retNear_y = ley;
							dx = retNear_x - ox;
							dy = retNear_y - oy;
							retNear_dist = GetDistance(dx, dy);
                        }
                        if (retNear_dist < len2) {
                            len2 = retNear_dist;
							len  = retNear_dist;
							// Power falls off linearly with the closest approach: at len 0 the
							// full power remains, at 92160 (half of 184320) half of it remains.
							firepow = (int) (bomb.m_nPower * (FIND_DISTANCE - len) / FIND_DISTANCE);
							// Accuracy as a percent of the 184320 range; for example len 46080
							// gives 100 * 138240 / 184320 = 75.
							n  = (int) (100L * (FIND_DISTANCE - len) / FIND_DISTANCE);
							if (n > m_nBombAccuracyMax) {
								m_nBombAccuracyMax = n;
                            }
                        }
						// The copied flight ends once the bomb leaves the map vertically; until
						// then each step starts from the previous position.
						if (COOR(cpbomb.m_nY) <= m_nMapHeight && COOR(cpbomb.m_nY) >= 0) {
							cpbomb.m_nPrevX = cpbomb.m_nX;
							cpbomb.m_nPrevY = cpbomb.m_nY;
                        } else {
                            break;
						}
					}
					// Steer the bomb straight toward the target.
					bomb.m_nFindX = ox;
					bomb.m_nFindY = oy;
					// t is the number of steps needed to cover the distance at 20480 per step,
					// plus one so that it is never zero.
					int t = (int) (dist / GUIDED_SPEEED + 1L);
					bomb.m_nSpeedX = (ox - bomb.m_nX) / t;
					// Screen y grows downward, so the vertical speed is taken as start minus
					// target.
					bomb.m_nSpeedY = (bomb.m_nY - oy) / t;
                    ctank = m_tank[i];
				}
			}
		}
		// When no tank comes closer than the starting radius, the bomb keeps its original power.
		bomb.m_nPower = firepow;
		if (ctank != null) {
			ctank.m_nDetectedCount = 20;
        }
	}

	void DoAiPlay(Tank tank, Tank cptank) {
        if (tank.m_nHp <= 0) {
            return;
        }
		int i;
		switch (m_nAiStatus) {			
		case AI_MOVE:
			if (m_boss.m_bMode) {
				if (m_nTurn > 0) {
					cptank.m_nX = tank.m_nX;
                }
            }
			if (tank.m_nX == cptank.m_nX) {
				m_nMoveDir = 0;
				tank.m_nState = P_STOP;
				tank.m_nFrame = 0;
				tank.m_nMaxFrame = mSprite.GetMaxFrame(tank.m_nType, 0, 0);
				rm.StopSound();
				if (m_nAiMoveMode == 0) {
                    if (tank.m_nDir != cptank.m_nDir) {
						ChangeTankDir(tank);
                    }
					tank.m_nFireAngle = m_nFindAngle;
					tank.m_nFindPower = cptank.m_nFindPower;
					m_nAiStatus = AI_FIRE;
                } else {
                    CopyTank(cptank, tank);
					InitAI(tank, true);
				}
            } else if (tank.m_nX < cptank.m_nX) {
				m_nMoveDir = 1;
            } else if (tank.m_nX > cptank.m_nX) {
				m_nMoveDir = -1;
            }
			// A tank that falls below the map is destroyed and play moves on.
			if (COOR(tank.m_nY) >= m_nMapHeight) {
				if (m_nGameMode == 3) {
                }
                tank.m_nHp = 0;
				tank.m_nState = P_DEAD;
				m_nPlayStatus = PLAY_TURNOVER;
			}
            break;
		case AI_SEARCH_MOVE:
            if (m_nAiMoveDir == -1) {
                m_nAiMoveDir = 0;
            }
			// A tank under EMP or ice cannot move, so it skips straight past both move directions.
			if (cptank.m_nEmp > 0 || cptank.m_nIce > 0) {
				m_nAiMoveCount = 0;
				m_nAiMoveDir = 1;
			}
			if (m_nAiMoveCount > 0) {
                if (cptank.m_nDir != m_nCpMvDir) {
                    ChangeTankDir(cptank);
                }
				for (i = 0; i < m_nAiMoveCount; i++) {
                    if (MoveTank(cptank, m_nCpMvDir, 0)) {
						cptank.m_nY = cptank.m_nDestY;
						cptank.m_nAngle = cptank.m_nDestAngle;
                        if (COOR(cptank.m_nY) <= m_nMapHeight && COOR(cptank.m_nX) >= 30
                            && COOR(cptank.m_nX) <= m_nMapWidth - 30) {
							continue;
                        }
						// This rounds the usable step count down to a multiple of four after
						// backing off one step. For example, failing at i = 9 gives (8 >> 2) << 2
						// = 8.
						m_nAiMoveCount = (i - 1 >> 2) << 2;
						CopyTank(cptank, tank);
						// The counter is set past the limit, so the search check below does not
						// fire for a move that was cut short.
						i = m_nAiMoveCount + 1;
						break;
					}
					// Only one step is taken per call; the count records how far this frame's walk
					// got.
					m_nAiMoveCount = i;
					break;
				}
                if (i > 0 && i == m_nAiMoveCount) {
                    InitFireSearch();
                }
			}		
			// Once the first direction is used up, the other direction is tried with a fresh
			// budget. After both have been tried, the tank fires from where it stands.
			if (m_nAiMoveCount <= 0) {
				m_nAiMoveDir++;
				if (m_nAiMoveDir == 1) {
					m_nCpMvDir = -m_nCpMvDir;
					m_nAiMoveCount = AI_MOVE_MAX[tank.m_nAiLevel];
					CopyTank(cptank, tank);
                } else if (m_nAiMoveDir == 2) {
                    InitFireSearch();
                }
            }
			break;
		case AI_SEARCH_FLAME:
            if (m_nAiMoveDir == -1) {
                m_nAiMoveDir = 0;
            }
            if (cptank.m_nDir != m_nCpMvDir) {
                ChangeTankDir(cptank);
            }
            // The copy keeps walking until it reaches ground clear of every flame. If the move
            // fails first, the other direction is tried.
            while (MoveTank(cptank, m_nCpMvDir, 0)) {
				cptank.m_nY = cptank.m_nDestY;
				cptank.m_nAngle = cptank.m_nDestAngle;
				boolean flag = false;
				for (i = 0; i < m_flame.length; i++) {
                    // A flame is treated as a 60 by 60 box centred on its position.
                    if (CollisionRP(m_flame[i].m_nX - 30, m_flame[i].m_nY - 30, 60, 60, COOR(cptank.m_nX), COOR(cptank.m_nY))) {
						flag = true;
                    } else if (COOR(cptank.m_nY) > m_nMapHeight) {
						flag = true;
                    }
                }
				if (!flag) {
					// Found a spot clear of the flames: walk there.
					m_nAiStatus = AI_MOVE;
                    m_nAiMoveMode = 1;
                    return;
				}
			}
			m_nCpMvDir = -m_nCpMvDir;
			CopyTank(cptank, tank);
			// After both directions fail, planning starts again from scratch.
			if (++m_nAiMoveDir >= 2) {
				InitAI(tank, false);
				m_nAiMoveDir = -1;
			}
			break;
		case AI_SEARCH_BOX:
            if (m_boss.m_bMode && m_nTurn > 0) {
				m_nAiStatus = AI_SEARCH_FIRE;
				break;
            }
            for (i = 0; i < 4; i++) {
                if (!m_bAiScanBox[i]) {
                    boolean flag = false;
					if (m_itembox[i].m_nState == 2) {
						m_nCpMvDir = (cptank.m_nX > m_itembox[i].m_nX) ? -1 : 1;
						if (cptank.m_nDir != m_nCpMvDir) {
                            ChangeTankDir(cptank);
						}
                        while (true) {
                            if (!MoveTank(cptank, m_nCpMvDir, 0)) {
                                break;
                            }
							cptank.m_nY = cptank.m_nDestY;
							cptank.m_nAngle = cptank.m_nDestAngle;
							// The tank and the item box are each tested as a 10240-square box,
							// anchored half a width left of and a full height above their
							// positions.
							if (CollisionRR(cptank.m_nX - 5120, cptank.m_nY - 10240,
								10240, 10240, m_itembox[i].m_nX - 5120,
								m_itembox[i].m_nY - 10240, 10240, 10240, 0, 0)) {
								m_nAiStatus  = AI_MOVE;
								m_nAiMoveMode = 1;	
								m_bAiScanBox[i] = true;
								flag = true;
								break;
							}
                        }
						if (flag) {
                            break;
                        }
                    }
					// A box that cannot be reached is marked as scanned, so that InitAI moves on
					// to the next one.
					m_bAiScanBox[i] = true;
                    CopyTank(cptank, tank);
                    InitAI(tank, true);
					break;
				}
			}
            break;
		case AI_USE_ITEM:
			// The slot is read before it is cleared, so the item is consumed exactly once.
			m_nUseItem = m_tank[m_nTurn].m_nItem[m_nAiItem];
			UseItem(m_nUseItem);
			m_tank[m_nTurn].m_nItem[m_nAiItem] = 0;
			InitAI(m_tank[m_nTurn], true);
			break;
		case AI_FIRE:
			tank.m_nAttackPower += POWER_STEP;
			// Power rises by two each frame until it reaches the power found by the search; then
			// the shot is fired.
			if (tank.m_nAttackPower >= tank.m_nFindPower) {
                if (m_boss.m_bMode) {
					m_boss.m_nFireParts = m_nTurn;
                    if (((m_boss.m_nNum == 4) || (m_boss.m_nNum == 5)) && m_nTurn == 4 &&
                        m_tank[4].m_nState != 0) {
                        m_boss.m_nMaxFrame = mSprite.GetMaxFrame(m_boss.m_nNum + 142 - 4, 2, 0);
                    } else if (m_boss.m_nNum == 7) {
                        m_boss.m_nMaxFrame = 4;
                    } else {
						m_boss.m_nMaxFrame = mSprite.GetMaxFrame(m_boss.m_nNum + 133, m_boss.m_nFireParts, 0);
					}
					m_boss.m_nState = 6;
					m_boss.m_nFrame = 0;
					m_boss.m_nFrameTime = 100;
                }
                m_nFireStatus  = FIRE_NOW;
				m_nAiStatus = AI_DONE;
			}
            break;
		case AI_SEARCH_FIRE:
		case AI_DONE:
		default:
			break;
		}
	}

	long[] FindPower(Tank tank, int gapX, int gapY) {
		long[] retVal = new long[2];
		long dist = 4294967295L;
		long dist2 = dist;
		int fitPower = -1;
        int power = 0;
		// Under EMP only powers from 46 up to 92 are tried.
		if (tank.m_nEmp > 0) {
			power = 46;
        } else {
            power = 2;
        }
        for (; power <= POWER_MAX; power += POWER_STEP) {
			int i = 0;
            while (i < m_nTankNum) {
                if (m_tank[i].m_nState != 0 && !(m_nTurn == i)
                        && m_tank[i].m_nTeam != m_tank[m_nTurn].m_nTeam) {
					Tank tgTank = m_tank[i];
					int ox = GetTankCenterX(tgTank);
					int oy = GetTankCenterY(tgTank);
					ox += gapX;
					oy += gapY;					
					dist2 = SetTrace(tank, power, ox, oy, tank.m_nWidth, tank.m_nHeight, dist2, true);
					if (dist2 < dist) {
						fitPower = power;
						dist = dist2;
					}					
					// Only the first live enemy is used as the target at each power.
					break;
                }
				i++;
			}
        }
		// A power is accepted only if the best shot lands within REAL(100) of the target.
		// Otherwise -10000 clears the shown trace.
		if (dist < REAL(100)) {
            if (isMyTurn()) {
				SetTrace(tank, fitPower, 0, 0, tank.m_nWidth, tank.m_nHeight, 0L, false);
            }
        } else {
            fitPower = -1;
            m_nTraceX[0] = -10000;
        }
        retVal[0] = fitPower;
        retVal[1] = dist;
        return retVal;
	}

	long SetTrace(Tank tank, int power, int ox, int oy, int w, int h, long dist, boolean bDist) {
		long ret = 0L;
		Bomb fBomb = new Bomb();
		int angle = tank.m_nAngle + tank.m_nFireAngle;
		fBomb.m_nState = BS_FLY;
		fBomb.m_nX = GetTankCenterX(tank);
		fBomb.m_nY = GetTankCenterY(tank);
		fBomb.m_nPrevX = fBomb.m_nX;
		fBomb.m_nPrevY = fBomb.m_nY;
		if (!bDist) {
			m_nTraceX[0] = fBomb.m_nX;
			m_nTraceY[0] = fBomb.m_nY;
        }
		fBomb.m_nSpeedX = power * GetCos(angle);
		fBomb.m_nSpeedY = power * GetSin(angle);
		// Wind has no effect for the first power/3 steps.
		fBomb.m_nNoWindCnt = power / 3;
		fBomb.m_nFindX = -10000;
        // There are at most 127 simulated steps, which matches the trace buffers indexed up to
        // 127.
        for (int i = 1; i < 128; i++) {
            MoveBomb(fBomb);
			if (!bDist) {
				m_nTraceX[i] = fBomb.m_nX;
				m_nTraceY[i] = fBomb.m_nY;
                } else {
				long[] retCol = CollisionTarget(fBomb, ox, oy, w, h, dist);
				ret = retCol[0];
				dist = retCol[1];
                if (ret != 0) {
                    break;
				}
			}
			// The flight stops once the bomb falls below the map or goes more than 50 past either
			// side edge.
			if (COOR(fBomb.m_nY) <= m_nMapHeight && COOR(fBomb.m_nX) <= m_nMapWidth + 50 && COOR(fBomb.m_nX) >= -50) {
				fBomb.m_nPrevX = fBomb.m_nX;
                fBomb.m_nPrevY = fBomb.m_nY;
            } else {
				// Mark the end of the trace.
				if (!bDist && i < 127) {
					m_nTraceX[i + 1] = -10000;
                }
				break;
            }
        }
        // Result 3 is a target hit after an earlier hit on this step; its power and aim are saved
        // as the virtual shot.
        if (ret == 3) {
			tank.m_nVirtualPower = power;
			tank.m_nVirtualAngle = tank.m_nFireAngle;
			tank.m_nVirtualDir = tank.m_nDir;
        }
        return dist;
    }

    // Returns {result, distance}: 0 nothing hit, 1 ground hit, 2 target hit.
    long[] CollisionTarget(Bomb bomb, int ox, int oy, int w, int h, long dist) {
            int ret = 0;
            long[] retVal = new long[2];
            Line line = new Line();
            MakeLine(line, COOR(bomb.m_nPrevX), COOR(bomb.m_nPrevY), COOR(bomb.m_nX), COOR(bomb.m_nY));
            line.m_nLx = line.m_nInitX;
			line.m_nLy = line.m_nInitY;
            while (line.m_nLx != line.m_nDestX || line.m_nLy != line.m_nDestY) {
                FindNextLinePos(line);
                // The target box is centred on (ox, oy) in map coordinates.
                if (CollisionRP(COOR(ox) - w / 2, COOR(oy) - h / 2, w, h, line.m_nLx, line.m_nLy)) {
                    long[] retNear = NearestPosLP(bomb.m_nPrevX, bomb.m_nPrevY, bomb.m_nX, bomb.m_nY, ox, oy);
                    if (ret == 0) {
                        dist = retNear[0];
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                    break;
                }
                // The ground only counts when no target has been hit yet. The distance is measured
                // from the impact point to the target.
                if (ret == 0 && IsPacked(line.m_nLx, line.m_nLy)) {
                    long dx = REAL(line.m_nLx) - ox;
                    long dy = REAL(line.m_nLy) - oy;
                    dist = GetDistance(dx, dy);
                    ret = 1;
                    break;
                }
            }
            retVal[0] = ret;
            retVal[1] = dist;
            return retVal;
        }

	// 対コンピュータ装備行動
	void ActOpTank(Tank mp, Tank op) {
		switch (m_nAiStatus) {
		case AI_USE_ITEM:                     // item
			UseItem(m_nUseItem);
			m_nAiStatus = AI_DONE;
			break;
		case AI_MOVE:                     // move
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
				mp.m_nState = P_STOP;
				mp.m_nFrame = 0;
				mp.m_nMaxFrame = mSprite.GetMaxFrame(mp.m_nType, 0, 0);
				if (mp.m_nDir != op.m_nDir) {
					ChangeTankDir(mp);
				}
				m_nAiStatus = AI_DONE;
				rm.StopSound();
			}
			// Falling below the map bottom kills the tank and moves play to status 5.
			if (COOR(mp.m_nY) >= m_nMapHeight) {	// 死亡
				if (m_nGameMode == 3) {
				}
				mp.m_nHp = 0;
				mp.m_nState = P_DEAD;
				m_nPlayStatus = PLAY_TURNOVER;
			}
			break;
		case AI_FIRE:                     // fire
			// The fire step copies the opponent's power, angle and bomb kind before firing.
			mp.m_nAttackPower = op.m_nAttackPower;
			mp.m_nFireAngle = op.m_nFireAngle;
			mp.m_nBombKind = op.m_nBombKind;
			m_nFireStatus = FIRE_NOW;
			m_nAiStatus = AI_DONE;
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
			if (m_nUseItem == ITEM_TELEPORT || m_nUseItem == ITEM_EMP) {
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
							long[] retNear = NearestPosLP(bomb.m_nPrevX, bomb.m_nPrevY, bomb.m_nX, bomb.m_nY, ox, oy);
							dist = retNear[0];
							long tx, ty;
							tx = retNear[1];
							ty = retNear[2];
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
		bomb.m_nState = BS_EXPLODE;
		bomb.m_nFrame = 0;
		// アイテム4・26は別のフレームを使う
		if (m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE) {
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
		int accuracy = 0;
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
				accuracy = 0;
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
						m_nDamageY = DAMAGE_Y_MAX;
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
						if ((m_nUseItem == ITEM_POISON || m_nUseItem == ITEM_DOUBLE_POISON) && tmpdmg > 0) {
							m_tank[i].m_nPoisonCount = 2;
							m_tank[i].m_nPoisonDamage = 20;
						}
						// Accuracy max at or below -100 means the bomb spread scales as a plain
						// percentage of closeness, otherwise as a share of accuracy max; the
						// largest value over all hit tanks is kept.
						if (m_nBombAccuracyMax <= -100) {
							accuracy = (int) Divide(dmg*100, REAL(bomb_range));
						} else {
							accuracy = (int) Divide(m_nBombAccuracyMax*dmg, REAL(bomb_range));
						}
						if (m_nBombAccuracy < accuracy) {
							m_nBombAccuracy = accuracy;
						}
						kill_count++;
					}
					// 氷爆弾
					if (m_nBombType == BOMB_ICE && !m_boss.m_bMode) {
						m_tank[i].m_nIce = 2;
					}
					if (m_boss.m_bMode && i > 0) {
						m_boss.m_nState = 7;
						m_boss.m_nFrame = 0;
					}
					if (m_tank[i].m_nState != P_DYING) {
						m_tank[i].m_nState = P_SHOCK;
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
				tx = REAL(m_mine[i].m_nX);
				ty = REAL(m_mine[i].m_nY);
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
				tx = REAL(m_flame[i].m_nX);
				ty = REAL(m_flame[i].m_nY);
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
		if (shield_obj == 1 || shield_obj == 2 || m_nBombType == BOMB_DRILL || m_nBombType == BOMB_VERTI || m_nBombType == BOMB_FLAME
				|| m_nBombType == BOMB_LASER || m_nBombType == BOMB_GUIDED_DRILL) {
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
						m_nDamageY = DAMAGE_Y_MAX;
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
						if (m_tank[i].m_nState != P_DYING) {
							m_tank[i].m_nState = P_SHOCK;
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
				FillEllipse(X0, Y0, Width, Height);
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
    void FillEllipse(int xOri, int yOri, int width, int height) {
        int oddX, oddY, halfWidth, halfHeight;
        int xCor, yCor;
        int wSqu, wSquDouble, hSqu, hSquDouble, delta, dx, dy;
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
        wSquDouble = wSqu << 1;
        hSqu = halfHeight * halfHeight;
        hSquDouble = hSqu << 1;
        // Region 1 start value of the midpoint ellipse test, b^2 - a^2*b + a^2/4 with a =
        // halfWidth, b = halfHeight.
        delta = hSqu - wSqu * halfHeight + (wSqu >> 2);
        dx = 0;
        dy = wSquDouble * halfHeight;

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
                dy -= wSquDouble;
                delta = delta - dy;

            }
            xCor++;
            dx = dx + hSquDouble;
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
                dx = dx + hSquDouble;
                delta = delta + dx;
            }
            yCor--;
            dy -= wSquDouble;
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
        } else if (itemid == ITEM_TELEPORT) {
            rm.PlaySound("item_teleport", save.m_nEffVol, 0);
        } else if (itemid == ITEM_LOCKON) {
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
        m_nPlayStatus = PLAY_SHOW_EFFECT;
        m_nShowMode = SHOW_USEITEM;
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
        diff_angle = (int) Math.toDegrees(Math.acos(dot / (Math.sqrt(sx * sx + sy * sy) * Math.sqrt(ex * ex + ey * ey))));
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

        tank.m_nState = P_FIRE;
        tank.m_nFrame = 0;
        tank.m_nMaxFrame = mSprite.GetMaxFrame(tank.m_nType, 2, 0);
        tank.m_nFrameTime = 50;

        if (tank.m_nAnger >= ANGER_MAX) {
            m_bAngerMode = true;
            SetBackEffect(2, 16);
        }

        // set bomb parameter
        int id, kind;

        if (m_nUseItem == ITEM_TELEPORT || m_nUseItem == ITEM_EMP || m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_CHANGE || m_nUseItem == ITEM_NUKE_DOUBLE) {
            id = 7;
            kind = 0;
        } else if (m_nUseItem == ITEM_DROP || m_nUseItem == ITEM_DROP_DOUBLE || m_nUseItem == ITEM_DROP_TRIPLE) {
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
            } else if( m_tank[m_nTurn].m_nType == TANK_TROOPER ) {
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

        if (m_nUseItem == ITEM_TELEPORT || m_nUseItem == ITEM_EMP || m_nUseItem == ITEM_CHANGE) {
            m_nBombType = BOMB_NORMAL;
            m_nBombNum = 1;
        }
        if (m_nUseItem == ITEM_DROP || m_nUseItem == ITEM_DROP_DOUBLE || m_nUseItem == ITEM_DROP_TRIPLE) {
            m_nBombType = BOMB_DROP;
            m_nBombNum = 1;
        }
        if (bCreate && m_nBombId != bomb_id) {
            m_nBombId = bomb_id;
        }
        // Items 4 and 26 force bomb_id 14 even when bCreate is false.
        if (m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE) {
            m_nBombType = BOMB_DROP;
            m_nBombId = 14;
        }
        // Types 1, 2 and 7 always fire one bomb; type 9 in anger mode adds three.
        if (m_nBombType == BOMB_VERTI || m_nBombType == BOMB_HORIZON || m_nBombType == BOMB_DROP) m_nBombNum = 1;
        if (m_nBombType == BOMB_MINE && m_bAngerMode) m_nBombNum += 3;
        m_bBackShot = false;
        for (int i = 0; i < m_nBombNum; i++) {

            m_bomb[i].m_nState = BS_FLY;
            m_bomb[i].m_nBombKind = kind;
            m_bomb[i].m_nPower = BOMB_POWER[kind][id];

            m_bomb[i].m_nTeam = m_tank[m_nTurn].m_nTeam;
            m_bomb[i].m_nDir = m_tank[m_nTurn].m_nDir;
            if (m_nUseItem == ITEM_TELEPORT || m_nUseItem == ITEM_EMP)
                m_bomb[i].m_nRange = 60;
            else {
                m_bomb[i].m_nRange = BOMB_RANGE[kind][id];
                if (m_nBombType == BOMB_DRILL || m_nBombType == BOMB_GUIDED_DRILL) {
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
            if (m_nBombNum == 3 && m_nBombType != BOMB_DRILL && m_nBombType != BOMB_GUIDED_DRILL) {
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
                if (m_bAngerMode && m_nBombType != BOMB_MINE)
                    m_bomb[i].m_nZoom = 300;
                else
                    m_bomb[i].m_nZoom = 200;
            } else {
                if (m_bAngerMode && m_nBombType != BOMB_MINE)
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

        m_nFireStatus = FIRE_END;
        m_nPlayStatus = PLAY_BOMB;

        if (isMyTurn()) m_nTry++;

        // Items 21 and 16 fire silently; everything else picks a launch sound by bomb id.
        if (m_nUseItem != ITEM_TELEPORT && m_nUseItem != ITEM_EMP) {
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
        if (m_nBombType == BOMB_VERTI || m_nBombType == BOMB_HORIZON)
            num = 1;
        idx = num >> 1;
        sign = -1;
        // Scan outward from the middle bomb: offsets 0, -1, +1, -2, +2 ... because sign alternates
        // and grows by one each step; the loop ends at the first index outside 0..num-1.
        while (idx >= 0 && idx < num) {
            // First pass prefers a bomb whose state is neither 0 nor 2 and whose COOR'd Y is still
            // above m_nMapHeight.
            if (m_bomb[idx].m_nState != BS_EXPLODE && m_bomb[idx].m_nState != BS_DEAD && COOR(m_bomb[idx].m_nY) < m_nMapHeight)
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
            if (m_bomb[idx].m_nState == BS_EXPLODE)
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
        bomb.m_nState = BS_DROP;
        bomb.m_nX = bx;
        bomb.m_nY = by;
        bomb.m_nPrevX = bomb.m_nX;
        bomb.m_nPrevY = bomb.m_nY;
        bomb.m_nSpeedX = 0;
        bomb.m_nSpeedY = 0;
        bomb.m_nCnt = -1;
        // Items 4 and 26 give fixed power 90 and range 60; otherwise the values come from row 1,
        // column 7 of the tables (50 and 90).
        if (m_nUseItem == ITEM_NUCLEAR_DROP || m_nUseItem == ITEM_NUKE_DOUBLE) {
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
        if (m_nPlayStatus == TUTORIAL_HELP1) {
            view.drawPogirl(lTime, true, 0, 3, "Chào bạn tới với game Oppa Tank", "Bây giờ chúng ta sẽ bắt đầu tìm hiểu", "Tôi sẽ giải thích chi tiết.");
        } else if (m_nPlayStatus == TUTORIAL_HELP2) {
            view.drawPogirl(lTime, true, 0, 1, "Đầu tiên tôi hướng dẫn các hoạt động.");
        } else if (m_nPlayStatus == TUTORIAL_HELP3) {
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
        } else if (m_nPlayStatus == TUTORIAL_HELP4) {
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
        } else if (m_nPlayStatus == TUTORIAL_HELP5) {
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
        } else if (m_nPlayStatus == TUTORIAL_MESSAGE1) {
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
        } else if (m_nPlayStatus == TUTORIAL_ANGLE) {
            // The hint shows only while touch action is neither 0 nor 2.
            if (m_nTouchAction != 0 && m_nTouchAction != 2) {
                view.drawPogirlPopup(lTime, false, 1, "");
                rm.drawString(null, "Hãy thử di chuyển góc bắn", 220, 55, 0, -65536, 23);
            }
        } else if (m_nPlayStatus == TUTORIAL_MESSAGE2) {
            view.drawPogirl(lTime, true, 0, 2, "Giỏi quá~", "Giải thích rõ hơn về nút bắn.");
        } else if (m_nPlayStatus == TUTORIAL_MESSAGE3) {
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
        } else if (m_nPlayStatus == TUTORIAL_FIRE || m_nPlayStatus == TUTORIAL_FIRE2) {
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
                int w = rm.GetBitmapWidth("power_gauge2.png") * m_tank[0].m_nFindPower / POWER_MAX;
                x = m_nW / 2 - 86;
                int h = rm.GetBitmapHeight("power_gauge2.png") / 2;
                rm.drawBitmap(null, "power_gauge2.png", m_nW / 2 - 86, 336, 0, h, w, h);
            }
            if (m_tank[0].m_nAttackPower > 0) {
                int w = rm.GetBitmapWidth("power_gauge2.png") * m_tank[0].m_nAttackPower / POWER_MAX;
                x = m_nW / 2 - 86;
                int h = rm.GetBitmapHeight("power_gauge2.png") / 2;
                rm.drawBitmap(null, "power_gauge2.png", m_nW / 2 - 86, 336, 0, 0, w, h);
            }
            // While firing, power grows 2 per frame; reaching 92 clamps it, sets status 2 and fire
            // status 2, and stops the sound, so holding cannot exceed the maximum.
            if (m_nFireStatus == FIRE_CONTROL_POWER) {
                m_tank[m_nTurn].m_nAttackPower += POWER_STEP;
                if (m_tank[m_nTurn].m_nAttackPower >= POWER_MAX) {
                    m_tank[m_nTurn].m_nAttackPower = POWER_MAX;
                    m_nPlayStatus = PLAY_TANK;
                    m_nFireStatus = FIRE_NOW;
                    rm.StopSound();
                }
            }
            // Clears the effect once its last frame is reached.
            if (m_nEffectFrame >= m_nEffectMax - 1) {
                m_nPlayEffect = EFF_NOTHING;
                m_nEffectFrame = 0;
            }
        } else if (m_nPlayStatus == TUTORIAL_MESSAGE4) {
            view.drawPogirl(lTime, true, 0, 2, "Giỏi quá", "Bây giờ tôi sẽ giải thích về vật phẩm.");
        } else if (m_nPlayStatus == TUTORIAL_RETRY) {
            view.drawPogirl(lTime, true, 0, 2, "Ồ sai rồi", "Thử lại xem");
        } else if (m_nPlayStatus == TUTORIAL_ITEM) {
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
        } else if (m_nPlayStatus == TUTORIAL_CLEARED) {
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

	public void setResultStart(int score, int levelbonus, int gold, int expr,
			int totalexp, byte level, byte isLvup, int petbonus) {
		int cnt;
		m_nResultStep = 0;
		m_nResultTime = 100;
		m_nRealExp = expr;
		m_nDisplayExp = 0;
		// A negative totalexp keeps the earlier total.
		if (totalexp >= 0)
			m_nRealTotalExp = totalexp;
		m_nRealGold = gold;
		m_nDisplayGold = 0;
		m_nRealWinPoint = score;
		m_nDisplayWinPoint = 0;
		m_nDisplayLevelbonus = levelbonus;
		m_nDisplayPetbonus = petbonus;
		view.setLvup(level, true);
		m_bDrawResult = true;

		if (isLvup == 1) {
			// Touches eight level-up frames and six fire frames so they are loaded before the
			// result screen draws them.
			for (cnt = 0; cnt < 8; cnt++) {
				rm.GetBitmapHeight("result/lvup/" + cnt + ".png");
				if (cnt < 6) // fire.png
					rm.GetBitmapHeight("result/lvup/fire" + cnt
							+ ".png");
			}
			rm.GetBitmapHeight("result/lvup/lvup.png");
			m_bIsLvup = true;
		}
		// The story counts as cleared only on a win at story 40 or later in game mode 3.
		if (m_nResult == GAME_WIN && m_nStory >= 40
				&& view.getGameMode() == 3)
			m_bIsStoryClear = true;
		if (m_nResult == GAME_WIN)
			rm.PlayMusic("win", save.m_nBgmVol, 0);
		else
			rm.PlayMusic("lose", save.m_nBgmVol, 0);

	}

	public void setNextState(String nextState) {
		m_bLoadNext = true;
		m_lLoadTime = 0;
		m_nLoadFrame = 0;
		m_sNextState = nextState;
	}

	/**
	 * Frames advance every 70 ms: frame 1 shows the loading screen and frame 3 switches state, so
	 * the loading screen gets drawn at least once before the switch.
	 */
	public void drawLoading(long passed) {
		m_lLoadTime -= passed;
		if (m_lLoadTime <= 0) {
			m_lLoadTime = 70;
			m_nLoadFrame++;
			if (m_nLoadFrame == 1) {
				view.showLoading();
			} else if (m_nLoadFrame == 3) {
				// "QUICK" is not a state name; it starts a quick battle instead.
				if (m_sNextState.equals("QUICK"))
					view.QuickBattle();
				else
					view.nextState(m_sNextState);
			}
		}
	}

	public void setBossReward() {
		int tempReward;
		final int rewardCounts[] = { 1, 2, 5 };
		final int rewardAmounts[] = { 1000, 1500, 2000, 3, 4, 5, 5, 3, 2 };
		tempReward = 0;
		m_bBossReward = true;
		m_nPlayStatus = PLAY_BOSSREWARD;
		rm.StopMusic();
		tempReward = rm.Rand(3);
		if (save.rewardBossCard(m_boss.m_nNum))
			view.initRewardAni(1, 3, tempReward, m_boss.m_nNum / 3,
					4, 0, 3,
					m_boss.m_nNum);
		else {
			view.initRewardAni(1, 2, tempReward, m_boss.m_nNum / 3,
					4, 0);
		}
	}

	public void drawBossReward() {
		rm.drawRect(0, 0, 0, 190);
		rm.drawBitmap(null, "popup/reward.png", 140, 43, 0);
		if (view.ButtonTouched(286, 323, 229, 98, m_nTouchX, m_nTouchY))
			rm.drawBitmap(null, "popup/pop_c.png", 286, 323, 0);
	}

	public void setDrawHell() {
		// Starts the animation only while m_nHellFrame is below 19; drawHell leaves it at 20 when
		// done, so once it finishes it does not start again.
		if (m_nHellFrame < 19) {
			m_lHellTime = 0;
			m_nHellFrame = 0;
			m_bDrawHell = true;
		}
	}

	public void drawHell(long passed) {
		if (m_bDrawHell) {
			rm.draw("play/hellmode/" + m_nHellFrame + ".png", 200,
					179, 0, 2f, 0, 1);
			m_lHellTime -= passed;
			if (m_lHellTime <= 0) {
				m_lHellTime = 70;
				m_nHellFrame++;
				if (m_nHellFrame > 19)
					m_bDrawHell = false;
			}
		}
	}

	public void setCeremony() {
		view.initCeremony(m_nResult);
		m_nPlayStatus = 7;
	}

	public void drawCeremony(long passed) {
		rm.drawRect(0, 0, 0, 190);
		DrawAngerEffect(null, passed);
		rm.drawBitmap(null, "result/ceremony/pop.png", 15, 0, 0);
		rm.drawBitmap(null, "result/ceremony/" + m_nCeremonyNum
				+ ".png", 25, 60, 0);
		m_nShowCnt++;
		// The ceremony is shown for 57 draw calls, counted in calls rather than time.
		if (m_nShowCnt > 56) {
			m_bDrawCeremony = false;
			m_nPlayStatus = 7;
		}
	}

	private void initBossCard() {
		// Map numbers that hold a boss; a card's index in this list is its card slot, and
		// IsBosscardGet and initBossCard must use the same list.
		final int[] bossCard = { 4, 9, 14, 19, 23, 28, 33, 38, 39 };
		m_nBossCardAni = 0;
		m_nBossCardAlpha = 0;
		m_lBossCardTime = 0;
		m_nBossCardY = 30;
		// If m_nMapno is not listed, m_nBossCardNum keeps its previous value.
		for (int cnt = 0; cnt < 9; cnt++) {
			if (bossCard[cnt] == m_nMapno) {
				m_nBossCardNum = cnt;
			}
		}

	}

	public void drawBossCardAni(long passed) {
		String path = "boss/reward/";
		rm.drawRect(0, 0, 0, 190);
		if (m_nBossCardAni > 3) {
			rm.drawBitmap(null, path + "card"
					+ (m_nBossCardNum + 1) + ".png", 300, 61, 0);

			if (m_nBossCardAni > 5 && m_nBossCardAni < 10)
				rm.drawBitmap(null, path + "lighting"
						+ (m_nBossCardAni - 5) + ".png", 300, 61, 0);
			if (m_nBossCardAni > 4) {
				rm.drawBitmap(null, "popup/ok.png", 294, 371, 0);

				if (view.ButtonTouched(294, 371, 213, 77, m_nTouchX, m_nTouchY))
					rm.drawBitmap(null, "popup/pop_c.png", 283,
							358, 0);
			}
		}

		// Frames 0-2 show the closed card, frame 3 cross-fades into the card face, frame 4 slides
		// "get" up while fading it in, and frames 5-10 loop the lightning with "get" fading out.
		if (m_nBossCardAni < 3)
			rm.drawBitmap(null, path + "c" + m_nBossCardAni
					+ ".png", 290, 51, 0);
		else if (m_nBossCardAni < 4) {
			rm.drawBitmapAlpha(null, path + "c2.png", 290, 51, 255 - m_nBossCardAlpha);
			rm.drawBitmapAlpha(null, path + "card"
					+ (m_nBossCardNum + 1) + ".png", 300, 61, m_nBossCardAlpha);
		} else if (m_nBossCardAni < 5) {
			// m_nBossCardY runs 30 down to 0 here, so alpha rises from 255 - 240 = 15 up to 255.
			rm.drawBitmapAlpha(null, path + "get.png", 248,
					m_nBossCardY + 254, 255 - m_nBossCardY * 8);
		} else if (m_nBossCardY > 0)
			rm.drawBitmapAlpha(null, path + "get.png", 248, 254,
					m_nBossCardY);

		m_lBossCardTime -= passed;
		if (m_lBossCardTime <= 0) {
			m_lBossCardTime = 80;
			if (m_nBossCardAni < 3) {
				m_nBossCardAni++;
				if (m_nBossCardAni == 3) {
					m_nBossCardAlpha = 0;
				}
			} else if (m_nBossCardAni < 4) {
				m_nBossCardAlpha += 40;
				if (m_nBossCardAlpha > 255) {
					m_nBossCardAlpha = 255;
					m_nBossCardAni++;
					m_nBossCardY = 30;
				}
			} else if (m_nBossCardAni < 5) {
				if (m_nBossCardY > 0) {
					m_nBossCardY -= 6;
					if (m_nBossCardY <= 0) {
						// From here on m_nBossCardY is reused as the alpha of "get", dropping by
						// 40 each tick down to 0.
						m_nBossCardY = 255;
						m_nBossCardAni++;
						m_lBossCardTime = 100 * 3;
					}
				}
			} else {
				if (m_nBossCardY > 0) {
					m_nBossCardY -= 40;
					if (m_nBossCardY <= 0) {
						m_nBossCardY = 0;
					}
				}
				m_nBossCardAni++;
				// Loops the lightning back to frame 5 and holds for 600 ms.
				if (m_nBossCardAni > 10) {
					m_lBossCardTime = 100 * 6;
					m_nBossCardAni = 5;
				}
			}
		}
	}

	public void closeJarangPopup() {
		m_bBoast = false;
	}

	// true when the current map has a boss card that has not been collected yet
	public boolean IsBosscardGet() {
		final int[] bossCard = { 4, 9, 14, 19, 23, 28, 33, 38, 39 };

		for (int bossCount = 0; bossCount < 9; bossCount++) {
			if (bossCard[bossCount] == m_nMapno) {
				if (save.m_nBossCard[bossCount] < 1)
					return true;
				else
					return false;
			}
		}

		return false;
	}

	/**
	 * Replaces the tables by reference; all arrays must be indexed by tank type just like the
	 * defaults.
	 */
	public void setTankBalance(int[] ihp, int[] imove, int[] iangmin,
			int[] iangmax, int[][] ipower, int[][] irange) {
		TANK_HP = ihp;
		TANK_MOVE = imove;
		Tank_FireAngleMin = iangmin;
		Tank_FireAngleMax = iangmax;
		BOMB_POWER = ipower;
		BOMB_RANGE = irange;
	}

	public int getHellmode() {
		return m_nHellmode;
	}

	/**
	 * Starts at a random slot and scans all 9 in wrap-around order, returning the first collected
	 * card, or -1 when none are collected.
	 */
	public int getDarkCard() {
		int ret = -1;
		int tmpcard = rm.Rand(9);
		for (int n = 0; n < 9; n++) {
			if (save.m_nBossCard[(tmpcard + n) % 9] > 0) {
				ret = (tmpcard + n) % 9;
				break;
			}
		}
		return ret;
	}

	public void setPause() {
		// Pause is ignored once play status reaches 7 (ceremony) or later.
		if (getPlayStatus() < 7)
			m_bPause = true;
	}

	public void restartGame() {
		if (view.getGameMode() != 3)
			view.showLoading();
		view.nextState("RESTART");
		m_nPlayStatus = PLAY_TANK;
	}

	public void setStateMoveFalse() {
		m_bStateMoving = false;
	}

	public int getMyStoryTank() {

		return m_tank[0].m_nType;
	}

	public int getCurBossNum() {

		return m_boss.m_nNum;
	}

	public boolean isStoryClear() {

		return m_bIsStoryClear;
	}

	public int getTankDef(int num) {

		return TANK_HP[num];
	}

	public int getTankMov(int num) {

		return TANK_MOVE[num];
	}

	public int getTankFireAng(int num) {

		return Tank_FireAngleMax[num] - Tank_FireAngleMin[num];
	}

	public void drawWeaponToast(long passed) {
		rm.drawBitmapAlpha(null, "word_bg2.png", 14, 345,
				m_nWToastAlpha);
		// m_sWName holds two names per tank type: the even entry for bomb kind 0 and the odd one
		// for other kinds.
		if (m_tank[m_nTurn].m_nBombKind == 0)
			rm.drawStringAlpha(null,
					m_sWName[m_tank[m_nTurn].m_nType * 2], 70, 353, 1,
					0xff000000, m_nWToastAlpha, 18);
		else
			rm.drawStringAlpha(null,
					m_sWName[m_tank[m_nTurn].m_nType * 2 + 1], 70, 353, 1,
					0xff000000, m_nWToastAlpha, 18);
		if (m_bWToast) {
			if (m_lWToastTime > 0) {
				m_lWToastTime -= passed;
				// Fades in 40 alpha steps per call while time remains, then fades out and clears
				// m_bWToast.
				if (m_nWToastAlpha < 255) {
					m_nWToastAlpha += 40;
					if (m_nWToastAlpha > 255)
						m_nWToastAlpha = 255;
				}
			} else {
				if (m_nWToastAlpha > 0) {
					m_nWToastAlpha -= 40;
					if (m_nWToastAlpha < 0) {
						m_nWToastAlpha = 0;
						m_bWToast = false;
					}
				} else {
					m_nWToastAlpha = 0;
					m_bWToast = false;
				}
			}
		}
	}

	public void setWeaponToast() {
		m_lWToastTime = 100 * 15;
		m_bWToast = true;
	}

	class AiFireSearch extends Thread {

		@Override
		public void run() {
			long[] tank_pow;
			Tank tank, cptank;

			tank = m_tank[m_nTurn];
			cptank = m_cptank;
			// Runs on its own thread until some step moves m_nAiStatus off 1; the fields it reads
			// and writes are shared with the game thread without locking.
			while (m_nAiStatus == AI_SEARCH_FIRE) {
				tank_pow = FindPower(cptank, m_nGapX, m_nGapY);
				// Keeps the candidate with the smallest miss distance; m_nDistMin has to be reset
				// before the search starts or older results win.
				if (tank_pow[1] < m_nDistMin) {
					m_nFindAngle = cptank.m_nFireAngle;
					cptank.m_nFindPower = (int) tank_pow[0];
					m_nDistMin = tank_pow[1];
				}

				// When the angle sweep reports 1, this direction is exhausted: fire if any power
				// was found, else try the other facing once, then fall back to moving or to a
				// default shot.
				if (SetFireAngle(cptank, 2) == 1) {

					m_nAiFireDir++;
					if (cptank.m_nFindPower != -1) {
						m_nAiStatus = AI_MOVE;
						m_nAiMoveMode = 0;
						break;
					} else if (m_nAiFireDir == 1) {
						ChangeTankDir(cptank);
						// After turning, the sweep restarts from the end of the range that matches
						// the new facing.
						cptank.m_nFireAngle = (cptank.m_nDir == 1 ? cptank.m_nMinFireAngle
								: cptank.m_nMaxFireAngle);
						SetFireAngle(cptank, 0);
					} else if (m_nAiMoveDir == -1) {
						CopyTank(cptank, tank);
						m_nCpMvDir = (tank.m_nX > m_tank[m_nMyTurn].m_nX) ? 1
								: -1;
						m_nAiStatus = AI_SEARCH_MOVE;
						break;
					} else if (m_nAiMoveDir == 2) {
						if (cptank.m_nVirtualPower > 0) {
							if (tank.m_nDir != cptank.m_nVirtualDir) {
								ChangeTankDir(tank);
							}
							tank.m_nFireAngle = cptank.m_nVirtualAngle;
							tank.m_nFindPower = cptank.m_nVirtualPower;
						} else {
							if (tank.m_nX > m_tank[m_nMyTurn].m_nX
									&& tank.m_nDir != -1) {
								ChangeTankDir(tank);
							} else if (tank.m_nX < m_tank[m_nMyTurn].m_nX
									&& tank.m_nDir != 1) {
								ChangeTankDir(tank);
							}
							int ang;
							// With no virtual shot, aims at 45 degrees relative to the ground
							// slope, mirrored for a left-facing tank, at fixed power 46.
							if (tank.m_nDir > 0)
								ang = 45 - tank.m_nAngle;
							else
								ang = -45 - tank.m_nAngle;
							tank.m_nFireAngle = ang;
							SetFireAngle(tank, 0);
							tank.m_nFindPower = 46;
						}
						m_nAiStatus = AI_FIRE;
						m_nAiMoveMode = 0;
						break;
					} else {
						// Rounds m_nAiMoveCount - 1 down to a multiple of 4, e.g. 10 becomes 8 and
						// 4 becomes 0; 0 becomes -4, since the shift keeps the sign.
						m_nAiMoveCount = ((m_nAiMoveCount - 1) >> 2) << 2;
						CopyTank(cptank, tank);
						m_nAiStatus = AI_SEARCH_MOVE;
						break;
					}
				}

				// A precomputed virtual shot ends the search early while the tank's turn count
				// stays under 10999.
				if (tank.m_nTurnCount < 10999 && tank.m_nVirtualPower > 0) {
					tank.m_nFireAngle = tank.m_nVirtualAngle;
					tank.m_nFindPower = tank.m_nVirtualPower;
					m_nAiStatus = AI_FIRE;
					m_nAiMoveMode = 0;
					break;
				}
			}
		}
	}
}
