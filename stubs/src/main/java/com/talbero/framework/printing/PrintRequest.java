// Stand-in for the host platform's com.talbero.framework.printing.PrintRequest: a plain shell holding only the members the module calls.
package com.talbero.framework.printing;

public class PrintRequest {

    public void setPrintDriverFormat(com.talbero.framework.business.atoms.PrinterDriverEnum a0) {}

    public void setPrintDriverResource(org.springframework.core.io.Resource a0) {}

    public void setSource(byte[] a0) {}
}
