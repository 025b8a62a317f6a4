package com.tutk.IOTC;

import camera.WifiCamera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the P2P SDK's session layer (no native library): a session by UID reaches the
 * in-process {@link WifiCamera} registered under that UID, always in LAN mode.
 */
public class IOTCAPIs {
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    private static volatile boolean initialized;
    private static final AtomicInteger nextSid = new AtomicInteger();
    private static final Map<Integer, WifiCamera> sessions = new ConcurrentHashMap<>();

    public static void IOTC_Setup_LANConnection_Timeout(int ms) {
    }

    public static void IOTC_Setup_P2PConnection_Timeout(int ms) {
    }

    /**
     * The SDK binds its UDP socket here; this version ignores udpPort and only sets the flag that
     * IOTC_Get_SessionID checks.
     */
    public static int IOTC_Initialize2(int udpPort) {
        initialized = true;
        return 0;
    }

    public static int IOTC_DeInitialize() {
        initialized = false;
        sessions.clear();
        return 0;
    }

    public static int IOTC_Get_SessionID() {
        return initialized ? nextSid.getAndIncrement() : IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        WifiCamera camera = WifiCamera.find(uid);
        if (camera == null) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        sessions.put(sid, camera);
        return sid;
    }

    /**
     * The SDK also reports the peer's address and NAT details; here only Mode is written.
     */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!sessions.containsKey(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        return 0;
    }

    public static void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
    }

    public static void IOTC_Connect_Stop() {
    }

    static WifiCamera camera(int sid) {
        return sessions.get(sid);
    }
}
