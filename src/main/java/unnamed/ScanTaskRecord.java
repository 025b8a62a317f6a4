/*
 * Holds one row of the scan task table as strings and moves it between a database cursor and code.
 * loadFromCursor fills every field by column name, and equals compares all 25 string fields.
 * hashCode uses contId alone, and clone gives the copy its own extras object. Apart from extras,
 * the record keeps no state beyond these fields.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 扫描任务表
 */
public class ScanTaskRecord implements Record,Cloneable, Serializable {

    /**
     * Read from column ContId. It is the only field in hashCode and the first one compared by
     * equals, so records with different contId never match.
     */
    public String contId;

    /**
     * Read from column Operator. Like every field here, it is null when the cell is null and
     * trimmed otherwise.
     */
    public String operator;

    /**
     * Stored as text rather than a boolean, so equals compares the exact string; for example, "1"
     * and "Y" differ.
     */
    public String isDone;

    /**
     * The columns for t1Location to t5Location and remark1 to remark9 use the exact field names,
     * while the other columns start with a capital, as in ContId.
     */
    public String t1Location;

    public String t2Location;

    public String t3Location;

    public String t4Location;

    public String t5Location;

    public String busiNum;

    /**
     * makeDate, scanDate and scanTime are plain strings with no parsing or format check, so equals
     * compares them as text.
     */
    public String makeDate;

    public String scanDate;

    public String scanTime;

    public String filePath;

    /**
     * Read from column ComCode; it is trimmed on load but stored untrimmed when set through
     * setComCode.
     */
    public String comCode;

    public String riskType;

    public String state;

    /**
     * Nine generic remark slots, each loaded from the column of the same name and each part of
     * equals.
     */
    public String remark1;

    public String remark2;

    public String remark3;

    public String remark4;

    public String remark5;

    public String remark6;

    public String remark7;

    public String remark8;

    public String remark9;

    /**
     * Not loaded from the cursor and ignored by equals and hashCode. clone replaces it with its
     * own clone, so a copy does not hold the same reference.
     */
    public ErrorHandler extras = new ErrorHandler();

    /**
     * Pinned explicitly so the serialization id does not depend on a computed default.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Setters store values as given, without the trim that loadFromCursor applies. For example, "
     * ab" set here and "ab" loaded from a cursor compare unequal.
     */
    public void setComCode(String comCode) {
        this.comCode = comCode;
    }

    /**
     * Changing contId changes hashCode, so set it before the record is used as a key in a
     * hash-based set or map.
     */
    public void setContId(String contId) {
        this.contId = contId;
    }

    public void setIsDone(String isDone) {
        this.isDone = isDone;
    }

