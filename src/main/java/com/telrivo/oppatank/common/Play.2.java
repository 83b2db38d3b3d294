package com.telrivo.oppatank.common;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.telrivo.oppatank.util.PortrissKUtil;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class Play {
	private int m_nStory;//Sanh dia
	private int m_nGameMode;
	
	//Data
	int[] TANK_HP = {410, 350, 380, 350, 380, 410, 350, 380, 380, 410, 480, 200};//Sinh luc cua tank
	int[] TANK_MOVE = {220000, 200000, 240000, 180000, 280000, 160000, 280000, 160000, 200000, 200000, 280000, 160000};
	int[] Tank_FireAngleMin = {20, 21, 20, 15, 20, 1, 20, 31, 10, 10, 1, 1};
	int[] Tank_FireAngleMax = {60, 69, 60, 75, 40, 89, 40, 61, 70, 70, 89, 89};
	//Luc ban
	int[][] BOMB_POWER = {{60, 65, 18, 25, 45, 60, 50, 70, 60, 55, 25, 50}, {28, 30, 25, 45, 18, 50, 80, 50, 80, 50, 45, 50}};
	//Pham vi
	int[][] BOMB_RANGE = {{110, 115, 90, 90, 75, 120, 120, 110, 110, 105, 110, 60},
				  {70, 70, 70, 90, 36, 70, 60, 90, 70, 100, 70, 60}};
	int[][] BOMB_TYPE = {
				  		 {0, 0, 1, 3, 0, 0, 0, 0, 6, 0, 4, 0},
						 {0, 0, 2, 4, 0, 5, 0, 7, 12, 10, 5, 0}};//Kieu dan
	
	//View
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	private PortrissKUtil util;
	private int m_nW;
	private int m_nH;
	private SzSprite mSprite;

	private int m_nAi;
	private int m_nChallenge;//Current challenge
	private int m_nMyTurn;
	private UserInfo[] m_player;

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

	//Resource
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	
	//Game
	private int m_nTurn;//Current turn
	private boolean m_bTraceHelp;//Trajectory Guide 
	private ItemBox[] m_itembox= new ItemBox[4];//Item boxes
	private boolean[] m_bAiScanBox = new boolean[4];//AI scan flags per item box
	private Tank[] m_tank = new Tank[5];//Tanks
	private Bomb[] m_bomb = new Bomb[27];//Bombs
	private Flame[] m_flame = new Flame[20];//Flames
	private Mine[] m_mine = new Mine[30];
	private Boss m_boss;

	/**
	 * Trajectory guide points, limited to 128 samples per predicted path.
	 */
	private int[] m_nTraceX = new int[128];// Flight Path Guide
	private int[] m_nTraceY = new int[128];
	private int[] m_nParticleX = new int[16];// Particles during flight
	private int[] m_nParticleY = new int[16];
	private int[] m_nParticleF = new int[16];
	
	private boolean m_bLoadNext = false;
	private long m_lLoadTime = 0;
	private int m_nLoadFrame = 0;
	private String m_sNextState = null;

	private boolean m_bBossReward = false;//Boss skill
	private int m_nBossCardSkill = 0;
	
	private boolean m_bDrawResult = false;
	private boolean m_bDrawHell = false;
	private long m_lHellTime = 0;
	private int m_nHellFrame = 0;
	Semaphore mSemaphore;//Mutex

	//Story
	private StoryScript[] mScript = null; //The entire dialogue information
	private String[] m_sDialog = null; //The current dialogue information
	private int[] m_nAngerX = new int[12];
	private int[] m_nAngerY = new int[12];
	private int[] m_nAngerS = new int[12];
	private String[] m_sStoryTank = new String[]{"Apollo", "Medusa", "Mars", "Diana", "Mercury",
			"Hercules", "Vulcan", "Typhon", "Hydra", "Neptune", "Uranus",
			"Trooper", "Leon", "Rocky", "Thor", "Shiva"};

	//Tutorial
	private int m_nTutorial = 0;
	private int m_nTutorialFrame = 0;
	private int m_nTutorialFrameTime = 0;
	private int m_nTutorialDelay = 0;
	private boolean m_bTutorial = false;
	
	//Print text for each status
	private int m_nDamageY = 45;
	private double m_nDamageAlpha = 1.0;
	private int m_nHitCount = 0;
	/**
	 * Hit popup slots are parallel arrays of 40 entries, all sharing the same index.
	 */
	private int[] m_nHitJudge = new int[40];
	private int[] m_nHitFrame = new int[40];
	private double[] m_nHitScale = new double[40];
	private double[] m_nHitAlpha = new double[40];
	private long[] m_lHitTime = new long[40];
	
	private int m_nPowerGaugeX = 0;
	
	private boolean m_bFirstTurn = false;
	private int m_nDropFlyY = 0;
	int m_nEffectY = 0;
	int m_nEffectAlpha = 0;

	//Score
	private int m_nRealWinPoint = 347;
	private int m_nDisplayWinPoint = 0;
	
	//Result rewards
	private int m_nRealExp = 84;
	private int m_nDisplayExp = 0;
	private int m_nRealTotalExp;
	private int m_nRealGold = 210;
	private int m_nDisplayGold = 0;
	private int m_nDisplayPetbonus = 0;
	private int m_nDisplayLevelbonus = 0;
	private boolean m_bDrawCeremony = false;
	private int m_nCeremonyNum = 0;
	private boolean m_bBossCardGet = false;
	private int m_nBossCardAni = 0;
	private int m_nBossCardAlpha = 0;
	private long m_lBossCardTime = 0;
	private int m_nBossCardY = 30;
	private int m_nBossCardNum = 0;
	public String[] m_sWName = new String[]{"Hạt nhân", "Hạt nhận Ba tia", "Đạn Sét", "Đạn Sét Ba tia", "Mũi Khoan", "Bom Độc", "Đạn Đào", "Tên lửa định hướng", "Hỏa Tiễn", "Đạn Chùm", "Đạn Đá", "Nham Thạch", "Đạn Pháo", "Pháo siêu cấp", "Đạn Năng Lượng", "Máy bay thả bom", "Đạn vệ tinh", "Khoan siêu cấp", "Đạn Nước", "Đạn Băng", "Tên lửa tầm nhiệt", "Thiên thạch"};
	public boolean m_bWToast = false;
	public long m_lWToastTime = 0;
	public int m_nWToastAlpha = 0;

	private int m_nGiCursorMaxFrame;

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
}
