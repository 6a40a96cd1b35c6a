/*
 * Searches the local network for servers each time the screen resumes and lists them. By default
 * it uses a UDP broadcast finder; the other branch uses a UPnP control point. A progress dialog is
 * shown meanwhile. Ten seconds later, or when the screen pauses, FoundServerRunnable turns the
 * devices found into Server objects and fills the list. Tapping a row passes that Server to
 * EditServer and closes this screen. Row positions line up with serverList indices, because
 * serverList is both the adapter's source and the click handler's lookup.
 */
package com.zendavel.qmobile.servermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.servermanager.component.UDPControllPoint;
import com.zendavel.qmobile.servermanager.component.UPNPControllPoint;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.ServerDeviceItem;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;

public class SearchLocalServerList extends Activity {
	private static final String TAG = "SearchLocalServerList";
	private ProgressDialog loadingProgressDialog; 
	ArrayList<String> serverMap = new ArrayList<String>();	
	private Handler handler = new Handler();
	private ArrayList<Server> serverList = null;
	private DeviceList deviceList = null;
	UPNPControllPoint  upnpControllPoint = null;
	UDPControllPoint udpControllPoint = null;
	private ListView listView = null;
	private TextView emptyTextView =null; 
	private FoundServerRunnable foundServerRunnable = new FoundServerRunnable();
	private boolean usingUDP = true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_local_server_list);		
		// The dialog is indeterminate and cancelable (the last two arguments); FoundServerRunnable
		// or onPause dismisses it.
		loadingProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.searching) +getResources().getString(R.string.noteEnableService), true,true);				
		listView = (ListView)findViewById(R.id.AutoSearchedServerListView);
		emptyTextView = new TextView(this);
		emptyTextView.setOnClickListener(null);  
		emptyTextView.setText(" ");  		
		// Adds a blank row below the server rows; it is not selectable, as no server stands behind it.
		listView.addFooterView(emptyTextView, null, false);
		// Called once per creation, before any control point is built in onResume.
		UPnP.setEnable(9);
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
		try{
			
			// usingUDP starts true and no shown code reassigns it, so the UDP finder branch is the
			// one that runs.
			if(!usingUDP) {
				
				upnpControllPoint = new UPNPControllPoint(SearchLocalServerList.this);
				upnpControllPoint.start();
				upnpControllPoint.search();
			} else {
				udpControllPoint = new UDPControllPoint(); 
				// start() binds the socket, sends the broadcast and spawns the receive thread
				// before returning.
				udpControllPoint.start();
			}
			
			//Set a search timeout
			handler.postDelayed(waitingRunnable, 10000);								
		}catch(NullPointerException e)
		{
			Log.e(TAG,"Null pointer exception");
		}catch(SocketException e) {
			udpControllPoint.stop();	
			e.printStackTrace();
		}
	}
	
	/**
	 * Results are not built here: this only posts the collection step onto the handler. That
	 * handler was created with the activity, so the list views are touched from the thread that
	 * owns them.
	 */
	Runnable waitingRunnable = new Runnable(){
		public void run() {
            handler.post(foundServerRunnable);
        }
	};		
	
	@Override
	protected void onPause()
	{
	    // The pending timeout is cancelled and run at once, so results are still collected when
	    // the user leaves before ten seconds. The controllers are stopped below, before the queued
	    // collection step runs.
	    handler.removeCallbacks(waitingRunnable);
	    waitingRunnable.run();
		if( upnpControllPoint != null ){
		    upnpControllPoint.stop();
		    upnpControllPoint =null;		    
		}
		if( udpControllPoint != null ) {
			udpControllPoint.stop();
			upnpControllPoint =null;		    
		}
		 System.gc();
		if(loadingProgressDialog!=null)
			loadingProgressDialog.dismiss();		
		super.onPause();
	}

	/**
	 * Each run replaces serverList with a fresh list, so repeated runs never accumulate duplicates
	 * across searches.
	 */
	final class FoundServerRunnable implements Runnable 
	{	    		
		public void run() 
		{
			Log.i("Status","adding found server !!");
			
			if(!usingUDP) {
				if( upnpControllPoint != null )
				{
					deviceList = upnpControllPoint.getDeviceList();
					Device device;
					Log.d("rootDeviceList.size()", deviceList.size()+"" );
					serverList=new ArrayList<Server>();
					for( int i=0; i<deviceList.size(); i++)
					{
						device = (Device)deviceList.get(i);
						Log.d("server clicked",device.getFriendlyName());
						// Only devices whose manufacturer string contains a fixed marker are kept.
						if(device.getManufacture().indexOf("QNAP")!=-1)
						{
							String url = device.getLocation();
							url = url.substring(url.indexOf("http://")+7,url.indexOf(":",7));
							Log.e("server serverHost",url);
														
							serverList.add(new Server(device.getFriendlyName(),url));
						}				
					}
					upnpControllPoint.stop();			
				}
			} else {
				if( udpControllPoint != null ) {
					serverList=new ArrayList<Server>();
					
					// This is the finder's shared live list, which its receive thread may still be
					// filling.
					ArrayList<ServerDeviceItem> serverDeviceList = udpControllPoint.getDeviceList();
					int deviceListSize = serverDeviceList.size();
					
					for( int i=0; i<deviceListSize; i++) {
						ServerDeviceItem SDI = serverDeviceList.get(i);
						serverList.add(new Server(SDI.getServerName(),SDI.getLocalAddress()));
					}					
					udpControllPoint.stop();			
				}
			}
			loadingProgressDialog.dismiss();
			// serverList stays null when no controller existed; that case is treated like an empty
			// result and shows the two hint views.
			if(serverList!=null && serverList.size()>0)
			{
				((TextView)findViewById(R.id.ServerNotFoundView)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.noteEnableServiceView)).setVisibility(View.GONE);
				updateUPNPServerListView();
			}
			else
			{
				((TextView)findViewById(R.id.ServerNotFoundView)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.noteEnableServiceView)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds one row map per server in serverList order, with a fixed icon, empty detail text and
	 * the name plus a suffix. SimpleAdapter binds the three keys to the matching view ids in
	 * listview_item.
	 */
	private void updateUPNPServerListView() 
	{      
		Log.i("serverList()",serverList.size()+"");
		ArrayList<HashMap<String, Object>> folderTitleList = new ArrayList<HashMap<String, Object>>();
		Iterator<Server> serverIter = serverList.iterator();
		while( serverIter.hasNext() )
		{				
			Server server = serverIter.next();
			HashMap<String, Object> folderMap = new HashMap<String, Object>();
			folderMap.put("ItemImage", R.drawable.narrow_empty_android);
			folderMap.put("ItemText", "");
			folderMap.put("ItemTitle", server.getName() + "(QMobile)");	
			folderTitleList.add(folderMap);
			
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				folderTitleList,
				R.layout.listview_item,
				new String[] {"ItemImage","ItemTitle", "ItemText"}, 
				new int[] {R.id.ItemImage,R.id.ItemTitle, R.id.ItemText} );	
		listView.setLongClickable(false);
		listView.setAdapter(simpleAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The footer row added in onCreate is not selectable, so position here always
				// indexes a real server row.
				Server server = serverList.get(position);
				EditServer.setServerInformation(server);
				Intent intent = new Intent();
				intent.setClass(SearchLocalServerList.this, EditServer.class);
				Bundle bundle = new Bundle();
				// Both discovery modes pass the same "UPNP" marker.
				bundle.putString("serverID", "UPNP");
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing removes this search screen, so going back from EditServer does not
				// return here.
				finish();
			}
		});		
	} 
	    
    
	
}
