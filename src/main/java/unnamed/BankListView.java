/*
 * Marker view type that adds nothing to the item list view contract.
 */
package unnamed;

public interface BankListView extends ItemListView{


}
