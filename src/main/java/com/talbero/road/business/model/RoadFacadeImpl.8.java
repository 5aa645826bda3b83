package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session facade for gate-road requests. Each method reads its inputs from the request parameters
 * and reports results, messages or exceptions on the response.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

    /**
     * Clears any truck visit not processed from the lane selected at the console.
     */
    public void clearTruckFromConsoleLane(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Returns without doing anything when there is no console key, no console, or no selected
        // lane.
        Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
        if (conGkey == null) {
            return;
        }
        Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
        if (con == null) {
            return;
        }
        Lane lane = con.getHwLaneSelected();
        if (lane == null) {
            return;
        }
        try {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.clearTruckFromLane(lane.getLaneGkey());
        } catch (BizViolation bv) {
            // A violation from clearing the lane is registered on the response instead of being
            // thrown, so the caller gets it as a message.
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * Indicate if there are validation errors for the current truck visit on the current lane.
     */
    @Override
    public void showErrors(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long laneGkey = (Long) inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
        // The key is loaded as a GateLane. With no lane or no carrier visit on it, no messages are
        // appended.
        Lane lane = (Lane) HibernateApi.getInstance().load(GateLane.class, laneGkey);
        if (lane != null && lane.getLaneCarrierVisit() != null) {
            TruckVisitDetails tv = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());
            List<MetafieldUserMessage> messages = tv.getTruckVisitMessages();
            for (MetafieldUserMessage mfum : messages) {
                inOutResponse.appendMessage(mfum)    ;
            }
        }
    }

    /**
     * Cancels a truck visit.
     */
    @Override
    public void cancelTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        // The value object is taken after cancelling, so the single returned row shows the
        // cancelled state.
        tvdtls.cancelTruckVisit();
        List vaos = new ArrayList();

        vaos.add(tvdtls.getValueObject());
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    /**
     * Closes the truck visit and returns its value object, taken after closing, as a one-row
     * result.
     */
    @Override
    public void closeTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        tvdtls.close();
        List vaos = new ArrayList();

        vaos.add(tvdtls.getValueObject());
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    @Override
    public void reprintDocuments(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        Long docGkey = (Long) inRequest.getParameterValue(RoadField.DOC_PK.getFieldId());
        Long consoleGkey = (Long) inRequest.getParameterValue(RoadField.GATECONSOLE_GKEY.getFieldId());

        // If GOS outbound is enabled and printer selection is not manual, GOS handles the reprint.
        // Ticket printing may still occur in addition to GOS outbound
        boolean addPrintRequest = true;
        // Both settings are read from the thread's user context. GOS reprints only when outbound
        // is on and printer selection is not manual.
        if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext())
            && !RoadConfig.GOS_PRINTER_SELECTION_MANUAL.isOn(ContextHelper.getThreadUserContext())) {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.reprintDocuments(docGkey, tranGkey, tvGkey, consoleGkey);
            addPrintRequest = false;
        }

        // With ticket printing on, a document lookup runs even after GOS has handled the reprint.
        // With no document, transaction or visit key, nothing is added to the response.
        if (RoadConfig.TICKET_PRINTING_ENABLED.isOn(ContextHelper.getThreadUserContext()) || addPrintRequest) {
            // Pick the document by the most specific key given: document, transaction, then truck visit.
            if (docGkey != null) {
                this.getDocByGkey(inRequest, inOutResponse);
            } else
                if (tranGkey != null) {
                    this.getDocByTran(inRequest, inOutResponse);
                } else
                    if (tvGkey != null) {
                        this.getLatestDocByTruckVisit(inRequest, inOutResponse);
                    }
        }
    }

    /**
     * Builds or finds a truck visit from the lane's latest scan and creates skeleton transactions
     * for each scanned chassis and container. The response always holds one header value object,
     * unless the method returns early with an empty result.
     */
    @Override
    public void createVisitAndTransactionsFromScans(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long laneGkey = (Long) inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
        String truckId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.STAGE_ID.getFieldId());
        String truckLicNo = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
        String truckBatNo = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
        String truckTagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
        String driverCarId = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
        List<Serializable> extensionData = null;
        GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
        List<ValueObject> responseVaos = new ArrayList<ValueObject>();

        Lane lane = null;
        // Yard stages use exchange lanes; all other stages use gate lanes.
        boolean isYardStage = CachedGateStage.isYard(stageId);
        if (laneGkey != null) {
            if (isYardStage) {
                lane = ExchangeLane.hydrate(laneGkey);
            } else {
                lane = GateLane.loadLaneByPrimaryKey(laneGkey);
            }
        }
        if (lane == null || lane.getLaneScanSet() == null) {
            // No lane or no scans. Do nothing
            inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
            return;
        }
        // Make sure the lane is available
        lane.checkLaneAvailable();

        // Get all relevant info
        String trkId = null;
        String tagId = null;
        String trkLicNbr = null;
        String batNbr = null;
        String drvCardId = null;
        String drvLicNbr = null;
        Long gosTvKey = null;
        String tvisitFlexStr01 = null;
        String tvisitFlexStr02 = null;
        String tvisitFlexStr03 = null;
        String tvisitFlexStr04 = null;
        String tvisitFlexStr05 = null;
        String tvisitFlexStr06 = null;
        String tvisitFlexStr07 = null;
        String tvisitFlexStr08 = null;
        ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
        if (scan != null) {
            // Scanned values win. Request parameters only fill values the scan left null.
            trkId = (scan.getScanTruckId() == null) ? truckId : scan.getScanTruckId();
            tagId = (scan.getScanTruckTagId() == null) ? truckTagId : scan.getScanTruckTagId();
            trkLicNbr = (scan.getScanTruckLicenseNbr() == null) ? truckLicNo : scan.getScanTruckLicenseNbr();
            batNbr = (scan.getScanBatNbr() == null) ? truckBatNo : scan.getScanBatNbr();
            drvCardId = (scan.getScanDriverCardId() == null) ? driverCarId : scan.getScanDriverCardId();
            // The driver licence and GOS key come only from the scan, with no fallback to the
            // request.
            drvLicNbr = scan.getScanDriverLicenseNbr();
            gosTvKey = scan.getScanGosTvKey();
            // A truck id of "#ERROR" (any case) drops the GOS key, so the visit is not matched or
            // created by it.
            if (scan.getScanTruckId() != null && "#ERROR".equalsIgnoreCase(scan.getScanTruckId())) {
                gosTvKey = null;
            }
            // Flex values from the scan for the truck visit details
            tvisitFlexStr01 = scan.getScanTvisitFlexString01();
            tvisitFlexStr02 = scan.getScanTvisitFlexString02();
            tvisitFlexStr03 = scan.getScanTvisitFlexString03();
            tvisitFlexStr04 = scan.getScanTvisitFlexString04();
            tvisitFlexStr05 = scan.getScanTvisitFlexString05();
            tvisitFlexStr06 = scan.getScanTvisitFlexString06();
            tvisitFlexStr07 = scan.getScanTvisitFlexString07();
            tvisitFlexStr08 = scan.getScanTvisitFlexString08();
        }

        // A gate lane accepts scans at its own stage, or at a stage that auto-populates
        // in multiple stages and allows the lane's stage.
        boolean acceptScans = false;
        if (lane instanceof GateLane) {
            GateLane gateln = (GateLane) lane;
            // stageId must be non-null here for gate lanes.
            if (stageId.equals(gateln.getGatelnStageId())) {
                acceptScans = true;
            } else {
                Truck truck = Truck.findTruck(trkId, trkLicNbr, null, tagId, null);
                // An internal truck selects the internal gate configuration. An unknown truck uses
                // the external one.
                boolean useInternalConfig = (truck == null) ? false : truck.isInternal();
                Gate gate = gateln.getGatelnGate();
                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, useInternalConfig, true);
                CachedGateStage stage = config.getStage(stageId);
                if (stage != null && stage.isAutoPopulateInMultipleStages()) {
                    acceptScans = stage.allowsStage(gateln.getGatelnStageId());
                }
            }
        } else {
            // Other lanes accept the scan regardless of the stage
            acceptScans = true;
        }

        // the scan did not come from the correct lane for the appropriate stage-id - exit gracefully
        if (!acceptScans) {
            inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
            return;
        }

        // Set up existing scanned values
        if ("#ERROR".equals(trkId) && truckId != null) {
            trkId = truckId;
        }
        ValueObject tvdtlsVao = new ValueObject(TruckVisitDetails.class.getSimpleName());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLicNbr);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ID, trkId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, tagId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_BAT_NBR, batNbr);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_GOS_TV_KEY, gosTvKey);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr);
        // Entry and exit lane are both set to the scanning lane.
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_ENTRY_LANE, lane.getLaneGkey());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_EXIT_LANE, lane.getLaneGkey());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_SCALE_WEIGHT, (scan != null ? scan.getScanScaleWeightKg() : null));
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING01, tvisitFlexStr01);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING02, tvisitFlexStr02);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING03, tvisitFlexStr03);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING04, tvisitFlexStr04);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING05, tvisitFlexStr05);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING06, tvisitFlexStr06);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING07, tvisitFlexStr07);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING08, tvisitFlexStr08);

        // Resolve the trucking company from the scan, else from the driver's only company,
        // else from the truck.
        String trkcId = (scan != null ? scan.getScanTruckingCoId() : null);
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcId);
        if (trkc != null) {
            tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, trkc.getPrimaryKey());
        }
        // When the driver belongs to more than one company, the truck's company is not used
        // either. The field then stays empty unless the scan supplied it.
        Boolean isDriverHasMoreTrkCpy = false;
        if (drvCardId != null) {
            TruckDriver driver = TruckDriver.findDriverByCardId(drvCardId);
            List<TruckCompanyDriver> truckCompanyDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver);
            if (!(truckCompanyDrivers.isEmpty())) {
                if (truckCompanyDrivers.size() == 1) {
                    TruckCompanyDriver drvTrkc = truckCompanyDrivers.get(0);
                    if (drvTrkc != null && drvTrkc.getTrkcdrvTrkCo() != null && tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) == null) {
                        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, drvTrkc.getTrkcdrvTrkCo().getBzuGkey());
                    }
                } else {
                    isDriverHasMoreTrkCpy = true;
                }
            }
        }

        if ((drvLicNbr != null) || (drvCardId != null)) {
            // Lookup is by card id first, then by licence number.
            TruckDriver driver = TruckDriver.findDriverByCardId(drvCardId);
            if (driver == null) {
                driver = TruckDriver.findDriverByLicNbr(drvLicNbr);
            }
            if (driver != null) {
                tvdtlsVao.setFieldIfNotPresent(RoadField.TVDTLS_DRIVER_NAME, driver.getDriverName());
            }
        }
        if (trkLicNbr != null && !isDriverHasMoreTrkCpy) {
            Truck truck = Truck.findTruckByLicNbr(trkLicNbr);
            if (truck != null) {
                // trkc is replaced with the truck's company even when the field was already set.
                // Visit lookup and creation below then use that company.
                trkc = truck.getTruckTrkCo();
                if (trkc != null && tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) == null) {
                    tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, trkc.getBzuGkey());
                }
            }
        }

        // An invalid scan still returns the header value object, flagged false, with no visit work
        // done.
        if (isScanValid(tvdtlsVao)) {
            tvdtlsVao.setFieldValue(RoadBizMetafield.IS_VALID_SCAN, Boolean.TRUE);
            // Find an in-progress truck visit, otherwise create one
            TruckVisitDetails tvdtlsFoundOrCreated = TruckVisitDetails.findTruckVisit(
                    null, gosTvKey, trkId, trkcId, null, tagId, trkLicNbr, batNbr,
                    drvCardId, drvLicNbr, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
            // With no in-progress visit, a yard stage throws. A stage that requires an existing
            // visit only logs a severe message, leaves the visit null and returns just the header.
            if (tvdtlsFoundOrCreated == null) {
                if (isYardStage) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__TRUCK_VISIT_CREATE_AT_YARD_NOT_ALLOWED, null);
                } else {
                    // Non-yard stages loaded a GateLane above, so this cast matches.
                    GateLane gateln = (GateLane) lane;
                    Truck truck = Truck.findTruck(trkLicNbr, trkId, trkc, tagId, batNbr);
                    TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(drvCardId, drvLicNbr);
                    CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(
                            gateln.getGatelnGate(), TruckVisitDetails.isInternal(truck, driver), true);
                    CachedGateStage stage = config.getRequiredStage(stageId);
                    if (stage.isTruckVisitRequired()) {
                        RoadBizUtil.getMessageCollector()
                                .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_TV_DETAILS_FOR_LANE, null, new Object[]{lane.getLaneId()});
                    } else {
                        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
                        tvdtlsFoundOrCreated = roadMgr.createTruckVisit(
                                gateln.getGatelnGate().getGateId(),
                                stageId,
                                null,
                                lane.getLaneId(),
                                (scan != null ? scan.getScanGkey() : null),
                                trkId, tagId, trkLicNbr, trkcId, (trkc != null ? trkc.getBzuGkey() : null),
                                drvCardId, drvLicNbr, gosTvKey, batNbr, null, clientType, extensionData);
                        // Pre-stage tasks are submitted right after creation, before any
                        // transactions are built from the scan.
                        roadMgr.submitVisitTasks(tvdtlsFoundOrCreated, tvdtlsFoundOrCreated.getTvdtlsGate(), stageId, null, null, null, false, clientType, GateTaskTimingEnum.PRE_STAGE, extensionData);
                    }
                }
            }
            // A separate local is needed because the anonymous iterators below capture it, and
            // tvdtlsFoundOrCreated is reassigned.
            TruckVisitDetails tvdtls = tvdtlsFoundOrCreated;
            if (tvdtls != null) {
                tvdtlsVao.setFieldValue(ArgoField.CVD_GKEY, tvdtls.getPrimaryKey());
                // Fill in values that were not scanned from the truck visit
                updateUnscannedValuesFromTruckVisitDetails(tvdtls, tvdtlsVao);
                updateTruckVisitFlexFields(tvdtls, scan, tvdtlsVao);
                TruckTransaction incompleteTran = null;
                TruckTransaction tran = null;
                // Computed once, before both iterations, and shared by the chassis and container
                // handlers so each can add to or read it.
                final Set<TruckTransaction> mismatchedTransactions = findMismatchedTransactions(tvdtls, scan);
                // Create a skeleton transaction for each reported chassis
                ScanChassisIterator scanChsItr = new ScanChassisIterator(scan) {
                    @Override
                    public void handle(ScanChassis inScanChs) {
                        TruckTransaction chsTran = RoadFacadeImpl.this.createSkeletonTransactionForChassis(tvdtls, inScanChs, mismatchedTransactions);
                        if (chsTran != null) {
                            _result = chsTran;
                            // A stage is set only on transactions that do not have one yet.
                            if(chsTran.getTranStageId() == null) {
                                chsTran.setTranStageId(stageId);
                            }
                        }
                    }
                };
                scanChsItr.iterate();
                if (scanChsItr.getResult() != null) {
                    incompleteTran = (TruckTransaction) scanChsItr.getResult();
                }
                List<GateAppointment> ibGappts = GateAppointment.findInboundGateAppointmentsForTruckVisit(tvdtls.getTvdtlsDriverCardId(),
                        tvdtls.getTvdtlsDriverLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr(), tvdtls.getTvdtlsTruckId());
                List<Long> ibGapptNbrs = new ArrayList<Long>();
                Iterator<GateAppointment> ibGapptsItr = ibGappts.iterator();
                while (ibGapptsItr.hasNext()) {
                    GateAppointment ibGappt = ibGapptsItr.next();
                    ibGapptNbrs.add(ibGappt.getGapptNbr());
                }

                // Appointments found by scanned container id are added to the inbound list without
                // duplicates.
                if (ibGapptNbrs != null && scan != null && scan.hasContainers()) {
                    for (ScanContainer scanCtr : (Set<ScanContainer>) scan.getScanContainers()) {
                        if (scanCtr != null && scanCtr.getScanctrId() != null) {
                            Long gapptNbr = GateAppointment.findGateAppointmentByCtr(scanCtr.getScanctrId());
                            if (gapptNbr != null && !ibGapptNbrs.contains(gapptNbr)) {
                                ibGapptNbrs.add(gapptNbr);
                            }
                        }
                    }
                }

                CachedGateConfiguration config = tvdtls.getGateConfiguration();
                CachedGateStage stage = config.getStage(stageId);
                boolean isInStage = stage.isInStage();
                // A one-element array gives the anonymous iterator a final holder. It stays null
                // unless the stage is an in-stage.
                Map<Long, String>[] appointmentScanMap = new HashMap[1];
                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
                if (isInStage) {
                    appointmentScanMap[0] = roadMgr.executeAssignScannedContainerNbrsToAppointments(tvdtls, ibGapptNbrs, scan);
                }
                ScanContainerIterator scanCtrItr = new ScanContainerIterator(scan) {
                    @Override
                    public void handle(ScanContainer inScanCtr, ScanChassis inScanChassis) {
                        TruckTransaction ctrTran = RoadFacadeImpl.this.createSkeletonTransactionForContainer(
                                tvdtls, inScanCtr, mismatchedTransactions, inScanChassis, appointmentScanMap[0]);
                        if (ctrTran != null) {
                            _result = ctrTran;
                            if(ctrTran.getTranStageId() == null) {
                                ctrTran.setTranStageId(stageId);
                            }
                        }
                    }
                };
                scanCtrItr.iterate();
                if (scanCtrItr.getResult() != null) {
                    incompleteTran = (TruckTransaction) scanCtrItr.getResult();
                }

                // With more than one mismatched transaction, clear their container and chassis numbers.
                if (mismatchedTransactions.size() > 1) {
                    for (TruckTransaction transaction : mismatchedTransactions) {
                        transaction.setTranCtrNbr(null);
                        transaction.setTranChsNbr(null);
                    }
                }

                // The last transaction produced by the iterations is reported on the header.
                if (incompleteTran != null) {
                    tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, incompleteTran.getTranGkey());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_SUB_TYPE, incompleteTran.getTranSubType());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_CTR_NBR, incompleteTran.getTranCtrNbr());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_CHS_NBR, incompleteTran.getTranChsNbr());
                }

            }
        } else {
            tvdtlsVao.setFieldValue(RoadBizMetafield.IS_VALID_SCAN, Boolean.FALSE);
        }
        // The header value object is the only entry and sits at index 0.
        responseVaos.add(0, tvdtlsVao);
        inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
    }

}
