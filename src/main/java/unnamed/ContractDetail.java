/*
 * Plain holder for one recording file's transfer details. It has seven public string fields, and
 * each getter or setter reads or assigns its field directly, with no checks or defaults.
 */
package unnamed;

/**
 * 合同详细信息实体类
 */
public class ContractDetail {
    /**
     * Every field starts as null. Because the fields are public, callers can also read and write
     * them without the accessors, and nothing here validates or trims the values.
     */
    public String vodFileId;   // vod录音文件Id
    public String fileName;	// 录音文件待传输文件名称
    public String filePath;    // 录音文件待传输文件路径
    public String contId;     // 合同编码
    public String operationType; // 操作代码
    public String fileType;        // 文件类型
    public String fileId;      // 录音文件Id

    /**
     *
     *  检索各种字段数据Get SET 方法
     */

    public String getVodFileId() {
        return vodFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContId() {
        return contId;
    }

    public String getOperationType() {
        return operationType;
    }
    public String getFileType() {
        return fileType;
    }
    public String getFileId(){return  fileId;}

    public void setVodFileId(String vodFileId) {
         this.vodFileId = vodFileId;
     }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
