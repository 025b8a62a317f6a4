/*
 * Holds one insured-person record as plain strings, filled from a database cursor by readRow or
 * one field at a time through setters, and read back through getters. readRow looks up each column
 * by name, trims the value and stores it in field order; a missing column ends the read with
 * false. Two accessor pairs are aliases: getAddress/setAddress share the rgtAddress field and
 * getLvCode/setLvCode share creditGrade, so writing through one name changes what the other
 * returns. The class is Serializable with a fixed serialVersionUID of 1.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

/**
 * LSInsured 表的一行（被保人）
 */
public class InsuredRow implements Record, Serializable {
    /**
     * Held at 1 so serialized instances can be read back only while the field set stays
     * compatible; changing fields carelessly breaks reading data that was serialized earlier.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Identifiers tying the insured to a group contract, contract, print number and applicant,
     * kept as text exactly as readRow or a setter stored them.
     */
    private String grpContNo;
    private String contNo;
    private String insuredNo;
    private String prtNo;
    private String appntNo;
    private String manageCom;
    private String executeCom;
    private String familyID;
    /**
     * Relationship codes, kept as strings; nothing here checks their values, so any text from the
     * table or a setter is accepted.
     */
    private String relationToMainInsured;
    private String relationToAppnt;
    private String addressNo;
    private String sequenceNo;
    /**
     * Personal data; age and birthday are separate strings, and nothing in this class keeps them
     * consistent with each other.
     */
    private String name;
    private String appellation;
    private String sex;
    private String birthday;
    private String age;
    private String idType;
    private String idNo;
    private String nativePlace;
    private String nationality;
    /**
     * Backs both getRgtAddress and getAddress; readRow fills it from the RgtAddress column.
     */
    private String rgtAddress;
    private String marriage;
    private String marriageDate;
    private String health;
    private String stature;
    private String avoirdupois;
    private String degree;
    /**
     * Backs both getCreditGrade and getLvCode; readRow fills it from the CreditGrade column.
     */
    private String creditGrade;
    /**
     * Bank details, read like every other column, with no format check.
     */
    private String bankCode;
    private String bankAccNo;
    private String accName;
    /**
     * Employment data, salary included, is held as text; callers must convert it themselves if
     * they need numbers.
     */
    private String joinCompanyDate;
    private String startWorkDate;
    private String position;
    private String salary;
    private String occupationType;
    private String occupationCode;
    private String workType;
    private String pluralityType;
    private String smokeFlag;
    private String contPlanCode;
    /**
     * The operator and the four make/modify fields hold whatever values they are given; only
     * readRow and the setters assign them.
     */
    private String operator;
    private String makeDate;
    private String makeTime;
    private String modifyDate;
    private String modifyTime;

    /**
     * The plain accessors below follow one pattern: each getter returns the field as last stored,
     * possibly null, and each setter stores its argument without trimming, unlike readRow.
     */
    public String getGrpContNo() {
        return grpContNo;
    }

    public void setGrpContNo(String grpContNo) {
        this.grpContNo = grpContNo;
    }

    public String getContNo() {
        return contNo;
    }

    public void setContNo(String contNo) {
        this.contNo = contNo;
    }

    public String getInsuredNo() {
        return insuredNo;
    }

    public void setInsuredNo(String insuredNo) {
        this.insuredNo = insuredNo;
    }

    public String getPrtNo() {
        return prtNo;
    }

    public void setPrtNo(String prtNo) {
        this.prtNo = prtNo;
    }

    public String getAppntNo() {
        return appntNo;
    }

    public void setAppntNo(String appntNo) {
        this.appntNo = appntNo;
    }

    public String getManageCom() {
        return manageCom;
    }

    public void setManageCom(String manageCom) {
        this.manageCom = manageCom;
    }

    public String getExecuteCom() {
        return executeCom;
    }

