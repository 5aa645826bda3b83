// Stand-in for the host platform's com.talbero.framework.util.io.ResourceUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.io;

public class ResourceUtils {

    /** @return a resource holding the stream's bytes (read at once, so it can be read again) */
    public static org.springframework.core.io.Resource loadSerializableInputStreamResource(java.io.ByteArrayInputStream a0) {
        byte[] bytes = new byte[a0.available()];
        a0.read(bytes, 0, bytes.length);
        return new org.springframework.core.io.ByteArrayResource(bytes);
    }
}
