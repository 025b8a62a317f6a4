/*
 * Collects rows in insertion order and hands them out by 1-based index.
 */
package unnamed;

import java.util.ArrayList;

/**
 * LSRecord 查询结果集，下标从 1 开始
 */
public class QueryResult {
    private final ArrayList<RecordItem> rows = new ArrayList<RecordItem>();

    public void add(RecordItem row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public RecordItem get(int index) {
        // get(0) or get(size() + 1) throws IndexOutOfBoundsException.
        return rows.get(index - 1);
    }
}
