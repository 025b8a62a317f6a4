/*
 * Represents one LSAppnt row on top of TableRow. The constructor gives the table name, the key
 * columns ContNo and AppntNo, and the full column list, and each getter or setter reads or writes
 * one column by name. query runs SQL and wraps each row in a new AppntInfo, collected into an
 * AppntSet.
 */
package unnamed;

import android.content.Context;


/**
 * LSAppnt 表（投保人）的一行及其读写，键为 ContNo、AppntNo
 */
public class AppntInfo extends TableRow {

    public AppntInfo() {
        // The column strings here must match those used in the accessors exactly.
        super("LSAppnt", new String[]{"ContNo", "AppntNo"},
                "ContNo", "AppntNo", "Name", "Sex", "Age", "Birthday", "Address", "IDType", "IDNo", "LvCode");
    }

    /**
     * The context is unused; this does the same as the no-argument constructor.
     */
    public AppntInfo(Context context) {
        this();
    }

    /** 按 ContNo 读出该行，ContNo 留在对象中 */
    public boolean load(String contNo) {
        // Only ContNo is set; AppntNo keeps whatever value the object already holds.
        setContNo(contNo);
        return load();
    }

    /** 执行查询语句，每行一个 AppntInfo */
    public AppntSet query(String sql) {
        AppntSet set = new AppntSet();
        // Rows are added in the order queryRows delivers them, so set.get(1) is the first.
        queryRows(sql, AppntInfo::new, set::add);
        return set;
    }

    public String getContNo() {
        return get("ContNo");
    }

    public void setContNo(String value) {
        set("ContNo", value);
    }

    public String getAppntNo() {
        return get("AppntNo");
    }

    public void setAppntNo(String value) {
        set("AppntNo", value);
    }

    public String getName() {
        return get("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getSex() {
        return get("Sex");
    }

    public void setSex(String value) {
        set("Sex", value);
    }

    public String getAge() {
        return get("Age");
    }

    public void setAge(String value) {
        set("Age", value);
    }

    public String getBirthday() {
        return get("Birthday");
    }

    public void setBirthday(String value) {
        set("Birthday", value);
    }

    public String getAddress() {
        return get("Address");
    }

    public void setAddress(String value) {
        set("Address", value);
    }

    /**
     * Maps to the column "IDType"; the method name is spelled differently from the column.
     */
    public String getIdType() {
        return get("IDType");
    }

    public void setIdType(String value) {
        set("IDType", value);
    }

    public String getIdNo() {
        return get("IDNo");
    }

    public void setIdNo(String value) {
        set("IDNo", value);
    }

    public String getLvCode() {
        return get("LvCode");
    }

    public void setLvCode(String value) {
        set("LvCode", value);
    }
}
