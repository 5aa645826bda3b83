// Stand-in for the host platform's com.talbero.argo.webservice.external.ServiceLocator: makes the port of the external (GOS) web service at an address, holding only the members the module calls.
package com.talbero.argo.webservice.external;

public class ServiceLocator extends com.talbero.argo.webservice.external.Service {

    /**
     * @return the port that calls the service at that address
     */
    @Override
    public com.talbero.argo.webservice.external.ServiceSoap getServiceSoap(java.net.URL a0) throws javax.xml.rpc.ServiceException {
        return new com.talbero.argo.webservice.external.ServiceSoap(a0);
    }
}
