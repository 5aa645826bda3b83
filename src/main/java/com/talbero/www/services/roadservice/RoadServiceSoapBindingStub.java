/*
 * Sends each RoadServicePort operation as an Axis SOAP call. Every operation method packs its
 * parameter names, Java types and values into three parallel arrays and passes them to invoke.
 * invoke builds a fresh Call through createCall, describes the parameters and return type with
 * xmlType, sends the request to the cached endpoint and converts the answer to the expected class.
 * createCall copies the stub's cached settings onto each Call and registers a bean mapping for
 * every class in WS_TYPES, so a web-service type missing from that array has no mapping on the
 * call. Operations share no state beyond the settings inherited from the Axis Stub.
 */
package com.talbero.www.services.roadservice;

/**
 * Axis client binding of RoadServicePort: each operation is sent as an RPC/encoded SOAP call of the same
 * name in the service's namespace, its web-service types (com.talbero.road.webservice.types.v1_0) carried
 * as beans in the types' namespace. RoadServiceLocator hands it out.
 */
public class RoadServiceSoapBindingStub extends org.apache.axis.client.Stub implements com.talbero.www.services.roadservice.RoadServicePort {

    /** The namespace of the web-service types; a type's local name is its class's simple name. */
    public static final java.lang.String TYPES_NAMESPACE = "http://www.talbero.com/road/webservice/types/v1_0";

    /** The bean types the operations send and answer, directly or inside one another. */
    static final java.lang.Class[] WS_TYPES = {
        com.talbero.road.webservice.types.v1_0.ArrayOfContainersWSType.class,
        com.talbero.road.webservice.types.v1_0.ArrayOfDeliveryOrderItemsWSType.class,
        com.talbero.road.webservice.types.v1_0.ArrayOfDeliveryOrdersWSType.class,
        com.talbero.road.webservice.types.v1_0.ArrayOfGateLanesWSType.class,
        com.talbero.road.webservice.types.v1_0.ArrayOfTransactionsWSType.class,
        com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType.class,
        com.talbero.road.webservice.types.v1_0.BookingResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType.class,
        com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.ChassisResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.ContainerResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.ContainerWSType.class,
        com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.DeliveryOrderItemWSType.class,
        com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.DeliveryOrdersWSType.class,
        com.talbero.road.webservice.types.v1_0.GateLanesWSType.class,
        com.talbero.road.webservice.types.v1_0.MessageCollectorType.class,
        com.talbero.road.webservice.types.v1_0.MessageType.class,
        com.talbero.road.webservice.types.v1_0.QueryResultType.class,
        com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.ResponseType.class,
        com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class,
        com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType.class,
        com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.TruckTransactionRequestWSType.class,
        com.talbero.road.webservice.types.v1_0.TruckTransactionResponseWSType.class,
        com.talbero.road.webservice.types.v1_0.TruckingCompaniesWSType.class,
        com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType.class
    };

    /**
     * Sets the endpoint after the delegated constructor has chosen the Service, so invoke has an
     * address. Without an endpoint, every operation throws NoEndPointException.
     */
    public RoadServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    /**
     * A null service is replaced by a new Axis Service, so createCall always has a Service to
     * create calls from.
     */
    public RoadServiceSoapBindingStub(javax.xml.rpc.Service service) {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
    }

