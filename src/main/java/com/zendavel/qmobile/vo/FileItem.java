/*
 * Holds the data for one listed file, folder or media entry as plain mutable fields, with no
 * behaviour beyond get and set. Each constructor fills a different subset of the fields for one
 * kind of listing, such as picture entries with dimensions, audio entries with tag fields, or
 * video entries with conversion state, and every field it does not set keeps its declared default.
 * Callers read the values back through the accessors, and nothing checks or converts them on the
 * way in or out.
 */
package com.zendavel.qmobile.vo;

public class FileItem {
	
	/**
	 * Most string fields start as null, so a getter for a field the chosen constructor skips
	 * returns null; title, originalPath and status differ by starting as the empty string.
	 */
	private String name = null;
	private String extention = null;
	private String image = null;
	private String path = null;
	private String time = null;
	private String timeStamp = null;
	private boolean hasSubFolder = false;
	private String type = null;

	private String album = null;
	private String artist = null;
	/**
	 * Starts empty rather than null, but the constructors that take a title overwrite it with
	 * whatever is passed, null included.
	 */
	private String title = "";
	private String trackNumber = null;
	private String did = null;
	private String audioPlaytime = null;
	private String size = null;
	private String convertStatus = null;
	private boolean convertFileExist = false;
	private boolean videoSupport = false;
	private String length = null;
	/**
	 * No constructor sets isAlbumReady or isReady; they change only through setAlbumReady and
	 * setReady.
	 */
	private boolean isAlbumReady = false;
	private boolean isReady = false;
	/**
	 * Only the five-argument constructor taking path and originalPath sets this to true; every
	 * other constructor leaves it false until setLocalFile is called.
	 */
	private boolean isLocalFile = false;
	private int height = 0;
	private int width = 0;
	private String description = null;
	private String originalPath = "";
	/**
	 * status is never set by a constructor and stays empty until setStatus.
	 */
	private String status = "";
	
	/**
	 * Sets only name, extention and type, so path, image, size and the rest stay at their
	 * defaults.
	 */
	public FileItem(String name,String extention,String type){
		this.name = name;
		this.extention = extention;
		this.type = type;
	}
	
	/**
	 * Chosen over the ten-argument audio constructor below because height and width are int here;
	 * ten strings select that one instead.
	 */
	public FileItem(String name,String extention,String image,String path, int height, int width, String description, String time,String size,String type){
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		// height, width and description go through setters that only assign, so this is the same
		// as setting the fields directly.
		this.setHeight(height);
		this.setWidth(width);
		this.setDescription(description);
		this.time = time; 
		this.size = size;
		this.type = type;  
	}
	
	/**
	 * The only constructor that marks the item as local; image, time and size stay null.
	 */
	public FileItem(String name,String extention,String type,String path,String originalPath){
		this.name = name;
		this.extention = extention;
		this.type = type;
		this.path = path;
		this.originalPath = originalPath;
		this.isLocalFile = true;
	}
	
	/**
	 * Differs from the seven-argument folder constructor further down only by taking size as a
	 * String where that one takes the boolean hasSubFolder, so the argument types decide which one
	 * runs.
	 */
	public FileItem(String name,String extention,String image,String path,String time,String size,String type){
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time; 
		this.size = size;
		this.type = type;  
	}
	
	/**
	 * Takes every argument as a String; extention, type and image stay null here, and did and
	 * audioPlaytime go through setters that only assign.
	 */
	public FileItem(String did,String name,String path,String originalPath,String time,String audioPlaytime,String album,String artist ,String title,String trackNumber){
		super();
		setDid(did);
		this.name = name;
		this.path = path;
		this.time = time;
		setAudioPlaytime(audioPlaytime); 
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
	}
	
