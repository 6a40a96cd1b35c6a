/*
 * Event codes 1 to 10 for request outcomes. Some values match Command's STATE_ codes (1, 4, 8),
 * but network-disconnected is 5 here and 3 there, so a state value can't be passed through
 * unchanged.
 */
package com.zendavel.common.qtshttpapi.util;

public interface ResultEvent {
	public static final int EVENT_RESULT_OK = 1;
	public static final int EVENT_PRECONDITION_INVALID = 2;
	public static final int EVENT_RESULT_ERROR = 3;
	public static final int EVENT_CONNECTION_TIMEOUT = 4;
	public static final int EVENT_NETWORK_DISCONNECTED = 5;
	public static final int EVENT_XML_PARSING_ERROR = 6;
	public static final int EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS = 7;
	public static final int EVENT_UNEXCEPTED_EXCEPTION = 8;
	public static final int EVENT_STATUS_FAILED = 9;
	public static final int EVENT_PARAMETER_INVALID = 10;

}
