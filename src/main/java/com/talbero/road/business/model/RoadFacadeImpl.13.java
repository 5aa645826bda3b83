package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Session-side handlers for gate and appointment requests. Each handler reads its inputs from the
 * request parameters and writes any result into the response; when nothing is found, most leave
 * the response untouched rather than setting an empty result.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants,
        GateApiConstants {

    private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());
    /**
     * Fields copied into each bill of lading value object. The line operator and carrier visit
     * entries are then overwritten with display ids in findAllBillsOfLading.
     */
    private static final MetafieldIdList BLFIELDS = new MetafieldIdList(new MetafieldId[]{InventoryCargoField.BL_NBR,
                            InventoryCargoField.BL_LINE_OPERATOR,
                            InventoryCargoField.BL_CARRIER_VISIT});

    @SuppressWarnings("unchecked")
    public void findAllBillsOfLading(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String blNbr = (String) inRequest.getParameterValue(RoadField.TRAN_BL_NBR.getFieldId());
        Long lineOperatorGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_LINE.getFieldId());


        List<BillOfLading> bls = new ArrayList<BillOfLading>();
        // When the client names a line, only that line's bill is looked up. Otherwise every bill
        // with the number is returned.
        if (lineOperatorGkey != null) { // if line is specified by the client then use it.
            final ScopedBizUnit scopedBizUnit = ScopedBizUnit.hydrate(lineOperatorGkey);
            bls.add(0, BillOfLading.findBillOfLading(blNbr, scopedBizUnit, null));
        } else {
            bls = BillOfLading.findAllBillsOfLading(blNbr);
        }
        int i = 0;
        // With no bills found, no return value is set at all.
        if ((bls != null) && (!bls.isEmpty())) {
            ValueObject[] ordersObjs = new ValueObject[bls.size()];
            for (BillOfLading bl : bls) {
                ValueObject vao = bl.getValueObject(BLFIELDS);
                // The line operator and carrier visit are replaced with their ids so the client
                // gets readable values instead of the references copied by BLFIELDS.
                vao.setFieldValue(InventoryCargoField.BL_LINE_OPERATOR, bl.getBlLineOperator().getBzuId());
                vao.setFieldValue(InventoryCargoField.BL_CARRIER_VISIT, bl.getBlCarrierVisit().getCvId());

                ordersObjs[i] = vao;
                i++;
            }
            inOutResponse.setReturnValue(ordersObjs);
        }
    }

    public void autoSelectTranForAutoPopulationAfterScan(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        CrudOperation crud = null;
        // Only the first crud operation is read. Its field changes must carry the truck visit
        // details key.
        if (crudIterator.hasNext()) {
            crud = (CrudOperation) crudIterator.next();
        }
        FieldChanges fcs = crud.getFieldChanges();
        Long tvdtlsGkey = (Long) (fcs.getFieldChange(ArgoField.CVD_GKEY).getNewValue());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
        if (tvdtls == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null, null, tvdtlsGkey);
        }
        Set<TruckTransaction> transactionsInProgress = tvdtls.getTransactionsInProgress();
        SortedMap<Integer, Long> tranPriorityMap = new TreeMap<Integer, Long>();

        Iterator activeTvisitTranItr = transactionsInProgress.iterator();

        while (activeTvisitTranItr.hasNext()) {
            TruckTransaction tran = (TruckTransaction) activeTvisitTranItr.next();
            String nextStageId = tran.getTranNextStageId();
            TranSubTypeEnum tranSubType = tran.getTranSubType();
            // unknown transactions are considered regardless of their next stage
            if (TranSubTypeEnum.UK.equals(tranSubType) || nextStageId == null || stageId.equalsIgnoreCase(nextStageId)) {
                // Lower keys win because the first key of the sorted map is picked. DI is
                // preferred over DE, and so on down to UK at 12. Two candidates of the same
                // subtype share a key, so the one iterated later replaces the earlier.
                if (tranSubType.equals(TranSubTypeEnum.DI)) {
                    tranPriorityMap.put(1, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DE)) {
                    tranPriorityMap.put(2, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DM)) {
                    tranPriorityMap.put(3, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DC)) {
                    tranPriorityMap.put(4, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DB)) {
                    tranPriorityMap.put(5, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RE)) {
                    tranPriorityMap.put(6, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RI)) {
                    tranPriorityMap.put(7, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RM)) {
                    tranPriorityMap.put(8, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RC)) {
                    tranPriorityMap.put(9, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RB)) {
                    tranPriorityMap.put(10, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.TC)) {
                    tranPriorityMap.put(11, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.UK)) {
                    tranPriorityMap.put(12, tran.getTranGkey());
                } else {
                    // Any other subtype among the candidates aborts the whole selection, even if a
                    // higher-priority candidate was already found.
                    throw BizViolation.create(RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, null, null, tranSubType.getKey());

                }
            }
        }
        // With no candidates, the selected key and subtype stay null. The truck visit value object
        // is still returned with those nulls.
        Integer firstKey = null;
        if (!tranPriorityMap.isEmpty()) {
            firstKey = tranPriorityMap.firstKey();
        }
        Long selectedTranGkey = null;
        if (firstKey != null) {
            selectedTranGkey = tranPriorityMap.get(firstKey);
        }
        TruckTransaction tran = null;
        TranSubTypeEnum tranSubType = null;
        if (selectedTranGkey != null) {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, selectedTranGkey);
            if (tran == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, null, selectedTranGkey);
            }
            tranSubType = tran.getTranSubType();
        }
        ValueObject tvdtlsVao = tvdtls.getValueObject();
        // The client reads the chosen transaction key and its subtype back from these two fields
        // of the truck visit value object.
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, selectedTranGkey);
        tvdtlsVao.setFieldValue(RoadField.TRAN_SUB_TYPE, tranSubType);
        inOutResponse.setResult(tvdtlsVao);
    }

    public Long findAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector,
            String inRefNumber) {
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Only appointments in CREATED state are matched. Returns null when none is found.
        GateAppointment gappt = af.findGateAppointmentByExternalReferenceNbr(inRefNumber, AppointmentStateEnum.CREATED);
        if (gappt != null) {
            return gappt.getApptNbr();
        }
        return null;
    }

    public Long findTruckVisitAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector,
            String inRefNumber) {
        try {
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointmentByExternalReferenceNbr(inRefNumber, Boolean.FALSE);
            if (tvAppt == null) {
                return null;
            } else {
                return tvAppt.getTvapptNbr();
            }
        } catch (BizViolation inBv) {
            LOGGER.debug("BizViolation in findTruckVisitAppointmentByExternalReferenceNbr " + inBv.getLocalizedMessage(), inBv);
        }
        return null;
    }

    public void createApptCtrNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector,
            FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation {

        // All event types are checked before any notice is created, so one non-unit event type
        // rejects the whole request with nothing created.
        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(RoadApptsBizMetafield.GAPPT_NOTICE_EVENT_TYPE, inFieldChanges);
        String desc = (String) getOptionalField(RoadApptsBizMetafield.GAPPT_NOTICE_DESCRIPTION, inFieldChanges);
        String emailAdd = (String) getOptionalField(RoadApptsBizMetafield.GAPPT_NOTICE_EMAIL_ADDRESS, inFieldChanges);

        for (Serializable eventTypeGkey : eventTypeGkeys) {
            EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
            if (!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())) {
                throw BizFailure.create("Event must be a unit specifc event!");
            }
        }

        // One notice is created per allowed appointment per event type. For example, 3
        // appointments of which 2 allow notification, with 2 event types, gives 4 notices.
        int noticeCount = 0;
        for (Serializable gapptGkey : inGapptGkeys) {
            GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
            if (gappt.allowCtrNotification()) {
                for (Serializable eventTypeGkey : eventTypeGkeys) {
                    EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
                    NoticeRequest.createCtrRequest(gappt.getGapptCtrId(), eventType, desc, emailAdd);
                    noticeCount++;
                }
            }
        }

        // The info message reports the count. Zero gets its own message, so the user sees a result
        // either way.
        if (noticeCount == 0) {
            inOutMessageCollector.appendMessage(MessageLevel.INFO, RoadApptsPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);
        } else {
            inOutMessageCollector.appendMessage(MessageLevel.INFO, RoadApptsPropertyKeys.INFO_NOTIFICATIONS_CREATED, null,
                    new Object[]{Integer.valueOf(noticeCount)});
        }
    }


    @Nullable

    private Object getRequiredField(MetafieldId inFieldId, FieldChanges inOutChanges) throws BizViolation {
        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
        if (fieldChange == null) {
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, inFieldId);
        }
        return fieldChange.getNewValue();
    }

    @Nullable

    private Object getOptionalField(MetafieldId inFieldId, FieldChanges inOutChanges) {
        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
        if (fieldChange != null) {
            return fieldChange.getNewValue();
        }

        return null;
    }

    public void loadFirstTruckTransactionStageInTrouble(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        ValueObject vao = null;
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        Long tranNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_NBR.getFieldId());

        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        TruckTransactionStage tranStage = roadMgr.loadFirstTruckTransactionStageInTrouble(tranGkey, tranNbr);

        // The result is set only when a stage in trouble exists.
        if (tranStage != null) {
            vao = tranStage.getValueObject();
            inOutResponse.setResult(vao);
        }
    }

    public void loadTranStageTroubleMessages(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

        List<MetafieldUserMessage> messages = roadMgr.loadTranStageTroubleMessages(tranGkey, stageId);
        // Trouble messages reach the client as warnings in the message collector. The response
        // itself is not changed.
        ArgoUtils.appendMessagesToCollectorAsWarnings(messages);
    }


    public void getGateFormTruckVisitFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getGateFormTruckVisitFields());
    }

    public void getGateFormTruckTransactionFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getGateFormTruckTransactionFields());
    }

    public void getConfigPreadviseVesselExportFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseVesselExportFields());
    }

    public void getConfigPreadviseVesselEmptyFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseVesselEmptyFields());
    }

    public void getConfigPreadviseTrainExportFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseTrainExportFields());
    }

    public void getConfigPreadviseTrainEmptyFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseTrainEmptyFields());
    }

    public void getIftFieldsForRE(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getIftFieldsForRE());
    }

    public void getIftFieldsForDI(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getIftFieldsForDI());
    }

    public Boolean isCancelReasonDefined(UserContext inUserContext, MessageCollector inMessageCollector) {
        List codes = CancelReason.getAllCodes();
        // True only when at least one cancel reason code exists. A null list counts as none.
        return codes != null && !codes.isEmpty();
    }

    public void populateCargoServiceOrderForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String unitId = (String) inRequest.getParameterValue(RoadField.TRAN_UNIT_ID.getFieldId());
        if (unitId != null) {
            CargoLot cargoLot = CargoLot.findIdentifiedCargoLotById(unitId);
            if (cargoLot != null) {
                List orderItemList = CargoServiceOrderItem.findCargoServiceOrderItemForLot(cargoLot);
                // The order item is filled in only when the lot has exactly one order item. With
                // none or several, the result is left unset so nothing is guessed.
                if (orderItemList.size() == 1) {
                    if (orderItemList.get(0) instanceof CargoServiceOrderItem) {
                        CargoServiceOrderItem orderItem = (CargoServiceOrderItem) orderItemList.get(0);
                        CargoServiceOrder order = orderItem.getCrgsoiCargoServiceOrder();

                        ValueObject orderItemVao = orderItem.getValueObject();

                        // The order key is added only if the item's value object does not already
                        // carry that field.
                        orderItemVao.setFieldIfNotPresent(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, order.getPrimaryKey());
                        inOutResponse.setResult(orderItemVao);
                    }
                }
            }
        }
    }

    public void populateBillsOfLadingForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
        String unitId = (String) inRequest.getParameterValue(RoadField.TRAN_UNIT_ID.getFieldId());
        if (unitId != null) {
            CargoLot cargoLot = CargoLot.findIdentifiedCargoLotById(unitId);
            if (cargoLot != null) {
                // Only the inbound BL item of the lot is used.
                BlItem blItem = cargoLot.getLotBlitemInbound();
                if (blItem != null) {
                    BillOfLading bl = blItem.getBlitemBl();

                    ValueObject blItemVao = blItem.getValueObject();
                    // The owning bill's key is added only when the value object does not already
                    // carry it.
                    blItemVao.setFieldIfNotPresent(InventoryCargoField.BLITEM_BL, bl.getPrimaryKey());
                    inOutResponse.setResult(blItemVao);
                }
            }
        }
    }

    public void populateBillsOfLadingForOrderItem(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long orderItemGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.getFieldId());
        if (orderItemGkey != null) {
            CargoServiceOrderItem orderItem = (CargoServiceOrderItem) HibernateApi.getInstance().load(CargoServiceOrderItem.class, orderItemGkey);
            if (orderItem != null) {
                BlItem blItem = orderItem.getCrgsoiBlItem();
                if (blItem != null) {
                    BillOfLading bl = blItem.getBlitemBl();

                    ValueObject blItemVao = blItem.getValueObject();
                    blItemVao.setFieldIfNotPresent(InventoryCargoField.BLITEM_BL, bl.getPrimaryKey());
                    inOutResponse.setResult(blItemVao);
                }
            }
        }
    }

    /**
     * Builds an executable predicate from the saved CargoLot query with the given name. Returns
     * null when the query is absent, has no predicate, or lacks a parameter value.
     */
    @Nullable
    private PredicateIntf getCargoLotsPredicate(UserContext inUserContext, String inCargoLotsFilterId, Map<MetafieldId, Object> inQueryFields) {
        PredicateIntf intf = null;
        // Get the parameterized predicate

        final DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery")
                .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inCargoLotsFilterId))
                .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "CargoLot"));

        // The query is looked up by both name and entity, so a same-named query for another entity
        // is not picked up.
        SimpleSavedQuery query = (SimpleSavedQuery) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);

        if (query != null && query.getQueryPredicate() != null) {
            List<ValueHolder> parameterDefinitions = new ArrayList<ValueHolder>();
            final SavedPredicate savedPredicate = new SavedPredicate(query.getQueryPredicateVao());

            savedPredicate.getPredicateParameterFieldVaos(parameterDefinitions);

            // Build up parameter map for predicate from the query fields
            Map<String, Object> parameterMap = new HashMap<>();

            // Iterate through predicate parameters that have been specified and put them in a map of internal name to value

            for (ValueHolder valueObject : parameterDefinitions) {
                MetafieldId metafieldId = (MetafieldId) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_METAFIELD_ID);
                String internalName = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_INTERNAL_NAME);
                String label = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_LABEL);

                Object value = inQueryFields.get(metafieldId);

                // Every parameter of the saved predicate must have a value. The first missing one
                // abandons the predicate instead of building it with a partial parameter set.
                if (value == null) {
                    LOGGER.debug("Field " + label + " is parameterized but passed as null");
                    return intf;
                }
                // The parameter map is keyed by the predicate's internal name, while values are
                // looked up by the parameter's metafield.
                parameterMap.put(internalName, value);
            }

            intf = query.getQueryPredicate().getExecutablePredicate(inUserContext, parameterMap);
            LOGGER.debug("Predicate for filter " + intf);
        } else {
            LOGGER.warn("Filter does not exists " + inCargoLotsFilterId);
        }
        return intf;
    }

}
