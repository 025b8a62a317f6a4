package unnamed;

/** The server refused the login's token; message is the server's text. */
public class TokenExpiredEvent {
    /**
     * There is no default, so message is null unless the poster sets it.
     */
    public String message;
}
