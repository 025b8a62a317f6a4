/*
 * Declares one callback, hideEmptyView, which receives a BankItem.
 */
package unnamed;

public interface ItemListView {
    void hideEmptyView(BankItem item);
}
