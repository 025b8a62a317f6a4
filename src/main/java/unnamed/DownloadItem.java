/*
 * Plain mutable holder for one download entry, a file name and a file path, each null until its
 * setter runs.
 */
package unnamed;

/**
 * 下载地址列表的一项
 */
public class DownloadItem {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
