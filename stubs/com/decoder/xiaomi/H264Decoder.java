package com.decoder.xiaomi;

/** Stands in for the camera plugin SDK's H.264 decoder; the app only declares a field of this type. */
public class H264Decoder {
}
