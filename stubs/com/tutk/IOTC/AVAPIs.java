/*
 * Each AV index names a channel opened on the camera behind its session, and it is kept until
 * avClientStop or avDeInitialize; every call answers at once.
 */
package com.tutk.IOTC;

import camera.WifiCamera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the P2P SDK's audio/video layer (no native library): each AV channel is a
 * {@link WifiCamera.Channel} of the camera behind the session; "no data yet" is -20012.
 */
public class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;

    private static final AtomicInteger nextIndex = new AtomicInteger();
    private static final Map<Integer, WifiCamera.Channel> channels = new ConcurrentHashMap<>();

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        channels.clear();
        return 0;
    }

    /**
     * Empty here, while the SDK uses this call to set the size of the client's video receive
     * buffer.
     */
    public static void avClientSetMaxBufSize(int size) {
    }

    /**
     * The SDK blocks up to timeoutSec and fills servType and resend; here chId and timeoutSec are
     * ignored and both out-arrays are left as they came.
     */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int chId, int[] resend) {
        WifiCamera camera = IOTCAPIs.camera(sid);
        if (camera == null) {
            return AV_ER_INVALID_SID;
        }
        if (!camera.accepts(account, password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        int index = nextIndex.getAndIncrement();
        channels.put(index, camera.openChannel());
        return index;
    }

    public static void avClientStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static void avClientExit(int sid, int chId) {
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
        WifiCamera.Channel channel = channels.get(avIndex);
        if (channel == null) {
            return AV_ER_INVALID_SID;
        }
        channel.fromPhone(java.util.Arrays.copyOf(buf, size));
        return 0;
    }

    /**
     * The SDK waits up to timeoutMs and reports the real command type; here it never waits and
     * ioType[0] is always 0x100.
     */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int max, int timeoutMs) {
        WifiCamera.Channel channel = channels.get(avIndex);
        if (channel == null) {
            return AV_ER_INVALID_SID;
        }
        byte[] data = channel.toPhone();
        if (data == null) {
            return AV_ER_DATA_NOREADY;
        }
        if (data.length > max) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        ioType[0] = 0x100;
        System.arraycopy(data, 0, buf, 0, data.length);
        return data.length;
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
            byte[] frmInfo, int frmInfoSize, int[] outFrmInfoSize, int[] frmNo) {
        WifiCamera.Channel channel = channels.get(avIndex);
        if (channel == null) {
            return AV_ER_INVALID_SID;
        }
        int len = channel.nextVideo(buf, bufSize, frmInfo);
        if (len > 0) {
            outBufSize[0] = len;
            outFrmSize[0] = len;
            outFrmInfoSize[0] = WifiCamera.VIDEO_INFO_SIZE;
            frmNo[0] = channel.videoFrameNo();
        }
        return len;
    }

    public static int avClientCleanLocalVideoBuf(int avIndex) {
        WifiCamera.Channel channel = channels.get(avIndex);
        if (channel == null) {
            return AV_ER_INVALID_SID;
        }
        channel.skipVideo();
        return 0;
    }

    public static int avCheckAudioBuf(int avIndex) {
        WifiCamera.Channel channel = channels.get(avIndex);
        return channel == null ? AV_ER_INVALID_SID : channel.audioFrames();
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int max, byte[] frmInfo, int frmInfoMax, int[] frmNo) {
        WifiCamera.Channel channel = channels.get(avIndex);
        if (channel == null) {
            return AV_ER_INVALID_SID;
        }
        int len = channel.nextAudio(buf, frmInfo);
        if (len > 0) {
            frmNo[0] = channel.audioFrameNo();
        }
        return len;
    }
}
