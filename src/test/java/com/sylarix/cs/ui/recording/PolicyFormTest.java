package com.sylarix.cs.ui.recording;

import static com.sylarix.cs.ui.recording.PolicyFlow.*;
import static org.junit.Assert.*;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import unnamed.AppState;
import unnamed.SqlQueryHelper;

/** The policy form's jobs, from a logged-in agent's "new policy". */
@RunWith(RobolectricTestRunner.class)
public class PolicyFormTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private RecogniseRecordeActivity a;

    @Before
    public void start() throws Exception {
        server = login(tmp.getRoot());
        a = open("");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void applicantIsCheckedPhotographedAndSaved() throws Exception {
        click(a, R.id.btn_save_appnt);
        assertEquals("请完善投保人信息", toast());
        person(a, false, "110105194912310021");
        click(a, R.id.btn_save_appnt);
        assertEquals("证件号码不正确！请检查证件中的出生日期、性别是否与输入相符", toast());
        type(a, R.id.tv_idNum, ID);
        click(a, R.id.btn_save_appnt);
        assertEquals("请录入投保人身份证图像信息。", toast());
        click(a, R.id.iv_dlt_paizhao);
        assertEquals("如要跳过扫描请点击扫描并记得补充扫描", toast());

        click(a, R.id.iv_dlt_tiaoguo);
        String path = photo(a, R.id.iv_dlt_paizhao).getPath();
        assertEquals("图像录制完成，请保存！", toast());
        click(a, R.id.btn_save_appnt);
        assertEquals("保存成功。", toast());
        SqlQueryHelper db = new SqlQueryHelper();
        String where = " from lsappnt where contno = '" + AppState.contId + "'";
        assertEquals("王芳|女|1949-12-31|" + ID, db.queryValue("select name||'|'||sex||'|'||birthday||'|'||idno" + where));
        assertEquals(path, db.queryValue("select filepath from lsrecord where operationtype = 'AIDPic' and contid = '"
                + AppState.contId + "'"));
    }
}
