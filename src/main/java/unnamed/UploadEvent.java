package unnamed;

/** Moves an upload item between lists: type 0 = back to waiting, 1 = to uploading. */
public class UploadEvent {
    /**
     * WatchFragment uses type as the tab index as well: 0 is waiting, 1 is uploading.
     */
    private int type;
    private BankItem item;

    public int getType() {
        return type;
    }

    public BankItem getItem() {
        return item;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItem(BankItem item) {
        this.item = item;
    }

}
