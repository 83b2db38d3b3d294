/*
 * Collects small device and data helpers: reading the device ID and phone number from
 * TelephonyManager, with extra encoding when the carrier code is "OM"; loading a fixed 192-byte
 * save file; converting little-endian shorts and ints inside byte arrays; and limiting touches to
 * at most one per second.
 */
package com.telrivo.oppatank.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melritor.common.Base64;
import com.melritor.common.StaticClass;

import java.io.FileInputStream;

public class PortrissKUtil {

    Context	mContext;
    long	m_lTouchedTime;
    boolean	m_bTouched;


    public PortrissKUtil(Context context) {
        mContext = context;
        m_bTouched = false;
    }

    /**
     * Returns an empty string without a TelephonyManager. It may return null if getDeviceId gives
     * null, and it is Base64-encoded only when the carrier code is "OM".
     */
    String GetDeviceId() {
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String sDeviceID;
        if(telManager == null) sDeviceID="";
        else {
            sDeviceID = telManager.getDeviceId();
            if(sDeviceID != null && StaticClass.CARRIER.equals("OM")) sDeviceID = Base64.encodeString(sDeviceID);
        }
        return sDeviceID;
    }

    public String GetPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String sPhoneNo;
        if(telManager == null) sPhoneNo="01000000000";
        else {
            sPhoneNo = telManager.getLine1Number();
            // Needs a device ID of at least 8 characters, or substring throws. With no device ID
            // the fixed fallback number is used.
            if(sPhoneNo == null) {
                String sDeviceID = GetDeviceId();
                sPhoneNo = (sDeviceID == null) ? "01000000000" : "010" + sDeviceID.substring(0,8);
            }
            else {
                // Replaces the country prefix with a trunk zero, e.g. "+821012345678" becomes
                // "01012345678".
                sPhoneNo = sPhoneNo.replace("+82", "0");
                if(StaticClass.CARRIER.equals("OM")) {
                    // map digits '0'..'9' to letters 'a'..'j'
                    byte[] byPhoneNo = sPhoneNo.getBytes();
                    // Each byte is shifted up by 49, so '3' becomes 'd'; any non-digit character
                    // is shifted by the same amount.
                    for(int i = 0; i < byPhoneNo.length; i++) byPhoneNo[i] = (byte)(byPhoneNo[i] - '0' + 'a');
                    sPhoneNo = new String(byPhoneNo);
                }
            }
        }
        return sPhoneNo;
    }

    /**
     * Returns a 192-byte buffer, or null if opening or reading fails. A short file leaves the
     * remaining bytes as zero, because read's return count is ignored.
     */
    public byte[] LoadTankData() {
        byte[] buf=null;
        try {
            FileInputStream fis = mContext.openFileInput("tank.sz");
            buf = new byte[192];
            fis.read(buf, 0, 192);
            fis.close();
        } catch (Exception e) { buf = null; }
        return buf;
    }

    public short bytesToShort(byte[] src, int offset) {
        // Reads little-endian: bytes {0x34, 0x12} at offset give 0x1234.
        return (short) ((src[offset+1]&0xFF)<<8 | (src[offset]&0xFF)<<0);
    }
    public int bytesToInt(byte[] src, int offset) {
        return (src[offset+3]&0xFF)<<24	| (src[offset+2]&0xFF)<<16 | (src[offset+1]&0xFF)<<8 | (src[offset]&0xFF)<<0;
    }
    /**
     * Only the low 16 bits of param are stored, low byte first.
     */
    public void shortToBytes(byte[] src, int offset, int param) {
        src[offset+1] = (byte) ((param>>>8) & 0xFF);
        src[offset] = (byte) ((param>>>0) & 0xFF);
    }
    public void intToBytes(byte[] src, int offset, int i) {
        src[offset+3] = (byte) ((i>>>24) & 0xFF);
        src[offset+2] = (byte) ((i>>>16) & 0xFF);
        src[offset+1] = (byte) ((i>>>8) & 0xFF);
        src[offset] = (byte) ((i>>>0) & 0xFF);
    }

    /**
     * Returns true and restarts the window only when more than 1000 ms have passed since the last
     * true result.
     */
    public boolean isTouchable() {
        long dt = (System.nanoTime() - m_lTouchedTime) / 1000000L;
        if (dt > 1000) {
            m_lTouchedTime = System.nanoTime();
            return true;
        }
        else return false;
    }

}
