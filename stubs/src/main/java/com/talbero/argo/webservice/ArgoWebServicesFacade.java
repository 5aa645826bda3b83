// Stand-in for the host platform's com.talbero.argo.webservice.ArgoWebServicesFacade: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice;

public class ArgoWebServicesFacade implements com.talbero.argo.webservice.IArgoWebService {

    public ArgoWebServicesFacade(com.talbero.framework.portal.UserContext a0) {
        }

    public java.lang.String basicInvoke(java.lang.String a0, java.lang.String a1) { return null; }
}
