// Stand-in for the host platform's com.talbero.argo.webservice.external.Service: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.external;

public class Service {

    public com.talbero.argo.webservice.external.ServiceSoap getServiceSoap(java.net.URL a0) throws javax.xml.rpc.ServiceException { return null; }
}
