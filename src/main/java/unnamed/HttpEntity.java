/*
 * Describes an HTTP message body: its length, content type and encoding headers, whether it is
 * chunked, streaming or repeatable, and how to read it or write it to a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity {
    boolean isRepeatable();

    boolean isChunked();

    long getContentLength();

    Header getContentType();

    Header getContentEncoding();

    InputStream getContent() throws IOException, UnsupportedOperationException;

    void writeTo(OutputStream outputstream) throws IOException;

    boolean isStreaming();

    @Deprecated
    void consumeContent() throws IOException;
}
