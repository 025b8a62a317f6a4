/*
 * Plain holder for one connection's session, channel and client indices along with its account and
 * device identifiers. It has only getters and setters, with no logic linking the fields.
 */
package com.DravoMex.CameraAPI.connection;

public class TutkConnInfo{
	/**
	 * Every int field starts at -1 and every String at empty. No setter checks its argument, so
	 * any int or a null can be stored.
	 */
	public int sid=-1;
	public int avChannelID=-1;
	public int clientIndex=-1;
	public int speakChannelIndex=-1;
	public String username="";
	public String pwd="";
	public String deviceMac="";
	public String p2pId="";
	public int getAvChannelID() {
		return avChannelID;
	}
	public int getClientIndex() {
		return clientIndex;
	}
	
	public String getDeviceMac() {
		return deviceMac;
	}
	public String getP2pId() {
		return p2pId;
	}
	public String getPwd() {
		return pwd;
	}
	public int getSid() {
		return sid;
	}
	public int getSpeakChannelIndex() {
		return speakChannelIndex;
	}
	public String getUsername() {
		return username;
	}
	public void setAvChannelID(int avChannelID) {
		this.avChannelID = avChannelID;
	}
	public void setClientIndex(int clientIndex) {
		this.clientIndex = clientIndex;
	}
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
	public void setP2pId(String p2pId) {
		this.p2pId = p2pId;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public void setSpeakChannelIndex(int speakChannelIndex) {
		this.speakChannelIndex = speakChannelIndex;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
