/*
 * Builds or updates a truck visit at a gate from a "create-truck-visit" XML request, then writes
 * the visit and transaction elements into the XML response. executeInternal calls
 * findOrCreateTruckVisit, which runs a chain of separate persistence templates. The first stores
 * the scans, folds the truck, driver, lane, appointment and chassis data into one FieldChanges
 * set, and either updates the visit whose key was passed in or creates a new one through
 * RoadManager. If that step reported errors, a second template only checks whether the visit still
 * exists. Otherwise validation tasks run, followed by either a trouble submission or a
 * lane-recording step. The steps pass state to one another through one-element arrays (gate
 * position, visit key, scan set key) and through the _overrideErrors field, which is read from the
 * request before the first template runs.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanImage;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Holds _overrideErrors between calls, so the flag read by findOrCreateTruckVisit also governs the
 * response callback that executeInternal builds afterwards.
 */
public class CreateTruckVisitHandler extends BaseScanHandler {
    /**
     * Main entry point for CreateTruckVisit requests
     *
     * @param inUserContext       user context
     * @param inMessageCollector  collector for errors and messages
     * @param inECreateTruckVisit "create-truck-visit" XML element
     * @param inOutEResponse      XML response element to which result or error elements will be added
     * @param inWslogGkey         parent workstation activity log key
     */
    @Override
    public void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector, Element inECreateTruckVisit, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        // Every child and attribute lookup below passes this namespace, so element names are
        // matched within the request's own namespace.
        Namespace ns = inECreateTruckVisit.getNamespace();
        // The "content" attribute selects which parts of the visit the response may contain.
        // "no-content" defaults to false when the attribute is absent.
        XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inECreateTruckVisit, "content", ns));
        boolean noContent = XmlUtil.getAttributeBooleanValue(inECreateTruckVisit, "no-content", false, ns);

        // Collects the messages produced while the visit is created and, when validation fails,
        // the validation messages. All of them are written into the response below.
        List<UserMessage> visitMessages = new ArrayList<UserMessage>();
        TruckActionsHolder actions = new TruckActionsHolder();
        // A one-element array lets findOrCreateTruckVisit fill in the gate position it derives,
        // and lets the anonymous callback below read it, because the callback can only capture a
        // final local.
        final TruckGatePosition[] trkGatePos = new TruckGatePosition[1];
        // Runs both the prerequisite and the validation checks as an AUTOGATE client. It passes no
        // previous-exchange-lane holder, so no lane id is reported back. The returned key is null
        // when no visit was kept.
        Long tvGkey = findOrCreateTruckVisit(inUserContext, inECreateTruckVisit, true, true, trkGatePos,
                visitMessages, GateClientTypeEnum.AUTOGATE, inMessageCollector, actions, null);

        // The response is built in its own template after all visit work has finished. The
        // callback is given tvGkey and reads the visit through _tvdtls.
        TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback(tvGkey, _overrideErrors) {
            @Override
            protected void doInTransactionWithBizViolation() {
                // Stays null when no gate position could be determined, in which case the response
                // carries no stage.
                String stageId = null;
                if (trkGatePos[0] != null) {
                    stageId = trkGatePos[0].getStageId();
                }
                GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, stageId, _tvdtls, (Collection) null, visitMessages, actions, responseFilter, noContent, null);
            }
        };

        // invoke returns the messages of this one template in a separate collector. They are
        // copied into the caller's collector so that response-building errors are not lost.
        MessageCollector mcTvdtls = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);
        ArgoUtils.appendMessagesToCollector(inMessageCollector, mcTvdtls.getMessages());
    }


    /**
     * Parse the "create-truck-visit" XML element and use the extracted information to find or create a truck visit through
     * the Gate service.
     *
     * @param inUserContext          user context
     * @param inECreateTruckVisit    "create-truck-visit" XML element
     * @param inCheckPrerequisites   whether to check prerequisites
     * @param inCheckValidation      whether to check validation
     * @param inOutTrkGatePos        truck gate position to use to create truck transactions and update lane status and
     *                               to return "current" truck gate position if not already specified
     * @param inOutVisitMessages     messages generated while creating the truck visit are added to the end of this list
     * @param inClientType           client type to use for truck transactions
     * @param inMessageCollector     collector for errors and messages
     * @param inOutTruckActions      in/out truck actions holder
     * @param inOutPrevTvExchangeLane previous exchange lane when updating details
     * @return key of the created, found, or updated {@link TruckVisitDetails}
     */
    @Nullable
    public Long findOrCreateTruckVisit(
            UserContext inUserContext,
            Element inECreateTruckVisit,
            boolean inCheckPrerequisites,
            boolean inCheckValidation,
            final TruckGatePosition[] inOutTrkGatePos,
            List<UserMessage> inOutVisitMessages,
            final GateClientTypeEnum inClientType,
            MessageCollector inMessageCollector,
            TruckActionsHolder inOutTruckActions,
            @Nullable String[] inOutPrevTvExchangeLane) {

        // Passes a null visit key, so this overload never updates a given visit; the visit always
        // comes from the RoadManager.createTruckVisit branch.
        return this.findOrCreateTruckVisit(inUserContext,
                                           inECreateTruckVisit,
                                           inCheckPrerequisites,
                                           inCheckValidation,
                                           inOutTrkGatePos,
                                           null,
                                           inOutVisitMessages,
                                           inClientType,
                                           inMessageCollector,
                                           inOutTruckActions,
                                           inOutPrevTvExchangeLane);
    }

    /**
     * Parse the "create-truck-visit" XML element and use the extracted information to find or create a truck visit through
     * the Gate service.
     *
     * @param inUserContext          user context
     * @param inECreateTruckVisit    "create-truck-visit" XML element
     * @param inCheckPrerequisites   whether to check prerequisites
     * @param inCheckValidation      whether to check validation
     * @param inOutTrkGatePos        truck gate position to use to create truck transactions and update lane status and
     *                               to return "current" truck gate position if not already specified
     * @param inTvdtlsGkey           key of existing {@link TruckVisitDetails} to be updated
     * @param inOutVisitMessages     messages generated while creating the truck visit are added to the end of this list
     * @param inClientType           client type to use for truck transactions
     * @param inMessageCollector     collector for errors and messages
     * @param inOutTruckActions      in/out truck actions holder
     * @param inOutPrevTvExchangeLane previous exchange lane when updating details
     * @return key of the created, found, or updated {@link TruckVisitDetails}
     */
    @Nullable
    public Long findOrCreateTruckVisit(
            final UserContext inUserContext,
            final Element inECreateTruckVisit,
            final boolean inCheckPrerequisites,
            final boolean inCheckValidation,
            final TruckGatePosition[] inOutTrkGatePos,
            @Nullable final Long inTvdtlsGkey,
            List<UserMessage> inOutVisitMessages,
            final GateClientTypeEnum inClientType,
            MessageCollector inMessageCollector,
            TruckActionsHolder inOutTruckActions,
            @Nullable String[] inOutPrevTvExchangeLane) {

        Namespace ns = inECreateTruckVisit.getNamespace();
        // The scan set id is kept as a bare key so that the lane-recording template at the end can
        // look the scan set up again in its own session.
        final Long[] scanSetKey = new Long[1];
        // Shared by the create step and, on validation failure, by submitTroubleTruckVisit, which
        // receives the same set of changes.
        final FieldChanges changes = new FieldChanges();
        // Passed to createTruckVisit, to the PRE_STAGE task run and to the trouble submission, so
        // each of those calls sees the same list.
        List<Serializable> extensionData = new ArrayList<Serializable>();
        // Stored on the instance rather than in a local, so every callback built after this point,
        // including the one in executeInternal, uses the value from this request. It is false when
        // the attribute is absent.
        _overrideErrors = XmlUtil.getAttributeBooleanValue(inECreateTruckVisit, "override-errors", false, ns);

        // An array so the existence-check callback can clear the key. The create callback starts
        // with no key and learns it through setTvdtls; the key is read back after invoke.
        final Long[] tvGkey = new Long[1];
        //call Gate to create the truck visit
        TvTranPersistenceCallback createTvTemplate = new TvTranPersistenceCallback((Long) null, _overrideErrors) {
            @Override
            protected void doInTransactionWithBizViolation() throws BizViolation {
                // Any exception inside this try is registered on the bound message collector
                // instead of propagating, so a failure shows up as an error in mcCreateVisit and
                // sends control to the existence check.
                try {
                    // Scans are stored before anything else so that their id is available to
                    // createTruckVisit and their images can be copied onto the visit at the end.
                    ScanSet scan = storeScans(inUserContext, inECreateTruckVisit);
                    scanSetKey[0] = scan.getScanSetId();
                    // A caller-supplied gate position wins; only when none was given is one read
                    // from the request XML.
                    if (inOutTrkGatePos[0] == null) {
                        inOutTrkGatePos[0] = TruckGatePosition.extractFromXml(inECreateTruckVisit);
                    }
                    // The gate id here is used only to resolve the lane ids further down. Creation
                    // takes its gate from gatePos.
                    Element eGate = inECreateTruckVisit.getChild("gate-id", ns);
                    String gateId = XmlUtil.getText(eGate);

                    Element eTruck = inECreateTruckVisit.getChild("truck", ns);
                    String truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
                    String truckTagId = XmlUtil.getAttributeStringValue(eTruck, "tag-id", ns);
                    String truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
                    String trkcId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);

                    // Each truck attribute becomes a field change only when present, so an absent
                    // attribute adds no change to the set applied on the update path.
                    if (truckId != null) {
                        changes.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
                    }

                    if (truckTagId != null) {
                        changes.setFieldChange(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, truckTagId);
                    }

                    if (truckLicenseNbr != null) {
                        // The license number is trimmed before it is recorded and before the truck
                        // lookup below, so surrounding whitespace does not affect either.
                        truckLicenseNbr = truckLicenseNbr.trim();
                        changes.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicenseNbr);
                    }
                    // Chassis data must be in changes before the update branch, because
                    // updateChassisProfile reads the chassis counts back out of this set.
                    setChassisProfileChanges(inECreateTruckVisit, changes);

                    Date gosTruckEntered = null;
                    String gosTruckEnteredStr = XmlUtil.getText(inECreateTruckVisit.getChild("gos-truck-entered"));
                    if (gosTruckEnteredStr != null) {
                        // Dates in the request are interpreted in the current thread user's time
                        // zone, as are the two flex dates below.
                        gosTruckEntered = XmlUtil.toDate(gosTruckEnteredStr, ContextHelper.getThreadUserTimezone());
                    }
                    Element eTruckVisit = inECreateTruckVisit.getChild("truck-visit", ns);
                    Long tvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "tv-key", ns);
                    Long gosTvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns);
                    String batNbr = XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns);
                    String entryLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "entry-lane-id", ns);
                    String exchangeLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "exchange-lane-id", ns);
                    String exitLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "exit-lane-id", ns);
                    String troubleLaneId = XmlUtil.getAttributeStringValue(eTruckVisit, "trouble-lane-id", ns);
                    String flexString01 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string01", ns);
                    String flexString02 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string02", ns);
                    String flexString03 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string03", ns);
                    String flexString04 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string04", ns);
                    String flexString05 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string05", ns);
                    String flexString06 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string06", ns);
                    String flexString07 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string07", ns);
                    String flexString08 = XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string08", ns);
                    Date flexDate01 = XmlUtil.getAttributeDateValue(eTruckVisit, "tvdtls-flex-date01", ns, ContextHelper.getThreadUserTimezone());
                    Date flexDate02 = XmlUtil.getAttributeDateValue(eTruckVisit, "tvdtls-flex-date02", ns, ContextHelper.getThreadUserTimezone());
                    Double scaleWeight;
                    String scaleWeightUnit;
                    // A "scale-weight" child element takes precedence over the scale-weight
                    // attributes on "truck-visit". For example, a child whose text is 1000 with a
                    // unit attribute yields 1000 in that unit. Non-numeric text makes
                    // Double.valueOf throw, and that exception is registered by the catch below.
                    Element eScaleWeight = inECreateTruckVisit.getChild("scale-weight", ns);
                    if (eScaleWeight != null) {
                        scaleWeight = Double.valueOf(eScaleWeight.getText());
                        scaleWeightUnit = XmlUtil.getAttributeStringValue(eScaleWeight, "unit", ns);
                    } else {
                        scaleWeight = XmlUtil.getAttributeDoubleValue(eTruckVisit, "scale-weight", ns);
                        scaleWeightUnit = XmlUtil.getAttributeStringValue(eTruckVisit, "scale-weight-unit", ns);
                    }
                    // A weight that has a non-empty unit is converted to the user's unit. A weight
                    // given without a unit is replaced by the scan's weight when the scan has one;
                    // otherwise it is kept unconverted. With no weight in either place,
                    // scaleWeight stays null.
                    if (scaleWeight != null && scaleWeightUnit != null && !scaleWeightUnit.isEmpty()) {
                        scaleWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TVDTLS_SCALE_WEIGHT, scaleWeightUnit, scaleWeight);
                    } else if (scan != null && scan.getScanScaleWeight() != null && scan.getScanScaleWeightKg() != null) {
                        scaleWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TVDTLS_SCALE_WEIGHT, scan.getScanScaleWeightUnit(), scan.getScanScaleWeight());
                    }
                    Element eDriver = inECreateTruckVisit.getChild("driver", ns);
                    String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
                    String driverLicenseNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
                    // This is a Boolean that may be null, and it is written to the visit as-is
                    // further below, even when null.
                    Boolean driverIsHazardLicensed = XmlUtil.getAttributeBooleanValue(eDriver, "is-hazard-licensed", ns);
                    String driverName = XmlUtil.getAttributeStringValue(eDriver, "driver-name", ns);
                    RoadManager roadMgr = getRoadManager();

                    if (tvKey != null) {
                        // A "tv-key" attribute is carried as the carrier-visit key field change
                        // rather than as a separate argument.
                        changes.setFieldChange(ArgoField.CVD_GKEY, tvKey);
                    }
                    if (gosTvKey != null) {
                        changes.setFieldChange(RoadField.TVDTLS_GOS_TV_KEY, gosTvKey);
                    }
                    if (batNbr != null) {
                        changes.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
                    }

                    if (driverName != null) {
                        changes.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
                    }
                    // Unlike the other optional attributes, this one is keyed on whether the
                    // attribute is present rather than on a non-null value.
                    if (XmlUtil.hasAttribute(eTruckVisit, "out-bat-nbr", ns)) {
                        changes.setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, XmlUtil.getAttributeStringValue(eTruckVisit, "out-bat-nbr", ns));
                    }

                    if (flexString01 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING01, flexString01);
                    }
                    if (flexString02 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING02, flexString02);
                    }
                    if (flexString03 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING03, flexString03);
                    }
                    if (flexString04 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING04, flexString04);
                    }
                    if (flexString05 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING05, flexString05);
                    }
                    if (flexString06 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING06, flexString06);
                    }
                    if (flexString07 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING07, flexString07);
                    }
                    if (flexString08 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_STRING08, flexString08);
                    }
                    if (flexDate01 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_DATE01, flexDate01);
                    }
                    if (flexDate02 != null) {
                        changes.setFieldChange(RoadField.TVDTLS_FLEX_DATE02, flexDate02);
                    }

                    // Lane ids are resolved only within the named gate. An unknown gate or lane id
                    // is skipped without a message, leaving that lane unchanged.
                    Gate gate = Gate.findGateById(gateId);
                    if (gate != null) {
                        if (entryLaneId != null) {
                            GateLane newLane = GateLane.findGateLane(entryLaneId, gate.getGateGkey());
                            if (newLane != null) {
                                changes.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, newLane);
                            }
                        }
                        if (exchangeLaneId != null) {
                            GateLane newLane = GateLane.findGateLane(exchangeLaneId, gate.getGateGkey());
                            if (newLane != null) {
                                changes.setFieldChange(RoadField.TVDTLS_EXCHANGE_LANE, newLane);
                            }
                        }
                        if (exitLaneId != null) {
                            GateLane newLane = GateLane.findGateLane(exitLaneId, gate.getGateGkey());
                            if (newLane != null) {
                                changes.setFieldChange(RoadField.TVDTLS_EXIT_LANE, newLane);
                            }
                        }
                        if (troubleLaneId != null) {
                            GateLane newLane = GateLane.findGateLane(troubleLaneId, gate.getGateGkey());
                            if (newLane != null) {
                                changes.setFieldChange(RoadField.TVDTLS_TROUBLE_LANE, newLane);
                            }
                        }
                    }

                    // An unknown trucking company id leaves trkcGkey null, while trkcId itself is
                    // still passed on to creation and to the script.
                    Long trkcGkey = null;
                    if (trkcId != null) {
                        TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcId);
                        if (trkc != null) {
                            trkcGkey = trkc.getBzuGkey();
                        }
                    }

                    // A visit appointment is referenced when either attribute is present, even if
                    // the lookup then finds nothing.
                    if (hasTruckVisitAppointmentReference(eTruckVisit, ns)) {
                        TruckVisitAppointment appt = getTruckVisitAppointment(eTruckVisit);

                        // Appointment values fill only the gaps the request left, so request
                        // values always win. The appointment's driver card is used only when no
                        // truck license number is known after merging.
                        if (appt != null) {
                            changes.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR, appt.getApptNbr());
                            changes.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF, appt.getApptRefNbr());
                            truckId = (truckId != null) ? truckId : appt.getTvapptTruckId();
                            truckLicenseNbr = (truckLicenseNbr != null) ? truckLicenseNbr : appt.getTvapptTruckLicenseNbr();

                            if (truckLicenseNbr == null) {
                                driverCardId = (driverCardId != null) ? driverCardId : appt.getTvapptDriverCardId();
                            }

                            if (appt.getTvapptTruckingCompany() != null) {
                                trkcId = (trkcId != null) ? trkcId : appt.getTvapptTruckingCompany().getBzuId();
                                trkcGkey = (trkcGkey != null) ? trkcGkey : appt.getTvapptTruckingCompany().getBzuGkey();
                            }
                        } else {
                            // When no appointment matches, the number and reference from the XML
                            // are still recorded as given.
                            changes.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_NBR, GateApiXmlUtil.getTruckVisitAppointmentNumber(eTruckVisit));
                            changes.setFieldChange(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF, GateApiXmlUtil.getTruckVisitAppointmentExternalRef(eTruckVisit));
                        }
                    }

                    if (gosTruckEntered != null) {
                        changes.setFieldChange(RoadField.TVDTLS_ENTERED_YARD, gosTruckEntered);
                    }

                    // If truck license or truck id is specified, look up the truck to fill in missing values.
                    // If this truck is not defined in the database then the lookup returns null.
                    if (truckLicenseNbr != null || truckId != null) {
                        // This lookup runs after the appointment merge, so a truck id or license
                        // taken from the appointment can also locate the truck. Truck values fill
                        // only gaps; when no truck is found, nothing changes.
                        Truck truck = Truck.findTruck(truckLicenseNbr, truckId, null, truckTagId, batNbr);
                        if (truck != null) {
                            truckLicenseNbr = (truckLicenseNbr != null) ? truckLicenseNbr : truck.getTruckLicenseNbr();
                            truckId = (truckId != null) ? truckId : truck.getTruckId();
                            batNbr = (batNbr != null) ? batNbr : truck.getTruckBatNbr();
                            truckTagId = (truckTagId != null) ? truckTagId : truck.getTruckAeiTagId();
                        }
                    }

                    // Logic for creation of truck visit or updating an existing truck visit
                    TruckVisitDetails tvdtls;
                    // The update path hydrates the given visit and applies the collected changes.
                    // The custom script, gate position and createTruckVisit steps are all skipped.
                    if (inTvdtlsGkey != null) {
                        tvdtls = TruckVisitDetails.hydrate(inTvdtlsGkey);
                        updateChassisProfile(tvdtls, changes);
                        tvdtls.applyFieldChanges(changes);

                    } else {
                        // An optional custom script stored under this name is run before creation.
                        // Its EXECUTE_METHOD receives a single Map of the current identifiers and
                        // gate stage. The map is not read after the call.
                        String groovyClass = "PreProcessCreateTruckVisitHandlerCustomGroovyImpl";
                        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
                        if (groovy != null) {
                            Map args = new HashMap();
                            args.put(CachedGateStage.class.getName(), inOutTrkGatePos[0] != null ? inOutTrkGatePos[0].getStage() : null);
                            args.put(RoadField.TVDTLS_GOS_TV_KEY, gosTvKey);
                            args.put(RoadField.TVDTLS_TRUCK_ID, truckId);
                            args.put(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, truckTagId);
                            args.put(RoadField.TVDTLS_TRK_COMPANY, trkcId);
                            args.put(ArgoRefField.BIZU_GKEY, trkcGkey);
                            args.put(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLicenseNbr);
                            args.put(RoadField.TVDTLS_BAT_NBR, batNbr);
                            args.put(RoadField.TVDTLS_DRIVER_CARD_ID, driverCardId);
                            args.put(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicenseNbr);
                            CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{Map.class}, new Object[]{args}, groovyClass, EXECUTE_METHOD);
                        }
                        // The slots hold gate, stage, lane and exchange area, in that order. Note
                        // that createTruckVisit takes the exchange area (slot 3) before the lane
                        // (slot 2).
                        String[] gatePos = new String[4];
                        if (inOutTrkGatePos[0] != null) {
                            gatePos[0] = inOutTrkGatePos[0].getGateId();
                            gatePos[1] = inOutTrkGatePos[0].getStageId();
                            gatePos[2] = inOutTrkGatePos[0].getLaneId();
                            gatePos[3] = inOutTrkGatePos[0].getExchangeAreaId();
                        } else {
                            gatePos = GateApiXmlUtil.extractGatePosition(inECreateTruckVisit);
                        }
                        // The request's override flag reaches creation as a metafield inside the
                        // change set rather than as an argument.
                        changes.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, CreateTruckVisitHandler.this._overrideErrors);
                        // Creation always uses the AUTOGATE client type, while the task runs below
                        // use inClientType.
                        tvdtls = roadMgr.createTruckVisit(gatePos[0], gatePos[1], gatePos[3], gatePos[2], scanSetKey[0], truckId, truckTagId, truckLicenseNbr, trkcId, trkcGkey, driverCardId, driverLicenseNbr, gosTvKey, batNbr, changes, GateClientTypeEnum.AUTOGATE, extensionData);
                    }
                    // If no visit was produced, every remaining step is skipped, the callback
                    // keeps no key, and tvGkey ends up null.
                    if (tvdtls != null) {
                        // Registers the visit with the callback; this is what makes getTvdtlsGkey
                        // return its key after invoke.
                        setTvdtls(tvdtls);
                        // The current exchange lane is reported only when the caller passed a
                        // holder array.
                        if (tvdtls.getTvdtlsExchangeLane() != null && inOutPrevTvExchangeLane != null) {
                            inOutPrevTvExchangeLane[0] = tvdtls.getTvdtlsExchangeLane().getLaneId();
                        }
                        // A request without gate position data gets one derived from the request
                        // together with the visit's own gate id, so later steps can use
                        // inOutTrkGatePos[0].
                        if (inOutTrkGatePos[0] == null) {
                            inOutTrkGatePos[0] = TruckGatePosition.extractFromXml(inECreateTruckVisit, tvdtls.getTvdtlsGate().getGateId());
                        }
                        // Written directly on the visit after creation or update rather than
                        // through the change set. A null weight leaves the stored value unchanged.
                        if (scaleWeight != null) {
                            tvdtls.setTvdtlsScaleWeight(scaleWeight);
                        }
                        tvdtls.setTvdtlsDriverIsHazardLicensed(driverIsHazardLicensed);

                        // The lane availability check records a violation without aborting, so the
                        // PRE_STAGE gate tasks still run. The truck actions they produce are
                        // copied into the caller's holder.
                        if (inCheckPrerequisites) {
                            // pre-condition checks
                            if (inOutTrkGatePos[0].hasLane()) {
                                try {
                                    inOutTrkGatePos[0].getLane().checkLaneAvailable();
                                } catch (BizViolation bve) {
                                    RoadBizUtil.appendExceptionChain(bve);
                                }
                            }

                            // prerequisites checking and perform actions for gate-tasks
                            TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(
                                    tvdtls, inOutTrkGatePos[0].getGate(), inOutTrkGatePos[0].getStageId(), inOutTrkGatePos[0].getExchangeAreaId(),
                                    null, null, false, inClientType, GateTaskTimingEnum.PRE_STAGE, extensionData);
                            //Copy the truck actions from the workflow context
                            TruckActionsHolder.setActionsFromWorkflowContext(inOutTruckActions, wfCtx);
                        }

                        // Each scan image is linked to the visit as a TruckVisitImage, stamped
                        // with the truck's gate position, subject and set id.
                        if (scan != null && scan.getScanImages() != null) {
                            for (ScanImage scanimg : (Set<ScanImage>) scan.getScanImages()) {
                                TruckVisitImage tvimg = TruckVisitImage.findOrCreate(
                                        scanimg.getScanimgId(),
                                        scanimg.getScanimgUrl(),
                                        scanimg.getScanimgCaptured(),
                                        tvdtls
                                );
                                tvimg.setTvimgLocation(inOutTrkGatePos[0]);
                                tvimg.setTvimgSubject(scanimg.getScanimgSubject());
                                tvimg.setTvimgSetId(scanimg.getScanimgSetId());
                            }

                        }
                    }
                } catch (Exception inException) {
                    TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inException);
                }
            }
        };

        // Begin new transaction for create visit
        PersistenceTemplateSessionProhibited createTruckVisitPt = new PersistenceTemplateSessionProhibited(inUserContext);

        // This collector holds every message of the create template, including non-errors, and all
        // of them go into the visit messages.
        MessageCollector mcCreateVisit = createTruckVisitPt.invoke(createTvTemplate);
        inOutVisitMessages.addAll(mcCreateVisit.getMessages());
        // Read after invoke; it is null if setTvdtls was never reached.
        tvGkey[0] = createTvTemplate.getTvdtlsGkey();

        //If errors were generated, check in its own transaction whether the truck visit still exists
        if (mcCreateVisit.hasError()) {
            // append the errors to the collector
            ArgoUtils.appendMessagesToCollector(inMessageCollector, mcCreateVisit.getMessages());

            // The key obtained in a template that ended with errors may not name a stored visit.
            // It is therefore checked in a fresh template and cleared when no row is found, so the
            // caller gets null.
            CarinaPersistenceCallback tvExistsCb = new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    //If TV does not exist, clear the returned key
                    if (tvGkey[0] != null) {
                        // get is used so that a missing row comes back as null, which is what the
                        // check below relies on.
                        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey[0]);
                        if (tvdtls == null) {
                            tvGkey[0] = null;
                        }
                    }
                }
            };
            PersistenceTemplateSessionProhibited ptTvExists = new PersistenceTemplateSessionProhibited(inUserContext);
            ptTvExists.invoke(tvExistsCb);

        } else {
            //Attached truck visit needs to be validated.  If the validation tasks
            //fail, a gate trouble need to be submitted.

            boolean hasValidationError = false;
            //Container to store any validation messages that will be appended to the TruckVisit
            final List<UserMessage> validationMsgs = new ArrayList<UserMessage>();
            // When validation is not requested, hasValidationError stays false and control goes
            // straight to the success path that records the lane.
            if (inCheckValidation) {
                // Runs the VALIDATION-timing gate tasks against the visit that was just created,
                // in a template of its own.
                TvTranPersistenceCallback validateTvTemplate = new TvTranPersistenceCallback(tvGkey[0], _overrideErrors) {
                    @Override
                    protected void doInTransactionWithBizViolation() throws BizViolation {
                        try {
                            RoadManager roadMgr = getRoadManager();
                            List<Serializable> extensionData = new ArrayList<Serializable>();

                            // validate the Truck Visit
                            TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(
                                    _tvdtls, inOutTrkGatePos[0].getGate(), inOutTrkGatePos[0].getStageId(), inOutTrkGatePos[0].getExchangeAreaId(),
                                    null, null, false, inClientType, GateTaskTimingEnum.VALIDATION, extensionData);
                            // If the tasks pass and the visit already carries a trouble flag, the
                            // flag is cleared and the status recomputed, so a visit that now
                            // validates leaves trouble.
                            Boolean validationTasksOk = wfCtx.isOk();
                            if (validationTasksOk && _tvdtls.hasTruckVisitTrouble()) {
                                _tvdtls.setTvdtlsHasVisitTrouble(Boolean.FALSE);
                                _tvdtls.maintainStatus();
                            }
                            //Copy the truck actions from the workflow context
                            TruckActionsHolder.setActionsFromWorkflowContext(inOutTruckActions, wfCtx);

                        } catch (Exception inException) {
                            TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inException);
                        }
                    }
                };

                PersistenceTemplateSessionProhibited validateTvPersistenceTemplate = new PersistenceTemplateSessionProhibited(inUserContext);
                MessageCollector validateMc = validateTvPersistenceTemplate.invoke(validateTvTemplate);
                // Validation messages are kept aside; they are added to the visit messages only
                // when validation failed, and on success they are dropped.
                validationMsgs.addAll(validateMc.getMessages());
                hasValidationError = validateMc.hasError();
            }

            // On failure the validation messages become the trouble reasons, and the trouble tasks
            // configured for the visit are executed.
            if (hasValidationError) {
                inOutVisitMessages.addAll(validationMsgs);
                TvTranPersistenceCallback troubleTruckVisit = new TvTranPersistenceCallback(tvGkey[0], _overrideErrors) {
                    @Override
                    protected void doInTransactionWithBizViolation() {
                        try {
                            RoadManager roadMgr = getRoadManager();
                            // set trouble on the visit
                            roadMgr.submitTroubleTruckVisit(
                                    changes, _tvdtls, inOutTrkGatePos[0].getGate().getGateId(), inOutTrkGatePos[0].getStageId(),
                                    validationMsgs, inClientType, extensionData);

                            //Check and execute the trouble tasks if it exists
                            if (_tvdtls != null) {
                                roadMgr.executeTruckVisitTroubleTasks(
                                        _tvdtls, inOutTrkGatePos[0].getGateId(), inOutTrkGatePos[0].getStageId(), validationMsgs, inClientType, extensionData);
                                // After the trouble tasks run, the overall action collected from
                                // the earlier task runs is loaded by key and applied through
                                // setTruckActionIfWorse.
                                if (inOutTruckActions.getOverallTvAction() != null) {
                                    TruckAction trkact = (TruckAction) Roastery.getHibernateApi().load(TruckAction.class, inOutTruckActions.getOverallTvAction());
                                    _tvdtls.setTruckActionIfWorse(trkact);
                                }
                            }
                        } catch (Exception inException) {
                            // As in the other steps, an exception here is registered rather than
                            // thrown, so it reaches the caller through mcTvdtls.
                            TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inException);
                        }
                    }
                };
                MessageCollector mcTvdtls = new PersistenceTemplateSessionProhibited(inUserContext).invoke(troubleTruckVisit);
                ArgoUtils.appendMessagesToCollector(inMessageCollector, mcTvdtls.getMessages());
            } else {
                //Get TvTran for successful transaction
                TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback(tvGkey[0], _overrideErrors) {
                    // Reached only when creation reported no errors and validation either passed
                    // or was skipped. Only in this case are the visit phase and the lane usage
                    // updated.
                    @Override
                    protected void doInTransactionWithBizViolation() {
                        TruckVisitDetails tvdtls = null;
                        LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
                        // Refresh re-reads the visit so that it reflects what the earlier
                        // templates stored before the phase and lane state are changed.
                        tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, getTvdtlsGkey());
                        if (tvdtls != null) {
                            setTvdtls(tvdtls);
                            Roastery.getHibernateApi().refresh(tvdtls);
                            // Marks the carrier visit as arrived.
                            tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
                            // The scan set is looked up again by the key saved in the create step,
                            // since only its id is kept across templates. It is recorded together
                            // with the visit and the lane position.
                            setScanSet(ScanSet.findById(scanSetKey[0]));
                            //Update lane status for successful transactions with both prerequisites and validations passed
                            laneMgr.recordTruckInLane(inOutTrkGatePos[0], _scanSet, tvdtls, null, null, null, null, true, false);
                            laneMgr.recordTruckLaneUsage(inOutTrkGatePos[0], tvdtls);
                        } else {
                            // Written straight to the caller's collector at SEVERE level, with the
                            // request element as the message parameter.
                            inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_VISIT, null, new Element[]{inECreateTruckVisit});
                        }
                    }
                };

                MessageCollector mcTvdtls = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);
                ArgoUtils.appendMessagesToCollector(inMessageCollector, mcTvdtls.getMessages());
            }
        }
        // The key of the visit that was created or updated, or null when none exists.
        return tvGkey[0];
    }


    /**
     * True when either attribute is present, even if its value is empty.
     */
    @Nullable
    private boolean hasTruckVisitAppointmentReference(Element inETruckVisit, Namespace inNs) {
        return XmlUtil.hasAttribute(inETruckVisit, "appointment-nbr", inNs) ||
                XmlUtil.hasAttribute(inETruckVisit, "external-ref-nbr", inNs);
    }


    /**
     * A null element yields null without a lookup. Otherwise the appointment is searched by number
     * or by external reference, with a false flag passed to the finder.
     */
    @Nullable
    private  TruckVisitAppointment getTruckVisitAppointment(Element inETruckVisit) throws BizViolation {
        TruckVisitAppointment tvAppointment = null;

        if (inETruckVisit == null) {
            return tvAppointment;
        }
        Long tvAppointmentNbr = GateApiXmlUtil.getTruckVisitAppointmentNumber(inETruckVisit);
        Namespace ns = inETruckVisit.getNamespace();
        String externalRefNbr = XmlUtil.getAttributeStringValue(inETruckVisit, "external-ref-nbr", ns);
        tvAppointment = TruckVisitAppointment.findTruckVisitAppointmentByIdOrReferenceNumber(tvAppointmentNbr, externalRefNbr, Boolean.FALSE);

        return tvAppointment;
    }

    /**
     * If the "create-truck-visit" request contains a "chassis-profile" element,
     * add field changes for the {@link ChassisProfile} information.
     *
     * @param inEChassisProfileParent Element containing the "chassis-profile" XElement.
     * @param inChanges               field changes
     */
    private static void setChassisProfileChanges(final Element inEChassisProfileParent, final FieldChanges inChanges) {
        // A "chassis-profile" child is optional; without one, no change is added.
        Namespace ns = inEChassisProfileParent.getNamespace();
        Element eChassisProfile = inEChassisProfileParent.getChild("chassis-profile", ns);

        if (eChassisProfile != null) {
            //ChassisProfile
            if (XmlUtil.hasAttribute(eChassisProfile, "id", ns)) {
                // An unknown profile id adds a SEVERE message, but the other chassis attributes
                // are still processed. A known profile is recorded by its gkey.
                String chproId = XmlUtil.getAttributeStringValue(eChassisProfile, "id", ns);
                ChassisProfile chpro = ChassisProfile.findById(chproId, LifeCycleStateEnum.ACTIVE);
                if (chpro == null) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CHASSIS_PROFILE_UNKNOWN, null, new String[]{chproId});
                } else {
                    inChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chpro.getChproGkey());
                }
            }
            // Other chassis attributes
            if (XmlUtil.hasAttribute(eChassisProfile, "length", ns)) {
                // Each attribute is recorded only when present. The length is stored as a Double
                // and the counts and TEUs as Integers, which are the types updateChassisProfile
                // casts to.
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS_LENGTH_OVERALL,
                        XmlUtil.getAttributeDoubleValue(eChassisProfile, "length", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis-count", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS_COUNT,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis-count", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "total-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS_TOTAL_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "total-teu", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis1-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS1_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis1-teu", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis2-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS2_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis2-teu", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis3-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS3_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis3-teu", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis4-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS4_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis4-teu", ns));
            }
            if (XmlUtil.hasAttribute(eChassisProfile, "chassis5-teu", ns)) {
                inChanges.setFieldChange(
                        RoadField.TVDTLS_CHASSIS5_TEU,
                        XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis5-teu", ns));
            }
        }
    }

    /**
     * Used only on the update path, before applyFieldChanges, so a profile given by id in the same
     * request is applied afterwards through the change set.
     */
    private void updateChassisProfile(TruckVisitDetails inTvdtls, FieldChanges inChanges) {
        // Each value is the new value from the change set, or null when the request did not carry
        // it.
        Integer chassisCount = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS_COUNT) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS_COUNT).getNewValue()) : null;
        Integer chassisTotalTeu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS_TOTAL_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS_TOTAL_TEU).getNewValue()) : null;
        Integer chassis1Teu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS1_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS1_TEU).getNewValue()) : null;
        Integer chassis2Teu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS2_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS2_TEU).getNewValue()) : null;
        Integer chassis3Teu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS3_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS3_TEU).getNewValue()) : null;
        Integer chassis4Teu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS4_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS4_TEU).getNewValue()) : null;
        Integer chassis5Teu = inChanges.hasFieldChange(RoadField.TVDTLS_CHASSIS5_TEU) ? ((Integer) inChanges.getFieldChange(RoadField.TVDTLS_CHASSIS5_TEU).getNewValue()) : null;
        boolean hasChangeInOneValue =   chassisCount != null ||
                chassisTotalTeu != null ||
                chassis1Teu != null ||
                chassis2Teu != null ||
                chassis3Teu != null ||
                chassis4Teu != null ||
                chassis5Teu != null;
        // Nothing is looked up unless at least one count or TEU was sent. Length is not part of
        // the match.
        if (hasChangeInOneValue) {
            List<ChassisProfile> matchingProfiles = ChassisProfile.findMatching(chassisCount, null, null, chassisTotalTeu, chassis1Teu, chassis2Teu, chassis3Teu, chassis4Teu, chassis5Teu);
            // A profile is set only on exactly one match. For example, chassis-count 2 with
            // total-teu 4 matching a single profile sets it; zero or several matches leave the
            // visit's profile as it was.
            if (matchingProfiles.size() ==  1) {
                inTvdtls.setTvdtlsChassisProfile(matchingProfiles.get(0));
            }
        }
    }

    /**
     * True, matching how this handler opens a separate persistence template for each step instead
     * of doing its work inside a single one.
     */
    @Override
    public boolean isSelfManagedTransactionHandler() {
        return true;
    }

    /**
     * Name of the groovy (without extension) to be pre-processed.
     */
    private static final String PREPROCESS_CREATETV_CUSTOM_GROOVY = "PreProcessCreateTruckVisitHandlerCustomGroovyImpl";

    /**
     * The 'main' method run by the CustomGroovyInvoker.
     */
    private static final String EXECUTE_METHOD = "execute";

    /**
     * Overwritten at the start of every findOrCreateTruckVisit call from the "override-errors"
     * attribute, and false until the first call.
     */
    private Boolean _overrideErrors = false;
}
