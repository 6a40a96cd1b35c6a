/*
 * Groups one command header with its tag array; both fields start null.
 */
package com.zendavel.qmobile.udp.util;

public class FinderCmdPacket{
	public FinderCmdHeader cmdHdr;
	public DataTag[] TagList;
	
	public FinderCmdPacket(){}
}
