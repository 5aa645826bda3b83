// Stand-in for the host platform's com.talbero.framework.util.io.ResourceUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.io;

public class ResourceUtils {

    public static org.springframework.core.io.Resource loadSerializableInputStreamResource(java.io.ByteArrayInputStream a0) { return null; }
}
