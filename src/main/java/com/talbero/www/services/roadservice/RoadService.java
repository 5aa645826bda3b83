/*
 * RoadServiceLocator implements this contract. Its no-argument getRoadServicePort turns
 * getRoadServicePortAddress into a URL and delegates to the URL overload.
 */
package com.talbero.www.services.roadservice;

/**
 * The road web service as a JAX-RPC service: it hands out the SOAP port (RoadServicePort) at the
 * service's address or at a given one.
 */
public interface RoadService extends javax.xml.rpc.Service {

    public java.lang.String getRoadServicePortAddress();

    /**
     * In RoadServiceLocator this throws ServiceException when the stored address is not a valid
     * URL.
     */
    public com.talbero.www.services.roadservice.RoadServicePort getRoadServicePort() throws javax.xml.rpc.ServiceException;

    public com.talbero.www.services.roadservice.RoadServicePort getRoadServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
