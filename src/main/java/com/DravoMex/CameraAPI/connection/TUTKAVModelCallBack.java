package com.DravoMex.CameraAPI.connection;

import android.os.Message;

/** What a P2P session reports: control/status messages, video frames and negative error codes. */
public interface TUTKAVModelCallBack {
	void returnMsg(Message msg);

	/**
	 * Frame variant: carries the frame's time in seconds and an I-frame flag.
	 */
	void returnMsg(Message msg, int frameTimeInSec, int isIFrame);

	void returnMsgWhat(int what, String deviceMac);
}
