/*
 * Checks SzUtil's byte packing in both byte orders, its CRC against the JDK's CRC32, and a
 * triple-DES round trip.
 */
package com.melritor.graphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

public class SzUtilTest {
	@Test
	public void byteOrderRoundTripsBothWays() {
		byte[] b = new byte[4];
		SzUtil.IntToBytes(b, 0, 0x01020304);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, b);
		// Reading 01 02 03 04 as 0x04030201 shows that IntToBytes writes the high byte first and
		// the R readers take the low byte first.
		assertEquals(0x04030201, SzUtil.BytesToIntR(b, 0));
		SzUtil.IntToBytesR(b, 0, -2);
		assertEquals(-2, SzUtil.BytesToIntR(b, 0));
		SzUtil.ShortToBytes(b, 0, (short) 0x0102);
		assertEquals(0x0102, SzUtil.BytesToShort(b, 0));
		assertEquals(0x0201, SzUtil.BytesToShortR(b, 0));
	}

	@Test
	public void crcMatchesStandardCrc32BeforeFinalInversion() {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(data);
		// GetCRC skips CRC32's final inversion, hence the bitwise NOT.
		assertEquals((int) crc.getValue(), ~SzUtil.GetCRC(data));
		// The offset form covers index 3 to the end, the bytes "456789".
		assertEquals(SzUtil.GetCRC(Arrays.copyOfRange(data, 3, 9)), SzUtil.GetCRC(data, 3));
	}

	@Test
	public void tripleDesRoundTrips() throws Exception {
		byte[] plain = "config bytes".getBytes(StandardCharsets.UTF_8);
		byte[] enc = SzUtil.EncryptTripleDes(plain);
		assertFalse(Arrays.equals(plain, enc));
		// The 12-byte input must come back as whole 8-byte DES blocks.
		assertEquals(0, enc.length % 8);
		assertArrayEquals(plain, SzUtil.DecryptTripleDes(enc));
	}
}
