/*
 * Holds the display details of a policyholder or insured person. Every field is a plain string
 * with accessors.
 */
package unnamed;

/**
 * 投保人/被保人的展示信息
 */
public class PersonInfo {
    private String name;
    private String sex;
    /**
     * birthday is stored as text, not a date, so any parsing or age calculation is left to
     * callers.
     */
    private String birthday;
    private String idType;
    private String idNo;
    private String address;
    private String lvCode;
    /**
     * picPath is a path stored as text; nothing here checks that the file exists.
     */
    private String picPath;

    public String getName() {
        return name;
    }

    /**
     * Setters store values as given, with no trimming, validation or null checks.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLvCode(String lvCode) {
        this.lvCode = lvCode;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
