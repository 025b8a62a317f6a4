package com.xiaomi.smarthome.fastvideo;

/** Stands in for the camera plugin SDK's video frame: one H.264 frame handed to the renderer. */
public class VideoFrame {
    public final byte[] data;
    public final long num;
    public final int size;
    public final int width;
    public final int height;
    public final long timeStamp;
    public final boolean isIFrame;

    public VideoFrame(byte[] data, long num, int size, int width, int height, long timeStamp, boolean isIFrame) {
        this.data = data;
        this.num = num;
        this.size = size;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
    }
}
