/*
 * A Button that keeps a reference to its Server, so a click handler can get the server back from
 * the view it receives.
 */
package com.zendavel.qmobile.servermanager.component;

import android.content.Context;
import android.widget.Button;

import com.zendavel.qmobile.vo.Server;

/**
 * A button in the server list that carries the server it stands for.
 */
public class ServerButton extends Button {
	private Server server;

	public ServerButton(Context context, Server server) {
		super(context);
		this.server = server;
	}

	public Server getServer() {
		return this.server;
	}

}
