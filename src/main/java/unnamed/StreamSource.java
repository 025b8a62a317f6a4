/*
 * File access through opaque handles: open returns a resource that length, openReader and release
 * then take; readers use a named encoding.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public interface StreamSource {
    Object open(String filename) throws IOException;

    void release(Object resource) throws IOException;

    long length(Object resource);

    Reader openReader(Object resource,String encoding) throws IOException;
}
