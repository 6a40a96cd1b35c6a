/*
 * A mutable holder for one snapshot of remote playback state: whether it is playing, whether sound
 * is on, the volume, the source and file paths, the playlist id, the repeat mode, the last played
 * and last paused times, and the next track. It does no validation or conversion, and each field
 * stays at its Java default (false, 0 or null) until its setter is called.
 */
package com.zendavel.qmobile.musicremote;

public class MusicRemotePlaybackStatus {

    private boolean playing;
    private int volume;
    private String sourcePath;
    private String filePath;
    private String plId;
    /**
     * Stored exactly as given; no unit or range is checked here, and the same holds for
     * lastPausedTime.
     */
    private int lastPlayedTime;
    private boolean soundEnabled;
    private String nextMusic;
    /**
     * A bare int with no range check in this class, so any meaning for its values is set by the
     * code that sets it.
     */
    private int repeatMode;
    private int lastPausedTime;

    public boolean isPlaying(){
        return playing;
    }

    public void setPlaying(boolean playing){
        this.playing = playing;
    }

    public int getVolume(){
        return volume;
    }

    public void setVolume(int volume){
        this.volume = volume;
    }

    public String getSourcePath(){
        return sourcePath;
    }

    public void setSourcePath(String sourcePath){
        this.sourcePath = sourcePath;
    }

    public String getFilePath(){
        return filePath;
    }

    public void setFilePath(String filePath){
        this.filePath = filePath;
    }

    public String getPlId(){
        return plId;
    }

    public void setPlId(String plId){
        this.plId = plId;
    }

    public int getLastPlayedTime(){
        return lastPlayedTime;
    }

    public void setLastPlayedTime(int lastPlayedTime){
        this.lastPlayedTime = lastPlayedTime;
    }

    public boolean isSoundEnabled(){
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled){
        this.soundEnabled = soundEnabled;
    }

    public String getNextMusic(){
        return nextMusic;
    }

    public void setNextMusic(String nextMusic){
        this.nextMusic = nextMusic;
    }

    public int getRepeatMode(){
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode){
        this.repeatMode = repeatMode;
    }

    public int getLastPausedTime(){
        return lastPausedTime;
    }

    public void setLastPausedTime(int lastPausedTime){
        this.lastPausedTime = lastPausedTime;
    }
}
