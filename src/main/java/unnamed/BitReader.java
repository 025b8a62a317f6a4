package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream bit by bit, most significant bit first. Each bit read is also appended to debugBits, and
 * totalBitsRead counts the bits passed by all readers.
 */
public class BitReader {

    public static long totalBitsRead;

    public final CharArrayBuffer debugBits = new CharArrayBuffer(50);
    public final InputStream is;
    public int current;
    // bits of current already read
    public int bitPos;

    public BitReader(InputStream is) throws IOException {
        this.is = is;
        this.current = is.read();
    }

    public int readBit() throws IOException {
        if (bitPos == 8) {
            current = is.read();
            bitPos = 0;
        }
        if (current == -1) {
            throw new EOFException();
        }
        int bit = (current >> (7 - bitPos++)) & 1;
        debugBits.append(bit == 0 ? '0' : '1');
        totalBitsRead++;
        return bit;
    }

    public long readNBits(int n) throws IOException {
        long value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    /**
     * Skips the rest of the current byte, if any of it was read.
     */
    public void alignToByte() {
        if (bitPos > 0) {
            totalBitsRead += 8 - bitPos;
            bitPos = 8;
        }
    }
}
