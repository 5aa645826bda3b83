/*
 * Declares the road web service operations behind one interface. Each call takes the caller's
 * UserContext first and writes any result into a response object that the caller has already
 * created. It then returns a MessageCollector with the messages gathered along the way. A caller
 * therefore reads results from that inOut object after the call, not from the return value. The
 * truck visit operations that follow creation identify the visit by a long id, while the look-ups
 * and visit creation work from string identifiers such as driver, truck, company and gate ids.
 */
package com.talbero.road.webservice;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;

/**
 * The road web service operations (truck visits, transactions, look-ups and callup), each answering in
 * its response type and returning the messages collected.
 */
public interface IRoadWSFacade {

    /**
     * Takes a transaction subtype and a container number and fills the given
     * ContainerResponseWSType. The show-active-only flag is a boxed Boolean, unlike the primitive
     * boolean of deliveryOrderItemLov, so a caller may pass null, and what null means is left to
     * the implementing class.
     */
    MessageCollector resolveContainer(UserContext inUserContext, String inTranSubType, String inCtrNbr, Boolean inShowActiveOnly, ContainerResponseWSType inOutCtrresponse);

    /**
     * Submits containers to be gated in or gated out within a truck visit.
     * @param inUser UserContext Network User who is placing the web service call
     * @param inRequest request obejct with truck visit gkey and details of containers request gate in and gate out
     * @param inOutResponse response objects with list of TruckTransactionResponse
     * @return MessageCollector containing the messages
     */
    MessageCollector submitTransaction(UserContext inUser, SubmitTransactionRequestWSType inRequest, SubmitTransactionResponseWSType inOutResponse);

    /**
     * Creates a new truck visit for the input of parameters
     * @param inUser UserContext Network User who is placing the web service call
     * @param inGateId  gate id where the request is placed
     * @param inDriverId drivers license
     * @param inTruckLicNbr truck license
     * @param inDriverCardNbr driver card
     * @param inTruckAeiNbr truck AEI tag number
     * @param inTruckBATNbr truck BAT number
     * @param inOutResponse response object with log message the created truck visit ID and name of driver
     * @return MessageCollector containing the messages
     */
    MessageCollector createTruckVisit(UserContext inUser, String inGateId, String inDriverId, String inTruckLicNbr, String inDriverCardNbr, String inTruckAeiNbr, String inTruckBATNbr, CreateTruckVisitResponseWSType inOutResponse);

    /**
     * Get list of truck transactions for a input truck visit
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckVisitId truck visit id
     * @param inOutResponse response object with array of truck transactions
     * @return MessageCollector containing the messages
     */
    MessageCollector readTruckVisit(UserContext inUser, long inTruckVisitId, ReadTruckVisitResponseWSType inOutResponse);

    /**
     *
     * @param inUserContext UserContext Network User who is placing the web service call
     * @param inStageId stage id
     * @param inGateId gate id
     * @param inTruckVisitId truck visit id
     * @return MessageCollector containing the messages
     */
    MessageCollector submitStageDone(UserContext inUserContext, String inStageId, String inGateId, long inTruckVisitId);

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckingCompanyId   trucking company Id
     * @param inOutResponse  DeliveryOrder
     * @return MessageCollector containing the messages
     */
    MessageCollector deliveryOrderLov(UserContext inUser, String inTruckingCompanyId, DeliveryOrderLovResponseWSType inOutResponse);

    /**
     * Get list of delivery order items based on the input trucking company, length, vessel visit
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckingCompanyId  trucking company id
     * @param inEqLength equipment length
     * @param inVesselVisitRef vessel visit string
     * @param inRemoveFullBookings boolean flag to select unbooked items
     * @param inOutResponse response object
     * @return MessageCollector containing the messages
     */
    MessageCollector deliveryOrderItemLov(UserContext inUser, String inTruckingCompanyId, String inEqLength, String inVesselVisitRef, boolean inRemoveFullBookings, DeliveryOrderItemLovResponseWSType inOutResponse);

    /**
     * Get list of trucking companies based on drivers license
     * @param inUser UserContext Network User who is placing the web service call
     * @param inDriverLicenseNbr  Drivers license number
     * @param inTruckLicNbr
     * @param inDriverCardNbr
     * @param inTruckAeiTagNbr
     * @param inOutResponse  list trucking companies
     * @return MessageCollector containing the messages
     */
    MessageCollector truckingCompanyLov(UserContext inUser, String inDriverLicenseNbr, String inTruckLicNbr, String inDriverCardNbr, String inTruckAeiTagNbr, TruckingCompanyLovResponseWSType inOutResponse);

    /**
     * Cancel truck transaction
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckTransaction  truck transaction
     * @return MessageCollector containing the messages
     */
    MessageCollector cancelTruckTransaction(UserContext inUser, long inTruckTransaction);

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckVisitId  truck visit id
     * @return MessageCollector containing the messages
     */
    MessageCollector cancelTruckVisit(UserContext inUser, long inTruckVisitId);

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inOutResponse //GateLanesWSType[]
     * @return MessageCollector containing the messages
     */
    MessageCollector callupService(UserContext inUser, String inGateId, String inLaneClass, CallupServiceResponseWSType inOutResponse);
}
