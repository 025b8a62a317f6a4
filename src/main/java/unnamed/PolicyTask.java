/*
 * Tracks one policy's job: its identifiers, cmsEnv and endpoint, its BankItem, three UploadFiles,
 * and whether it is running with its progress. The fields are public and also have accessors, so
 * both routes read and change the same state.
 */
package unnamed;

public class PolicyTask {
    public int index;
    public int position;
    public String contId;
    public boolean running;
    public String progressText;
    public int progress;
    public String busiNum;
    public String cmsEnv;
    public String endpoint;
    public BankItem item;
    public UploadFile aidFile;
    public UploadFile iidFile;
    public UploadFile videoFile;

    public BankItem getItem() {
        return item;
    }

    public void setItem(BankItem item) {
        this.item = item;
    }

    /**
     * Delegates to item.getLabel(), so item must be set first; with a null item this throws
     * NullPointerException.
     */
    public String getName() {
        return item.getLabel();
    }

    public UploadFile getAidFile() {
        return aidFile;
    }

    public void setAidFile(UploadFile aidFile) {
        this.aidFile = aidFile;
    }

    public UploadFile getIidFile() {
        return iidFile;
    }

    public void setIidFile(UploadFile iidFile) {
        this.iidFile = iidFile;
    }

    public UploadFile getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(UploadFile videoFile) {
        this.videoFile = videoFile;
    }

    public void setBusiNum(String busiNum) {
        this.busiNum = busiNum;
    }

    public String getCmsEnv() {
        return cmsEnv;
    }

    public void setCmsEnv(String cmsEnv) {
        this.cmsEnv = cmsEnv;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Stored as given, with no range check; it is the same public field that callers may also
     * write directly.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
