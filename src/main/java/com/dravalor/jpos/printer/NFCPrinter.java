/*
 * Tells Bluetooth and TCP targets apart by whether the text has a dot, then parses each kind:
 * Bluetooth text becomes upper-case colon-separated pairs, and TCP text gives a host and an
 * optional port after a colon.
 */
package com.dravalor.jpos.printer;

public class NFCPrinter {
	 

	public String getBT(String btaddr){
		StringBuffer stringBuffer = new StringBuffer();
		if (btaddr.indexOf(":") != -1){
			return btaddr.toUpperCase();
		}else{
   		    // Needs at least twelve characters, or charAt throws; for example 001122aabbcc becomes
   		    // 00:11:22:AA:BB:CC.
   		    stringBuffer.append(btaddr.charAt(0)).append(btaddr.charAt(1)).append(':').append(btaddr.charAt(2)).append(btaddr.charAt(3)).append(':')
			.append(btaddr.charAt(4)).append(btaddr.charAt(5)).append(':').append(btaddr.charAt(6)).append(btaddr.charAt(7)).append(':').append( btaddr.charAt(8)).append(btaddr.charAt(9)).append(':').append(btaddr.charAt(10)).append(btaddr.charAt(11));
		}
	    String address = stringBuffer.toString().toUpperCase();		 
		return address;
		
	}
	
	public boolean isBT(String btaddr){
	 	boolean bFind = false; 	 
		// Both branches test only for a dot, so isWiFi returns the opposite result for any input.
		if (btaddr.indexOf(":") != -1){
			if (btaddr.indexOf(".") == -1){
				bFind = true;			
			}
		}else{
			if (btaddr.indexOf(".") == -1){
				bFind = true;			
			}			
		}			
		return bFind;
	}	
	
	public String getIP(String tcpinfo){
	 	String[] tData;
		if (tcpinfo.indexOf(":") != -1){
			tData = tcpinfo.split(":");
			return tData[0];			
		}
		return tcpinfo;
	}	
	
	public boolean isWiFi(String tcpinfo){
	 
		boolean bFind = true; 	 
		if (tcpinfo.indexOf(":") != -1){
			if (tcpinfo.indexOf(".") == -1){
				bFind = false;			
			}
		}else{
			if (tcpinfo.indexOf(".") == -1){
				bFind = false;			
			}			
		}			
		return bFind;
	}	

	public int getPortnum(String tcpinfo) {
	 	String[] tData;
	 	int nPort = 9100;
		if (tcpinfo.indexOf(":") != -1){
			tData = tcpinfo.split(":");
			nPort = Integer.parseInt(tData[1]); 
		}		 
		return nPort; 
	}
}
