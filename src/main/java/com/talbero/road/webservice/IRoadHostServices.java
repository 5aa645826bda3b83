/*
 * Declares the operations of the road host service: container, chassis and booking lookups, the
 * truck visit steps of create, read, stage done and cancel, transaction submit and cancel,
 * list-of-values queries, and callup requests. Every method takes a ScopeCoordinateIdsWsType
 * first. Most of the others take plain strings and long ids, while submitTransaction and
 * callupServiceClient take request objects.
 */
package com.talbero.road.webservice;

import com.talbero.road.webservice.types.v1_0.BookingResponseWSType;
import com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ChassisResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ResponseType;
import com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;

/**
 * The road SOAP service's operations, each run in the scope of the given coordinates and answering in
 * its response type.
 */
public interface IRoadHostServices {

    /**
     * inShowActiveOnly is a boxed Boolean, so null is a possible argument here, unlike the
     * primitive flag in deliveryOrderItemLov.
     */
    ContainerResponseWSType resolveContainer(ScopeCoordinateIdsWsType inScopeCoordinates, String inTranSubType, String inCtrNbr, Boolean inShowActiveOnly);

    SubmitTransactionResponseWSType submitTransaction(ScopeCoordinateIdsWsType inScopeCoordinates, SubmitTransactionRequestWSType inRequest);

    ChassisResponseWSType resolveChassis(ScopeCoordinateIdsWsType inCoordinates, String inTranSubWSType, String inChsNbr);

    BookingResponseWSType resolveBooking(ScopeCoordinateIdsWsType inCoordinates, String inBookingNbr);

    /**
     * All six trailing arguments are Strings, so a swapped pair still compiles. The order is gate
     * id, driver id, licence number, driver card number, AEI tag number, BAT number.
     */
    CreateTruckVisitResponseWSType createTruckVisit(ScopeCoordinateIdsWsType inCoordinates, String inGateId, String inDriverId, String inTruckLicNbr, String inDriverCardNumber, String inTruckAeiTagNbr, String inTruckBATNbr);

    /**
     * Truck visit ids are primitive longs here and in the stage done and cancel calls, so they
     * cannot be null.
     */
    ReadTruckVisitResponseWSType readTruckVisit(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId);

    /**
     * Needs the gate id and stage id as well as the visit id.
     */
    ResponseType submitStageDone(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId, String inGateId, String inStageId);

    ResponseType cancelTruckVisit(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId);

    /**
     * Takes a truck transaction id rather than a truck visit id. Both are long, so passing the
     * wrong one still compiles.
     */
    ResponseType cancelTruckTransaction(ScopeCoordinateIdsWsType inCoordinates, long inTruckTransactionId);

    DeliveryOrderLovResponseWSType deliveryOrderLov(ScopeCoordinateIdsWsType inCoordinates, String inTruckingCompanyId);

    /**
     * inRemoveFullBookings is a primitive boolean and must always be given.
     */
    DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(ScopeCoordinateIdsWsType inCoordinates, String inTruckingCompanyId, String inEqLength, String inVesselVisitRef, boolean inRemoveFullBookings);

    ResponseType callupServiceClient(ScopeCoordinateIdsWsType inCoordinates, CallupServiceClientRequestWSType inReq);

    CallupServiceResponseWSType callupService(ScopeCoordinateIdsWsType inCoordinates, String inGateId, String inLaneClass);

    /**
     * The argument order differs from createTruckVisit: driver id, licence number, driver card
     * number and tag, with no gate id.
     */
    TruckingCompanyLovResponseWSType truckingCompanyLov(ScopeCoordinateIdsWsType inCoordinates, String inDriverId, String inTruclLicNbr, String inDriverCardNbr, String inTruckAeiTagNbr);
}
