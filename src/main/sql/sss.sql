-- Schema of the local database src/main/assets/sss.db, which CommonUtil.copyDatabase copies into
-- PathUtils.getDataDir(). Rebuild: python3 -c "import sqlite3;c=sqlite3.connect('src/main/assets/sss.db');c.executescript(open('src/main/sql/sss.sql').read())"
-- user_version 1: LoginActivity.initDatabase then opens DatabaseHelper with the file's own version
-- (saved "dbversion" defaults to 1), so neither onCreate nor onUpgrade runs and every table,
-- LSContExp and LSIntelligentize included, must already be here.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE LSCont (
    ContId varchar(255), Operator varchar(255), IsDone varchar(10),
    t1Location varchar(255), t2Location varchar(255), t3Location varchar(255), t4Location varchar(255), t5Location varchar(255),
    BusiNum varchar(255), MakeDate varchar(20), MakeTime varchar(40), ScanDate varchar(20), ScanTime varchar(20),
    FilePath varchar(255), ComCode varchar(20), RiskType varchar(255), State varchar(10),
    PolicyNo varchar(255), UpdateTime varchar(40), Remark varchar(255), PolicyLvCode varchar(20),
    Properson varchar(255), Channel varchar(20), BankCode varchar(40), BankName varchar(255), BankNetwork varchar(255),
    Operation varchar(20), RiskTypeDesc varchar(255), RiskName varchar(255), CmsEnv varchar(40), Flag varchar(10),
    StateFlag varchar(10), UserCode varchar(40), Type varchar(20), Url varchar(255), VideoStatus varchar(10),
    ZStatus varchar(10), DeviceInfo varchar(255), ProductIds varchar(255), ProductNames varchar(255),
    RecordType varchar(10), WorkType varchar(10), PracticeFlag varchar(10), VideoCount varchar(10),
    PersonName varchar(255), SyncFlag varchar(10),
    remark1 varchar(255), remark2 varchar(255), remark3 varchar(255), remark4 varchar(255), remark5 varchar(255),
    remark6 varchar(255), remark7 varchar(255), remark8 varchar(255), remark9 varchar(255)
);

CREATE TABLE LSAppnt (
    ContNo varchar(255), AppntNo varchar(255), Name varchar(255), Sex varchar(10), Age varchar(10),
    Birthday varchar(20), Address varchar(255), IDType varchar(20), IDNo varchar(40), LvCode varchar(20)
);

-- The insured's address is kept in RgtAddress and its grade (LvCode) in CreditGrade (InsuredRow).
CREATE TABLE LSInsured (
    GrpContNo varchar(255), ContNo varchar(255), InsuredNo varchar(255), PrtNo varchar(255), AppntNo varchar(255),
    ManageCom varchar(20), ExecuteCom varchar(20), FamilyID varchar(20), RelationToMainInsured varchar(10),
    RelationToAppnt varchar(10), AddressNo varchar(20), SequenceNo varchar(10), Name varchar(255),
    Appellation varchar(20), Sex varchar(10), Birthday varchar(20), Age varchar(10), IDType varchar(20),
    IDNo varchar(40), NativePlace varchar(20), Nationality varchar(20), RgtAddress varchar(255),
    Marriage varchar(10), MarriageDate varchar(20), Health varchar(10), Stature varchar(10),
    Avoirdupois varchar(10), Degree varchar(10), CreditGrade varchar(20), BankCode varchar(40),
    BankAccNo varchar(40), AccName varchar(255), JoinCompanyDate varchar(20), StartWorkDate varchar(20),
    Position varchar(20), Salary varchar(20), OccupationType varchar(10), OccupationCode varchar(20),
    WorkType varchar(20), PluralityType varchar(20), SmokeFlag varchar(10), ContPlanCode varchar(20),
    Operator varchar(40), MakeDate varchar(20), MakeTime varchar(20), ModifyDate varchar(20), ModifyTime varchar(20)
);

CREATE TABLE LSRecord (
    FileId varchar(255), ContId varchar(255), FilePath varchar(255), FileType varchar(20),
    OperationType varchar(20), RecordStartTiem varchar(40), RecordDuration varchar(20), FileName varchar(255),
    VodFileId varchar(255), SelectInfo varchar(255), SelectTimePoint varchar(40), IsLocal varchar(10),
    VodRequestCode varchar(255),
    remark1 varchar(255), remark2 varchar(255), remark3 varchar(255), remark4 varchar(255), remark5 varchar(255),
    remark6 varchar(255), remark7 varchar(255), remark8 varchar(255), remark9 varchar(255)
);

-- As DatabaseHelper.onUpgrade creates them.
CREATE TABLE LSContExp (
    ContId varchar(255), Organization varchar(255), IsOffsite varchar(255), IsEhome varchar(255),
    SelfInsure varchar(255), Channel varchar(255)
);

CREATE TABLE LSIntelligentize (
    id varchar(50) primary key not null, contid varchar(50), intellId varchar(50), intellFileId varchar(50),
    intellTypeparent varchar(100), intellTypeSub varchar(100), intellResult varchar(10),
    intellTypeString varchar(100), intellTypeStartTime varchar(100), intellTypeEndTime varchar(100)
);

CREATE TABLE LDCode (CodeType varchar(40), Code varchar(40));
INSERT INTO LDCode VALUES ('appVersion', '3.1.4');

CREATE TABLE LSCom (ComCode varchar(20), ComName varchar(255), ComType varchar(20));

CREATE TABLE LSOrganization (ComCode varchar(20), OrgCode varchar(40), OrgName varchar(255));

CREATE TABLE LDUser (
    UserID varchar(40), UserCode varchar(40), Account varchar(40), Name varchar(255), Password varchar(255),
    ComCode varchar(20), OrgCode varchar(40), AgentCode varchar(40), Sex varchar(10), Brithday varchar(20),
    IDNo varchar(40), PhoneNo varchar(20), CCIANo varchar(40), ISECDate varchar(20), ISECNo varchar(40),
    HeadImg varchar(255), Role varchar(20), MakeDate varchar(20), MakeTime varchar(20), ModifyDate varchar(20),
    ModifyTime varchar(20), State varchar(10), Channel varchar(20)
);
