package unnamed;

import java.io.Serializable;

/**
 * A protocol name with its major and minor version.
 */
public class ProtocolVersion implements Serializable {

    /**
     * Nothing checks the values, so a null protocol or negative versions are accepted.
     */
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(final String protocol, final int major, final int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }
}
