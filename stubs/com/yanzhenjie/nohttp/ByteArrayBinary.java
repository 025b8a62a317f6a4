// Stand-in for NoHttp (com.yanzhenjie.nohttp), which is not served: bytes sent as a multipart part.
package com.yanzhenjie.nohttp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayBinary extends BasicBinary {
    private final byte[] bytes;

    public ByteArrayBinary(byte[] bytes, String fileName) {
        super(fileName);
        this.bytes = bytes;
    }

    @Override
    protected long getLength() {
        return bytes.length;
    }

    @Override
    protected InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
