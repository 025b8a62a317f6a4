package unnamed;

/**
 * Resource ids referenced by their raw values.
 */
public final class ResourceIds {

    /**
     * Literal resource ids. They must equal the values in the app's generated resource table.
     */
    public static final int loading_wait_dialog = 2131427435;

    public static final int recycler_swipe_view_load_more = 2131427460;
    public static final int recycler_swipe_view_item = 2131427459;

}
