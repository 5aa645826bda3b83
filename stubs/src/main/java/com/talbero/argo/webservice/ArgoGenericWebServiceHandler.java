// Stand-in for the host platform's com.talbero.argo.webservice.ArgoGenericWebServiceHandler: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice;

public interface ArgoGenericWebServiceHandler {
}
