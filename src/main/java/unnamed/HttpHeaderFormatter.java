package unnamed;

public class HttpHeaderFormatter {

    /**
     * Basic implementation for formatting headers.
     * This class is immutable and thread-safe.
     */
    public final static HttpHeaderFormatter DEFAULT = new HttpHeaderFormatter();

    public void formatHeaderLine(final CharArrayBuffer buffer,
                                 final Header header) {

        final String name = header.getName();
        final String value = header.getValue();
        // Room for the name, the two characters of ": " and the value. For example, "Host" with
        // "a.b" reserves 4 + 2 + 3 = 9.
        int len = name.length() + 2;
        if (value != null)
            len += value.length();
        buffer.ensureCapacity(len);

        buffer.append(name);
        buffer.append(": ");
        if (value != null) {
            buffer.ensureCapacity(buffer.length() + value.length());
            for (int valueIdx = 0; valueIdx < value.length(); valueIdx++) {
                char ch = value.charAt(valueIdx);
                // CR, LF, form feed and vertical tab become spaces, so a value can never split the
                // header across lines.
                if (ch == '\r' || ch == '\n' || ch == '\f' || ch == 0x0b)
                    ch = ' ';
                buffer.append(ch);
            }
        }
    }

    public CharArrayBuffer formatHeader(final CharArrayBuffer buffer,
                                        final Header header) {
        // A null header is rejected; a null value is allowed and gives just "name: ".
        Args.notNull(header, "Header");
        final CharArrayBuffer result;

        // A header that already carries a formatted buffer is returned as is. The supplied buffer
        // is then neither cleared nor used.
        if (header instanceof ProfileProvider) {
            result = ((ProfileProvider) header).getProfile();
        } else {
            result = initBuffer(buffer);
            formatHeaderLine(result, header);
        }

        return result;
    }

    /**
     * Initializes the buffer for formatting.
     * The buffer can either be allocated new, or the argument is
     * cleared and reused.
     *
     * @param buffer a buffer already available, or <code>null</code>
     * @return an empty buffer, either the argument buffer or a new one
     */
    public CharArrayBuffer initBuffer(final CharArrayBuffer buffer) {
        if (buffer != null) {
            buffer.clear();
        } else {
            // no buffer to clear, create one right away
            return new CharArrayBuffer(64);
        }
        return buffer;
    }
}
