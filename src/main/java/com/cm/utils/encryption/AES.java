/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Both directions use a
 * key built from a string by convertAESKey and the same 16-byte IV of zeros. Each method logs any
 * failure and returns null instead of throwing, so callers must check for null.
 */
package com.cm.utils.encryption;

import com.cm.Util.LogUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    private static final String TAG = "AES";

    /**
     * AES加密
     * 
     * @param bytes
     * @param key
     * @return
     */
    public static byte[] encrypt(byte[] bytes, String key) {
        byte[] enc = null;
        try {
            // A null key makes convertAESKey throw, which the catch below turns into a null
            // result.
            SecretKeySpec sks = new SecretKeySpec(convertAESKey(key), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A new byte[16] is all zeros; decrypt builds the identical IV, which lets its output
            // match this method's input.
            byte[] iv = new byte[16];
            cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(iv));
            enc = cipher.doFinal(bytes);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return enc;
    }

    /**
     * AES解密
     * 
     * @param encBytes
     *            加密bytes
     * @param key
     * @return
     */
    public static byte[] decrypt(byte[] encBytes, String key) {
        byte[] rst = null;
        try {
            byte[] raw = convertAESKey(key);
            SecretKeySpec sks = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];
            cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(iv));
            rst = cipher.doFinal(encBytes);
        } catch (Exception e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return rst;
    }

    /**
     * 把String类型的key转换为16B的byte字节
     * 
     * @param key
     *            16B String类型的key
     * @return
     */
    private static byte[] convertAESKey(String key) {
        byte[] rst = null;
        try {
            byte[] bytes = key.getBytes("UTF-8");
            // The key's UTF-8 bytes are cut or zero-padded to exactly 16 bytes, always giving a
            // 128-bit key. Example: "abc" fills 3 bytes and leaves 13 zeros; a 20-character ASCII
            // key keeps only its first 16 characters.
            rst = new byte[16];
            System.arraycopy(bytes, 0, rst, 0, Math.min(bytes.length, 16));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return rst;
    }
}
