package com.drarara.cmskit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ObjectUtils {

    /**
     * The object in Java serialised form; an object that can't be serialised gives an empty array.
     */
    public static byte[] toByteArray(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            // NotSerializableException is an IOException, so an unserialisable object ends here.
            return new byte[0];
        }
        // Read after the stream has closed, so every buffered byte has been flushed into it.
        return bytes.toByteArray();
    }
}
