package unnamed;

/** Posted when the login screen's state changes (update download states, relogin). */
public class ReloginEvent {
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
