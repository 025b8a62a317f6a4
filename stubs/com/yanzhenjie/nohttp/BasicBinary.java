// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a file part of a multipart body,
// written with progress reported to its OnUploadListener on the main thread.
package com.yanzhenjie.nohttp;

import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BasicBinary {
    private final String fileName;
    private int what;
    private OnUploadListener listener;

    protected BasicBinary(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadListener(int what, OnUploadListener listener) {
        this.what = what;
        this.listener = listener;
    }

    protected abstract long getLength();

    protected abstract InputStream getInputStream() throws IOException;

    String getFileName() {
        return fileName;
    }

    String getMimeType() {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        return mime == null ? "application/octet-stream" : mime;
    }

    void writeTo(OutputStream out, BasicRequest request) throws IOException {
        final OnUploadListener l = listener;
        if (l != null) {
            NoHttp.post(() -> l.onStart(what));
        }
        long total = getLength();
        long done = 0;
        int lastProgress = 0;
        try (InputStream in = getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (request.isCanceled()) {
                    throw new IOException("canceled");
                }
                out.write(buf, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 100;
                if (l != null && progress != lastProgress) {
                    lastProgress = progress;
                    NoHttp.post(() -> l.onProgress(what, progress));
                }
            }
            if (l != null) {
                NoHttp.post(() -> l.onFinish(what));
            }
        } catch (IOException e) {
            if (l != null) {
                NoHttp.post(() -> {
                    if (request.isCanceled()) {
                        l.onCancel(what);
                    } else {
                        l.onError(what, e);
                    }
                });
            }
            throw e;
        }
    }
}
