/*
 * Models the header of an audio or video frame as a fixed 24-byte layout. The byte-array
 * constructor decodes those bytes, `getBytes` writes the same 24 bytes back out, and the remaining
 * members read or set single fields. The audio channel, PCM bit and sample code are unpacked from
 * the flags byte. Video headers may carry a resolution and a last-frame number past byte 24; these
 * are parsed but never written by `getBytes`.
 */
package com.DravoMex.CameraAPI.connection;

import com.DravoMex.utils.ByteOperator;

public class FrameHeadInfo {

	/**
	 * Values for the constructor's type argument; only `FRAME_HEAD_VIDEO` enables reading bytes 24
	 * to 31.
	 */
	public static final int FRAME_HEAD_AUDIO = 1;
	public static final int FRAME_HEAD_VIDEO = 2;
	public short codec_id;
	public byte flags;/*0x00 PCM 8000 16-bit little endian mono,0x02 ADPCM*/
	public byte cam_index;/*PPPP camera index , 0 - n*/
	public byte onlineNum;/*PPPP Online number*/
	public byte[] reserve1 = new byte[3]; //3byte
	public int reserve2;//4byte
	public int timestamp;
	public int frame_len;
	public int frame_num;

	public int audio_channel_mono;/*0=mono, 1=stereo*/
	/**
	 * The no-argument constructor keeps 8000. The parsing constructor overwrites it with bits 2 to
	 * 7 of flags, so flags 6 gives 1.
	 */
	public int audio_sample = 8000;/*1=8k 3=16k 5=32k 7=64k*/
	public int encoding_pcm_bit = 0;/*0=16bit pcm 1=8bit pcm*/
	//黑匣子分辨率
	public int resolution;
	public int last_frame_num;//针对9端，非拼接数据包，除I帧以外所有数据帧的last_frame_num为其前面一个I帧的frame_num

	/**
	 * Builds an outgoing header with codec 0x8c and flags 6. If parsed, flags 6 would give mono
	 * bit 0, PCM bit 1 and sample code 1. Resolution and last_frame_num stay 0 here.
	 */
	public FrameHeadInfo(){
		codec_id = (short) 0x8c;
		flags = 6;
		reserve2=0;
	}

