/*
 * Keeps InsuredRow objects in the order they were added, behind a 1-based get: get(1) returns the
 * first row added.
 */
package unnamed;

import java.util.ArrayList;

/**
 * LSInsured 查询结果集，下标从 1 开始
 */
public class InsuredResultSet {
    private final ArrayList<InsuredRow> rows = new ArrayList<InsuredRow>();

    public void add(InsuredRow row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public InsuredRow get(int index) {
        return rows.get(index - 1);
    }
}
