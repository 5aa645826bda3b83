// Stand-in for the host platform's com.talbero.argo.business.api.IReleaseDocument: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface IReleaseDocument {

    default java.lang.String getDocumentNbr() { return null; }
}
