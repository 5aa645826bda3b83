/*
 * Builds client ports for the road web service. Each request for a port creates a new
 * RoadServiceSoapBindingStub tied to this locator and to either the stored address or a URL the
 * caller passes. getServiceName reports the service's qualified name in SERVICE_NAMESPACE, the
 * same namespace the stub uses for operation names.
 */
package com.talbero.www.services.roadservice;

/**
 * Axis client side of the road web service: locates the port, a RoadServiceSoapBindingStub sending
 * its calls to the address given (or to the service's own address).
 */
public class RoadServiceLocator extends org.apache.axis.client.Service implements com.talbero.www.services.roadservice.RoadService {

    /** The namespace of the service and its operations. */
    public static final java.lang.String SERVICE_NAMESPACE = "http://www.talbero.com/services/roadservice";

    // Use to get a proxy class for RoadServicePort
    private java.lang.String RoadServicePort_address = "http://localhost:8080/apex/services/roadservice";

    public RoadServiceLocator() {
    }

    @Override
    public java.lang.String getRoadServicePortAddress() {
        return RoadServicePort_address;
    }

    @Override
    public com.talbero.www.services.roadservice.RoadServicePort getRoadServicePort() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            // A malformed address surfaces as a ServiceException wrapping the
            // MalformedURLException, so callers only have to handle the JAX-RPC exception.
            endpoint = new java.net.URL(RoadServicePort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRoadServicePort(endpoint);
    }

    @Override
    public com.talbero.www.services.roadservice.RoadServicePort getRoadServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        // Passing this locator as the stub's service means the stub creates its calls from this
        // Service instance. Every call to this method yields a separate stub.
        com.talbero.www.services.roadservice.RoadServiceSoapBindingStub _stub = new com.talbero.www.services.roadservice.RoadServiceSoapBindingStub(portAddress, this);
        _stub.setPortName("RoadServicePort");
        return _stub;
    }

    @Override
    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName(SERVICE_NAMESPACE, "RoadService");
    }

}
