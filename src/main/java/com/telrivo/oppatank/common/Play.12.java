package com.telrivo.oppatank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import com.telrivo.oppatank.util.ResourceManager;
import com.telrivo.oppatank.util.SzSprite;

public class Play
{	
	private Boss 		m_boss;

	// 게임상태 
	private int			m_nGameMode=0;
	private int			m_nChallenge = 0;
	private int 		m_nStory=0;
	private int 		m_nPlayStatus=0;
	private int 		m_nAiStatus=0;
	private int 		m_nAi=0;
	private int 		m_nPlayTime=0;
	public boolean		m_bPause = false;
	
	// 배경
	private int			m_nBgno;
	private int			m_nMapno;
	private int 	 	m_nMapX=0, m_nMapY=0;
    private int 		m_nW, m_nH;
	private Bitmap		m_bmpBg;
	private Bitmap		m_bmpMap;
	private int[]		m_nParticleX, m_nParticleY, m_nParticleF;
	private int			m_nParticleS=0, m_nParticleT=0, m_nParticleNo;

    // 탱크
    int[] 				TANK_MOVE = { 220000, 200000, 240000, 180000, 280000, 160000, 280000, 160000, 200000, 200000, 280000, 160000 };
    private Tank[] 		m_tank;
    private int			m_nMoveDir, m_nFireAngleDir;
    
	// 포탄
    private int 		m_nBombNum=0;
    private Bomb[] 		m_bomb;
    private int			m_nFireStatus=0;
    private int			m_nNextStatus=0;
    
    // 이펙트 처리
    private int 		m_nEffectStep=0;
    private int			m_nPlayEffect=0;
    
    // 아이템 사용
    private int			m_nUseItem=0;
    private int			m_nOperTank=0;
    private int			m_nOperSkill=0;
    private int			m_nShowMode=0;
    private int			m_nPetSkill=0;
    
    // 카메라컨트롤
    private int 		m_nShowCnt=0;
    
    // 네트워크 처리
    private int			m_nRecvWind;
	private int 		m_nResult=0;
	private int			m_nPrevCount=0;
	private boolean 	m_bSendResult;
	private boolean 	m_bRecvOver = false;

	private int			m_nMyTurn=0;
    int					m_nPrevEvenTurn, m_nPrevOddTurn;
	private int			m_nOpTurn;  // tank2 turn
	private int			m_nTurn=0;
	private int			m_nTurnCount=0;	// 턴 카운트 (펫의 스킬for교대)
	private int			m_nTankNum=0;
	private int 		m_nMission=0;
	private boolean		m_bMission=false;
	
	private int			m_nRewardType = 0;
	
	private int			m_nWinPoint = 0;
	private int			m_nLoseItem = 0;
	
	// 기타 게임처리
	private int			m_nLockOn = 0;
	private int			m_nHellmode=0;
	private int			m_nHellCount=0;
	private int			m_nBackEffectCount=0;
	private int			m_nBackEffectMode=0;
	private int			m_nPowerRate=0;
	private int			m_nRangeRate=0;
	private boolean		m_bAngerMode=false;
	private int			m_nBombAccuracy=0;	// 포탄 명중률 
	private int 		m_nBombAccuracyMax=0;
	private int			m_nPetSkillNum=0;
	private int			m_nHitCount=0;
	private int			m_nHitContMax=0;
	private boolean		m_bDontMove=false;
	private boolean		m_bFirstTurn;
	private int			m_nBackHit=0;
	private int			m_nMaxDamage=0;
	private int 		m_nFirstHit=0;
	
	private int			m_nUseItemCount=0;
	
	private boolean 	m_bTutorial;
	private int			m_nWind = 0;
		
	// 도감정보
	private boolean		m_bBossCardGet = false;
	
	private SaveData	save;
	private ResourceManager rm;
	private GotView		view;
	
	private SzSprite	mSprite;

	void 		TurnOver (int wind, int petSkill, int boxItem)
	{
		int i;
        m_nHitCount = 0;
        
        for (i=0; i<m_nTankNum; i++ )
		{
			if ( m_tank[i].m_nState == 4 )
			{
				m_tank[i].m_nState = 2;
				m_tank[i].m_nFrame = 0;
				m_tank[i].m_nMaxFrame = mSprite.GetMaxFrame( m_tank[i].m_nType, 0, 0 );
				m_tank[i].m_nFrameTime = 0;
				rm.StopSound();
			}
		}			
		
		m_tank[m_nTurn].m_bTeamPower = false;
		
		m_nResult = 1;
		if ( view.m_bDualMode && view.getGameMode() < 2 )
		{
			if ( m_nMyTurn == 0 )
			{
				if ( m_tank[0].m_nHp <= 0 && m_tank[2].m_nHp <= 0 )
					m_nResult = 0;
			}
			else if ( m_nMyTurn == 1 )
			{
				if ( m_tank[1].m_nHp <= 0 && m_tank[3].m_nHp <= 0 )
					m_nResult = 0;
			}
		}
		else if ( m_tank[m_nMyTurn].m_nHp <= 0 )
			m_nResult = 0;
		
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
				if ( m_nResult == 1 && m_nGameMode == 2 && save.m_nChallengeMax < 36 && m_nChallenge == save.m_nChallengeMax )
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
				else if ( m_nResult == 1 && m_nGameMode == 1 && save.m_nStoryMax < 40
					&& (( m_nStory == save.m_nStoryMax && (m_nStory%5) == 4 ) || ( m_nStory == 40 && (save.m_nStoryMax  == 39) ) )	)
				{
					m_nRewardType = 2;
					m_nWinPoint = 60;
				}
				
				// 펫이 있는 경우 성공보너스 
				if ( m_nResult == 1 && m_tank[m_nMyTurn].m_nPetNo > 0 && m_nRewardType == 1 )
				{
					int pet_point = 0;
					// Only reward type 1 gets a pet bonus. Pets 200 and 201 add 9%, 202 to 205 add
					// 19%, and all others add 29%. For a 300 point win with pet 203, the bonus is
					// 300*19/100 = 57, for 357 in total.
					if ( m_tank[m_nMyTurn].m_nPetNo == 200 || m_tank[m_nMyTurn].m_nPetNo == 201 )
						pet_point = m_nWinPoint*9/100;
					else if ( m_tank[m_nMyTurn].m_nPetNo == 202 || m_tank[m_nMyTurn].m_nPetNo == 203 || m_tank[m_nMyTurn].m_nPetNo == 204 || m_tank[m_nMyTurn].m_nPetNo == 205 )
						pet_point = m_nWinPoint*19/100;
					else
						pet_point = m_nWinPoint*29/100;
					
					m_nWinPoint += pet_point;
				}
			}
			