    public void setMakeDate(String makeDate) {
        this.makeDate = makeDate;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Reads the cursor's current row without moving the cursor, looking up each column by name. A
     * null cell leaves the field null, and any other value is trimmed. Any exception stops the
     * load and returns false, which leaves fields assigned before the failure updated and the rest
     * unchanged.
     */
    public boolean loadFromCursor(Cursor c, int index) {
        try {
            // Each column is read twice, once for the null test and once for the value; for
            // example, "  C001 " is stored as "C001".
            if (c.getString(c.getColumnIndex("ContId")) == null)
                this.contId = null;
            else
                this.contId = c.getString(c.getColumnIndex("ContId")).trim();
            if (c.getString(c.getColumnIndex("Operator")) == null)
                this.operator = null;
            else
                this.operator = c.getString(c.getColumnIndex("Operator"))
                        .trim();
            if (c.getString(c.getColumnIndex("IsDone")) == null)
                this.isDone = null;
            else
                this.isDone = c.getString(c.getColumnIndex("IsDone")).trim();
            if (c.getString(c.getColumnIndex("t1Location")) == null)
                this.t1Location = null;
            else
                this.t1Location = c.getString(c.getColumnIndex("t1Location"))
                        .trim();
            if (c.getString(c.getColumnIndex("t2Location")) == null)
                this.t2Location = null;
            else
                this.t2Location = c.getString(c.getColumnIndex("t2Location"))
                        .trim();
            if (c.getString(c.getColumnIndex("t3Location")) == null)
                this.t3Location = null;
            else
                this.t3Location = c.getString(c.getColumnIndex("t3Location"))
                        .trim();
            if (c.getString(c.getColumnIndex("t4Location")) == null)
                this.t4Location = null;
            else
                this.t4Location = c.getString(c.getColumnIndex("t4Location"))
                        .trim();
            if (c.getString(c.getColumnIndex("t5Location")) == null)
                this.t5Location = null;
            else
                this.t5Location = c.getString(c.getColumnIndex("t5Location"))
                        .trim();
            // If this column throws, contId through t5Location keep their newly loaded values
            // while the later fields keep their old ones.
            if (c.getString(c.getColumnIndex("BusiNum")) == null)
                this.busiNum = null;
            else
                this.busiNum = c.getString(c.getColumnIndex("BusiNum")).trim();
            if (c.getString(c.getColumnIndex("MakeDate")) == null)
                this.makeDate = null;
            else
                this.makeDate = c.getString(c.getColumnIndex("MakeDate"))
                        .trim();
            if (c.getString(c.getColumnIndex("ScanDate")) == null)
                this.scanDate = null;
            else
                this.scanDate = c.getString(c.getColumnIndex("ScanDate"))
                        .trim();
            if (c.getString(c.getColumnIndex("ScanTime")) == null)
                this.scanTime = null;
            else
                this.scanTime = c.getString(c.getColumnIndex("ScanTime"))
                        .trim();
            if (c.getString(c.getColumnIndex("FilePath")) == null)
                this.filePath = null;
            else
                this.filePath = c.getString(c.getColumnIndex("FilePath"))
                        .trim();
            if (c.getString(c.getColumnIndex("ComCode")) == null)
                this.comCode = null;
            else
                this.comCode = c.getString(c.getColumnIndex("ComCode")).trim();
            if (c.getString(c.getColumnIndex("RiskType")) == null)
                this.riskType = null;
            else
                this.riskType = c.getString(c.getColumnIndex("RiskType"))
                        .trim();
            if (c.getString(c.getColumnIndex("State")) == null)
                this.state = null;
            else
                this.state = c.getString(c.getColumnIndex("State"))
                        .trim();
            // The remark columns are read last, so a failure anywhere earlier leaves all nine
            // unchanged.
            if (c.getString(c.getColumnIndex("remark1")) == null)
                this.remark1 = null;
            else
                this.remark1 = c.getString(c.getColumnIndex("remark1")).trim();
            if (c.getString(c.getColumnIndex("remark2")) == null)
                this.remark2 = null;
            else
                this.remark2 = c.getString(c.getColumnIndex("remark2")).trim();
            if (c.getString(c.getColumnIndex("remark3")) == null)
                this.remark3 = null;
            else
                this.remark3 = c.getString(c.getColumnIndex("remark3")).trim();
            if (c.getString(c.getColumnIndex("remark4")) == null)
                this.remark4 = null;
            else
                this.remark4 = c.getString(c.getColumnIndex("remark4")).trim();
            if (c.getString(c.getColumnIndex("remark5")) == null)
                this.remark5 = null;
            else
                this.remark5 = c.getString(c.getColumnIndex("remark5")).trim();
            if (c.getString(c.getColumnIndex("remark6")) == null)
                this.remark6 = null;
            else
                this.remark6 = c.getString(c.getColumnIndex("remark6")).trim();
            if (c.getString(c.getColumnIndex("remark7")) == null)
                this.remark7 = null;
            else
                this.remark7 = c.getString(c.getColumnIndex("remark7")).trim();
            if (c.getString(c.getColumnIndex("remark8")) == null)
                this.remark8 = null;
            else
                this.remark8 = c.getString(c.getColumnIndex("remark8")).trim();
            if (c.getString(c.getColumnIndex("remark9")) == null)
                this.remark9 = null;
            else
                this.remark9 = c.getString(c.getColumnIndex("remark9")).trim();
        } catch (Exception expt) {
            return false;
        }
        return true;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    public void setRemark4(String remark4) {
        this.remark4 = remark4;
    }

    public void setRemark5(String remark5) {
        this.remark5 = remark5;
    }

    public void setRemark6(String remark6) {
        this.remark6 = remark6;
    }

    public void setRemark7(String remark7) {
        this.remark7 = remark7;
    }

    public void setRemark8(String remark8) {
        this.remark8 = remark8;
    }

    public void setRemark9(String remark9) {
        this.remark9 = remark9;
    }

    public void setT1Location(String t1Location) {
        this.t1Location = t1Location;
    }

    public void setT2Location(String t2Location) {
        this.t2Location = t2Location;
    }

    /**
     * Getters return the fields directly, and equals reads the other record through them.
     */
    public String getBusiNum() {
        return this.busiNum;
    }

    public String getComCode() {
        return this.comCode;
    }

    public String getContId() {
        return this.contId;
    }

    /**
     * super.clone copies every field reference, and the strings can be shared because they are
     * immutable. extras gets its own clone, and a CloneNotSupportedException from it propagates.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ScanTaskRecord o = (ScanTaskRecord) super.clone();
        o.extras = (ErrorHandler) this.extras.clone();
        return o;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getIsDone() {
        return this.isDone;
    }

    /**
     * Uses contId alone, which stays consistent with equals because equal records share the same
     * contId. Every record with a null contId hashes to 0.
     */
    @Override
    public int hashCode() {
        return contId == null ? 0 : contId.hashCode();
    }

    /**
     * Requires exactly the same class, so a subclass instance never equals a ScanTaskRecord.
     * Fields are compared with TextUtils.equals, which treats two nulls as equal, and the first
     * mismatch returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScanTaskRecord other = (ScanTaskRecord) obj;
        if (!TextUtils.equals(this.contId, other.getContId())) {
            return false;
        }
        if (!TextUtils.equals(this.operator, other.getOperator())) {
            return false;
        }
        if (!TextUtils.equals(this.isDone, other.getIsDone())) {
            return false;
        }
        if (!TextUtils.equals(this.t1Location, other.getT1Location())) {
            return false;
        }
        if (!TextUtils.equals(this.t2Location, other.getT2Location())) {
            return false;
        }
        if (!TextUtils.equals(this.t3Location, other.getT3Location())) {
            return false;
        }
        if (!TextUtils.equals(this.t4Location, other.getT4Location())) {
            return false;
        }
        if (!TextUtils.equals(this.t5Location, other.getT5Location())) {
            return false;
        }
        if (!TextUtils.equals(this.busiNum, other.getBusiNum())) {
            return false;
        }
        if (!TextUtils.equals(this.makeDate, other.getMakeDate())) {
            return false;
        }
        if (!TextUtils.equals(this.scanDate, other.getScanDate())) {
            return false;
        }
        if (!TextUtils.equals(this.scanTime, other.getScanTime())) {
            return false;
        }
        if (!TextUtils.equals(this.filePath, other.getFilePath())) {
            return false;
        }
        if (!TextUtils.equals(this.comCode, other.getComCode())) {
            return false;
        }
        if (!TextUtils.equals(this.riskType, other.getRiskType())) {
            return false;
        }
        if (!TextUtils.equals(this.state, other.getState())) {
            return false;
        }
        if (!TextUtils.equals(this.remark1, other.getRemark1())) {
            return false;
        }
        if (!TextUtils.equals(this.remark2, other.getRemark2())) {
            return false;
        }
        if (!TextUtils.equals(this.remark3, other.getRemark3())) {
            return false;
        }
        if (!TextUtils.equals(this.remark4, other.getRemark4())) {
            return false;
        }
        if (!TextUtils.equals(this.remark5, other.getRemark5())) {
            return false;
        }
        if (!TextUtils.equals(this.remark6, other.getRemark6())) {
            return false;
        }
        if (!TextUtils.equals(this.remark7, other.getRemark7())) {
            return false;
        }
        if (!TextUtils.equals(this.remark8, other.getRemark8())) {
            return false;
        }
        if (!TextUtils.equals(this.remark9, other.getRemark9())) {
            return false;
        }
        return true;
    }

    public String getMakeDate() {
        return this.makeDate;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getRiskType() {
        return this.riskType;
    }

    public String getScanDate() {
        return this.scanDate;
    }

    public String getScanTime() {
        return this.scanTime;
    }

    public String getState() {
        return this.state;
    }

    public String getRemark1() {
        return this.remark1;
    }

    public String getRemark2() {
        return this.remark2;
    }

    public String getRemark3() {
        return this.remark3;
    }

    public String getRemark4() {
        return this.remark4;
    }

    public String getRemark5() {
        return this.remark5;
    }

    public String getRemark6() {
        return this.remark6;
    }

    public String getRemark7() {
        return this.remark7;
    }

    public String getRemark8() {
        return this.remark8;
    }

    public String getRemark9() {
        return this.remark9;
    }

    public String getT1Location() {
        return this.t1Location;
    }

    public String getT2Location() {
        return this.t2Location;
    }

    public String getT3Location() {
        return this.t3Location;
    }

    public String getT4Location() {
        return this.t4Location;
    }

    public String getT5Location() {
        return this.t5Location;
    }

    /**
     * Like the other setters except setContId, this changes equality but not hashCode, since only
     * contId feeds the hash.
     */
    public void setBusiNum(String busiNum) {
        this.busiNum = busiNum;
    }
}