    public void setExecuteCom(String executeCom) {
        this.executeCom = executeCom;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public String getRelationToMainInsured() {
        return relationToMainInsured;
    }

    public void setRelationToMainInsured(String relationToMainInsured) {
        this.relationToMainInsured = relationToMainInsured;
    }

    public String getRelationToAppnt() {
        return relationToAppnt;
    }

    public void setRelationToAppnt(String relationToAppnt) {
        this.relationToAppnt = relationToAppnt;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Named IDType/IDNo with capitals, like the column names, while the fields behind them are
     * idType and idNo.
     */
    public String getIDType() {
        return idType;
    }

    public void setIDType(String idType) {
        this.idType = idType;
    }

    public String getIDNo() {
        return idNo;
    }

    public void setIDNo(String idNo) {
        this.idNo = idNo;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getRgtAddress() {
        return rgtAddress;
    }

    /**
     * Writes the same field as setAddress, so a later call to either one replaces the value that
     * both getters return.
     */
    public void setRgtAddress(String rgtAddress) {
        this.rgtAddress = rgtAddress;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getMarriageDate() {
        return marriageDate;
    }

    public void setMarriageDate(String marriageDate) {
        this.marriageDate = marriageDate;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getAvoirdupois() {
        return avoirdupois;
    }

    public void setAvoirdupois(String avoirdupois) {
        this.avoirdupois = avoirdupois;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getCreditGrade() {
        return creditGrade;
    }

    /**
     * Writes the same field as setLvCode: setCreditGrade("A") followed by getLvCode() returns "A".
     */
    public void setCreditGrade(String creditGrade) {
        this.creditGrade = creditGrade;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankAccNo() {
        return bankAccNo;
    }

    public void setBankAccNo(String bankAccNo) {
        this.bankAccNo = bankAccNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getJoinCompanyDate() {
        return joinCompanyDate;
    }

    public void setJoinCompanyDate(String joinCompanyDate) {
        this.joinCompanyDate = joinCompanyDate;
    }

    public String getStartWorkDate() {
        return startWorkDate;
    }

    public void setStartWorkDate(String startWorkDate) {
        this.startWorkDate = startWorkDate;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(String occupationType) {
        this.occupationType = occupationType;
    }

    public String getOccupationCode() {
        return occupationCode;
    }

    public void setOccupationCode(String occupationCode) {
        this.occupationCode = occupationCode;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getPluralityType() {
        return pluralityType;
    }

    public void setPluralityType(String pluralityType) {
        this.pluralityType = pluralityType;
    }

    public String getSmokeFlag() {
        return smokeFlag;
    }

    public void setSmokeFlag(String smokeFlag) {
        this.smokeFlag = smokeFlag;
    }

    public String getContPlanCode() {
        return contPlanCode;
    }

    public void setContPlanCode(String contPlanCode) {
        this.contPlanCode = contPlanCode;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public void setMakeDate(String makeDate) {
        this.makeDate = makeDate;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /** 地址存于 RgtAddress 列 */
    public String getAddress() {
        // Returns rgtAddress; there is no separate address field, so this yields the RgtAddress
        // value that readRow read.
        return rgtAddress;
    }

    public void setAddress(String address) {
        // Overwrites rgtAddress, so getRgtAddress returns the new value as well.
        this.rgtAddress = address;
    }

    /** 等级（LvCode）存于 CreditGrade 列 */
    public String getLvCode() {
        // Returns creditGrade; there is no separate level field, so this yields the CreditGrade
        // column that readRow read.
        return creditGrade;
    }

    public void setLvCode(String lvCode) {
        // Overwrites creditGrade, so getCreditGrade changes too.
        this.creditGrade = lvCode;
    }

    /**
     * Reads every column of the current cursor row, trimmed; false if a column is missing.
     */
    public boolean readRow(Cursor c, int n) {
        // All lookups share one try block, so a missing column throws from getColumnIndexOrThrow
        // and skips every assignment after it.
        try {
            // Columns are read in field order: if MakeDate is absent, every field up to operator
            // already holds the new row, while makeDate and the fields after it keep their
            // previous values.
            grpContNo = trim(c.getString(c.getColumnIndexOrThrow("GrpContNo")));
            // Each value passes through trim, so a stored " 001 " comes back as "001".
            contNo = trim(c.getString(c.getColumnIndexOrThrow("ContNo")));
            insuredNo = trim(c.getString(c.getColumnIndexOrThrow("InsuredNo")));
            prtNo = trim(c.getString(c.getColumnIndexOrThrow("PrtNo")));
            appntNo = trim(c.getString(c.getColumnIndexOrThrow("AppntNo")));
            manageCom = trim(c.getString(c.getColumnIndexOrThrow("ManageCom")));
            executeCom = trim(c.getString(c.getColumnIndexOrThrow("ExecuteCom")));
            familyID = trim(c.getString(c.getColumnIndexOrThrow("FamilyID")));
            relationToMainInsured = trim(c.getString(c.getColumnIndexOrThrow("RelationToMainInsured")));
            relationToAppnt = trim(c.getString(c.getColumnIndexOrThrow("RelationToAppnt")));
            // AddressNo is a column of its own, apart from RgtAddress; getAddress does not read
            // it.
            addressNo = trim(c.getString(c.getColumnIndexOrThrow("AddressNo")));
            sequenceNo = trim(c.getString(c.getColumnIndexOrThrow("SequenceNo")));
            name = trim(c.getString(c.getColumnIndexOrThrow("Name")));
            appellation = trim(c.getString(c.getColumnIndexOrThrow("Appellation")));
            sex = trim(c.getString(c.getColumnIndexOrThrow("Sex")));
            birthday = trim(c.getString(c.getColumnIndexOrThrow("Birthday")));
            age = trim(c.getString(c.getColumnIndexOrThrow("Age")));
            // The IDType and IDNo columns fill the fields behind getIDType and getIDNo.
            idType = trim(c.getString(c.getColumnIndexOrThrow("IDType")));
            idNo = trim(c.getString(c.getColumnIndexOrThrow("IDNo")));
            nativePlace = trim(c.getString(c.getColumnIndexOrThrow("NativePlace")));
            nationality = trim(c.getString(c.getColumnIndexOrThrow("Nationality")));
            // This is also the value getAddress returns.
            rgtAddress = trim(c.getString(c.getColumnIndexOrThrow("RgtAddress")));
            marriage = trim(c.getString(c.getColumnIndexOrThrow("Marriage")));
            marriageDate = trim(c.getString(c.getColumnIndexOrThrow("MarriageDate")));
            health = trim(c.getString(c.getColumnIndexOrThrow("Health")));
            stature = trim(c.getString(c.getColumnIndexOrThrow("Stature")));
            avoirdupois = trim(c.getString(c.getColumnIndexOrThrow("Avoirdupois")));
            degree = trim(c.getString(c.getColumnIndexOrThrow("Degree")));
            // This is also the value getLvCode returns.
            creditGrade = trim(c.getString(c.getColumnIndexOrThrow("CreditGrade")));
            bankCode = trim(c.getString(c.getColumnIndexOrThrow("BankCode")));
            bankAccNo = trim(c.getString(c.getColumnIndexOrThrow("BankAccNo")));
            accName = trim(c.getString(c.getColumnIndexOrThrow("AccName")));
            joinCompanyDate = trim(c.getString(c.getColumnIndexOrThrow("JoinCompanyDate")));
            startWorkDate = trim(c.getString(c.getColumnIndexOrThrow("StartWorkDate")));
            position = trim(c.getString(c.getColumnIndexOrThrow("Position")));
            salary = trim(c.getString(c.getColumnIndexOrThrow("Salary")));
            occupationType = trim(c.getString(c.getColumnIndexOrThrow("OccupationType")));
            occupationCode = trim(c.getString(c.getColumnIndexOrThrow("OccupationCode")));
            workType = trim(c.getString(c.getColumnIndexOrThrow("WorkType")));
            pluralityType = trim(c.getString(c.getColumnIndexOrThrow("PluralityType")));
            smokeFlag = trim(c.getString(c.getColumnIndexOrThrow("SmokeFlag")));
            contPlanCode = trim(c.getString(c.getColumnIndexOrThrow("ContPlanCode")));
            // Operator through ModifyTime come last, so these are the fields most often left stale
            // when an earlier column is missing.
            operator = trim(c.getString(c.getColumnIndexOrThrow("Operator")));
            makeDate = trim(c.getString(c.getColumnIndexOrThrow("MakeDate")));
            makeTime = trim(c.getString(c.getColumnIndexOrThrow("MakeTime")));
            modifyDate = trim(c.getString(c.getColumnIndexOrThrow("ModifyDate")));
            // Reaching the return means all 47 fields came from the current cursor row.
            modifyTime = trim(c.getString(c.getColumnIndexOrThrow("ModifyTime")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes a null from getString through as null instead of calling trim on it; otherwise
     * String.trim strips leading and trailing characters up to the space.
     */
    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
