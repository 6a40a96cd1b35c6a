/*
 * Keeps one growing list of strings for each ID3 field of a track, plus the reply status. Setting
 * a field twice keeps both values in order, so index i of a list is the i-th value given for that
 * field.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import java.util.ArrayList;

/**
 * Values parsed from a get_music_id3_info reply. As in the other holders, each setX appends to a
 * list instead of replacing, and getX hands out the list itself, not a copy.
 */
public class XMLGettersSettersGetID3Info {

	/**
	 * All eight lists are created in the constructor, so a getter never returns null; an empty
	 * list means its setter was never called.
	 */
	private ArrayList<String> status;
	private ArrayList<String> audioPlaytime;
	private ArrayList<String> album;
	private ArrayList<String> artist;
	private ArrayList<String> title;
	private ArrayList<String> trackNumber;
	private ArrayList<String> genre;
	private ArrayList<String> year;

	public XMLGettersSettersGetID3Info()
	{
		status = new ArrayList<String>();
		audioPlaytime = new ArrayList<String>();
		album = new ArrayList<String>();
		artist = new ArrayList<String>();
		title = new ArrayList<String>();
		trackNumber = new ArrayList<String>();
		genre = new ArrayList<String>();
		year = new ArrayList<String>();
	}

	/**
	 * The caller gets the live list, so it sees values added later and any change it makes is seen
	 * by every other holder of this object.
	 */
	public ArrayList<String> getStatus()
	{
		return status;
	}

	public void setStatus(String statusS)
	{
		status.add(statusS);
	}

	public ArrayList<String> getAudioPlaytime()
	{
		return audioPlaytime;
	}

	public void setAudioPlaytime(String audioPlaytimeS)
	{
		audioPlaytime.add(audioPlaytimeS);
	}

	public ArrayList<String> getAlbum()
	{
		return album;
	}

	public void setAlbum(String albumS)
	{
		album.add(albumS);
	}

	public ArrayList<String> getArtist()
	{
		return artist;
	}

	public void setArtist(String artistS)
	{
		artist.add(artistS);
	}

	public ArrayList<String> getTitle()
	{
		return title;
	}

	public void setTitle(String titleS)
	{
		title.add(titleS);
	}

	public ArrayList<String> getTrackNumber()
	{
		return trackNumber;
	}

	public void setTrackNumber(String trackNumberS)
	{
		// Kept as the text given, with no check that it is a number.
		trackNumber.add(trackNumberS);
	}

	public ArrayList<String> getGenre()
	{
		return genre;
	}

	public void setGenre(String genreS)
	{
		genre.add(genreS);
	}

	public ArrayList<String> getYear()
	{
		return year;
	}

	public void setYear(String yearS)
	{
		// Like every field, year is stored as passed, so an empty string or null is added as its
		// own entry.
		year.add(yearS);
	}

}
