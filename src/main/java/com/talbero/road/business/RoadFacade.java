/*
 * Declares the gate operations offered to screens and clients. Every method is void, reads its
 * input from the BizRequest and writes any result into the BizResponse, so a caller gets data back
 * only through that response or a thrown exception. Some methods work on a lane and its scans:
 * getTruckScaleWeight, clearLaneScanSetKey, resetPedestal, fixScan and
 * createVisitAndTransactionsFromScans. Others create, load, update, cancel and close truck visits
 * and their transactions. Six methods declare no exceptions at all.
 */
package com.talbero.road.business;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

/**
 * The road facade, bean "roadFacade": the gate requests of the screens and clients, each taking its
 * parameters from a BizRequest and answering in a BizResponse.
 */
public interface RoadFacade {

    /**
     * Interface methods are implicitly public and abstract. Every implementation must therefore
     * provide each of them as a public method, and a method added here must be written in all
     * implementing classes before they compile.
     */
    void n4ApplicationVersionInformation(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void test(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * submitTruckVisit and submitTransaction have trouble counterparts further down,
     * submitTroubleTruckVisit and submitTroubleTransaction, with the same signature shape.
     */
    void submitTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void loadTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void submitTransaction(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * getLatestDocByTruckVisit is the only document lookup here whose BizViolation is documented
     * as the no-document case; this method and getDocsByTran state no such rule.
     */
    void getDocByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Get Documents for the parent TruckVisitDetails, return the latest one.
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation no document is found for this TruckVisitDetails
     */
    void getLatestDocByTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getDocsByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * submit a trouble truck transaction
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    void submitTroubleTransaction(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * submit a trouble truck visit
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    void submitTroubleTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * The response is named inResponse here and inOutResponse elsewhere; the type is the same
     * BizResponse, and parameter names have no effect on callers.
     */
    void updateLaneStatus(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void clearGateLaneTv(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getGateStageInfoByGkey(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getGateStageTranType(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getGateStageTVType(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Import the Gate Configuration XML. Uses SNX framework.
     *
     * @param inRequest     - BizRequest
     * @param inOutResponse - BizResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void importGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Builds and returns the Export XML for the Gate Configuration based on the export format.
     *
     * @param inRequest     - BizRequest
     * @param inOutResponse - BizResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void exportGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Creates a TruckVisitDetails and runs its pre-stage and validation tasks.
     * Returns the gkey through crudresults to the simpleui.
     *
     * @param inRequest
     * @param inResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void createTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * This method is used to return the damage items of an equipment damage record.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void getTransactionEqDamage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * This service is used to return existing Transaction level Bundle damage.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void getTranBundleDamage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * This service provides the Bundle for inspected Damage
     *
     * @param inRequest The BizRequest Object
     * @param inOutResponse BizResponse Object
     * @throws com.talbero.framework.util.BizViolation
     */
    void getInspBundleDamage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * This service is used to return appointment gkey
     *
     * @param inRequest     - BizRequest Object
     * @param inOutResponse - BizResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void getGateAppointmentByNbrOrCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Shares its naming with invokeCommitConfirmValidationGroovy further down. Both take only the
     * request and the response, so any input the script needs must arrive in the request.
     */
    void invokeContainerValidationGroovy(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * This method is used to return the existing Transaction Bundle.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws com.talbero.framework.util.BizViolation
     */
    void getTransactionBundledEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTransactionExpectedHazards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTransactionByApptNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTransactionPlacards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTransactionCargoDamages(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void assignTrucks(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Autopopulate: looks up truck visits, equipment and equipment orders selected by the
     * "autoApiToCall" request parameter and fills the response.
     * 
     * @param inRequest - BizRequest
     * @param inOutResponse - BizResponse
     * @throws BizViolation - BizViolation
     */
    void autoPopulate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Returns one value object per trucking-company link of the driver with the given card id. The
     * query result is empty when there are no links.
     */
    void populateTruckCompanyDriver(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Returns nothing when no appointment number is given or no appointment has that number.
     * Related entities are put on the value object as keys or ids, such as order primary key,
     * equipment type id or driver card id, and each is set only when present.
     */
    void findAppointmentDetailsById(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Returns a result only for a bill of lading, a group or a booking. The checks run in that
     * order, so a document that matches more than one type is reported under the first match.
     */
    void populateTransactionByReleaseNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Nothing is returned for a blank container number. Otherwise a "Unit" value object is always
     * returned, even when no field was populated.
     */
    void populateTransactionByCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * The equipment id comes from the request parameter first. Only when that is null is it read
     * from the finder query on the request.
     */
    void findRecentInspectionByEqId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Returns no result when no console key is given, the console has no selected lane, the lane
     * is CLOSED, or the lane has no scan set.
     */
    void getTruckScaleWeight(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Unlike the scale-weight lookup, this does not check whether the lane is closed. Scans are
     * cleared on any selected lane.
     */
    void clearLaneScanSetKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void retryAutoGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void pullTruckForward(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void clearTruckFromLane(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Each selected lane is reset on its own. A violation on one lane is registered and the loop
     * goes on with the rest. A null key array does nothing.
     */
    void resetPedestal(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Indicate if there are validation errors for the current truck visit on the current lane.
     */
    void showErrors(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Cancels a truck visit.
     */
    void cancelTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Closes the truck visit and returns its value object, taken after closing, as a one-row
     * result.
     */
    void closeTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void reprintDocuments(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Builds or finds a truck visit from the lane's latest scan and creates skeleton transactions
     * for each scanned chassis and container. The response always holds one header value object,
     * unless the method returns early with an empty result.
     */
    void createVisitAndTransactionsFromScans(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGateAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGateExchangeArea(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGateConfigStage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void deleteGateStageTranType(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getConsoles(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTruckVisits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * These plural methods act on transactions, while cancelTruckVisit and closeTruckVisit above
     * act on a visit; only closeTruckVisit is documented to return a value object after it
     * finishes.
     */
    void cancelTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void closeTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Declares no exceptions, so an implementation may throw no checked exception and must carry
     * any checked failure into inResponse or wrap it in an unchecked one.
     */
    void getGateConfiguration(BizRequest inRequest, BizResponse inResponse);

    void getValidGateMenuIdsForFcy(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void printDocument(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void startRoadCallUp(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void calcStatisticTruckTurn(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTrucksInYardGadget(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getLaneByConsoleGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getTruckCompanyDriverForDriverCard(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Like getGateConfiguration, this declares no exceptions, so no checked exception can leave an
     * implementation.
     */
    void getGateConfigKeyForGateStage(BizRequest inRequest, BizResponse inOutResponse);

    void getLaneByGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void updateTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void startAutoCloseTruckVisitJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Submits a preadvise. The Preadvise form Parameters are sent in the Request object
     * Parameters. On receiving the request, this method dispatches the form parameter values to
     * the Workflow Manager's preadvise method for processing.
     *
     * @param inRequest      - Contains the Preadvise form parameter values
     * @param inOutResponse  - Handle holding the response parameters needs to be populated by
     *                       this method.
     * @throws BizViolation
     */
    void submitPreadvise(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Marks the gate configuration owning the requested configuration entity as changed.
     *
     * @param inRequest
     * @param inOutResponse
     */
    void markConfigurationChanged(BizRequest inRequest, BizResponse inOutResponse);

    /**
     * Sends a print command for the requested document to the requested printer.
     *
     * @param inRequest     holds the document key and the printer key as field changes.
     * @param inOutResponse return value of call
     */
    void printToGos(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Confirms the arrival of a truck visit, optionally at an exchange area and lane, and submits the
     * on-arrival visit tasks.
     *
     * @param inRequest
     * @param inOutResponse
     */
    void confirmArrival(BizRequest inRequest, BizResponse inOutResponse);

    /**
     * Finds or creates a truck visit using the requested truck visit appointment. Then creates the gate appointments
     * associated with the truck visit appointment and creates missing truck transactions that could be processed at
     * the current stage.
     *
     * @param inRequest        the provided request that contains necessary context information for out of gate submarine
     *                         transaction processing
     * @param inOutResponse    the response will be used to hold the result
     */
    void createTruckTransactionsForTruckVisitAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void startTruckVisitTimingCheckJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void selectEquipmentByDeliveryGroup(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void getGateExchangeArea(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void findEquipmentOrderByNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    void loadFirstTruckTransactionStageInTrouble(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Only the first CRUD operation is read. Its field changes are applied to the ScanSet named by
     * the SCAN_GKEY change, and nothing happens if there is no such change.
     */
    void fixScan(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Declares no exceptions either, so any checked failure inside an implementation has to be
     * caught there.
     */
    void findChassisProfileDetails(BizRequest inRequest, BizResponse inOutResponse);

    /**
     * Also without a throws clause, so checked failures must be handled inside the implementation
     * or reported in the response.
     */
    void getTruckTransaction(BizRequest inRequest, BizResponse inOutResponse);

    void invokeCommitConfirmValidationGroovy(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Sets the equipment order result for the booking and container given in the request.
     */
    void getVAOAfterSetEquipmentOrderResult(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;

    /**
     * Returns the gkey of the cargo lot with the lot id given in the request, or null if there is none.
     */
    void getEntityGkeyByLotId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;
}
