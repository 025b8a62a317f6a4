/*
 * Maps one row of the LSOrganization table onto typed setters and a getter, each naming its column
 * for TableRow's get and set.
 */
package unnamed;

/**
 * LSOrganization 表（机构）的一行及其读写，键为 OrgCode、ComCode
 */
public class PracticeInfo extends TableRow {

    public PracticeInfo() {
        // Passes the table name, the key columns OrgCode and ComCode, then the column names to
        // TableRow.
        super("LSOrganization", new String[]{"OrgCode", "ComCode"},
                "ComCode", "OrgCode", "OrgName");
    }

    public void setComCode(String value) {
        set("ComCode", value);
    }

    public void setOrgCode(String value) {
        set("OrgCode", value);
    }

    public String getOrgName() {
        return get("OrgName");
    }

    public void setOrgName(String value) {
        set("OrgName", value);
    }
}
