/*
 * Presenter for a bank list view. It gets its repository from BankRepository.getInstance() when
 * constructed and passes both list queries straight to it.
 */
package unnamed;

import java.util.List;

public class BankListModel extends BasePresenter<BankListView> {

    public BankRepository repository;

    public BankListModel(BankListView view) {
        super(view);
        this.repository = BankRepository.getInstance();
    }

    public List<BankItem> getBanks() {
        return repository.getBanks();
    }

    public List<BankItem> getBankItems() {
        return repository.getBankItems();
    }

}
