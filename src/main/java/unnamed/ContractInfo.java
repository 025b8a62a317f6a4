/*
 * Maps one LSCont row onto a TableRow whose only key column is ContId, and exposes its columns
 * through typed accessors that read and write through the inherited get and set by column name.
 * load fills the row for a given ContId. queryContList runs any SQL statement and wraps each
 * returned row in its own ContractInfo, collected into a ContResultSet. Some columns have only a
 * getter, some only a setter, and a few have neither, so those can be read or written only through
 * a query or through the inherited get and set.
 */
package unnamed;

import android.content.Context;


/**
 * LSCont 表（保单/合同）的一行及其读写，键为 ContId
 */
public class ContractInfo extends TableRow {

    public ContractInfo() {
        // The strings the accessors below pass to get and set must match the names in this list;
        // ContId is both the single key column and the first listed column.
        super("LSCont", new String[]{"ContId"},
                "ContId", "Operator", "IsDone", "BusiNum", "MakeDate", "MakeTime", "ScanDate", "ScanTime",
                "FilePath", "ComCode", "RiskType", "State", "PolicyNo", "UpdateTime", "Remark",
                "PolicyLvCode", "Properson", "Channel", "BankCode", "BankName", "BankNetwork", "Operation",
                "RiskTypeDesc", "RiskName", "CmsEnv", "Flag", "StateFlag", "UserCode", "Type", "Url",
                "VideoStatus", "ZStatus", "DeviceInfo", "ProductIds", "ProductNames", "RecordType", "PracticeFlag",
                "VideoCount", "PersonName", "SyncFlag");
    }

    /**
     * The Context is ignored, so this builds the same empty row as the no-argument constructor.
     */
    public ContractInfo(Context context) {
        this();
    }

    /** 按 ContId 读出该行，ContId 留在对象中 */
    public boolean load(String contId) {
        // The key is set first because the no-argument load is given nothing else to find the row
        // by; the ContId stays set even when load returns false.
        setContId(contId);
        return load();
    }

    /** 执行查询语句，每行一个 ContractInfo */
    public ContResultSet queryContList(String sql) {
        ContResultSet set = new ContResultSet();
        // Each result row gets a fresh ContractInfo from the constructor reference, and set::add
        // appends it, so the rows keep the order in which queryRows delivers them.
        queryRows(sql, ContractInfo::new, set::add);
        return set;
    }

    public String getContId() {
        return get("ContId");
    }

    public void setContId(String value) {
        set("ContId", value);
    }

    public String getOperator() {
        return get("Operator");
    }

    public void setOperator(String value) {
        set("Operator", value);
    }

    /**
     * The prepaid flag is stored in the IsDone column; both accessors use that column name.
     */
    public String getPrepaidFlag() {
        return get("IsDone");
    }

    public void setPrepaidFlag(String value) {
        set("IsDone", value);
    }

    public String getBusiNum() {
        return get("BusiNum");
    }

    public void setBusiNum(String value) {
        set("BusiNum", value);
    }

    /**
     * MakeDate, MakeTime, PolicyNo, RiskName, CmsEnv, StateFlag, UserCode, DeviceInfo, PersonName
     * and SyncFlag are only written here; no getter reads them back.
     */
    public void setMakeDate(String value) {
        set("MakeDate", value);
    }

    public void setMakeTime(String value) {
        set("MakeTime", value);
    }

    public String getScanDate() {
        return get("ScanDate");
    }

    public void setScanDate(String value) {
        set("ScanDate", value);
    }

    public String getScanTime() {
        return get("ScanTime");
    }

    public void setScanTime(String value) {
        set("ScanTime", value);
    }

    /**
     * FilePath, Url, VideoStatus, ZStatus, PracticeFlag and VideoCount have getters only, so their
     * values come from load or a query.
     */
    public String getFilePath() {
        return get("FilePath");
    }

    public String getComCode() {
        return get("ComCode");
    }

    public void setComCode(String value) {
        set("ComCode", value);
    }

    public String getRiskType() {
        return get("RiskType");
    }

    public void setRiskType(String value) {
        set("RiskType", value);
    }

    /**
     * Status maps to the State column, not to StateFlag, VideoStatus or ZStatus.
     */
    public String getStatus() {
        return get("State");
    }

    public void setStatus(String value) {
        set("State", value);
    }

    public void setPolicyNo(String value) {
        set("PolicyNo", value);
    }

    public String getUpdateTime() {
        return get("UpdateTime");
    }

    public void setUpdateTime(String value) {
        set("UpdateTime", value);
    }

    public String getRemark() {
        return get("Remark");
    }

    public void setRemark(String value) {
        set("Remark", value);
    }

    public String getPolicyLvCode() {
        return get("PolicyLvCode");
    }

    public void setPolicyLvCode(String value) {
        set("PolicyLvCode", value);
    }

    public String getProperson() {
        return get("Properson");
    }

    public void setProperson(String value) {
        set("Properson", value);
    }

    public String getChannel() {
        return get("Channel");
    }

    public void setChannel(String value) {
        set("Channel", value);
    }

    public String getBankCode() {
        return get("BankCode");
    }

    public void setBankCode(String value) {
        set("BankCode", value);
    }

    public String getBankName() {
        return get("BankName");
    }

    public void setBankName(String value) {
        set("BankName", value);
    }

    public String getBankNetwork() {
        return get("BankNetwork");
    }

    public void setBankNetwork(String value) {
        set("BankNetwork", value);
    }

    public String getOperation() {
        return get("Operation");
    }

    public void setOperation(String value) {
        set("Operation", value);
    }

    public String getRiskTypeDesc() {
        return get("RiskTypeDesc");
    }

    public void setRiskTypeDesc(String value) {
        set("RiskTypeDesc", value);
    }

    public void setRiskName(String value) {
        set("RiskName", value);
    }

    public void setCmsEnv(String value) {
        set("CmsEnv", value);
    }

    public String getFlag() {
        return get("Flag");
    }

    public void setFlag(String value) {
        set("Flag", value);
    }

    public void setStateFlag(String value) {
        set("StateFlag", value);
    }

    public void setUserCode(String value) {
        set("UserCode", value);
    }

    public String getType() {
        return get("Type");
    }

    public void setType(String value) {
        set("Type", value);
    }

    public String getUrl() {
        return get("Url");
    }

    public String getVideoStatus() {
        return get("VideoStatus");
    }

    public String getZStatus() {
        return get("ZStatus");
    }

    public void setDeviceInfo(String value) {
        set("DeviceInfo", value);
    }

    public String getPracticeFlag() {
        return get("PracticeFlag");
    }

    /**
     * The count comes back as the column's String value, so callers parse it themselves.
     */
    public String getVideoCount() {
        return get("VideoCount");
    }

    public void setPersonName(String value) {
        set("PersonName", value);
    }

    public void setSyncFlag(String value) {
        set("SyncFlag", value);
    }
}
