/*
 * Connects to a camera through the TUTK IOTC and AV APIs and runs the session on four worker
 * threads. init opens a session, connects by UID and starts an AV client channel, then starts the
 * command send thread, which drains the shared commands queue into avSendIOCtrl. prepareRecieve
 * should follow a successful init, because it builds the control, video and audio receive threads
 * on the client index that init stored. Each receive thread polls its AV call and hands data to
 * its callback as Messages with what 925 and arg1 6, 7 or 8. Threads end when their shared boolean
 * flags are cleared, which stop() does before it clears the queue and closes the channel and
 * session.
 */
package com.DravoMex.CameraAPI.connection;

import android.os.Bundle;
import android.os.Message;

import com.DravoMex.CameraAPI.protocol.CommandInfo;
import com.DravoMex.Obj.CameraInfo;
import com.DravoMex.utils.ByteOperator;
import com.DravoMex.utils.CommonMethod;
import com.DravoMex.utils.Log;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * use the Threads to play the require function of the TUTK protocol
 * Audio Thread: receive the audio stream from the camera
 * Video Thread: receive the video stream from the camera
 * Control Thread :receive the control stream from the camera
 * Command Send Thread : it takes the commands from the command queue, then sends them to the device
 * 
 */
public class TUTKAVClient extends TutkConnInfo{

	/**
	 * Prefix for every log line; inner threads read it from the enclosing instance.
	 */
	public String TAG = "TUTKAVClient ";
	/**
	 * Filled by sendData on caller threads and drained by CommandSendThread; init, stop and
	 * emergency commands clear it, so queued commands do not outlive a session.
	 */
	public final Queue <CommandInfo> commands = new LinkedBlockingQueue <CommandInfo> ();
	/**
	 * Receives connection progress codes, send errors and control data; the send thread reads this
	 * field directly, so setCallBack changes it at once.
	 */
	public TUTKAVModelCallBack callbackControl;
	public TUTKAVModelCallBack callbackVideo;
	public TUTKAVModelCallBack callbackAudio;
	/**
	 * The four thread fields are nulled on stop, which lets prepareRecieve build fresh threads for
	 * the next session.
	 */
	public Thread sendThread;
	public Thread controlThread;
	public Thread videoThread;
	public Thread audioThread;
	/**
	 * True only while init is blocked inside avClientStart2.
	 */
	public boolean isConnectingAVChannel = false;
	/**
	 * Header of the latest audio frame, overwritten by AudioThread on every frame it delivers.
	 */
	public FrameHeadInfo audioframeHeadInfo;
	
	
	/**
	 * Loop conditions read by the receive threads; clearing one ends its thread only at the next
	 * loop check, not at once.
	 */
	public boolean isControlThreadLooping = true;
	public boolean isVideoThreadLooping = true;
	public boolean isAudioThreadLooping = true;
	public int ERROR_NUM;
	/**
	 * Millisecond time at which the current command send began, used to log how long avSendIOCtrl
	 * took; reset to 0 when a send thread starts.
	 */
	public long lastTime = 0;
	/**
	 * Loop condition of CommandSendThread, set by stop() and by the send thread itself on certain
	 * error codes.
	 */
	public boolean isSendStop = false;
	
	/**
	 * callbackControl must be non-null, since code 520 is reported through it with the device MAC
	 * before the constructor returns.
	 */
	public TUTKAVClient(TUTKAVModelCallBack callbackControl, TUTKAVModelCallBack callbackVideo, TUTKAVModelCallBack callbackAudio){

		this.setDeviceMac(this.getDeviceMac());
		this.callbackControl = callbackControl;
		this.callbackVideo = callbackVideo;
		this.callbackAudio = callbackAudio;
		this.callbackControl.returnMsgWhat(520, this.getDeviceMac());
	
	}

	/**
	 * Callers in sendData hold the commands lock while calling this; stop() and the send thread's
	 * error path call it without the lock.
	 */
	private void removeAllcmd() {
		if (commands != null) {
			Log.e(TAG + "removeAllcmd", "commands.size()==" + commands.size());
			commands.clear();
		}
	}

