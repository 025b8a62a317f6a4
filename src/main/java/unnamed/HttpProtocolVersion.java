/*
 * A ProtocolVersion whose protocol name is always "HTTP", with a shared HTTP/1.1 constant; the
 * major and minor numbers go unchanged to the superclass.
 */
package unnamed;

import java.io.Serializable;

public final class HttpProtocolVersion extends ProtocolVersion implements Serializable {

    /**
     * Serial version for serialization.
     */
    public static final long serialVersionUID = -5856653513894415344L;

    public static final HttpProtocolVersion HTTP_1_1;

    static {
        new HttpProtocolVersion(0, 9);
        new HttpProtocolVersion(1, 0);
        // Of the three versions built here, only 1.1 is kept in a field.
        HTTP_1_1 = new HttpProtocolVersion(1, 1);
    }

    public HttpProtocolVersion(final int major, final int minor) {
        super("HTTP", major, minor);
    }

}
