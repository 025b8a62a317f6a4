package unnamed;

/** A hook UploadListFragment's constructor calls; there is nothing to set up. */
public class ConstructorHook {

    /**
     * Takes no arguments and keeps no state, so repeated calls change nothing.
     */
    public static void onConstruct() {
    }
}
