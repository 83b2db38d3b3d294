/*
 * Holds a player's game state in memory and keeps part of it in the app-private file "config.sz"
 * as a fixed binary record of 2048 bytes. InitConfig writes a default record. LoadConfig reads the
 * record back, or creates it when absent, and then calls checkDate, which raises the play count
 * when the stored date is before today. saveConfig rebuilds the whole record from the fields. The
 * record holds an 8-character yyyyMMdd date, then little-endian ints and single bytes from offset
 * 8, then a table of sent-invite pairs from offset 100. Hearts, boss cards and invite throttling
 * work on the in-memory fields and call the view for popups and toasts.
 */
package com.telrivo.oppatank.common;

import android.content.Context;
import android.util.Log;

import com.telrivo.oppatank.google.R;
import com.melritor.billing.util.Base64;
import com.melritor.graphic.SzUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class SaveData {

	public int 			m_nDiff = 0, m_nZen = 0, m_nPoint = 0;
	public int 			m_nSlotCount = 4, m_nSlot[] = new int[8], m_nItemCount[] = new int[8];
	/**
	 * Hearts are not part of config.sz. Starting at 305 means heartTime shows "+300" until the
	 * count falls below 5.
	 */
	private int 		m_nHeart = 305;
	/**
	 * Remainder of the current heart tick, in the same units as heartTime's passed argument. The
	 * constructor and useHeart reset it to 1000.
	 */
	private long	 		m_lHeartMilliTime = 0;
	/**
	 * Ticks left before the next heart. heartTime shows this value as minutes and seconds.
	 */
	public int 			m_nHeartTime = 0;

	public int 			m_nPet[] = new int[12];
	public int				m_nPetType[] = new int[12];
	public int				m_nPetCnt[] = new int[12];
	public int 			m_nChallenge = 0, m_nStory = 0;
	public int 			m_nChallengeMax = 0, m_nStoryMax = 0, m_nStoryClear = 0, m_nStoryPlayed = 0;
	public int 			m_nAchieve[] = new int[16];
	public int				m_nTankSlot[] = new int[15];
	public int				m_nBuyStory = 0;
	public int 			m_nBossCard[] = new int[15], m_nBossCardType[] = new int[15], m_nBossCardCount[] = new int[15];
	private int			m_nReward = 0;
	public short				m_nTankLv[] = new short[11];
	public short				m_nTankExp[] = new short[11];
	public int				m_nMaxTankLv = 1;
	public int				m_nExpR = 0;
	public boolean			m_bJingoNew = false;
	public boolean			m_bJingoBuy = false;
	public boolean			m_bHoching = false;
	public int				m_nEffVol = 5;
	public int				m_nBgmVol = 5;
	public boolean			m_bNoti;
	/**
	 * Stored at offset 16 as one byte, where any nonzero value reads back as true.
	 */
	public boolean				m_nVibrate;
	public int				m_nDefaultTank = 0;
	public int				m_nSubTank = -1;
	public int				m_nPlayCount = 0;
	public int				m_nTutorial = 0;
	public int				m_nBlockCount = 0;
	public byte 			m_nBuyZen = 0;			//제로션 구매 횟수
	public byte 			m_nEventZen = 0;		//제로션 이벤트 횟수
	public byte         		m_nBuyStarter = 0;		//스타터 구매 횟수
	public byte         		m_nSellItem = 0;		//판매 아이템 1, 2, 3 byte1 byte2 byte3
	public int	   			m_nDark = 0;			//암흑석
	public int	   			m_nRandomCount = 0;
	public int	   			m_nPetEquip;			//펫 장착
	public int	   			m_nAchieveEquip = 0;			//칭호 장착
	public int				m_nBossCardEquip = -1;
	/**
	 * Last day checkSuperSetDate acted on, stored as a yyyyMMdd int at offset 26.
	 */
	public int				m_nCheckedDate = 0;		// 연속출석
	/**
	 * Daily step that checkSuperSetDate uses, stored at offset 30. InitConfig writes 0 even though
	 * the field starts at 1.
	 */
	int					m_nSuperSet = 1;
	public int				m_nSavedWin = 0;	// 저장된 연승
	public int				m_nCeremony = 0;	// 시상식
	public int				m_nPush = 0;	// push
	public String[]			m_sBlock;
	int				CHECK_TIME = 480000;

	boolean m_bRankPopup = true;
	public int m_nEventPopupFull = 0;

	/**
	 * Maps a user id to the stamp built in setSentTable. saveConfig stores both with
	 * Integer.parseInt, so keys and values must be decimal ints. setSentTable stops adding at 50
	 * entries.
	 */
	Hashtable<String, String> m_hSentFriends = new Hashtable<String, String>();

	private GotView view;

	private Context mContext;

	static final int ZEN = 1, POINT = 2, SLOTCOUNT = 3, ITEM = 4, PET = 5,
			CHALLENGE = 6, CHALLENGE_MAX = 7, TANKSLOT = 8, ACHIEVE = 9,
			DARK = 10, STORY = 11, STORY_MAX = 12, BUYSTORY = 13;

	// crc32 table -------------------------------------------------------
	static final int[] crc_table=new int[]{0x00000000,0x77073096,0xee0e612c,0x990951ba,
		 0x076dc419,0x706af48f,0xe963a535,0x9e6495a3,
		 0x0edb8832,0x79dcb8a4,0xe0d5e91e,0x97d2d988,
		 0x09b64c2b,0x7eb17cbd,0xe7b82d07,0x90bf1d91,
		 0x1db71064,0x6ab020f2,0xf3b97148,0x84be41de,
		 0x1adad47d,0x6ddde4eb,0xf4d4b551,0x83d385c7,
		 0x136c9856,0x646ba8c0,0xfd62f97a,0x8a65c9ec,
		 0x14015c4f,0x63066cd9,0xfa0f3d63,0x8d080df5,
		 0x3b6e20c8,0x4c69105e,0xd56041e4,0xa2677172,
		 0x3c03e4d1,0x4b04d447,0xd20d85fd,0xa50ab56b,
		 0x35b5a8fa,0x42b2986c,0xdbbbc9d6,0xacbcf940,
		 0x32d86ce3,0x45df5c75,0xdcd60dcf,0xabd13d59,
		 0x26d930ac,0x51de003a,0xc8d75180,0xbfd06116,
		 0x21b4f4b5,0x56b3c423,0xcfba9599,0xb8bda50f,
		 0x2802b89e,0x5f058808,0xc60cd9b2,0xb10be924,
		 0x2f6f7c87,0x58684c11,0xc1611dab,0xb6662d3d,
		 0x76dc4190,0x01db7106,0x98d220bc,0xefd5102a,
		 0x71b18589,0x06b6b51f,0x9fbfe4a5,0xe8b8d433,
		 0x7807c9a2,0x0f00f934,0x9609a88e,0xe10e9818,
		 0x7f6a0dbb,0x086d3d2d,0x91646c97,0xe6635c01,
		 0x6b6b51f4,0x1c6c6162,0x856530d8,0xf262004e,
		 0x6c0695ed,0x1b01a57b,0x8208f4c1,0xf50fc457,
		 0x65b0d9c6,0x12b7e950,0x8bbeb8ea,0xfcb9887c,
		 0x62dd1ddf,0x15da2d49,0x8cd37cf3,0xfbd44c65,
		 0x4db26158,0x3ab551ce,0xa3bc0074,0xd4bb30e2,
		 0x4adfa541,0x3dd895d7,0xa4d1c46d,0xd3d6f4fb,
		 0x4369e96a,0x346ed9fc,0xad678846,0xda60b8d0,
		 0x44042d73,0x33031de5,0xaa0a4c5f,0xdd0d7cc9,
		 0x5005713c,0x270241aa,0xbe0b1010,0xc90c2086,
		 0x5768b525,0x206f85b3,0xb966d409,0xce61e49f,
		 0x5edef90e,0x29d9c998,0xb0d09822,0xc7d7a8b4,
		 0x59b33d17,0x2eb40d81,0xb7bd5c3b,0xc0ba6cad,
		 0xedb88320,0x9abfb3b6,0x03b6e20c,0x74b1d29a,
		 0xead54739,0x9dd277af,0x04db2615,0x73dc1683,
		 0xe3630b12,0x94643b84,0x0d6d6a3e,0x7a6a5aa8,
		 0xe40ecf0b,0x9309ff9d,0x0a00ae27,0x7d079eb1,
		 0xf00f9344,0x8708a3d2,0x1e01f268,0x6906c2fe,
		 0xf762575d,0x806567cb,0x196c3671,0x6e6b06e7,
		 0xfed41b76,0x89d32be0,0x10da7a5a,0x67dd4acc,
		 0xf9b9df6f,0x8ebeeff9,0x17b7be43,0x60b08ed5,
		 0xd6d6a3e8,0xa1d1937e,0x38d8c2c4,0x4fdff252,
		 0xd1bb67f1,0xa6bc5767,0x3fb506dd,0x48b2364b,
		 0xd80d2bda,0xaf0a1b4c,0x36034af6,0x41047a60,
		 0xdf60efc3,0xa867df55,0x316e8eef,0x4669be79,
		 0xcb61b38c,0xbc66831a,0x256fd2a0,0x5268e236,
		 0xcc0c7795,0xbb0b4703,0x220216b9,0x5505262f,
		 0xc5ba3bbe,0xb2bd0b28,0x2bb45a92,0x5cb36a04,
		 0xc2d7ffa7,0xb5d0cf31,0x2cd99e8b,0x5bdeae1d,
		 0x9b64c2b0,0xec63f226,0x756aa39c,0x026d930a,
		 0x9c0906a9,0xeb0e363f,0x72076785,0x05005713,
		 0x95bf4a82,0xe2b87a14,0x7bb12bae,0x0cb61b38,
		 0x92d28e9b,0xe5d5be0d,0x7cdcefb7,0x0bdbdf21,
		 0x86d3d2d4,0xf1d4e242,0x68ddb3f8,0x1fda836e,
		 0x81be16cd,0xf6b9265b,0x6fb077e1,0x18b74777,
		 0x88085ae6,0xff0f6a70,0x66063bca,0x11010b5c,
		 0x8f659eff,0xf862ae69,0x616bffd3,0x166ccf45,
		 0xa00ae278,0xd70dd2ee,0x4e048354,0x3903b3c2,
		 0xa7672661,0xd06016f7,0x4969474d,0x3e6e77db,
		 0xaed16a4a,0xd9d65adc,0x40df0b66,0x37d83bf0,
		 0xa9bcae53,0xdebb9ec5,0x47b2cf7f,0x30b5ffe9,
		 0xbdbdf21c,0xcabac28a,0x53b39330,0x24b4a3a6,
		 0xbad03605,0xcdd70693,0x54de5729,0x23d967bf,
		 0xb3667a2e,0xc4614ab8,0x5d681b02,0x2a6f2b94,
		 0xb40bbe37,0xc30c8ea1,0x5a05df1b,0x2d02ef8d};

	/**
	 * Reads four bytes little-endian, with src[offset] as the lowest byte; bytes 05 00 00 00 give
	 * 5. Masking with 0xFF stops a negative byte from sign-extending over the higher bits.
	 */
	int bytesToInt(byte[] src, int offset) {
		return (src[offset + 3] & 0xFF) << 24
				| (src[offset + 2] & 0xFF) << 16 | (src[offset + 1] & 0xFF) << 8 | (src[offset] & 0xFF);
	}

	/**
	 * Inverse of bytesToInt; -1 is written as FF FF FF FF, and bytesToInt reads it back as -1.
	 */
	void intToBytes(byte[] src, int offset, int value) {
		src[offset + 3] = (byte) ((value >>> 24) & 0xFF);
		src[offset + 2] = (byte) ((value >>> 16) & 0xFF);
		src[offset + 1] = (byte) ((value >>> 8) & 0xFF);
		src[offset] = (byte) (value & 0xFF);
	}

	/**
	 * Records only the count at index num and returns true. num must be 0..11 or the array access
	 * throws.
	 */
	public boolean setPet(int num, int type, int count)
	{
		m_nPetCnt[num] = count;
		return true;
	}

	public SaveData(GotView glv, Context context)
  	{
		view = glv;
		mContext = context;
		// Needs mContext set on the line above, because LoadConfig opens the file through it.
		LoadConfig();

		m_lHeartMilliTime = 1000;
  	}

	/**
	 * Writes a fresh record with today's date and default values, and sets the matching fields. If
	 * openFileOutput throws, fos stays null and the write fails inside the silent catch, so the
	 * fields change but no file is written.
	 */
	public void InitConfig() {
		FileOutputStream fos = null;
		byte[] data = new byte[2048];
		try {
			fos = mContext.openFileOutput("config.sz", 0);
		} catch (Exception e) {
		}

		for (int i = 0; i < data.length; i++)
			data[i] = 0;

		// 현재 날짜를 가져옴

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		Date currentTime = new Date();
		String dTime = formatter.format(currentTime);

		// A yyyyMMdd string is 8 ASCII digits, so it fills exactly offsets 0..7.
		byte[] buf = dTime.getBytes();
		for(int i = 0 ; i < buf.length && i < 8 ; i++) {
			data[i] = buf[i];
		}
		// Offsets from here: 8 play count, 12 volume, 16 vibrate, 17 default tank, 21 event count,
		// 22 equipped pet, 26 checked date, 30 superset, 34 push, 38 story. LoadConfig and
		// saveConfig use the same order.
		int pos = 8;

		intToBytes(data, pos, 1); // play횟수
		m_nPlayCount = 1;
		pos += 4;
		// One stored volume serves both effect and background volume.
		intToBytes(data, pos, 5); // 볼륨
		m_nEffVol = 5;
		m_nBgmVol = 5;
		pos += 4;

		data[pos] = 1; // 진동모드
		m_nVibrate = true;
		pos += 1;
		intToBytes(data, pos, 0); // 기본전함
		m_nDefaultTank = 0;
		pos += 4;
		data[pos] = 0; // 제로션 이벤트 횟수
		m_nEventZen = 0;
		pos += 1;
		intToBytes(data, pos, -1); // 장착펫
		m_nPetEquip = -1;
		pos += 4;

		m_nCheckedDate = 0;
		intToBytes(data, pos, m_nCheckedDate); // 접속날짜
		pos += 4;
		m_nSuperSet = 0;
		intToBytes(data, pos, m_nSuperSet); // superset
		pos += 4;
		m_nPush = 0;
		intToBytes(data, pos, m_nPush); // push
		pos += 4;
		data[pos] = 0; // story
		m_nStoryPlayed = 0;
		pos += 1;

		try {
			// Written as plain bytes, the layout LoadConfig, saveConfig and checkDate use.
			fos.write(data, 0, data.length);
			fos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the file is missing or empty, after writing defaults. Returns true once
	 * an existing record is parsed. When a read fails, parsing still runs on the buffer as far as
	 * it was filled.
	 */
	public boolean LoadConfig() {
		FileInputStream fis = null;
		byte[] saved;
		byte[] data;
		boolean bRet = false;

		int datasize = 0;

		try {
			fis = mContext.openFileInput("config.sz");
			// For a local file, available gives the file length. An exception here leaves datasize
			// 0, which leads to InitConfig.
			datasize = fis.available();
		} catch (Exception e) {
		}

		if (datasize == 0) // 로컬에 저장된 데이터가 없다.
			InitConfig();
		else {
			data = new byte[datasize];

			try {
				// The invite loop below reads up to byte 499, so this relies on the full record
				// that InitConfig and saveConfig write.
				fis.read(data, 0, datasize);
				saved = data;
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				saved = data;
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			int pos = 8;
			//  플레이 횟수
			m_nPlayCount = bytesToInt(saved, pos);
			pos+=4;

			// 볼륨
			m_nBgmVol = m_nEffVol = bytesToInt(saved, pos);
			pos+=4;

			m_nVibrate = (saved[pos] != 0) ? true : false;
			pos++;

			m_nDefaultTank = bytesToInt(saved, pos);
			pos+=4;
			m_nEventZen = saved[pos];
			pos+=1;

			m_nPetEquip = bytesToInt(saved, pos);
			pos+=4;

			m_nCheckedDate = bytesToInt(saved, pos);
			pos+=4;
			m_nSuperSet = bytesToInt(saved, pos);
			pos+=4;
			m_nPush = bytesToInt(saved, pos);
			pos+=4;

			m_nStoryPlayed = saved[pos];
			pos+=1;

			// The invite table starts at a fixed offset 100, past the fields that end at byte 38.
			pos = 100;
			// checkDate reads the file again. On a new day it rewrites the date and play count and
			// returns 1; then the invite table is dropped and the record saved with the fields
			// loaded above. A result of 0 or -1 loads the table.
			if(checkDate() == 1) {
				m_hSentFriends = new Hashtable<String, String>();
				saveConfig();
			}else {
				// All 50 slots are read whatever was saved. Unused slots are zero, so they all
				// collapse into one entry with key "0" and value "0".
				for (int i = 0; i < 50; i++) {
					int tmpKey = bytesToInt(saved, pos);
					pos += 4;
					int tmpVal = bytesToInt(saved, pos);
					pos += 4;
					m_hSentFriends.put(Integer.toString(tmpKey), Integer.toString(tmpVal));
				}
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Every save stamps today's date, so a checkDate later the same day finds no date change and
	 * returns 0.
	 */
	public void saveConfig() {
		FileOutputStream fos = null;
		byte[] data = new byte[2048];
		try {
			fos = mContext.openFileOutput("config.sz", 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("portriss_k", "SAVE CONFIG ERROR1111");
		}

		for (int i = 0; i < data.length; i++)
			data[i] = 0;

		// 현재 날짜를 가져옴

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		Date currentTime = new Date();
		String dTime = formatter.format(currentTime);

		byte[] buf = dTime.getBytes();
		for(int i = 0 ; i < buf.length && i < 8 ; i++) {
			data[i] = buf[i];
		}
		int pos = 8;
		intToBytes(data, pos, m_nPlayCount);

		pos += 4;
		// Only m_nBgmVol is written; LoadConfig sets both volumes from it.
		intToBytes(data, pos, m_nBgmVol);
		pos += 4;
		if(m_nVibrate)
			data[pos] = 1; // 진동모드
		else
			data[pos] = 0; // 진동모드
		pos += 1;

		intToBytes(data, pos, m_nDefaultTank);
		pos += 4;
		data[pos] = m_nEventZen;
		pos += 1;

		intToBytes(data, pos, m_nPetEquip);
		pos += 4;

		intToBytes(data, pos, m_nCheckedDate);
		pos += 4;
		intToBytes(data, pos, m_nSuperSet);
		pos += 4;
		intToBytes(data, pos, m_nPush);
		pos += 4;

		data[pos] = (byte) m_nStoryPlayed;
		pos += 1;

		// setSentTable keeps the table at 50 entries or fewer, so the pairs occupy bytes 100..499
		// at most.
		pos = 100;
		String[] tmpKey = new String[m_hSentFriends.size()];
		String[] tmpVal = new String[m_hSentFriends.size()];
		m_hSentFriends.keySet().toArray(tmpKey);
		m_hSentFriends.values().toArray(tmpVal);
		for(int i = 0; i < m_hSentFriends.size(); i++) {
			intToBytes(data, pos, Integer.parseInt(tmpKey[i]));
			pos+=4;
			intToBytes(data, pos, Integer.parseInt(tmpVal[i]));
			pos+=4;
		}
		try {
			fos.write(data, 0, data.length);
			fos.close();
		} catch (Exception e) {
			// If the first write or close throws, the same stream gets one more write-and-close
			// attempt.
			try {
				fos.write(data, 0, data.length);
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();

			}
		}
	}

	/**
	 * Uses a heart only when one is left. The animation gets the remaining count, or 4 when more
	 * than 5 remain: 6 hearts leave 5, passed as 5. While more than 3 remain, the refill countdown
	 * restarts at a full 600 ticks. With no hearts, popup 52 and a toast are shown.
	 */
	public void useHeart(boolean drawAni)
	{
		if(m_nHeart > 0)
		{
			m_nHeart--;
			if(drawAni)
				view.setHeartAni(m_nHeart > 5 ? 4 : m_nHeart);

			if(m_nHeart > 3)
			{
				m_lHeartMilliTime = 1000;
				m_nHeartTime = 600;
			}
		}
		else
		{
			view.setMsgPopup(52);
			view.makeToast("하트가 부족합니다!");
		}
	}

	public int getHeartNum(){
		return m_nHeart;
	}

	/**
	 * Each call adds back 1000 at most once, so it removes at most one tick. With 1000 left and
	 * passed 2500, it ends at -500 and removes one tick, and the next call goes on from -500. The
	 * display has no zero padding: 125 ticks show "2 : 5", and 8 hearts show "+3".
	 */
	public String heartTime(long passed)
	{
		String str = "";

		// Below 5 hearts a countdown runs: m_lHeartMilliTime counts down 1000 units per tick of
		// m_nHeartTime, and a heart is added after m_nHeartTime drops past 0, 600 ticks, shown as
		// "m : s".
		if(m_nHeart < 5)
		{
			m_lHeartMilliTime -= passed;
			if(m_lHeartMilliTime <= 0)
			{
				m_lHeartMilliTime += 1000;
				m_nHeartTime--;

				if(m_nHeartTime < 0)
				{
					m_nHeart++;
					m_nHeartTime = 600;

				}

			}


			str = m_nHeartTime/60 + " : " + (m_nHeartTime%60);
		}
		else if(m_nHeart == 5)
			str = "MAX";
		else
			str = "+" + (m_nHeart-5);


		return str;
	}

	public void setHeart(int num) {
		m_nHeart = num;
	}

	public void addHeart(int num)
	{
		m_nHeart += num;
	}

	/**
	 * Only raises a count below 5; a higher count is kept.
	 */
	public void setHeartMax()
	{
		if(m_nHeart < 5)
			m_nHeart = 5;
	}

	public void setBossCard(int num)
	{
		m_nBossCard[num] = 1;
		checkReward();
	}

	/**
	 * Counts owned cards among indexes 0..8 and sets the reward flag once all nine are owned. It
	 * never clears the flag.
	 */
	private void checkReward()
	{
		int n = 0;
		for(int i=0; i<9; i++)
		{
			if(m_nBossCard[i] > 0)
				n++;
		}
		if(n >= 9)
			setReward(1);
	}

	/**
	 * Returns the equipped card index, -1 by default, not whether a card is owned.
	 */
	public int getBossCard()
	{
		return m_nBossCardEquip;
	}

	public void setReward(int num)
	{
		m_nReward = num;
	}

	/**
	 * Computed from the first nine cards directly, not from m_nReward.
	 */
	public boolean getReward()
	{
		if(m_nBossCard[0] > 0 &&
				m_nBossCard[1] > 0 &&
				m_nBossCard[2] > 0 &&
				m_nBossCard[3] > 0 &&
				m_nBossCard[4] > 0 &&
				m_nBossCard[5] > 0 &&
				m_nBossCard[6] > 0 &&
				m_nBossCard[7] > 0 &&
				m_nBossCard[8] > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Packs each of the first four slots into one byte, item count in the high nibble and slot id
	 * in the low. Count 3 with slot 2 gives 0x32, and a count of 17 keeps only its low nibble, 1.
	 * The fifth byte stays 0, and the 5 bytes are returned as Base64.
	 */
	public String getItemSlotStr()
	{
		byte [] slot = new byte[5];
		for(int i=0; i<4; i++)
			slot[i] = (byte) (((m_nItemCount[i] << 4) & 0xF0) | (m_nSlot[i] & 0xF));

		// Debug
		StringBuilder sb = new StringBuilder(slot.length * Byte.SIZE);
		for( int i = 0; i < Byte.SIZE * slot.length; i++ )
		    sb.append(((slot[i / Byte.SIZE] << i % Byte.SIZE) & 0x80) == 0 ? '0' : '1');

		return Base64.encode(slot);
	}

	/**
	 * Returns false without changes when the step is outside 0..6. The first call on a new day
	 * saves the date. A step of 0 or 6 then returns true and is not advanced, so each later new
	 * day returns true again. Any other step goes up by one and returns false, so 3 becomes 4.
	 * Later calls on the same day return false.
	 */
	public boolean checkSuperSetDate()
	{
		if(m_nSuperSet < 0 || m_nSuperSet > 6)
			return false;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		Date currentTime = new Date();
		String dTime = formatter.format(currentTime);
		int tmpDate = Integer.parseInt(dTime);

		if(m_nCheckedDate < tmpDate)
		{
			m_nCheckedDate = tmpDate;
			// The date is saved before the branch, so it is kept even when the method returns
			// true.
			saveConfig();

			if(m_nSuperSet == 6 || m_nSuperSet <= 0)
			{
				return true;
			}

			m_nSuperSet++;
			saveConfig();
		}

		return false;
	}

	/**
	 * Returns false when the table is full or the last invite to this user is too recent, mostly
	 * with a toast.
	 */
	public boolean setSentTable(String userid) {
		if (m_hSentFriends.size() >= 50) {
			return false;
		} else {
			// The stamp always uses this fixed zone, whatever the device's own zone is.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			int year = cal.get(Calendar.YEAR) - 2020;
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			month += 1;

			// Builds the years since 2020 and "MMddHHmm" as an int, e.g. 2026-03-05 09:07 gives
			// 603050907, which fits in an int until year 2041.
			String date = year + "";
			if (month < 10)
				date += "0";
			date += month;
			if (day < 10)
				date += "0";
			date += day;
			if (hour < 10)
				date += "0";
			date += hour;
			if (min < 10)
				date += "0";
			date += min;

			// A user's first invite is recorded without any check.
			if ((m_hSentFriends.get(userid) == null) == true) {
				m_hSentFriends.put(userid, date);
			} else {
				int cur_date = Integer.parseInt(date);
				int saved_date = Integer.parseInt(m_hSentFriends.get(userid));

				view.makeToast("Calendar Date = " + date + ", Saved Date = " + saved_date);

				// A stored stamp at or after the current one, from the same minute or an earlier
				// clock, is refused.
				if (saved_date >= cur_date) {
					view.makeToast("같은 유저에게 대전 초대 메시지는 10분에 한번만 보낼 수 있습니다3.");
					return false;
				} else if ((cur_date - saved_date) < 60 && (cur_date - saved_date) >= 10) {
					m_hSentFriends.remove(userid);
					m_hSentFriends.put(userid, Integer.toString(cur_date));
					view.makeToast("date = " + cur_date);
				} else if ((cur_date - saved_date) > 0) {
					// A gap of 50 or more, such as one across hours or days, is accepted here.
					if ((cur_date - saved_date) >= 50) {
						m_hSentFriends.remove(userid);
						m_hSentFriends.put(userid, Integer.toString(cur_date));
						view.makeToast("date = " + cur_date);
					} else if (((cur_date % 100) - (saved_date % 100)) < 0) {
						if (((cur_date % 100) + 60) - (saved_date % 100) < 10) {
							view.makeToast("같은 유저에게 대전 초대 메시지는 10분에 한번만 보낼 수 있습니다1.");
							return false;
						} else {
							m_hSentFriends.remove(userid);
							m_hSentFriends.put(userid, Integer.toString(cur_date));
							view.makeToast("date = " + cur_date);
						}
					} else if (((cur_date % 100) - (saved_date % 100)) >= 0) {
						if (((cur_date % 100) - (saved_date % 100)) < 10) {
							view.makeToast("같은 유저에게 대전 초대 메시지는 10분에 한번만 보낼 수 있습니다1.");
							return false;
						} else {
							m_hSentFriends.remove(userid);
							m_hSentFriends.put(userid, Integer.toString(cur_date));
							view.makeToast("date = " + cur_date);
						}
					}

				} else {
					view.makeToast("같은 유저에게 대전 초대 메시지는 10분에 한번만 보낼 수 있습니다2.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns 1 when the file was missing (defaults written) or the date changed and the rewrite
	 * worked. Returns 0 when the stored date is today or later. Returns -1 when the read or
	 * rewrite fails. If the first 8 bytes are not digits, Integer.parseInt throws
	 * NumberFormatException.
	 */
	public int checkDate() {
		FileInputStream fis = null;
		byte[] saved;
		byte[] data;

		int datasize = 0;
		int result;

		try {
			fis = mContext.openFileInput("config.sz");
			datasize = fis.available();
		} catch (Exception e) {
		}

		if (datasize == 0) // 로컬에 저장된 데이터가 없다.
		{
			InitConfig();
			result = 1;
		} else {
			data = new byte[datasize];

			try {
				fis.read(data, 0, datasize);
				saved = data;
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			// Bytes 0..7 hold the date written as ASCII digits by InitConfig or saveConfig.
			String date = new String(saved, 0, 8);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
					Locale.KOREA);
			Date currentTime = new Date();
			String dTime = formatter.format(currentTime);

			int pos = 8;
			//  플레이 횟수
			m_nPlayCount = bytesToInt(saved, pos);
			pos += 4;

			if (Integer.parseInt(dTime) > Integer.parseInt(date)) {

				byte[] buf = dTime.getBytes();

				m_nPlayCount++;
				// The first new day after InitConfig's count of 1 jumps to 3; after that the count
				// goes 4, 5 and on.
				if (m_nPlayCount == 2) {
					m_nPlayCount = 3;
				}

				for (int i = 0; i < buf.length && i < 8; i++) {
					saved[i] = buf[i];
				}

				pos = 8;
				intToBytes(saved, pos, m_nPlayCount);
				pos += 4;
				result = -1;
				try {
					FileOutputStream fos = mContext.openFileOutput("config.sz",
							0);
					// Writes back the buffer as read, changing only bytes 0..11 and keeping every
					// other field and the invite table.
					fos.write(saved, 0, saved.length);
					fos.close();
					result = 1;
				} catch (Exception e) {
				}
			} else {
				result = 0;
			}

		}

		return result;
	}

	/**
	 * Returns "" when the resource is empty or cannot be opened.
	 */
	public String getStr() {
		// raw 리소스 파일의 마지막 줄을 읽어 돌려줍니다.
		InputStream in;
		String lastLine = "";
		String line;
		try {
			// 실제로 파일을 읽기 위한 InputStream 객체
			in = mContext.getResources().openRawResource(R.raw.get);

			// 바이트 기반의 InputStream을 문자 기반으로 바꾸어주는 보조 스트림
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			while ((line = br.readLine()) != null)
			{			//한줄씩 읽어서 lastLine에 대입합니다.
				lastLine = line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastLine;
	}

	/**
	 * Type 1 always qualifies, and type 2 only with a positive count; any other type gives false.
	 * num must be 0..14.
	 */
	public boolean rewardBossCard(int num)
	{
		boolean ret = false;
		if(m_nBossCardType[num] == 1) {
			ret = true;
		}else if(m_nBossCardType[num] == 2 && m_nBossCardCount[num] > 0) {
			ret = true;
		}
		return ret;
	}
}
