/*
 * Callback for a failed image load; onFail receives one of the ERROR_ codes, which start at 256.
 */
package com.zendavel.qmobile.ImageConcentrationCampWithCache;

public interface FileItemLoadFailCallback {
	
	public static final int ERROR_UNKNOWN = 256;
	public static final int ERROR_DECODE_IMAGE = 257;
	public static final int ERROR_NETWORK = 258;
	public static final int ERROR_DECODE_CACHED_IMAGE = 259;
	
	public void onFail(int failCode);
}
