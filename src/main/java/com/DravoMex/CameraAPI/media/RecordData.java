/*
 * Records decoded camera audio and video to temporary files and, on stop, turns them into one MP4.
 * init creates timestamp-named .h264, .pcm, .aac and .mp4 files under a temp folder and opens an
 * input and an output stream on each. RecordHandler then appends incoming byte arrays to two
 * shared lists, and two threads started by startRecord drain those lists into the raw files.
 * stopRecord ends the threads, encodes the PCM into ADTS-framed AAC with MediaCodec, muxes H.264
 * and AAC with mp4parser, closes every stream, and either moves the MP4 to the requested place or
 * deletes it. Calls go init, then startRecord, then stopRecord.
 */
package com.DravoMex.CameraAPI.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.DravoMex.CameraAPI.connection.ConnectControl;
import com.DravoMex.utils.CommonMethod;
import com.DravoMex.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

public class RecordData {

	public static final int BUFFER_LIMIT = 2048;

	public static final String TAG = "RecordData";
	
	/**
	 * Shared instance created lazily by instance(); every caller works on the same files, lists
	 * and flags.
	 */
	public static RecordData recordData;
	
	public File tempFolder;
	
	public File videoFile;
	public File audioFile;
	public File aacFile;
	/**
	 * All four files share the timestamp base name set in init, e.g. 1700000000.h264, .pcm, .aac
	 * and .mp4.
	 */
	public File mp4File;
	// 录制文件的输入流
	public FileInputStream vfIns;
	public FileInputStream afIns;
	public FileInputStream aacIns;
	public FileInputStream mp4Ins;
	// 录制文件的输出流
	public FileOutputStream vfOuts;
	public FileOutputStream afOuts;
	public FileOutputStream aacOuts;
	public FileOutputStream mp4Outs;
	// 存放被录制的视频数据（视频流）的链表
	public LinkedList<byte[]> videoData;
	// 存放被录制的音频数据（音频流）的链表
	public LinkedList<byte[]> audioData;

	// 是否已经初始化
	public boolean isInitialized = false;
	// 是否写入视频数据到文件
	public boolean isWriteVideoFile = false;
	// 是否写入音频数据到文件
	public boolean isWriteAudioFile = false;
	// 录制文件名称（时间戳）
	public long timestamp = 0; 
	// 视频帧率
	public int fps = 15;
	// 录制视频帧数
	public int frameCount = 0;
	// 录制时间计数起点
	public long startTime = 0;
	/**
	 * Counts audio buffers added by the handler; multiplied by audioTimeScale in convert to
	 * estimate audio duration in milliseconds.
	 */
	public int audioFrameCount = 0;
	/**
	 * Set once from the first audio buffer long enough to give a non-zero value; 0 means not yet
	 * known.
	 */
	public int audioTimeScale = 0;
	
