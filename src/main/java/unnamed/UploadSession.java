package unnamed;

public interface UploadSession {
    /**
     * UploadWorker returns the task it was built with.
     */
    PolicyTask getTask();
}
