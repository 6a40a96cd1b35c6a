package com.zendavel.common.qtshttpapi.util;

import java.util.HashMap;

/**
 * Receives the outcome of a ResultController call. ResultController calls it on the calling
 * thread, before the call returns.
 */
public interface ResultEventListener extends ResultEvent {

	/**
	 * @param num one of the ResultEvent codes
	 * @param returnValue the values read from the reply; null unless the code says otherwise
	 */
	public void executeFinished(int num, HashMap<String, Object> returnValue);

}
