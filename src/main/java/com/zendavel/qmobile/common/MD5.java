/*
 * Forwards to the HTTP API package's MD5, so both packages give the same hex text for the same
 * bytes.
 */
package com.zendavel.qmobile.common;

/**
 * MD5 digest as text. The digest itself is the one in the HTTP API package.
 */
public class MD5 {

	/**
	 * @return the digest of data as 32 lower-case hex digits
	 */
	public static String getMD5(byte[] data) {
		return com.zendavel.common.qtshttpapi.util.MD5.getMD5(data);
	}

}