	/**
	 * Shares its count of twelve arguments with the next constructor; int height and width in
	 * positions nine and ten pick this one, while two strings there pick the audio-tag one. It is
	 * the only constructor that sets timeStamp.
	 */
	public FileItem(String name,String extention,String image,String path,String originalPath,String time,boolean hasSubFolder,String type,int height,int width,String size, String timeStamp){
	    this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time; 
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.size = size;
        this.height = height;
        this.width = width;
        this.originalPath = originalPath;
        this.timeStamp = timeStamp;
	}
	
	/**
	 * Sets the audio tag fields but leaves did, size and audioPlaytime null.
	 */
	public FileItem(String name,String extention,String image,String path,String originalPath,String time,boolean hasSubFolder,String type,String album,String artist ,String title,String trackNumber){
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time; 
		this.hasSubFolder = hasSubFolder;
		this.type = type;
		this.album = album;
		this.artist = artist;
		this.title = title;
		this.trackNumber = trackNumber;
		this.originalPath = originalPath;
	}
	
	/**
	 * hasSubFolder is the only boolean argument here; size stays null.
	 */
	public FileItem(String name,String extention,String image,String path,String time,boolean hasSubFolder,String type){
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.time = time; 
		this.hasSubFolder = hasSubFolder;
		this.type = type;
	}
	
	/**
	 * The only constructor that sets convertStatus, convertFileExist, videoSupport and length;
	 * height and width stay 0.
	 */
	public FileItem(String name,String extention,String image,String path,String convertStatus,boolean convertFileExist,boolean videoSupport, String time,String size, String length, String type){
		super();
		this.name = name;
		this.extention = extention;
		this.image = image;
		this.path = path;
		this.convertStatus = convertStatus;
		this.convertFileExist = convertFileExist;
		this.videoSupport = videoSupport;
		this.time = time; 
		this.size = size;
		this.length = length;
		this.type = type;
	}
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getExtention() {
		return extention;
	}
	public void setExtention(String extention) {
		this.extention = extention;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setHasSubFolder(boolean hasSubFolder){
		this.hasSubFolder = hasSubFolder;
	}
	/**
	 * The getter is named after the field itself, with no is or get prefix.
	 */
	public boolean hasSubFolder(){
		return hasSubFolder;
	}
	
	public void setReady(boolean isReady){
		this.isReady = isReady;
	}
	public boolean isReady(){
		return isReady;
	}
	
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTrackNumber() {
		return trackNumber;
	}
	public void setTrackNumber(String trackNumber) {
		this.trackNumber = trackNumber;
	}
	
	public void setDid(String did) {
		this.did = did;
	}

	public String getDid() {
		return did;
	}

	public void setAudioPlaytime(String audioPlaytime) {
		this.audioPlaytime = audioPlaytime;
	}

	public String getAudioPlaytime() {
		return audioPlaytime;
	}
	
	public void setLocalFile(boolean isLocalFile){
		this.isLocalFile=isLocalFile;
	}
	
	public boolean isLocalFile(){
		return this.isLocalFile;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}
	
	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}

	public String getConvertStatus() {
		return convertStatus;
	}
	
	public void setLength(String length) {
		this.length = length;
	}

	public String getLength() {
		return length;
	}

	public void setConvertFileExist(boolean convertFileExist) {
		this.convertFileExist = convertFileExist;
	}

	public boolean isConvertFileExist() {
		return convertFileExist;
	}
	
	public void setVideoSupport(boolean videoSupport) {
		this.videoSupport = videoSupport;
	}

	public boolean isVideoSupport() {
		return videoSupport;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public void setAlbumReady(boolean isAlbumReady){
		this.isAlbumReady=isAlbumReady;
	}
	
	public boolean isAlbumReady(){
		return this.isAlbumReady;
	}
	
	public void setOriginalPath(String originalPath){
		this.originalPath=originalPath;
	}
	
	public String getOriginalPath(){
		return this.originalPath;
	}
	
	public void setStatus(String status){
		this.status=status;
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public void setTimeStamp(String timeStamp){
		this.timeStamp=timeStamp;
	}
	
	public String getTimeStamp(){
		return this.timeStamp;
	}
	
}
