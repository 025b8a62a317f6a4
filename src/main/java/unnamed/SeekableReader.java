/*
 * Closeable byte source that can seek to an offset and read into a ByteBuffer, returning an int.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface SeekableReader extends Closeable
{
    void seek(long offset) throws IOException;
    
    int read(ByteBuffer buffer) throws IOException;
}
