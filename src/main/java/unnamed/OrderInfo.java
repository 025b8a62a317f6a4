/*
 * Holds one completed policy record returned by the server. Every field is a string with plain
 * accessors.
 */
package unnamed;

/**
 * 服务器返回的已完成保单
 */
public class OrderInfo {
    private String contId;
    private String busiNum;
    /**
     * makeDate is kept as text, not a parsed date, so any ordering or formatting is left to
     * callers.
     */
    private String makeDate;
    private String stateName;
    private String state;
    private String url;
    private String videoDeleteFlag;
    private String deleteFlag;
    private String operation;
    /**
     * count is text as well; callers must parse it before doing arithmetic.
     */
    private String count;
    private String personName;

    public String getContId() {
        return contId;
    }

    /**
     * Setters store values unchanged, with no null checks, trimming or validation, so a getter
     * returns whatever was set, null included.
     */
    public void setContId(String contId) {
        this.contId = contId;
    }

    public String getBusiNum() {
        return busiNum;
    }

    public void setBusiNum(String busiNum) {
        this.busiNum = busiNum;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public String getStateName() {
        return stateName;
    }

    public void setMakeDate(String makeDate) {
        this.makeDate = makeDate;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoDeleteFlag() {
        return videoDeleteFlag;
    }

    public void setVideoDeleteFlag(String videoDeleteFlag) {
        this.videoDeleteFlag = videoDeleteFlag;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPersonName() {
        return personName;
    }
}
