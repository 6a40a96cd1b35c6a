/*
 * Collects a get_list_api.php XML reply, with paging totals and per-file attributes, as one list
 * of strings per element name plus an int counter of file items. Setters append and getters return
 * the stored lists; for a reply listing three files, a filler that calls setName once per file
 * leaves name with three entries in file order. One file's values line up across lists only if the
 * filler appends to every list for every file. Nothing here pads a list when an element is
 * missing, so one absent year moves later years to lower indexes. The counter is separate from the
 * lists and changes only through its increment and reset methods.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import java.util.ArrayList;

public class XMLGettersSettersGetList {

	/**
	 * Reply-level values such as status, totals and page numbers are stored the same way as the
	 * per-file values below. Nothing in the class separates the two kinds, so a reader must know
	 * which lists hold one entry per reply and which hold one entry per file.
	 */
	private ArrayList<String> status;
	private ArrayList<String> total;
	private ArrayList<String> totalFile;
	private ArrayList<String> totalPage;
	private ArrayList<String> currentPage;
	/**
	 * Stored like any other field; its size need not equal fileItemCount, because the counter
	 * changes only through its own methods.
	 */
	private ArrayList<String> fileItem;
	private ArrayList<String> name;
	private ArrayList<String> extension;
	private ArrayList<String> image;
	private ArrayList<String> path;
	private ArrayList<String> fid;
	private ArrayList<String> time;
	private ArrayList<String> mtime;
	private ArrayList<String> size;
	private ArrayList<String> audioPlaytime;
	private ArrayList<String> album;
	private ArrayList<String> artist;
	private ArrayList<String> title;
	private ArrayList<String> trackNumber;
	private ArrayList<String> genre;
	private ArrayList<String> year;
	private ArrayList<String> type;
	private ArrayList<String> height;
	private ArrayList<String> width;
	private ArrayList<String> videoSupport;
	private ArrayList<String> length;
	private ArrayList<String> description;
	private ArrayList<String> convertStatus;
	private ArrayList<String> convertFileExist;
	private ArrayList<String> hasSubfolder;

	/**
	 * Starts at 0 for a new holder and is tied to no list. A holder reused across pages keeps
	 * counting unless ResetFileItemCount is called between them: two pages of 20 items without a
	 * reset give 40.
	 */
	private int fileItemCount = 0;
	
	/**
	 * Builds all thirty lists empty, so getters never return null, but get(i) throws
	 * IndexOutOfBoundsException when a list has fewer than i+1 entries.
	 */
	public XMLGettersSettersGetList()
	{
		status = new ArrayList<String>();
		total = new ArrayList<String>();
		totalFile = new ArrayList<String>();
		totalPage = new ArrayList<String>();
		currentPage = new ArrayList<String>();
		fileItem = new ArrayList<String>();
		name = new ArrayList<String>();
		extension = new ArrayList<String>();
		image = new ArrayList<String>();
		path = new ArrayList<String>();
		fid = new ArrayList<String>();
		time = new ArrayList<String>();
		mtime = new ArrayList<String>();
		size = new ArrayList<String>();
		audioPlaytime = new ArrayList<String>();
		album = new ArrayList<String>();
		artist = new ArrayList<String>();
		title = new ArrayList<String>();
		trackNumber = new ArrayList<String>();
		genre = new ArrayList<String>();
		year = new ArrayList<String>();
		type = new ArrayList<String>();
		height = new ArrayList<String>();
		width = new ArrayList<String>();
		videoSupport = new ArrayList<String>();
		length = new ArrayList<String>();
		description = new ArrayList<String>();
		convertStatus = new ArrayList<String>();
		convertFileExist = new ArrayList<String>();
		hasSubfolder = new ArrayList<String>();
	}
	
	public ArrayList<String> getStatus()
	{
		return status;
	}
	
	public void setStatus(String statusS)
    {
		status.add(statusS);
    }
	
	public ArrayList<String> getTotal()
	{
		return total;
	}
	
	public void setTotal(String totalS)
	{
		total.add(totalS);
	}
	
	public ArrayList<String> getTotalFile()
	{
		return totalFile;
	}
	
	public void setTotalFile(String totalFileS)
	{
		totalFile.add(totalFileS);
	}
	
	public ArrayList<String> getTotalPage()
	{
		return totalPage;
	}
	
	public void setTotalPage(String totalPageS)
	{
		totalPage.add(totalPageS);
	}
	
	public ArrayList<String> getCurrentPage()
	{
		return currentPage;
	}
	
	public void setCurrentPage(String currentPageS)
	{
		currentPage.add(currentPageS);
	}
	
	public ArrayList<String> getFileItem()
	{
		return fileItem;
	}
	
	public void setFileItem(String fileItemS)
	{
		fileItem.add(fileItemS);
	}
	
	public ArrayList<String> getName()
	{
		return name;
	}
	
	public void setName(String nameS)
	{
		name.add(nameS);
	}
	
	public ArrayList<String> getExtension()
	{
		return extension;
	}
	
	public void setExtension(String extensionS)
	{
		extension.add(extensionS);
	}
	
	public ArrayList<String> getImage()
	{
		return image;
	}
	
	public void setImage(String imageS)
	{
		image.add(imageS);
	}
	
	public ArrayList<String> getPath()
	{
		return path;
	}
	
	public void setPath(String pathS)
	{
		path.add(pathS);
	}
	
	public ArrayList<String> getFID()
	{
		return fid;
	}
	
	public void setFID(String fidS)
	{
		fid.add(fidS);
	}
	
	
	public ArrayList<String> getTime()
	{
		return time;
	}
	
	public void setTime(String timeS)
	{
		time.add(timeS);
	}
	
	public ArrayList<String> getMtime()
	{
		return mtime;
	}
	
	public void setMtime(String mtimeS)
	{
		mtime.add(mtimeS);
	}
	
	public ArrayList<String> getSize()
	{
		return size;
	}
	
	public void setSize(String sizeS)
	{
		size.add(sizeS);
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
		year.add(yearS);
	}
	
	public ArrayList<String> getType()
	{
		return type;
	}
	
	public void setType(String typeS)
	{
		type.add(typeS);
	}
	
	public ArrayList<String> getHeight()
	{
		return height;
	}
	
	public void setHeight(String heightS)
	{
		height.add(heightS);
	}
	
	public ArrayList<String> getWidth()
	{
		return width;
	}
	
	public void setWidth(String widthS)
	{
		width.add(widthS);
	}
	
	public ArrayList<String> getVideoSupport()
	{
		return videoSupport;
	}
	
	public void setVideoSupport(String videoSupportS)
	{
		videoSupport.add(videoSupportS);
	}
	
	public ArrayList<String> getLength()
	{
		return length;
	}
	
	public void setLength(String lengthS)
	{
		length.add(lengthS);
	}
	
	public ArrayList<String> getDescription()
	{
		return description;
	}
	
	public void setDescription(String descriptionS)
	{
		description.add(descriptionS);
	}

	public ArrayList<String> getConvertStatus()
	{
		return convertStatus;
	}
	
	public void setConvertStatus(String convertStatusS)
	{
		convertStatus.add(convertStatusS);
	}
	
	public ArrayList<String> getConvertFileExist()
	{
		return convertFileExist;
	}
	
	public void setConvertFileExist(String convertFileExistS)
	{
		convertFileExist.add(convertFileExistS);
	}
	
	public ArrayList<String> getHasSubfolder()
	{
		return hasSubfolder;
	}
	
	public void setHasSubfolder(String hasSubfolderS)
	{
		hasSubfolder.add(hasSubfolderS);
	}
	
	public int getFileItemCount()
	{
		return fileItemCount;
	}
	
	/**
	 * After a parse the count equals the number of calls made here, whatever the lists hold.
	 */
	public void increaseFileItemCount()
	{
		fileItemCount++;
	}
	
	/**
	 * Sets the count back to 0 but leaves every list as it is, so a reused holder still carries
	 * the previous reply's entries.
	 */
	public void ResetFileItemCount()
	{
		fileItemCount = 0;
	}
}
