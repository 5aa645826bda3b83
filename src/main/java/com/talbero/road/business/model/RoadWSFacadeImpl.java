/*
 * Exposes gate operations to a web-service layer: looking up containers, creating, reading and
 * cancelling truck visits, submitting truck transactions and stage completion, and listing
 * delivery orders, trucking companies and gate lanes. Each public method builds a
 * PersistenceTemplate from the caller's UserContext and does its work inside a
 * CarinaPersistenceCallback, whose doInTransaction fills the caller-supplied response object.
 * Callers learn the outcome from the MessageCollector that invoke returns; failures are added as
 * messages through RoadBizUtil, or as BizViolation chains, and are not thrown. Most business work
 * goes to beans fetched from Roastery by name (roadManager, roadFacade, unitFinder, ordersFinder)
 * and to entity finders. populateTranWSResponseFromTransaction is the shared mapper from
 * TruckTransaction to response, used by submitTransaction and readTruckVisit.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.webservice.IRoadWSFacade;
import com.talbero.road.webservice.types.v1_0.ArrayOfContainersWSType;
import com.talbero.road.webservice.types.v1_0.ArrayOfDeliveryOrderItemsWSType;
import com.talbero.road.webservice.types.v1_0.ArrayOfDeliveryOrdersWSType;
import com.talbero.road.webservice.types.v1_0.ArrayOfGateLanesWSType;
import com.talbero.road.webservice.types.v1_0.ArrayOfTransactionsWSType;
import com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrdersWSType;
import com.talbero.road.webservice.types.v1_0.GateLanesWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.TruckTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompaniesWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Each method is self-contained: it takes every input as a parameter and writes results into the
 * response argument, so methods can be called in any order. The only instance state is _laneClass,
 * which callupService reads.
 */
@Deprecated
public class RoadWSFacadeImpl extends BaseSessionPea implements IRoadWSFacade {

    /*
     * Fetches Active unit records by container number
     * @param inUserContext UserContext Network User who is placing the web service call
     * @param inTranSubType transaction type
     * @param inCtrNbr  Container number
     * return MessageCollector containing the messages
     */
    @Override
    public MessageCollector resolveContainer(final UserContext inUserContext, final String inTranSubType, final String inCtrNbr,
                                             final Boolean inShowActiveOnly, final ContainerResponseWSType inOutCtrresponse) {

        // A new template per call ties the transaction to the network user who placed the request.
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);