    /** The XML type a web-service type is sent as. */
    static javax.xml.namespace.QName typeQName(java.lang.Class inType) {
        // Keeps only the simple class name. ContainerWSType becomes the local name
        // "ContainerWSType" in TYPES_NAMESPACE, so renaming a class changes the XML type it is
        // sent and read as.
        java.lang.String name = inType.getName();
        return new javax.xml.namespace.QName(TYPES_NAMESPACE, name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * Sends the operation with the given parameters (names, Java types and values in order) and returns
     * the answer; a SOAP fault comes back as the AxisFault (a RemoteException) it is.
     */
    private java.lang.Object invoke(java.lang.String inOperation, java.lang.Class inReturnType, java.lang.String[] inNames,
                                    java.lang.Class[] inTypes, java.lang.Object[] inValues) throws java.rmi.RemoteException {
        // The endpoint is checked before any Call is built, so a stub with no endpoint fails
        // without touching the network.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call;
        try {
            _call = createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // A failure to create the Call is rethrown as an AxisFault, which keeps this method
            // within its RemoteException contract.
            throw org.apache.axis.AxisFault.makeFault(e);
        }
        // Operations are named in SERVICE_NAMESPACE, while their bean types live in
        // TYPES_NAMESPACE.
        _call.setOperationName(new javax.xml.namespace.QName(RoadServiceLocator.SERVICE_NAMESPACE, inOperation));
        _call.setSOAPActionURI("");
        // Entry i of inNames, inTypes and inValues describes the same parameter, and the loop
        // order is the order in which the parameters are sent. inNames sets the count, so the
        // other two arrays must be at least as long.
        for (int i = 0; i < inNames.length; i++) {
            // Every parameter is an IN parameter, so nothing comes back through the arguments.
            _call.addParameter(inNames[i], xmlType(inTypes[i]), inTypes[i], javax.xml.rpc.ParameterMode.IN);
        }
        // The Java return type is registered alongside its XML type, so Axis knows which class to
        // deserialize the answer into.
        _call.setReturnType(xmlType(inReturnType), inReturnType);
        // Headers and attachments set on the stub are attached just before sending.
        setRequestHeaders(_call);
        setAttachments(_call);
        // Values go in the same order as the parameters added above. A long id arrives here
        // already boxed as a Long.
        java.lang.Object _resp = _call.invoke(inValues);
        // Response attachments are read only when invoke returns normally. A fault thrown by
        // invoke skips this step.
        extractAttachments(_call);
        // A null answer stays null. Any other answer is passed through JavaUtils.convert, so the
        // caller's cast to inReturnType matches.
        return _resp == null ? null : org.apache.axis.utils.JavaUtils.convert(_resp, inReturnType);
    }

    /** A call carrying the stub's endpoint, user, password and properties, with the web-service types mapped. */
    private org.apache.axis.client.Call createCall() throws javax.xml.rpc.ServiceException {
        // Each operation gets a new Call, so the settings applied below never carry over between
        // operations.
        org.apache.axis.client.Call _call = super._createCall();
        // The session flag is copied only when it was set on the stub, leaving the Call's default
        // otherwise. The checks below likewise copy each cached setting only when it is non-null.
        if (super.maintainSessionSet) {
            _call.setMaintainSession(super.maintainSession);
        }
        if (super.cachedUsername != null) {
            _call.setUsername(super.cachedUsername);
        }
        if (super.cachedPassword != null) {
            _call.setPassword(super.cachedPassword);
        }
        // When reached from invoke this is always non-null, because invoke checks the endpoint
        // first.
        if (super.cachedEndpoint != null) {
            _call.setTargetEndpointAddress(super.cachedEndpoint);
        }
        if (super.cachedTimeout != null) {
            _call.setTimeout(super.cachedTimeout);
        }
        if (super.cachedPortName != null) {
            _call.setPortName(super.cachedPortName);
        }
        // All stub properties are copied on every call, so a property set on the stub takes effect
        // from the next operation onward.
        java.util.Enumeration keys = super.cachedProperties.keys();
        while (keys.hasMoreElements()) {
            java.lang.String key = (java.lang.String) keys.nextElement();
            _call.setProperty(key, super.cachedProperties.get(key));
        }
        // Every call writes its values with SOAP 1.1 encoding.
        _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        // Each web-service type is mapped to its typeQName with Axis's bean serializer and
        // deserializer. These read and write a type through its getters, setters and no-argument
        // constructor.
        for (java.lang.Class type : WS_TYPES) {
            _call.registerTypeMapping(type, typeQName(type),
                    org.apache.axis.encoding.ser.BeanSerializerFactory.class, org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
        }
        return _call;
    }

    /**
     * Maps the three simple Java types the operations use to XSD types: String to xsd:string,
     * Boolean to xsd:boolean and primitive long to xsd:long. Every other class, including a boxed
     * Long or a primitive boolean, falls through to typeQName and is named in TYPES_NAMESPACE.
     */
    private static javax.xml.namespace.QName xmlType(java.lang.Class inType) {
        if (inType == java.lang.String.class) {
            return org.apache.axis.Constants.XSD_STRING;
        }
        if (inType == java.lang.Boolean.class) {
            return org.apache.axis.Constants.XSD_BOOLEAN;
        }
        if (inType == long.class) {
            return org.apache.axis.Constants.XSD_LONG;
        }
        return typeQName(inType);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ContainerResponseWSType resolveContainer(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String ctrNbr, java.lang.Boolean showActiveOnly) throws java.rmi.RemoteException {
        // The three arrays follow the interface's parameter order. The cast matches because invoke
        // converts the answer to ContainerResponseWSType.
        return (com.talbero.road.webservice.types.v1_0.ContainerResponseWSType) invoke("resolveContainer", com.talbero.road.webservice.types.v1_0.ContainerResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "tranSubType", "ctrNbr", "showActiveOnly"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class},
                new java.lang.Object[]{scopeCoordinates, tranSubType, ctrNbr, showActiveOnly});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ChassisResponseWSType resolveChassis(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String chsNbr) throws java.rmi.RemoteException {
        // Same pattern with three parameters: the scope, then the transaction subtype and the
        // chassis number, both as xsd:string.
        return (com.talbero.road.webservice.types.v1_0.ChassisResponseWSType) invoke("resolveChassis", com.talbero.road.webservice.types.v1_0.ChassisResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "tranSubType", "chsNbr"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, tranSubType, chsNbr});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.BookingResponseWSType resolveBooking(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String bookingNbr) throws java.rmi.RemoteException {
        // Two parameters: the scope bean and the booking number as xsd:string.
        return (com.talbero.road.webservice.types.v1_0.BookingResponseWSType) invoke("resolveBooking", com.talbero.road.webservice.types.v1_0.BookingResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "bookingNbr"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, bookingNbr});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType submitTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType inRequest) throws java.rmi.RemoteException {
        // The request is sent as a bean under the part name "inRequest", using the mapping
        // registered for SubmitTransactionRequestWSType.
        return (com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType) invoke("submitTransaction", com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "inRequest"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType.class},
                new java.lang.Object[]{scopeCoordinates, inRequest});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType createTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr, java.lang.String truckBATNbr) throws java.rmi.RemoteException {
        // Seven parameters in the interface's order. Each identifying value after the scope is
        // sent as xsd:string.
        return (com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType) invoke("createTruckVisit", com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "gateId", "driverId", "truckLicenseNbr", "driverCardNumber", "truckAeiTagNbr", "truckBATNbr"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, gateId, driverId, truckLicenseNbr, driverCardNumber, truckAeiTagNbr, truckBATNbr});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType readTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        // The primitive id is declared as long.class, which xmlType maps to xsd:long, and is boxed
        // with Long.valueOf to fit the Object array.
        return (com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType) invoke("readTruckVisit", com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "truckVisitId"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, long.class},
                new java.lang.Object[]{scopeCoordinates, java.lang.Long.valueOf(truckVisitId)});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType submitStageDone(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId, java.lang.String gateId, java.lang.String stageId) throws java.rmi.RemoteException {
        // truckVisitId is declared and boxed as in readTruckVisit, with gateId and stageId
        // following as strings.
        return (com.talbero.road.webservice.types.v1_0.ResponseType) invoke("submitStageDone", com.talbero.road.webservice.types.v1_0.ResponseType.class,
                new java.lang.String[]{"scopeCoordinates", "truckVisitId", "gateId", "stageId"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, long.class, java.lang.String.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, java.lang.Long.valueOf(truckVisitId), gateId, stageId});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        // truckVisitId is boxed the same way, and the answer is the plain ResponseType.
        return (com.talbero.road.webservice.types.v1_0.ResponseType) invoke("cancelTruckVisit", com.talbero.road.webservice.types.v1_0.ResponseType.class,
                new java.lang.String[]{"scopeCoordinates", "truckVisitId"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, long.class},
                new java.lang.Object[]{scopeCoordinates, java.lang.Long.valueOf(truckVisitId)});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long tranId) throws java.rmi.RemoteException {
        // The transaction id is sent as xsd:long under the part name "tranId".
        return (com.talbero.road.webservice.types.v1_0.ResponseType) invoke("cancelTruckTransaction", com.talbero.road.webservice.types.v1_0.ResponseType.class,
                new java.lang.String[]{"scopeCoordinates", "tranId"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, long.class},
                new java.lang.Object[]{scopeCoordinates, java.lang.Long.valueOf(tranId)});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType callupService(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String laneClass) throws java.rmi.RemoteException {
        // gateId and laneClass follow the scope as strings, and a CallupServiceResponseWSType bean
        // comes back.
        return (com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType) invoke("callupService", com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "gateId", "laneClass"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, gateId, laneClass});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType callupServiceClient(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType callupServiceClientRequest) throws java.rmi.RemoteException {
        // The client request bean travels under the part name "callupServiceClientRequest", and
        // the answer is a plain ResponseType.
        return (com.talbero.road.webservice.types.v1_0.ResponseType) invoke("callupServiceClient", com.talbero.road.webservice.types.v1_0.ResponseType.class,
                new java.lang.String[]{"scopeCoordinates", "callupServiceClientRequest"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType.class},
                new java.lang.Object[]{scopeCoordinates, callupServiceClientRequest});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId, java.lang.String eqLength, java.lang.String vesselRef, java.lang.Boolean removeFullBookings) throws java.rmi.RemoteException {
        // removeFullBookings is declared as Boolean.class, so xmlType sends it as xsd:boolean. The
        // other three values are strings.
        return (com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType) invoke("deliveryOrderItemLov", com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "truckingCompanyId", "eqLength", "vesselRef", "removeFullBookings"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class},
                new java.lang.Object[]{scopeCoordinates, truckingCompanyId, eqLength, vesselRef, removeFullBookings});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType deliveryOrderLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId) throws java.rmi.RemoteException {
        // Only the trucking company id follows the scope.
        return (com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType) invoke("deliveryOrderLov", com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "truckingCompanyId"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, truckingCompanyId});
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType truckingCompanyLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr) throws java.rmi.RemoteException {
        // Four identifying strings follow the scope in the interface's order, and a
        // TruckingCompanyLovResponseWSType bean comes back.
        return (com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType) invoke("truckingCompanyLov", com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType.class,
                new java.lang.String[]{"scopeCoordinates", "driverId", "truckLicenseNbr", "driverCardNumber", "truckAeiTagNbr"},
                new java.lang.Class[]{com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class},
                new java.lang.Object[]{scopeCoordinates, driverId, truckLicenseNbr, driverCardNumber, truckAeiTagNbr});
    }

}
