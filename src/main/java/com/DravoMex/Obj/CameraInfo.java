/*
 * Mutable record of one external camera: the id and account a session connects with, the MAC,
 * firmware version and stream settings it reported, and whether its video channel is ready.
 * Strings start empty rather than null, the numbers start at zero and the flag starts false, so
 * readers see those values until a setter runs.
 */
package com.DravoMex.Obj;

/** The external camera: its P2P id, the AV account, and what it reported about itself. */
public class CameraInfo {
	private String p2pID = "";
	private String conn_username = "";
	private String conn_pwd = "";
	private String mac = "";
	private String firmwareVersion = "";
	private int resolution;
	private int frameRate;
	private int bitRate;
	/**
	 * Starts false, and only setIsVideoChannelReady changes it.
	 */
	private boolean isVideoChannelReady;

	public String getP2pID() {
		return p2pID;
	}

	public void setP2pID(String p2pID) {
		this.p2pID = p2pID;
	}

	public String getConn_username() {
		return conn_username;
	}

	public void setConn_username(String conn_username) {
		this.conn_username = conn_username;
	}

	public String getConn_pwd() {
		return conn_pwd;
	}

	public void setConn_pwd(String conn_pwd) {
		this.conn_pwd = conn_pwd;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public boolean isVideoChannelReady() {
		return isVideoChannelReady;
	}

	public void setIsVideoChannelReady(boolean isVideoChannelReady) {
		this.isVideoChannelReady = isVideoChannelReady;
	}
}
