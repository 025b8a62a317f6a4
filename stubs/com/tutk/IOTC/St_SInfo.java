package com.tutk.IOTC;

/** Stands in for the P2P SDK's session info: Mode 0 P2P, 1 relay, 2 LAN. */
public class St_SInfo {
    /**
     * The SDK's struct has more fields; only Mode is kept.
     */
    public byte Mode;
}
