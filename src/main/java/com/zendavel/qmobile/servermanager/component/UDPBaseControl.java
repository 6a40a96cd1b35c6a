/*
 * Finds servers on the LAN by UDP broadcast. start() closes any earlier socket and binds local
 * port 8097 with broadcast enabled. It then sends one hello header to the finder address and port
 * from SystemConfig and starts a thread that collects replies. That thread adds each new
 * responding address, with its server name, to a static list. It stops once the socket closes or
 * five seconds pass with no packet. The socket, address and list are static, so every instance
 * shares them.
 */
package com.zendavel.qmobile.servermanager.component;

import android.util.Log;

import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.udp.util.DataTag;
import com.zendavel.qmobile.udp.util.FinderCmdHeader;
import com.zendavel.qmobile.vo.ServerDeviceItem;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class UDPBaseControl 
{	
	private static final String  TAG = "UDPBaseControl"; 
	private static final int DEFAULT_UDP_PORT = 8097; 
	private static final int FINDER_CMD_HEAD_LEN = 16;
	private static final int MC_FINDER_DATA_TAG_SERVER_NAME = 1;
	/**
	 * This is shared by the sender, the receive thread and stop(); setting it to null is what ends
	 * the receive loop.
	 */
	private static DatagramSocket socket = null; 
	private static InetAddress brocastAddr = null; 
	private static ArrayList<ServerDeviceItem> serverDeviceList =  new ArrayList<ServerDeviceItem>();
	
	public void start() throws SocketException{ 
		try {
			// The old socket must be closed first; otherwise binding 8097 again fails with a
			// SocketException while it is still open.
			closeSocket();
			brocastAddr = InetAddress.getByName(SystemConfig.FINDER_ADDRESS);		
			socket = new DatagramSocket(DEFAULT_UDP_PORT);
			socket.setBroadcast(true);				
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		sendPacket();
		searchDevice();
	} 
	
	public void stop(){ 
		closeSocket();
	}	
	
	private void sendPacket() { 
		//send a HELLO packet to the Broadcast Address		
		try { 
			FinderCmdHeader finderCmdHeader = new FinderCmdHeader();			
			finderCmdHeader.preamble[6] = 'C';
			finderCmdHeader.preamble[7] = 'l';
			finderCmdHeader.cmd = 1;
			
			// Only the header is sent, with getLength() bytes taken from its serialized form.
			DatagramPacket packet = new DatagramPacket(finderCmdHeader.ObjectToByte(), finderCmdHeader.getLength(), brocastAddr, SystemConfig.FINDER_PORT); 
			socket.send(packet);
			// The timeout is set after sending. From then on, any receive that waits 5000 ms
			// without a packet throws, which ends the search.
			socket.setSoTimeout(5000);
		} catch (Exception e) { 
			System.err.println("Sending failed: " + e.getMessage()); 
		} 
	} 
	
	public void searchDevice() {
		new Thread() {
			public void run() {
				try {					
					// When stop() closes the socket during a blocking receive, receive throws and
					// the handler below ends the thread.
					while(socket != null) {
						boolean isExistInList = false;
						// Create a packet
						byte[] dataBuffer = new byte[1024];
						DatagramPacket packet = new DatagramPacket( dataBuffer, dataBuffer.length );
						// Wait for a response from a server
						socket.receive(packet);					

						// Replies are recognised by 'S','e' at bytes 6 and 7, where the request
						// carries 'C','l'.
						if(dataBuffer[6] == 'S' && dataBuffer[7] == 'e') {  // MC_FINDER_CMD_SERVER_REPLY_SUBTYPE check cmd type
							
							InetAddress address = packet.getAddress();
							String localAddress = address.toString();
							localAddress = localAddress.substring(localAddress.indexOf("/")+1, localAddress.length());
							Log.i("address: ",localAddress);
							
							byte[] buffer = new byte[1024];
							getTagData(dataBuffer, dataBuffer.length, MC_FINDER_DATA_TAG_SERVER_NAME, buffer, buffer.length);
							// All 1024 bytes are decoded; trim() later strips the trailing zero
							// characters the copy left unfilled.
							String serverName = new String(buffer,0, buffer.length);
							Log.i("Server name: ",serverName.trim());
							
							// Entries are de-duplicated by address only, so a second reply from
							// the same host keeps the first name.
							if(serverDeviceList != null && serverDeviceList.size() > 0) {
								
								Iterator<ServerDeviceItem> iter = serverDeviceList.iterator();
								while(iter.hasNext()) {
									ServerDeviceItem SDI = iter.next();
									if(SDI.getLocalAddress().equals(localAddress)) {
										isExistInList = true;										
									}
								}
							}
							
							if(isExistInList == false) {
								serverDeviceList.add(new ServerDeviceItem(serverName.trim(), localAddress.toString()));
							}
						}
					} 
					Log.i(TAG, "Socket isn't open or Socket is closed");
				} catch( SocketTimeoutException ste ) {
					Log.i("Status", "Socket time out");	    			
					closeSocket();
				} catch( Exception e ) { 
					System.err.println( e.getMessage() );
					closeSocket(); 
				}	    			
			}
		}.start();
	}
	
	/**
	 * Walks tag records that follow the 16-byte header. Each record takes dataLen plus 2 bytes.
	 * For example, a non-matching record of length 5 at offset 16 moves the scan to 23. On a match
	 * it copies up to the smallest of dataLen, tagBufLen and the tag's data length, and returns
	 * that count. It returns 0 when nothing matches or a length runs past the buffer.
	 */
	private int getTagData(byte[] buf, int bufLen, int tag_id, byte[] tagBuf, int tagBufLen)
	{
		byte[] packetBuf = new byte[bufLen];
		int tag_len = 0;
		if (buf == null || tagBuf == null)
			return 0;
		if (bufLen > buf.length)
			bufLen = buf.length;
		if (tagBufLen > tagBuf.length)
			tagBufLen = tagBuf.length;
		for (int i = FINDER_CMD_HEAD_LEN; i + 2 <= bufLen;)
		{			
			// The rest of the packet from offset i is moved to index 0, so DataTag always parses a
			// record at its start.
			System.arraycopy(buf,i,packetBuf,0,bufLen-i);
			DataTag dataTag = new DataTag(packetBuf);
			int dataLen = dataTag.getLen();
			if (dataLen < 0 || dataLen > bufLen - i - 2)
				break;
			if (dataTag.getTag() != tag_id)
			{
				i = i + dataLen + 2;
				continue;
			}
			tag_len = dataLen;
			if (tag_len > tagBufLen)
				tag_len = tagBufLen;
			if (dataTag.tagData == null)
				return 0;
			if (tag_len > dataTag.tagData.length)
				tag_len = dataTag.tagData.length;
			System.arraycopy(dataTag.tagData,0,tagBuf,0,tag_len);
			break;
		}
		return tag_len;
	}
	
    /**
     * This returns the live static list rather than a copy, and the receive thread may still be
     * appending to it.
     */
    public ArrayList<ServerDeviceItem> getDeviceList(){
    	return serverDeviceList;
    }
    
    public void reSearch()
    {
    	// Only the results are cleared; the socket and thread are left as they are.
    	serverDeviceList.clear();
    }
    
    private void closeSocket() {
    	if( socket != null && socket.isClosed() == false) {
			socket.close();
			// Setting the field to null after closing is what lets the receive loop's null check
			// end the loop.
			socket = null;	
		}
    }
    
}
