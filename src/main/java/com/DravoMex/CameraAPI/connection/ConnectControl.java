/*
 * Runs one camera session over a peer-to-peer AV link owned by TUTKAVModel. It creates the link,
 * sends a connect request, routes the control, video and audio callbacks, and relays status codes
 * to a UI Handler set by init or startConnectCamera. Commands wait in the static cameraCmd queue
 * until they are answered, failed or timed out by a one-second timer, which also counts seconds
 * without a displayed video frame. Video frames become VideoFrameTask objects in
 * videoDataQueue_Single, which a single ImageThread drains back through controlHandler for
 * display. While recording, video and audio go to RecordData, with gaps filled by repeated frames
 * or silence, and callers reach the shared object through instance().
 */
package com.DravoMex.CameraAPI.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.DravoMex.CameraAPI.media.RecordData;
import com.DravoMex.CameraAPI.protocol.CamCommand;
import com.DravoMex.CameraAPI.protocol.CommandInfo;
import com.DravoMex.CameraAPI.protocol.CommandTreatment;
import com.DravoMex.Obj.CameraInfo;
import com.DravoMex.utils.ByteOperator;
import com.DravoMex.utils.CommonMethod;
import com.DravoMex.utils.Log;
import com.decoder.xiaomi.H264Decoder;
import com.xiaomi.smarthome.fastvideo.VideoFrame;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ConnectControl extends CameraInfo
{
	public static final String TAG = "ConnectControl ";

	/**
	 * Taken from TUTKAVModel.instance() in the constructor; every func_* command and the connect
	 * request are sent through its sendData.
	 */
	public TUTKAVModel tutkAVModel = null;

	/**
	 * Counts one-second watchdog ticks since the last frame was posted for display. processFrame
	 * resets it, and reaching KEEP_ALIVE_INTERVAL reports the link as broken.
	 */
	public int timerCount = 0;

    /**
     * Gates the keep-alive count in the timer task; stopCheckingConnection clears it and
     * startConnectCamera sets it again.
     */
    public boolean isCheckConnection = true;
    
    /**
     * Gates the per-command timeout part of the timer task, separately from the keep-alive count.
     */
    public boolean isCheckTimeout = true;

	public Timer cameraConnCheckTimer;

	public TimerTask cameraConnCheckTimerTask = null;

	/**
	 * Set by message 21002 and cleared by createTutkConnection and stopAllConnection. While it is
	 * true, startConnectCamera sends no new connect request, and startManualRecord needs it to be
	 * true.
	 */
	public boolean isConnectSuccess = false;

	/**
	 * When true, incoming video frames are ignored and a link that has just been created is
	 * stopped instead of used; startConnectCamera resets it to false.
	 */
	public boolean isStopReceiveData = false;

	public boolean isRecording = false;

	/**
	 * Recording drops video until an I-frame arrives, and audio is dropped until this flag is set,
	 * so both tracks start at the same key frame.
	 */
	public boolean  hasFirstIFrame = false;

	public String devID = "";

	/**
	 * Nulls both objects after cancelling them, so startCheckConnection always builds a fresh
	 * Timer. Calling this when neither exists does nothing.
	 */
	private void cancelCheckTimer()
	{
		if (this.cameraConnCheckTimerTask != null)
		{
			this.cameraConnCheckTimerTask.cancel();
			this.cameraConnCheckTimerTask = null;
		}
		if (this.cameraConnCheckTimer != null)
		{
			this.cameraConnCheckTimer.cancel();
			this.cameraConnCheckTimer = null;
		}
	}

	/**
	 * Clearing hasFirstIFrame on every change makes each new recording wait for its own I-frame.
	 * Stopping also stamps the end time in whole seconds.
	 */
	private void setIsRecording(boolean isRecording)
	{
		this.isRecording = isRecording;
		hasFirstIFrame = false;
		if (!isRecording)
		{
			this.setEndRecordTime(System.currentTimeMillis() / 1000);
		}
	}

	public boolean getIsRecording()
	{
		return this.isRecording;
	}

	/**
	 * Static, so the last handler passed to init or startConnectCamera receives the status codes
	 * of every instance.
	 */
	public static Handler mUIHandler = null;

	/**
	 * Number of one-second ticks without a displayed frame before 25007 is reported. With the 1000
	 * ms start delay, that is about 20 seconds after the last frame.
	 */
	public static final int KEEP_ALIVE_INTERVAL   = 20;

	/**
	 * Rejects P2P ids shorter than 20 characters. The static isCreatingTutk flag stops a second
	 * creation while one is pending. The flag is released right away if createTUTKAV returns
	 * false, and otherwise by callback 921 or 922 or by stopAllConnection. methodName is used only
	 * in logs.
	 */
	private void createTutkConnection(String methodName)
	{

		// Forces the 21002 handler to run again before the session counts as connected.
		this.isConnectSuccess = false;

		if (this.getP2pID().length() < 20)
		{
			Log.d(TAG,"createTutkConnection  check UID faild！" + this.getP2pID());

			return;
		}
		Log.e(TAG, "createTutkConnection "+methodName+" 连接前，isCreatingTutk="+isCreatingTutk);
		if (isCreatingTutk == false)
		{

			isCreatingTutk = true;

			// The result of creating the link arrives later, as 921 or 922 on
			// tutkAVCallBackControl. Video and audio go to the other two callback objects.
			boolean created = tutkAVModel.createTUTKAV(getP2pID(), this.getConn_username(), this.getConn_pwd(), tutkAVCallBackControl, tutkAVCallBackVideo, tutkAVCallBackAudio, this.getMac());

			if (created == false)
			{

				isCreatingTutk = false;

				Log.d(TAG, "createTutkConnection "+methodName+" 连接创建失败 ！mac="+this.getMac());
			} else
			{

				Log.d(TAG, "createTutkConnection "+methodName+" 开始创建连接，start creating tutk ！mac="+this.getMac());
			}

		} else
		{
			Log.d(TAG, "createTutkConnection "+methodName+" isCreatingTutk ！" + this.getMac() + ",已经在建立连接了，需等待结果");
		}
		Log.d(TAG, "createTutkConnection "+methodName+"\ncreateTutkConnection end , isCreatingTutk=="+isCreatingTutk);
	}


	/**
	 * Static, so it is shared by all instances and guards a single pending link creation.
	 */
	public static boolean isCreatingTutk = false;

	/**
	 * Consecutive link-creation failures. The first failure retries once, and the second reports
	 * 928 and resets the count to 0.
	 */
	public int tutkCreateFailedCount = 0;

	/**
	 * Handler built with the Looper of the thread that creates the object. It receives messages
	 * from the watchdog timer, from command timeouts, from VideoFrameTask and from
	 * commandTreatment, which is built with it, and forwards most of them to mUIHandler.
	 */
	public Handler controlHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// 25006 arrives once per decoded frame, so it is left out of this log.
			if (msg.what != 25006)
			{
				Log.d(TAG,"fx handler what="+msg.what);
			}

			switch (msg.what)
			{
			// The session counts as connected before the UI check. Without a UI handler the method
			// returns before the camera clock is set.
			case 21002: // camera connected

				Log.connect("ConnectControl handler", "CONNECT_CAMERA_SUCCESS");

				isConnectSuccess = true;

				if(mUIHandler == null ){
					
					return false;
					
				}
				else{
					
					// Sends the current epoch second plus one. For example, 1234567 ms gives 1234
					// + 1 = 1235.
					func_setCameraTime((int) (System.currentTimeMillis() / 1000 +1));

				}

				if(mUIHandler == null ){

					return false;

				}	

				mUIHandler.obtainMessage(21002).sendToTarget();

				break;
			// When arg1 is 1, the singleton also sends the 10064 command; arg1 is forwarded to the
			// UI in every case.
			case 10009:
				if (msg.arg1 == 1)
				{
					ConnectControl.instance().func_restartAP();
				}

				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(msg.what, msg.arg1, -1).sendToTarget();
				}
				
				break;

			// Drops the head of cameraCmd. On an empty queue remove throws, which the catch
			// absorbs, and the UI still gets 25007 with arg2 boxed as obj.
			case 102: // command failed
				Log.i(TAG, " handler receive  failed msg: what=" + msg.what + "mac=" + getMac());

				try
				{
					cameraCmd.remove();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(25007, Integer.valueOf(msg.arg2)).sendToTarget();
				}

				break;
			case 104:
				Log.i(TAG, " handler receive  failed msg: what=" + msg.what + "mac=" + getMac());

				// Unlike case 102, poll returns null on an empty queue instead of throwing.
				cameraCmd.poll();

				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(25007).sendToTarget();
				}
				break;

			case 10006: // video parameters

				byte[] rawdata = (byte[]) msg.obj;

				// Byte 2 decides the resolution: 3 stays 3 and any other value becomes 1. Arrays
				// shorter than 6 bytes are ignored.
				if (rawdata != null && rawdata.length >= 6) {

					setResolution(rawdata[2] == 3 ? 3 : 1);

				}
				
				break;

			case 10031: // device info
				// Applied only when arg1 is 1 and obj is a JSONObject. fwVer is set before mac, so
				// a missing "mac" key still leaves the new firmware version stored.
				if(msg.arg1 == 1){
					if(msg.obj != null){
						try
						{
							JSONObject obj = (JSONObject) msg.obj;
							setFirmwareVersion(obj.getString("fwVer"));
							setMac(obj.getString("mac"));
							
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
				}
				
				break;
				
			case 10030: // camera parameters
				
				if (msg.arg1 == 1)
				{
					if (msg.obj != null) {
						try
						{
							JSONObject jsonObject = (JSONObject) msg.obj;
							// Each key is looked up by its decimal string. A missing or bad value
							// is caught by the inner try, so the remaining keys are still read.
							for (int key : CamCommand.defaultParamKeyList)
							{
								try
								{
									String valueString = jsonObject.getString(""+key);
									setCamParam(key, valueString);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						mUIHandler.obtainMessage(msg.what).sendToTarget();
					}
				}
					
				
				break;

			case 10007:
				if(mUIHandler != null){
					mUIHandler.obtainMessage(10007,msg.obj).sendToTarget();
				}
				// Forwards obj to the UI, and if it is Boolean true, also requests device info.
				if(msg.obj instanceof Boolean && (Boolean) msg.obj){
					func_getInfo();
				}
				break;

			case 25011:
				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(msg.what, msg.arg1, -1).sendToTarget();
				}
				break;

			case 25006: // decoded frame ready for display
				// Frame IDs must increase. If the last shown ID is 41, a late frame 40 is only
				// logged and never replaces the newer image. The frame time travels as an int in
				// arg2.
				if (mUIHandler != null && msg.arg1 > lastDisplayedImageID)
				{
					mUIHandler.obtainMessage(25006, msg.arg1, (int) msg.getData().getLong("frameTimeInSec"), msg.obj).sendToTarget();
					lastDisplayedImageID = msg.arg1;
					Log.connect("ConnectControl handler", "img_display refreshed ID=" + msg.arg1 + " when=" + msg.getWhen() + "  time=" + CommonMethod.getCounterTimeString(msg.getData().getLong("frameTimeInSec"), "HH:mm:ss"));
				} else
				{
					Log.connect("ConnectControl handler", "img_display not refresh lastID" + lastDisplayedImageID + "   frameID=" + msg.arg1 + " isIFrame=" + msg.arg2 + " videoBmp=" + msg.obj);
				}
				break;

			case 25007: // connection broken
				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(25007).sendToTarget();
				}
				break;

			default:
				break;
			}

			return false;
		}
	});
	
	/**
	 * Only PARAM_RESOLUTION is applied. A non-numeric value makes parseInt throw, which the
	 * caller's inner catch absorbs.
	 */
	private void setCamParam(int camKey,String valueString){
		
		if (camKey == CamCommand.PARAM_RESOLUTION) {
			setResolution(Integer.parseInt(valueString));
		}
	}
	
	public void setAutoMode(boolean isAutoMode) {
		this.isAutoMode = isAutoMode;
	}

	/**
	 * cameraCmd is static, so this drops pending commands for every instance.
	 */
	private void removeAllCommands(String tag) {

		Log.e(TAG, "removeAllCommands tag="+ tag + "   cmd的数量" + cameraCmd.size());

		cameraCmd.clear();
	}

	/**
	 * Every func_* method follows the same pattern: CamCommand builds the payload, CommandInfo
	 * wraps it with the code, P2P id and MAC, and the result of sendData is returned. None of them
	 * adds the command to cameraCmd, so the timeout watchdog does not track them.
	 */
	public boolean func_getInfo() {

		byte[] datas = CamCommand.K10050_getInfo();

		CommandInfo cmd = new CommandInfo(10050, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	private boolean func_setCameraTime(int timeInSeconds) {

		byte[] datas = CamCommand.K10092_setCameraTime(timeInSeconds);

		CommandInfo cmd = new CommandInfo(10092, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);
		
	}

	public boolean func_getBuf() {

		byte[] datas = CamCommand.K10300_getBuf();

		CommandInfo cmd = new CommandInfo(10300, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	/**
	 * Clamps to 1..9 instead of rejecting, so 0 is sent as 1 and 12 as 9.
	 */
	public boolean func_setBuf(int buf) {
		if (buf < 1) {
			buf = 1;
		}
		if (buf > 9) {
			buf = 9;
		}
		Log.i(TAG, "setBuf = " + buf);
		byte[] datas = CamCommand.K10302_setBuf(buf);

		CommandInfo cmd = new CommandInfo(10302, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	public boolean func_setFameRate(int frameRate) {
		// Values outside 10..20 return false without sending. Only the third K10052 argument is
		// filled; the others are passed as 0.
		if (frameRate < 10 || frameRate > 20) {

			return false;
		}
		byte[] datas = CamCommand.K10052_setVideoParam(0, 0, frameRate, 0,0);

		CommandInfo cmd = new CommandInfo(10052, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	public boolean func_setBitRate(int bitRate) {
		// Accepts 30..200, which goes in the first K10052 argument.
		if (bitRate < 30 || bitRate > 200) {

			return false;
		}
		byte[] datas = CamCommand.K10052_setVideoParam(bitRate, 0, 0, 0,0);


		CommandInfo cmd = new CommandInfo(10052, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	public boolean func_setResolution(int resolution) {
		// Accepts only 1 or 3, the same two values that the 10006 handler stores.
		if (resolution != 1 && resolution != 3) {

			return false;
		}
		byte[] datas = CamCommand.K10052_setVideoParam(0, resolution, 0, 0,0);

		CommandInfo cmd = new CommandInfo(10052, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	public boolean func_setAP_Pwd(String cid) {
		// Length is checked in chars, not encoded bytes. A null, empty or over-long value returns
		// false without sending.
		if (cid != null && !cid.equals("")&& cid.length() <= 255) {

			byte[] datas = CamCommand.K10062_setAP_Pwd(cid);

			CommandInfo cmd = new CommandInfo(10062, datas, getP2pID(), getMac());

			return tutkAVModel.sendData(cmd);

		}
		return false;

	}

	public boolean func_setOSD(boolean show) {

		byte[] datas = CamCommand.K10072_setOSD(show);

		CommandInfo cmd = new CommandInfo(10072, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	/**
	 * Triggered from the 10009 handler when arg1 is 1.
	 */
	private boolean func_restartAP() {

		byte[] datas = CamCommand.K10064_toEncryptAPMode();

		CommandInfo cmd = new CommandInfo(10064, datas, getP2pID(), getMac());

		return tutkAVModel.sendData(cmd);

	}

	/**
	 * Static FIFO of commands waiting for an answer. LinkedBlockingQueue lets the timer thread,
	 * the link callbacks and the handlers use it at once, and its iterators are weakly consistent,
	 * so iterating never throws ConcurrentModificationException.
	 */
	public static Queue<CommandInfo> cameraCmd = new LinkedBlockingQueue<CommandInfo>();

	/**
	 * Scans from the head for the first command whose response code equals num, removes that
	 * command and returns it, or returns null if none matches.
	 */
	public static CommandInfo getCmdByAnsNum(int num) {
		CommandInfo cmd = null;
		CommandInfo result = null;
		boolean getcmd = false;
		try
		{
			
			Iterator<CommandInfo> iterator = cameraCmd.iterator();
			
			while (iterator.hasNext())
			{
				cmd = iterator.next();
				
				int cmdNum = cmd.getResponseCode();
				
				Log.d(TAG, "getCmdByNum num=="+cmdNum+ "  cmdNum="+num);
				
				if (cmdNum == num) {
					
					getcmd = true;

					result = cmd;
					
					break;
				}
			}
			
			if (getcmd) {
				
				try
				{
					cameraCmd.remove(cmd);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		

		return result;
	}


	private void startCheckConnection()
	{

		Log.d(TAG,"startCheckConnection  start,mac=" + this.getMac());
		try
		{
			isCheckConnection = true;

			timerCount = 0;

			// Cancels any earlier watchdog first, so only one timer per instance ticks the
			// counters.
			cancelCheckTimer();

			cameraConnCheckTimer = new Timer();

			cameraConnCheckTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{

					if (isCheckConnection)
					{

						Log.d(TAG,"watchTask timerCount=" + timerCount);

						timerCount++;

						// Uses == rather than >=, and stopCheckingConnection cancels the timer, so
						// the break is reported once per watchdog run, 500 ms after the 20th empty
						// tick.
						if (timerCount == KEEP_ALIVE_INTERVAL)
						{

							stopCheckingConnection();

			         		if(mUIHandler != null ){

			         			mUIHandler.sendEmptyMessageDelayed(25007, 500);

			         		}

							Log.d(TAG,"watchTask watching,connection is break,mac=" + getMac());

						}

					}
					
					// Timeouts are counted in ticks, so a command with timeout 5 is dropped on its
					// 5th tick, about 5 seconds after it reaches the head. Later commands do not
					// age until the head leaves the queue.
					if(isCheckTimeout){
	                       // only the oldest pending command is checked for timeout
	                       if (cameraCmd != null) {
	                               Iterator<CommandInfo> iterator = cameraCmd.iterator();

	                               if (iterator.hasNext()) {
	                                       CommandInfo cmd = iterator.next();

	                                       cmd.setCount(cmd.getCount() + 1);
	                                       Log.e(TAG, "cmd " + cmd.getResponseCode() + ", count="+ cmd.getCount() + ",cmd.getTimeout=" + cmd.getTimeout());
	                                       if (cmd.getCount() >= cmd.getTimeout()) {
	                                               // The timeout message comes from the command itself
	                                               // and goes to controlHandler, where codes such as
	                                               // 102 or 104 are forwarded to the UI.
	                                               Message msg = cmd.getTimeoutMessage();
	                                               if (controlHandler != null
	                                                               && msg != null) {
	                                            	   controlHandler.sendMessage(msg);
	                                                       Log.e(TAG, "移除消息cmd "
	                                                                       + cmd.getResponseCode()
	                                                                       + ", timeoutCount="
	                                                                       + cmd.getCount()
	                                                                       + ",并发送超时消息");
	                                               }

	                                               cameraCmd.remove(cmd);
	                                       }
	                               }
	                       }
					}
					
				}
			};

			cameraConnCheckTimer.schedule(cameraConnCheckTimerTask, 1000, 1000);

			Log.d(TAG,"start watching end,mac=" + getMac());

		} catch (Exception e)
		{

			e.printStackTrace();

			Log.e(TAG,"startCheckConnection error:" + e.getMessage());
		}
	}

	/**
	 * Cancels the timer before resetting the counter, so a running tick cannot count on from the
	 * old value after the reset.
	 */
	private void stopCheckingConnection()
	{
		try
		{

			cancelCheckTimer();

			isCheckConnection = false;

			timerCount = 0;

		} catch (Exception e)
		{

			e.printStackTrace();

			Log.e(TAG, "stopCheckingConnection error:" + e.getMessage());
		}

	}

	/**
	 * Writes to the log file only in auto mode; the calls to Log.d alongside it always run.
	 */
	private void writeLogFile(String tag, String content)
	{
		if (isAutoMode)
		{
			Log.writeLogFile(tag, content);
		}
	}

	/**
	 * Handles link-level events: command answers, raw control data, link creation results and
	 * connection steps.
	 */
	public TUTKAVModelCallBack tutkAVCallBackControl = new TUTKAVModelCallBack()
	{
		@Override
		public void returnMsg(Message msg, int frameTimeInSec, int isIFrame)
		{

		}

		@Override
		public void returnMsg(Message msg)
		{
			switch (msg.what)
			{

			case 9: // command answered
				if (msg.obj != null)
				{
					CommandInfo info = (CommandInfo) msg.obj;
					// Removes the answered command by object, so its timeout no longer fires.
					cameraCmd.remove(info);
				}
				break;

			case 925: // control data from the camera
				// Only arg1 6 with a byte array is control data. It is parsed by commandTreatment,
				// which was built with controlHandler.
				if (msg.arg1 == 6 && msg.obj != null && msg.obj instanceof byte[])
				{
					Log.d(TAG, "收到TUTK数据 ：" + ByteOperator.byteArrayToHexString((byte[]) msg.obj));
					commandTreatment.processData((byte[]) msg.obj);
				}
				break;

			case 927:
				try
				{
					byte result = (Byte) msg.obj;
					boolean isOtherResult = false;
					// A result of 0 or 1 clears the P2P id and reports 25007. The cleared id then
					// fails the length check in createTutkConnection. Any other value is forwarded
					// as 927 with the value in arg1.
					if (result != 0 && result != 1)
					{
						isOtherResult = true;
					} else
					{
						setP2pID("");
					}
					if (mUIHandler != null && isOtherResult)
					{
						mUIHandler.obtainMessage(927, result, -1).sendToTarget();
						break;
					}
					mUIHandler.obtainMessage(25007).sendToTarget();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case 921: // tutk connection created

				{
					Log.d(TAG,"tutkAVCallBack: creat tutk success! deviceMac=="+(String)msg.obj);

					tutkCreateFailedCount =0;
					Log.e(TAG, "连接成功后，计数器清0：tutkCreateFailedCount=="+tutkCreateFailedCount);
					// The creation is finished, so the flag is released before the stop-or-connect
					// decision.
					isCreatingTutk = false;

					if (isStopReceiveData)
					{

						tutkAVModel.stop(getP2pID());

					} else
					{

						// Clears commands left over from the old link, then reruns
						// startConnectCamera, expecting the link to be ready so that it sends the
						// 10000 request.
						removeAllCommands("TUTK_AV_CREAT_SUCCESS");

						startConnectCamera(mUIHandler);

					}
					break;
				}

			case 922: // tutk connection failed
				   
					Log.d(TAG,"tutkAVCallBack: creat tutk failed,  isStopReceiveData="+isStopReceiveData + ", msg.arg1="+msg.arg1 + ", msg.arg2="+msg.arg2);


					// Order of a failure: commands are cleared, the UI is notified, and the count
					// rises. The first failure (count 1) stops the link and retries unless a stop
					// was requested. The second failure (count 2) reports 928 and resets the count
					// to 0.
					removeAllCommands("TUTK_AV_CREAT_FAILED");

					isCreatingTutk = false;
					
					if (mUIHandler != null)
					{
						Message message = mUIHandler.obtainMessage();
						mUIHandler.sendMessage(message);
					}
					if (mUIHandler != null)
					{
						Message message = mUIHandler.obtainMessage();
						message.what = 922;
						message.arg1 = msg.arg1;
						message.arg2 = msg.arg2;
						mUIHandler.sendMessage(message);
					}
				
					Log.e(TAG, "增加前：tutkCreateFailedCount=="+tutkCreateFailedCount);
				
					tutkCreateFailedCount ++;
				
					Log.e(TAG, "增加后：tutkCreateFailedCount=="+tutkCreateFailedCount);

							if (tutkCreateFailedCount < 2 )
						{

							tutkAVModel.stop(getP2pID());

							if (!isStopReceiveData)
							{
								createTutkConnection("tutkAVCallBackControl");
							}

						} 
						else
						{
	
							if (mUIHandler != null)
							{
								Message message = mUIHandler.obtainMessage();
								message.what = 928;
								message.arg1 = msg.arg1;
								message.arg2 = msg.arg2;
								mUIHandler.sendMessage(message);
							}
	
							tutkCreateFailedCount = 0;
							Log.e(TAG, "销毁后，计数器清0：tutkCreateFailedCount=="+tutkCreateFailedCount);
					}

				break;

			// These four codes are forwarded with no arguments.
			case 520:
			case 530:
			case 524:
			case 525:
				if (mUIHandler != null)
				{
					mUIHandler.sendEmptyMessage(msg.what);
				}
				break;

			// Forwards arg1 with arg2 set to 0.
			case 526:
				if (mUIHandler != null)
				{
					mUIHandler.obtainMessage(msg.what, msg.arg1,0).sendToTarget();
				}
				
				break;

			default:
				break;
			}
		}

		@Override
		public void returnMsgWhat(int what, String deviceMac)
		{
			// A negative code tears the whole session down and reports 25007 through
			// controlHandler. A positive code goes straight to the UI, and 0 is ignored.
			if (what < 0)
			{
				Log.e(TAG,"tutkAVCallBackControl  returnMsgWhat="+ what);

				writeLogFile("ConnectControl ", "tutkAVCallBackControl  returnMsgWhat=" + what);
				
				stopAllConnection();

				controlHandler.sendEmptyMessage(25007);

			} else if (what > 0 && mUIHandler != null)
			{
				// Connection steps (520/524/530) go to the UI like 525 does.
				mUIHandler.sendEmptyMessage(what);
			}
		}
	};


	/**
	 * The last accepted video message; arg2 holds its frame number. Gap filling saves repeated
	 * copies of it.
	 */
	public Message lastMsg = null;

	public int lastTimeStampInSecond = 0;

	/**
	 * Stored in epoch seconds. saveFrame sets it only while it is still 0.
	 */
	public long startRecordTime = 0;

	public long endRecordTime = 0;

	/**
	 * Counts every video frame sent to RecordData, repeated frames included.
	 */
	public long frameTotalNum = 0;
	
	public boolean isTestMode = false;
	
	public void setTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}
	
	public boolean isAutoMode = false;
	
	public void setFrameTotalNum(long frameTotalNum) {
		this.frameTotalNum = frameTotalNum;
	}

	public void setEndRecordTime(long endRecordTime)
	{
		this.endRecordTime = endRecordTime;
	}

	public void setStartRecordTime(long startRecordTime)
	{
		this.startRecordTime = startRecordTime;
	}

	public long getFrameTotalNum()
	{
		return this.frameTotalNum;
	}

	public long getEndRecordTime()
	{
		return this.endRecordTime;
	}

	public long getStartRecordTime()
	{
		return this.startRecordTime;
	}

	public TUTKAVModelCallBack tutkAVCallBackVideo = new TUTKAVModelCallBack()
	{
		// Works only while recording and after a previous frame exists. The frame-number gap is
		// checked first: last 10 and current 14 save three copies of the last frame for 11..13 and
		// return true without checking time. Otherwise a time gap of last 100 and now 103 at rate
		// 15 saves (103-100)*15 = 45 copies. A difference of 1 or less, or a zero previous value,
		// counts as normal.
		public final boolean checkFrameGap(Message msg, int frameTimeInSec)
		{
			if (isRecording && lastMsg != null)
			{
				// 检查帧id ****************************
				{
					int lastFrameNum = lastMsg.arg2;
					int frameNum = msg.arg2;
					if (lastFrameNum == 0 || (frameNum - lastFrameNum) <= 1)
					{
						// 帧号正常
					} else
					{
						// 补帧

						int loop = lastFrameNum + 1;
						while (loop < frameNum)
						{

							Log.d(TAG,"补帧 视频---- " + loop);
							writeLogFile("ConnectControl ", "补帧 视频---- " + loop);
							// Copies are passed with isIFrame 0, so they are recorded only after
							// the first real I-frame.
							saveFrame(lastMsg, 0);
							loop++;
						}
						return true;
					}
				}
				// 检查帧rate****************************
				{
					if (lastTimeStampInSecond == 0 || (frameTimeInSec - lastTimeStampInSecond) <= 1)
					{
						// 正常不做处理
					} else
					{
						// 如果时间戳的间隔与帧率不一致，则用最后一帧填充
						int rate = getFrameRate();
						Log.d(TAG,"补帧 视频---- 帧ID正常，时间戳错误--- " + lastTimeStampInSecond + "~" + frameTimeInSec + "  帧率：" + rate);
						writeLogFile("ConnectControl ", "补帧 视频---- 帧ID正常，时间戳错误--- " + lastTimeStampInSecond + "~" + frameTimeInSec + "  帧率：" + rate);
						int count = 0;
						while (count < (frameTimeInSec - lastTimeStampInSecond) * rate)
						{

							saveFrame(lastMsg, 0);

							count++;
						}
						return true;
					}

				}

			}

			return false;
		}

		@Override
		public void returnMsg(Message msg, int frameTimeInSec, int isIFrame)
		{

			// Only what 925 with arg1 7 carries video.
			if (msg.what == 925 && msg.arg1 == 7)
			{

				if (!isStopReceiveData)
				{

					if (msg.obj == null)
					{

						Log.e(TAG, "tutkAVCallBackVideo had null");

					} else
					{

						int arg2 = msg.arg2;
					
						Log.connect(TAG,"get image index --------------" + arg2 +"--------timeStampInSecond------"+CommonMethod.getCounterTimeString(frameTimeInSec, "HH:mm:ss")+"-----------flag---"+isIFrame);
						writeLogFile("ConnectControl ", "get image index --------------" + msg.arg2+"--------timeStampInSecond------"+CommonMethod.getCounterTimeString(frameTimeInSec, "HH:mm:ss")+"-----------flag---"+isIFrame);

						boolean isFillFrame = false;
						// Gap filling is skipped for cameras that isSquareCamera reports for this
						// firmware version.
						if(!CommonMethod.isSquareCamera(getFirmwareVersion())){

							Log.d(TAG, " CommonMethod.isSquareCamera(getFirmwareVersion())");

							isFillFrame = checkFrameGap(msg, frameTimeInSec);
						}

						// Saving happens before the frame is queued, so recording does not depend
						// on the display thread keeping up.
						saveFrame(msg, isIFrame);
						sendTestInfo(frameTimeInSec, isIFrame, msg.arg2, isFillFrame);

						VideoFrameTask frameTask = new VideoFrameTask(controlHandler, (byte[])msg.obj, msg.arg2, frameTimeInSec, (isIFrame==1)?true:false);
					
						try{
						
							Log.connect(TAG, " tutk video callback resolution="+msg.getData().getInt("resolution"));

							Log.i(TAG, " tutk video callback resolution="+msg.getData().getInt("resolution"));
						
							// Bundle.getInt returns 0 when "resolution" is missing, and
							// processFrame would then see this as a resolution change.
							frameTask.setResolution2( msg.getData().getInt("resolution"));

						} catch (Exception e)
						{
							e.printStackTrace();
						}

						// The queue may not exist before ImageThread has run, so it is created
						// here to keep offer from failing.
						if(videoDataQueue_Single == null){

							videoDataQueue_Single = new LinkedList<VideoFrameTask>();
						}

						LinkedList<VideoFrameTask> frameQueue = videoDataQueue_Single;
						// Locks the same list that ImageThread waits on.
						synchronized (frameQueue)
						{
							frameQueue.offer(frameTask);
						}

						// Updated after saving, so the next frame's gap check compares against
						// this one.
						lastMsg = msg;
					
						lastTimeStampInSecond = frameTimeInSec;
					}
				}
			}
			else {

				Log.d(TAG,"tutkAVCallBackVideo no video data from " + getMac()+", msg.arg1="+msg.arg1);
			}
		}

		// Has no effect unless recording. P-frames are dropped until an I-frame arrives. The first
		// I-frame marks RecordData, posts 25015 after 500 ms and sets the start time only if it is
		// still 0.
		public final void saveFrame(Message msg, int isIFrame)
		{
			if (isRecording == true)
			{
				if (hasFirstIFrame ==true)
				{
					Log.d(TAG, "tutkAVCallBackVideo 发视频数据");
					
					frameTotalNum++;
					Message.obtain(RecordData.instance().handler, RecordData.SET_VIDEO_DATA, msg.obj).sendToTarget();
				} else if (isIFrame == 1)
				{

					RecordData.instance().setAfterIFrame();
					mUIHandler. sendEmptyMessageDelayed(25015, 500);
					hasFirstIFrame = true;
					if (startRecordTime == 0)
					{
						startRecordTime = System.currentTimeMillis() / 1000;
					}
					frameTotalNum++;
					Log.d(TAG, "tutkAVCallBackVideo 发视频数据");
					Message.obtain(RecordData.instance().handler, RecordData.SET_VIDEO_DATA, msg.obj).sendToTarget();
				} else
				{
					Log.d(TAG,"tutkAVCallBackVideo 尚未收到I帧");

				}

			}

		}

		public final void sendTestInfo(int frameTimeInSec, int isIFrame, int frameID, boolean isFillFrame)
		{
			// Test mode only. The fill fields are added only for filled frames, and they read
			// lastMsg before it is replaced by the current frame.
			if (isTestMode)	{

				Message testMsg = new Message();
				testMsg.what = 25012;
				Bundle bundle = new Bundle();
				bundle.putInt("flag", isIFrame); 	// 1是I帧，0是P帧
					bundle.putInt("timeStampInSecond", frameTimeInSec);
					bundle.putInt("FrameNum", frameID);
					bundle.putInt("isFillFrame", isFillFrame?1:0);
				if(isFillFrame){
						bundle.putInt("fillFramelastFramenum", lastMsg.arg2);
						bundle.putInt("fillFramelasttime", lastTimeStampInSecond);
				}
				testMsg.setData(bundle);
					mUIHandler.sendMessage(testMsg);

			}
		}

		@Override
		public void returnMsgWhat(int what, String deviceMac)
		{
			// Only negative codes are handled; they tear the session down exactly as the control
			// callback does.
			if (what < 0)
			{
				Log.e(TAG,"tutkAVCallBackVideo  returnMsgWhat="+ what);

				writeLogFile("ConnectControl ", "tutkAVCallBackVideo  returnMsgWhat=" + what);

				stopAllConnection();

				controlHandler.sendEmptyMessage(25007);

			}
		}

		@Override
		public void returnMsg(Message msg)
		{
			
		}
	};

	public Message lastAudioMsg = null;

	public TUTKAVModelCallBack tutkAVCallBackAudio = new TUTKAVModelCallBack()
	{
		// For example, last frame_num 7 and current 10 insert two 640-byte zero buffers, for 8 and
		// 9. A last value of 0 is never treated as a gap.
		public final boolean checkAudioGap(Message msg)
		{
			if (isRecording && lastAudioMsg != null)
			{
				// 检查帧id ****************************
				{
					int frameNum = msg.getData().getInt("frame_num");
					int lastFrameNum = lastAudioMsg.getData().getInt("frame_num");
					if (lastFrameNum == 0 || (frameNum - lastFrameNum) <= 1)
					{
						// 帧号正常
					} else
					{
						Log.i(TAG, "frame_num = "+frameNum+"  lastframenum = "+lastFrameNum);
						writeLogFile("ConnectControl ", "frame_num = "+frameNum+"  lastframenum = "+lastFrameNum);

						// 补帧

						int loop = lastFrameNum + 1;
						while (loop < frameNum)
						{
							Log.d(TAG, "补帧 音频---- " + loop);
							writeLogFile("ConnectControl ", "补帧 音频---- " + loop);
							byte[] silence = new byte[640];
							for(int i = 0; i<silence.length; i++){
								
								silence[i] = 0;
								
							}
	
							Message.obtain(RecordData.instance().handler, RecordData.SET_AUDIO_DATA, silence).sendToTarget();

							loop++;
						}
						return true;
					}
				}

			}

			return false;
		}


		@Override
		public void returnMsg(Message msg)
		{
			if (msg.what == 925 && msg.arg1 == 8) {
				byte[] audioData = (byte[]) msg.obj;

				if (audioData != null && audioData.length > 0) {
					
					Log.d(TAG,"tutkAVCallBackAudio audioData.length="+audioData.length+" codecID="+msg.arg2);
					writeLogFile("ConnectControl ", "tutkAVCallBackAudio audioData.length="+audioData.length+" codecID="+msg.arg2);
					// RecordData receives its own copy, so it does not share the array still held
					// by msg.
					byte[] copybuffer = new byte[audioData.length];
					System.arraycopy(audioData, 0, copybuffer, 0, copybuffer.length);
					// Only codec 140 is recorded. Before the first video I-frame of a recording,
					// audio is dropped.
					if (msg.arg2 == 140)
					{
						if (isRecording == true && hasFirstIFrame ==true)
						{
							Log.d(TAG, "tutkAVCallBackVideo 发音频数据");
							boolean isFillFrame = checkAudioGap(msg);
							sendAudioTestInfo(msg, isFillFrame);
								Message.obtain(RecordData.instance().handler, RecordData.SET_AUDIO_DATA, copybuffer).sendToTarget();
						}
						// Updated for every codec-140 packet even when not recording, so the first
						// gap check after recording starts compares against the latest packet.
						lastAudioMsg = msg;
					}

				}

			}

		}

		@Override
		public void returnMsgWhat(int what, String deviceMac)
		{
			if (what < 0)
			{
				Log.e(TAG, "tutkAVCallBackAudio  returnMsgWhat=" + what);

				writeLogFile("ConnectControl ", "tutkAVCallBackAudio  returnMsgWhat=" + what);

				stopAllConnection();

				controlHandler.sendEmptyMessage(25007);

			}
		}

		public final void sendAudioTestInfo(Message msg, boolean isFillFrame)
		{
			// isFillFrame was computed before lastAudioMsg moved on, so lastAudioMsg here is still
			// the previous packet.
			if(isTestMode && isFillFrame){

				if (lastAudioMsg == null) {

					return;
				}

				Bundle frameBundle = msg.getData();
				Bundle lastBundle = lastAudioMsg.getData();
				Message testMsg = new Message();
				testMsg.what = 25014;
				Bundle testBundle = new Bundle();
				testBundle.putInt("timeStampInSecond", frameBundle.getInt("time_stamp"));
				testBundle.putInt("FrameNum", frameBundle.getInt("frame_num"));
				testBundle.putInt("fillFramelastFramenum", lastBundle.getInt("frame_num"));
				testBundle.putInt("fillFramelasttime", lastBundle.getInt("time_stamp"));
				testMsg.setData(testBundle);
				if(mUIHandler != null){

					mUIHandler.sendMessage(testMsg);
				}

			}
		}

		@Override
		public void returnMsg(Message msg, int frameTimeInSec, int isIFrame)
		{
			
		}
	};

	/**
	 * Always true, so instance() never returns null through this check.
	 */
	public static boolean checkDevID()
	{
		return true;
	}

	@Override
	public void finalize() throws Throwable
	{
		// Stops the watchdog and empties the static command queue that all instances share.
		cancelCheckTimer();
		try
		{
			cameraCmd.clear();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.finalize();
	}

	/**
	 * Always replaces the UI handler, resets the display ID and starts the image thread, even when
	 * already connected. When not connected, it either sends 10000 on a ready link or creates the
	 * link, whose 921 callback calls this method again. In both cases it then starts the watchdog.
	 */
	public void startConnectCamera(Handler handler)
	{

		Log.d(TAG,"startConnectCamera mac==" + getMac());
		mUIHandler = handler;
		lastDisplayedImageID = 0;
		isParseVideo = true;
		startImageThread();
		
		if (!this.isConnectSuccess)
		{
			Log.d(TAG,"startConnectCamera 开始连接：" + this.getMac());

			this.isStopReceiveData = false;
			
			this.isCheckConnection = true;
			
			boolean result = tutkAVModel.isReady(this.getP2pID());

			if (result)
			{
				Log.d(TAG,"connectCamera =======>开始");
				byte[] datas = CamCommand.K10000_connectRequest();
				CommandInfo cmd = new CommandInfo(10000, datas, getP2pID(), getMac());
				// Queued before sending so that an answer (callback 9) or a timeout can find it.
				cameraCmd.add(cmd);
				tutkAVModel.sendData(cmd);
				
		        if(mUIHandler != null ){
					
	         		mUIHandler.sendEmptyMessage(535);
				}

			}
			else
			{

				createTutkConnection("startConnectCamera");
			}
			startCheckConnection();
		}else{
			Log.d(TAG,"startConnectCamera tutk is connected");
		}

	}

	/**
	 * Order: flags, commands, link, frame queue, watchdog. Then isParseVideo is cleared so
	 * ImageThread leaves its loop, and the thread reference is nulled so startImageThread builds a
	 * new one.
	 */
	public void stopAllConnection()
	{

		isConnectSuccess = false;
		isCreatingTutk = false;
		if (lastMsg != null)lastMsg = null;
		
		Log.e(TAG,"stopConnection stopAll finished" );

		removeAllCommands("stop all connection");

		try
		{
			tutkAVModel.stop(this.getP2pID());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if(videoDataQueue_Single != null){
				synchronized (videoDataQueue_Single)
				{
					videoDataQueue_Single.clear();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		stopCheckingConnection();

		isParseVideo = false;
		mImageThreadSingle = null;
		if(videoBmp != null){
			videoBmp = null;
		}
		videoBmp = null;
		System.gc();
		
	}

	// 开始手动录像
	public  int startManualRecord(int frameRate) {

		// Returns 0 when started, -1 when RecordData refuses, and -2 when not connected or already
		// recording. RecordData is set up with the camera frame rate, while startRecord gets the
		// argument clamped to 0..10, so 25 becomes 10.
		if (isConnectSuccess && !getIsRecording()) {
			RecordData.instance().init(getFrameRate());
			if(frameRate < 0) frameRate = 0;
			if(frameRate > 10) frameRate = 10;
			if (RecordData.instance().startRecord(frameRate) == true) {
				instance().setIsRecording(true);
				return 0;
			}
			return -1;
		} else {
			return -2;
		}

	//结束手动录像
	}
	public int stopManualRecord(String savePath,String fileName){
		Log.e(TAG,"stopManualRecord getIsRecording->" + instance().getIsRecording()
				+ " savePath->" + savePath
				+ " fileName->" + fileName);

		// Returns -2 when not recording. The flag is cleared before stopRecord, so saveFrame stops
		// feeding data while the file is written. A false result or an exception returns -1.
		if (instance().getIsRecording()){
			try{
				instance().setIsRecording(false);
				if (!RecordData.instance().stopRecord(savePath, fileName,getFrameRate())) {
					return -1;
				}
			}catch (Exception e){
				e.printStackTrace();
				return -1;
			}

		}else{
			return -2;
		}
		return 0;
	}


	/**
	 * Single consumer of videoDataQueue_Single. It runs each queued task's processFrame while
	 * holding the queue lock.
	 */
	public static class ImageThread extends Thread
	{

		public ImageThread()
		{

		}

		/**
		 * Empties the shared queue under its lock, or creates it if it is null.
		 */
		public void clearVideoQueue()
		{
			if (videoDataQueue_Single != null)
			{
				synchronized (videoDataQueue_Single)
				{
					videoDataQueue_Single.clear();
				}
			}else{
				videoDataQueue_Single = new LinkedList<VideoFrameTask>();
			}
		}

		@Override
		public void run()
		{
			// Wait times in milliseconds: 101 when the queue was empty and 3 right after a frame
			// was processed.
			int sleepLongTime = 101;
			Log.d(TAG, "==============ImageThread Single start==============");
			videoDataQueue_Single = new LinkedList<VideoFrameTask>();
			while (isParseVideo && videoDataQueue_Single != null)
			{
				synchronized (videoDataQueue_Single)
				{

					Log.i(TAG, "==============ImageThread Single run=============videoDataQueue_Single.size()=" + videoDataQueue_Single.size());
					ConnectControl.instance().writeLogFile("ConnectControl ", "==============ImageThread Single run=============videoDataQueue_Single.size()=" + videoDataQueue_Single.size());
					// A backlog of more than 30 frames is discarded whole; for example, 31 queued
					// frames are all dropped, so the display resumes with newer frames instead of
					// lagging.
					if (videoDataQueue_Single.size() > 30)
					{
						videoDataQueue_Single.clear();
						try
						{
							// wait releases the lock, so the video callback can add frames during
							// the pause; here it acts as a timed pause.
							videoDataQueue_Single.wait(sleepLongTime);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						continue;
					}
					int sleepTime = sleepLongTime;
					try
					{
						VideoFrameTask task = videoDataQueue_Single.poll();
						if (task != null)
						{
							VideoFrameTask.runFrame(task);
							sleepTime = 3;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Log.d(TAG, "ImageThreadSingle Exception");
						// A frame failure reports 25013 with arg1 and arg2 set to -1 and the error
						// text, then drops the backlog.
						Message msg = new Message();
						msg.what = 25013;
						msg.arg1 = -1;
						msg.arg2 = -1;
						msg.obj = e.getMessage();
						mUIHandler.sendMessage(msg);
						videoDataQueue_Single.clear();
					}

					try
					{
						videoDataQueue_Single.wait(sleepTime);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			try
			{
				videoDataQueue_Single.clear();
			} catch (Exception e)
			{
				e.printStackTrace();

			}

			// After the loop ends, 25013 reports arg1 as whether isParseVideo was still set and
			// arg2 as whether the queue still existed.
			Message msg = new Message();
			msg.what = 25013;
			msg.arg1 = isParseVideo ? 1 : 0;
			msg.arg2 = videoDataQueue_Single == null ? 0 : 1;
			msg.obj = "正常跳出";
			mUIHandler.sendMessage(msg);
			Log.d(TAG, "==============ImageThread Single stop==============");
		}
	}

	public static ImageThread mImageThreadSingle = new ImageThread();

	/**
	 * Builds a new thread after stopAllConnection has nulled the old one, and empties the queue
	 * before starting the thread.
	 */
	public static void startImageThread()
	{
		if (mImageThreadSingle == null)
		{
			mImageThreadSingle = new ImageThread();
			Log.connect(TAG, "mImageThreadSingle status=" + mImageThreadSingle.getState());
		}
		Log.d(TAG, "mImageThreadSingle status=" + mImageThreadSingle.getState());
		mImageThreadSingle.clearVideoQueue();
		try
		{
			if (mImageThreadSingle != null && mImageThreadSingle.getState() == Thread.State.NEW || mImageThreadSingle.getState() == Thread.State.TERMINATED)
			{

				mImageThreadSingle.start();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Static highest frame ID shown so far; startConnectCamera resets it to 0 so a new session's
	 * frame numbers display again.
	 */
	public static int lastDisplayedImageID = 0;

	/**
	 * Loop condition of ImageThread; stopAllConnection clears it and startConnectCamera sets it.
	 */
	public static boolean isParseVideo = true;

	/**
	 * devID is passed to Log.setUserInfo; the handler becomes the shared UI target.
	 */
	public void init(Handler handler)
	{

		mUIHandler = handler;

		devID = "BaoXian";
		
		Log.setUserInfo(devID);
	}

	/**
	 * Returns 0 once the bitmap is handed to saveSnapShotBitmap, -2 on an exception, and -3 for a
	 * null bitmap. For example, "shots" and "a" become "shots" plus the separator, and "a.png".
	 */
	public int snapshot(Bitmap bitmap,String dirString,String fileName)
	{

		if(bitmap != null){

			try
			{

				if(!dirString.endsWith(File.separator)){

					dirString = dirString + File.separator;
				}

		        // 相片名称
		        String photoName=fileName+".png";

				CommonMethod.saveSnapShotBitmap(dirString, photoName, bitmap, mUIHandler, 1);

				return 0;

			} catch (Exception e)
			{
				e.printStackTrace();
				return -2;
			}
		}

		return -3;
	}

	/**
	 * Creates the shared instance on first call and returns the same object afterwards.
	 */
	public static ConnectControl instance()
    {
        if (!checkDevID())
            return null;
        
        if (mConnectControl == null)
        	mConnectControl = new ConnectControl();

        return mConnectControl;
    }

	public static Bitmap videoBmp = null;
	public static H264Decoder decoder_single = null;
	public static LinkedList<VideoFrameTask> videoDataQueue_Single = null;
	/**
	 * Static and rebuilt by every constructor call, so it is bound to the controlHandler of the
	 * newest instance.
	 */
	public static CommandTreatment commandTreatment = null;
	public static ConnectControl mConnectControl = null;
	/**
	 * Inner class, so processFrame reads and writes the outer object's resolution, recording state
	 * and timerCount.
	 */
	public class VideoFrameTask
	{
        public byte[] frameData;
        public int frameId;
        public int timeStampInSecond;
        public boolean isIFrame;
        public boolean decodeSucceeded = false;

		/**
		 * Defaults to 3 until setResolution2 supplies the value from the frame's bundle.
		 */
		public int resolution = 3;

        public static void runFrame(VideoFrameTask frameTask) {
            frameTask.processFrame();
        }
        public final void processFrame(){

            try {

				// A new resolution is applied only at an I-frame. For example, with the current
				// value 1, a P-frame tagged 3 is dropped, and the next I-frame tagged 3 sets 3,
				// stops any recording with empty path and name, and is displayed.
				boolean isResolutionChanged = resolution != getResolution();

				if (isResolutionChanged) {

					if (!isIFrame) return;

					setResolution(resolution);

					Log.d("ConnectControl 分辨率切换", "新分辨率=" + resolution);

					//分辨率切换时停止当前录像
					if (isRecording) {

						stopManualRecord("", "");
					}
				}

				// Always built as 1920x1080 whatever the resolution, with the timestamp given both
				// as the time and as the last argument.
				VideoFrame frame = new VideoFrame(frameData, timeStampInSecond, frameData.length, 1920, 1080,timeStampInSecond, isIFrame);

                  if(controlHandler != null) {
                      Message msg_videodata = controlHandler.obtainMessage();
                      msg_videodata.what = 25006;
                      msg_videodata.arg1 = frameId;
                      msg_videodata.arg2 = isIFrame ? 1 : 0;
                      msg_videodata.obj = frame;
                      Bundle bundle = new Bundle();
                      bundle.putLong("frameTimeInSec", timeStampInSecond);
                      msg_videodata.setData(bundle);
                      controlHandler.sendMessage(msg_videodata);

                      // Posting a frame resets the watchdog count, so the link is reported broken
                      // only after 20 seconds with no frames.
                      timerCount = 0;

                      Log.i("ConnectControl  VideoData_Single", "Decode isDecodeSucc = " + decodeSucceeded);

                  }

              } catch (Exception e) {
                  e.printStackTrace();
                  Log.i("ConnectControl ", "getimage2  --"+e.getLocalizedMessage());
              }

        }
        
        public void setResolution2(int resolution) {
			this.resolution = resolution;
		}
        
        public VideoFrameTask(Handler handler, byte[] frameData, int frameId, int timeStampInSecond, boolean isIFrame)
		{
			this.frameData = frameData;
			this.frameId = frameId;
			this.timeStampInSecond = timeStampInSecond;
			this.isIFrame = isIFrame;
		}
	}

	static
	{

		// Loads two native libraries when the class loads. A load failure is only printed, so the
		// class still initialises.
		try
		{
			System.loadLibrary("IOTCAPIs");
			Log.i(TAG, "loadLibrary(IOTCAPIs) success");
		} catch (UnsatisfiedLinkError e)
		{

			System.out.println("loadLibrary(IOTCAPIs)," + e.getMessage());
		}
		try
		{
			System.loadLibrary("AVAPIs");
			Log.i(TAG, "loadLibrary(AVAPIs) success");
		} catch (UnsatisfiedLinkError e)
		{

			System.out.println("loadLibrary(AVAPIsT)," + e.getMessage());
		}
	}

	/**
	 * Each construction replaces the static commandTreatment with one bound to this instance's
	 * controlHandler.
	 */
	public ConnectControl()
	{
		tutkAVModel = TUTKAVModel.instance();
		commandTreatment = new CommandTreatment(controlHandler);
	}
}
