/*
 * Declares the gate operations as one service contract, with no behaviour of its own. Most
 * operations come in overload families where each wider form adds arguments to a narrower one:
 * submitTruckVisit gains inSendToTrouble, submitStageDone gains inProcessAutoSubmit and then
 * inSendToTrouble, and submitVisitTasks gains inExchangeLaneId. The submission calls return a
 * TransactionAndVisitHolder or a TruckTransaction and throw BizViolation. They share trailing
 * inputs: the GateClientTypeEnum of the caller, the extension data list and, where present, an
 * inOut PrintRequestList. Lanes are reached either as entities or as Serializable gkeys, depending
 * on the method.
 */
package com.talbero.road.business.api;

import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.configuration.GateConfigurationValidator;
import com.talbero.road.business.configuration.GateConfigurationValidatorContext;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateExchangeAreaDelay;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The gate business service, bean "roadManager": creates, submits and closes truck visits and truck
 * transactions at the gate stages, runs their tasks, handles trouble, lanes, printing and work
 * instructions.
 */
public interface RoadManager {

    /**
     * Called when a truck load or unload is detected in the yard. Records the event on the truck transaction.
     *
     * @param inTranGkey the transaction gkey
     * @param inEqId the equipment id that was loaded or unloaded
     * @param inIsUnloadTruck true if the truck was unloaded; ignored for delivery transactions
     * @param inClientType the client type
     * @param inExtensionData extension data
     */
    void truckLoadOrUnloadDetected(Long inTranGkey, String inEqId, boolean inIsUnloadTruck, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData);

    /**
     * Takes the Gate entity, unlike the lane operations further down, which take a Serializable
     * lane gkey.
     */
    void deleteGateLane(Gate inGate);

    void createDefaultGates();

    /**
     * Keyed by a gate id string; the returned Gate is the type the entity-based submit overloads
     * expect.
     */
    Gate findOrCreateGate(String inGateId);

    /**
     * Returns a raw List, so callers get no element type from the signature; the overload below
     * adds inShowActiveOnly.
     */
    List findUnitsOrContainerByNbr(String inCtrNbr);

    List findUnitsOrContainerByNbr(String inCtrNbr, boolean inShowActiveOnly);

