// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: runs downloads on its own threads.
package com.yanzhenjie.nohttp.download;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService executor;
    private final Set<DownloadRequest> requests = ConcurrentHashMap.newKeySet();

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        requests.add(request);
        executor.execute(() -> {
            request.run(what, listener);
            requests.remove(request);
        });
    }

    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests) {
            if (sign != null && sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }
}
