/*
 * Static setters that store the content charset, user agent and protocol version in a Params
 * object under fixed string keys, each first rejecting a null params through Args.notNull.
 */
package unnamed;

@Deprecated
public final class HttpProtocolParams {

    public static void setContentCharset(final Params params, final String charset) {
        Args.notNull(params, "HTTP parameters");
        params.setParameter("http.protocol.content-charset", charset);
    }

    public static void setUserAgent(final Params params, final String useragent) {
        Args.notNull(params, "HTTP parameters");
        params.setParameter("http.useragent", useragent);
    }

    public static void setProtocolVersion(final Params params, final ProtocolVersion version) {
        Args.notNull(params, "HTTP parameters");
        params.setParameter("http.protocol.version", version);
    }

}
