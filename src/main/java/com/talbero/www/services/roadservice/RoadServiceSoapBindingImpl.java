/*
 * Serves the RoadServicePort web service operations by forwarding each call's arguments, with the
 * caller's scope coordinates, to a new RoadHostServices object and returning its response as it
 * is. The class keeps no state: getHostServices builds a fresh instance for every call, so nothing
 * is shared between operations here. Only deliveryOrderItemLov changes an argument on the way
 * through, turning its nullable Boolean into a plain true or false.
 */
package com.talbero.www.services.roadservice;

/** Implementation of the RoadServicePort operations: each operation hands the call on to the road
* host services (RoadHostServices) and returns their answer.
**/
public class RoadServiceSoapBindingImpl implements com.talbero.www.services.roadservice.RoadServicePort{
    /**
     * showActiveOnly is passed on as a boxed Boolean, so a null reaches the host services
     * unchanged, unlike removeFullBookings further down.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ContainerResponseWSType resolveContainer(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String ctrNbr, java.lang.Boolean showActiveOnly) throws java.rmi.RemoteException {
        return getHostServices().resolveContainer(scopeCoordinates, tranSubType, ctrNbr, showActiveOnly);
    }

    /**
     * tranSubType and chsNbr are both Strings, so only their position in the forwarded call keeps
     * them matched to the host parameters; swapping them would still compile.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ChassisResponseWSType resolveChassis(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String chsNbr) throws java.rmi.RemoteException {
        return getHostServices().resolveChassis(scopeCoordinates, tranSubType, chsNbr);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.BookingResponseWSType resolveBooking(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String bookingNbr) throws java.rmi.RemoteException {
        return getHostServices().resolveBooking(scopeCoordinates, bookingNbr);
    }

    /**
     * The request object is passed on as received; it is neither checked nor copied here.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType submitTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType inRequest) throws java.rmi.RemoteException {
        return getHostServices().submitTransaction(scopeCoordinates, inRequest);
    }

    /**
     * The six String identifiers are forwarded in the order they arrive. Because they share one
     * type, only that order keeps gateId, driverId, truckLicenseNbr, driverCardNumber,
     * truckAeiTagNbr and truckBATNbr matched to the host parameters.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType createTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr, java.lang.String truckBATNbr) throws java.rmi.RemoteException {
        return getHostServices().createTruckVisit(scopeCoordinates, gateId, driverId, truckLicenseNbr, driverCardNumber, truckAeiTagNbr, truckBATNbr);
    }

    /**
     * truckVisitId is a primitive long and so can never be null; the same holds for the ids taken
     * by submitStageDone, cancelTruckVisit and cancelTruckTransaction.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType readTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        return getHostServices().readTruckVisit(scopeCoordinates, truckVisitId);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType submitStageDone(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId, java.lang.String gateId, java.lang.String stageId) throws java.rmi.RemoteException {
        return getHostServices().submitStageDone(scopeCoordinates, truckVisitId, gateId, stageId);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        return getHostServices().cancelTruckVisit(scopeCoordinates, truckVisitId);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long tranId) throws java.rmi.RemoteException {
        return getHostServices().cancelTruckTransaction(scopeCoordinates, tranId);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType callupService(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String laneClass) throws java.rmi.RemoteException {
        return getHostServices().callupService(scopeCoordinates, gateId, laneClass);
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType callupServiceClient(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType callupServiceClientRequest) throws java.rmi.RemoteException {
        return getHostServices().callupServiceClient(scopeCoordinates, callupServiceClientRequest);
    }

    /**
     * removeFullBookings is a boxed Boolean and can be null; null counts as false. eqLength is passed
     * as a String, not a number.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId, java.lang.String eqLength, java.lang.String vesselRef, java.lang.Boolean removeFullBookings) throws java.rmi.RemoteException {
        // Calling equals on the constant instead of unboxing the argument avoids a
        // NullPointerException. null gives false, Boolean.FALSE gives false, and only Boolean.TRUE
        // gives true.
        return getHostServices().deliveryOrderItemLov(scopeCoordinates, truckingCompanyId, eqLength, vesselRef, Boolean.TRUE.equals(removeFullBookings));
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType deliveryOrderLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId) throws java.rmi.RemoteException {
        return getHostServices().deliveryOrderLov(scopeCoordinates, truckingCompanyId);
    }

    /**
     * These are the identifying strings of createTruckVisit without gateId and truckBATNbr, again
     * forwarded in arrival order.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType truckingCompanyLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr) throws java.rmi.RemoteException {
        return getHostServices().truckingCompanyLov(scopeCoordinates, driverId, truckLicenseNbr, driverCardNumber, truckAeiTagNbr);
    }

    /**
     * The host services keep the scope of the call they serve, so each call gets its own.
     */
    private com.talbero.road.webservice.IRoadHostServices getHostServices() {
        // The instance is not kept in a field, so concurrent requests never share one host
        // services object through this class.
        return new com.talbero.road.webservice.RoadHostServices();
    }

}
