package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A template read from a URL: one connection, its stream and its length.
 */
public class UrlResource {

    public final URLConnection connection;
    public InputStream inputStream;

    /**
     * @param useCaches passed to the connection when not null
     */
    public UrlResource(URL url, Boolean useCaches) throws IOException {
        // Opening does not connect; that happens on first use, such as getInputStream.
        this.connection = url.openConnection();
        if (useCaches != null) {
            connection.setUseCaches(useCaches);
        }
    }

    public InputStream getInputStream() throws IOException {
        // The field keeps only the latest stream, and that is the one close() closes.
        inputStream = connection.getInputStream();
        return inputStream;
    }

    public long getContentLength() {
        // This is -1 when the length is not known.
        return connection.getContentLengthLong();
    }

    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            // Clearing the field makes a second close do nothing.
            inputStream = null;
        }
    }
}
