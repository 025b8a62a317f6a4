package unnamed;

import java.util.Arrays;

/**
 * A growable char array; toString gives the chars appended since the last clear.
 */
public final class CharArrayBuffer {

    public char[] buffer;
    public int len;

    public CharArrayBuffer(final int capacity) {
        this.buffer = new char[capacity];
    }

    /**
     * Makes room for at least {@code required} more chars.
     */
    public void ensureCapacity(final int required) {
        if (buffer.length - len < required) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length << 1, len + required));
        }
    }

    public void append(final String str) {
        final String s = str != null ? str : "null";
        ensureCapacity(s.length());
        s.getChars(0, s.length(), buffer, len);
        len += s.length();
    }

    public void append(final char ch) {
        ensureCapacity(1);
        buffer[len++] = ch;
    }

    public int length() {
        return len;
    }

    public void clear() {
        len = 0;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, len);
    }
}