        // invoke runs doInTransaction in one transaction and returns the collected messages; the
        // response argument is filled as a side effect inside the callback.
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // A null flag counts as false, so callers may omit it.
                boolean isShowActiveOnly = (inShowActiveOnly != null) ? inShowActiveOnly.booleanValue() : false;
                // The finder may return both Unit and bare Container entities, so each element is
                // checked with instanceof below rather than cast directly.
                List entites = ((RoadManager) Roastery.getBean("roadManager")).findUnitsOrContainerByNbr(inCtrNbr,
                                                                                                         isShowActiveOnly);
                // A null result leaves the response without a containers array, while an empty
                // list still sets an empty array.
                if (entites != null) {
                    ArrayOfContainersWSType ctrs = new ArrayOfContainersWSType();
                    // The array has one slot per found entity, and slot i matches list element i;
                    // an element that is neither a Unit nor a Container leaves its slot null.
                    ContainerWSType[] ctrWSTypes = new ContainerWSType[entites.size()];
                    for (int i = 0; i < entites.size(); i++) {
                        Object temp = entites.get(i);
                        if (temp instanceof Unit) {
                            Unit unit = (Unit) temp;
                            ContainerWSType ctrWSType = new ContainerWSType();
                            if (unit.getGoods() != null) {
                                // Only the commodity id is copied from the goods; the unit's
                                // reefer and hazard data are read further down through
                                // ensureGoods.
                                GoodsBase goods = (GoodsBase) unit.getGoods();
                                Commodity cmdy = goods.getGdsCommodity();
                                if (cmdy != null) {
                                    ctrWSType.setCommodityId(cmdy.getCmdyId());
                                }
                            }
                            // String concatenation turns the combined goods and container weight,
                            // in kilograms, into the text form the web type expects.
                            ctrWSType.setCtrGrossWeight("" + unit.getUnitGoodsAndCtrWtKg());
                            ctrWSType.setCtrNbr(unit.getPrimaryEq().getEqIdFull());
                            if (unit.getPrimaryEq() != null && unit.getPrimaryEq().getEqEquipType() != null) {
                                ctrWSType.setCtrTypeId(unit.getPrimaryEq().getEqEquipType().getEqtypId());
                            }
                            // Out-of-gauge distances are in centimetres; a missing value becomes
                            // null here, whereas the transaction mapper below sends an empty
                            // string for the same case.
                            ctrWSType.setOogBack(unit.getUnitOogBackCm() != null ? "" + unit.getUnitOogBackCm() : null);
                            ctrWSType.setOogFront(unit.getUnitOogFrontCm() != null ? "" + unit.getUnitOogFrontCm() : null);
                            ctrWSType.setOogTop(unit.getUnitOogTopCm() != null ? "" + unit.getUnitOogTopCm() : null);
                            ctrWSType.setOogLeft(unit.getUnitOogLeftCm() != null ? "" + unit.getUnitOogLeftCm() : null);
                            ctrWSType.setOogRight(unit.getUnitOogRightCm() != null ? "" + unit.getUnitOogRightCm() : null);
                            // Freight kind is sent as its enum key, or an empty string when the
                            // unit has none.
                            ctrWSType.setFreightKind(unit.getUnitFreightKind() != null ? unit.getUnitFreightKind().getKey() : "");
                            // Nominal length and height are passed on in millimetres, unchanged,
                            // and only when the primary equipment records them.
                            if (unit.getPrimaryEq() != null && unit.getPrimaryEq().getEqLengthMm() != null) {
                                ctrWSType.setCtrNominalLength("" + unit.getPrimaryEq().getEqLengthMm());
                            }
                            if (unit.getPrimaryEq() != null && unit.getPrimaryEq().getEqHeightMm() != null) {
                                ctrWSType.setCtrNominalHeight("" + unit.getPrimaryEq().getEqHeightMm());
                            }
                            GoodsBase goods = unit.ensureGoods();
                            ReeferRqmnts gdsReeferRqmnts = goods.getGdsReeferRqmnts();
                            // Two null checks, for the requirements object and for the
                            // temperature, collapse into one nullable value.
                            Double rfreqTempRequiredC = gdsReeferRqmnts == null ? null : gdsReeferRqmnts.getRfreqTempRequiredC();
                            // The Specified flag tells the client whether the temperature field
                            // means anything: a unit with no reefer requirement sends FALSE and
                            // leaves the temperature unset.
                            if (rfreqTempRequiredC != null) {
                                ctrWSType.setCtrReeferTemp(rfreqTempRequiredC);
                                ctrWSType.setCtrReeferTempSpecified(Boolean.TRUE);
                            } else {
                                ctrWSType.setCtrReeferTempSpecified(Boolean.FALSE);
                            }
                            Hazards gdsHazards = goods.getGdsHazards();

                            if (gdsHazards != null) {
                                // Only the worst hazard class of the goods is reported, not the
                                // full hazard list.
                                ctrWSType.setHazardClass(gdsHazards.getWorstHazardClass());
                            }
                            ctrWSType.setCategory(unit.getUnitCategory().getKey());
                            // Inbound uses the visit declared on the unit; outbound uses the
                            // intended outbound visit of the currently active facility visit, and
                            // either stays null when absent.
                            ctrWSType.setInboundCarrierVisitId(unit.getUnitDeclaredIbCv() != null ? unit.getUnitDeclaredIbCv().getCvId() : null);
                            if (unit.getUnitActiveUfvNowActive() != null
                                    && unit.getUnitActiveUfvNowActive().getUfvIntendedObCv() != null) {
                                ctrWSType.setOutboundCarrierVisitId(unit.getUnitActiveUfvNowActive().getUfvIntendedObCv().getCvId());
                            }
                            // The load port is the point id of the routing's port of loading.
                            if (unit.getUnitRouting() != null && unit.getUnitRouting().getRtgPOL() != null) {
                                ctrWSType.setLoadPort(unit.getUnitRouting().getRtgPOL().getPointId());
                            }
                            // The damage flag is checked against the unit's primary equipment
                            // only.
                            ctrWSType.setDamagesFlag(unit.isDamaged(unit.getPrimaryEq()));

                            // The operator is the line operator's business-unit id, or an empty
                            // string when none is set.
                            ctrWSType.setCtrOperatorId(unit.getUnitLineOperator() != null ? unit.getUnitLineOperator().getBzuId() : "");
                            ctrWSTypes[i] = ctrWSType;
                        } else if (temp instanceof com.talbero.argo.business.reference.Container) {
                            com.talbero.argo.business.reference.Container ctr = (com.talbero.argo.business.reference.Container) temp;
                            ContainerWSType ctrWSType = new ContainerWSType();
                            ctrWSType.setCtrNbr(ctr.getEqIdFull());
                            // The operator is taken from the equipment state, not from a unit, and
                            // is null rather than empty when missing.
                            ScopedBizUnit ctrOperator = EquipmentState.getEqOperator(ctr);
                            ctrWSType.setCtrOperatorId(ctrOperator != null ? ctrOperator.getBzuId() : null);
                            if (ctr.getEqEquipType() != null) {
                                ctrWSType.setCtrTypeId(ctr.getEqEquipType().getEqtypId());
                            }
                            if (ctr.getEqLengthMm() != null) {
                                ctrWSType.setCtrNominalLength("" + ctr.getEqLengthMm());
                            }
                            if (ctr.getEqHeightMm() != null) {
                                ctrWSType.setCtrNominalHeight("" + ctr.getEqHeightMm());
                            }
                            ctrWSTypes[i] = ctrWSType;
                        }
                    }
                    // The array goes into the wrapper and then onto the caller's response; nothing
                    // is returned except the collector.
                    ctrs.setContainers(ctrWSTypes);
                    inOutCtrresponse.setArrayOfContainers(ctrs);
                }
            }
        });
        return mc;
    }

    /**
     * Submits containers to be gated in or gated out within a truck visit.
     * @param inUser UserContext Network User who is placing the web service call
     * @param inRequest request obejct with truck visit gkey and details of containers request gate in and gate out
     * @param inOutResponse response objects with list of TruckTransactionResponse
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector submitTransaction(final UserContext inUser, final SubmitTransactionRequestWSType inRequest,
                                              final SubmitTransactionResponseWSType inOutResponse) {

        final PersistenceTemplate pt = new PersistenceTemplate(inUser);

        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // The transaction body carries per-container details, while visit, stage, gate and
                // subtype come from the outer request.
                final TruckTransactionRequestWSType reqWSType = inRequest.getTruckTransaction();
                // Every value below is staged as a field change and applied by
                // roadManager.submitTransaction, not set on the entity directly.
                FieldChanges fieldChanges = new FieldChanges();
                // The incoming transaction id is staged as both TRAN_GKEY and TRAN_NBR further
                // down.
                fieldChanges.setFieldChange(RoadField.TRAN_GKEY, reqWSType.getTranId());
                fieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, reqWSType.getTruckingCompanyId());
                fieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, inRequest.getStageId());
                fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, new Long(inRequest.getTruckVisitId()));
                fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inRequest.getTranWSType());
                fieldChanges.setFieldChange(RoadField.TRAN_NOTES, reqWSType.getTranNotes());
                fieldChanges.setFieldChange(RoadField.TRAN_CHS_NBR, reqWSType.getChsNbr());
                // The door direction is staged only when its key resolves to a DoorDirectionEnum;
                // an unknown key is dropped without a message.
                if (reqWSType.getCtrDoorDirection() != null && DoorDirectionEnum.getEnum(reqWSType.getCtrDoorDirection()) != null) {
                    fieldChanges.setFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION, DoorDirectionEnum.getEnum(reqWSType.getCtrDoorDirection()));
                }
                fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, reqWSType.getCtrNbr());
                String subType = inRequest.getTranWSType();
                // For the DM, DI and DE subtypes the supplied container number is also staged as
                // the assigned container number.
                if (TranSubTypeEnum.getEnum(subType).equals(TranSubTypeEnum.DM)
                        || TranSubTypeEnum.getEnum(subType).equals(TranSubTypeEnum.DI)
                        || TranSubTypeEnum.getEnum(subType).equals(TranSubTypeEnum.DE)) {
                    fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, reqWSType.getCtrNbr());
                }
                if (reqWSType.getCtrPositionOnTruck() != null) {
                    fieldChanges.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, Integer.valueOf(reqWSType.getCtrPositionOnTruck()));
                }
                fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, reqWSType.getCtrTypeId());
                fieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, reqWSType.getEqoNbr());
                // For RM only, a numeric line id also becomes the container operator: "123" stages
                // 123L, while a text id such as "ABC" makes Long parsing fail and leaves the
                // operator unstaged.
                if (TranSubTypeEnum.getEnum(subType).equals(TranSubTypeEnum.RM) && reqWSType.getLineId() != null) {
                    Long tempOp = null;
                    try {
                        tempOp = new Long(reqWSType.getLineId());
                    } catch (NumberFormatException e) {
                        // a non-numeric line id leaves the operator unset
                    }
                    if (tempOp != null) {
                        fieldChanges.setFieldChange(RoadField.TRAN_CTR_OPERATOR, tempOp);
                    }
                }
                // The line id is always staged as text, whether or not it parsed as a number
                // above.
                fieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, reqWSType.getLineId());
                fieldChanges.setFieldChange(RoadField.TRAN_NBR, reqWSType.getTranId());
                fieldChanges.setFieldChange(RoadField.TRAN_TRKC_ID, reqWSType.getTruckingCompanyId());
                fieldChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, reqWSType.getEqoItemKey());

                // An export preadvise with no departure order item is not submitted; the driver
                // gets a report-to-office message in the else branch.
                if (!isSkeletalExportPreadvise(TranSubTypeEnum.getEnum(subType), reqWSType.getCtrNbr())) {
                    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                    PrintRequestList printRequests = new PrintRequestList();
                    // The truck visit is loaded first because creating a new transaction needs it
                    // as its parent.
                    TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
                                                                                                   Long.valueOf(inRequest.getTruckVisitId()));
                    TruckTransaction tran = null;
                    // A null or zero transaction id means a new transaction: for example, tranId 0
                    // creates one on the loaded visit with the request's subtype, while tranId
                    // 5001 loads that existing record.
                    if (reqWSType.getTranId() != null && !reqWSType.getTranId().equals(new Long(0))) {
                        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,
                                                                                  reqWSType.getTranId());
                    } else {
                        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.getEnum(subType));
                    }

                    try {
                        // The gate is resolved from the request's gate id, and the call is flagged
                        // as coming from an AUTOGATE client.
                        Gate gate = Gate.findGateById(inRequest.getGateId(), true);
                        // printRequests collects documents produced during submission; they are
                        // printed only after a check for severe messages below.
                        roadManager.submitTransaction(tran,
                                                      fieldChanges,
                                                      null,
                                                      gate,
                                                      GateClientTypeEnum.AUTOGATE,
                                                      printRequests,
                                                      null);
                    } catch (BizViolation bizViolation) {
                        // The violation chain becomes messages instead of propagating, so the code
                        // below still runs and decides from the message level.
                        RoadBizUtil.appendExceptionChain(bizViolation);
                    }
                    TruckTransactionResponseWSType trkResp = null;
                    // Documents are printed and a response is built only when no SEVERE message
                    // was recorded; otherwise the response transaction is set to null.
                    if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) == 0) {
                        roadManager.printAllDocuments(printRequests);
                        // A null primary key means the transaction was never persisted, so no
                        // response is built for it.
                        Long tranId = (Long) tran.getPrimaryKey();
                        if (tranId != null) {
                            trkResp = populateTranWSResponseFromTransaction(tran);
                        }
                    }
                    inOutResponse.setTruckTransactionWSType(trkResp);
                } else {
                    // The container number is the message argument so the client can show which
                    // box must go to the office.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                    RoadPropertyKeys.GATE__REPORT_TO_OFFICE,
                                                                    null,
                                                                    new String[]{reqWSType.getCtrNbr()}
                    );
                }
            }
        });
        return mc;
    }

    /**
     * test if a gate in should be a skeletal gate in (report to office)
     * @param inSubType
     * @param inCtrId
     * @return
     */
    private boolean isSkeletalExportPreadvise(TranSubTypeEnum inSubType, String inCtrId) {
        boolean fake = false;
        if (TranSubTypeEnum.RE.equals(inSubType)) {
            Equipment eq = Equipment.findEquipment(inCtrId);
            if (eq != null) {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                // The preadvised visit is searched only within the facility bound to the current
                // thread.
                UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
                Unit unit = ufv != null ? ufv.getUfvUnit() : null;
                if (unit != null
                        && UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())
                        && unit.getUnitPrimaryUe() != null
                        && unit.getUnitPrimaryUe().getUeDepartureOrderItem() == null) {
                    fake = true;
                }
            }
        }
        return fake;
    }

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
    @Override
    public MessageCollector createTruckVisit(final UserContext inUser, final String inGateId, final String inDriverId, final String inTruckLicNbr,
                                             final String inDriverCardNbr, final String inTruckAeiNbr, final String inTruckBATNbr,
                                             final CreateTruckVisitResponseWSType inOutResponse) {

        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                // Existing active visits are looked up by the first identifier given, in this
                // order: driver license, then truck license, then BAT number; driver card and AEI
                // tag are never used for this check.
                List tvList = null;
                if (inDriverId != null) {
                    tvList = TruckVisitDetails.findTVActiveByDriver(inDriverId);
                } else if (inTruckLicNbr != null) {
                    tvList = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicNbr);
                } else if (inTruckBATNbr != null) {
                    tvList = TruckVisitDetails.findTVActiveByBat(inTruckBATNbr);
                }
                // Finding an active visit only sets the exists flag; the code below still tries to
                // create a new visit.
                if (tvList != null && tvList.size() > 0) {
                    inOutResponse.setIsTruckVisitExists(Boolean.TRUE);
                }
                // Creation goes through the roadFacade bean's createTruckVisit, using a generic
                // BizRequest carrying field changes.
                BizRequest req = new BizRequest(inUser);
                req.setUpdateTarget("roadFacade", "createTruckVisit");
                FieldChanges fields = new FieldChanges();
                fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDriverId);
                fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCardNbr);
                fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicNbr);
                fields.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, inTruckAeiNbr);
                fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, inTruckBATNbr);

                // One CrudOperation describes the new TruckVisitDetails with the identifiers
                // supplied by the caller.
                CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
                req.addCrudOperation(crud);
                // The gate id travels as a request parameter keyed by the GATE_ID field id, not as
                // a field of the visit.
                req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
                req.addCrudOperation(crud);

                BizResponse response = new BizResponse();
                try {
                    RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
                    roadFacade.createTruckVisit(req, response);
                } catch (BizViolation bizViolation) {
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }
                // The created primary key is the sign of success; when it is null, only messages
                // come back to the caller.
                Long tvId = (Long) response.getCreatedPrimaryKey();
                if (tvId != null) {
                    inOutResponse.setTruckVisitId(tvId);
                    TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvId);
                    inOutResponse.setDriverName(tvd.getTvdtlsDriverName());
                    // A visit created without a BAT number takes it from the driver record, or an
                    // empty string when there is no driver, and the entity is updated inside the
                    // same transaction.
                    if (tvd.getTvdtlsBatNbr() == null) {
                        tvd.setTvdtlsBatNbr(tvd.getTvdtlsDriver() != null ? tvd.getTvdtlsDriver().getDriverBatNbr() : "");
                    }
                    inOutResponse.setBatNbr(tvd.getTvdtlsBatNbr());
                }
            }
        });
        // Checked after invoke returns: a duplicate natural-key message from creation also marks
        // the visit as already existing, even if the lookup above found none.
        if (mc.getMessageCount() > 0 && mc.containsMessage(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY)) {
            inOutResponse.setIsTruckVisitExists(Boolean.TRUE);
        }
        return mc;
    }

    /**
     * Get list of truck transactions for a input truck visit
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckVisitId truck visit id
     * @param inOutResponse response object with array of truck transactions
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector readTruckVisit(final UserContext inUser, final long inTruckVisitId,
                                           final ReadTruckVisitResponseWSType inOutResponse) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                try {
                    // Any exception while loading or mapping, such as an unknown visit id, is
                    // reported as an invalid truck visit id carrying the id as text, and the
                    // response keeps no array.
                    TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, new Long(inTruckVisitId));
                    Iterator tranItr = tv.getTvdtlsTruckTrans().iterator();
                    // The array is sized from the transaction collection, and slots are filled in
                    // the collection's iteration order by a separate counter.
                    TruckTransactionResponseWSType[] tranResWSType = new TruckTransactionResponseWSType[tv.getTvdtlsTruckTrans().size()];
                    int i = 0;
                    while (tranItr.hasNext()) {
                        TruckTransaction tran = (TruckTransaction) tranItr.next();
                        tranResWSType[i] = populateTranWSResponseFromTransaction(tran);
                        i++;
                    }
                    ArrayOfTransactionsWSType array = new ArrayOfTransactionsWSType();
                    array.setTransactionResponse(tranResWSType);
                    inOutResponse.setArrayOfTruckTransactions(array);
                } catch (Exception e) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_TRUCK_VISIT_ID,
                                                                    null, new String[]{"" + inTruckVisitId});
                }
            }
        });
        return mc;
    }

    /**
     * Null input returns an empty response object rather than null. Fields are first copied from
     * the transaction; when a unit is attached to its container in the thread's complex,
     * out-of-gauge values, weight, damage and, if no hazard class was found, hazard and reefer
     * data come from that unit instead.
     */
    private TruckTransactionResponseWSType populateTranWSResponseFromTransaction(final TruckTransaction inTran) {
        if (inTran == null) {
            return new TruckTransactionResponseWSType();
        }
        TruckTransaction tran = inTran;
        TruckTransactionResponseWSType tranRes = new TruckTransactionResponseWSType();
        // Both the exchange area and the exchange lane are filled from the lane's LANE_ID, or an
        // empty string without a lane.
        tranRes.setAssignedExchangeArea(tran.getTranExchangeLane() != null ? (String) tran.getTranExchangeLane().getField(ArgoField.LANE_ID) : "");
        tranRes.setAssignedExchangeLane(tran.getTranExchangeLane() != null ? (String) tran.getTranExchangeLane().getField(ArgoField.LANE_ID) : "");
        tranRes.setChsNbr(tran.getTranChsNbr());
        // The chassis and container positions are reported only when they are yard positions;
        // other location types leave them unset.
        if (tran.getTranChsPosition() != null && tran.getTranChsPosition().getPosLocType() != null
                && tran.getTranChsPosition().getPosLocType().equals(LocTypeEnum.YARD)) {
            tranRes.setChsYardPosition(tran.getTranChsPosition().getPosLocId());
        }
        tranRes.setCtrGrossWeight(tran.getTranCtrGrossWeight() != null ? "" + tran.getTranCtrGrossWeight() : null);
        // Height and length are the container's millimetre values as text, or empty strings when
        // the transaction has no container.
        tranRes.setCtrHeight(tran.getTranContainer() != null ? "" + tran.getTranContainer().getEqHeightMm() : "");
        tranRes.setCtrLength(tran.getTranContainer() != null ? "" + tran.getTranContainer().getEqLengthMm() : "");
        tranRes.setCtrNbr(tran.getTranCtrNbr());
        if (tran.getTranCtrPosition() != null && tran.getTranCtrPosition().getPosLocType() != null
                && tran.getTranCtrPosition().getPosLocType().equals(LocTypeEnum.YARD)) {
            tranRes.setCtrYardPosition(tran.getTranCtrPosition().getPosLocId());
        }
        // Damage is first taken from whether the transaction records container damage; an attached
        // unit overrides it further down.
        tranRes.setDamagesFlag(tran.getTranCtrDmg() != null ? Boolean.TRUE : Boolean.FALSE);
        tranRes.setHazardClass(tran.getTranHaz() != null ? tran.getTranHaz().getWorstHazardClass() : null);
        if (tran.getTranContainer() != null) {
            tranRes.setIsoGroupCode(tran.getTranContainer().getEqIsoGroup() != null ? tran.getTranContainer().getEqIsoGroup().getKey() : "");
            // The transaction's own type id wins; without one, the container's equipment type id
            // is used.
            tranRes.setCtrTypeId(tran.getTranCtrTypeId() == null ? tran.getTranContainer().getEqEquipType().getEqtypId()
                    : tran.getTranCtrTypeId());
        }
        // The transaction's required temperature is used first, and its Specified flag mirrors
        // whether it exists.
        tranRes.setCtrReeferTemp(tran.getTranTempRequired() != null ? tran.getTranTempRequired() : null);
        tranRes.setCtrReeferTempSpecified(tran.getTranTempRequired() != null ? Boolean.TRUE : Boolean.FALSE);

        if (tran.getTranContainer() != null) {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            // The unit is looked up by the transaction's container within the complex bound to the
            // current thread.
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), tran.getTranContainer());
            if (unit != null) {
                // Out-of-gauge values become whole-number text through longValue, or empty strings
                // when absent.
                tranRes.setOogBack(unit.getUnitOogBackCm() != null ? unit.getUnitOogBackCm().longValue() + "" : "");
                tranRes.setOogFront(unit.getUnitOogFrontCm() != null ? unit.getUnitOogFrontCm().longValue() + "" : "");
                tranRes.setOogLeft(unit.getUnitOogLeftCm() != null ? unit.getUnitOogLeftCm().longValue() + "" : "");
                tranRes.setOogRight(unit.getUnitOogRightCm() != null ? unit.getUnitOogRightCm().longValue() + "" : "");
                tranRes.setOogTop(unit.getUnitOogTopCm() != null ? unit.getUnitOogTopCm().longValue() + "" : "");
                // The gross weight recorded on the transaction wins; the unit's combined goods and
                // container weight is used only when the transaction has none.
                tranRes.setCtrGrossWeight(tran.getTranCtrGrossWeight() == null ? "" + unit.getUnitGoodsAndCtrWtKg()
                        : tran.getTranCtrGrossWeight().toString());
                // The goods fallback runs only when no hazard class came from the transaction, and
                // that condition also guards the reefer fallback below.
                if (tranRes.getHazardClass() == null) {
                    GoodsBase goods = unit.ensureGoods();

                    Hazards gdsHazards = goods.getGdsHazards();

                    if (gdsHazards != null) {
                        tranRes.setHazardClass(gdsHazards.getWorstHazardClass());
                    }
                    ReeferRqmnts gdsReeferRqmnts = goods.getGdsReeferRqmnts();
                    Double rfreqTempRequiredC = gdsReeferRqmnts == null ? null : gdsReeferRqmnts.getRfreqTempRequiredC();
                    if (rfreqTempRequiredC != null) {
                        // A temperature already taken from the transaction is kept: a transaction
                        // value of 5.0 with goods requiring -18.0 still reports 5.0, and Specified
                        // becomes TRUE either way.
                        tranRes.setCtrReeferTemp(tranRes.getCtrReeferTemp() == null ? rfreqTempRequiredC : tranRes.getCtrReeferTemp());
                        tranRes.setCtrReeferTempSpecified(Boolean.TRUE);
                    }
                }
                // The unit's damage check on the transaction's container replaces the flag derived
                // from the transaction's damage record.
                tranRes.setDamagesFlag(unit.isDamaged(tran.getTranContainer()));
            }
        }
        // Identity and truck-placement fields are always copied; position and door direction
        // become null, not empty, when unset.
        tranRes.setTranId(tran.getTranGkey());
        tranRes.setTranSubType(tran.getTranSubType().getKey());
        tranRes.setCtrPositionOnTruck(tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : null);
        tranRes.setCtrDoorDirection(tran.getTranCtrDoorDirection() != null ? tran.getTranCtrDoorDirection().getKey() : null);
        tranRes.setTruckingCompanyId(tran.getTranTruckingCompany() != null ? tran.getTranTruckingCompany().getBzuId() : null);
        return tranRes;
    }

    /**
     *
     * @param inUserContext UserContext Network User who is placing the web service call
     * @param inStageId stage id
     * @param inGateId gate id
     * @param inTruckVisitId truck visit id
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector submitStageDone(final UserContext inUserContext, final String inStageId, final String inGateId,
                                            final long inTruckVisitId) {
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                // The stage is completed for the whole visit with the AUTOGATE client type;
                // documents gathered in printRequests are printed only if submitTruckVisit returns
                // without a violation.
                RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                PrintRequestList printRequests = new PrintRequestList();
                try {
                    roadManager.submitTruckVisit(inUserContext, new Long(inTruckVisitId), false, inGateId, inStageId, null,
                                                 GateClientTypeEnum.AUTOGATE, printRequests, false, null);
                    roadManager.printAllDocuments(printRequests);
                } catch (BizViolation bizViolation) {
                    // A violation skips printing and becomes messages in the returned collector.
                    RoadBizUtil.appendExceptionChain(bizViolation);
                }
            }
        });
        return mc;
    }

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckingCompanyId   trucking company Id
     * @param inOutResponse  DeliveryOrder
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector deliveryOrderLov(final UserContext inUser, final String inTruckingCompanyId,
                                             final DeliveryOrderLovResponseWSType inOutResponse) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                OrdersFinder oFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                // A null result from the finder is taken as an invalid trucking company and
                // reported as a SEVERE message; an empty list instead gives an empty array.
                List eqos = oFinder.findEqosByTrkc(inTruckingCompanyId);
                if (eqos == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                    OrdersPropertyKeys.ERRKEY__EQO_TRKC_INVALID, null,
                                                                    new String[]{inTruckingCompanyId});
                } else {
                    DeliveryOrdersWSType[] dlvryOrders = new DeliveryOrdersWSType[eqos.size()];
                    Iterator itr = eqos.iterator();
                    int i = 0;
                    while (itr.hasNext()) {
                        // Each order maps to its order number and its line's business-unit id, or
                        // an empty string when no line is set.
                        EquipmentOrder eqo = (EquipmentOrder) itr.next();
                        DeliveryOrdersWSType delvry = new DeliveryOrdersWSType();
                        delvry.setEdoNbr(eqo.getEqboNbr());
                        delvry.setShippingLine(eqo.getEqoLine() != null ? eqo.getEqoLine().getBzuId() : "");
                        dlvryOrders[i] = delvry;
                        i++;
                    }
                    ArrayOfDeliveryOrdersWSType array = new ArrayOfDeliveryOrdersWSType();
                    array.setDeliveryOrdersWSType(dlvryOrders);
                    inOutResponse.setArrayOfDeliveryOrders(array);
                }
            }
        });
        return mc;
    }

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
    @Override
    public MessageCollector deliveryOrderItemLov(final UserContext inUser, final String inTruckingCompanyId,
                                                 final String inEqLength, final String inVesselVisitRef,
                                                 final boolean inRemoveFullBookings,
                                                 final DeliveryOrderItemLovResponseWSType inOutResponse) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // The translator is built from the thread's user context, so equipment type names
                // come back in that user's language.
                ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
                OrdersFinder oFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                // Items are filtered by trucking company and equipment size, and the flag passed
                // on controls whether fully booked items are removed.
                List eqoItems = oFinder.findEqoItemsByTrkcAndEqSizeForDelivery(inTruckingCompanyId, inEqLength,
                                                                               inRemoveFullBookings);
                // As in deliveryOrderLov, a null list is reported as an invalid trucking company.
                if (eqoItems == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                    OrdersPropertyKeys.ERRKEY__EQO_TRKC_INVALID, null,
                                                                    new String[]{inTruckingCompanyId});
                } else {
                    DeliveryOrderItemWSType[] dlvryOrderItems = new DeliveryOrderItemWSType[eqoItems.size()];
                    Iterator itr = eqoItems.iterator();
                    int i = 0;
                    while (itr.hasNext()) {
                        EquipmentOrderItem eqoItem = (EquipmentOrderItem) itr.next();
                        DeliveryOrderItemWSType delvry = new DeliveryOrderItemWSType();
                        // The item's parent is resolved to an EquipmentOrder; when that fails, the
                        // order number and shipping line stay unset for the item.
                        EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqoItem.getEqboiOrder());
                        if (eqo != null) {
                            delvry.setEdoNbr(eqo.getEqboNbr());
                            delvry.setShippingLine(eqo.getEqoLine() != null ? eqo.getEqoLine().getBzuId() : "");
                        }
                        // Height and length are converted to millimetres before being sent as
                        // text, and stay null when the item has none.
                        delvry.setEqHeight(eqoItem.getEqoiEqHeight() != null ? (eqoItem.getEqoiEqHeight().getValueInUnits(
                                LengthUnitEnum.MILLIMETERS))
                                + "" : null);
                        // The equipment type text is the translated message for the ISO group's
                        // code property key.
                        delvry.setEqType(translator.getMessageTranslator().getMessage(
                                eqoItem.getEqoiEqIsoGroup() != null ? eqoItem.getEqoiEqIsoGroup().getCodePropertyKey() : null));
                        delvry.setEqLength(eqoItem.getEqoiEqSize() != null ? eqoItem.getEqoiEqSize().getValueInUnits(
                                LengthUnitEnum.MILLIMETERS)
                                + "" : null);
                        delvry.setEqoItemGkey(eqoItem.getEqboiGkey());
                        // The quantity sent is the item's allowed unit count, together with its
                        // receive tally and its overall tally.
                        delvry.setMaxUnitsAllowed(eqoItem.getEqoiQty());
                        delvry.setUnitsReceived(eqoItem.getEqoiTallyReceive());
                        delvry.setTally(eqoItem.getEqoiTally());
                        dlvryOrderItems[i] = delvry;
                        i++;
                    }
                    ArrayOfDeliveryOrderItemsWSType array = new ArrayOfDeliveryOrderItemsWSType();
                    array.setDeliveryOrderItemWSType(dlvryOrderItems);
                    inOutResponse.setArrayOfDeliveryOrderItems(array);
                }
            }
        });
        return mc;
    }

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
    @Override
    public MessageCollector truckingCompanyLov(final UserContext inUser, final String inDriverLicenseNbr ,
                                               final String inTruckLicNbr, final String inDriverCardNbr, final String inTruckAeiTagNbr,
                                               final TruckingCompanyLovResponseWSType inOutResponse) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // Only the driver license narrows the search; the truck license, driver card and
                // AEI tag parameters are accepted but not read.
                List<TruckingCompany> trkcos = TruckingCompany.findTruckingCompaniesByDriverLicense(inDriverLicenseNbr);
                // An empty result is reported as SEVERE with the license number, and the response
                // gets no array.
                if (!trkcos.isEmpty()) {
                    TruckingCompaniesWSType[] trkcCOWSTypes = new TruckingCompaniesWSType[trkcos.size()];
                    Iterator<TruckingCompany> itr = trkcos.iterator();
                    int i = 0;
                    while (itr.hasNext()) {
                        TruckingCompany trkco = itr.next();
                        TruckingCompaniesWSType trkWSType = new TruckingCompaniesWSType();
                        trkWSType.setTruckingCompanyId(trkco.getBzuId());
                        trkWSType.setTruckingCompanyName(trkco.getBzuName());
                        trkcCOWSTypes[i] = trkWSType;
                        i++;
                    }
                    com.talbero.road.webservice.types.v1_0.ArrayOfTruckingCompaniesWSType array = new ArrayOfTruckingCompaniesWSType();
                    array.setTruckingCompaniesWSType(trkcCOWSTypes);
                    inOutResponse.setArrayOfTruckingCompanies(array);
                } else {
                    RoadBizUtil.getMessageCollector().appendMessage(
                        MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_TRUCKING_COMPANY_FOR_DRIVER_LICENSE, null,
                        new String[]{inDriverLicenseNbr});
                }
            }
        });
        return mc;
    }

    /**
     * Cancel truck transaction
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckTransaction  truck transaction
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector cancelTruckTransaction(final UserContext inUser, final long inTruckTransaction) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, new Long(inTruckTransaction));
                // A null load is reported as an invalid transaction id; otherwise cancellation
                // goes to roadManager and any violation becomes messages.
                if (tran == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_TRUCK_TRAN_ID,
                                                                    null, new String[]{"" + inTruckTransaction});
                } else {
                    RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                    try {
                        rm.cancelTruckTransaction(tran);
                    } catch (BizViolation bizViolation) {
                        RoadBizUtil.appendExceptionChain(bizViolation);
                    }
                }
            }
        });
        return mc;
    }

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inTruckVisitId  truck visit id
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector cancelTruckVisit(final UserContext inUser, final long inTruckVisitId) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance()
                                                                      .load(TruckVisitDetails.class, new Long(inTruckVisitId));
                // The visit entity cancels itself and its transactions; no violation is caught
                // here, and the id is passed to load without its own check.
                tvdtls.cancelTruckVisitAndTransactions();
            }
        });
        return mc;
    }

    /**
     *
     * @param inUser UserContext Network User who is placing the web service call
     * @param inOutResponse //GateLanesWSType[]
     * @return MessageCollector containing the messages
     */
    @Override
    public MessageCollector callupService(final UserContext inUser, final String inGateId, final String inLaneClass ,
                                          final CallupServiceResponseWSType inOutResponse) {
        final PersistenceTemplate pt = new PersistenceTemplate(inUser);
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // An unknown gate id is reported as SEVERE with the id, and no lanes are returned.
                Gate gate = Gate.findGateById(inGateId);
                if (gate == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                                    RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null, new String[]{inGateId});
                } else {
                    // Lanes are selected by the lane class passed in, and one response entry is
                    // built per lane in list order.
                    List lanes = ExchangeLane.findExchangeLanes(inLaneClass);
                    Iterator laneItr = lanes.iterator();
                    ArrayOfGateLanesWSType laneArrayWSTypes = new ArrayOfGateLanesWSType();
                    GateLanesWSType[] lanesWSType = new GateLanesWSType[lanes.size()];
                    int i = 0;
                    while (laneItr.hasNext()) {
                        com.talbero.argo.business.model.Lane lane = (com.talbero.argo.business.model.Lane) laneItr.next();
                        GateLanesWSType laneWSType = new GateLanesWSType();
                        // A lane with a carrier visit is resolved to its truck visit; lanes
                        // without one get empty driver, truck and visit fields.
                        TruckVisitDetails tvdtls = lane.getLaneCarrierVisit() != null ? TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit())
                                                                                       : null;
                        laneWSType.setDriverLicenseNbr(tvdtls != null ? tvdtls.getTvdtlsDriverLicenseNbr() : "");
                        // The lane class written into each entry comes from the _laneClass field,
                        // not from the inLaneClass parameter.
                        laneWSType.setLaneClass(_laneClass);
                        laneWSType.setGateId(gate.getGateId());
                        laneWSType.setLaneDescription(lane.getLaneDescription());
                        laneWSType.setLaneId(lane.getLaneId());
                        // The stage id is always sent empty.
                        laneWSType.setStageId("");
                        laneWSType.setTruckBatNbr(tvdtls != null ? tvdtls.getTvdtlsBatNbr() : "");
                        laneWSType.setTruckLicenseNbr(tvdtls != null ? tvdtls.getTvdtlsTruckLicenseNbr() : "");
                        // The truck visit id is the visit's primary key as text.
                        laneWSType.setTruckVisitId(tvdtls != null ? String.valueOf(tvdtls.getPrimaryKey()) : "");
                        lanesWSType[i] = laneWSType;
                        i++;
                    }
                    laneArrayWSTypes.setGateLanes(lanesWSType);
                    inOutResponse.setArrayOfGateLanes(laneArrayWSTypes);
                }
            }
        });
        return mc;
    }

    /**
     * Read by callupService as the lane class reported for every lane entry.
     */
    private String _laneClass = "EXCHANGE";
    private static final Logger LOGGER = Logger.getLogger(RoadWSFacadeImpl.class .getName());

}