	/**
	 * 获取RecordData类实例
	 */
	public static RecordData instance() {
		// Creates the instance on first use only; later calls return the same object until the
		// field is replaced.
		if (recordData == null) {
			recordData = new RecordData();
		}
		return recordData;
	}
	/**
	 * 初始化开始录制
	 */
	public void init(int fps) {
		// Whole seconds since the epoch, so two inits within the same second reuse the same file
		// names.
		timestamp = (System.currentTimeMillis() / 1000);
		// 临时文件目录
		tempFolder = new File(Environment.getExternalStorageDirectory()
				.getPath() + File.separator
				+ "temp/");
		if (!tempFolder.exists())
			tempFolder.mkdirs();
		Log.s(TAG, "init fps = " + fps);
		this.fps = fps;
		videoFile = new File(tempFolder.getPath() + File.separator
				+ timestamp + ".h264");
		audioFile = new File(tempFolder.getPath() + File.separator
				+ timestamp + ".pcm");
		aacFile = new File(tempFolder.getPath() + File.separator+ timestamp + ".aac");
		mp4File = new File(tempFolder.getPath() + File.separator+ timestamp + ".mp4");
		
		//视频h264文件不存在则创建
		if (!videoFile.exists()) {
			Log.s(TAG, "videoFile not exist");
			try {
				videoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//音频pcm原文件不存在则创建
		if (!audioFile.exists()) {
			try {
				audioFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//音频aac文件不存在则创建
		if (!aacFile.exists()) {
			try {
				aacFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!mp4File.exists()) {
			try {
				mp4File.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Input streams are opened before the output streams on the same files; pcm2Aac later
		// reads the PCM the audio writer thread has written through afOuts.
		try {
			vfIns = new FileInputStream(videoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failed open returns early without setting isInitialized or creating the handler,
			// so startRecord then returns false on a first recording.
			return;
		}
		try {
			afIns = new FileInputStream(audioFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			aacIns = new FileInputStream(aacFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			mp4Ins = new FileInputStream(mp4File);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			vfOuts = new FileOutputStream(videoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			afOuts = new FileOutputStream(audioFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			aacOuts = new FileOutputStream(aacFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			mp4Outs = new FileOutputStream(mp4File);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		videoData = new LinkedList<byte[]>();
		audioData = new LinkedList<byte[]>();
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one, and messages are handled on that thread.
		handler = new RecordHandler();
		isInitialized = true;
		// Counters and the start time are reset so a new recording does not inherit values from
		// the previous one.
		frameCount = 0;
		startTime = 0;
		audioTimeScale = 0;
		audioFrameCount = 0;
	}
	
	/**
	 * Stores the time of the first call only; later calls keep it until init resets it to 0.
	 */
	public void setAfterIFrame() {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Seconds since startTime, e.g. 2500 ms elapsed gives 2.5.
	 */
	private float getRecordTime() {
		return (float) (System.currentTimeMillis() - startTime) / 1000;
		
	}
	/**
	 * 开始录制解码后的音频视频数据
	 */
	public boolean startRecord(final int volume) {
		// Without a successful init the lists and streams are missing, so no writer threads are
		// started.
		if (!isInitialized)
			return false;
		isWriteAudioFile = true; // 写入音频数据到文件
		// Audio writer thread: loops while isWriteAudioFile is set, moving every queued buffer
		// into the PCM file under the list lock so the handler cannot add while it drains.
		new Thread() {
			@Override
			public void run() {
				Log.s(TAG,"RecordData audioData run start");
				while (isWriteAudioFile) {
					if (audioData != null) {
						synchronized (audioData) {
						    // A volume of 0 writes samples untouched; any other value multiplies
						    // each sample by it through changePCMVolume before writing.
						    if (volume == 0) {
							    while (audioData.size() > 0) {
								    try {
									   afOuts.write(audioData.poll());
						    	      } catch (IOException e) {
								        e.printStackTrace();
								      }
						         }
						    }
						    else {
						    	while (audioData.size() > 0) {
						    		try {
						    			byte[] audBuf = audioData.poll();
						    			changePCMVolume(audBuf,volume);
						    			afOuts.write(audBuf);
						    		} catch (IOException e) {
						    			e.printStackTrace();
						    		}
						    	}
						    }
						}
					} else {
						// 缓存已被释放，结束录制
						stopRecord("","");
					}
				}
				Log.s(TAG,"RecordData audioData run end");
			}
		}.start();

		isWriteVideoFile = true; // 写入视频数据到文件
		// Video writer thread: same pattern as the audio one, appending raw H.264 buffers to the
		// .h264 file in arrival order.
		new Thread() {
			@Override
			public void run() {
				Log.s(TAG,"RecordData videoData run start");
				while (isWriteVideoFile) {
					if (videoData != null) {
						synchronized (videoData) {
							while (videoData.size() > 0) {
								try {
									vfOuts.write(videoData.poll());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// 缓存已被释放，结束录制
						stopRecord("","");
					}
				}
				Log.s(TAG,"RecordData videoData run end");
			}
		}.start();

		return true;
	}
	/**
	 * 结束录制
	 */
	public boolean stopRecord(String savePath, String fileName, int width) {
		// Delegates to the two-argument form; width does not take part.
		return stopRecord(savePath, fileName);
	}
	
	/**
	 * 结束录制
	 */
	public boolean stopRecord(String savePath, String fileName) {
		// Clearing both flags ends the writer loops after their current pass.
		isWriteAudioFile = false;
		isWriteVideoFile = false;
		Log.s(TAG,"stopManualRecord(String savePath, String fileName) savePath->" + savePath + " fileName->" + fileName);
		// An empty path or name discards everything. Otherwise the data is encoded and muxed; a
		// failed mux discards the temp files too and returns false.
		if (savePath.equals("") || fileName.equals("")) {
			release();
			clearFile(savePath, fileName);
			return false;
		}
		else {
			// Encoding and muxing run before release because they read through afIns and write
			// through aacOuts, which release closes.
			pcm2Aac();
			boolean saved = convert(fps);
			release();
			// A failed mux passes empty strings, so clearFile deletes the MP4 instead of moving
			// it.
			clearFile(saved ? savePath : "", saved ? fileName : "");
			return saved;
		}

	}

	// 音视频数据写入handler
	public RecordHandler handler;

	public static final int SET_AUDIO_DATA = 30000;
	public static final int SET_VIDEO_DATA = 30001;

	/**
	 * Receives buffers from producers: msg.what selects the list and msg.obj must be a byte[]
	 * holding one chunk of audio or video.
	 */
	public class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!isInitialized) {
				Log.s(TAG,"RecordHandler not initialized");
				return;
			}
			switch (msg.what) {
			case SET_AUDIO_DATA:
				if (audioData != null)
					synchronized (audioData) {
						Log.s(TAG, "RecordHandler 收到音频数据" + ((byte[]) msg.obj).length);
						audioData.add((byte[]) msg.obj);
						if (audioTimeScale == 0) {
							// Integer division makes the value 20 for each full 320 bytes, e.g.
							// 640 bytes gives 640 / 320 * 20 = 40; a buffer under 320 bytes gives
							// 0 and leaves the value to be set by a later buffer.
							audioTimeScale = ((byte[])msg.obj).length / 320 * 20;
						}
						audioFrameCount ++;
						
					}
				break;
			case SET_VIDEO_DATA:
				if (videoData != null)
					synchronized (videoData) {
						// frameCount counts each video buffer, whether or not it holds a whole
						// frame; convert uses it for the logged rate.
						frameCount ++;
						videoData.add((byte[]) msg.obj);
					}
				break; 
			default:
				break;
			}
		}
	}

	// 清除缓存，关闭文件流
	private void release() {
		// Nulling the lists also tells the writer threads and the handler to stop touching them,
		// since each checks for null first.
		if (videoData != null) {
			videoData.clear();
			videoData = null;
		}
		if (audioData != null) {
			audioData.clear();
			audioData = null;
		}
		if (vfOuts != null) {
			try {
				// Output streams are flushed and closed before the input streams on the same
				// files.
				vfOuts.flush();
				vfOuts.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (afOuts != null) {
			try {
				afOuts.flush();
				afOuts.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (aacOuts != null) {
			try {
				aacOuts.flush();
				aacOuts.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mp4Outs != null) {
			try {
				mp4Outs.flush();
				mp4Outs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (vfIns != null) {
			try {
				vfIns.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (afIns != null) {
			try {
				afIns.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (aacIns != null) {
			try {
				aacIns.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mp4Ins != null) {
			try {
				mp4Ins.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always deletes the raw h264, pcm and aac files; the MP4 is deleted when savePath or fileName
	 * is empty, otherwise moved to savePath/fileName.mp4 after creating savePath.
	 */
	private void clearFile(String savePath, String fileName) {
		if (videoFile != null && videoFile.exists()) {
			videoFile.delete();
		}
		if (audioFile != null && audioFile.exists()) {
			audioFile.delete();
		}
		if (aacFile != null && aacFile.exists()) {
			aacFile.delete();
		}
		if (mp4File != null && mp4File.exists()) {
			if (savePath.equals("") || fileName.equals("")) {
				mp4File.delete();
			}
			else {
				File targetFile = new File(savePath);
				if(!targetFile.exists())
				   targetFile.mkdirs();
				mp4File.renameTo(new File(savePath  + File.separator + fileName + ".mp4"));
			}
		}
	}
	
	/**
	 * Writes the first length bytes; silently does nothing if the AAC stream was never opened.
	 */
	private void writeDataToAACFile(byte[] aacData, int length) {
		if (aacOuts == null ) {
			return;
		}
		else {
			try {               
				aacOuts.write(aacData, 0, length);
			}  catch (IOException e) {
				e.printStackTrace();
				Log.e("RecordData writeDataToAACFile ", "Exception:" + e.getMessage());
			}
		}	
	}
	
	
	/**
	 * Encodes the whole PCM file as mono 8000 Hz AAC-LC at 64 kbit/s into the .aac file, feeding
	 * up to 2048 bytes per input buffer.
	 */
	private boolean pcm2Aac() {
		String codecName = "audio/mp4a-latm";
		MediaCodec mc = null;
		try {
			mc = MediaCodec.createEncoderByType(codecName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int wantLength = 1024 * 2;
		int puted = 0;
		MediaFormat outputFormat = new MediaFormat();
		outputFormat.setString(MediaFormat.KEY_MIME, codecName);
		outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
		outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
		outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		mc.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		int fileLength = 0;
		byte [] buf = null;
		try{
			// available() is taken as the full remaining length and the whole PCM file is read
			// into memory at once.
			fileLength= afIns.available();
			buf = new byte[fileLength];
			afIns.read(buf);
			afIns.close();
		}catch(Exception e){ 
			e.printStackTrace();                    
			Log.s(TAG, "readPcmFile exception:" + e.getMessage());
		}                
		Log.s(TAG, "readPcmFile Length:" + fileLength);
		try {
			mc.start();
			ByteBuffer inBuf[] = mc.getInputBuffers();
			while (puted < fileLength - 1) {
				
				// Full 2048-byte chunks are sent while at least that much remains, then the
				// remainder minus one; e.g. 5000 bytes go in as 2048, 2048 and 903, and the loop
				// stops at 4999.
				int wantXfer  = (fileLength - puted >= wantLength) ? wantLength : (fileLength - puted -1);
				// A timeout of -1 blocks until an input buffer frees up.
				int index = mc.dequeueInputBuffer(-1);
				if (index < 0) {
					continue;
				}
				inBuf[index].clear();
				if(buf == null) {
					return false;
				}
				if (index >= 0) {
					inBuf[index].put(buf, puted, wantXfer);
				}                
				
				mc.queueInputBuffer(index, 0, wantXfer, (long)0, 0); 
				puted = puted + wantXfer;                
				// A zero timeout takes out only output that is ready now, so encoding and draining
				// interleave without waiting.
				drainAac(mc, 0);
			}
			// End of stream, then everything the encoder still holds is taken out.
			mc.queueInputBuffer(mc.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			// A timeout of -1 blocks until the end-of-stream buffer appears, so every remaining
			// packet is written before stop.
			drainAac(mc, -1);
			mc.stop();
			mc.release();
			return false;
		} catch (Exception e) {                
			e.printStackTrace();
			Log.s(TAG, "pcm2Aac encode exception:" + e.getMessage());
		}
		return false;
	}     

	/**
	 * Writes each encoded packet with its ADTS header; the codec-config buffer (AudioSpecificConfig)
	 * is not audio and is skipped. Stops when no output is ready in timeoutUs or at end of stream.
	 */
	private void drainAac(MediaCodec mc, long timeoutUs) {
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		int index;
		while ((index = mc.dequeueOutputBuffer(bufferInfo, timeoutUs)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			// Other negative results, such as a format change, carry no data and are skipped.
			if (index < 0) {
				continue;
			}
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
				// Seven extra bytes at the front hold the ADTS header; the encoded bytes are
				// copied in after it.
				byte[] aacPacket = new byte[7 + bufferInfo.size];
				addADTSHeaderToAAC(aacPacket, aacPacket.length);
				ByteBuffer out = mc.getOutputBuffer(index);
				out.position(bufferInfo.offset);
				out.get(aacPacket, 7, bufferInfo.size);
				writeDataToAACFile(aacPacket, aacPacket.length);
			}
			// Each buffer is handed back, skipped or not, so the encoder can reuse it.
			mc.releaseOutputBuffer(index, false);
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				return;
			}
		}
	}

	/**
	 * Builds the MP4 from the .h264 and .aac files; returns false when the video is under 100
	 * bytes or any step throws.
	 */
	private boolean convert(int fps)
	{
		Log.s(TAG, "convert  isRecordSound=" + true);
		H264TrackImpl h264Track = null;
		AACTrackImpl aacTrack;
		try {
			// A missing video file passes this check and fails below with FileNotFoundException,
			// which also returns false.
			if (videoFile.exists() && videoFile.length() < 100) {
				Log.e(TAG, "video file empty");
				return false;
			}
			FileDataSourceImpl videoFileData = new FileDataSourceImpl(videoFile);
			videoFileData.position(0);
			try {
				// For square cameras the controller's start time, end time and frame total are
				// read for the log and then reset to 0; any failure here is caught so muxing still
				// goes on.
				ConnectControl control = ConnectControl.instance();
				if(CommonMethod.isSquareCamera(control.getFirmwareVersion())) {
					float truefps = (float)control.getFrameTotalNum() / (float)(control.getEndRecordTime() - control.getStartRecordTime());
					Log.s(TAG, "convert control.getEndRecordTime() = " + control.getEndRecordTime());
					Log.s(TAG, "convert control.getStartRecordTime() = " + control.getStartRecordTime());
					Log.s(TAG, "convert control.getFrameTotalNum() = " + control.getFrameTotalNum());
					Log.s(TAG, "convert truefps = " + truefps);
					control.setStartRecordTime(0);
					control.setEndRecordTime(0);
					control.setFrameTotalNum(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.s(TAG, "convert truefps = " + fps);
			// Video
			h264Track = new H264TrackImpl(videoFileData, "eng", fps, 1);
			// Estimated audio duration in ms; e.g. 250 buffers of 40 gives 10000, and fps2 is then
			// frameCount / 10.
			long size = audioFrameCount * 1L * audioTimeScale;
			float fps2 = (float)(frameCount) / (float)((size * 1L) /(float)(1000));
			Log.s("RecordData convert ", "start   " + videoFile.getPath() + "文件大小=duration->" + size + " count->" + fps2 + "audioFrame->" + audioFrameCount + "aulen->" + audioTimeScale + "video->" + frameCount);
			Log.s("RecordData convert ", "start   " + videoFile.getPath());
			boolean isOK = true;
			
			// Audio
			try {
				FileDataSourceImpl audioFileData = new FileDataSourceImpl(aacFile);
				aacTrack = new AACTrackImpl(audioFileData);
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				aacTrack = null;
				
			}
			// Mp4 Write
			Movie movie = new Movie();
			movie.addTrack(h264Track);
			if (isOK)
				movie.addTrack(aacTrack);
			Container mp4 = new DefaultMp4Builder().build(movie);
			
			// A new stream on mp4File replaces whatever the init stream wrote there.
			FileOutputStream mp4FileOutputStream = new FileOutputStream(mp4File);
			FileChannel mp4FileChannel = mp4FileOutputStream.getChannel();
			mp4.writeContainer(mp4FileChannel);
			mp4FileOutputStream.close();
			Log.s("RecordData convert ", "end");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("RecordData convert ", "exception 1:" + e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("RecordData convert ", "exception 2:" + e.getMessage());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("RecordData convert ", "exception 3:" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * 添加ADTS头
	 */
	private void addADTSHeaderToAAC(byte[] packet, int packetLen) {
		packet[0] = (byte) 0xFF;  
		packet[1] = (byte) 0xF9;  
		packet[2] = (byte) (0x6C);  
		// The 13-bit length is split: top 2 bits into this byte, the next 8 into byte 4, the low 3
		// into the top of byte 5; e.g. 207 gives 0x40, 25 and 0xFF.
		packet[3] = (byte) (0x40+(packetLen>>11));  
		packet[4] = (byte) ((packetLen&0x7FF) >> 3);  
		packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);  
		packet[6] = (byte) 0xFC;
	}
	
	/**
	 * Each 16-bit little-endian sample is scaled and clamped to [-32768, 32767].
	 */
	private void changePCMVolume(byte[] buffer, int level) {
		if (null == buffer) {
			return;
		}
		int val;
		for (int i = 0; i + 1 < buffer.length; i += 2) {
			// Low byte is masked to unsigned, high byte keeps its sign; e.g. 0x10, 0x00 is 16, and
			// at level 3 becomes 48, written back as 0x30, 0x00.
			val = ((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8))) * level;
			// Clamping stops wrap-around, e.g. 20000 at level 2 is 40000 and is stored as 32767.
			if (val > 32767) {
				val = 32767;
			} else if (val < -32768) {
				val = -32768;
			}
			buffer[i] = (byte) val;
			buffer[i + 1] = (byte) (val >> 8);
		}
		return;
	}
}
