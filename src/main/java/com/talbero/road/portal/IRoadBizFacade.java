/*
 * Declares the gate services the screens call through the bean: truck visit progression checks,
 * gate arm and lane handling, appointment and cargo lot look-ups, damage extraction and
 * transaction value objects. Every method takes the user context first and a message collector
 * second. Look-ups keyed by gkey return Long keys, raw lists or value objects. Only the two
 * container notice requests declare the checked BizViolation. The display-field look-ups return
 * the MetafieldIdList type that the matching query methods take as inRequiredFields.
 */
package com.talbero.road.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Gate checks and look-ups for the screens, bean "roadBizFacade": each call takes the user context and
 * a message collector.
 */
public interface IRoadBizFacade {

    /**
     * Determines if Truck can proceed to next stage automatically or not.
     */
    Boolean canTruckProceed(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey, String inCurrentStageId);

    /**
     * Determines if the proceed to next stage button should be enabled or not.
     */
    Boolean canEnableProceedToNextStageButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey);

    /**
     * Determines if Truck visit can be proceeded further in next stage configured in Gate Configuration.
     */
    Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey);

    /**
     * Determines if Truck visit can be proceeded further from current stage configured in Gate Configuration.
     */
    Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMc, Long inTvGkey, String inStageId);

    /**
     * Determines if the proceed to trouble button should be enabled or not.
     */
    Boolean canEnableProceedToTroubleButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey);

    /**
     * Opens the gate arm for a truck visit at its next stage.
     */
    void openGateArm(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey);

    /**
     * Formats menu text for a truck transaction stage.  Only activated stages are listed.
     */
    String getMenuTextForTroubleTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey);

    /**
     * The arguments come as a raw Map, so neither key nor value types are checked at compile time.
     */
    void executeCustomCodePostIFTTaskFailure(UserContext inUserContext, MessageCollector inMessageCollector, String inNode, Map inArgs);

    /**
     * This service method finds the TruckVisitAppointment.tvApptNbr for processing that matches the
     * given search criteria on this method.
     * @param inUserContext User context associated with login in.
     * @param inMessageCollector message collector for message reporting.
     * @param inGateId gate identifier
     * @param inTrkCoGkey Trucking company identifier
     * @param inTrkId truck identifier
     * @param inTrkLicenseNbr Truck's license plate number
     * @param inDriverCardId Driver card identifier
     * @param inDriverLicenseNbr Driver's license number
     * @return the appointment number, or null if no single appointment matches
     */
    Long findEarliestTvaNbrForProcessing(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId, Long inTrkCoGkey, String inTrkId, String inTrkLicenseNbr, String inDriverCardId, String inDriverLicenseNbr);

    /**
     * get Unit details for IFT
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inUnitId
     * @param inSubType
     * @return the unit details, or null if a violation occurred
     */
    ValueObject getUnitDetailsForIFT(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId, TranSubTypeEnum inSubType);

    /**
     * Its result has the type that getUnitDetailsForIFT takes as inSubType, so a caller can derive
     * the sub type first and pass it on.
     */
    TranSubTypeEnum deriveTranSubTypeForIFTUnit(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId);

    /**
     * The query map pairs metafields with values, and inRequiredFields has the type that
     * getDisplayFieldsFromAppointmentsTabFilter returns. The list is raw, so callers cast its
     * elements.
     */
    List getAppointmentsWithinLateTolerance(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields, String inApptsTabFilterId);

    /**
     * The returned list fits the inRequiredFields parameter of getAppointmentsWithinLateTolerance.
     */
    MetafieldIdList getDisplayFieldsFromAppointmentsTabFilter(UserContext inUserContext, MessageCollector inMc, String inFilterId);

    /**
     * Keyed only by the driver card id, with the fields to fill given as inRequiredFields. The
     * list is raw, so callers cast its elements.
     */
    List findDeliveryGroupsByDriver(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, String inDriverCardId);

    /**
     * Keyed by inTvDtlsGkey rather than the inTvGkey or inTranGkey that the other methods take,
     * and answers with a String id.
     */
    String getTranEqTypeId(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvDtlsGkey);

    /**
     * This reference-number look-up and the next one take the same String and return a Long key.
     * The caller picks the one that matches the kind of appointment key it needs.
     */
    Long findAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector, String inRefNumber);

    Long findTruckVisitAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector, String inRefNumber);

    /**
     * This method and createApptContainerNoticeRequest have identical parameter lists. Both
     * declare BizViolation, so callers of either must handle the checked exception.
     */
    void createApptCtrNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation;

    /**
     * Takes no key, so the answer does not depend on any one visit or appointment.
     */
    Boolean isCancelReasonDefined(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Looks up the saved CargoLot filter by name and returns its display fields; an unknown filter
     * logs a warning and yields an empty list, never null.
     */
    MetafieldIdList getDisplayFieldsFromCargoLotsFilter(UserContext inUserContext, MessageCollector inMc, String inFilterId);

    /**
     * Returns value objects for the inbound cargo lots of one BL item, in lot sequence order,
     * holding only inRequiredFields.
     */
    List getCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields, String inCargoLotsFilterId);

    /**
     * Returns yard lots with a positive quantity for the BL item of the transaction in TRAN_GKEY,
     * in lot sequence order. With no transaction key the list is empty. Unlike
     * getCargoLotsForBlItem, this leaves inQueryFields unchanged.
     */
    List getYardCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields);

    /**
     * Gives null when the key is null or no transaction is loaded.
     */
    TranSubTypeEnum findTranSubTypeForTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey);

    /**
     * Sums the positive quantities of the transaction's cargo lots and skips null and non-positive
     * entries. For lots 5.0, -2.0, null and 3.0 the result is 8.0. A total that is not positive
     * gives null rather than 0.0.
     */
    Double getCargoLotQuantityOnTruck(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTranGkey);

    /**
     * Picks the next lane to service. Without a query it uses a default over lane id and gkey. The
     * given query is changed in place by the predicates added below.
     */
    Long getLaneToProcess(UserContext inUserContext, MessageCollector inMessageCollector, DomainQuery inDomainQuery);

    /**
     * Takes the same gate gkey and stage id pair as getGateMenuTitle, but as a separate call, so a
     * screen that wants both makes two requests.
     */
    String getMenuTextForGateStage(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId);

    /**
     * Returns a title such as G1: INGATE. Unlike the menu key, the stage id match here is
     * case-sensitive, and the suffix is empty when the stage has no menu id.
     */
    String getGateMenuTitle(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId);

    /**
     * Puts a lane that is PROCESSING back to WAITING when it has no truck visit, or when none of
     * the visit's active transactions has been processed at the lane's stage. EMPTY lanes and
     * other statuses are left unchanged.
     */
    void reassessLaneTruckStatus(UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey);

    /**
     * A BizViolation is added to the message collector instead of being thrown. The console is
     * null when the user context has no console gkey.
     */
    void notifyLaneSelection(UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey);

    /**
     * Returns void, so results come back only through the message collector or a runtime
     * exception.
     */
    void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId, Long inTvGkey, String inStageId, GateClientTypeEnum inClientType);

    /**
     * Takes the inputs of the overload above plus a ValueObject, so a caller that holds a value
     * object uses this one.
     */
    void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId, Long inTvGkey, String inStageId, GateClientTypeEnum inClientType, ValueObject inOutValueObject);

    /**
     * Takes the same gate, visit, stage and client type as executeTruckVisitTroubleTasks but
     * returns a Boolean. The argument order differs: inTvGkey comes before inGateId here.
     */
    Boolean validateTruckVisit(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey, String inGateId, String inStageId, GateClientTypeEnum inClientType);

    /**
     * Same parameters and checked BizViolation as createApptCtrNoticeRequest.
     */
    void createApptContainerNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation;

    /**
     * Return value objects representing the container damages associated with the inspection.
     */
    ValueObject[] extractContainerDamages(UserContext inUserContext, MessageCollector inMessageCollector, ValueObject inInspVao);

    /**
     * Return value objects representing the chassis damages associated with the inspection.
     */
    ValueObject[] extractChassisDamages(UserContext inUserContext, MessageCollector inMessageCollector, ValueObject inInspVao);

    /**
     * Return value objects representing the accessory damages associated with the inspection.
     */
    ValueObject[] extractAccessoryDamages(UserContext inUserContext, MessageCollector inMessageCollector, ValueObject inInspVao);

    /**
     * Returns a tran vao, filled with the transaction's data if the transaction exists.
     * @param inUserContext session context to get the current CONTEXT.
     * @param inMessageCollector collection to carry the errors etc.
     * @param inTranGkey trans key for which the tranvao need to  be built.
     * @return handle to tranvao.
     */
    ValueObject getVaoFromTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey);
}
