// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractFastXmlExporter: a plain shell holding only the members the module calls.
package com.talbero.argo.business.snx;

public class AbstractFastXmlExporter {

    public static class AbstractChildEntityExporter implements com.talbero.argo.business.snx.IChildEntityXmlExporter {

        public AbstractChildEntityExporter(java.lang.String a0) {
            }
    }
}
