package unnamed;

/**
 * LSCom 表（分公司）的一行及其读写，键为 ComCode
 */
public class ComInfo extends TableRow {

    public ComInfo() {
        super("LSCom", new String[]{"ComCode"},
                "ComCode", "ComName", "ComType");
    }

    public void setComCode(String value) {
        set("ComCode", value);
    }

    public void setComName(String value) {
        set("ComName", value);
    }

    public void setComType(String value) {
        set("ComType", value);
    }
}
