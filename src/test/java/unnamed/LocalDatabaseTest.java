package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.sylarix.cs.common.app.App;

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

    @Before
    public void copyShippedDatabase() throws Exception {
        File db = new File(tmp.getRoot(), "sss.db");
        Files.copy(new File("src/main/assets/sss.db").toPath(), db.toPath());
        path = db.getPath();
    }

    private void open(int version) {
        App.setDatabase(new DatabaseHelper(RuntimeEnvironment.getApplication(), path, null, version).getWritableDatabase());
    }

    @Test
    public void shippedVersionOpensAsIsAndUpgradeKeepsTables() {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(1, raw.getVersion());
        raw.close();
        open(1);
        CodeDao code = new CodeDao();
        code.setCodeType("appVersion");
        assertTrue(code.checkCodeExists());
        assertEquals("3.1.4", code.getCode());
        App.getDatabase().close();
        open(2);
        assertEquals(2, App.getDatabase().getVersion());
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
        read.setContNo("C1");
        assertTrue(read.find());
        assertEquals("北京", read.getAddress());
        assertEquals("V2", read.getLvCode());
    }

    @Test
    public void loadByKeyKeepsKeyForInsertAndRecordKeepsStartTime() {
        open(1);
        ContractInfo cont = new ContractInfo();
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
        assertTrue(read.hasRecord());
        assertEquals("10:00:00", read.getRecordStartTime());
    }
}
