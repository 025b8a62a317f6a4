package unnamed;

import android.database.Cursor;

import com.sylarix.cs.common.app.App;

import java.util.ArrayList;
import java.util.List;

/** The local policies of the upload queues, read from LSCont (IsDone '0'/'P' waiting, 'U' uploading). */
public class BankRepository {
    public static BankRepository instance;

    public static BankRepository getInstance() {
        if (instance == null) {
            instance = new BankRepository();
        }
        return instance;
    }

    public List<BankItem> getBanks() {
        return query("c.IsDone in ('0','P')");
    }

    public List<BankItem> getBankItems() {
        return query("c.IsDone = 'U'");
    }

    private List<BankItem> query(String where) {
        List<BankItem> items = new ArrayList<>();
        Cursor c = App.getDatabase().rawQuery("select c.ContId, c.BusiNum, c.MakeTime, a.Name, r.RecordDuration, c.State,"
                + " c.ZStatus, c.IsDone, c.Operation, c.BankCode, c.BankNetwork, c.Properson, c.RiskType, c.CmsEnv,"
                + " c.VideoCount from LSCont c left join LSAppnt a on a.ContNo = c.ContId left join LSRecord r"
                + " on r.ContId = c.ContId and r.OperationType = 'video' where " + where
                + " group by c.ContId order by c.MakeTime desc", null);
        try {
            while (c.moveToNext()) {
                BankItem item = new BankItem();
                item.contId = c.getString(0);
                item.code = text(c, 1);
                item.uid = text(c, 2);
                item.label = text(c, 3);
                item.reference = text(c, 4).isEmpty() ? null : duration(Integer.parseInt(c.getString(4)));
                item.status = text(c, 5);
                item.submitStatus = text(c, 6);
                item.practiceFlag = text(c, 7);
                item.operation = text(c, 8);
                item.bankCode = text(c, 9);
                item.bankNetwork = text(c, 10);
                item.properson = text(c, 11);
                item.riskType = text(c, 12);
                item.uploadInfo = text(c, 13);
                item.uploadTimes = text(c, 14);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static String text(Cursor c, int i) {
        return c.isNull(i) ? "" : c.getString(i);
    }

    private static String duration(int seconds) {
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }
}
