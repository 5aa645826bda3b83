/*
 * Lists the fourteen remote operations of the road web service. RoadServiceSoapBindingStub
 * implements each one by sending a SOAP call named after the method, with the parameters in
 * declared order under their Java names. Reordering or renaming parameters here must therefore be
 * matched in the stub's name and type arrays. Boxed Boolean parameters may be null, while the long
 * ids are primitives and always carry a value.
 */
package com.talbero.www.services.roadservice;

/**
 * SOAP port of the road web service: the operations a client calls and RoadServiceSoapBindingImpl
 * serves. Each takes the scope the call runs in first, and may throw RemoteException as a remote
 * call.
 */
public interface RoadServicePort extends java.rmi.Remote {

    /**
     * The stub sends showActiveOnly as xsd:boolean and the two strings as xsd:string.
     */
    public com.talbero.road.webservice.types.v1_0.ContainerResponseWSType resolveContainer(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String ctrNbr, java.lang.Boolean showActiveOnly) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.ChassisResponseWSType resolveChassis(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String chsNbr) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.BookingResponseWSType resolveBooking(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String bookingNbr) throws java.rmi.RemoteException;

    /**
     * The request is a bean, which the stub serializes through the mapping it registers for
     * SubmitTransactionRequestWSType.
     */
    public com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType submitTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType inRequest) throws java.rmi.RemoteException;

    /**
     * All six identifying values after the scope are strings, sent in this order as separate
     * xsd:string parameters.
     */
    public com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType createTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr, java.lang.String truckBATNbr) throws java.rmi.RemoteException;

    /**
     * The stub boxes truckVisitId and sends it as xsd:long.
     */
    public com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType readTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException;

    /**
     * submitStageDone, cancelTruckVisit and cancelTruckTransaction return the plain ResponseType
     * rather than an operation-specific response type.
     */
    public com.talbero.road.webservice.types.v1_0.ResponseType submitStageDone(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId, java.lang.String gateId, java.lang.String stageId) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long tranId) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType callupService(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String laneClass) throws java.rmi.RemoteException;

    /**
     * Like submitTransaction, this takes a request bean rather than separate values.
     */
    public com.talbero.road.webservice.types.v1_0.ResponseType callupServiceClient(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType callupServiceClientRequest) throws java.rmi.RemoteException;

    /**
     * removeFullBookings is boxed and sent as xsd:boolean. eqLength is a string on the wire, not a
     * number.
     */
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId, java.lang.String eqLength, java.lang.String vesselRef, java.lang.Boolean removeFullBookings) throws java.rmi.RemoteException;

    public com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType deliveryOrderLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId) throws java.rmi.RemoteException;

    /**
     * Unlike createTruckVisit, this takes no gate id or BAT number. The four identifying strings
     * follow the scope in this order.
     */
    public com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType truckingCompanyLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr) throws java.rmi.RemoteException;

}
