/*
 * Holds only a process-wide static flag for whether playback is full-screen.
 */
package com.sylarix.cs.utils.video;

/**
 * 视频播放控制：记录当前是否全屏播放。
 */
public class UniversalMediaController {

    public static boolean isFullScreen;
}
