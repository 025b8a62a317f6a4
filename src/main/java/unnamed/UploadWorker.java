// placeholder until: Watching policies and uploading them
package unnamed;

import android.content.Context;

import java.util.Timer;

public class UploadWorker implements UploadSession {
    public Timer timer;
    public PolicyTask task;

    public UploadWorker(Context context, PolicyTask task, UploadListFragment.UploadHandler handler,
                        SessionManager adapter, UploadListFragment fragment) {
        this.task = task;
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public PolicyTask getTask() {
        return task;
    }
}
