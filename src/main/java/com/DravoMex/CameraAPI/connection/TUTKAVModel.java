/*
 * Keeps a process-wide registry of `TUTKAVClient` connections keyed by device uid, on top of the
 * TUTK IOTC and AV libraries. `instance()` initialises both libraries once and creates the
 * singleton. `createTUTKAV` connects on a background thread, reports through callback messages 921
 * (success) or 922 (failure), and registers the client only on success. `sendData` and `isReady`
 * look up the registered client by uid, and `stop` shuts a connection down and removes it from the
 * map.
 */
package com.DravoMex.CameraAPI.connection;

import android.os.Message;

import com.DravoMex.CameraAPI.protocol.CommandInfo;
import com.DravoMex.utils.ByteOperator;
import com.DravoMex.utils.CommonMethod;
import com.DravoMex.utils.Log;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.util.HashMap;

public class TUTKAVModel {
	public static final String TAG = "TUTKAVModel ";
	/**
	 * Reflects only the `IOTC_Initialize2` result; `deInitializeIOTC` resets it.
	 */
	public static boolean isInitialised = false;
	public static TUTKAVModel tutkAVModel;
	/**
	 * Static and shared by all callers; entries are added from the connect thread.
	 */
	public static HashMap<String, TUTKAVClient> tutkCollection;

	/**
	 * Replaces the static map, so constructing another instance drops every registered client.
	 */
	public TUTKAVModel() {
		tutkCollection = new HashMap<String, TUTKAVClient>();
	}

	/**
	 * Returns the `avDeInitialize` code, or -1 when not initialised. The flag is cleared even when
	 * that call fails, but IOTC is deinitialised only when it succeeds.
	 */
	public static int deInitializeIOTC() {
		Log.d(TAG, "deInitializeIOTC  isInitialised=" + isInitialised);
		if (isInitialised) {
			int code = AVAPIs.avDeInitialize();
			Log.d(TAG, "avDeInitialize =" + code);
			if (code >= 0) {
				Log.d(TAG, "deInitializeTOTC =" + IOTCAPIs.IOTC_DeInitialize());
			} else {
				Log.d(TAG, "avDeInitialize =" + code);
			}
			isInitialised = false;
			return code;
		} else
			return -1;
	}

	public static int initIOTC() {
		IOTCAPIs.IOTC_Setup_LANConnection_Timeout(20000);
		IOTCAPIs.IOTC_Setup_P2PConnection_Timeout(0);
		return IOTCAPIs.IOTC_Initialize2(0);// 负载。默认值可设置为0
	}

	/**
	 * The AV init result is only logged, so isInitialised can be true while AV setup failed.
	 */
	public static TUTKAVModel instance() {
		if (tutkAVModel == null) {
			int code = TUTKAVModel.initIOTC();
			isInitialised = code == 0 ? true : false;
			tutkAVModel = new TUTKAVModel();
			Log.d(TAG, "instance TUTK success!  isInitialised="
					+ isInitialised);
			// The argument is the maximum number of AV channels the library allocates.
			int ret = AVAPIs.avInitialize(4);
			Log.d(TAG + "instance", "AVAPIs.avInitialize(4) ===>" + ret);
			AVAPIs.avClientSetMaxBufSize(100 * 1000);//重置多个通道总共占用的内存,设置AVClient建立时IO线程的接收视频数据的暂存缓冲区大小
		}
		return tutkAVModel;
	}

