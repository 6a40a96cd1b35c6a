/*
 * Turns bytes into their MD5 hash as hexadecimal text through Apache Commons Codec.
 */
package com.zendavel.common.qtshttpapi.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digest as text.
 */
public class MD5 {

	/**
	 * @return the digest of data as 32 lower-case hex digits
	 */
	public static String getMD5(byte[] data) {
		return DigestUtils.md5Hex(data);
	}

}
