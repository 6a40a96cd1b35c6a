/*
 * Holds a command header and writes it as 16 bytes: 8 preamble bytes, then seqNum, cmd, result and
 * pad as two bytes each.
 */
package com.zendavel.qmobile.udp.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

public class FinderCmdHeader implements Serializable {

    private static final long serialVersionUID = 1L;
    public byte []preamble = null;
    public short seqNum = 0;
    public short cmd = 0; 
    public short result = 0;
    public short pad = 0;
    
    public FinderCmdHeader() {
    	preamble = new byte[8];
    }
    
    public int getLength(){
    	// Fixed as 8 + 4 × 2; not computed from preamble.
    	return 16;
    }
    
    public byte[] ObjectToByte()
    {
    	// The output is 16 bytes only while preamble holds 8. The constructor sets this, but the
    	// field is public. Returns null if writing throws.
    	byte[] retS = null;
        try {
            ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
            DataOutputStream  oOS = new DataOutputStream (bAOS);
            // short fields are written in little-endian order
            oOS.write(preamble);
            // Example: a seqNum of 0x0102 is written as the bytes 02 01.
            oOS.writeShort(Short.reverseBytes(this.seqNum));
            oOS.writeShort(Short.reverseBytes(this.cmd));
            oOS.writeShort(Short.reverseBytes(this.result));
            oOS.writeShort(Short.reverseBytes(this.pad));
            oOS.flush();
            oOS.close();
            bAOS.close();
            retS = bAOS.toByteArray();        
        } catch (Exception e) {
                System.err.println("translation: "+e.getMessage());
                e.printStackTrace();
        }
        return retS;        	
    }
}
