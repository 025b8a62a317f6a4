// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: progress of one uploaded file part.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
