// Stand-in for the host platform's com.talbero.framework.printing.PrintServiceManager: a plain shell holding only the members the module calls.
package com.talbero.framework.printing;

public class PrintServiceManager {

    public byte[] convertToDriverFormat(com.talbero.framework.printing.PrintRequest a0) { return null; }
}