	/*	 
	 * Initialization, to start the communication, apply follows
	 *  1.Apply for the connectSid
	 *  2.requires the deviceSid 
	 *  3.creates the AV channel
	 */
	public int init(String uid, String name, String password) {
		// Returns the channel id on success; a negative session id when none can be allocated, -1
		// when connecting fails, -2 when the channel fails. If an exception is thrown, it returns
		// the channel id reached so far, -1 if none.
		Log.d(TAG, "initTutkAv start,uid=" + uid);
		int avChannelID = -1;
		try {
			this.setUsername(name);
			this.setPwd(password);
			this.setP2pId(uid);

			this.callbackControl.returnMsgWhat(524, this.getDeviceMac());
			this.setSid(IOTCAPIs.IOTC_Get_SessionID());//apply
			
			// A failed session request returns at once without stop(), because nothing has been
			// opened yet.
			if (this.getSid() < 0) {
				Log.e(TAG, "IOTC_Get_SessionID error code =" + this.getSid());
				return this.getSid();
			}

			int returnValue = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, this.getSid());
			Log.d(TAG, "IOTC_Connect_ByUID:" + uid + "   returnValue:" + returnValue);
			// The connect error code goes to the callback in arg1 under 526, then stop() releases
			// the session that was allocated.
			if (returnValue < 0) {
				Message msg = new Message();
				msg.what = 526;
				msg.arg1 = returnValue;
				this.callbackControl.returnMsg(msg);
				this.stop();
				return -1;
			}
			
			
			Message msg = new Message();
			msg.what = 525;
			this.callbackControl.returnMsg(msg);
			
			
			// The session check only reports the session's Mode byte under 927; a failed check is
			// ignored and the channel is still started.
			St_SInfo info = new St_SInfo();
			int check = IOTCAPIs.IOTC_Session_Check(this.getSid(), info);
			if (check >= 0) {
				byte mode = info.Mode;
				Log.d(TAG, "IOTC_Session_Check model==" + mode);

				if (this.callbackControl != null) {
					Message check_msg = new Message();
					check_msg.what = 927;
					check_msg.obj = mode;
					this.callbackControl.returnMsg(check_msg);
				}
			}
			
			int[] serviceType = new int[1];
			int[] resend = new int[1];
			Log.d(TAG, "fx 创建AV通道 start" + " sid=" + this.getSid());
			// The flag brackets the blocking avClientStart2 call so other threads can see that a
			// channel attempt is in progress.
			isConnectingAVChannel = true;
			avChannelID = AVAPIs.avClientStart2(this.getSid(), this.getUsername(), this.getPwd(), 10, serviceType, 0, resend);
			isConnectingAVChannel = false;
			Log.d(TAG, "fx 创建AV通道 end" + " avChannelID=" + avChannelID);
			
			// Stored even when negative; stop() then takes its avClientExit branch for the session
			// instead of avClientStop.
			this.setAvChannelID(avChannelID);

			if (avChannelID < 0) {
				Log.d(TAG, "avClientStart failed" + avChannelID);
				this.stop();
				return -2;
			}
			
			this.callbackControl.returnMsgWhat(530, this.getDeviceMac());
			// Drops commands queued before the channel existed so they are not sent on the new
			// channel.
			if (commands != null) {
				commands.clear(); 
			}
			// The receive threads created by prepareRecieve read this index, so it must be set
			// before prepareRecieve runs.
			this.setClientIndex(avChannelID);
			// Command Send Thread
			this.sendThread = new CommandSendThread("SendThread_" + this.getP2pId());
			// Cleared before start so a stop flag left from an earlier session does not end the
			// new send thread at once.
			isSendStop = false;
			this.sendThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "initTutkAv", "err:" + e.getMessage());
		}
		return avChannelID;
	}

	/**
	 * Creates each receive thread only if its field is null and starts all three on the stored
	 * client index; always returns true. Starting a Thread object that was already started throws
	 * IllegalThreadStateException, which the matching catch below absorbs.
	 */
	public boolean prepareRecieve() {
		if(controlThread == null){
			controlThread = new ControlThread(this.getClientIndex(),callbackControl);
			controlThread.setName("ControlThread_"+this.getP2pId());
		}
		if(videoThread == null){
			videoThread = new VideoThread(getClientIndex(),callbackVideo);
			videoThread.setName("VideoThread_"+this.getP2pId());
		}
		if(audioThread == null){
			audioThread = new AudioThread(getClientIndex(),callbackAudio);
			audioThread.setName("AudioThread_"+this.getP2pId());
		}


		// Flags are set before the threads start, otherwise loops left false by an earlier stop
		// would exit on their first check.
		isControlThreadLooping = true;
		isVideoThreadLooping = true;
		isAudioThreadLooping = true;

		// Each start has its own try so a failure on one thread does not keep the other two from
		// starting.
		try {
			if(controlThread != null){
				controlThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(videoThread != null){
				videoThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(audioThread != null){
				audioThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns true when the command was queued; false for a null command, or if an exception is
	 * thrown.
	 */
	public boolean sendData(CommandInfo cmdInfo) {
		boolean result = false;
		try {
			if ((commands != null) && (cmdInfo != null)) {
				// An emergency command empties the queue first so it is the next one sent; holding
				// the commands lock keeps the send thread from polling during the clear.
				if (cmdInfo.isEmergency()) {
					synchronized (commands) {
						removeAllcmd();
					}
					Log.e(TAG, "发送紧急消息，就清除其它消息，加入当前这一条");
					result = commands.add(cmdInfo);
				} else {
					Log.e(TAG, "添加到发送队列");
					result = commands.add(cmdInfo);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG + "sendData", "err:" + e.getMessage());
		}
		return result;
	}

	
	/**
	 * Parameter order here is control, audio, video, unlike the constructor's control, video,
	 * audio. Running receive threads keep the callbacks they were built with.
	 */
	public void setCallBack(TUTKAVModelCallBack callbackControl, TUTKAVModelCallBack callbackAudio,
			TUTKAVModelCallBack callbackVideo) {
		this.callbackControl = callbackControl;
		this.callbackAudio = callbackAudio;
		this.callbackVideo = callbackVideo;
	}

	/*
	 * close channel
	 */
	public boolean stop() {  
		// Returns false only if an exception is thrown. Threads are flagged and dropped, not
		// joined, so a receive thread may still be inside an AV call while the channel closes.
		boolean result = true;
		try {
			Log.e(TAG, "停止接收线程开始 sid=" + this.getSid() + " getAvChannelID=" + this.getAvChannelID());
			removeAllcmd();
			stopReceiveDataThreads();
			if (sendThread != null) {
				isSendStop = true;
				sendThread = null;
			}
			Log.e(TAG, "停止接收线程完毕");
			
			if (commands != null) {
				Log.d(TAG, "commands.size()==" + commands.size());
				commands.clear();
			}
			
			// An open channel is stopped and marked -1; with no channel but a live session,
			// avClientExit is called for that session instead.
			if (this.getAvChannelID() >= 0) {
				AVAPIs.avClientStop(this.getAvChannelID());
				this.setAvChannelID(-1);
			} else {
				if (this.getSid() >= 0) {
					AVAPIs.avClientExit(this.getSid(), 0);
				}
			}
			
			// The session is closed and marked -1 so a second stop() skips it; with no session,
			// IOTC_Connect_Stop is called instead.
			if (this.getSid() >= 0) {
				IOTCAPIs.IOTC_Session_Close(this.getSid());
				this.setSid(-1);
			} else {
				IOTCAPIs.IOTC_Connect_Stop();
			}
		} catch (Exception e) {
			Log.e(TAG + "stop", "err:" + e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Only clears the loop flags and drops the references; nothing is interrupted or awaited.
	 * Returns false only if the last block throws.
	 */
	public boolean stopReceiveDataThreads() {
		boolean result = true;
		try {
			if(videoThread != null){
				isVideoThreadLooping = false;
				videoThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(audioThread != null){
				isAudioThreadLooping = false;
				audioThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(controlThread != null){
				isControlThreadLooping = false;
				controlThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Sends queued commands one at a time, sleeping 200 ms whenever the queue is empty.
	 */
	public class CommandSendThread extends Thread {
		public CommandSendThread(String name) {
			this.setName(name);
		}

		@Override
		public void run() {
			try {
				lastTime = 0;
				while(!isSendStop) {
					if ((commands != null) && (commands.size() > 0)) {
						Log.e(TAG, "发送线程运行一次， commands.size()=" + commands.size());
						// Polling under the commands lock keeps an emergency clear from
						// interleaving with taking a command.
						synchronized (commands) {
							CommandInfo cmdInfo = commands.poll();
							if (cmdInfo != null) {
								byte[] data = cmdInfo.getData();
								lastTime = System.currentTimeMillis();
								Log.d(TAG, "send " + ByteOperator.byteArrayToHexString(data));
								// Each command is sent on its own avIndex, not on the client index
								// stored by init.
								int ret = AVAPIs.avSendIOCtrl(cmdInfo.getAvIndex(), cmdInfo.getnIOCtrlType(), data, data.length);
								Log.d(TAG + "SendThread","发送" + cmdInfo.getCode() + ", ret=" + ret + ", 耗时=" + (System.currentTimeMillis() - lastTime));

								if (ret < 0) {
									// These three codes empty the queue, report 922 and end the
									// thread; any other negative result reports 9 with the failed
									// command in obj, and the loop goes on.
									if ((ret == -20016) || (ret == -20010) || (ret == -20015)) {
										removeAllcmd();
										Message msg = new Message();
										msg.what = 922;
										callbackControl.returnMsg(msg);
										
										isSendStop = true;
									} else {
										Message msg = new Message();
										msg.what = 9;
										msg.obj = cmdInfo;
										callbackControl.returnMsg(msg);
									}
								}
							} else {
								Log.e(TAG, "发送线程没有获取到命令");
							}
						}
					} else {
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.run();
			Log.e(TAG, "tutk command send thread stop");
		}

	}

	public class ControlThread extends Thread {
		public int avIndex;
		public TUTKAVModelCallBack callback;

		public ControlThread(int avIndex, TUTKAVModelCallBack callback) {
			this.avIndex = avIndex;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Reused for every read; 50000 is also passed as the maximum control data size.
			byte[] controlStream = new byte[50000];
			int ret = 0;
			int[] ioctlType = new int[1];
			Log.e(TAG, "=================Control thread start===============" + getDeviceMac() + "    "+this.getId());
			while (isControlThreadLooping) {
				ret = AVAPIs.avRecvIOCtrl(this.avIndex, ioctlType, controlStream, 50000, 0);
				// -20014 and -20013 wait 500 ms and retry, skipping the 100 ms pause at the end of
				// the loop.
				if (ret == -20014) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;

				} else if (ret == -20013) {

					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;

				} else if (ret != -20012 && ret <= 0) {
					Log.e(TAG, "Control thread receive error ret=" + ret);
					this.callback.returnMsgWhat(ret, getDeviceMac());
					break;
				}

				// -20012: no data yet, only wait for the next poll
				if (ret >= 0) {
					// Only a positive length reaches this point. The data is copied to an exactly
					// sized array because controlStream is overwritten on the next read; the ioctl
					// type is not forwarded.
					byte[] buf = new byte[ret];
					System.arraycopy(controlStream, 0, buf, 0, ret);
					Message msgController = new Message();
					msgController.what = 925;
					msgController.arg1 = 6;
					msgController.obj = buf;
					Bundle bundle = new Bundle();
					bundle.putString("getDeviceMac()", getDeviceMac());
					msgController.setData(bundle);
					this.callback.returnMsg(msgController);
				}
				// Runs after every read, including -20012, so control polling happens at most
				// about ten times a second.
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.e(TAG, "=================Control thread stop===============" + getDeviceMac() + "    "+this.getId());
			Log.e(TAG, "Control thread free resource");
		}
	}

	public class VideoThread extends Thread {
		public FrameHeadInfo frameHeadInfo;
		public int avIndex;
		public TUTKAVModelCallBack callback;

		public VideoThread(int avIndex, TUTKAVModelCallBack callback) {
			this.avIndex = avIndex;
			this.callback = callback;
		}

		/**
		 * lastFrameSeq 0 means no frame accepted yet; frameCount counts frames in the current
		 * timestamp second; the last frame and header are kept for filling gaps.
		 */
		public int lastFrameSeq = 0;
		public int frameCount = 0;
		public byte[] lastFrameData = null;
		public FrameHeadInfo lastFrameHeadInfo = null;

		/**
		 * Acts only when isSquareCamera holds for the current firmware; otherwise it returns false
		 * and changes no state. It reads the frameHeadInfo field that run sets before calling.
		 */
		public final boolean shouldAbandonFrame(byte[] frameData, Message msg) {

			CameraInfo instance = ConnectControl.instance();
			Log.i(TAG, "精准补帧 instance = " + instance + "CommonMethod.isSquareCamera(instance.getFirmwareVersion() = " + ((null != instance) && CommonMethod.isSquareCamera(instance.getFirmwareVersion())));
			boolean isAbandon = false;
			if ((null != instance) && CommonMethod.isSquareCamera(instance.getFirmwareVersion())) {
				int seconds = 0;
				int curTimeStamp = frameHeadInfo.getTimestamp();
				int curFrameNum = frameHeadInfo.getFrame_num();
				int lastTimeStamp = 0;
				int lastFrameNum = 0;
				if (null == lastFrameHeadInfo)
					;
				else {
					lastTimeStamp = lastFrameHeadInfo.getTimestamp();
					lastFrameNum = lastFrameHeadInfo.getFrame_num();
				}

				Log.i(TAG, "精准补帧    lastTimeStamp = " + lastTimeStamp + "    (timestamp - 1) == lastTimeStamp " + ((curTimeStamp - 1) == lastTimeStamp) + "        (lastFrameNum + 1) == frame_num" + ((lastFrameNum + 1) == curFrameNum));
				// No filling on the first frame, where lastTimeStamp is 0, or when the timestamp
				// has not advanced.
				if ((0 != lastTimeStamp) && (curTimeStamp > lastTimeStamp)) {

					// 补帧操作
					int fps = instance.getFrameRate();
					// Example: fps 15, last timestamp 100, current 102 gives 2 seconds and 30
					// frames; with frameCount 12, 18 copies of the last frame are sent and the
					// frame is kept; with frameCount 31, nothing is filled and the frame is
					// abandoned.
					seconds = curTimeStamp - lastTimeStamp;
					// Gaps over 600 seconds count as 0, so nothing is filled after a long jump.
					if (seconds > 600) {
						seconds = 0;
					}
					Log.i(TAG, "精准补帧    seconds = " + seconds);
					int totalFrame = fps * seconds;
					Log.i(TAG, "精准补帧    totalFpsFrame = " + totalFrame);
					int fillframe = 0;
					if (frameCount <= totalFrame) {
						fillframe = totalFrame - frameCount;
						isAbandon = false;
					} else {
						isAbandon = true;
						fillframe = 0;
					}
					Log.i(TAG, "精准补帧    fillframe = " + fillframe);
					// The same Message object is filled and handed to the callback on every pass,
					// and run later fills it again for the current frame.
					for (int i = 0; i < fillframe; i++) {
						if (null != lastFrameData || null != lastFrameHeadInfo) {
							Log.i(TAG, "精准补帧    framenum = " + lastFrameHeadInfo.getFrame_num());
							msg.what = 925;
							msg.arg1 = 7;
							msg.arg2 = lastFrameHeadInfo.getFrame_num();
							msg.obj = lastFrameData;
							Bundle bundle = new Bundle();
							bundle.putString("getDeviceMac()", getDeviceMac());
							bundle.putInt("frame_size", lastFrameHeadInfo.getFrame_len());
							bundle.putInt("resolution", lastFrameHeadInfo.getResolution());
							msg.setData(bundle);
							this.callback.returnMsg(msg, lastFrameHeadInfo.getTimestamp(), lastFrameHeadInfo.getFlags());
						}
					}
				}

				// The counter restarts at 1 on a new timestamp, so frameCount holds the count for
				// the previous second when the next comparison runs.
				if (curTimeStamp > lastTimeStamp) {
					frameCount = 1;
				} else {
					frameCount += 1;
				}
				// Stored even when the frame is abandoned, so later filling repeats this frame.
				lastFrameHeadInfo = frameHeadInfo;
				lastFrameData = frameData;
			}
			Log.i(TAG, "精准补帧 isAbandon = " + isAbandon);
			return isAbandon;

		}

		public int lastIFrameSeq = -1;

		public final boolean isContinueSequence(int curFrameSeq, boolean isIFrame) {
			if (lastIFrameSeq == -1) {
				if (!isIFrame) {
					Log.d(TAG, "isContinueSequence 连接成功后尚未收到I帧");
					return false;
				} else {
					// 收到第一个I帧，直接显示，后续按正常逻辑判断
					lastIFrameSeq = curFrameSeq;
				}
			}
			if (lastFrameSeq == 0) {
				lastFrameSeq = curFrameSeq;
				return true;
			}

			// 如果当前帧号与上一个保存的有效的I帧号差距<30
			if ((curFrameSeq - lastIFrameSeq) < 30) {
				// 如果当前帧号与上一帧号差值<5，则认为连续
				if ((curFrameSeq - lastFrameSeq) < 5) {
					lastFrameSeq = curFrameSeq;
					return true;
				} else { // 当前帧号与上一帧号差值>=5，丢弃P帧
					if (!isIFrame) {
						Log.connect(TAG, "isContinueSequence P帧帧号相差>5，不连续 丢弃 ----------" + "上一帧序号=" + lastFrameSeq + "  当前帧序号=" + curFrameSeq + "  是否I帧=" + isIFrame + " 上一I帧序号="
						        + lastIFrameSeq);
						return false;
					} else {
						lastFrameSeq = curFrameSeq;
						return true;
					}

				}
			} else {

				if (!isIFrame) { // 如果当前帧号与上一个保存的有效的I帧号差距>=30,但是又为P帧，则认为是花屏，丢弃
					Log.connect(TAG, "isContinueSequence P帧帧号与上一I帧相差>30，防花屏，丢弃 ----------" + "上一帧序号=" + lastFrameSeq + "  当前帧序号=" + curFrameSeq + "  是否I帧=" + isIFrame + " 上一I帧序号="
					        + lastIFrameSeq);
					return false;
				} else { // 如果当前帧号与上一个保存的有效的I帧号差距>=30，且当前为I帧
					lastIFrameSeq = curFrameSeq;
					lastFrameSeq = curFrameSeq;
					return true;
				}
			}
		}

		@Override
		public void run() {
			// Kept only to log the gap between consecutive frame numbers.
			int curFrameSeq = 0;
			byte[] frameInfo = new byte[1024];
			int[] outBufSize = new int[1];
			int[] outFrmSize = new int[1];
			int[] outFrmInfoSize = new int[1];
			int[] outFrameNo = new int[1];
			byte[] videoStream = new byte[350000];
			int ret = 0;
			Log.e(TAG,
					"=================Video thread start==============="
							+ getDeviceMac() + "    "+this.getId());
			while (isVideoThreadLooping) {
				ret = AVAPIs.avRecvFrameData2(this.avIndex, videoStream,
						350000, outBufSize, outFrmSize, frameInfo, 1024,
						outFrmInfoSize,
						outFrameNo);
				// These four codes wait 50 ms and poll again; any other result of zero or less is
				// reported with its code and ends the thread.
				if ((ret == -20012)
						|| (ret == -20014)
						|| (ret == -20013)
						|| (ret == -20001)) {
					Log.d(TAG + "VideoThread", "avRecvFrameData2 ret==" + ret);
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (ret <= 0) {
					Log.d(TAG + "VideoThread", "================error======ret==" + ret);
					this.callback.returnMsgWhat(ret, getDeviceMac());
					break;
				} else if (ret > 0) {
					byte[] buf = new byte[ret];
					Log.d(TAG + " fx", "tutk frame pkg num=" + outFrameNo[0] + "  size=" + ret);
					System.arraycopy(videoStream, 0, buf, 0, ret);
					Message msg = new Message();
					frameHeadInfo = null;
					// The header is parsed from frameInfo, which the next read overwrites.
					frameHeadInfo = new FrameHeadInfo(frameInfo, FrameHeadInfo.FRAME_HEAD_VIDEO, "VideoThread");
					if (frameHeadInfo != null) {
						try {
							Log.connect(TAG, "视频帧序号" + frameHeadInfo.getFrame_num() + ", 长度："
									+ frameHeadInfo.getFrame_len() + "   分辨率="
									+ frameHeadInfo.getResolution());
							Log.s(TAG, "视频帧序号" + frameHeadInfo.getFrame_num() + ", 长度："
							        + frameHeadInfo.getFrame_len() + "   分辨率=" + frameHeadInfo.getResolution());
							Log.d(TAG, "视频帧序号 chaiji" + (frameHeadInfo.getFrame_num() - curFrameSeq));
							curFrameSeq = frameHeadInfo.getFrame_num();

							if (isContinueSequence(frameHeadInfo.getFrame_num(), frameHeadInfo.getFlags() == 1)) {
								long curTime = (System.currentTimeMillis() / 1000);
								long videoTimeStamp = frameHeadInfo.getTimestamp();
								// The frame timestamp is compared with the wall clock in seconds;
								// a lag over 10 seconds drops the locally buffered video.
								if ((curTime - videoTimeStamp) > 10) {
									AVAPIs.avClientCleanLocalVideoBuf(avIndex);
								}
							}
							// shouldAbandonFrame runs for every frame because it is the left
							// operand; a frame with flags 1 is delivered even when it says to
							// abandon.
							if (false == shouldAbandonFrame(buf, msg) || frameHeadInfo.getFlags() == 1) {
								// 精准补帧
								msg.what = 925;
								msg.arg1 = 7;
								msg.arg2 = frameHeadInfo.getFrame_num();
								msg.obj = buf;
								Bundle bundle = new Bundle();
								bundle.putString("getDeviceMac()", getDeviceMac());
								bundle.putInt("frame_size", frameHeadInfo.getFrame_len());
								bundle.putInt("resolution", frameHeadInfo.getResolution());
								msg.setData(bundle);
								this.callback.returnMsg(msg, frameHeadInfo.getTimestamp(), frameHeadInfo.getFlags());
							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "avClientCleanLocalVideoBuf exception=="
									+ e.getMessage());
						}
					}
				}
			}
			Log.e(TAG,
					"=================Video thread stop==============="
							+ getDeviceMac() + "    "+this.getId());
			Log.e(TAG, "Video thread free resource");
		}

	}

	public class AudioThread extends Thread {

		public int avIndex;
		public TUTKAVModelCallBack callback;

		public AudioThread(int avIndex, TUTKAVModelCallBack callback) {
			this.avIndex = avIndex;
			this.callback = callback;
		}

		@Override
		public void run() {
			byte[] audioFrameInfo = new byte[30];
			byte[] audioStream = new byte[50000];
			int[] outFrmInfoSize = new int[1];
			int ret = 0;
			Log.e(TAG, "=================Audio thread start==============="
					+ getDeviceMac() + "      "+this.getId());
			while (isAudioThreadLooping) {
				// A negative buffer check ends the thread without a callback; fewer than 3
				// buffered frames waits 50 ms and checks again.
				ret = AVAPIs.avCheckAudioBuf(this.avIndex);
				if (ret < 0) {
					break;
				}
				if (ret < 3) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The requested length is the size of the audio buffer.
					ret = AVAPIs.avRecvAudioData(this.avIndex, audioStream,
							audioStream.length, audioFrameInfo, 30, outFrmInfoSize);
					Log.sound(TAG, " audio thread running ret=" + ret);
					// These two codes wait 50 ms; any other result of zero or less is reported
					// with its code and ends the thread.
					if ((ret == -20014)
							|| (ret == -20001)) {
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (ret <= 0) {
						this.callback.returnMsgWhat(ret, getDeviceMac());
						break;
					} else {
						if (ret > 0) {
							// The header comes from the 30-byte info buffer and is also kept in
							// the shared audioframeHeadInfo field.
							audioframeHeadInfo = new FrameHeadInfo(audioFrameInfo, FrameHeadInfo.FRAME_HEAD_AUDIO, "AVClient AudioThread");
							Log.sound(TAG, "AudioFrameInfo codec id=" + audioframeHeadInfo.getCodec_id()+ "   time=" + audioframeHeadInfo.getTimestamp());
							byte[] buf = new byte[ret];
							System.arraycopy(audioStream, 0, buf, 0, ret);
							// Audio uses arg1 8 and carries the codec id in arg2, with frame
							// number and timestamp in the bundle.
							Message msgAudio = new Message();
							msgAudio.what = 925;
							msgAudio.arg1 = 8;
							msgAudio.arg2 = audioframeHeadInfo.getCodec_id();
							msgAudio.obj = buf;
							Bundle bundle = new Bundle();
							bundle.putString("getDeviceMac()", getDeviceMac());
							bundle.putInt("frame_num", audioframeHeadInfo.getFrame_num());
							bundle.putInt("time_stamp", audioframeHeadInfo.getTimestamp());
							msgAudio.setData(bundle);
							this.callback.returnMsg(msgAudio);

						}
					}
				}
			}

			Log.e(TAG, "=================Audio thread stop==============="
					+ getDeviceMac() + "    "+this.getId());
			Log.e(TAG, "Audio thread free resource");

		}
	}

	

}
