// Stand-in for the host platform's com.talbero.framework.printing.PrintRequest: a plain shell holding only the members the module calls.
package com.talbero.framework.printing;

public class PrintRequest {

    private com.talbero.framework.business.atoms.PrinterDriverEnum _driverFormat;
    private org.springframework.core.io.Resource _driverResource;
    private byte[] _source;

    public void setPrintDriverFormat(com.talbero.framework.business.atoms.PrinterDriverEnum a0) { _driverFormat = a0; }

    public com.talbero.framework.business.atoms.PrinterDriverEnum getPrintDriverFormat() { return _driverFormat; }

    /** The layout (an XSL stylesheet) that turns the source into the printed form. */
    public void setPrintDriverResource(org.springframework.core.io.Resource a0) { _driverResource = a0; }

    public org.springframework.core.io.Resource getPrintDriverResource() { return _driverResource; }

    public void setSource(byte[] a0) { _source = a0; }

    public byte[] getSource() { return _source; }
}
