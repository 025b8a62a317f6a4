/*
 * Wraps an InputStream so that array reads are throttled. Each positive count from read(byte[],
 * int, int) is passed to the FlowController, whose alloc may block until the rate fits the limit.
 * The single-byte read, skip and every other call delegate straight to the wrapped stream without
 * touching the controller.
 */
package com.drarara.cmskit.http.flowctrl;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可控流量的IO流
 */
public class FlowCtrlInputStream extends InputStream {

    public FlowController flowController;

    public InputStream originStream;

    public FlowCtrlInputStream(FlowController flowController, InputStream originStream) {
        this.flowController = flowController;
        this.originStream = originStream;
    }

    @Override
    public int available() throws IOException {
        return originStream.available();
    }

    @Override
    public void close() throws IOException {
        originStream.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        originStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return originStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return originStream.read();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        int count = originStream.read(buffer, byteOffset, byteCount);

        // End of stream (-1) and zero-length reads are not reported. The wait happens after the
        // bytes are already in buffer, which delays the return to the caller.
        if (count > 0) {
            flowController.alloc(count);
        }

        return count;
    }

    @Override
    public synchronized void reset() throws IOException {
        originStream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return originStream.skip(byteCount);
    }
}
