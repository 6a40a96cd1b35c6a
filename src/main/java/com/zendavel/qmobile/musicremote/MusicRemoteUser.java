/*
 * A server user extended with capability flags (UPnP, local playback, internet radio) and a
 * numeric user id. The copying constructor carries over the connection fields from a plain User,
 * but the flags and id keep their defaults until their setters are called.
 */
package com.zendavel.qmobile.musicremote;

import com.zendavel.qmobile.vo.User;

public class MusicRemoteUser extends User {
	private boolean upnp; //capability
    private boolean localPlayback; //capability
   
    private boolean internetRadio; //capability
    private int userId;

    public MusicRemoteUser(User user){
		super(user.getServerName(), user.getServerHost(), user.isAdmin(), user.getSid(), user.getPort(), user.getSSL().equals("https://") ? "1" : "0");
	}
    
    /**
     * Leaves every field at its default, so each value has to be set afterwards.
     */
    public MusicRemoteUser(){};

	public boolean isUpnp(){
        return upnp;
    }

    public void setUpnp(boolean upnp){
        this.upnp = upnp;
    }

    public boolean isLocalPlayback(){
        return localPlayback;
    }

    public void setLocalPlayback(boolean localPlayback){
        this.localPlayback = localPlayback;
    }

    public boolean isInternetRadio(){
        return internetRadio;
    }

    public void setInternetRadio(boolean internetRadio){
        this.internetRadio = internetRadio;
    }

    public int getUserId(){
        return userId;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }
}