    /**
     * Loads the truck visit and the gate and submits the truck visit at the given stage.
     *
     * @param inUserContext user context
     * @param inTruckVisitGkey the truck visit gkey
     * @param inForceStageFlag force the stage
     * @param inGateId the gate id
     * @param inStageId the stage id
     * @param inOutPrintRequests collects the print requests
     * @param inExtensionData    Extension data.
     * @return the transaction and visit holder, or null if submitting the transactions failed
     */
    TransactionAndVisitHolder submitTruckVisit(UserContext inUserContext, Long inTruckVisitGkey, boolean inForceStageFlag, String inGateId, String inStageId, Long inScanSetKey, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inForceSubmitAllTransactions, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Entity-based form of the submit above: it takes the loaded TruckVisitDetails and Gate
     * instead of their gkey and id and drops the UserContext. Compared with the next overload, it
     * lacks inSendToTrouble.
     */
    TransactionAndVisitHolder submitTruckVisit(TruckVisitDetails inTvdtls, boolean inForceStage, Gate inGate, String inStageId, Long inScanSetKey, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inForceSubmitAllTransactions, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Submits the active transactions of the visit when the stage is an auto stage or all transactions are forced,
     * and then marks the stage done.
     *
     * @param inScanSetKey
     * @param inClientType    from whom we are getting the request
     * @param inSendToTrouble
     * @param inExtensionData extension data
     * @return the transaction and visit holder, or null if submitting the transactions failed
     * @throws BizViolation
     */
    TransactionAndVisitHolder submitTruckVisit(TruckVisitDetails inTvdtls, boolean inForceStage, Gate inGate, String inStageId, Long inScanSetKey, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inForceSubmitAllTransactions, boolean inSendToTrouble, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Submits the visit tasks through the full overload, passing null for its additional argument.
     *
     * @param inTiming      can take null values
     * @param inExtensionData extension data
     * @return the transaction and visit holder
     * @throws BizViolation
     */
    TransactionAndVisitHolder submitVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, Long inScanSetKey, List inApptNbrs, boolean inIsTroubleClerk, GateClientTypeEnum inClientType, GateTaskTimingEnum inTiming, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Widest submitVisitTasks form; inExchangeLaneId, placed between the exchange area id and the
     * scan set key, is the argument the shorter overload leaves null.
     */
    TransactionAndVisitHolder submitVisitTasks(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, String inExchangeAreaId, String inExchangeLaneId, Long inScanSetKey, List inApptNbrs, boolean inIsTroubleClerk, GateClientTypeEnum inClientType, GateTaskTimingEnum inTiming, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * @param inForceStage True if the calling action expects that there would be some transactions that were trouble and that we should force completion. False otherwise
     */
    TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey, boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * @param inForceStage True if the calling action expects that there would be some transactions that were trouble and that we should force completion. False otherwise
     */
    TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey, boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Widest submitStageDone form, adding inSendToTrouble after inProcessAutoSubmit. The same flag
     * appears on submitTruckVisit and retryAutoGate as a primitive and on executeOpenGateArmTask
     * as a Boolean.
     */
    TransactionAndVisitHolder submitStageDone(TruckVisitDetails inTvdtls, Gate inGate, String inStageId, Long inScanSetKey, boolean inForceStage, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, boolean inProcessAutoSubmit, boolean inSendToTrouble, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Checks if visit can proceed to next stage. Returns false as soon as a transaction that had trouble
     * in the visit's next stage is not allowed by the gate configuration to proceed to the next stage with
     * trouble.
     */
    boolean canTruckVisitProceedToNextStageIfTrouble(TruckVisitDetails inTvdtls, CachedGateConfiguration inGateConfig);

    /**
     * Checks if any transaction in trouble at the visit's next stage is allowed by the gate configuration
     * to proceed with trouble.
     */
    boolean canTruckProceedIfTrouble(TruckVisitDetails inTvdtls, CachedGateConfiguration inGateConfig);

    /**
     * Builds the transaction field changes from the appointment, its unit, truck, chassis and
     * latest inspection, fills gaps in the truck visit, then submits one transaction at the given
     * stage.
     */
    TruckTransaction submitTransactionByAppointment(Gate inGate, CachedGateStage inStage, TruckVisitDetails inTvdtls, FieldChanges inTranChanges, FieldChanges inNonTranChanges, Long inAppointmentNbr, Map<Long, String> inAppointmentScanMap, Map<Long, String> inAppointmentScanChassisMap, Long inScanSetkey, String inPin, PrintRequestList inOutPrintRequests, TruckActionsHolder inActions, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Creates from changes, with the stage as CachedGateStage and a Boolean inSlotIsEntered that
     * may be null. It returns the TruckTransaction itself, while the overload further down starts
     * from an existing TruckTransaction and returns a TransactionAndVisitHolder.
     */
    TruckTransaction submitTransaction(Gate inGate, CachedGateStage inStage, TruckVisitDetails inTvdtls, Boolean inSlotIsEntered, FieldChanges inTranChanges, FieldChanges inNonTranChanges, PrintRequestList inPrintRequests, TruckActionsHolder inActions, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Void and declares no BizViolation, so its effect can only show in the passed FieldChanges or
     * visit.
     */
    void populateDependents(FieldChanges inFieldChanges, TruckVisitDetails inTvdtls);

    /**
     * Applies a submitted transaction at its gate stage, runs the stage workflow, and, when this
     * closes the stage and exchange area, runs the area-done tasks and the all-done check.
     */
    TransactionAndVisitHolder submitTransaction(TruckTransaction inTran, FieldChanges inTranChanges, FieldChanges inNonTranChanges, Gate inGate, GateClientTypeEnum inClientType, PrintRequestList inOutPrintRequests, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Puts the visit and a transaction into trouble. It reuses, looks up or creates the
     * transaction, runs any inspection tasks, records the trouble, and returns the transaction
     * from the trouble workflow.
     */
    TruckTransaction submitTroubleTransaction(TruckTransaction inExistingTran, FieldChanges inTranChanges, FieldChanges inNonTranChanges, Long inCtrInspectionGkey, Long inChsInspectionGkey, PrintRequestList inOutPrintRequests, List<UserMessage> inMessages, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * For submitting a Truck Visit in TROUBLE
     *
     * @param inTranChanges : all the Truck Visit Details metafield changes
     * @param inTruckVisitDetails : TruckVisitDetails (Optional)
     * @param inGateId : The gate id (optional)
     * @param inStageId : The stage id (optional)
     * @param inMessages : The user defined messages which can be expected by a potential API caller
     * @param inClientType the client type
     * @return TruckVisitDetails : will contain the loaded/created tvDtls object.
     * @throws BizViolation BizViolations
     */
    TruckVisitDetails submitTroubleTruckVisit(FieldChanges inTranChanges, TruckVisitDetails inTruckVisitDetails, String inGateId, String inStageId, List<UserMessage> inMessages, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config will decide what work flow action to take for for this .
     *
     * @param inTvdtls  : TruckVisitDetails
     * @param inGateId  : The gate id (optional)
     * @param inStageId : The stage id (optional)
     * @param inClientType corresponding client that the gate task is running on
     * @param inErrorMsgs collection of error messages at various stage
     */
    void executeTruckVisitTroubleTasks(TruckVisitDetails inTvdtls, String inGateId, String inStageId, List<UserMessage> inErrorMsgs, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData);

    /**
     * This is an overloaded method to support print requests for visit trouble actions
     * Executed Groovy hook, we then create a Tran with ON_TROUBLE timing point and Groovy config
     * will decide what work flow action to take for for this .
     *
     * @param inTvdtls  : TruckVisitDetails
     * @param inGateId  : The gate id (optional)
     * @param inStageId : The stage id (optional)
     * @param inClientType corresponding client that the gate task is running on
     * @param inErrorMsgs collection of error messages at various stage
     * @param inOutValueObject value object with client's response properties
     */
    void executeTruckVisitTroubleTasks(TruckVisitDetails inTvdtls, String inGateId, String inStageId, List<UserMessage> inErrorMsgs, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData, ValueObject inOutValueObject);

    /**
     * Finds the chassis profile based either of the keys
     * @param inTvGkey - TruckVisitDetails.CVD_GKEY
     * @param inTranGkey - TruckVisitTransaction Gkey
     * @return - Chassis profile
     */
    ChassisProfile findChassisProfile(Long inTvGkey, Long inTranGkey);

    /**
     * Facade to print all documents
     * @param inPrintRequests
     */
    void printAllDocuments(PrintRequestList inPrintRequests);

    /**
     * Facade to print document. This method delegate the call directly to {@link PrintUtil} as this has document and printer information business objects.
     * @param inDocGkey - Document to be printed
     * @param inPrinterGkey - Printer gkey
     * @param inDocType - Document type
     * @param inNumberOfCopies - number of copies
     */
    void printDocument(Long inDocGkey, Long inPrinterGkey, DocumentType inDocType, int inNumberOfCopies);

    /**
     * Handle cancel ufv if the new stage lesser than receival and delivery stage at that time cancel truck transactions
     * @param inUfv - UnitFacilityVisit
     * @param inPriorStage - Prior Stage
     * @param inNewStage - Changed Stage
     */
    void handleUfvRectify(UnitFacilityVisit inUfv, UfvTransitStateEnum inPriorStage, UfvTransitStateEnum inNewStage);

    /**
     * Cancel the truck visit transaction if user has permission
     *
     * @deprecated
     * Use {@link #cancelTruckTransaction(TruckTransaction, CancelReason, boolean)} API instead.
     *
     * @param inTruckTransaction transaction to cancel
     * @throws BizViolation
     */
    void cancelTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation;

    /**
     * This call does a lot of logic.  First, it checks if the transaction is already canceled or already complete.
     * If already canceled, throw a BizViolation.
     * If already complete and canceling completed transactions is not allowed, throw a BizViolation.
     *
     * @param inTruckTransaction the transaction to cancel
     * @throws BizViolation if cancellation is not allowed based on transaction's status or type.
     */
    void cancelTruckTransaction(TruckTransaction inTruckTransaction, CancelReason inCancelReason, boolean inPlanBackToYard) throws BizViolation;

    /**
     * Takes only the transaction, with no CancelReason or plan-back flag, unlike the
     * cancelTruckTransaction forms above.
     */
    void updateTruckVisitForCancelTransactionWithSetting(TruckTransaction inTruckTransaction);

    /**
     * Clears any references to the given array of bins (abnGkeys)
     * from Truck Transaction and Truck Visit tables.
     *
     * @param inAbnGkeys - Array of bin's gkeys
     */
    void clearTTReferencesForBin(Serializable[] inAbnGkeys);

    /**
     * Declares BizViolation, unlike clearReferencesToUnit below, which declares none.
     */
    void closeTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation;

    void clearReferencesToUnit(Unit inUnit);

    /**
     * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
     * release number and line, without a container id.
     *
     * @param inReleaseNbr Release number to use to query for the document
     * @param inLine       Line to scope to if possible
     * @return the release document found, else null
     */
    IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine);

    /**
     * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
     * release number. The lookups are tried in this order until one finds a document:
     * <p/>
     * - a Group with the release number as id.
     * - a BillofLading for the release number and inLine.
     * - a Booking: if inLine is not provided, the first Booking with the release number;
     * otherwise the Booking matching the release number and inLine.
     * - if inLine is provided, an Import Delivery Order with the release number scoped to inLine.
     * - if inLine and inCtrId are provided and the active unit of that container has a line operator
     * other than inLine, a BillofLading, Booking or Import Delivery Order scoped to that line operator.
     *
     * @param inReleaseNbr Release number to use to query for the document
     * @param inLine       Line to scope to if possible
     * @param inCtrId      Container id whose unit's line operator is used as a further scope
     * @return the release document found, else null
     */
    IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine, String inCtrId);

    /**
     * Answers with a JDOM Element rather than an entity, the same element type the gate API
     * handlers fill.
     */
    Element readPreadvisedUnit(String inEqId) throws BizViolation;

    /**
     * Returns nothing and declares no BizViolation, so any finding has to be kept in the context
     * or other state.
     */
    void validateGateConfiguration(GateConfigurationValidatorContext inGateConfigVContext, List<GateConfigurationValidator> inGCValidators);

    /**
     * Takes each truck, trucking company and driver identifier separately, with both id and gkey
     * for the trucking company, plus FieldChanges for the rest. Gate, stage, exchange area and
     * lane are given by id, not entity.
     */
    TruckVisitDetails createTruckVisit(String inGateId, String inStageId, String inExchangeAreaId, String inLaneId, Long inScanSetKey, String inTruckId, String inTruckTagId, String inTruckLicenseNbr, String inTrkcId, Long inTrkcGkey, String inDriverCardId, String inDriverLicenseNbr, Long inGosTvKey, String inBatNbr, FieldChanges inFieldChanges, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Unlike createTruckVisit, works from loaded Gate and CachedGateStage objects; only the lane
     * is still given by id.
     */
    void updateTruckVisit(TruckVisitDetails inTvdtls, Gate inGate, CachedGateStage inStage, String inLaneId, FieldChanges inFieldChanges) throws BizViolation;

    UnitEquipDamages getDamages(Equipment inEquipment);

    /**
     * Writes into the given FieldChanges from an existing transaction, as does the next method;
     * neither declares BizViolation.
     */
    void setFieldChangesForOog(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction);

    void setFieldChangesForEquipmentDtls(FieldChanges inFieldChanges, TruckTransaction inTruckTransaction);

    /**
     * Unlike the two setters above, this one declares BizViolation, and it starts from a container
     * number rather than a transaction.
     */
    void populateTransactionFieldsByCtrNbr(FieldChanges inTranChanges, String inCtrNbr, boolean inIncludeNonTranFields, List<TransactionClassEnum> inIncludeTransactionClasses) throws BizViolation;

    /**
     * All three lookup values are strings, the appointment number included, though
     * submitTransactionByAppointment takes that number as a Long.
     */
    void populateKeyForMatchingTransaction(FieldChanges inOutChanges, TruckVisitDetails inTvdtls, String inCtrNbr, String inChsNbr, String inAppointmentNbr);

    /**
     * Accepts many alternative keys: license, transaction number and gkey, driver license, GOS
     * key, truck id, driver card and BAT number. Their order differs from createTruckVisit, so
     * take care with positions.
     */
    TruckVisitDetails loadTruckVisit(Gate inGate, String inStageId, String inTruckLicNbr, Long inTrkTranNbr, Long inTranGkey, String inDriverLicNbr, Long inGosTvKey, String inTruckId, String inDriverCardId, String inBatNbr) throws BizViolation;

    /**
     * Widest submitTroubleTransaction form: besides the existing transaction it takes a
     * transaction gkey, two MessageCollectors and a map of user message lists keyed by Long.
     */
    TruckTransaction submitTroubleTransaction(TruckTransaction inExistingTran, Long inTranGkey, FieldChanges inTranChanges, FieldChanges inNonTranChanges, Long inCtrInspectionGkey, Long inChsInInspectionGkey, MessageCollector inTransactionMessageCollector, MessageCollector inMainMessageCollector, Map<Long, List<UserMessage>> inAllMessages, PrintRequestList inOutPrintRequests, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * From here to resetPedestal the lane is identified by a Serializable gkey, not a Lane entity;
     * this call returns a String.
     */
    String retryAutoGate(UserContext inUserContext, List<UserMessage> inMessages, Serializable inLaneGkey, boolean inSendToTrouble) throws BizViolation;

    /**
     * Returns a JDOM Element, as readPreadvisedUnit does.
     */
    Element pullTruckForward(Serializable inLaneGkey) throws BizViolation;

    void clearTruckFromLane(Serializable inLaneGkey) throws BizViolation;

    void resetPedestal(Serializable inLaneGkey) throws BizViolation;

    /**
     * The threshold is given in milliseconds; the form below has no threshold argument.
     */
    void autoCloseTruckVisits(Long inThresholdValueMilliSecs);

    void autoCloseTruckVisits();

    /**
     * Takes four separate gkeys: document, transaction, visit and console.
     */
    void reprintDocuments(Long inDocGkey, Long inTranGkey, Long inTvGkey, Long inConsoleGkey) throws BizViolation;

    /**
     * Only applies to receival or DI transactions.
     *
     * @throws com.talbero.framework.util.BizViolation
     */
    void applyReeferDetails(IUnitBean inTran) throws BizViolation;

    /**
     * Decrements the trip count only when it was counted up for this visit. Each pooled chassis is
     * decremented once, even when several of the visit's transactions use it.
     */
    void decrementChassisTripCount(TruckVisitDetails inTvDtls);

    /**
     * Returns one CarrierVisit from a starting visit, a line operator and a unit id, with
     * hazardous and live-reefer flags as primitive booleans; declares no BizViolation.
     */
    CarrierVisit findNextValidCarrierVisit(CarrierVisit inCv, LineOperator inLineOp, String inUnitId, boolean inIsHazardous, boolean inIsLiveReefer);

    /**
     * Declares BizViolation, unlike printDocument above.
     */
    void printToGOS(Long inDocGkey, Long inPrinterGkey) throws BizViolation;

    /**
     * Identifies the transaction by gkey and the lane by an id string.
     */
    void updateExchangeLane(Long inTranGkey, String inLaneId);

    /**
     * API for the 'Check Delivery' business case. The truck transaction is looked up from the first of
     * [inTranGkey, inCtrId, inUyvGkey, inWiGkey] that is given. In query mode (the default) the delivery is only
     * checked and the result is reported through the message collector; otherwise submitCheckDelivery is called.
     *
     * @param inTranGkey       truck transaction key; it must name an active delivery transaction
     * @param inCtrId          container id, used to find the latest active truck transaction for the container
     * @param inUyvGkey        unit yard visit key, whose primary equipment id is used to find the truck transaction
     * @param inWiGkey         work instruction key, whose transaction key is used to find the truck transaction
     * @param inQueryMode      true to only check the delivery, false to submit it
     * @param inClientType     gate client type
     * @param inExtensionData  extension data passed on to the workflow
     */
    void validateDelivery(Long inTranGkey, String inCtrId, Long inUyvGkey, Long inWiGkey, Boolean inQueryMode, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * Returns a MessageCollector for one transaction and equipment id, where validateDelivery
     * starts from one of several keys.
     */
    MessageCollector checkDelivery(TruckTransaction inTran, String inEqId, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation;

    /**
     * The delay is a primitive long in seconds, while activateWorkInstructionWithDelay takes a
     * GateExchangeAreaDelay and autoCloseTruckVisits a Long in milliseconds.
     */
    void scheduleWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, long inDelayInSeconds) throws BizViolation;

    void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition) throws BizViolation;

    /**
     * Adds a primitive inChsIsOwned flag to the overload above.
     */
    void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, boolean inChsIsOwned) throws BizViolation;

    /**
     * Takes the transaction entity rather than its gkey, unlike the work-instruction calls above.
     */
    void activateWorkInstructionWithDelay(TruckTransaction inTransaction, String inTruckPosition, GateExchangeAreaDelay inDelay) throws BizViolation;

    /**
     * Neither this nor the next method takes arguments or declares BizViolation.
     */
    void executeTruckVisitTimingCheck();

    void stageDonePostCommit();

    /**
     * Takes both a transaction gkey and a transaction number.
     */
    TruckTransactionStage loadFirstTruckTransactionStageInTrouble(Long inTranGkey, Long inTranNbr);

    /**
     * The stage is given by an id string; messages come back as MetafieldUserMessage.
     */
    List<MetafieldUserMessage> loadTranStageTroubleMessages(Long inTranGkey, String inStageId);

    /**
     * inSendToTrouble is a Boolean here, which may be null, but a primitive on the submit
     * overloads.
     */
    void executeOpenGateArmTask(TruckVisitDetails inTvdtls, String inStageId, Boolean inSendToTrouble) throws BizViolation;

    void executeNotifyLaneSelection(Console inConsole, GateLane inLane) throws BizViolation;

    /**
     * Returns a Map from Long to String, the same shape as the inAppointmentScanMap that
     * submitTransactionByAppointment accepts.
     */
    Map<Long, String> executeAssignScannedContainerNbrsToAppointments(TruckVisitDetails inTvdtls, List inApptNbrs, ScanSet inScanSet) throws BizViolation;
}
