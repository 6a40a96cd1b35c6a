/*
 * An immutable player command that pairs a primitive request code with optional parameters.
 * Because the parameters are boxed, each one can be null, while the request code always has a
 * value.
 */
package com.zendavel.qmobile.musicremote;

public class MusicRemotePlayerRequest {
    private final int requestCode;
    private final String dataSource;
    private final Boolean playing;
    private final Integer offset;
    private final Integer repeat;
    private final Integer volume;

    /**
     * Stores the arguments without any checks.
     */
    public MusicRemotePlayerRequest(int requestCode, String dataSource, Boolean playing, Integer offset, Integer repeat, Integer volume) {
        this.requestCode = requestCode;
        this.dataSource = dataSource;
        this.playing = playing;
        this.offset = offset;
        this.repeat = repeat;
        this.volume = volume;
    }

    public int getRequestCode() { return this.requestCode; }

    public String getDataSource() { return this.dataSource; }

    /**
     * Returns the boxed value, so a caller that unboxes a null result gets a NullPointerException.
     */
    public Boolean getPlaying() { return this.playing; }

    public Integer getOffset() { return this.offset; }

    public Integer getRepeat() { return this.repeat; }

    public Integer getVolume() { return this.volume; }
}
