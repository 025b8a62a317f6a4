package unnamed;

/** A new app version is available; the JSON holds versionInfor, versionPath and versionId. */
public class NewAppEvent {
    /**
     * Kept as raw JSON text. Nothing here parses it.
     */
    private final String json;

    public NewAppEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
