/*
 * Binds the LDUser table to TableRow with UserID and UserCode as keys; each getter or setter reads
 * or writes one column by name. getRecord and readFrom copy the user fields between this row and a
 * UserInfo2 object, so a user can be kept outside the database and put back. UserCode, Account and
 * Role are not part of that copy.
 */
package unnamed;

/**
 * 用户表 LDUser 的一行及其读写，键为 UserID、UserCode
 */
public class UserInfo extends TableRow {

    public UserInfo() {
        // The first array lists the keys. The varargs list every column, keys included, since
        // reads and writes go only through this list.
        super("LDUser", new String[]{"UserID", "UserCode"},
                "UserID", "UserCode", "Account", "Name", "Password", "ComCode", "OrgCode", "AgentCode",
                "Sex", "Brithday", "IDNo", "PhoneNo", "CCIANo", "ISECDate", "ISECNo", "HeadImg", "Role",
                "Channel");
    }

    /** 按 UserID 读出该用户，UserID 留在对象中 */
    public boolean load(String userId) {
        // UserID is set before load, so it becomes the lookup key. A UserCode set earlier also
        // constrains the lookup, and a null userId leaves no key set, so the first row of the
        // table is read.
        setUserId(userId);
        return load();
    }

    /** 当前用户的行对象（UserInfo2） */
    public UserInfo2 getRecord() {
        UserInfo2 r = new UserInfo2();
        r.setUserId(getUserId());
        r.setName(getName());
        r.setPassword(getPassword());
        r.setComCode(getComCode());
        r.setOrgCode(getOrgCode());
        r.setAgentCode(getAgentCode());
        r.setSex(getSex());
        // Reads the same column as getBirthday.
        r.setBirthday(get("Brithday"));
        r.setIdNo(getIdNo());
        r.setPhoneNo(getPhoneNo());
        r.setCciaNo(getCciaNo());
        r.setISecDate(getIsecDate());
        r.setISecNo(getIsecNo());
        r.setHeadImg(getHeadImg());
        r.setChannel(getChannel());
        return r;
    }

    /** 从保存的当前用户行对象取值 */
    public void readFrom(UserInfo2 r) {
        // A null record leaves every value as it was.
        if (r == null) {
            return;
        }
        // The setters change only the in-memory values; update or save is needed to write them to
        // the table.
        setUserId(r.getUserId());
        setName(r.getName());
        setPassword(r.getPassword());
        setComCode(r.getComCode());
        setOrgCode(r.getOrgCode());
        setAgentCode(r.getAgentCode());
        setSex(r.getSex());
        setBirthday(r.getBirthday());
        setIdNo(r.getIdNo());
        setPhoneNo(r.getPhoneNo());
        setCciaNo(r.getCciaNo());
        setIsecDate(r.getISecDate());
        setIsecNo(r.getISecNo());
        setHeadImg(r.getHeadImg());
        setChannel(r.getChannel());
    }

    /** 是否已有用户数据（UserID 非空） */
    public boolean isValid() {
        // The text "null" counts as valid here, although where() treats it as unset.
        return getUserId() != null && !getUserId().equals("");
    }

    /** 头像在磁盘缓存中的键：头像地址的 hashCode */
    public String getImageKey() {
        // A missing head image hashes the text "null", so every user without an image shares one
        // key; the key is the int in decimal and may be negative.
        return "" + String.valueOf(getHeadImg()).hashCode();
    }
    public String getUserId() {
        return get("UserID");
    }

    public void setUserId(String value) {
        set("UserID", value);
    }

    public void setUserCode(String value) {
        set("UserCode", value);
    }

    public void setAccount(String value) {
        set("Account", value);
    }

    public String getName() {
        return get("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getPassword() {
        return get("Password");
    }

    public void setPassword(String value) {
        set("Password", value);
    }

    public String getComCode() {
        return get("ComCode");
    }

    public void setComCode(String value) {
        set("ComCode", value);
    }

    public String getOrgCode() {
        return get("OrgCode");
    }

    public void setOrgCode(String value) {
        set("OrgCode", value);
    }

    public String getAgentCode() {
        return get("AgentCode");
    }

    public void setAgentCode(String value) {
        set("AgentCode", value);
    }

    public String getSex() {
        return get("Sex");
    }

    public void setSex(String value) {
        set("Sex", value);
    }

    public String getBirthday() {
        return get("Brithday");
    }

    public void setBirthday(String value) {
        set("Brithday", value);
    }

    public String getIdNo() {
        return get("IDNo");
    }

    public void setIdNo(String value) {
        set("IDNo", value);
    }

    public String getPhoneNo() {
        return get("PhoneNo");
    }

    public void setPhoneNo(String value) {
        set("PhoneNo", value);
    }

    public String getCciaNo() {
        return get("CCIANo");
    }

    public void setCciaNo(String value) {
        set("CCIANo", value);
    }

    public String getIsecDate() {
        return get("ISECDate");
    }

    public void setIsecDate(String value) {
        set("ISECDate", value);
    }

    public String getIsecNo() {
        return get("ISECNo");
    }

    public void setIsecNo(String value) {
        set("ISECNo", value);
    }

    public String getHeadImg() {
        return get("HeadImg");
    }

    public void setHeadImg(String value) {
        set("HeadImg", value);
    }

    public String getRole() {
        return get("Role");
    }

    public void setRole(String value) {
        set("Role", value);
    }

    public String getChannel() {
        return get("Channel");
    }

    public void setChannel(String value) {
        set("Channel", value);
    }
}