	/**
	 * Returns false only when the uid is already registered, after sending 922 with arg1 -3
	 * synchronously. A true result means the attempt started; the outcome arrives later through
	 * `callBack`.
	 */
	public boolean createTUTKAV(final String uid, final String username, final String pwd,
			final TUTKAVModelCallBack callBack, final TUTKAVModelCallBack mciCallback,
			final TUTKAVModelCallBack extraCallback,final String phoneNum) {//黑匣子接收不同通道数据的回调接口

		Log.d(TAG, "createTUTKAV uid:"
				+ uid);
		TUTKAVClient avClient = tutkCollection.get(uid);
		if (avClient != null) {
			Log.d(TAG, "createTUTKAV connection already exist");
			Message reply = new Message();
			reply.what = 922;
			reply.arg1 = -3;
			callBack.returnMsg(reply);
			return false;
		}

		final TUTKAVClient client = new TUTKAVClient(callBack, mciCallback,
				extraCallback);

		Thread t = new Thread(new Runnable() {
			public void run() {
				Message reply = new Message();
				int initResult = client.init(uid, username, pwd);
				Log.d(TAG, "fx createTUTK isOK:" + initResult+"  ,uid="+uid);
				switch (initResult) {
					case -1:
						reply.what = 922;
						reply.arg1 = -1;
						reply.arg2 = client.ERROR_NUM;
						break;
					// Starts a fresh attempt on a new thread. This thread then still posts its own
					// reply with no fields set.
					case -12:
						// retry the connection
						TUTKAVModel.instance().createTUTKAV(uid, username, pwd,
								callBack, mciCallback, extraCallback, phoneNum);
						break;
					case -2:// 初始化AV失败
						reply.what = 922;
						reply.arg1 = -2;
						reply.arg2 = client.ERROR_NUM;
						break;
					default:
						// On success, arg1 carries the init result and obj the phone number, and
						// the client is registered before the callback runs.
						if (initResult >= 0) {
							reply.what = 921;
							reply.arg1 = initResult;

							reply.obj = phoneNum;

							tutkCollection.put(uid, client);
						} else {
							reply.what = 922;
							reply.arg2 = 5;
						}
						break;
				}
				// Runs on the connect thread, not on the thread that called `createTUTKAV`.
				callBack.returnMsg(reply);
			}
		});
		t.setName("createTUTK thread");
		t.start();
		return true;
	}

	/**
	 * True only for a registered uid whose client's `prepareRecieve` returns true.
	 */
	public boolean isReady(String uid) {
		TUTKAVClient client = tutkCollection.get(uid);
		if (client != null) {
			if (client.prepareRecieve()) {
				Log.d(TAG, "prepareRecieve: success!");
				return true;
			}
		} else
			Log.d(TAG, "prepareRecieve: connInfo == null");
		return false;
	}

	/**
	 * Returns false for a null command, an empty P2P id or an unregistered uid. Otherwise it
	 * stamps the client's index into the command before sending.
	 */
	public boolean sendData(CommandInfo cmd) {
		if (cmd == null) {
			Log.d("TUTKAVModel sendData", "cmd is null");
			return false;
		}
		boolean result = false;
		if (CommonMethod.isStrNotNull(cmd.getP2pID())) {
			String uid = cmd.getP2pID();
			TUTKAVClient avClient = tutkCollection.get(uid);
			if(avClient!=null) {
				cmd.setAvIndex(avClient.getClientIndex());// tuTK客户端连接索引
				result = avClient.sendData(cmd);
				Log.d("TUTKAVModel sendData", "code=" + cmd.getCode()+ "  result=" + result + "   data=" + ByteOperator.byteArrayToHexString(cmd.getData()));
			}
		}

		return result;
	}

	/**
	 * 断开链接
	 * 
	 * @param uid
	 * @return true 为完全停止，false 未进行停止。解释:可能在初始化时初始化失败，所以未调用TUTK
	 *         SDK的关闭操作。但是，保证了TUTKAVClient中的状态是关闭的
	 */
	public boolean stop(String uid) {
		// The uid is removed whether or not the client's stop succeeds; only the return value
		// differs.
		TUTKAVClient client = tutkCollection.get(uid);
		if (client != null) {
			if (client.stop()) {
				tutkCollection.remove(uid);
				Log.d(TAG, "stop  tutkCollection.remove(uid),uid=" + uid);
				return true;
			} else {
				Log.d(TAG, "stop  avClient.stop(sid, avIndex) is return false");
				tutkCollection.remove(uid);
			}
		} else {
			Log.e(TAG, "stop  tutkCollection.get(uid) is null");

		}
		return false;
	}
}
