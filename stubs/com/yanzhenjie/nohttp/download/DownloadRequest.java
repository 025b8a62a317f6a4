// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: a request whose reply body is saved to a
// file. Ranged resume is not kept: the SDK always asks for the whole file.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadRequest extends BasicRequest {
    private final String fileFolder;
    private final String filename;
    private final boolean deleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.filename = filename;
        this.deleteOld = isDeleteOld;
    }

    void run(int what, DownloadListener listener) {
        File file = new File(fileFolder, filename);
        File temp = new File(fileFolder, filename + ".nohttp");
        try {
            if (file.exists() && !deleteOld) {
                NoHttp.post(() -> listener.onFinish(what, file.getAbsolutePath()));
                return;
            }
            int code = execute();
            if (code >= 400) {
                throw new IOException("Server error, response code: " + code);
            }
            String length = responseHeaders().getValues("Content-Length") == null ? null : responseHeaders().getValues("Content-Length").get(0);
            long allCount = length == null ? 0 : Long.parseLong(length);
            NoHttp.post(() -> {
                if (!isCanceled()) {
                    listener.onStart(what, false, 0, responseHeaders(), allCount);
                }
            });
            file.getParentFile().mkdirs();
            long start = System.currentTimeMillis();
            long count = 0;
            int lastProgress = -1;
            try (InputStream in = responseBody(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    count += n;
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long c = count;
                        long speed = c * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        NoHttp.post(() -> {
                            if (!isCanceled()) {
                                listener.onProgress(what, progress, c, speed);
                            }
                        });
                    }
                }
            }
            if (isCanceled()) {
                throw new IOException("canceled");
            }
            if (file.exists()) {
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Can not save the file: " + file);
            }
            NoHttp.post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } catch (Exception e) {
            temp.delete();
            NoHttp.post(() -> {
                if (isCanceled()) {
                    listener.onCancel(what);
                } else {
                    listener.onDownloadError(what, e);
                }
            });
        }
    }
}
