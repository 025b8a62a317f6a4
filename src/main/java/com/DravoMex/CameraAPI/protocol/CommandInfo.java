/*
 * Holds one outgoing command as a mutable record: its code, payload, target P2P ID and device MAC,
 * timeout, resend count and flags. The constructor derives the reply code the command waits for as
 * code + 1. CommandTreatment queues these records and hands them to the sender, and replies are
 * matched back by that reply code.
 */
package com.DravoMex.CameraAPI.protocol;

import android.os.Message;

import com.DravoMex.utils.Log;

public class CommandInfo {
	/**
	 * Static and not final, so changing it affects every later instance's default nIOCtrlType.
	 */
	public static int IOTYPE_USER_DEFINED_START = 0x100;
	/**
	 * Instance constant used only as the initial value of timeout.
	 */
	public final int SEND_COMMAND_TIMEOUT = 15;
	public int code;
	public int timeout = SEND_COMMAND_TIMEOUT;
	public int avIndex;
	public byte[] data;
	public String p2pID;
	public int nIOCtrlType = IOTYPE_USER_DEFINED_START;
	public boolean isReSend = false;
	public int responseCode = 0;
	public Message timeoutMessage = null;

	public int count = 0;
	public boolean isEmergency = false;

	public String deviceMac = "";

	public CommandInfo(int code, byte[] data, String p2pid, String deviceMac) {
		this.code = code;
		// Replies use the request code plus one, e.g. 10002 expects 10003. setCode does not update
		// this, so after changing the code call setResponseCode too.
		this.responseCode = ((this.code + 1));
		this.data = data;
		this.p2pID = p2pid;
		this.deviceMac = deviceMac;
		Log.d("CommandInfo", "new command, code=" + code + " deviceMac="
				+ deviceMac);
	}

	public int getAvIndex() {
		return avIndex;
	}

	public int getCode() {
		return code;
	}

	public int getCount() {
		return count;
	}

	public byte[] getData() {
		return data;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public String getP2pID() {
		return p2pID;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Because an unset message is rebuilt on every call, each call returns a different object with
	 * what 10000 and arg1 set to the code. Code that must post and later cancel the same message
	 * should store one with setTimeoutMessage.
	 */
	public Message getTimeoutMessage() {
		// 未设置时返回一个新建的超时消息，但不保存
		Message timeoutMessage = this.timeoutMessage;
		if (timeoutMessage == null) {
			timeoutMessage = new Message();
			timeoutMessage.what = 10000;
			timeoutMessage.arg1 = this.code;
		}
		return timeoutMessage;
	}

	public int getnIOCtrlType() {
		return nIOCtrlType;
	}

	public boolean isEmergency() {
		return isEmergency;
	}

	public boolean isReSend() {
		return isReSend;
	}

	public void setAvIndex(int index) {
		this.avIndex = index;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public void setP2pID(String id) {
		this.p2pID = id;
	}

	public void setReSend(boolean isReSend) {
		this.isReSend = isReSend;
	}

	public void setResponseCode(int code) {
		this.responseCode = code;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTimeoutMessage(Message timeoutMsg) {
		this.timeoutMessage = timeoutMsg;
	}

}
