/*
 * Data holder used for two kinds of list rows. One kind is a recording file entry with ids, name,
 * path, contract id, and local and selected flags. The other is a script item with word id, title,
 * content, order, read marker, and checked and recorded flags. Every field is public with a plain
 * getter and setter; the flags start false and the strings start null.
 */
package unnamed;

/**
 * 录音文件列表项
 */
public class MessageItem {
    public String fileId;		// 录音文件Id
    public String vodFileId;		// vod录音文件Id
    public String fileName;		// 录音文件名称
    public String filePath;		// 录音文件存放文件路径
    public String contId;      // 合同编号ID
    public boolean local = false;      // 是否本地
    public boolean selected = false;   // 是否被选


    public String getFileId(){
        return fileId;
    }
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
    public boolean isLocal() {
        return local;
    }
    public boolean isSelected() {
        return selected;
    }

    public  void    setLocal(boolean local){
        this.local  =   local;
    }
    public  void    setFileId(String fileId){
        this.fileId = fileId;
    }
    public  void    setVodFileId(String vodFileId){
        this.vodFileId = vodFileId;
    }
    public  void    setFileName(String fileName){
        this.fileName = fileName;
    }
    public  void    setSelected(boolean selected){
        this.selected = selected;
    }

    public  void    setFilePath(String filePath){
        this.filePath = filePath;
    }
    public void setContId(String contId){this.contId = contId; }

    // 话术条目
    public String wordId;
    public String title;
    public String content;
    /**
     * order and isRead are held as strings, so any numeric ordering or yes/no test on them is left
     * to the caller.
     */
    public String order;
    public String isRead;
    /**
     * checked and recorded are separate from the selected and local flags above, so setting one
     * group never changes the other.
     */
    public boolean checked = false;
    public boolean recorded = false;

    public String getWordId() { return wordId; }
    public void setWordId(String wordId) { this.wordId = wordId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getOrder() { return order; }
    public void setOrder(String order) { this.order = order; }
    public String getIsRead() { return isRead; }
    public void setIsRead(String isRead) { this.isRead = isRead; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isRecorded() { return recorded; }
    public void setRecorded(boolean recorded) { this.recorded = recorded; }
}
