package com.talbero.www.services.roadservice;

/** Skeleton implementation of the RoadServicePort operations;
* every operation returns null.
**/
public class RoadServiceSoapBindingImpl implements com.talbero.www.services.roadservice.RoadServicePort{
    /**
     * Declares RemoteException as the port requires, though no body in this class ever throws it.
     * showActiveOnly is a boxed Boolean, so it can be null as well as true or false.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ContainerResponseWSType resolveContainer(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String ctrNbr, java.lang.Boolean showActiveOnly) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ChassisResponseWSType resolveChassis(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String tranSubType, java.lang.String chsNbr) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.BookingResponseWSType resolveBooking(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String bookingNbr) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * The transaction arrives as one request object, inRequest, rather than as flat fields like
     * the other operations.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType submitTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType inRequest) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType createTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr, java.lang.String truckBATNbr) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * truckVisitId is a primitive long and can never be null, unlike the String and boxed
     * parameters elsewhere.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType readTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType submitStageDone(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId, java.lang.String gateId, java.lang.String stageId) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * Same long-id shape as readTruckVisit, but the result is the shared ResponseType rather than
     * an operation-specific type.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckVisit(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long truckVisitId) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * Keyed by a transaction id, not a truck visit id, though both are primitive longs.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType cancelTruckTransaction(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, long tranId) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType callupService(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String gateId, java.lang.String laneClass) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.ResponseType callupServiceClient(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType callupServiceClientRequest) throws java.rmi.RemoteException {
        return null;
    }

    /**
     * removeFullBookings is a boxed Boolean and can be null. eqLength is passed as a String, not a
     * number.
     */
    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId, java.lang.String eqLength, java.lang.String vesselRef, java.lang.Boolean removeFullBookings) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType deliveryOrderLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String truckingCompanyId) throws java.rmi.RemoteException {
        return null;
    }

    @Override
    public com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType truckingCompanyLov(com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType scopeCoordinates, java.lang.String driverId, java.lang.String truckLicenseNbr, java.lang.String driverCardNumber, java.lang.String truckAeiTagNbr) throws java.rmi.RemoteException {
        return null;
    }

}
