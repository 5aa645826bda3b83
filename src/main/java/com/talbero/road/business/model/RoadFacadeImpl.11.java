package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Web-Services implementation for Road session beans
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

    private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

    /**
     * Submits an inter-facility transfer truck visit for the requested truck and container and returns
     * the container number and the transaction facility.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void interFacilityTransfer(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The result object is attached to the response before any work, so the caller gets an
        // empty value object rather than no result when no truck visit comes back.
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);

        FieldChanges fields = getFieldChanges(inRequest);
        String truckLicenseNbr = (String) fields.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getNewValue();
        String eqId = (String) fields.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
        IftRoadManager iftManager = (IftRoadManager) Roastery.getBean("iftRoadManager");
        TruckVisitDetails tvdtls = iftManager.submitTruckVisit(
                inRequest.getUserContext(), null, truckLicenseNbr, null, eqId);
        // When submitTruckVisit returns null, the response keeps the empty value object and no
        // fields are filled.
        if (tvdtls != null) {
            Set<TruckTransaction> trans = tvdtls.getTvdtlsTruckTrans();
            String tranFacility = null;
            // Each transaction overwrites the facility id, so the id reported is from the last
            // transaction the set yields. With no transactions it stays null.
            for (TruckTransaction tran : trans) {
                tranFacility = tran.getTranFacility().getFcyId();
            }
            resultVao.setFieldValue(RoadField.TRAN_CTR_NBR, eqId);
            // FROM_FCY_ID and TO_FCY_ID are both filled with the same facility id.
            resultVao.setFieldValue(RoadBizMetafield.FROM_FCY_ID, tranFacility);
            resultVao.setFieldValue(RoadBizMetafield.TO_FCY_ID, tranFacility);
        }
    }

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
    @Override
    public void submitPreadvise(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

        //Fetch the Gate Object from the Road Cache
        Gate gate = Gate.findGateById(gateId, true);

        FieldChanges fcs = getFieldChanges(inRequest);

        //Get the Transaction Sub Type from the Request Parameters
        TranSubTypeEnum subType = (TranSubTypeEnum) fcs.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();

        //Create a Preadvise Unit Bean from the Request Parameters
       PreadviseParms preadviseParms =  (PreadviseParms) PreadviseParms.createPreadviseUnitBean(
                                                  getFieldChanges(inRequest), gate, stageId,
                                                  subType, findGateFormFieldIds(subType, gate, stageId));

        //Fetch the Workflow Manager for the current stage to submit the Preadvise
        WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, stageId, subType, GateClientTypeEnum.CLERK, null);

        //Submit Preadvise and if no violations occur, the preadvised unit would be created.
        wfmanager.submitPreadvise(preadviseParms);

    }

    /**
     * Marks the gate configuration owning the requested configuration entity as changed.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void markConfigurationChanged(BizRequest inRequest, BizResponse inOutResponse) {
        String entityName = (String) inRequest.getParameterValue(RoadBizMetafield.ENTITY_NAME.getFieldId());
        Serializable entityPk = inRequest.getParameterValue(RoadBizMetafield.ENTITY_PK.getFieldId());

        // Entity names must match exactly. An unknown name, a null key or a missing row leaves
        // every configuration unmarked, without error. Each branch walks up to the gate
        // configuration that owns the entity.
        if ("GateStageTranType".equals(entityName)) {
            GateStageTranType stageTranConfig = (GateStageTranType) Roastery.getHibernateApi().get(GateStageTranType.class, entityPk);
            if (stageTranConfig != null) {
                stageTranConfig.getConfigStage().getStageGateConfig().markChanged();
            }
        } else if ("GateStageTruckVisitType".equals(entityName)) {
            GateStageTruckVisitType stageTvConfig = (GateStageTruckVisitType) Roastery.getHibernateApi().get(
                    GateStageTruckVisitType.class, entityPk);
            if (stageTvConfig != null) {
                stageTvConfig.getConfigStage().getStageGateConfig().markChanged();
            }
        } else if ("GateConfigStage".equals(entityName)) {
            GateConfigStage stage = (GateConfigStage) Roastery.getHibernateApi().get(GateConfigStage.class, entityPk);
            if (stage != null) {
                stage.getStageGateConfig().markChanged();
            }
        } else if ("GateConfigAppointmentStage".equals(entityName)) {
            GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage) Roastery
                    .getHibernateApi().get(GateConfigAppointmentStage.class, entityPk);
            if (apptStage != null) {
                apptStage.getStageGateConfig().markChanged();
            }
        }
    }

    /**
     * Sends a print command for the requested document to the requested printer.
     *
     * @param inRequest     holds the document key and the printer key as field changes.
     * @param inOutResponse return value of call
     */
    @Override
    public void printToGos(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long docGkey = null;
        Long printerGkey = null;
        FieldChanges fields = getFieldChanges(inRequest);
        // Extract field changes, providing null does not cause exceptions
        if (fields.getFieldChange(RoadField.DOC_PK) != null) {
            docGkey = (Long) fields.getFieldChange(RoadField.DOC_PK).getNewValue();
        }
        if (fields.getFieldChange(ArgoField.HW_GKEY) != null) {
            printerGkey = (Long) fields.getFieldChange(ArgoField.HW_GKEY).getNewValue();
        }
        ((RoadManager) Roastery.getBean("roadManager")).printToGOS(docGkey, printerGkey);
    }

    /**
     * Confirms the arrival of a truck visit, optionally at an exchange area and lane, and submits the
     * on-arrival visit tasks.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void confirmArrival(BizRequest inRequest, BizResponse inOutResponse) {
        // Only the first CRUD operation in the request is read. An empty iterator makes next()
        // throw NoSuchElementException.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fields = crud.getFieldChanges();

        Long tvdtlsGkey = (Long) fields.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String exchangeAreaId = null;
        if (fields.hasFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID)) {
            exchangeAreaId = (String) fields.getFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID).getNewValue();
            // The exchange area id is taken out of the field changes so that applyFieldChanges
            // below does not try to set it on the truck visit.
            fields.removeFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID);
        }

        // Hibernate load expects the row to exist. A missing visit surfaces as a failure when the
        // proxy is first used, not as null.
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvdtlsGkey);
        if (null != exchangeAreaId) {
            // The lane is handled only when an exchange area id was also sent. Otherwise the lane
            // field change stays in place and is applied as a plain field by applyFieldChanges.
            if (fields.hasFieldChange(RoadField.TVDTLS_EXCHANGE_LANE)) {
                ExchangeLane xchln = ExchangeLane.hydrate((Long) fields.getFieldChange(RoadField.TVDTLS_EXCHANGE_LANE).getNewValue());
                tvdtls.setTvdtlsExchangeLane(xchln);
                // The lane's own exchange area replaces the requested area id, and that id is used
                // for the override update and task submission below.
                exchangeAreaId = xchln.getXchlnXcharea().getXchareaId();
                xchln.setLaneInLaneTime(new Date());
                RoadBizUtil.updateTruckVisitPos(tvdtls, xchln.getLaneId(), RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGELANEPOS_TO_TV);
                // Lane truck visit and lane status are maintained only while no carrier visit
                // occupies the lane.
                if (xchln.getLaneCarrierVisit() == null) {
                    getLaneManager().maintainLaneTruckVisit(xchln, tvdtls);
                    getLaneManager().maintainLaneTruckStatus(xchln, false, tvdtls.getTvdtlsTruckAction());
                }
                // A closed or reserved lane yields only a SEVERE message. The lane has already
                // been assigned above, and arrival processing continues.
                if (LaneStatusEnum.CLOSED.equals(xchln.getLaneStatus()) || LaneStatusEnum.RESERVED.equals(xchln.getLaneStatus())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.LANE_STATUS_NOT_AVAILABLE, null, new Object[]{xchln.getLaneId(), xchln.getLaneStatus()});
                }
                // The lane change is removed for the same reason as the exchange area id. It has
                // already been applied through setTvdtlsExchangeLane.
                fields.removeFieldChange(RoadField.TVDTLS_EXCHANGE_LANE);
            } else {
                RoadBizUtil.updateTruckVisitPos(tvdtls, exchangeAreaId, RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGEAREA_TO_TV);
            }
            //If override flag is set, update the exchange area on the transactions still to be handled
            Boolean isOverride = (Boolean) inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId());
            // The remaining transactions are moved to the new exchange area only when the caller
            // asked to ignore overridable errors.
            if (isOverride) {
                Set<TruckTransaction> toBeHandled = tvdtls.getTransactionsToBeHandled();
                if (!toBeHandled.isEmpty()) {
                    boolean isUpdated = updateTransactionExchangeId(toBeHandled, exchangeAreaId, tvdtls.getTvdtlsNextExchangeAreaId());
                    // The visit's next exchange area changes only if at least one transaction was
                    // actually updated.
                    if (isUpdated) {
                        tvdtls.setTvdtlsNextExchangeArea(ExchangeArea.findById(exchangeAreaId));
                    }
                }
            }
        }
        // This runs after both removals, so only the remaining field changes reach the truck
        // visit.
        tvdtls.applyFieldChanges(fields);
        tvdtls.setOverrideErrors((Boolean) inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId()));
        Roastery.getHibernateApi().update(tvdtls);
        // Flushing writes the visit before the lane arrival is recorded and tasks are submitted,
        // so queries made by those calls see the updated row.
        Roastery.getHibernateApi().flush();
        // This uses the position set by updateTruckVisitPos above.
        RoadBizUtil.recordTvLaneArrival(tvdtls, tvdtls.getTvdtlsPosition());

        // Submit the on-arrival visit tasks
        try {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.submitVisitTasks(tvdtls, Gate.findGateById(gateId), stageId, exchangeAreaId, null, null, false,
                    GateClientTypeEnum.CLERK, GateTaskTimingEnum.ON_ARRIVAL, null);
        } catch (BizViolation bv) {
            // Task violations are not rethrown. The caller reads them from the response.
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * Dispatches the request to the workflow manager to validate the IFT unit
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void validateIFTUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        Gate gate = Gate.findGateById(gateId, true);
        FieldChanges fcs = getFieldChanges(inRequest);
        TranSubTypeEnum subType = (TranSubTypeEnum) fcs.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();

        //Create a Preadvise Unit Bean from the Request Parameters
        PreadviseParms preadviseParms = (PreadviseParms) PreadviseParms.createIFTUnitBean(
                getFieldChanges(inRequest), gate, stageId, subType);

        //Fetch the Workflow Manager for the current stage to validate the IFT unit
        WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, stageId, subType, GateClientTypeEnum.CLERK, null);

        //Submit the validation of units
        wfmanager.validateIFTUnit(preadviseParms);
    }

    @Override
    public void executeCustomCodePostIFTTaskFailure(UserContext inUserContext, MessageCollector inMessageCollector, String inNode, Map inArgs) {
        Facility facility = ContextHelper.getThreadFacility();
        DigitalAsset da = DigitalAsset.findGroovyClass("GvyPostIFTTaskFailureCustomCode");
        // Nothing is scheduled unless the post-failure custom code exists as a Groovy digital
        // asset.
        if (da == null) {
            return;
        }
        // The user id and getDate() make the job name differ between callers and calls.
        String fullJobName = "Custom Code Post IFT Tasks Failure_" + inUserContext.getUserId() + "_" + getDate();
        QuartzJobDetail qj = new QuartzJobDetail(fullJobName, ExecuteCustomCodeOnIFTBizTasksFailureJob.class);
        // The job gets keys rather than entities, and the arguments map is passed as given.
        qj.setJobParm("Facility Key", facility.getFcyGkey());
        qj.setJobParm("Custom Code", da.getDaGkey());
        qj.setJobParm("Method Arguments", inArgs);
        // A blank node leaves the job unclustered, so it is not pinned to any node.
        if (!StringUtils.isBlank(inNode)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(inNode);
        }
        qj.fire();
    }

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
    @Nullable
    @Override
    public Long findEarliestTvaNbrForProcessing(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId, Long inTrkCoGkey, String inTrkId, String inTrkLicenseNbr, String inDriverCardId, String inDriverLicenseNbr) {
        Gate gate = Gate.findGateById(inGateId);
        TruckDriver truckDriver = null;
        TruckingCompany trkCo = null;
        // A driver is looked up only when a card id or licence number is given. An unknown driver
        // returns null instead of widening the search without a driver.
        if (inDriverCardId != null || inDriverLicenseNbr != null) {
            truckDriver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId, inDriverLicenseNbr);
            if (truckDriver == null) { // truck driver is not pre-inserted into the system
                return null;
            }
        }

        // Without a trucking company key, the search runs with a null company.
        if (inTrkCoGkey != null) {
            trkCo = TruckingCompany.load(inTrkCoGkey);
        }
        List<TruckVisitAppointment> truckVisitAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(gate, trkCo, inTrkId, inTrkLicenseNbr, truckDriver);

        // At this moment, criteria returned a single tvappt, then we can process it
        // else then criteria is not enough, pull in someone at the gate
        if (!truckVisitAppts.isEmpty() && truckVisitAppts.size() <= 1) {
            TruckVisitAppointment tva = truckVisitAppts.get(0);
            return tva.getTvapptNbr();
        }
        return null;
    }

    /**
     * Finds or creates a truck visit using the requested truck visit appointment. Then creates the gate appointments
     * associated with the truck visit appointment and creates missing truck transactions that could be processed at
     * the current stage.
     *
     * @param inRequest        the provided request that contains necessary context information for out of gate submarine
     *                         transaction processing
     * @param inOutResponse    the response will be used to hold the result
     */
    @Override
    public void createTruckTransactionsForTruckVisitAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvApptId = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TV_APPOINTMENT_NBR.getFieldId());

        // A missing appointment number or an unknown appointment returns with no result set on the
        // response.
        if (tvApptId == null) {
            return;
        }

        TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptId);
        if (tva == null) {
            return;
        }

        // We might need truck data to create gateAppointment objects
        String stageId = (String) inRequest.getParameterValue(RoadField.STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        // The visit key is read under the plain name "TruckVisitDetailsGkey", not a field id.
        Long tvdtlsGkey = (Long) inRequest.getParameterValue("TruckVisitDetailsGkey");

        TruckDriver driver = tva.getTruckDriver();
        String driverLicense = driver != null ? driver.getDriverLicenseNbr() : null;

        String trckId = null;
        Long trckGkey = null;
        TruckingCompany trck = tva.getTvapptTruckingCompany();
        if (trck != null) {
            trckId = trck.getBzuId();
            trckGkey = trck.getBzuGkey();
        }

        //--------------------------------------------------------------------------------------------------------------
        // Determine requested fields
        //--------------------------------------------------------------------------------------------------------------
        MetafieldIdList mfList;
        if (inRequest.getParameterValue("reqFields") != null) {
            mfList = new MetafieldIdList((MetafieldId[]) inRequest.getParameterValue("reqFields"));
        } else {
            mfList = new MetafieldIdList();
        }
        // The visit key is always among the returned fields, whatever the caller requested.
        if (!mfList.contains(ArgoField.CVD_GKEY)) {
            mfList.add(ArgoField.CVD_GKEY);
        }

        //--------------------------------------------------------------------------------------------------------------
        // Find the truck visit or create it if it is not found in the system
        //--------------------------------------------------------------------------------------------------------------
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tvApptId);

        if (tvdtls == null && tvdtlsGkey != null) {
            tvdtls = TruckVisitDetails.hydrate(tvdtlsGkey);
        }

        if (tvdtls == null) {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            tvdtls = manager.createTruckVisit(gateId, stageId, null, null, null, tva.getTvapptTruckId(),
                    null, tva.getTvapptTruckLicenseNbr(), trckId, trckGkey, tva.getTvapptDriverCardId(),
                    driverLicense, null, null, null, GateClientTypeEnum.CLERK, null);
            int i = 1;
        }

        Gate gate = Gate.findGateById(gateId, true);

        //--------------------------------------------------------------------------------------------------------------
        // Submit the pre-stage truck visit tasks
        //--------------------------------------------------------------------------------------------------------------
        tvdtls.setTvdtlsTvAppointmentNbr(tva.getTvapptNbr());
        // The appointment number is set on the visit before the pre-stage tasks run, so those
        // tasks see the link.
        WFTransactionManager wf = WFTransactionManager.getWFManager(gate, stageId, GateTaskTimingEnum.PRE_STAGE, GateClientTypeEnum.CLERK, null);
        TransactionAndVisitHolder wfCtx = wf.submitTruckVisitTasks(tvdtls, gate, stageId, null, null, null, false, GateTaskTimingEnum.PRE_STAGE);
        boolean isTvdtlsValid = wfCtx.isOk();

        // When the pre-stage tasks fail, no transactions are created and the response gets no
        // result.
        if (isTvdtlsValid) {
            tvdtls.setTvdtlsNextStageId(stageId);
            // Create needed truck transactions and their gate appointment objects
            Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
            // A null or empty appointment set creates no transactions, but the visit is still
            // returned.
            if (gapptSet != null && !gapptSet.isEmpty()) {
                for (GateAppointment gappt : gapptSet) {
                    createOrUpdateTransactionFromAppt(stageId, tvdtls, gappt);
                }
            }

            // The BAT number is filled only when the visit has none and a truck with the
            // appointment's licence number exists.
            if (StringUtils.isEmpty(tvdtls.getTvdtlsBatNbr())) {
                Truck truck = null;
                if (StringUtils.isNotEmpty(tva.getTruckLicenseNbr())) {
                    truck = Truck.findTruckByLicNbr(tva.getTruckLicenseNbr());
                }
                if (truck != null) {
                    tvdtls.setTvdtlsBatNbr(truck.getTruckBatNbr());
                }
            }
            inOutResponse.setResult(tvdtls.getValueObject(mfList));
        }
    }

    /* Creates or updates the truck transaction that are created from gate appointment.
     *
     * @param inStageId current gate staging progress
     * @param inTvdtls the passed truck visit
     * @param inGappt the gate appointment to create a truck transaction on
     */
    private void createOrUpdateTransactionFromAppt(String inStageId, TruckVisitDetails inTvdtls, GateAppointment inGappt) {

        // A null gate appointment is ignored.
        if (inGappt != null) {


            //Create transaction for the gate appointment only if it is
            //within its late tolerance. Skip creation of transaction for gate appointment
            //that is not within it's late tolerance time.
            if (!inGappt.isWithinLateTolerance()) {
                LOGGER.debug("Gate Appointment " + inGappt.getGapptNbr() + " is beyond its late tolerance time. Hence skipping the appointment");
                return;
            }

            String gapptNbr = String.valueOf(inGappt.getGapptNbr());

            // Transactions are keyed by the appointment number as a string, e.g. 1234 is looked up
            // as "1234".
            TruckTransaction tran = TruckTransaction.findTransactionByGateAppointmentNbr(gapptNbr);
            CachedGateConfiguration config = inTvdtls.getGateConfiguration();
            Boolean isTranProcessedAtThisStage = config.canTransactionStartAtStage(inGappt.getGapptTranType().getInternalTranSubTypeEnum().getKey(),inStageId );
            //Skip creation of transaction for gate appointment whose transaction cannot be processed at this stage.
            if(!isTranProcessedAtThisStage)
            {
                LOGGER.debug("Transaction type " + inGappt.getGapptTranType().getInternalTranSubTypeEnum().getKey() + " is not processed at stage " + inStageId + " for gate appointment " + inGappt.getGapptNbr() + " Skipping the appointment");
                return;
            }
            // this time we have to use the mapped tran sub type to the tvappt's tran sub type
            // in other words, we need the sub type to resolve GOS task etc..
            // gatetrantype id would resolve appt id to tran id.
            if (tran == null) {
                // A new transaction starts at the current stage with OK status and takes its
                // facility, complex and operator from the thread context.
                tran = AppointmentUtils.createTruckTransaction(inGappt,
                        inGappt.getGapptTranType().getInternalTranSubTypeEnum());
                tran.setTranTruckVisit(inTvdtls);
                tran.setTranNbr();
                tran.setTranStatus(TranStatusEnum.OK);
                tran.setTranStageId(inStageId);
                tran.setTranNextStageId(inStageId);
                tran.setTranFacility(ContextHelper.getThreadFacility());
                tran.setTranComplex(ContextHelper.getThreadComplex());
                tran.setTranOperator(ContextHelper.getThreadOperator());
            } else {
                // An existing transaction is refreshed from the appointment instead of being
                // recreated.
                AppointmentUtils.setTranPropertiesFromGateAppointment(inGappt, tran);
            }

            // Copy the appointment's cargo fields onto break-bulk transactions
            if (tran.isBreakBulk()) {
                AppointmentUtils.addGateApptCargoFieldsToTran(inGappt, tran);
            }

            HibernateApi.getInstance().saveOrUpdate(tran);
            // A visit without a transaction set gets an empty one first. Adding to a set keeps a
            // single entry for an equal transaction.
            if(inTvdtls.getTvdtlsTruckTrans() == null )
            {
                inTvdtls.setTvdtlsTruckTrans(new HashSet<TruckTransaction>());
            }
            inTvdtls.getTvdtlsTruckTrans().add(tran);
        }
    }

    /**
     * get Unit details for IFT
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inUnitId
     * @param inSubType
     * @return the unit details, or null if a violation occurred
     */
    @Nullable
    @Override
    public ValueObject getUnitDetailsForIFT(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId, TranSubTypeEnum inSubType) {
        try {
            IftRoadManager manager = (IftRoadManager) Roastery.getBean("iftRoadManager");
            ValueObject unitVao = manager.getUnitVaoForIFT(inUnitId, inSubType);
            return unitVao;
        } catch (BizViolation bv) {
            // A violation is moved into the message collector and null is returned, so callers
            // must check the result for null.
            inMessageCollector.appendMessage(bv);
            return null;
        }
    }
}
