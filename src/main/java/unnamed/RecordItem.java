/*
 * Holds one row of the recording table as strings: file ids, path, type, operation, start time,
 * duration, file name, selection data, a local flag, a request code and nine remark columns.
 * readFromCursor fills every field from the cursor's current row by column name and trims each
 * value. Apart from that method, the class has only plain getters and setters. It implements
 * Serializable, so a whole row can be written through Java serialization.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

/**
 * LSRecord 表的一行（拍摄、录像记录）
 */
public class RecordItem implements Record, Serializable {
    /**
     * A fixed UID keeps earlier serialized rows readable after compatible changes. Fields added
     * later come back as null when such older data is read.
     */
    public static final long serialVersionUID = 1L;

    private String fileId;
    private String contId;
    private String filePath;
    private String fileType;
    private String operationType;
    /**
     * Filled from the column named RecordStartTiem; readFromCursor matches that name exactly.
     */
    private String recordStartTime;
    private String recordDuration;
    private String fileName;
    private String vodFileId;
    private String selectInfo;
    private String selectTimePoint;
    private String isLocal;
    private String vodRequestCode;
    /**
     * remark1 to remark9 map one-to-one onto the columns remark1 to remark9.
     */
    private String remark1;
    private String remark2;
    private String remark3;
    private String remark4;
    private String remark5;
    private String remark6;
    private String remark7;
    private String remark8;
    private String remark9;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getContId() {
        return contId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getRecordStartTime() {
        return recordStartTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public String getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(String recordDuration) {
        this.recordDuration = recordDuration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVodFileId() {
        return vodFileId;
    }

    public void setVodFileId(String vodFileId) {
        this.vodFileId = vodFileId;
    }

    public String getSelectInfo() {
        return selectInfo;
    }

    public void setSelectInfo(String selectInfo) {
        this.selectInfo = selectInfo;
    }

    public String getSelectTimePoint() {
        return selectTimePoint;
    }

    public void setSelectTimePoint(String selectTimePoint) {
        this.selectTimePoint = selectTimePoint;
    }

    public String getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(String isLocal) {
        this.isLocal = isLocal;
    }

    public String getVodRequestCode() {
        return vodRequestCode;
    }

    public void setVodRequestCode(String vodRequestCode) {
        this.vodRequestCode = vodRequestCode;
    }

    public String getRemark1() {
        return remark1;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getRemark3() {
        return remark3;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    public String getRemark4() {
        return remark4;
    }

    public void setRemark4(String remark4) {
        this.remark4 = remark4;
    }

    public String getRemark5() {
        return remark5;
    }

    public void setRemark5(String remark5) {
        this.remark5 = remark5;
    }

    public String getRemark6() {
        return remark6;
    }

    public void setRemark6(String remark6) {
        this.remark6 = remark6;
    }

    public String getRemark7() {
        return remark7;
    }

    public void setRemark7(String remark7) {
        this.remark7 = remark7;
    }

    public String getRemark8() {
        return remark8;
    }

    public void setRemark8(String remark8) {
        this.remark8 = remark8;
    }

    public String getRemark9() {
        return remark9;
    }

    public void setRemark9(String remark9) {
        this.remark9 = remark9;
    }

    /**
     * Reads every column of the current cursor row, trimmed; false if a column is missing.
     */
    public boolean readFromCursor(Cursor c, int n) {
        // The cursor must already be positioned on a row; this method never moves it.
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for an absent name, and the
            // catch below turns that into false. Lookups run in field order, so after a failure
            // the fields before the missing column hold the new row's values while the rest keep
            // their previous ones.
            fileId = trim(c.getString(c.getColumnIndexOrThrow("FileId")));
            contId = trim(c.getString(c.getColumnIndexOrThrow("ContId")));
            filePath = trim(c.getString(c.getColumnIndexOrThrow("FilePath")));
            fileType = trim(c.getString(c.getColumnIndexOrThrow("FileType")));
            operationType = trim(c.getString(c.getColumnIndexOrThrow("OperationType")));
            // The lookup uses the exact name RecordStartTiem; if the table's column is named
            // differently, every call returns false from this point.
            recordStartTime = trim(c.getString(c.getColumnIndexOrThrow("RecordStartTiem")));
            recordDuration = trim(c.getString(c.getColumnIndexOrThrow("RecordDuration")));
            fileName = trim(c.getString(c.getColumnIndexOrThrow("FileName")));
            vodFileId = trim(c.getString(c.getColumnIndexOrThrow("VodFileId")));
            selectInfo = trim(c.getString(c.getColumnIndexOrThrow("SelectInfo")));
            selectTimePoint = trim(c.getString(c.getColumnIndexOrThrow("SelectTimePoint")));
            isLocal = trim(c.getString(c.getColumnIndexOrThrow("IsLocal")));
            vodRequestCode = trim(c.getString(c.getColumnIndexOrThrow("VodRequestCode")));
            remark1 = trim(c.getString(c.getColumnIndexOrThrow("remark1")));
            remark2 = trim(c.getString(c.getColumnIndexOrThrow("remark2")));
            remark3 = trim(c.getString(c.getColumnIndexOrThrow("remark3")));
            remark4 = trim(c.getString(c.getColumnIndexOrThrow("remark4")));
            remark5 = trim(c.getString(c.getColumnIndexOrThrow("remark5")));
            remark6 = trim(c.getString(c.getColumnIndexOrThrow("remark6")));
            remark7 = trim(c.getString(c.getColumnIndexOrThrow("remark7")));
            remark8 = trim(c.getString(c.getColumnIndexOrThrow("remark8")));
            // 22 columns are read in all: 13 named fields plus remark1 to remark9.
            remark9 = trim(c.getString(c.getColumnIndexOrThrow("remark9")));
            // True only means all 22 columns were found. A SQL NULL comes back as null and trim
            // passes it through, so any field may still be null.
            return true;
        } catch (Exception e) {
            // Any exception counts as failure, including one from getString when the cursor is not
            // on a row.
            return false;
        }
    }

    /**
     * Null-preserving trim: "  12 " becomes "12", and null stays null instead of throwing
     * NullPointerException.
     */
    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
