/*
 * Turns the camera's byte stream into protocol frames and acts on them. processData keeps bytes
 * across calls in tempData, with unconsumed data between dataIndex and dataLength. It finds frames
 * that start with 'H','L', validates the 16-byte header through CamProtocolUtils.checkData, and
 * passes each complete frame to protocolControl. protocolControl switches on the command code and
 * reports results to the Handler as Messages. The 10001 reply drives the handshake by decrypting
 * the camera's challenge and sending a 10002 auth command. The 10003 reply's JSON fills the shared
 * CameraInfo from ConnectControl.instance().
 */
package com.DravoMex.CameraAPI.protocol;

import android.os.Handler;

import com.DravoMex.CameraAPI.connection.ConnectControl;
import com.DravoMex.CameraAPI.connection.TUTKAVModel;
import com.DravoMex.Obj.CameraInfo;
import com.DravoMex.utils.ByteOperator;
import com.DravoMex.utils.CommonMethod;
import com.DravoMex.utils.DeviceUtils;
import com.DravoMex.utils.Log;
import com.DravoMex.utils.XXTEA;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandTreatment {
	public final String TAG = "CommandTreatment ";

	/**
	 * 处理拼好的帧 byte[] data，每个帧分为命令头+数据部分，根据命令头识别命令码，再根据具体的命令码进行具体的处理，注意数据部分转换类型的时候，由于帧中是无符号数据，而java中是有符号的，需要防止溢出。
	 * 
	 * @param data
	 */

	private void protocolControl(byte[] data) {
		// A null result means the frame could not be parsed, and such frames are dropped without
		// any message.
		CamProtocolUtils cmd = CamProtocolUtils.getFromBytes(data);
		if (cmd != null) {
			Log.i("CommandTreatment ", "protocolControl receive command " + cmd.getCode());
			switch (cmd.getCode()) {
			case 10001:
				Log.i("CommandTreatment ", "protocolControl receive 10001 data:" + ByteOperator.byteArrayToHexString(cmd.getData()));
				// The payload must hold a status byte plus a 16-byte challenge, which gives the
				// 17-byte minimum.
				if (cmd.getData() == null || cmd.getDataLength() < 17) {
					return;
				}
				// Statuses 0x01 and 0x03 continue the handshake. 0x02 and 0x04 report busy states.
				// Any other status is sent raw as arg2 of message 102.
				if (cmd.getData()[0] == 0x01 || cmd.getData()[0] == 0x03) {
					// The pending command that awaits reply 10001 supplies the device MAC. Without
					// one, message 102 with arg2 -1 ends the handshake.
					CommandInfo commandInfo = ConnectControl.getCmdByAnsNum(10001);
					if (commandInfo == null) {
						handler.obtainMessage(102, 10001, -1).sendToTarget();
						return;
					}
					String deviceMac = commandInfo.getDeviceMac();
					ConnectControl.instance();

					byte[] r1 = new byte[16];
					System.arraycopy(cmd.getData(), 1, r1, 0, 16);
					byte[] r2 = null;
					try {
						byte[] key = ByteOperator.reverseByteArray("FFFFFFFFFFFFFFFF".getBytes());
						// The challenge and the key are byte-reversed around XXTEA decryption, and
						// the result is reversed back. If decryption throws, r2 stays null and is
						// still passed on to K10002_connectAuth.
						r2 = ByteOperator.reverseByteArray(XXTEA.decrypt(ByteOperator.reverseByteArray(r1), key));
					} catch (final Exception e) {
						e.printStackTrace();
						Log.d("CommandTreatment ", " protocolControl 10001 encrypt exception: " + e.getMessage());
					}
					// The device's unique ID is passed in the password slot.
					byte[] data_10002 = CamCommand.K10002_connectAuth(r2, DeviceUtils.getUniqueId(), true, true);
					CommandInfo cmdInfo = new CommandInfo(10002, data_10002, ConnectControl.instance().getP2pID(), deviceMac);
					// The response code is 10003 here, so the command is always queued and the
					// 10003 reply can find it.
					if (cmdInfo.getResponseCode() > 0) {
						ConnectControl.cameraCmd.add(cmdInfo);
						Log.d("CommandTreatment ", "10002 接收信息的队列一共有：" + ConnectControl.cameraCmd.size());
					}
					boolean sent = TUTKAVModel.instance().sendData(cmdInfo);
					if (!sent) {
						Log.i("CommandTreatment ", "10002 发送失败");
						handler.obtainMessage(25007).sendToTarget();
					}
				} else if (cmd.getData()[0] == 0x02) {
					Log.i("CommandTreatment ", "protocolControl camera is updating");
					handler.obtainMessage(102, 10001, 2).sendToTarget();
				} else if (cmd.getData()[0] == 0x04) {
					Log.i("CommandTreatment ", "protocolControl camera is checking enr");
					handler.obtainMessage(102, 10001, 4).sendToTarget();
				} else {
					Log.d("CommandTreatment ", "protocolControl receive unknown command");
					handler.obtainMessage(102, 10001, cmd.getData()[0]).sendToTarget();
				}
				break;
			case 10003:
				Log.d("CommandTreatment ", "protocolControl command 10003:" + ByteOperator.byteArrayToHexString(cmd.getData()));
				// Each failure in the 10003 branch sends message 102 with its own arg2. 0 means no
				// payload, 1 no pending command, 2 unparsable JSON, 3 empty cameraInfo, 4
				// cameraInfo parse failure, 5 video channel not ready, 0x3FF result 3, and 6 any
				// other result.
				if (cmd.getData() == null) {
					handler.obtainMessage(102, 10003, 0).sendToTarget();
					Log.i("CommandTreatment ", "protocolControl command 10003 getProtocolText() null");
				} else {
					if (ConnectControl.getCmdByAnsNum(10003) == null) {
						handler.obtainMessage(102, 10003, 1).sendToTarget();
						Log.i("CommandTreatment ", "protocolControl command 10003 cmd10002 null");
					} else {
						CameraInfo camera = null;
						String cameraInfoString = "";
						int connectionRes = 0;
						try {
							// The payload is decoded with the platform default charset.
							JSONTokener jsonTokener = new JSONTokener(new String(cmd.getData()));
							JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
							connectionRes = jsonObject.getInt("connectionRes");
							if (connectionRes == 1) {
								cameraInfoString = jsonObject.getString("cameraInfo");
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.obtainMessage(102, 10003, 2).sendToTarget();
							Log.i("CommandTreatment ", "protocolControl command 10003 failed");
							return;
						}
						if (connectionRes == 1) {
							camera = ConnectControl.instance();
							{
								// # 初始化视频参数
								try {
									if (!CommonMethod.isStrNotNull(cameraInfoString)) {
										handler.obtainMessage(102, 10003, 3).sendToTarget();
										Log.i("CommandTreatment ", "protocolControl command 10003 cameraInfoString is null");
									}
									// 空字符串在这里解析失败，进入下面的catch
									JSONTokener jsonTokener = new JSONTokener(cameraInfoString);
									JSONObject cameraInfo = (JSONObject) jsonTokener.nextValue();
									String videoParm = cameraInfo.getString("videoParm");
									// Each nested object has its own try, so a bad videoParm still
									// lets basicInfo and the channel result apply. A missing key,
									// though, throws from the outer getString and ends with arg2
									// 4.
									try {
										JSONTokener videoParmTokener = new JSONTokener(videoParm);
										JSONObject videoParmObj = (JSONObject) videoParmTokener.nextValue();
										camera.setBitRate(Integer.parseInt(videoParmObj.getString("bitRate")));
										camera.setResolution(Integer.parseInt(videoParmObj.getString("resolution")));
										camera.setFrameRate(Integer.parseInt(videoParmObj.getString("fps")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									String basicInfo = cameraInfo.getString("basicInfo");
									try {
										JSONTokener basicInfoTokener = new JSONTokener(basicInfo);
										JSONObject basicInfoObj = (JSONObject) basicInfoTokener.nextValue();
										camera.setFirmwareVersion(basicInfoObj.getString("firmware"));
										camera.setMac(basicInfoObj.getString("mac"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									String channelResquestResult = cameraInfo.getString("channelResquestResult");
									try {
										JSONTokener channelResquestResultTokener = new JSONTokener(channelResquestResult);
										JSONObject channelResquestResultObj = (JSONObject) channelResquestResultTokener
												.nextValue();
										// The channel counts as ready only when "video" is exactly
										// the string "1".
										camera.setIsVideoChannelReady(channelResquestResultObj.getString("video").equals("1"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.obtainMessage(102, 10003, 4).sendToTarget();
									Log.i("CommandTreatment ", "protocolControl command 10003 failed");
									return;
								}
							}
							// If channelResquestResult failed to parse, this reads whatever
							// readiness the shared CameraInfo already held.
							if (!camera.isVideoChannelReady()) {
								Log.i("CommandTreatment ", "protocolControl open channel failed. v=" + camera.isVideoChannelReady());
								handler.obtainMessage(102, 10003, 5).sendToTarget();
								Log.i("CommandTreatment ", "protocolControl command 10003 failed");
							} else {
								// Success posts 21002 with arg1 1 and the CameraInfo as obj.
								handler.obtainMessage(21002, 1, -1, camera).sendToTarget();
								Log.i("CommandTreatment ", "protocolControl connect success");
							}
						} else if (connectionRes == 3) {
							handler.obtainMessage(102, 10003, 0x3FF).sendToTarget();
							Log.i("CommandTreatment ", "protocolControl command 10003 failed 3");
						} else {
							handler.obtainMessage(102, 10003, 6).sendToTarget();
							Log.i("CommandTreatment ", "protocolControl command 10003 failed");
						}
					}
				}
				break;
			case 10051:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				Log.d("CommandTreatment ", "protocolControl command 10003:" + ByteOperator.byteArrayToHexString(cmd.getData()));
				try {
					CameraInfo camera = ConnectControl.instance();
					// The substring offsets take two hex characters per byte. Byte 0 is bitrate,
					// byte 1 is skipped, byte 2 is resolution and byte 3 is fps. For example,
					// payload 10 00 05 1E gives kb 16, resolution 5 and fps 30. A payload shorter
					// than 4 bytes throws and is reported as 25011 with arg1 -1.
					String str = ByteOperator.byteArrayToHexString(cmd.getData());
					int kb = Integer.parseInt(str.substring(0, 2), 16);
					camera.setBitRate(kb);
					Log.i("CommandTreatment ", "kb = " + kb);
					int resolution = Integer.parseInt(str.substring(4, 6), 16);
					camera.setResolution(resolution);
					Log.i("CommandTreatment ", "p = " + resolution);
					int fps = Integer.parseInt(str.substring(6, 8), 16);
					Log.i("CommandTreatment ", "fps = " + fps);
					camera.setFrameRate(fps);
				} catch (Exception e) {
					handler.obtainMessage(25011, -1, -1).sendToTarget();
					return;
				}
				handler.obtainMessage(25011, 1, -1).sendToTarget();
				break;
			case 10053:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				// obj is a Boolean that is true only when the first byte is 0x01.
				handler.obtainMessage(10007, cmd.getData()[0] == (byte) 0x01).sendToTarget();
				break;
			case 10063:

				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				// The status byte goes out signed in arg1, so 0xFF arrives as -1.
				handler.obtainMessage(10009, cmd.getData()[0], -1).sendToTarget();
				break;
			case 10073:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				handler.obtainMessage(10011, cmd.getData()[0] == (byte) 0x01).sendToTarget();
				break;
			case 10093:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				handler.obtainMessage(10012, cmd.getData()[0] == (byte) 0x01).sendToTarget();
				break;

			case 10301:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				// This reply is only logged and sends no message.
				Log.d("CommandTreatment ", "protocolControl command 10301:" + (byte) (cmd.getData()[0] & 0xff));
				break;
			case 10303:
				if (cmd.getData() == null || cmd.getData().length < 1)
					return;
				Log.d("CommandTreatment ", "protocolControl command 10302:" + ByteOperator.byteArrayToHexString(cmd.getData()));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 数据处理程序，接收数据放到数据缓冲区， 取出帧并验证，如果正确就交给protocolControl。
	 * 
	 */

	public byte[] tempData = new byte[10240];
	public final int DATA_SIZE = 10240;
	/**
	 * tempData, dataIndex and dataLength persist across processData calls. Bytes from dataIndex up
	 * to dataLength are received but not yet consumed.
	 */
	public int dataLength = 0;
	public int dataIndex = 0;
	public byte[] processData;
	public Handler handler;

	public CommandTreatment(Handler h) {
		handler = h;
	}

	public void processData(byte[] data) {
		// 一级缓存
		if (dataLength > dataIndex) {
			// This test is strict, so a packet that would exactly fill the remaining space takes
			// one of the other branches.
			if (DATA_SIZE - dataLength > data.length) {

				// 未到数据长度上限
				System.arraycopy(data, 0, tempData, dataLength, data.length);
				dataLength += data.length;

			} else if (dataLength - dataIndex + data.length > DATA_SIZE) {

				// 已到数据长度上限，丢弃缓存中的旧数据，只保留该包数据
				dataIndex = 0;
				// Taken when unconsumed bytes plus the packet exceed DATA_SIZE, e.g. 9000 pending
				// + 2000 new. All pending bytes are dropped.
				System.arraycopy(data, 0, tempData, 0, data.length);
				dataLength = data.length;
				Log.d(TAG, "processData: 大数据丢弃！");
			} else {
				// 前移
				byte[] arr = new byte[dataLength - dataIndex];
				// Compaction example: with dataIndex 6000, dataLength 9000 and a 2000-byte packet,
				// 3000 pending bytes move to 0, the packet lands at 3000, and dataLength becomes
				// 5000.
				System.arraycopy(tempData, dataIndex, arr, 0, dataLength - dataIndex);
				System.arraycopy(arr, 0, tempData, 0, dataLength - dataIndex);
				dataLength = arr.length;
				dataIndex = 0;
				System.arraycopy(data, 0, tempData, arr.length, data.length);
				dataLength += data.length;
				Log.d(TAG, "processData: 数据前移！");
			}
		} else {
			dataIndex = 0;
			System.arraycopy(data, 0, tempData, 0, data.length);
			dataLength = data.length;
		}

		// 数据切帧处理
		boolean isToProcessData = true;
		while (isToProcessData) {
			isToProcessData = false;
			// Each pass dispatches at most one frame and sets isToProcessData to run again. The
			// loop stops when no head is found or the frame is incomplete.
			int headIndex = searchHead(tempData, dataIndex, dataLength);
			if (headIndex != -1) {
				dataIndex = headIndex;
				// With fewer than 16 bytes after the head, the loop stops and dataIndex stays on
				// the head so the next call resumes there.
				if (dataLength - headIndex >= 16) {
					// 长度大于帧头，检验帧头
					byte[] array = new byte[16];
					System.arraycopy(tempData, headIndex, array, 0, 16);
					int payloadLength = CamProtocolUtils.checkData(array, true);
					// The whole frame of header plus payload is present, so it is copied out and
					// consumed.
					if (payloadLength >= 0 && payloadLength <= dataLength - dataIndex - 16) {
						processData = new byte[16 + payloadLength];
						System.arraycopy(tempData, dataIndex, processData, 0, 16 + payloadLength);
						if (processData instanceof byte[]) {
							protocolControl(processData);
						}
						dataIndex += (16 + payloadLength);
						isToProcessData = true;
					} else if (payloadLength < 0 || payloadLength > DATA_SIZE - 16) {
						// 帧头无效或长度超出缓冲区，跳过该帧头继续查找
						dataIndex = headIndex + 1;
						isToProcessData = true;
					}

				}
			}
		}
	}

	public int searchHead(byte[] bytes, int startIndex, int length) {
		// The last index tested is length - 3, so 'H','L' in the final two bytes is found only
		// after more data arrives.
		for (int i = startIndex; i < length - 2; i++) {
			if (bytes[i] == 'H' && bytes[i + 1] == 'L') {
				return i;
			}
		}
		return -1;
	}

}