			if ( m_nGameMode == 1 || view.getGameMode() == 3 )	// 미션이거나 튜토리얼인 경우
			{
				if ( m_nResult == 1 )
					SetEvent (m_nStory, 2);
				else
					SetEvent (m_nStory, 1);
			}
			else
			{
				if ( m_boss.m_bMode && m_nResult == 1 )
				{
					if ( IsBosscardGet() )
					{
						initBossCard ();
						m_nPlayStatus = 11;
						m_bBossCardGet = true;
					}
					else
						m_nPlayStatus = 7;
				}
				else
				{
					m_nPlayStatus = 7;
				}

				if ( m_nGameMode == 3 && view.getGameMode() == 0 )
				{
				}
				
				// 결과 처리
				m_bSendResult = false;
				
				// On a loss, m_nLoseItem takes a random value from rm.Rand(18). Values 4, 5 and 6
				// need their sprite loaded before the result screen draws it.
				if ( m_nResult == 0 )	// 패배시 랜덤으로 분실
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
		
		m_nUseItem = 0;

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
        m_tank[m_nTurn].m_nTurnCount = 15999;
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
			else if ( m_tank[m_nTurn].m_nPetNo == 209 || m_tank[m_nTurn].m_nPetNo == 206 || m_tank[m_nTurn].m_nPetNo == 204 || m_tank[m_nTurn].m_nPetNo == 201 )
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
		if ( m_tank[m_nTurn].m_nType < 11 && m_tank[m_nTurn].m_nAnger >= 250 )
		{
			m_nOperSkill = 2;
			m_nOperTank = m_nTurn;
			m_nNextStatus = 2;
			
			m_nPlayStatus = 4;
			m_nShowMode = 2;
			m_nShowCnt = 0;
			
			SetScrollPos (COOR (m_tank[m_nOperTank].m_nX), COOR (m_tank[m_nOperTank].m_nY) - 60);
		}
		else
		{
			m_nPlayEffect = 0;
			m_nShowMode = 0;
			m_nShowCnt = 0;
			m_nPlayStatus = 2;
		}
		
		m_nLockOn = -1;
		if ( m_nTurn == m_nMyTurn && m_bFirstTurn )
		{
			m_nLockOn = 2;
			m_bFirstTurn = false;
		}
		
		if ( view.getGameMode() == 3 && save.m_nMaxTankLv <= 3 )
			m_nLockOn = 2;

		m_nAiStatus = 0;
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
		m_nFireStatus = 0;
		m_nPowerRate = 0;
		m_nRangeRate = 0;
		m_nMoveDir = 0;
		m_nFireAngleDir = 0;
		m_nEffectStep = 0;
		// Clears all bomb and smoke slots so the next shot starts with no projectiles left over.
		for ( i=0; i<m_bomb.length; i++ )
		{
			m_bomb[i].m_nState = 0;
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
		if ( m_nResult == 1 && save.m_nAchieve[1+1] == 0 )
		{
			for ( int i=0; i<m_nTankNum; i++ )
			{
				if ( i == m_nMyTurn || m_tank[i].m_nTeam == m_tank[m_nMyTurn].m_nTeam )			continue;
				if ( m_tank[i].m_nType == 10 )
				{
					break;
				}
			}
		}
		else if ( m_nResult == 1 && save.m_nAchieve[2+1] == 0 && m_nGameMode == 2 && m_nChallenge == 35 )
		{
		}
		else if ( m_nResult == 1 && save.m_nAchieve[3+1] == 0 && m_nGameMode == 1 && m_nStory == 40 )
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
		else if ( m_nResult == 0 && save.m_nAchieve[12] == 0 && m_nGameMode == 3 )
		{
			UserInfo userinfo = view.GetUserMe ();
			int nLose = userinfo.m_nLose;
			if ( nLose >= 10 )
			{
			}
		}
		
		if ( m_nResult == 1 && m_nMission > 0 )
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
}
