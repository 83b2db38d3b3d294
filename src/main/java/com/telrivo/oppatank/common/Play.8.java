package com.telrivo.oppatank.common;

import android.util.Log;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play {

	private boolean m_bFireSend;
	boolean m_bNoSendMove;
	private int m_nOperTank, m_nAi;
	private int m_nBombNum;
	private int m_nBombType;
	private int m_nEffectFrame;
	private int m_nEffectMax;
	private int m_nEffectTime;
	private int m_nFireMsg;
	private int m_nFireStatus;
	private int m_nGameMode;
	private int m_nLockOn;
	private int m_nMoveDir;
	private int m_nMyTurn;
	private int m_nNextStatus;
	private int m_nOperSkill;
	private int m_nPetSkill;	// Pet Skill 0 : None, Other Value : Pet Skill Kind
	private int m_nPetSkillNum;
	private int m_nPlayEffect;
	private int m_nPlayStatus;
	private int m_nPowerRate;
	private int m_nRangeRate;
	private int m_nShowCnt;
	private int m_nShowMode;
	private int m_nTankNum;
	private int m_nTurn;
	private int m_nUseItem;
	private int m_nWind;
	private Tank[] m_tank;
	private Bomb[] m_bomb;
	private int m_nBossCardSkill;
	private boolean m_bTutorial;
	private int m_nDamageY;
	private double m_nDamageAlpha;
	int m_nEffectY;
	int m_nEffectAlpha;
	private GotView view;
	private ResourceManager rm;
	private SaveData save;
	private SzSprite mSprite;
	private Boss m_boss;

	boolean IsPoisonDmgShow() {
		boolean bOver = false ;

		int bFind ;
		// Tanks are scanned from index 0 and at most one poisoned tank is handled per call; the
		// break leaves the others for later calls. The tutorial never applies poison.
		for(bFind=0 ; !m_bTutorial && bFind < m_nTankNum ; bFind++) {
			// Tanks in state 0 or 1 and tanks with no pending poison are skipped.
			if( m_tank[bFind].m_nState <= 1 ||
					m_tank[bFind].m_nPoisonDamage == 0) continue ;
			m_tank[bFind].m_nHp -= m_tank[bFind].m_nPoisonDamage;
			m_tank[bFind].m_nDamage = m_tank[bFind].m_nPoisonDamage;
			m_tank[bFind].m_nShock = 20 ;
			m_tank[bFind].m_nState = 7;
			m_tank[bFind].m_nFrame = 0 ;
			m_nDamageY = 45 ;
			m_nDamageAlpha = 1.0 ;
			// Types above 11 use a fixed 8 frame damage animation; other types take the count from
			// the sprite sheet.
			if( m_tank[bFind].m_nType > 11 ) m_tank[bFind].m_nMaxFrame = 8 ;
			else m_tank[bFind].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[bFind].m_nType, 4, 0) ;
			m_nShowMode = 11 ;				// Damage Word
			// Word 2 is chosen when the poison brings HP to zero or below, word 1 for the tank
			// whose turn it is, and word 0 for any other tank.
			if( m_tank[bFind].m_nHp <= 0 ) SetWords(bFind, 2) ;
			else if(m_nTurn == bFind) SetWords(bFind, 1) ;
			else SetWords(bFind, 0) ;
			if(save.m_nVibrate == true) rm.Vibrate(300) ;
			// Pending poison is cleared after it is applied, so each poison hit is taken only
			// once.
			m_tank[bFind].m_nPoisonDamage = 0 ;
			SetScrollPos(COOR(m_tank[bFind].m_nX), COOR(m_tank[bFind].m_nY)-60) ;
			m_nPlayStatus = 4 ;
			m_nShowCnt = 0 ;
			m_nOperTank = bFind ;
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
			if(m_nFireStatus == 1){
				// Power rises by 2 per frame and is held at 92. Reaching the cap switches the
				// status to 2, which fires in the same frame.
				m_tank[m_nTurn].m_nAttackPower += 2;
				if(m_tank[m_nTurn].m_nAttackPower >= 92){
					m_tank[m_nTurn].m_nAttackPower = 92;
					m_nFireStatus = 2 ;
					rm.StopSound() ;
				}
			}
			if(m_nFireStatus == 2){
				// Boss Card works when the anger gauge of a normal tank is full
				if( (m_tank[m_nTurn].m_nType < 11 && m_tank[m_nTurn].m_nAnger >= 250)
				 	){
					m_nOperTank = m_nTurn ;
					m_nOperSkill = 4 ;
					m_nNextStatus = m_nPlayStatus ;
					m_nPlayStatus = 4 ;
					m_nShowMode = 2 ;			// Boss Cards Show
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
			if(m_nFireStatus == 0 ) {		// Not Fire : Move the Tank
				// Pet skill values 2 to 12 select a use item; any other value of 2 or more falls
				// back to 24. Only skill 9 also sets lock on. The skill is copied to
				// m_nBossCardSkill and then cleared, so it fires once.
				if(m_nPetSkill >= 2) {				// Pet Power Gun
					if( m_nPetSkill == 2 ) m_nUseItem = 24 ;
					else if( m_nPetSkill == 3 ) m_nUseItem = 28 ;
					else if( m_nPetSkill == 4 ) m_nUseItem = 23 ;
					else if( m_nPetSkill == 5 ) m_nUseItem = 22 ;
					else if( m_nPetSkill == 6 ) m_nUseItem = 4 ;
					else if( m_nPetSkill == 7 ) m_nUseItem = 25 ;
					else if( m_nPetSkill == 8 ) {
						Log.d("portriss_k", "!!!!!NUKE_DOUBLE!!!!!");
						m_nUseItem = 26 ;
					}
					else if( m_nPetSkill == 9 ) { m_nUseItem = 27 ; m_nLockOn = 1 ; }
					else if( m_nPetSkill == 10 ) m_nUseItem = 29 ;
					else if( m_nPetSkill == 11 ) m_nUseItem = 30 ;
					else if( m_nPetSkill == 12 ) {
						m_nUseItem = 31 ;
						Log.d("portriss_k", "!!!!! Poison Double !!!!!");
					}
					else m_nUseItem = 24 ;
					m_nBossCardSkill = m_nPetSkill ;
					m_nPetSkill = 0 ;
					m_nShowMode = 12 ;
					m_nPlayEffect = 104 ;	// Skill Effect
					m_nPlayStatus = 4 ;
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
					m_nShowMode = 8 ;		// Pet Appears !
					m_nPlayEffect = 101 ;
					m_nEffectAlpha = 255 ;
					m_nEffectY = 45 ;
					m_nPlayStatus = 4 ;
					m_tank[m_nTurn].m_nPetState = 4 ;
					m_tank[m_nTurn].m_nPetFrame = 0 ;
					m_tank[m_nTurn].m_nPetMaxFrame = mSprite.GetMaxFrame(m_tank[m_nTurn].m_nPetNo, 2, 0) ;
					// Attack pets set a power rate and add anger, held at 250. For example, pet
					// 211 adds 37 anger, so 230 becomes 250, not 267.
					if( m_tank[m_nTurn].m_nPetNo == 211 ) {
						m_nPowerRate = 250 ;
						m_nRangeRate = 0 ;
						m_tank[m_nTurn].m_nAnger += 37 ;
						if(m_tank[m_nTurn].m_nAnger > 250) m_tank[m_nTurn].m_nAnger = 250 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 210 ) {
						m_nPowerRate = 200 ;
						m_nRangeRate = 0 ;
						m_tank[m_nTurn].m_nAnger += 25 ;
						if(m_tank[m_nTurn].m_nAnger > 250) m_tank[m_nTurn].m_nAnger = 250 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 208 ) {
						m_nPowerRate = 200 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 207 ) {
						m_nPowerRate = 150 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 205 ) {
						m_nPowerRate = 100 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 202 ) {
						m_nPowerRate = 50 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 209 ) {	// Recover Hp by 15%
						// Healing uses integer arithmetic and is capped at max HP. For example, a
						// max HP of 1000 gives +150.
						m_tank[m_nTurn].m_nHp += (m_tank[m_nTurn].m_nMaxHp*15)/100 ;
						if(m_tank[m_nTurn].m_nHp > m_tank[m_nTurn].m_nMaxHp) m_tank[m_nTurn].m_nHp = m_tank[m_nTurn].m_nMaxHp ;
						m_nPowerRate = 0 ;
						m_nRangeRate = 0 ;
					}
					else if( m_tank[m_nTurn].m_nPetNo == 206 ) {	// Recover HP by 10%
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
				if( m_tank[m_nTurn].m_nState == 2 && m_nMoveDir != 0 ) {	// Tank Dir change
					if(m_tank[m_nTurn].m_nDir != m_nMoveDir ) {
						this.ChangeTankDir(m_tank[m_nTurn]) ;
						if(isMyTurn()) rm.StopSound() ;
					}
					else {
						m_tank[m_nTurn].m_nState = 4 ;
						m_tank[m_nTurn].m_nMaxFrame = mSprite.GetMaxFrame(m_tank[m_nTurn].m_nType, 1, 0) ;
						m_tank[m_nTurn].m_nFrame = 0 ;
						if(m_tank[m_nTurn].m_nType == 5 || m_tank[m_nTurn].m_nType == 6 || m_tank[m_nTurn].m_nType == 7) {
							rm.PlaySound("move0", save.m_nEffVol, 1) ;
						}
						else if(m_tank[m_nTurn].m_nType == 8 || m_tank[m_nTurn].m_nType == 1 || m_tank[m_nTurn].m_nType == 9) rm.PlaySound("move2", save.m_nEffVol, 1) ;
						else rm.PlaySound("move1", save.m_nEffVol, 1) ;
					}
				}
				else if( m_tank[m_nTurn].m_nState == 4 ) {				// Tank Is moving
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
						m_tank[m_nTurn].m_nState = 5 ;		// Stop Move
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

	private Tank m_cptank ;

	/**
	 * Only one extra bomb is spawned, because nSend starts at 1. It takes the first free slot from
	 * index 1 up, so slot 0 stays the source. Its previous position is set to the source's current
	 * position so its trail starts fresh, and all its smoke is reset to -1. If no slot is free,
	 * nothing is spawned.
	 */
	void CreateSpBomb() {
		int i, k, nSend ;
		m_nBombType = 0;
		nSend = 1 ;
		for(i = 1 ; i < m_bomb.length ; i++) {
			if(m_bomb[i].m_nState == 0) {
				m_bomb[i].m_nState = 1 ;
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

}
