package com.DravoMex.CameraAPI.protocol;

import com.DravoMex.utils.ByteOperator;

/**
 * One camera command frame: a 16-byte head ('H' 'L', version, code, payload length, all uint16
 * little-endian, then 8 reserved bytes) followed by the payload.
 */
public class CamProtocolUtils {
	public static final int HEAD_LENGTH = 16;
	public static final int VERSION = 1;

	private int code;
	private byte[] data;

	/**
	 * dataLen must not exceed data.length, and data may be null only when dataLen is 0. For
	 * example, code 5 with 3 payload bytes gives a 19-byte frame.
	 */
	public static byte[] create(int code, int dataLen, byte[] data) {
		byte[] frame = new byte[HEAD_LENGTH + dataLen];
		frame[0] = 'H';
		frame[1] = 'L';
		// byteArrayCopy's end index is inclusive, so 0..1 copies both bytes of each uint16.
		ByteOperator.byteArrayCopy(frame, 2, ByteOperator.intTobyteArray2(VERSION), 0, 1);
		ByteOperator.byteArrayCopy(frame, 4, ByteOperator.intTobyteArray2(code), 0, 1);
		ByteOperator.byteArrayCopy(frame, 6, ByteOperator.intTobyteArray2(dataLen), 0, 1);
		if (dataLen > 0) {
			System.arraycopy(data, 0, frame, HEAD_LENGTH, dataLen);
		}
		return frame;
	}

	/** Payload length given by a frame head, or -1 when the head is not one. */
	public static int checkData(byte[] head, boolean checkMark) {
		if (head == null || head.length < HEAD_LENGTH) {
			return -1;
		}
		if (checkMark && (head[0] != 'H' || head[1] != 'L')) {
			return -1;
		}
		// The mask makes lengths above 32767 positive, so bytes 0xFF 0xFF read as 65535.
		return ByteOperator.byteArrayToShort(head, 6) & 0xFFFF;
	}

	public static CamProtocolUtils getFromBytes(byte[] frame) {
		int len = checkData(frame, true);
		// A frame shorter than its declared payload gives null, never a partial command.
		if (len < 0 || frame.length < HEAD_LENGTH + len) {
			return null;
		}
		CamProtocolUtils cmd = new CamProtocolUtils();
		cmd.code = ByteOperator.byteArrayToShort(frame, 4) & 0xFFFF;
		// With an empty payload, data stays null and getDataLength reports 0.
		if (len > 0) {
			cmd.data = new byte[len];
			System.arraycopy(frame, HEAD_LENGTH, cmd.data, 0, len);
		}
		return cmd;
	}

	public int getCode() {
		return code;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return data == null ? 0 : data.length;
	}
}
