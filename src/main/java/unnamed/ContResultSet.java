/*
 * Holds the rows of an LSCont query in arrival order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * LSCont 查询结果集，下标从 1 开始
 */
public class ContResultSet {
    private final ArrayList<ContractInfo> rows = new ArrayList<ContractInfo>();

    public void add(ContractInfo row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public ContractInfo get(int index) {
        // Position 1 maps to list index 0, so 0 or size() + 1 throws IndexOutOfBoundsException.
        return rows.get(index - 1);
    }
}
