package com.talbero.road.business.model;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

    private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

    @Override
    public Boolean validateTruckVisit(UserContext inUserContext,
                                      MessageCollector inMessageCollector, Long inTvGkey, String inGateId, String inStageId, GateClientTypeEnum inClientType) {
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
        Gate gate = Gate.findGateById(inGateId, true);
        RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
        boolean isOk;
        try {
            // Only tasks with VALIDATION timing are run for the visit at this gate and stage.
            TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(tvdtls, gate, inStageId, null, null, null, false, inClientType, GateTaskTimingEnum.VALIDATION, null);
            isOk = wfCtx.isOk();
        } catch (BizViolation inBizViolation) {
            // The violation goes to the thread's message collector, not to inMessageCollector, and
            // the visit is reported as not valid instead of throwing.
            RoadBizUtil.getMessageCollector().appendMessage(inBizViolation);
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void createApptContainerNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation {
        MetafieldId eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE_LABEL;
        if (inFieldChanges.hasFieldChange(ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE)) {
            eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE;
        }
        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(eventTypeField, inFieldChanges);
        String desc = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_DESCRIPTION, inFieldChanges);
        String emailAdd = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, inFieldChanges);
        String actionEnum = (String) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_ACTION, inFieldChanges);
        String smsNumber = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_SMS_ADDRESS, inFieldChanges);
        //check to be sure we have at least one event type to notify
        if(eventTypeGkeys == null){
            // The violation names whichever field was read: the event type field if it changed,
            // else the label field.
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, eventTypeField);
        }
        //check to be sure the events can be applied to units
        for(Serializable eventTypeGkey : eventTypeGkeys){
            EventType eventType = (EventType)HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
            if(!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())){
                throw BizFailure.create("Event must be a unit specifc event!");
            }
        }
        // Counts only notices actually created; skipped appointments and duplicates add nothing.
        // For example, 3 appointments with 2 event types and one duplicate give 5.
        int noticeCount = 0; //for tracking number of notices, so we can print out total to the user
        for (Serializable gapptGkey : inGapptGkeys) {
            GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
            // An appointment that does not allow notification gets a warning and is skipped, and
            // the rest are still processed.
            if (!gappt.allowCtrNotification()) {
                inOutMessageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.CNTR_NOTIFICATION_NOT_ALLOWED,
                        null, new Object[] {gappt.getApptNbr(), gappt.getGapptCtrId()});
            } else {
                //we have a gappt that needs notice(s), loop over the events
                for(Serializable eventTypeGkey : eventTypeGkeys) {
                    EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);

                    try {
                        NoticeRequest.createCntrRequest(gappt.getGapptCtrId(), eventType, desc, actionEnum, emailAdd, smsNumber);
                        noticeCount++;

                    //duplicate notices are reported to the user as info, anything else is rethrown
                    } catch (BizViolation inBizViolation){
                        // A duplicate is not an error; it is reported as info and the loop goes on
                        // to the next event type.
                        if (ServicesPropertyKeys.NOTICE_DUPLICATE.equals(inBizViolation.getMessageKey())){
                            inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED,
                                    null, new Object[]{eventType, gappt.getGapptCtrId(), (emailAdd != null ? emailAdd : smsNumber )});
                        } else {
                            // Rethrowing stops the remaining event types and appointments, so
                            // later appointments get no notices in this call.
                            throw inBizViolation;
                        }
                    } catch (BizFailure inBizFailure){
                        // A failure counts as a duplicate only when its cause carries the
                        // duplicate-notice key; any other failure is rethrown and ends the whole
                        // call.
                        if (ServicesPropertyKeys.NOTICE_DUPLICATE.equals(((BizViolation)inBizFailure.getCause()).getMessageKey())){
                            inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED,
                                    null, new Object[]{eventType, gappt.getGapptCtrId(), (emailAdd != null ? emailAdd : smsNumber )});
                        } else {
                            throw inBizFailure;
                        }
                    }
                }
            }
        }
        //add summary entry to tell user how many requests were created.
        if(noticeCount == 0){
            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);
        } else{
            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NOTIFICATIONS_CREATED, null, new Object[]{noticeCount});
        }
    }

    @Override
    @Nullable
    public void findChassisProfileDetails(BizRequest inRequest, BizResponse inOutResponse) {
        Long tvGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_TRUCK_VISIT.getFieldId());
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());
        // A chassis number takes precedence, and the chassis profile is looked up only when no
        // number is given. The caller must read "Chassis" or "ChassisProfile" to match.
        if(chsNbr != null){
            Chassis chassis =  Chassis.findChassis(chsNbr);
            // A chassis without a full id is answered with a null value, the same as one that was
            // not found.
            ValueObject chassisVao = (chassis != null && chassis.getEqIdFull() != null) ? chassis.getValueObject() : null;
            inOutResponse.setAttribute("Chassis", chassisVao);
        } else{
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            ChassisProfile chassisProfile = manager.findChassisProfile(tvGkey, tranGkey);
            ValueObject chassisProfileVao = (chassisProfile != null) ? chassisProfile.getValueObject() : null;
          inOutResponse.setAttribute("ChassisProfile", chassisProfileVao);
        }
    }

    @Override
    @Nullable
    public void getTruckTransaction(BizRequest inRequest, BizResponse inOutResponse) {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction truckTran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
        ArrayList<TruckTransaction> truckTransactions = new ArrayList<>();
        truckTransactions.add(truckTran);
        ValueObject vao = new ValueObject("TruckTransaction");
        // The result carries the transaction entity itself under the truck-transactions field.
        vao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS,truckTran);
        inOutResponse.setResult(vao);
    }

    @Override
    public void invokeCommitConfirmValidationGroovy(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        FieldChanges fieldChanges = (FieldChanges) inRequest.getParameterValue("validateCommitConfirmFields");

        String groovyClass = "GateInspCommitCustomGroovyImpl";
        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
        // When the script is absent the commit validation is skipped with only a warning logged.
        if (groovy != null) {
            try{
                CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{FieldChanges.class}, new Object[]{fieldChanges}, groovyClass, "validateChanges");
            }catch (BizViolation bv){
                RoadBizUtil.getMessageCollector().appendMessage(bv);
            }
        } else{
            LOGGER.warn("Could not find groovy class " + groovyClass);
        }
    }

    /**
     * Sets the equipment order result for the booking and container given in the request.
     */
    @Override
    public void getVAOAfterSetEquipmentOrderResult(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        Long bkgGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_EQO.getFieldId());
        OrdersFinder ordersFinder = (OrdersFinder)Roastery.getBean("ordersFinder");
        EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey(bkgGkey);

        String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
        Equipment eq = null;
        // Equipment is looked up only when a container number is given; otherwise null is passed
        // on.
        if (ctrNbr != null) {
            eq = Equipment.findEquipment(ctrNbr);
        }
        setEquipmentOrderResult(inOutResponse, eqo, eq);
    }

    /**
     * Return value objects representing the container damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractContainerDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getContainerDamages();
    }

    /**
     * Return value objects representing the chassis damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractChassisDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getChassisDamages();
    }

    /**
     * Return value objects representing the accessory damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractAccessoryDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getAccessoryDamages();
    }

    //helper method for hooking up LaneManager
    private LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    @Nullable
    private Set<String> findGateFormFieldIds(TranSubTypeEnum inSubType, Gate inGate, String inStageId) {
        GateConfigStage stage = null;
        // A failure to find the stage is logged and handled like a missing stage.
        try {
            stage = getStage(inGate, inStageId);
        } catch (BizViolation inBizViolation) {
            LOGGER.error(inBizViolation);
        }
        if (stage == null) {
            // Null means no stage. An empty set means the stage has no active transaction type
            // whose form matches the subtype.
            return null;
        }
        Set tranTypes = stage.getActiveTransactionTypes();
        Iterator<GateStageTranType> tranTypeItr = tranTypes.iterator();
        GateStageTranType tranType = null;
        while (tranTypeItr.hasNext()) {
            GateStageTranType tranTypeTemp = tranTypeItr.next();
            // A transaction type matches when its form id equals the subtype key. The loop does
            // not stop early, so the last match wins.
            if (StringUtils.equals(tranTypeTemp.getBasetypeForm().getDformId(), inSubType.getKey())) {
                tranType = tranTypeTemp;
            }
        }
        Set<String> fieldIds = new HashSet<String>();
        if (tranType != null) {
            Set fields = tranType.getBasetypeForm().getDformFields();
            Iterator<DynaFormField> fieldIt = fields.iterator();
            while (fieldIt.hasNext()) {
                DynaFormField field = fieldIt.next();
                fieldIds.add(field.getDfieldId());
            }
        }
        return fieldIds;
    }

    private boolean updateTransactionExchangeId(Set<TruckTransaction> inActiveTransaction, String inExchangeId, String inTVExchangeId) {
        boolean isUpdate = false;
        for (TruckTransaction tran : inActiveTransaction) {
            // Exchange area ids compare ignoring case, and a null on either side never matches.
            // The result is true if at least one transaction was changed.
            if (tran.getTranExchangeAreaId() != null && inTVExchangeId != null &&
                    tran.getTranExchangeAreaId().equalsIgnoreCase(inTVExchangeId)) {
                tran.setTranExchangeAreaId(inExchangeId);
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * If input bizRequest has chassis number, then populate details based on chassis number.
     *
     * @param inRequest  Request to get chassis details of given input chassis number.
     * @param inOutResponse Response in which chassis VAO containing populated details should be set
     * @throws BizViolation
     */
	public void populateDetailsByChsNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());
        TranSubTypeEnum subType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
        Boolean isDelivery = TransactionTypeUtil.isDelivery(subType);
        Equipment eq = Equipment.findEquipment(chsNbr);
        // Unknown equipment leaves the response without a result.
        if (eq == null) {
            return;
        }
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit chsUnit = null;
        // Only deliveries look up the active unit, so other subtypes never get a result.
        if (isDelivery) {
            chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        }

        if (chsUnit != null) {
            ValueObject chsUnitvao = chsUnit.getValueObject();
            UnitEquipDamages eqDamages = null;
            if (chsUnit.getUnitPrimaryUe() != null) {
                eqDamages = chsUnit.getUnitPrimaryUe().getUeDamages();
            }
            if (isDelivery && eqDamages != null) {
                // setFieldIfNotPresent keeps any value the unit's value object already holds.
                chsUnitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
            }
            if (chsUnit.getUnitChsAcryId() != null) {
                chsUnitvao.setFieldIfNotPresent(RoadField.TRAN_CHS_ACC_NBR, chsUnit.getUnitChsAcryId());
            }
            if (chsUnit.getUnitIsBundle()) {
                chsUnitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_BNDLE_VAO, RoadManagerUtil.getUnitBundleVao(chsNbr));
            }
            inOutResponse.setResult(chsUnitvao);
        }
    }

    /**
     * Returns a tran vao, filled with the transaction's data if the transaction exists.
     * @param inUserContext session context to get the current CONTEXT.
     * @param inMessageCollector collection to carry the errors etc.
     * @param inTranGkey trans key for which the tranvao need to  be built.
     * @return handle to tranvao.
     */
    @Override
     public ValueObject getVaoFromTransaction(UserContext inUserContext,
                                              MessageCollector inMessageCollector,
                                              Long inTranGkey) {
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        ValueObject tranVao = new ValueObject("TruckTransaction");
        // A missing transaction yields an empty value object, not null.
        if (tran != null) {
            tranVao.setFieldValue(RoadField.TRAN_STAGE_ID, tran.getTranStageId());
            tranVao.setFieldValue(RoadCompoundField.TRAN_TVDTLS_GATE_ID, tran.getTranTruckVisit().getTvdtlsGate().getGateId());
            Gate gate = tran.getTranTruckVisit().getTvdtlsGate();
            String stageId = tran.getTranStageId();
            getMenuTextForGateStage(gate, stageId);
            tranVao.setFieldValue(RoadBizMetafield.TRAN_STAGE_MENU_ID, tran.getTranStageMenuId());
        }
        return tranVao;
    }

	  /**
     * Returns the gkey of the cargo lot with the lot id given in the request, or null if there is none.
     */
    @Override
    public void getEntityGkeyByLotId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        String unitId = inRequest.getParameterStringValue(InventoryCargoField.LOT_ID.getFieldId());
        // A missing lot id and an unknown lot both return a null gkey.
        CargoLot cargoLot = (unitId == null) ? null : CargoLot.findCargoLotById(unitId);
        Serializable cargoLotGkey = (cargoLot == null) ? null : cargoLot.getPrimaryKey();
        inOutResponse.setReturnValue(cargoLotGkey);
    }

    /**
     * Both flex field arrays hold eight fields in the same order, 01 through 08.
     */
    public static final MetafieldId[] SCAN_TV_FLEX_FIELDS_METAFIELDIDS = {
        RoadField.SCAN_TVISIT_FLEX_STRING01,
        RoadField.SCAN_TVISIT_FLEX_STRING02,
        RoadField.SCAN_TVISIT_FLEX_STRING03,
        RoadField.SCAN_TVISIT_FLEX_STRING04,
        RoadField.SCAN_TVISIT_FLEX_STRING05,
        RoadField.SCAN_TVISIT_FLEX_STRING06,
        RoadField.SCAN_TVISIT_FLEX_STRING07,
        RoadField.SCAN_TVISIT_FLEX_STRING08};

    public static final MetafieldId[] TV_FLEX_FIELDS_METAFIELDIDS = {
            RoadField.TVDTLS_FLEX_STRING01,
            RoadField.TVDTLS_FLEX_STRING02,
            RoadField.TVDTLS_FLEX_STRING03,
            RoadField.TVDTLS_FLEX_STRING04,
            RoadField.TVDTLS_FLEX_STRING05,
            RoadField.TVDTLS_FLEX_STRING06,
            RoadField.TVDTLS_FLEX_STRING07,
            RoadField.TVDTLS_FLEX_STRING08};

    UnitFinder _uf = (UnitFinder) Roastery.getBean("unitFinder");

    RoadManager _roadMgr = (RoadManager) Roastery.getBean("roadManager");
}