	/**
	 * With null input or fewer than 24 bytes, nothing is parsed. Every field keeps its initial
	 * value, so audio_sample stays 8000 and the others stay zero.
	 */
	public FrameHeadInfo(byte[] data,int type,String uid) {
		if (data != null && data.length >= 24) {
			codec_id = ByteOperator.byteArrayToShort(data, 0);
			flags = data[2];
			cam_index = data[3];
			onlineNum = data[4];
			// Bytes 5 to 7 fill the reserved array in place rather than replacing it.
			System.arraycopy(data, 5, reserve1, 0, 3);
			reserve2= ByteOperator.byteArray4int(data,8);
			timestamp = ByteOperator.byteArray4int(data, 12);
			frame_len = ByteOperator.byteArray4int(data, 16);
			frame_num = ByteOperator.byteArray4int(data, 20);

			audio_channel_mono = flags & 0x01;
			encoding_pcm_bit = (flags & 0x02) >> 1;
			// The mask drops the two low bits and the sign extension of the signed byte, so the
			// result is in 0 to 63.
			audio_sample = (flags & 0xfc) >> 2;

			// Bytes 24 to 27 are read only when the type is video and at least 28 bytes are
			// present; otherwise resolution is 1.
			if(data.length>=28&&type==FRAME_HEAD_VIDEO){
				resolution= ByteOperator.byteArray4int(data,24);
			}else{
				resolution=1;
			}
			// Bytes 28 to 31 are read only for video headers of at least 32 bytes; otherwise
			// last_frame_num is -1.
			if(data.length>=32&&type==FRAME_HEAD_VIDEO){
				last_frame_num= ByteOperator.byteArray4int(data,28);
			}else{
				last_frame_num=-1;
			}
		}
	}
	public int getAudio_channel_mono() {
		return audio_channel_mono;
	}
	public int getAudio_sample() {
		return audio_sample;
	}
	/**
	 * Produces exactly 24 bytes in the same offsets the parsing constructor reads. Derived audio
	 * fields, resolution and last_frame_num are not encoded, so only flags carries the audio
	 * settings.
	 */
	public byte[] getBytes() {
		byte[] head = new byte[24];
		byte[] codec_bytes = ByteOperator.shortToByteArray(codec_id);
		byte[] reserve2_bytes = ByteOperator.intToByteArray(reserve2);
		byte[] timestamp_bytes = ByteOperator.intToByteArray(timestamp);
		byte[] framelen_bytes = ByteOperator.intToByteArray(frame_len);
		byte[] num_bytes = ByteOperator.intToByteArray(frame_num);
		// If the conversion does not yield two bytes, bytes 0 and 1 stay zero.
		if (codec_bytes != null && codec_bytes.length == 2) {
			System.arraycopy(codec_bytes, 0, head, 0, 2);
		}
		head[2] = flags;
		head[3] = cam_index;
		head[4]= onlineNum;
		// Needs reserve1 to hold at least 3 bytes; a shorter array passed to `setReserve1` makes
		// this copy throw.
		System.arraycopy(reserve1, 0, head, 5, 3);
		System.arraycopy(reserve2_bytes,0,head,8,4);
		System.arraycopy(timestamp_bytes, 0, head, 12, 4);
		System.arraycopy(framelen_bytes, 0, head, 16, 4);
		System.arraycopy(num_bytes, 0, head, 20, 4);
		return head;
	}
	public byte getCam_index() {
		return cam_index;
	}
	public short getCodec_id() {
		return codec_id;
	}
	public int getEncoding_pcm_bit() {
		return encoding_pcm_bit;
	}
	public byte getFlags() {
		return flags;
	}
	public int getFrame_len() {
		return frame_len;
	}
	public int getFrame_num() {
		return frame_num;
	}
	public byte getOnlineNum() {
		return onlineNum;
	}
	public byte[] getReserve1() {
		return reserve1;
	}
	public int getReserve2() {
		return reserve2;
	}
	/**
	 * Any value outside 1 to 3 reads as 3. For example, the 0 left by the no-argument constructor
	 * returns 3.
	 */
	public int getResolution(){
		if(resolution>=1&&resolution<=3){
			return resolution;
		}else {
			return 3;
		}
	}

	public int getTimestamp() {
		return timestamp;
	}

	/**
	 * Every negative value collapses to -1; the no-argument constructor's 0 is returned as 0.
	 */
	public int getlastFrameNum(){
		if(last_frame_num>=0){
			return last_frame_num;
		}else {
			return -1;
		}
	}

	public void setAudio_channel_mono(int audio_channel_mono) {
		this.audio_channel_mono = audio_channel_mono;
	}

	public void setAudio_sample(int audio_sample) {
		this.audio_sample = audio_sample;
	}

	public void setCam_index(byte cam_index) {
		this.cam_index = cam_index;
	}

	public void setCodec_id(short codec_id) {
		this.codec_id = codec_id;
	}

	public void setEncoding_pcm_bit(int encoding_pcm_bit) {
		this.encoding_pcm_bit = encoding_pcm_bit;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setFrame_len(int frame_len) {
		this.frame_len = frame_len;
	}

	public void setFrame_num(int frame_num) {
		this.frame_num = frame_num;
	}

	public void setOnlineNum(byte onlineNum) {
		this.onlineNum = onlineNum;
	}

	/**
	 * Stores the given array itself; `getBytes` copies only its first 3 bytes.
	 */
	public void setReserve1(byte[] reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(int reserve2){
		this.reserve2=reserve2;
	}
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "FrameHeadInfo : " + "\n" + "codec_id=" + codec_id
				+ ", flags=" + flags + "\ntimestamp=" + timestamp + "\n"
				+ "frame_len=" + frame_len + "\n" + "frame_num=" + frame_num
				+  "\naudio_channel_mono=" + audio_channel_mono + "\n"
				+ "audio_sample=" + audio_sample + "\nencoding_pcm_bit=" + encoding_pcm_bit;
	}
}
