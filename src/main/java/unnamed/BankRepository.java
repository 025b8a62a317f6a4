// placeholder until: Watching policies and uploading them
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BankRepository {
    public static BankRepository instance;

    public static BankRepository getInstance() {
        if (instance == null) {
            instance = new BankRepository();
        }
        return instance;
    }

    public List<BankItem> getBanks() {
        return new ArrayList<>();
    }

    public List<BankItem> getBankItems() {
        return new ArrayList<>();
    }
}
