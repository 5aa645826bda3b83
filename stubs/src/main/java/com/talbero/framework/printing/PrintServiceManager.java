// Stand-in for the host platform's com.talbero.framework.printing.PrintServiceManager: a plain shell holding only the members the module calls.
package com.talbero.framework.printing;

public class PrintServiceManager {

    /**
     * @return the request's source (XML) laid out by its layout (an XSL stylesheet), as the printer is sent it; null
     * when the request has no source or no layout
     */
    public byte[] convertToDriverFormat(com.talbero.framework.printing.PrintRequest a0) {
        if (a0.getSource() == null || a0.getPrintDriverResource() == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.xml.transform.TransformerFactory.newInstance()
                    .newTransformer(new javax.xml.transform.stream.StreamSource(a0.getPrintDriverResource().getInputStream()))
                    .transform(new javax.xml.transform.stream.StreamSource(new java.io.ByteArrayInputStream(a0.getSource())),
                            new javax.xml.transform.stream.StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("the document could not be laid out: " + e.getMessage(), e);
        }
    }
}
