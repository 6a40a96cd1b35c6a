/*
 * Parses one tag record. Byte 0 is the tag id and byte 1 the length, and the next 128 bytes are
 * always copied whatever len says, so src needs at least 130 bytes.
 */
package com.zendavel.qmobile.udp.util;

public class DataTag{

	public byte tagId;
	public byte len;
	public byte[] tagData = new byte[128];

	public DataTag(byte[] src){
		dataTagParse(src);
	}
	
	private boolean dataTagParse(byte[] src){
		tagId= src[0];
		len = src[1];		
		
		System.arraycopy(src, 2, tagData, 0,tagData.length);
		
		return true;
	}
	
	public int getTag(){
		return Integer.parseInt(String.valueOf(tagId));
	}
	
	public int getLen(){
		return Integer.parseInt(String.valueOf(len));
	}
	
	public byte[] getTagData(){
		return tagData;
	}

}
