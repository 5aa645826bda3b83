// Stand-in for the host platform's com.talbero.argo.webservice.wsdl.IGroovyAwareWebServiceHandler: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.wsdl;

public interface IGroovyAwareWebServiceHandler {
}
