/*
 * Runs the DAOs against a fresh copy of the asset database for each test. The copy is installed as
 * App's database through DatabaseHelper at a chosen version. The tests check that the asset is at
 * version 1 and that opening it at version 2 raises the version and leaves tables usable. They
 * also check that rows written through InsuredDao, ContractInfo and DbHelper read back, and that a
 * policy saved by PolicySaver is read back by PolicyDataHelper under AppState.contId.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sylarix.cs.common.app.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The shipped sss.db opened as LoginActivity.initDatabase opens it, used through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String path;

    /**
     * A new copy for each test keeps one test's inserts and version upgrade from reaching another
     * test or the asset file.
     */
    @Before
    public void copyShippedDatabase() throws Exception {
        File db = new File(tmp.getRoot(), "sss.db");
        Files.copy(new File("src/main/assets/sss.db").toPath(), db.toPath());
        path = db.getPath();
    }

    /**
     * Each call replaces the database that App hands to the DAOs. When a test reopens at another
     * version, it closes the old database first.
     */
    private void open(int version) {
        App.setDatabase(new DatabaseHelper(RuntimeEnvironment.getApplication(), path, null, version).getWritableDatabase());
    }

    @Test
    public void shippedVersionOpensAsIsAndUpgradeKeepsTables() {
        // The file is read raw before the helper opens it, so the version seen is the asset's own
        // and not one set by an upgrade.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(1, raw.getVersion());
        raw.close();
        open(1);
        CodeDao code = new CodeDao();
        code.setCodeType("appVersion");
        assertTrue(code.checkCodeExists());
        assertEquals("3.1.4", code.getCode());
        // Closing here lets the same file be opened again at version 2; the version check that
        // follows shows the helper raised it.
        App.getDatabase().close();
        open(2);
        assertEquals(2, App.getDatabase().getVersion());
        // An insert into LSIntelligentize after the upgrade shows that the table still exists and
        // accepts rows.
        assertTrue(new SqlQueryHelper().execute("insert into LSIntelligentize (id) values ('1')"));
    }

    @Test
    public void insuredKeepsAddressAndGrade() {
        open(1);
        InsuredDao dao = new InsuredDao();
        dao.setContNo("C1");
        dao.setInsuredNo("I1");
        dao.setAddress("北京");
        dao.setLvCode("V2");
        dao.setAge("30");
        dao.insert();
        InsuredDao read = new InsuredDao();
        // Only contNo is set on the reading DAO, so find() must locate the row by that number and
        // fill in the other fields.
        read.setContNo("C1");
        assertTrue(read.find());
        assertEquals("北京", read.getAddress());
        assertEquals("V2", read.getLvCode());
    }

    @Test
    public void loadByKeyKeepsKeyForInsertAndRecordKeepsStartTime() {
        open(1);
        ContractInfo cont = new ContractInfo();
        // load fails on the empty table but keeps K1 as the key. The following insert therefore
        // writes the row under K1 without the key being set again, as the later load("K1") shows.
        assertFalse(cont.load("K1"));
        cont.setType("0");
        assertTrue(cont.insert());
        assertTrue(new ContractInfo().load("K1"));
        DbHelper record = new DbHelper();
        record.setFileId("F1");
        record.setRecordStartTime("10:00:00");
        record.insertRecord();
        DbHelper read = new DbHelper();
        read.setFileId("F1");
        // hasRecord looks the row up by file id and fills the fields, which is how the start time
        // written above is read back.
        assertTrue(read.hasRecord());
        assertEquals("10:00:00", read.getRecordStartTime());
    }

    @Test
    public void savedPolicyReadsBackThroughPolicyDataHelper() throws Exception {
        open(1);
        // The payload has the shape data.cont with nested appnt and insured objects. The checks
        // below read the saved contract under AppState.contId, so savePolicy must leave the new
        // contract's key there.
        JSONObject cont = new JSONObject().put("busiNum", "1234567890123456").put("comCode", "24001")
                .put("riskType", "R1").put("scanDate", "2026-01-01").put("scanTime", "10:00:00").put("riskName", "险种")
                .put("appnt", new JSONObject().put("name", "张三").put("sex", "0").put("birthday", "1990-01-01")
                        .put("idType", "0").put("idNo", "110105199001010011").put("address", "北京"))
                .put("insured", new JSONObject().put("name", "李四").put("sex", "1").put("birthday", "1992-02-02")
                        .put("idType", "0").put("idNo", "110105199202020022").put("address", "上海").put("lvCode", "V1"));
        PolicySaver.savePolicy(RuntimeEnvironment.getApplication(), new JSONObject().put("data", new JSONObject().put("cont", cont)));
        ContractInfo saved = new ContractInfo();
        assertTrue(saved.load(AppState.contId));
        assertEquals("1234567890123456", saved.getBusiNum());
        PolicyDataHelper helper = new PolicyDataHelper(RuntimeEnvironment.getApplication());
        assertEquals("张三", helper.buildAppntInfo(AppState.contId).getName());
        PersonInfo insured = helper.buildInsuredInfo(AppState.contId);
        assertEquals("李四", insured.getName());
        assertEquals("110105199202020022", insured.getIdNo());
    }
}
