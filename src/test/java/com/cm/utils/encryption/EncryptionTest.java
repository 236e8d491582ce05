/*
 * Checks that the AES helper changes UTF-8 bytes under a 16-character key and restores them with
 * the same key, and that the MD5 helper gives the known hex digests of "abc".
 */
package com.cm.utils.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class EncryptionTest {

	@Test
	public void aesDecryptsWhatItEncrypted() throws Exception {
		byte[] plain = "借阅 2 本".getBytes("UTF-8");
		byte[] enc = AES.encrypt(plain, "0123456789abcdef");
		assertFalse(Arrays.equals(plain, enc));
		assertArrayEquals(plain, AES.decrypt(enc, "0123456789abcdef"));
	}

	@Test
	public void md5GivesTheHexDigest() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5Str("abc"));
		// The 16-character form is characters 8 to 23 of the 32-character digest above, its
		// middle.
		assertEquals("3cd24fb0d6963f7d", new MD5().get16MD5Str("abc"));
	}
}
