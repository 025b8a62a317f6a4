/*
 * Collects query rows and reads them back by 1-based position.
 */
package unnamed;

import java.util.ArrayList;

/**
 * LSAppnt 查询结果集，下标从 1 开始
 */
public class AppntSet {
    private final ArrayList<AppntInfo> rows = new ArrayList<AppntInfo>();

    public void add(AppntInfo row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public AppntInfo get(int index) {
        // get(1) returns the first row; get(0) asks ArrayList for index -1 and throws
        // IndexOutOfBoundsException.
        return rows.get(index - 1);
    }
}
