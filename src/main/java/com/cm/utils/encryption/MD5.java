/*
 * Hashes a string with MD5, converts the digest to text with HexString.bytes2Hex, and can return a
 * 16-character slice of that text. A missing MD5 algorithm is logged and yields null.
 */
package com.cm.utils.encryption;

import com.cm.Util.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5算法
 * 
 *
 */
public class MD5 {
    private static final String TAG = "MD5";

    /**
     * MD5生成32位md5码
     * 
     * @param strSrc
     *            待加密字符串
     */
    public static String getMD5Str(String strSrc) {
        MessageDigest md5 = null;
        String strDes = null;
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // where the default differs; a null input throws here.
        byte[] bt = strSrc.getBytes();
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bt);
            // to HexString
            strDes = HexString.bytes2Hex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e, e.getMessage());
        }
        return strDes;
    }

    /**
     * MD5生成16位md5码
     * 
     * @param strSrc
     *            待加密字符串
     * @return
     */
    public String get16MD5Str(String strSrc) {
        String md5str32 = getMD5Str(strSrc);
        // Keeps characters 8 through 23 of the full hex string, the middle 16; unlike getMD5Str
        // this method needs an instance.
        return md5str32 != null ? md5str32.substring(8, 24) : null;
    }
}
