/*
 * Holds an ID and a display name for one list row. The empty-string defaults are always
 * overwritten by the only constructor, which stores null as given.
 */
package com.zendavel.qmobile.vo;

/**
 * A playlist's ID and name. Album and artist lists reuse it with an empty ID and the album or
 * artist name.
 */
public class PlayListItem {
	private String playlistID = "";
	private String playlistName = "";

	public PlayListItem(String playlistID, String playlistName){
		this.playlistID = playlistID;
		this.playlistName = playlistName;
	}

	public String getPlaylistID(){
		return this.playlistID;
	}

	public String getPlaylistName(){
		return this.playlistName;
	}

}
