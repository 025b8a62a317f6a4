/*
 * Builds request frames for the camera command protocol. Each static method fixes a numeric
 * command code, lays out its payload bytes, and passes the code, payload length and payload to
 * CamProtocolUtils.create, whose result is returned ready to send. No state is kept between calls.
 * The auth request needs the 16-byte value that CommandTreatment decodes from the camera's reply
 * to the connect request.
 */
package com.DravoMex.CameraAPI.protocol;

import com.DravoMex.utils.ByteOperator;
import com.DravoMex.utils.Log;

public class CamCommand {
	public static final int PARAM_RESOLUTION = 0x0004;
	public static final int[] defaultParamKeyList = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

	public static final String TAG = "CamCommand  ";

	public static byte[] K10000_connectRequest() {
		// 请求连接
		return CamProtocolUtils.create(10000, 0, null);
	}

	/**
	 * Returns null when r2 is not exactly 16 bytes, and a null r2 throws here. The 22-byte payload
	 * takes bytes of r2 from offset 0 and password bytes from offset 16. Bytes 20 and 21 carry the
	 * two flags as 0x01 or 0x00.
	 */
	public static byte[] K10002_connectAuth(byte[] r2, String password, boolean flag0, boolean flag1) {
		// 连接认证
		byte[] data = null;
		if (r2.length != 16) {
			Log.d("CamCommand   K10002_connectAuth", "r2 is null");
			return null;
		}
		data = new byte[22];
		// Short passwords are padded so the password field has enough bytes, e.g. "ab" becomes
		// "ab1234".
		if (password.length() < 4) {
			password += "1234";
		}
		ByteOperator.byteArrayCopy(data, 0, r2, 0, 15);
		ByteOperator.byteArrayCopy(data, 16, password.getBytes(), 0, 3);
		if (flag0) {
			data[20] = 0x01;
		} else {
			data[20] = 0x00;
		}
		if (flag1) {
			data[21] = 0x01;
		} else {
			data[21] = 0x00;
		}
		return CamProtocolUtils.create(10002, data.length, data);
	}

	public static byte[] K10050_getInfo() {
		// 获取信息
		return CamProtocolUtils.create(10050, 0, null);
	}

	/**
	 * Bitrate, resolution, fps and quality are each cut to one byte by the casts, so 300 is sent
	 * as 44.
	 */
	public static byte[] K10052_setVideoParam(int chn, int Kb, int Resolution, int Fps, int Qu) {
		// 设置视频参数——10052
		byte[] param = new byte[6];
		param[0] = 0x00;
		param[1] = 0x00;
		param[2] = (byte) Kb;
		param[3] = (byte) Resolution;
		param[4] = (byte) Fps;
		param[5] = (byte) Qu;
		// Done after the zero fill so the channel bytes overwrite the leading positions.
		ByteOperator.byteArrayCopy(param, 0, ByteOperator.intTobyteArray2(chn), 0, 1);
		return CamProtocolUtils.create(10052, param.length, param);
	}

	public static byte[] K10062_setAP_Pwd(String psd) {
		// 设置AP密码——10062

		byte[] bytes = psd.getBytes();
		// The payload is a 0x01 marker, one length byte, then the password bytes from offset 2.
		byte[] params = new byte[psd.length() + 2];
		params[0] = 0x01;
		params[1] = (byte) (bytes.length);
		ByteOperator.byteArrayCopy(params, 2, bytes, 0, (bytes.length - 1));
		return CamProtocolUtils.create(10062, params.length, params);
	}

	public static byte[] K10064_toEncryptAPMode() {
		// 设置成加密的AP模式——10064

		return CamProtocolUtils.create(10064, 0, null);
	}

	public static byte[] K10072_setOSD(boolean isOn) {
		// 设置OSD：0x01打开，0x02关闭
		byte[] params = new byte[] { (byte) (isOn ? 0x01 : 0x02) };
		return CamProtocolUtils.create(10072, params.length, params);
	}

	/**
	 * The long is narrowed to int first, so only its low 32 bits are sent.
	 */
	public static byte[] K10092_setCameraTime(long time) {
		// 设置器材时间参数
		return CamProtocolUtils.create(10092, 4, ByteOperator.intToByteArray((int) time));
	}

	public static byte[] K10300_getBuf() {
		// 获取缓冲区大小
		return CamProtocolUtils.create(10300, 0, null);
	}

	public static byte[] K10302_setBuf(int buf) {
		return CamProtocolUtils.create(10302, 1, ByteOperator.intToByteArray(buf));
	}

}
