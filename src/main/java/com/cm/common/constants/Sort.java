/*
 * Builds request signatures: UrlTime gives the current Unix time in seconds, and GetSign hashes
 * the sorted, concatenated key+value strings as lowercase MD5.
 */
package com.cm.common.constants;

import com.cm.utils.encryption.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 接口签名：参数按字典序排序后拼接，再取MD5
 */
public class Sort {

	/**
	 * 当前Unix时间（秒）
	 */
	public static String UrlTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * @param kv 每项为 key+value
	 */
	public static String GetSign(List<String> kv) {
		List<String> sorted = new ArrayList<String>(kv);
		// A copy is sorted, so the caller's list is unchanged; for example ["b2","a1"] is hashed
		// as "a1b2".
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String s : sorted) {
			sb.append(s);
		}
		return MD5.getMD5Str(sb.toString()).toLowerCase();
	}
}
