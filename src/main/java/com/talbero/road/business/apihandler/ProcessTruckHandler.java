/*
 * Processes a truck arriving at a gate stage from an XML request and writes the outcome into the
 * XML response. Each step runs in its own PersistenceTemplateSessionProhibited invocation of a
 * TvTranPersistenceCallback: store the scans and find the visit, run pre-stage tasks, record lane
 * use, resolve appointments, create the visit and apply the scans, process by stage type, then
 * build the response and print. Steps pass results through gkeys and through final one-element
 * arrays, lists and maps captured by the anonymous callbacks, so their order matters. Inbound,
 * outbound and trouble processing each submit transactions one callback at a time, then submit
 * stage done.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.persistence.PersistenceTemplateSessionProhibited;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.thirdparty.gos.NotifyResume;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentIterator;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.IGateTask;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanChassisBundle;
import com.talbero.road.business.model.ScanChassisIterator;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanContainerBundle;
import com.talbero.road.business.model.ScanContainerIterator;
import com.talbero.road.business.model.ScanImage;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitImage;
import com.talbero.road.business.model.TvTranPersistenceCallback;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jetbrains.annotations.Nullable;

/**
 * Every step of a request runs in a separate persistence invocation, each with its own
 * MessageCollector. The flow inspects that collector (hasError, SEVERE level) to decide whether
 * later steps run, and appends its messages to the caller's collector. Results cross from one
 * invocation to the next as gkeys, not as loaded entities.
 */
public class ProcessTruckHandler extends BaseScanHandler {
	
	public static final String BEAN_ID = "processTruckHandler";

	/**
	 * Entry point for a request. It creates a fresh message list and TruckActionsHolder for this
	 * call and works out the client type, then delegates everything else to execute.
	 */
	@Override
	public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector,
							Element inEProcessTruck, Element inOutEResponse,
							List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation
	{
		List<UserMessage> allMessages = new ArrayList<UserMessage>();
		TruckActionsHolder actions = new TruckActionsHolder();
		Namespace ns = inEProcessTruck.getNamespace();
		Element eClient = inEProcessTruck.getChild("client-type", ns);
		// The client type defaults to AUTOGATE. Only text that matches the LANEFIX key, ignoring
		// case, switches it, so an unknown or empty value is processed as AUTOGATE.
		GateClientTypeEnum clientType = GateClientTypeEnum.AUTOGATE;
		if(eClient != null && eClient.getContent() != null && eClient.getContentSize() > 0){
			// Expects the first content node of <client-type> to be a text node; the cast fails on
			// any other node kind.
			Text content = (Text) eClient.getContent(0);
			if(content != null){
				String clientTypeStr = content.getValue();
				if(GateClientTypeEnum.LANEFIX.getKey().equalsIgnoreCase(clientTypeStr)){
					clientType = GateClientTypeEnum.LANEFIX;
				}
			}
		}
		execute(inUserContext, inOutMessageCollector, inEProcessTruck, inOutEResponse, inOutAdditionalResponses,
				allMessages, actions, clientType, inWslogGkey);
	}

	/**
	 * Drives the whole request. Every later step depends on the gate position extracted in the
	 * first callback: if extraction leaves it null, nothing beyond lane recording runs and no
	 * response elements are added. Flags read from request attributes here steer the response
	 * building at the end.
	 */
	public void execute(final UserContext inUserContext, MessageCollector inOutMessageCollector,
						final Element inEProcessTruck, final Element inOutEResponse,
						List<Element> inOutAdditionalResponses, List<UserMessage> inOutAllMessages, 	
						final TruckActionsHolder inActions, final GateClientTypeEnum inClientType, final Long inWslogGkey) throws BizViolation
	{
		final Namespace ns = inEProcessTruck.getNamespace();

		final List<UserMessage> visitMessages = new ArrayList<UserMessage>();
		final Map<Long, List<UserMessage>> allTranMessages = new LinkedHashMap<Long, List<UserMessage>>();

		// The optional "content" attribute selects which parts of the visit the response includes.
		// The same filter is passed to every response-building call below.
		final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inEProcessTruck, "content", ns));
		final boolean noContent         = XmlUtil.getAttributeBooleanValue(inEProcessTruck, "no-content", false, ns);
		// Note the defaults: retry and do-stage-done are on unless the request turns them off.
		// no-content and send-to-trouble are off unless the request turns them on.
		final boolean retry             = XmlUtil.getAttributeBooleanValue(inEProcessTruck, "retry", true, ns);
		final boolean sendToTrouble     = XmlUtil.getAttributeBooleanValue(inEProcessTruck, "send-to-trouble", false, ns);
		final boolean doStageDone       = XmlUtil.getAttributeBooleanValue(inEProcessTruck, "do-stage-done", true, ns);
		
		// Appointment date read from the request and converted with the user's time zone. It is
		// used for pickup appointment lookups and resume notifications.
		final Date appointmentDate = GateApiXmlUtil.extractAppointmentDate(inEProcessTruck, inUserContext.getTimeZone());

		final String onError = XmlUtil.getAttributeStringValue(inEProcessTruck, "on-error", ns);
		// Only the exact, case-sensitive value "continue" lets inbound processing go on after
		// validation errors. Any other value, or a missing attribute, stops it there.
		final boolean onErrorContinue = "continue".equals(onError);
		// Instance field written per request. Every callback constructed below and every helper
		// method reads it to build its TvTranPersistenceCallback, and it is copied onto the visit
		// found at scan time.
		_overrideErrors = XmlUtil.getAttributeBooleanValue(inEProcessTruck, "override-errors", false, ns);

		//Process truck element of eProcessTruck
		Element eTruck = inEProcessTruck.getChild("truck", ns);
		Element eTruckVisit = inEProcessTruck.getChild("truck-visit", ns);

		inEProcessTruck.getChild("equipment", ns);

		// Scan identifiers taken from the request itself. They are kept for the no-visit response,
		// for lane recording, and, for non-AUTOGATE clients, for overwriting the visit's own
		// values.
		final String scanTruckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
		final String scanTruckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
		final String scanBatNbr   = XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns);
		final Long scanGosTvKey  = XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns);

        // List handed to each workflow submission in this method, so extension data from the
        // pre-stage and post-process steps lands in the same list.
        final List<Serializable> extensionData = new ArrayList<Serializable>();

		// Single-element final arrays let the anonymous callbacks write results that the outer
		// method reads after each invoke returns.
		final TruckGatePosition[] trkGatePos = {null};
		// Starts true; the first callback lowers it from the stage configuration or for an
		// internal truck. When it ends up true and no visit was found, appointment pre-processing
		// is skipped.
		final boolean[] isTruckVisitRequired = {true};
		// Stays true unless the pre-stage tasks of an existing visit fail. When false, only the
		// rejection response is built.
		final boolean[] okToProcessAtStage = {true};
		// Document batch number of the visit as found before this request touches it. The response
		// builders receive it alongside the visit.
		final Long[] lastTvDocumentBatchNbr = {null};
		final LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
		
		// First step. It has no visit key yet (null) and locates the visit from the scans stored
		// in this same transaction.
		TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback((Long) null, _overrideErrors) {

			protected void doInTransactionWithBizViolation() throws BizViolation {
				// The gate position is rebuilt from the XML inside this session. Each later
				// callback does the same, so entity references inside it belong to the session of
				// the callback that built it.
				trkGatePos[0] = TruckGatePosition.extractFromXml(inEProcessTruck);
				if(inWslogGkey != null) {
					// When the call was logged as a web-service entry, the gate and stage ids are
					// stored on that entry's two data fields.
					ArgoWebserviceLogEntry wslog = (ArgoWebserviceLogEntry)Roastery.getHibernateApi().load(ArgoWebserviceLogEntry.class,inWslogGkey);
					wslog.setFieldValue(ArgoField.WSLOG_DATA01, trkGatePos[0].getGateId());
					wslog.setFieldValue(ArgoField.WSLOG_DATA02, trkGatePos[0].getStageId());
				}
				// Scans from the request are persisted first. The visit search below is keyed on
				// the new scan set id, and later steps find the scan again through
				// tvCb.getScanGkey().
				setScanSet(storeScans(inUserContext, inEProcessTruck));
				isTruckVisitRequired[0] = trkGatePos[0].getStage().isTruckVisitRequired();
				
				// A truck flagged internal never requires a visit, whatever the stage says.
				boolean isInternalTruck = (trkGatePos[0].getTruck() != null && trkGatePos[0].getTruck().isInternal());
				if (isInternalTruck) {
					isTruckVisitRequired[0] = false;
				}
				List<MetafieldId> tvSearchedFieldIds = new ArrayList<MetafieldId>();
				TruckVisitDetails tvdtls = null;

				// tvSearchedFieldIds is filled by the finder with the fields it used to match. The
				// last flag tells the finder whether a visit is required at this stage.
				tvdtls = _roadFinder.findActiveTruckVisitByScan(_scanSet.getScanSetId(), tvSearchedFieldIds, isTruckVisitRequired[0]);
				if (tvdtls != null) {
					tvdtls.setOverrideErrors(ProcessTruckHandler.this._overrideErrors);
					// The truck action left from an earlier pass is cleared so that actions from
					// this pass are not compared against an old result.
					tvdtls.setTvdtlsTruckAction(null);
				}

				setTvdtls(tvdtls);
				if (tvdtls != null) {
					lastTvDocumentBatchNbr[0] = tvdtls.getLatestDocumentBatchNbr();
					tvdtls.setTvdtlsTruck(trkGatePos[0].getTruck());
					// The visit's gate fills the position only when the request named none.
					trkGatePos[0].setGateIfNull(tvdtls.getTvdtlsGate());
					// For LANEFIX-type clients, the scanned license and BAT numbers replace the
					// visit's values unless the visit was matched by container number. A null scan
					// value leaves the visit value alone.
					if (!(GateClientTypeEnum.AUTOGATE.equals(inClientType)) && !tvSearchedFieldIds.contains(RoadField.TRAN_CTR_NBR)) {
						if (scanTruckLicenseNbr != null)
							tvdtls.setTvdtlsTruckLicenseNbr(scanTruckLicenseNbr);
						if (scanBatNbr != null)
							tvdtls.setTvdtlsBatNbr(scanBatNbr);
					}
				}
				// Record the truck in the lane
				laneMgr.recordTruckInLane(trkGatePos[0], _scanSet, tvdtls, scanTruckLicenseNbr, scanTruckId, scanBatNbr, scanGosTvKey, isTruckVisitRequired[0], false);
			}
		};
		
		// Messages of every step are appended to the caller's collector right after the step, so
		// the caller sees errors from steps that ran even if later steps are skipped.
		MessageCollector mc = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);
		ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mc.getMessages());

		// Scan gkey and scan error state are read back after the transaction. Every later callback
		// re-reads the scan by this key.
		Long scanGkey = tvCb.getScanGkey();
		boolean scanSetHasError = tvCb.scanSetHasError();

		if (trkGatePos[0] != null) {
			
			// Reuses the visit gkey found by the first callback. When it is null, _tvdtls is null,
			// and okToProcessAtStage and the actions holder keep their values.
			TvTranPersistenceCallback preRequisitesCb = new TvTranPersistenceCallback(tvCb.getTvdtlsGkey(), _overrideErrors) {
				
				protected void doInTransactionWithBizViolation() throws BizViolation {
					// Stored in the callback's own _trkGatePos field, which the outer method reads
					// back through getTruckGatePosition() after the invoke.
					_trkGatePos = TruckGatePosition.extractFromXml(inEProcessTruck);
					TruckVisitDetails tvdtls = _tvdtls;
					if (tvdtls != null) {
						final ScanSet scan = ScanSet.get(scanGkey);
						// Pre-stage tasks always run as AUTOGATE here, whatever inClientType is.
						// The workflow context returned carries both the pass/fail result and the
						// truck actions.
						final TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(_tvdtls, _trkGatePos.getGate(), _trkGatePos.getStageId(), _trkGatePos.getExchangeAreaId(), (scan != null ? scan.getScanSetId() : null), null, false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.PRE_STAGE, extensionData);

						boolean prerequisitesOk = wfCtx.isOk();
						if (prerequisitesOk) {
							// On success, leftover visit trouble from an earlier pass is cleared.
							// Status becomes OK unless a SCAN_FAIL action is already recorded on
							// the visit.
							if (tvdtls.hasTruckVisitTrouble()) {
								tvdtls.setTvdtlsHasVisitTrouble(Boolean.FALSE);
							}
							if (!tvdtls.hasTruckAction(TruckActionEnum.SCAN_FAIL)) {
								tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);
							}
						}
						okToProcessAtStage[0] = prerequisitesOk;
						// Actions collected by the pre-stage tasks go into the shared holder,
						// which later steps and the response builder also use.
						TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);
					}
				}
			};

			MessageCollector preReqMc = new PersistenceTemplateSessionProhibited(inUserContext).invoke(preRequisitesCb);
			ArgoUtils.appendMessagesToCollector(inOutMessageCollector, preReqMc.getMessages());
			trkGatePos[0] = preRequisitesCb.getTruckGatePosition();

			// Record lane usage, or update the lane if the prerequisites failed
			TvTranPersistenceCallback recordTruckInLaneCb = new TvTranPersistenceCallback(tvCb.getTvdtlsGkey(), _overrideErrors) {

				protected void doInTransactionWithBizViolation() throws BizViolation {
					trkGatePos[0] = TruckGatePosition.extractFromXml(inEProcessTruck);
					TruckVisitDetails tvdtls = _tvdtls;
					// On failure with a lane, a loop-detector lane gets CHECKS_FAILED so that the
					// loop can clear it when the truck leaves. A lane without a loop is cleared at
					// once.
					if (okToProcessAtStage[0])
						laneMgr.recordTruckLaneUsage(trkGatePos[0], tvdtls);
					else if (trkGatePos[0].hasLane()) {
						// If the lane has a loop we will use it to determine when a truck enters or departs the lane
						if (trkGatePos[0].getLane().hasLoopDetector()) {
							trkGatePos[0].getLane().setLaneTruckStatus(LaneTruckStatusEnum.CHECKS_FAILED);
						} else {
							// No loop, so no reliable way of clearing lane.  Clear it here.
							getLaneManager().clearAnyTruckFromLane(trkGatePos[0].getLane());
						}
					}
				}
			};

			MessageCollector recordTruckInLaneMC = new PersistenceTemplateSessionProhibited(inUserContext).invoke(recordTruckInLaneCb);
			ArgoUtils.appendMessagesToCollector(inOutMessageCollector, recordTruckInLaneMC.getMessages());


			// Holders filled by the appointment pre-processing callback and read by the visit
			// creation and stage processing code that follows.
			final List<Long> apptNbrs = new ArrayList<Long>();
			final String[] truckProcessingType = {null};
			final boolean[] truckScanError = {false};
			final Long[] apptTruckingCoGkey = {null};
			// Gate and lane gkeys are taken once, from the position returned by the prerequisite
			// callback. The post-process callback reloads the lane from this key.
			final Long gateGkey = trkGatePos[0].getGateGkey();
			final Long laneGkey = trkGatePos[0].getLaneGkey();
			final boolean[] isAppointmentBased = {false};
			final Long[] tvapptGkey = {null};

			TvTranPersistenceCallback preProcessAppointmentsCb = new TvTranPersistenceCallback(tvCb.getTvdtlsGkey(), _overrideErrors) {
				protected void doInTransactionWithBizViolation() throws BizViolation {
					// No visit and one is required: appointment handling is skipped.
					// truckProcessingType then stays null, so no stage processing branch runs
					// later.
					if ((tvCb.getTvdtlsGkey() == null) && isTruckVisitRequired[0]) {
						return;
					}
					ScanSet scan = ScanSet.get(scanGkey);
					// A truck scan error recorded on the scan set blocks visit creation and scan
					// application below; stage processing still depends only on scanSetHasError.
					truckScanError[0] = (scan != null && scan.hasTruckScanError());
					// Appointments are resolved only at an in-stage, in this order: an explicit
					// <appointment-nbrs> list, then a truck visit appointment given by number or
					// external reference, then discovery when APPT_DISCOVERY is on, then gate
					// appointments matched by driver and truck.
					if (trkGatePos[0].getStage().isInStage()) {
						Element eApptNbrs = inEProcessTruck.getChild("appointment-nbrs", ns);
						if (eApptNbrs != null) {
							isAppointmentBased[0] = true;
							// extractAppointNbrs returns null for an empty list, so an empty
							// <appointment-nbrs> element still makes the visit appointment based
							// but adds no numbers.
							List<Long> extractedApptNbrs = extractAppointNbrs(eApptNbrs.getChildren());
							if (extractedApptNbrs != null) {
								apptNbrs.addAll(extractedApptNbrs);
							}
							Iterator<Long> itr = apptNbrs.iterator();
							// The trucking company comes from the first appointment, in list
							// order, that has one; the loop stops as soon as it is found. Numbers
							// whose appointment is not found are skipped here.
							while (itr.hasNext() && apptTruckingCoGkey[0] == null) {
								Long apptNbr = itr.next();
								GateAppointment appt = GateAppointment.findGateAppointment(apptNbr, Boolean.FALSE);
								if (appt != null && appt.getGapptTruckingCompany() != null) {
									apptTruckingCoGkey[0] = appt.getGapptTruckingCompany().getBzuGkey();
								}
							}
						} else {
							TruckVisitAppointment tvApptToProcess = null;
							Long truckVisitApptNbr = XmlUtil.getAttributeLongValue(eTruckVisit, "appointment-nbr", ns);
							String externalRefNbr = XmlUtil.getAttributeStringValue(eTruckVisit, "external-ref-nbr", ns);
							// Either attribute alone marks the visit appointment based, even when
							// no appointment is found for it.
							if(truckVisitApptNbr != null || externalRefNbr != null){
								isAppointmentBased[0] = true;
								tvApptToProcess = TruckVisitAppointment.findTruckVisitAppointmentByIdOrReferenceNumber(truckVisitApptNbr, externalRefNbr, Boolean.FALSE);
							} else if ((_tvdtls == null || _tvdtls.getTvdtlsTruckVisitAppointment() == null) && (RoadConfig.APPT_DISCOVERY.isOn(ContextHelper.getThreadUserContext()))) {
								tvApptToProcess = GateApiXmlUtil.findSuitableTVAppointmentForProcessing(Gate.findGateByGkey(gateGkey), inEProcessTruck, inOutEResponse);
							}
							if (tvApptToProcess != null) {
								tvapptGkey[0] = tvApptToProcess.getTvapptGkey();
								isAppointmentBased[0] = true;
								// With no visit yet, the appointment number is written into the
								// request XML. findOrCreateTruckVisit receives that same element
								// below and can then see the number.
								if (_tvdtls != null) {
									_tvdtls.setTvdtlsTvAppointmentNbr(tvApptToProcess.getTvapptNbr());
								} else {
									if (eTruckVisit == null) { // No truck-visit element sent: add one carrying the appointment number
										Element eTruckVisitAdded = new Element("truck-visit");
										eTruckVisitAdded.setAttribute("appointment-nbr", String.valueOf(tvApptToProcess.getTvapptNbr()));
										inEProcessTruck.addContent(eTruckVisitAdded);
									} else {
										eTruckVisit.setAttribute("appointment-nbr", String.valueOf(tvApptToProcess.getTvapptNbr()));
									}
								}
								// The gate appointments belonging to the truck visit appointment
								// are appended to the numbers to process.
								apptNbrs.addAll(extractAppointmentNbrsFromTVAppointment(tvApptToProcess));
							} else {
								// No truck visit appointment found: if APPT_DISCOVERY is on, look for gate appointments of this driver and truck.
								if (RoadConfig.APPT_DISCOVERY.isOn(ContextHelper.getThreadUserContext())) {
									// Any of these four identifiers may stay null when the request
									// omits the driver or truck element. All four are passed to
									// the gate appointment search as they are.
									String dlCard = null;
									String dlNbr = null;
									String tlcNbr = null;
									String tvId = null;

									Element eDriver = inEProcessTruck.getChild("driver", ns);
									if (eDriver != null) {
										dlCard = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
										dlNbr = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
									}
									Element eTruck = inEProcessTruck.getChild("truck", ns);
									if (eTruck != null) {
										tlcNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
										tvId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
									}
									List<GateAppointment> gappts = GateAppointment.findGateAppointmentsForTruckVisit(dlCard, dlNbr, tlcNbr, tvId);
									// Matched gate appointment numbers are added in the order the
									// search returns them.
									if (!gappts.isEmpty()) {
										List<Long> gapptNbrs = new ArrayList<Long>();
										for (Iterator<GateAppointment> gapptsItr = gappts.iterator(); gapptsItr.hasNext(); ) {
											GateAppointment gappt = gapptsItr.next();
											gapptNbrs.add(gappt.getApptNbr());
										}
										apptNbrs.addAll(gapptNbrs);
									}
								}
							}
						}
						// A stage that is none of in, out or trouble leaves the type null, and
						// none of the processing branches below runs for it.
						truckProcessingType[0] = "in";
					} else if (trkGatePos[0].getStage().isOutStage()) {
						truckProcessingType[0] = "out";
					} else if (trkGatePos[0].getStage().isTrouble()) {
						truckProcessingType[0] = "TROUBLE";
					}
				}
			};
			

			// When the prerequisites failed, no appointment, visit or transaction processing
			// happens; only the rejection response in the else branch is built.
			if (okToProcessAtStage[0]) {

				preProcessAppointmentsCb.setTruckActionsHolder(inActions);
				PersistenceTemplate ptPreProcessAppointments = new PersistenceTemplateSessionProhibited(inUserContext);
				MessageCollector mcPreProcessAppointments = ptPreProcessAppointments.invoke(preProcessAppointmentsCb);
				ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcPreProcessAppointments.getMessages());
				// An error while resolving appointments ends the request here: no visit creation,
				// no stage processing and no response elements from this method.
				if (!mcPreProcessAppointments.hasError()) {
					Long tvdtlsGkey = tvCb.getTvdtlsGkey();
					MessageCollector mcCreateVisit = MessageCollectorFactory.createMessageCollector();
					// Visit creation and scan application happen only at in or out stages and only
					// without a truck scan error. Trouble stages work with the existing visit.
					if (("in".equals(truckProcessingType[0]) || "out".equals(truckProcessingType[0])) && !truckScanError[0]) {
						// Create the truck visit if none was found.
						if (tvdtlsGkey == null) {
							// On success, tvdtlsGkey becomes the found or new visit. Messages from
							// creation reach the caller only when creation failed, and
							// visitMessages collects the creation messages for the response.
							tvdtlsGkey = new CreateTruckVisitHandler().findOrCreateTruckVisit(inUserContext, inEProcessTruck, true, false, trkGatePos, visitMessages, inClientType, mcCreateVisit, inActions, null);
							if (mcCreateVisit.hasError()) {
								ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcCreateVisit.getMessages());
							}
						}
						// mcCreateVisit stays empty when a visit already existed, so this check
						// then always passes.
						if (!mcCreateVisit.hasError()) {
							TvTranPersistenceCallback tvScansCb = new TvTranPersistenceCallback(tvdtlsGkey, _overrideErrors) {

								protected void doInTransactionWithBizViolation() throws BizViolation {
									if (_tvdtls != null) {
										ScanSet scan = ScanSet.get(scanGkey);
										applyScansToTruckVisit((scan != null ? scan.getScanSetId() : null), _tvdtls, trkGatePos[0]);
										// Set the trucking company on the truck visit if we found one from the
										// appointment.
										if (_tvdtls.getTvdtlsTrkCompany() == null) {
											// A trucking company from an appointment is set only
											// when the visit has none. apptTruckingCoGkey may be
											// null, in which case the field is set to null.
											_tvdtls.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, apptTruckingCoGkey[0]);
										}
									}
								}
							};
							tvScansCb.setTruckActionsHolder(inActions);
							MessageCollector mcScans = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvScansCb);
							ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcScans.getMessages());
						}
					}
					// Process the truck according to the type of the stage
					final boolean[] promptForPickupSelection = {false};
					// Collects print requests from every submission in the stage processing. The
					// print callback at the end consumes them.
					final PrintRequestList printRequestList = new PrintRequestList();
					
					// A scan set error from the first step also stops stage processing, though the
					// response is still built below.
					if (!mcCreateVisit.hasError() && !scanSetHasError) {
						if ("in".equals(truckProcessingType[0])) {
							processInboundTruck(inUserContext, inOutEResponse, inOutMessageCollector, visitMessages, inActions, allTranMessages, scanGkey, tvdtlsGkey, trkGatePos[0], appointmentDate, retry, doStageDone, onErrorContinue, isAppointmentBased[0], tvapptGkey[0], apptNbrs, promptForPickupSelection, responseFilter, inClientType, printRequestList);

						} else if ("out".equals(truckProcessingType[0])) {
							processOutboundTruck(inUserContext, inOutMessageCollector, visitMessages, allTranMessages, tvdtlsGkey, scanGkey, trkGatePos[0], doStageDone, inActions, inClientType, printRequestList);

						} else if ("TROUBLE".equals(truckProcessingType[0])) {
							processTruckAtTrouble(inUserContext, inOutEResponse, inOutMessageCollector, visitMessages, inActions, allTranMessages, tvdtlsGkey, scanGkey, trkGatePos[0], tvapptGkey[0], appointmentDate, doStageDone, responseFilter, inClientType, printRequestList);
						}
					}


					// Always runs after the stage processing, with the possibly new visit gkey. It
					// sets the final lane and visit state and writes the response element.
					TvTranPersistenceCallback postProcessTransactionsCb = new TvTranPersistenceCallback(tvdtlsGkey, _overrideErrors) {

						protected void doInTransactionWithBizViolation() throws BizViolation {

							GateLane lane = null;
							if (laneGkey != null) {
								lane = GateLane.loadLaneByPrimaryKey(laneGkey);
							}

							// Handle trouble or go forward
							if (_tvdtls != null) {
								// send-to-trouble: the lane is marked SENT_TO_TROUBLE and the
								// visit goes to TROUBLE with at least the TROUBLE_DESK action. The
								// wait status becomes NOTIFIED. A default message is added only
								// when no transaction or earlier message already explains the
								// trouble.
								if (sendToTrouble) {
									if (lane != null) {
										lane.setLaneTruckStatus(LaneTruckStatusEnum.SENT_TO_TROUBLE);
									}
									_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
									_tvdtls.setTruckActionIfWorse(TruckActionEnum.TROUBLE_DESK);
									_tvdtls.setTvdtlsWaitStatus("NOTIFIED");
									if (!(_tvdtls.hasTroubleOrIncompleteTransaction()) && visitMessages.size() == 0) {
										visitMessages.add(new MetafieldUserMessageImp(RoadPropertyKeys.TRUCK_SENT_TO_TROUBLE, null, new String[0]));
									}
								}
								// Runs for every existing visit, whether or not send-to-trouble
								// was asked, so trouble found during processing is submitted here
								// as well.
								StageDoneHandler.submitVisitTroubleIfRequired(trkGatePos[0], _tvdtls, visitMessages, scanGkey, GateClientTypeEnum.AUTOGATE, printRequestList, extensionData);
							}
							if (_tvdtls != null) {
								// Pickup selection path: the lane goes to KIOSK, a resume notice
								// is sent if the truck goes forward, and the response lists the
								// visit and its transactions with the visit's truck action.
								if (!(sendToTrouble) && promptForPickupSelection[0]) {
									if (lane != null) {
										getLaneManager().updateLaneTruckStatus(lane, LaneTruckStatusEnum.KIOSK, _tvdtls);
									}
									sendNotifyResumeIfRequired(inUserContext, trkGatePos[0], _tvdtls, visitMessages, promptForPickupSelection[0], appointmentDate);
									GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, trkGatePos[0].getStageId(), _tvdtls, lastTvDocumentBatchNbr[0], visitMessages, inActions, responseFilter, noContent, null);
									XmlUtil.setOptionalAttribute(inOutEResponse, "action", _tvdtls.getTruckActionId(), inOutEResponse.getNamespace());

								} else {
									// Otherwise each troubled active transaction raises the visit
									// to TROUBLE and to the worse of the two truck actions. The
									// action is then adjusted for retry or trouble desk before
									// StageDoneHandler writes the response.
									for (TruckTransaction tran : _tvdtls.getActiveTransactions()) {
										if (tran.hasTrouble()) {
											_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
											_tvdtls.setTruckActionIfWorse(tran.getTranTruckAction());
										}
									}
									_tvdtls.adjustFailureActionForRetryOrTroubleDesk(retry, sendToTrouble, trkGatePos[0].getStage().openBarrierOnTrouble());
									new StageDoneHandler().constructResponse(inOutEResponse, trkGatePos[0], _tvdtls, lastTvDocumentBatchNbr[0], retry, sendToTrouble, visitMessages, inActions, responseFilter, noContent, inOutAdditionalResponses, printRequestList);
								}
							} else {

								// Without a visit, the first matching case picks the action:
								// send-to-trouble gives TROUBLE_DESK, also notifying and clearing
								// the lane; then retry (on by default) gives RETRY; then the
								// holder's overall action if one is set.
								TruckAction trkact = null;
								if (sendToTrouble) {
									trkact = TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_DESK);
									sendNotifyResumeForNoTruckVisit(inUserContext, trkGatePos[0], visitMessages, inClientType);
									getLaneManager().clearAnyTruckFromLane(lane);
								} else if (retry) {
									trkact = TruckAction.findBuiltInAction(TruckActionEnum.RETRY);
								} else if (inActions != null) { 
									if (inActions.getOverallTvAction() != null) {
										trkact = TruckAction.load(inActions.getOverallTvAction());
									}
								} else {
									trkact = TruckAction.findBuiltInAction(TruckActionEnum.SCAN_FAIL);
								}
								// Severe messages from every step so far are copied into the visit
								// messages, so the no-visit response explains why no visit exists.
								if (inOutMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
									visitMessages.addAll(inOutMessageCollector.getMessages());
								}
								GateApiXmlUtil.addNoTruckVisitElement(inOutEResponse, scanTruckLicenseNbr, scanBatNbr, scanGosTvKey, visitMessages);
								XmlUtil.setOptionalAttribute(inOutEResponse, "action", (trkact != null ? trkact.getTrkactId() : null), inOutEResponse.getNamespace());
								GateApiXmlUtil.notifyWaitIfRequired(inOutAdditionalResponses, null, trkact, trkGatePos[0].getStage(), lane);
							}
							// Messages are returned to the caller with the visit messages first,
							// then each transaction's messages in the order transactions were
							// first recorded, as kept by the LinkedHashMap.
							inOutAllMessages.addAll(visitMessages);
							for (List<UserMessage> tranMsgs : allTranMessages.values()) {
								inOutAllMessages.addAll(tranMsgs);
							}
						} // doInTransactionWithBizViolation
					};
					
					postProcessTransactionsCb.setTruckActionsHolder(inActions);
					PersistenceTemplate ptPostProcessTransactions = new PersistenceTemplateSessionProhibited(inUserContext);
					MessageCollector mcPostProcessTransactions = ptPostProcessTransactions.invoke(postProcessTransactionsCb);
					ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcPostProcessTransactions.getMessages());

					PersistenceTemplate ptPrint = new PersistenceTemplateSessionProhibited(inUserContext);

					// Only print requests whose visit-or-transaction gkey equals the visit gkey
					// are printed here. Entries carrying a transaction gkey are not matched by
					// this loop.
					final Long tvdlsGkey = postProcessTransactionsCb.getTvdtlsGkey();
					TvTranPersistenceCallback printCb = new TvTranPersistenceCallback(postProcessTransactionsCb.getTvdtlsGkey()) {
						protected void doInTransactionWithBizViolation() {
							if (!printRequestList.isEmpty()) {
								for (PrintRequestEntry request : printRequestList.getEntries()) {
									if (request.getTvOrTranGkey().equals(tvdlsGkey)) {
										DocumentType docType = DocumentType.findDocumentType(request.getDocTypeId());
										_roadMgr.printDocument(request.getDocGkey(), request.getPrinterGkey(), docType, request.getPrintNoOfCopies().intValue());
									}
								}
							}
						}
					};
					MessageCollector mcPrint = ptPrint.invoke(printCb);
					ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcPrint.getMessages());
				}
			} else {
				// Prerequisites failed, so just build the response
				TvTranPersistenceCallback tvRejectedCb = new TvTranPersistenceCallback(recordTruckInLaneCb.getTvdtlsGkey(), _overrideErrors) {

					protected void doInTransactionWithBizViolation() throws BizViolation {
						GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, trkGatePos[0].getStageId(), _tvdtls, lastTvDocumentBatchNbr[0], visitMessages, inActions, responseFilter, noContent, null);
					}
				};
				new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvRejectedCb);
			}
		}
	}
	
	/**
	 * Copies visit-level scan data onto the truck visit. Field changes are gathered first and
	 * applied in one applyFieldChanges call; null scan values are left out, so they never clear an
	 * existing visit value.
	 */
	private void applyScansToTruckVisit(final Long inScanSetKey, final TruckVisitDetails inTvdtls, TruckGatePosition inTrkGatePos) {

		if (inTvdtls != null) {
			ScanSet scan = ScanSet.findById(inScanSetKey);
			if (scan != null) {

				FieldChanges scanChanges = new FieldChanges();

				Double scaleWeight = scan.getScanScaleWeight();
				String scaleWeightUnit = scan.getScanScaleWeightUnit();
				// The scale weight is converted into the user's unit only when the scan gives a
				// non-empty unit. Otherwise the raw value is stored unchanged.
				if (scaleWeight != null && scaleWeightUnit != null && !scaleWeightUnit.isEmpty()) {
					scaleWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TVDTLS_SCALE_WEIGHT, scaleWeightUnit, scan.getScanScaleWeight());
				}
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_SCALE_WEIGHT, scaleWeight);
				// The chassis profile is looked up by the scanned profile id. An unmatched id
				// leaves the visit's profile untouched.
				ChassisProfile chpro = ChassisProfile.findById(scan.getScanChassisProfileId());
				if (chpro != null) {
					scanChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chpro.getChproGkey());
				}
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_DRIVER_LICENSE_NBR, scan.getScanDriverLicenseNbr());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS_LENGTH_OVERALL, scan.getScanChassisLengthOverall());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS_LENGTH_OVERALL, scan.getScanChassisLengthOverall());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS_COUNT, scan.getScanChassisCount());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS_TOTAL_TEU, scan.getScanChassisTotalTeu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS1_TEU, scan.getScanChassis1Teu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS2_TEU, scan.getScanChassis2Teu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS3_TEU, scan.getScanChassis3Teu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS4_TEU, scan.getScanChassis4Teu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_CHASSIS5_TEU, scan.getScanChassis5Teu());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING01, scan.getScanTvisitFlexString01());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING02, scan.getScanTvisitFlexString02());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING03, scan.getScanTvisitFlexString03());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING04, scan.getScanTvisitFlexString04());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING05, scan.getScanTvisitFlexString05());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING06, scan.getScanTvisitFlexString06());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING07, scan.getScanTvisitFlexString07());
				setFieldChangeIfNotNull(scanChanges, RoadField.TVDTLS_FLEX_STRING08, scan.getScanTvisitFlexString08());
				inTvdtls.applyFieldChanges(scanChanges);

				// Fill the truck identifiers from the scan where the visit has none
				if (inTvdtls.getTvdtlsTruckLicenseNbr() == null) {
					inTvdtls.setTvdtlsTruckLicenseNbr(scan.getScanTruckLicenseNbr());
				}
				if (inTvdtls.getTvdtlsTruckId() == null) {
					inTvdtls.setTvdtlsTruckId(scan.getScanTruckId());
				}
				if (inTvdtls.getTvdtlsTruckAeiTagId() == null) {
					inTvdtls.setTvdtlsTruckAeiTagId(scan.getScanTruckTagId());
				}
				// Copy images from the scan to the truck visit.
				for (ScanImage scanimg : (Set<ScanImage>) scan.getScanImages()) {
					TruckVisitImage tvimg = TruckVisitImage.findOrCreate(scanimg.getScanimgId(), scanimg.getScanimgUrl(), scanimg.getScanimgCaptured(), inTvdtls);
					tvimg.setTvimgLocation(inTrkGatePos);
					tvimg.setTvimgSubject(scanimg.getScanimgSubject());
					tvimg.setTvimgSetId(scanimg.getScanimgSetId());
				}
			}
		}
	}


	/**
	 * Runs the notify-resume adaptor for a truck sent to trouble without a truck visit.
	 */
	private void sendNotifyResumeForNoTruckVisit(final UserContext inUserContext, final TruckGatePosition inTrkGatePos, final List<UserMessage> inVisitMessages, final GateClientTypeEnum inClientType) {

		// Loads the notifyResume adaptor from the cached gate tasks and runs it with no visit. A
		// BizViolation is registered on the thread's message collector and logged, and is not
		// rethrown to the caller.
		CarinaPersistenceCallback notifyResumeCb = new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					NotifyResume notifyResume = (NotifyResume) CachedGateTask.getAdaptor("notifyResume");
					notifyResume.execute(inTrkGatePos.getGate(), inTrkGatePos.getStageId(), inTrkGatePos.getLane(), null,
							false, null, 0, inVisitMessages, inClientType);
				} catch (BizViolation bve) {
					MessageCollector mc = MessageCollectorUtils.getMessageCollector();
					mc.registerExceptions(bve);
					LOGGER.error(ExceptionUtils.getStackTrace(bve));
				}
			}
		};
		PersistenceTemplate ptNotifyResume = new PersistenceTemplateSessionProhibited(inUserContext);
		ptNotifyResume.invoke(notifyResumeCb);
	}

	/**
	 * Sends a resume notification for the truck visit if the truck goes forward.
	 */
	private void sendNotifyResumeIfRequired(UserContext inUserContext, TruckGatePosition inTrkGatePos, TruckVisitDetails inTvdtls, List<UserMessage> inVisitMessages, boolean inIsPickupSelectionRequired, Date inAppointmentDate) {
		// Only a truck whose action lets it go forward gets a resume notice. The visit messages
		// and appointment date travel in the holder, and a failure is added to the exception chain
		// instead of being thrown.
		if (TruckAction.truckGoesForward(inTvdtls.getTvdtlsTruckAction())) {
			NotifyResume notifyResume = new NotifyResume();
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(inTrkGatePos.getGate(), inTrkGatePos.getStageId(), inTvdtls, null);
			tvTran.setAppointmentDate(inAppointmentDate);
			tvTran.setErrorMessages(inVisitMessages);
			try {
				notifyResume.execute(tvTran);
			} catch (BizViolation bve) {
				RoadBizUtil.appendExceptionChain(bve);
			}
		}
	}

	/**
	 * Inbound flow: validation tasks first; then, if they pass or on-error is "continue",
	 * appointment transactions, scanned drop-offs, and pickups, with the order depending on
	 * whether the visit is appointment based. The remaining transactions and stage done follow,
	 * and finally trouble marking from every collector gathered.
	 */
	private void processInboundTruck(
			final UserContext inUserContext, final Element inOutEResponse, final MessageCollector inMainMessageCollector, final List<UserMessage> inVisitMessages, final TruckActionsHolder inActions, final Map<Long, List<UserMessage>> inAllTranMessages,
			final Long inScanGkey, final Long inTvdtlsGkey, final TruckGatePosition inTruckGatePosition, final Date inAppointmentDate, final boolean inAllowRetry, final boolean inDoStageDone, final boolean inOnErrorContinue,
			final boolean inIsAppointmentBased, Long inTvapptGkey, List<Long> inApptNbrs,
			final boolean[] inPromptForPickupSelection, final XmlContentFilter inResponseFilter, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {
		
		// Filled by SubmitTransactionHandler with each transaction it submits, keyed by gkey. It
		// is shared by all the submission helpers called below.
		final Map<Long, TruckTransaction> transactions = new HashMap<Long, TruckTransaction>();
		// Failure action for visits without a usable appointment. It is worked out inside the
		// validation transaction, where the visit's gate configuration is at hand.
		final TruckAction[] noAppointmentFailureAction = { null };
		// Collectors of the validation and stage-done steps. setVisitTroubleIfRequired reads them
		// all at the end to decide on visit trouble.
		List<MessageCollector> mclistTruckVisit = new ArrayList<MessageCollector>();
		String[] truckActionId = { null };

		// Appointment to scanned equipment maps, filled by the validation tasks
		final Map<Long, String> appointmentScanMap = new HashMap<Long, String>();
		final Map<Long, String> appointmentScanChassisMap = new HashMap<Long, String>();
		
		final Long[] scanSetId = new Long[1]; // Array used because values are set by an anonymous inner class
		final List<Serializable> extensionData = new ArrayList<Serializable>();

		TvTranPersistenceCallback validationCb = new TvTranPersistenceCallback(inTvdtlsGkey, inScanGkey, _overrideErrors) {

			protected void doInTransactionWithBizViolation() throws BizViolation {
				scanSetId[0] = getScanSetId();
				TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), inTruckGatePosition.getExchangeAreaId(), getScanSetId(), inApptNbrs, false, inClientType, GateTaskTimingEnum.VALIDATION, extensionData);
				// The returned flag is not used; whether validation passed is judged from
				// mcValidation.hasError() after the invoke.
				wfCtx.isOk();
				noAppointmentFailureAction[0] = getAppointmentFailureAction(_tvdtls, inTruckGatePosition.getStageId());
				TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);
				appointmentScanMap.putAll(wfCtx.getAppointmentScanMap());
				appointmentScanChassisMap.putAll(wfCtx.getAppointmentScanChassisMap());
			}
		};

		MessageCollector mcValidation = new PersistenceTemplateSessionProhibited(inUserContext).invoke(validationCb);
		mclistTruckVisit.add(mcValidation);
		// Seeds the worst-of calculation at stage done with the visit's truck action as it stands
		// after validation.
		truckActionId[0] = validationCb.getVisitTruckActionId();
		// Transactions are processed when validation had no error, or despite errors when
		// on-error="continue".
		if (!mcValidation.hasError() || inOnErrorContinue) {
			// Gkeys of transactions already submitted in this request. The helpers consult it so
			// that no transaction is submitted twice.
			final Set<Long> transactionsSubmitted = new HashSet<Long>();

			if (inIsAppointmentBased) {
				// Appointment based or scanned transaction
				inPromptForPickupSelection[0] = processTruckByAppointmentNbrs(inUserContext, scanSetId[0], inTruckGatePosition,
						inOutEResponse, inMainMessageCollector, inAllTranMessages, inTvdtlsGkey, validationCb.getVisitTruckActionId(), inActions, transactionsSubmitted,
						transactions, noAppointmentFailureAction[0], inApptNbrs, appointmentScanMap, appointmentScanChassisMap, inAppointmentDate, inResponseFilter, inClientType, inPrintRequestList);

				processInboundTruckDropoffsAndROTs(inUserContext, scanSetId[0],
						inTruckGatePosition, inMainMessageCollector, inAllTranMessages, inTvdtlsGkey, validationCb.getVisitTruckActionId(), inActions,
						transactionsSubmitted, transactions, noAppointmentFailureAction[0], inIsAppointmentBased, inClientType, inPrintRequestList);
			} else {
				// Transaction based.  
				processInboundTruckDropoffsAndROTs(inUserContext, scanSetId[0],
						inTruckGatePosition, inMainMessageCollector, inAllTranMessages, inTvdtlsGkey, validationCb.getVisitTruckActionId(), inActions,
						transactionsSubmitted, transactions, noAppointmentFailureAction[0], inIsAppointmentBased, inClientType, inPrintRequestList);

				// Assign the pickups or prompt for their selection
				inPromptForPickupSelection[0] = processPickups(inUserContext, inTvdtlsGkey, inTruckGatePosition, inOutEResponse, inMainMessageCollector, inVisitMessages, inActions,
						inAllTranMessages, inTvapptGkey, inAppointmentDate, transactionsSubmitted, transactions,
						noAppointmentFailureAction[0], inResponseFilter, inClientType, inPrintRequestList);
			}

			// The callback body is empty; invoking it lets failureActionCb.getVisitTruckActionId()
			// report the visit's truck action after the submissions above.
			TvTranPersistenceCallback failureActionCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
				protected void doInTransactionWithBizViolation() throws BizViolation {
				}
			};
			new PersistenceTemplateSessionProhibited(inUserContext).invoke(failureActionCb);

			// When the driver must select pickups, the remaining transactions wait for that
			// selection and are not submitted now. Passing true cancels active transactions of
			// subtype UK that were not submitted.
			if (!inPromptForPickupSelection[0]) {
				// Submit all transactions that were not submitted yet
				submitUnsubmittedTransactions(inUserContext, scanSetId[0], inTvdtlsGkey, failureActionCb.getVisitTruckActionId(),
						inTruckGatePosition.getGate(), inTruckGatePosition.getEffectiveStageId(),
						inActions, transactionsSubmitted, transactions, true, inMainMessageCollector, inAllTranMessages, inClientType, inPrintRequestList);
			}

			// Stage done step. A visit with trouble is marked TROUBLE with the worst action of its
			// transactions. Otherwise stage done is submitted only when no pickup prompt is
			// pending, validation had no error and do-stage-done is set.
			TvTranPersistenceCallback stageDoneCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {

				protected void doInTransactionWithBizViolation() throws BizViolation {
					if (_tvdtls.hasTrouble()) {
						_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
						Set<TruckTransaction> transactions = _tvdtls.getTvdtlsTruckTrans();
						if(transactions != null) {
							for (TruckTransaction tran : transactions) {
								_tvdtls.setTruckActionIfWorse(tran.getTranTruckAction());
							}
						}
					} else {
						if (!inPromptForPickupSelection[0] && !mcValidation.hasError()) {
							if (inDoStageDone) {
								TransactionAndVisitHolder wfCtx = _roadMgr.submitStageDone(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), scanSetId[0], false, inClientType, inPrintRequestList, extensionData);
								TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);
							}
						}
					}
					// The result is the worse of the validation-time action and the visit's action
					// now. setVisitTroubleIfRequired receives it.
					truckActionId[0] = TruckAction.getTrkactId(TruckAction.worstOf(truckActionId[0], _tvdtls.getTvdtlsTruckAction()));
				}
			};
			MessageCollector mcStageDone = new PersistenceTemplateSessionProhibited(inUserContext).invoke(stageDoneCb);
			mclistTruckVisit.add(mcStageDone);
		}

		setVisitTroubleIfRequired(inUserContext, inMainMessageCollector, mclistTruckVisit, inVisitMessages, inTruckGatePosition.getLaneGkey(), truckActionId[0], inTvdtlsGkey);
	}

	/**
	 * Counts the TEU already taken by non-cancelled delivery and through transactions. AUTO
	 * assignment then tries to fit appointments onto the chassis, and a PROMPT stage or a failed
	 * fit adds the pickups to the response. Returns true only when pickups were added for
	 * selection.
	 */
	private boolean processPickups(final UserContext inUserContext, final Long inTvdtlsGkey, final TruckGatePosition inTruckGatePosition, final Element inOutEResponse,
			final MessageCollector inMainMessageCollector, final List<UserMessage> inVisitMessages, final TruckActionsHolder inActions, final Map<Long, List<UserMessage>> inAllTranMessages, final Long inTvapptGkey,
			final Date inAppointmentDate, final Set<Long> inTransactionsSubmitted, final Map<Long, TruckTransaction> inTransactions, TruckAction inNoAppointmentFailureAction, final XmlContentFilter inResponseFilter, final GateClientTypeEnum inClientType,
			final PrintRequestList inPrintRequestList) throws BizViolation {

		boolean promptForPickupSelection = false;
		PickupAssignmentEnum pickupAssignment = PickupAssignmentEnum.getEnum(inTruckGatePosition.getEffectiveStage().getPickupAssignment());
		final int[] pickupsAssigned = { 0 };
		TvTranPersistenceCallback pickupsAssignedCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
			protected void doInTransactionWithBizViolation() throws BizViolation {
				Set<TruckTransaction> transactions = _tvdtls.getTvdtlsTruckTrans();
				if(transactions != null) {
					for (TruckTransaction tran : transactions) {
						if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus()) && (tran.isDelivery() || tran.isThrough())) {
							// Example: one active 2-TEU delivery plus one cancelled delivery gives
							// 2, since cancelled transactions are skipped.
							pickupsAssigned[0] += tran.getTeu();
						}
					}
				}
			}
		};
		MessageCollector mcPickupsAssigned = new PersistenceTemplateSessionProhibited(inUserContext).invoke(pickupsAssignedCb);
		if (mcPickupsAssigned.hasError()) {
			// On error, the messages go to the thread's message collector through the one-argument
			// overload, and no prompt is raised.
			ArgoUtils.appendMessagesToCollector(mcPickupsAssigned.getMessages());
		} else {
			boolean hasActiveTransactions = !pickupsAssignedCb.getActiveTransactionKeys().isEmpty();
			if (PickupAssignmentEnum.AUTO.equals(pickupAssignment)) {
				// The assignment result replaces the count: either the new assigned TEU total or
				// SELECT_PICKUPS (-1) when the appointments do not fit.
				pickupsAssigned[0] = assignPickups(inUserContext, inTruckGatePosition, inMainMessageCollector, inAllTranMessages, inTvdtlsGkey, pickupsAssignedCb.getVisitTruckActionId(), inActions,
						pickupsAssignedCb.getTruckLicenseNbr(), pickupsAssignedCb.getChassisTeu(), inTvapptGkey, inAppointmentDate, inTransactionsSubmitted, inTransactions, pickupsAssigned[0], inClientType, inPrintRequestList);
			}
			// A PROMPT stage always prompts. An AUTO stage prompts only when assignment returned
			// the SELECT_PICKUPS sentinel.
			if (PickupAssignmentEnum.PROMPT.equals(pickupAssignment) || pickupsAssigned[0] == SELECT_PICKUPS) {
				promptForPickupSelection = addPickupsElement(inUserContext, inTvdtlsGkey, inTruckGatePosition, inOutEResponse, inAppointmentDate, inResponseFilter, inClientType);
			}
		}
		return promptForPickupSelection;
	}
	
	/**
	 * Builds the pickup appointments element in its own transaction. It is attached to the
	 * response, and true returned, only when it has at least one child; an empty element is
	 * dropped.
	 */
	private boolean addPickupsElement(final UserContext inUserContext, final Long inTvdtlsGkey, final TruckGatePosition inTruckGatePosition,
			final Element inOutEResponse, final Date inAppointmentDate, final XmlContentFilter inResponseFilter, final GateClientTypeEnum inClientType) {

		boolean promptForPickupSelection = false;
		final Element[] ePickups = {null};
		TvTranPersistenceCallback appointmentsCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
			protected void doInTransactionWithBizViolation() throws BizViolation {
				ePickups[0] =	GateApiXmlUtil.createPickupAppointmentsElement(
						inUserContext, inTruckGatePosition.getGate(), _tvdtls, inAppointmentDate, inResponseFilter, inOutEResponse.getNamespace());
			}
		};
		MessageCollector mcAppointments = new PersistenceTemplateSessionProhibited(inUserContext).invoke(appointmentsCb);
		if (mcAppointments.hasError()) {
			ArgoUtils.appendMessagesToCollector(mcAppointments.getMessages());
		} else {
				if (!ePickups[0].getChildren().isEmpty()) {
					promptForPickupSelection = true;
					inOutEResponse.addContent(ePickups[0]);
				}
		}
		return promptForPickupSelection;
	}

	/**
	 * For each active transaction not yet submitted: when cancellation is asked for, subtype UK is
	 * cancelled; otherwise it is submitted if the gate configuration has a stage entry for its
	 * subtype at inStageId. Transactions matching neither rule are left unchanged.
	 */
	private void submitUnsubmittedTransactions(final UserContext inUserContext, final Long inScanSetKey, final Long inTvdtlsGkey,
			final String inTruckAction, final Gate inGate, final String inStageId, final TruckActionsHolder inActions, final Set<Long> inTransactionsSubmitted, final Map<Long, TruckTransaction> inTransactions,
			final boolean inCancelUnknownTransactions, final MessageCollector inMainMessageCollector, final Map<Long, List<UserMessage>> inAllMessages, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {

		final Set<Long> transactionsToSubmit = new HashSet<Long>();
		TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
			protected void doInTransactionWithBizViolation() throws BizViolation {
				for (TruckTransaction tran : _tvdtls.getActiveTransactions()) {
					if (!inTransactionsSubmitted.contains(tran.getTranGkey())) {
						if (inCancelUnknownTransactions && TranSubTypeEnum.UK.equals(tran.getTranSubType())) {
							((RoadManager) Roastery.getBean("roadManager")).cancelTruckTransaction(tran);
						} else if (_tvdtls.getGateConfiguration().getSubTypeStage(tran.getTranSubType(), inStageId) != null) {
								transactionsToSubmit.add(tran.getTranGkey());
						}
					}
				}
			}
		};
		new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);
		// Submission happens after the scan transaction, so the gkey set it built is complete
		// before the first submission starts.
		submitTransactions(inUserContext, inScanSetKey, inTvdtlsGkey, inTruckAction, transactionsToSubmit, inActions, inTransactionsSubmitted,
				inTransactions, inGate.getGateGkey(), inStageId, inMainMessageCollector, inAllMessages, inClientType, inPrintRequestList);
	}

	/**
	 * Submits each given transaction in its own callback through SubmitTransactionHandler, which
	 * records it in the submitted set and map. A null set submits nothing. Print requests from
	 * each callback are appended to the shared list after it runs.
	 */
	private void submitTransactions(final UserContext inUserContext, final Long inScanSetKey, final Long inTvdtlsGkey, final String inTruckActionId, final Set<Long> inTransactionsToSubmit, final TruckActionsHolder inActions, final Set<Long> inTransactionsSubmitted,
			final Map<Long, TruckTransaction> inTransactions, final Long inGateGkey, final String inStageId, final MessageCollector inMainMessageCollector, final Map<Long, List<UserMessage>> inAllMessages, 
			final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {
		final List<Serializable> extensionData = new ArrayList<Serializable>();
		if(inTransactionsToSubmit != null){
			for (final Long tranGkey : inTransactionsToSubmit) {
				TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
					protected void doInTransactionWithBizViolation() throws BizViolation {
						_tran = TruckTransaction.loadByGkey(tranGkey);
						Gate gate = Gate.findGateByGkey(inGateGkey);
						final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, _tvdtls.isInternal(), true);
						final CachedGateStage stage = config.getStage(inStageId);
						
						// Example: a transaction whose next stage equals inStageId is always
						// submitted. One that is COMPLETE with no next stage at this gate counts
						// as stage-after and is skipped.
						boolean sameStage =_tran.getTranNextStageId() != null && _tran.getTranNextStageId().equals(inStageId);
						boolean sameGate = gate.equals(_tran.getNextGate());
						// stageAfter holds only at the same gate, when the transaction is complete
						// with no next stage or when config.isStageAfter(next stage, inStageId)
						// holds.
						boolean stageAfter = sameGate && ((_tran.getTranNextStageId() == null && TranStatusEnum.COMPLETE.equals(_tran.getTranStatus())) ||
								 (_tran.getTranNextStageId() != null && config.isStageAfter(_tran.getTranNextStageId(), inStageId)));
						boolean stageAllowed = stage.allowsStage(_tran.getTranNextStageId());
						
						// Submitted when it is due at this very stage, or, at the same gate, when
						// this stage is not after its next stage and the stage configuration
						// allows the next stage.
						if (sameStage || (!stageAfter && sameGate && stageAllowed)) {
							// The transaction is moved to this stage and gate before its next
							// stage and status are recomputed, so the scan data below is applied
							// to the transaction as it now stands.
							_tran.setTranStageId(inStageId);
							_tran.setTranGate(gate);
							_tran.determineNextStage();
							_tran.setStatusOkForStage();
							FieldChanges tranChanges = new FieldChanges();
							FieldChanges nonTranChanges = new FieldChanges();
							// Container transactions take scan data for the container id suited to
							// this stage type; bare chassis transactions take it for the chassis
							// id. Bundles are then added to the non-transaction changes for either
							// kind.
							if (_tran.isContainer()) {						
								String ctrId = getContainerIdFromTranBasedOnStageType(_tran, stage);
								setScannedInformationToTranChanges(ctrId, inScanSetKey, _tran, tranChanges, nonTranChanges);
								RoadManagerUtil.setFieldChangesForBundles(nonTranChanges, _tran);
							} else if (_tran.isBareChassis()) {
								String chsId = getChassisIdFromTranBasedOnStageType(_tran, stage);
								setScannedChassisInformationToTranChanges(chsId, inScanSetKey, _tran, tranChanges, nonTranChanges);
								RoadManagerUtil.setFieldChangesForBundles(nonTranChanges, _tran);
							}
							RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");	
							TransactionAndVisitHolder wfCtx = roadMgr.submitTransaction(_tran, tranChanges, nonTranChanges, gate, inClientType, getPrintRequestList(), extensionData);
							TruckActionsHolder.setActionsFromWorkflowContext(inActions, wfCtx);
						}
					}
				};
				SubmitTransactionHandler.submitTransactionOrTrouble(inUserContext, inMainMessageCollector, inAllMessages,
						tranCb, inTransactionsSubmitted, inTransactions, new String[]{inTruckActionId}, extensionData);
				inPrintRequestList.getPrintRequestEntries().addAll(tranCb.getPrintRequestList().getEntries());			
			}
		}
	}
	
	/**
	 * Chooses which container number to match against the scans. Yard stages use the provided
	 * number, in-stages the number or requested one, and out-stages the actual number or else the
	 * provided one. Any other stage type returns null, so no scanned container matches.
	 */
	private static String getContainerIdFromTranBasedOnStageType(final TruckTransaction inTran, final CachedGateStage inStage) {
		String ctrId = null;
		if (inStage.isYard()) {
			ctrId = inTran.getTranCtrNbrProvided();
		} else if (inStage.isInStage()) { 
			ctrId = inTran.getCtrNbrOrRequested();
		} else if (inStage.isOutStage()) { 
			ctrId = (inTran.getTranCtrNbr() != null ? inTran.getTranCtrNbr() : inTran.getTranCtrNbrProvided());
		}
		return ctrId;
	}
	
	/**
	 * Chassis number to match against the scans. In-stages use the number or requested one;
	 * out-stages use the actual number or else the assigned one. Other stage types return null.
	 */
	private static String getChassisIdFromTranBasedOnStageType(final TruckTransaction inTran, final CachedGateStage inStage) {
		String chsId = null;
		if (inStage.isInStage()) { 
			chsId = inTran.getChsNbrOrRequested();
		} else if (inStage.isOutStage()) {
			chsId = (inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : inTran.getTranChsNbrAssigned());
		}
		return chsId;
	}

	/**
	 * Submits a transaction for each appointment number. Pickups that have to be selected by the driver
	 * are added to the response instead.
	 *
	 * @return true if the driver has to select pickups
	 */
	private boolean processTruckByAppointmentNbrs(final UserContext inUserContext, final Long inScanSetKey,
			final TruckGatePosition inTruckGatePosition, final Element inOutEResponse, final MessageCollector inMainMessageCollector,
			final Map<Long, List<UserMessage>> inAllMessages, final Long inTvdtlsGkey, final String inTruckActionId, final TruckActionsHolder inActions,
			final Set<Long> inTransactionsSubmitted, final Map<Long, TruckTransaction> inTransactions, TruckAction inNoAppointmentFailureAction,
			final List<Long> inApptNbrs, final Map<Long, String> inAppointmentScanMap, final Map<Long, String> inAppointmentScanChassisMap,
			final Date inAppointmentDate, final XmlContentFilter inResponseFilter, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {

		// Read once before the loop; it decides whether pickup appointments are held back for the
		// driver to choose.
		final PickupAssignmentEnum pickupAssignment = PickupAssignmentEnum.getEnum(inTruckGatePosition.getEffectiveStage().getPickupAssignment());
		// Appointment numbers held back for selection. Any entry makes the method return true.
		final List<Long> pickupsToPrompt = new ArrayList<Long>();
        final List<Serializable> extensionData = new ArrayList<Serializable>();
		
		if (inApptNbrs != null) {
			for (final Long apptNbr : inApptNbrs) {
				// Each appointment number gets its own transaction callback, so a failure on one
				// is handled by SubmitTransactionHandler without stopping the others.
				TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
					protected void doInTransactionWithBizViolation() throws BizViolation {
						GateAppointment appt = GateAppointment.findGateAppointment(apptNbr);
						_tran = null;
						if (appt != null) {
							TruckTransaction existingTranForAppt = TruckTransaction.findTransactionByGateAppointmentNbr(apptNbr.toString());
							// An appointment whose transaction has already passed this stage is
							// skipped, so repeating the request does not submit it again.
							if (existingTranForAppt == null || (existingTranForAppt != null && !existingTranForAppt.hasPassedStage(inTruckGatePosition.getStage().getId()))) {
								if (TransactionTypeUtil.isPickup(appt.getGapptTranType()) && PickupAssignmentEnum.PROMPT.equals(pickupAssignment)) {
									pickupsToPrompt.add(apptNbr);
								} else {
									// The equipment number comes from the appointment, or when
									// blank from the scan that validation matched to this
									// appointment's gkey. It may stay null, in which case no
									// scanned container matches.
									String eqNbrAssigned = appt.getEqNbr();
									if (StringUtils.isBlank(eqNbrAssigned)) {
										eqNbrAssigned = inAppointmentScanMap.get(appt.getGapptGkey());
									}
									// The transaction argument is null here, so the accessory id
									// comes only from the scan and placards are created without a
									// transaction.
									setScannedInformationToTranChanges(eqNbrAssigned, inScanSetKey, null, _tranChanges, _nonTranChanges);

									// Sets the chassis number and owner flag from every scanned
									// chassis in turn, without stopping at the first one.
									setScanChassisToTranChanges(inScanSetKey, null, _tranChanges);
									
									if(appt.isBareChassis()) {
										//Get Information from the scanned Chassis.
										setScannedChassisInformationToTranChanges(eqNbrAssigned, inScanSetKey, null, _tranChanges, _nonTranChanges);
									}
									
									//Add field change to identify if the transaction is created in override error flow
									_nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,_tvdtls.getOverrideErrors());
									_tran = _roadMgr.submitTransactionByAppointment(inTruckGatePosition.getGate(), inTruckGatePosition.getStage(), _tvdtls, _tranChanges, _nonTranChanges, apptNbr, inAppointmentScanMap, inAppointmentScanChassisMap, inScanSetKey, null, getPrintRequestList(), inActions, inClientType, extensionData);
									}
							}
						} else {
							// No appointment with this number: a transaction of subtype UK
							// carrying the number is submitted instead.
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.UK);
							if (apptNbr != null) {
								setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_APPOINTMENT_NBR, String.valueOf(apptNbr));
							}
							//Add field change to identify if the transaction is created in override error flow
							FieldChanges nonTranChanges = new FieldChanges();
							nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,_tvdtls.getOverrideErrors());
							_tran = _roadMgr.submitTransaction(inTruckGatePosition.getGate(), inTruckGatePosition.getStage(), _tvdtls, false, _tranChanges, nonTranChanges, getPrintRequestList(), inActions, inClientType, extensionData);
						}
					}
				};
				tranCb.setTruckActionsHolder(inActions);
				SubmitTransactionHandler.submitTransactionOrTrouble(inUserContext, inMainMessageCollector, inAllMessages,
						tranCb, inTransactionsSubmitted, inTransactions, new String[]{inTruckActionId}, extensionData);
				inPrintRequestList.getPrintRequestEntries().addAll(tranCb.getPrintRequestList().getEntries());
			}
		}
		// The result depends only on whether pickups were held back. addPickupsElement's own
		// result, which is false when no pickup element is added, is not used here.
		boolean promptForPickupSelection = !pickupsToPrompt.isEmpty();
		if (promptForPickupSelection) {
			addPickupsElement(inUserContext, inTvdtlsGkey, inTruckGatePosition, inOutEResponse, inAppointmentDate, inResponseFilter, inClientType);
		}
		return promptForPickupSelection;
	}

	/**
	 * Creates transactions from scanned equipment. Containers qualify when there is no
	 * appointment, or when no visit transaction of class DROPOFF or THROUGH already has that id.
	 * If none qualify, scanned chassis without a matching RC transaction are used, unless an
	 * active transaction has the chassis-is-owners flag set.
	 */
	private void processInboundTruckDropoffsAndROTs(final UserContext inUserContext, final Long inScanSetKey,
			final TruckGatePosition inTruckGatePosition, final MessageCollector inMainMessageCollector, final Map<Long, List<UserMessage>> inAllMessages,
			final Long inTvdtlsGkey, final String inTruckActionId, final TruckActionsHolder inActions, final Set<Long> inTransactionsSubmitted,
			final Map<Long, TruckTransaction> inTransactions, TruckAction inNoAppointmentFailureAction, final boolean inIsAppointmentBased,
			final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {
		
		final List<TransactionClassEnum> inboundTransactionClasses = new ArrayList<>();
		inboundTransactionClasses.add(TransactionClassEnum.DROPOFF);
		inboundTransactionClasses.add(TransactionClassEnum.THROUGH);
		final List<Serializable> extensionData = new ArrayList<Serializable>();

		final List<ScanDataHolder> scanDataHolderList = new ArrayList<ScanDataHolder>();

		//Get All the eqIds that are valid for the appointment by using tvdtls to avoid
		//Creating unnecessary Transactions
		TvTranPersistenceCallback scanCtrCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {

			protected void doInTransactionWithBizViolation() throws BizViolation {
				// Equipment ids already on the visit for the two inbound classes. With
				// appointments, a scanned container in this list already has its transaction.
				final List<String> eqIds = _tvdtls.getEqIds(inboundTransactionClasses);

				ScanSet scan = ScanSet.findById(inScanSetKey);
				ScanContainerIterator scanCtrItr = new ScanContainerIterator(scan) {
					@Override
					public void handle(final ScanContainer inScanCtr, final ScanChassis inScanChassis) throws BizViolation {
						if (inIsAppointmentBased) {
							//Check if the matching transaction exists for the appointment
							if (!(eqIds.contains(inScanCtr.getScanctrId()))) {
								scanDataHolderList.add(new ScanDataHolder(inScanCtr, inScanChassis));
							}
						} else {
							//Create transaction for all scanned containers with no appointment.
							scanDataHolderList.add(new ScanDataHolder(inScanCtr, inScanChassis));
						}
					}
				};
				scanCtrItr.iterate();
			}
		};
		new PersistenceTemplateSessionProhibited(inUserContext).invoke(scanCtrCb);

		// Chassis-only scans are considered only when no container produced a holder.
		if(scanDataHolderList.isEmpty()){
			//Check if the chassis scan has a chassis and not in the transactions
			TvTranPersistenceCallback scanChsCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {

				protected void doInTransactionWithBizViolation() throws BizViolation {
					Set<TruckTransaction> trans = _tvdtls.getActiveTransactions();
					boolean chsIsowners = false;
					for(TruckTransaction tran : trans){
						if(tran.getTranChsIsOwners()){
							chsIsowners = true;
							break;
						}
					}
					if(!chsIsowners){
						ScanSet scan = ScanSet.findById(inScanSetKey);
						ScanChassisIterator scanChsItr = new ScanChassisIterator(scan) {
							@Override
							public void handle(final ScanChassis inScanChassis) throws BizViolation {
								Boolean chassisHasDropoffTran = false;
								Set<TruckTransaction> trans = _tvdtls.getActiveTransactions();
								for(TruckTransaction tran : trans){
									// Chassis ids are compared ignoring case. Only an RC
									// transaction counts as covering a scanned chassis.
									if(tran.getTranChsNbr()!=null && inScanChassis.getScanchsId() != null && tran.getTranChsNbr().equalsIgnoreCase(inScanChassis.getScanchsId())
											 && tran.getTranSubType().equals(TranSubTypeEnum.RC)){
										chassisHasDropoffTran = true;
									}	
								}
								if(!(chassisHasDropoffTran)){
									scanDataHolderList.add(new ScanDataHolder(null, inScanChassis));
								}
							}
						};

						scanChsItr.iterate();
					}

				}
			};
			new PersistenceTemplateSessionProhibited(inUserContext).invoke(scanChsCb);
		}
		
		for (int i = 0; i < scanDataHolderList.size(); i++) {
			final ScanDataHolder scannedData = scanDataHolderList.get(i);
			// This constructor also takes the gate position, which the body uses through
			// _trkGatePos.
			TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(
					inTvdtlsGkey, inTruckGatePosition, _overrideErrors) {

				protected void doInTransactionWithBizViolation() throws BizViolation {
					ScanContainer scanCtr = scannedData.getScanContainer();
					ScanChassis scanChs = scannedData.getScanChassis();
					
					TranSubTypeEnum subType = null;
					// Set false only for a chassis-only scan on a visit that already has active
					// transactions; then nothing is submitted.
					boolean isTranSubmitRequired=true;

					//Placards
					FieldChange fcPlacards = null;
					if (scanCtr != null) {
						String ctrId = scanCtr.getScanctrId();
						// A through flag on the scan forces subtype TC. Otherwise the scan's
						// trucker-friendly type is mapped to a subtype, and a null result leaves
						// the subtype to default to UK at submission.
						if (Boolean.TRUE.equals(scanCtr.getScanctrIsThrough())) {
							subType = TranSubTypeEnum.TC;
						} else {
							TruckerFriendlyTranSubTypeEnum truckerTranType = TruckerFriendlyTranSubTypeEnum.getEnum(scanCtr.getScanctrTranType());	
							subType = TransactionTypeUtil.getTranSubTypeEnum(truckerTranType);
						}
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SUB_TYPE, subType);			
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_NBR, ctrId);					
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_TYPE_ID, scanCtr.getScanctrTypeId());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_TRUCK_POSITION, scanCtr.getScanctrTruckPosition());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_CENTER_TO_CHASSIS_BACK_MM, scanCtr.getScanctrCenterToChassisBackMm());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_DOOR_DIRECTION, scanCtr.getScanctrDoorDirection());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_TANK_RAILS, scanCtr.getScanctrTankRails());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_ACC_NBR, scanCtr.getScanctrAccId());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_ACC_TYPE_ID, scanCtr.getScanctrAccType());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_NBR, scanCtr.getScanctrChsId());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SEAL_NBR1, scanCtr.getScanctrSealNbr1());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SEAL_NBR2, scanCtr.getScanctrSealNbr2());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SEAL_NBR3,	scanCtr.getScanctrSealNbr3());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_SEAL_NBR4, scanCtr.getScanctrSealNbr4());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_IS_SEALED, scanCtr.getScanctrIsSealed());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, scanCtr.getScanctrGrossWeightKg());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_V_G_M_WEIGHT, scanCtr.getScanctrVGMWeightKg());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_V_G_M_ENTITY, scanCtr.getScanctrVGMEntity());
						
						// The container scan's owner flag is set first; the chassis scan below can
						// set the same field again.
						if(scanCtr.getScanctrIsChsOwners() != null){
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, scanCtr.getScanctrIsChsOwners());
						}
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_IS_PLACARDED, scanCtr.getScanctrIsPlacarded());
						
						boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(ContextHelper.getThreadUserContext());

						//Chassis from Container Scan Information
						if (scanChs != null) {
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_TYPE_ID, scanChs.getScanchsTypeId());							
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_ACC_NBR, scanChs.getScanchsAccId());
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_ACC_TYPE_ID, scanChs.getScanchsAccType());
							// With DEFAULT_CHS_IS_OWNERS on, a null scanned owner flag becomes
							// true; otherwise the scanned flag is used. With it off, the flag is
							// set only when the scan gives one.
							if(defaultChsIsOwners)
								if(scanChs.getScanchsIsChsOwners() == null)
									setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, defaultChsIsOwners);
								else
									setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, scanChs.getScanchsIsChsOwners());
							else if (scanChs.getScanchsIsChsOwners() != null)
								setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, scanChs.getScanchsIsChsOwners());
							
							// Scanned damages are cloned and saved as a separate record for the
							// transaction, leaving the scan's damages attached to the scan.
							if(scannedData.getScanChassisDamagesGkey() != null){
								//Scan Chassis Damage and Tran Chassis Damage
								UnitEquipDamages scanChsDamages = UnitEquipDamages.hydrate(scannedData.getScanChassisDamagesGkey());
								UnitEquipDamages tranChsDamages = scanChsDamages.cloneDamages();
								HibernateApi.getInstance().save(tranChsDamages);
								setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_DMG, tranChsDamages);
							}
						}
						// Container flexes
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING01, scanCtr.getScanctrUnitFlexString01());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING02, scanCtr.getScanctrUnitFlexString02());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING03, scanCtr.getScanctrUnitFlexString03());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING04, scanCtr.getScanctrUnitFlexString04());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING05, scanCtr.getScanctrUnitFlexString05());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING06, scanCtr.getScanctrUnitFlexString06());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING07, scanCtr.getScanctrUnitFlexString07());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING08, scanCtr.getScanctrUnitFlexString08());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING09, scanCtr.getScanctrUnitFlexString09());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING10, scanCtr.getScanctrUnitFlexString10());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING11, scanCtr.getScanctrUnitFlexString11());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING12, scanCtr.getScanctrUnitFlexString12());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING13, scanCtr.getScanctrUnitFlexString13());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING14, scanCtr.getScanctrUnitFlexString14());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UNIT_FLEX_STRING15, scanCtr.getScanctrUnitFlexString15());

						//UFV Flexes
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING01, scanCtr.getScanctrUfvFlexString01());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING02, scanCtr.getScanctrUfvFlexString02());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING03, scanCtr.getScanctrUfvFlexString03());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING04, scanCtr.getScanctrUfvFlexString04());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING05, scanCtr.getScanctrUfvFlexString05());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING06, scanCtr.getScanctrUfvFlexString06());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING07, scanCtr.getScanctrUfvFlexString07());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING08, scanCtr.getScanctrUfvFlexString08());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING09, scanCtr.getScanctrUfvFlexString09());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_STRING10, scanCtr.getScanctrUfvFlexString10());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_DATE01, scanCtr.getScanctrUfvFlexDate01());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_DATE02, scanCtr.getScanctrUfvFlexDate02());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_DATE03, scanCtr.getScanctrUfvFlexDate03());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_UFV_FLEX_DATE04, scanCtr.getScanctrUfvFlexDate04());

						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_TANK_RAILS, scanCtr.getScanctrTankRails());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_IS_XRAY_REQUIRED, scanCtr.getScanctrIsXrayRequired());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_IS_OOG, scanCtr.getScanctrIsOog());
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_OOG_FRONT,
								(scanCtr.getScanctrOogFront() != null ? Long.valueOf(scanCtr.getScanctrOogFront().longValue()) : null));
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_OOG_BACK,
								(scanCtr.getScanctrOogBack() != null ? Long.valueOf(scanCtr.getScanctrOogBack().longValue()) : null));
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_OOG_LEFT,
								(scanCtr.getScanctrOogLeft() != null ? Long.valueOf(scanCtr.getScanctrOogLeft().longValue()) : null));
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_OOG_RIGHT,
								(scanCtr.getScanctrOogRight() != null ? Long.valueOf(scanCtr.getScanctrOogRight().longValue()) : null));
						setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_OOG_TOP,
								(scanCtr.getScanctrOogTop() != null ? Long.valueOf(scanCtr.getScanctrOogTop().longValue()) : null));

						if(scannedData.getScanContainerDamagesGkey() != null){
							//Scan Container Damage and Tran Container Damage
							UnitEquipDamages scanCtrDamages = UnitEquipDamages.hydrate(scannedData.getScanContainerDamagesGkey());
							UnitEquipDamages tranCtrDamages = scanCtrDamages.cloneDamages();
							HibernateApi.getInstance().save(tranCtrDamages);
							setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CTR_DMG, tranCtrDamages);
						}

						// Placards are turned into value objects in iteration order. The field
						// change is kept in fcPlacards so it can be set again after submission.
						if (scanCtr.getScanctrPlacards() != null && !scanCtr.getScanctrPlacards().isEmpty()) {
							ValueHolder[] placardsVh = new ValueHolder[scanCtr.getScanctrPlacards().size()];
							Iterator iter = scanCtr.getScanctrPlacards().iterator();
							int i = 0;
							while (iter.hasNext()) {
								Placard placard = (Placard) iter.next();
								ValueObject vao = placard.getValueObject();
								placardsVh[i] = vao;
								i++;
							}
							fcPlacards = setFieldChangeIfNotNull(_tranChanges, RoadBizMetafield.T_TRAN_PLACARD_VAO, placardsVh);
						}

						// Get the bundles from the container and add to truck transaction
						if (scanCtr.getScanctrGkey() != null) {
							List<ScanContainerBundle> scanCtrBundles = ScanContainer.getScanContainerBundles(scanCtr.getScanctrGkey());
							ValueHolder[] bundlesValueHolder = new ValueObject[scanCtrBundles.size()];
							Iterator<ScanContainerBundle> scanCtrBundleItr = scanCtrBundles.iterator();
							int i = 0;
							while (scanCtrBundleItr.hasNext()) {
								ScanContainerBundle scanCtrBundle = scanCtrBundleItr.next();
								ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, scanCtrBundle.getScanctrbundleId());
								String bundleEqTypeId = scanCtrBundle.getScanctrbundleTypeId();
								EquipType eqType = null;
								if (bundleEqTypeId != null) {
									eqType = EquipType.findEquipType(bundleEqTypeId);
									if (eqType == null) {
										eqType = EquipType.getUnknownEquipType();
									}
									bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
								} else {
									eqType = EquipType.getUnknownEquipType();
									bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
								}
								UnitEquipDamages tranBundleDamages = null;
								//Scan container bundle Damage and Tran container bundle Damage
								if (scanCtrBundle.getScanctrbundleDamage() != null) {
									tranBundleDamages = scanCtrBundle.getScanctrbundleDamage().cloneDamages();
									HibernateApi.getInstance().save(tranBundleDamages);
									bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, tranBundleDamages);
								}
								bundlesValueHolder[i] = bundleVao;
								i++;
							}
							_nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
						}

						// May add TRAN_GKEY when the visit already has a transaction for this
						// container; then the appointment lookup below is skipped.
						_roadMgr.populateKeyForMatchingTransaction(_tranChanges, _tvdtls, ctrId, null, null);

						if (!_tranChanges.hasFieldChange(RoadField.TRAN_GKEY)) {
							GateAppointment appt = null;
							// With APPT_DISCOVERY on, a CREATED appointment for the container with
							// a type in TRAN_TYPES is used to submit by appointment. The return
							// skips the generic submission and the placard re-set.
							if (RoadConfig.APPT_DISCOVERY.isOn(ContextHelper.getThreadUserContext())) {
								AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
								appt = af.findAppointmentByContainerId(ctrId, TRAN_TYPES, AppointmentStateEnum.CREATED);
							}
							if (appt != null) {
								//Add field change to identify if the transaction is created in override error flow
								_nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,_tvdtls.getOverrideErrors());
								_tran = _roadMgr.submitTransactionByAppointment(_trkGatePos.getGate(), _trkGatePos.getStage(), _tvdtls, _tranChanges, _nonTranChanges, appt.getGapptNbr(), null, null, null, null, getPrintRequestList(), inActions, inClientType, extensionData);
								return;
							}
							// Without a matching transaction or appointment, inbound transaction
							// fields are filled from the container number.
							_roadMgr.populateTransactionFieldsByCtrNbr(_tranChanges, ctrId, false, inboundTransactionClasses);
						}
					}
					else if (scanChs != null) {
						Set<TruckTransaction> trans = _tvdtls.getActiveTransactions();
						if (trans != null && trans.size() > 0) {
							isTranSubmitRequired = false;
						}
						else {
							boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(ContextHelper.getThreadUserContext());
							//Receive the chassis if the stage handles RC transactions, else create an unknown transaction
							if(checkIfStageHasRC(_tvdtls, _trkGatePos.getStageId())) {
								if(scanChs.getScanchsIsChsOwners() != null && Boolean.TRUE.equals(scanChs.getScanchsIsChsOwners())) {
									LOGGER.warn("Receive chassis with is-owner flag is true : Should not create RC transactions");
									return;
								}
								assignScanChsFieldChanges(scanChs, scannedData, _tranChanges, _nonTranChanges);
							} else if (_tranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE) == null) {
								_tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.UK);
								setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_NBR, scanChs.getScanchsId());
								if(defaultChsIsOwners && scanChs.getScanchsIsChsOwners() == null)
									setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, defaultChsIsOwners);
								else
									setFieldChangeIfNotNull(_tranChanges, RoadField.TRAN_CHS_IS_OWNERS, scanChs.getScanchsIsChsOwners());
							}
						}
					}
					// Any transaction still without a subtype is submitted as UK, carrying the
					// visit's override-errors flag.
					if (isTranSubmitRequired) {					
						if (_tranChanges.getFieldChange(RoadField.TRAN_SUB_TYPE) == null) {
							_tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.UK);
						}
						_nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,_tvdtls.getOverrideErrors());
						_tran = _roadMgr.submitTransaction(_trkGatePos.getGate(), _trkGatePos.getStage(), _tvdtls,
								false, _tranChanges, _nonTranChanges, getPrintRequestList(),  inActions, inClientType, extensionData);
						//update the tran changes with placards if any
						if (fcPlacards != null)
							_tranChanges.setFieldChange(fcPlacards);
					}
				}
			};
			SubmitTransactionHandler.submitTransactionOrTrouble(inUserContext, inMainMessageCollector,
					inAllMessages, tranCb, inTransactionsSubmitted, inTransactions, new String[]{inTruckActionId}, extensionData);
			inPrintRequestList.getPrintRequestEntries().addAll(tranCb.getPrintRequestList().getEntries());
		}
	}

	/**
	 * Fills the changes for a received chassis: subtype from the RC mapping, id, type and
	 * accessory. The owner flag is copied from the scan as is, without the configured default.
	 * Damages and bundles are cloned as in the container path.
	 */
	private void assignScanChsFieldChanges(ScanChassis inScanChassis, ScanDataHolder inScanDataHolder, FieldChanges inTranchanges, FieldChanges inNonTranChanges) {

		TranSubTypeEnum subType = TransactionTypeUtil.getTranSubTypeEnum(TranSubTypeEnum.RC);

		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_SUB_TYPE, subType);
		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_NBR, inScanChassis.getScanchsId());
		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_TYPE_ID, inScanChassis.getScanchsTypeId());	
		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_ACC_NBR, inScanChassis.getScanchsAccId());
		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_ACC_TYPE_ID, inScanChassis.getScanchsAccType());
		setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_IS_OWNERS, inScanChassis.getScanchsIsChsOwners());

		if(inScanDataHolder.getScanChassisDamagesGkey() != null) {
			//Scan chassis Damage and Tran chassis Damage
			UnitEquipDamages scanChsDamages = UnitEquipDamages.hydrate(inScanDataHolder.getScanChassisDamagesGkey());
			UnitEquipDamages tranChsDamages = scanChsDamages.cloneDamages();
			HibernateApi.getInstance().save(tranChsDamages);
			setFieldChangeIfNotNull(inTranchanges, RoadField.TRAN_CHS_DMG, tranChsDamages);
		}
		
		// Get the bundles from the chassis and add to truck transaction
		if (inScanChassis.getScanchsGkey() != null) {
			List<ScanChassisBundle> scanChsBundles = ScanChassis.getScanChassisBundles(inScanChassis.getScanchsGkey());
			// The array is created as ValueObject[], so only value objects can be stored in it.
			ValueHolder[] bundlesValueHolder = new ValueObject[scanChsBundles.size()];
			Iterator<ScanChassisBundle> scanChsBundleItr = scanChsBundles.iterator();
			int i = 0;
			while (scanChsBundleItr.hasNext()) {
				ScanChassisBundle scanChsBundle = scanChsBundleItr.next();
				ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
				bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, scanChsBundle.getScanchsbundleId());

				String bundleEqTypeId = scanChsBundle.getScanchsbundleTypeId();
				EquipType eqType = null;
				if (bundleEqTypeId != null) {
					eqType = EquipType.findEquipType(bundleEqTypeId);
					if (eqType == null) {
						eqType = EquipType.getUnknownEquipType();
					}
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
				} else {
					eqType = EquipType.getUnknownEquipType();
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
				}
				UnitEquipDamages tranBundleDamages = null;
				if (scanChsBundle.getScanchsbundleDamage() != null) {
					tranBundleDamages = scanChsBundle.getScanchsbundleDamage().cloneDamages();
					HibernateApi.getInstance().save(tranBundleDamages);					
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, tranBundleDamages);
				}
				bundlesValueHolder[i] = bundleVao;
				i++;
			}
			inNonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
		}	
	}

	/**
	 * True when the gate configuration has a stage entry for subtype RC at the given stage.
	 */
	private boolean checkIfStageHasRC(TruckVisitDetails inTvdtls, final String inStage) {
		final CachedGateConfiguration config = inTvdtls.getGateConfiguration();
		CachedGateStageTranTypeConfiguration stage = config.getSubTypeStage(TranSubTypeEnum.RC.getKey(),inStage.toString());
	
		if(stage != null)
			return true;
		else
			return false;
	}

	/**
	 * Looks for a "rejectAppointmentLaneRequired" ON_SUBMIT task on the UK subtype's stage entry
	 * and takes its truck action. Without one, the stage's default failure action is used, chosen
	 * by whether the barrier opens on trouble.
	 */
	@Nullable
	private TruckAction getAppointmentFailureAction(TruckVisitDetails inTvdtls, String inStageId) {
		TruckAction trkact = null;
		final CachedGateConfiguration config = inTvdtls.getGateConfiguration();
		final CachedGateStage stage = config.getStage(inStageId);
		CachedGateStageTranTypeConfiguration unknownTtStage = config.getSubTypeStage(TranSubTypeEnum.UK.getKey(), inStageId);
		if (unknownTtStage != null) {
			IGateTask task = unknownTtStage.getTask("rejectAppointmentLaneRequired", GateTaskTimingEnum.ON_SUBMIT);
			if (task != null) {
				trkact = TruckAction.worstOf(trkact, TruckAction.findById(task.getTruckActionId()));
			}
		}
		return (trkact != null ? trkact : TruckAction.getDefaultFailureAction(stage.openBarrierOnTrouble()));
	}

	/**
	 * Two passes over the pickup appointments. COUNT_TEU sums their TEU. If that sum plus
	 * inPickupsAlreadyAssigned fits inChassisTeu, ASSIGN submits each appointment and adds its TEU
	 * to the assigned count; otherwise, or with no chassis TEU, SELECT_PICKUPS is returned.
	 */
	private int assignPickups(final UserContext inUserContext, final TruckGatePosition inTruckGatePosition,
			final MessageCollector inMainMessageCollector, final Map<Long, List<UserMessage>> inAllMessages, final Long inTvdtlsGkey, final String inTruckActionId, final TruckActionsHolder inActions,
			String inTruckLicenseNbr, final Integer inChassisTeu, Long inTvapptGkey, final Date inAppointmentDate, Set<Long> inTransactionsSubmitted,
			Map<Long, TruckTransaction> inTransactions, int inPickupsAlreadyAssigned, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {

		final List<Serializable> extensionData = new ArrayList<Serializable>();
		AppointmentIterator appointments = new AppointmentIterator(inUserContext, inTvapptGkey, inAppointmentDate, inTruckGatePosition.getGate(), inTruckLicenseNbr) {

			protected void handleAppointment(final String inAction, final GateAppointment inAppointment, final Equipment inEq, final Unit inUnit) throws BizViolation {

				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				// Holder for the equip type's milli-TEU value, written inside the separate
				// persistence callback.
				final Long[] milliTeus = { null };
				new PersistenceTemplateSessionProhibited(_userContext).invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						EquipType eqType;
						// The appointment's container equip type is preferred; otherwise the type
						// of the found equipment. With neither, the value stays null and the
						// appointment counts as 0 TEU.
						if (inAppointment.getGapptCtrEquipType() != null) {
							eqType = inAppointment.getGapptCtrEquipType();
						} else {
							eqType = (inEq != null ? inEq.getEqEquipType() : null);
						}
						Roastery.getHibernateApi().refresh(eqType);
						milliTeus[0] = (eqType != null ? eqType.getEqtypMilliTeus() : null); 
					}
				});
				handleAppointment(inAction, inAppointment, eqClass, milliTeus[0]);	
			}

			protected void handleAppointment(final String inAction, final GateAppointment inAppointment, final EquipmentOrderItem inEqOrderItem) throws BizViolation {

				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				final Long[] milliTeus = { null };

				new PersistenceTemplateSessionProhibited(_userContext).invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// For equipment order items, the archetype matching height, ISO group,
						// size and class supplies the milli-TEU value.
						EquipType eqType = EquipType.findEquipArcheType(inEqOrderItem.getEqoiEqHeight(), inEqOrderItem.getEqoiEqIsoGroup(), inEqOrderItem.getEqoiEqSize(), eqClass);
						Roastery.getHibernateApi().refresh(eqType);
						milliTeus[0] = (eqType != null ? eqType.getEqtypMilliTeus() : null); 
					}
				});
				handleAppointment(inAction, inAppointment, eqClass, milliTeus[0]);	
			}

			// Containers use the looked-up milli-TEU, chassis always 2000, and any other class
			// null. Integer division turns milli-TEU into whole TEU, so 2000 gives 2 and 1500
			// gives 1.
			private void handleAppointment(final String inAction, final GateAppointment inAppointment, final EquipClassEnum inEqClass, final Long inMilliTeus) throws BizViolation {

				Long milliTeus = null;
				if (EquipClassEnum.CONTAINER.equals(inEqClass)) {
					milliTeus = inMilliTeus;
				} else if (EquipClassEnum.CHASSIS.equals(inEqClass)) {
					milliTeus = Long.valueOf(2000L);
				}
				if (COUNT_TEU.equals(inAction)) {
					int teu = (milliTeus != null ? milliTeus.intValue() / 1000 : 0);
					// Requires initialize() to have run first; unboxing a missing counter would
					// throw.
					int appointmentTeuCount = (Integer) _values.get(APPOINTMENT_TEU_COUNT);
					appointmentTeuCount += teu;
					_values.put(APPOINTMENT_TEU_COUNT, appointmentTeuCount);
				} else if (ASSIGN.equals(inAction)) {
					// An appointment with unknown size is not assigned and does not add to the
					// assigned TEU.
					if (milliTeus != null) {
						int teu = milliTeus.intValue() / 1000;
						TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(inTvdtlsGkey, ProcessTruckHandler.this._overrideErrors) {
							protected void doInTransactionWithBizViolation() throws BizViolation {
								RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
								_tran = roadMgr.submitTransactionByAppointment(inTruckGatePosition.getGate(), inTruckGatePosition
										.getEffectiveStage(), _tvdtls, _tranChanges, _nonTranChanges, inAppointment.getGapptNbr(), null, null, null, null, getPrintRequestList(), inActions, inClientType, extensionData);
							}
						};
						tranCb.setTruckActionsHolder(inActions);
						SubmitTransactionHandler.submitTransactionOrTrouble(inUserContext, inMainMessageCollector, inAllMessages,
								tranCb, inTransactionsSubmitted, inTransactions, new String[]{inTruckActionId}, extensionData);
						inPrintRequestList.getPrintRequestEntries().addAll(tranCb.getPrintRequestList().getEntries());
						int assignedTeuCount = (Integer) _values.get(ASSIGNED_TEU_COUNT);
						assignedTeuCount += teu;
						_values.put(ASSIGNED_TEU_COUNT, assignedTeuCount);
					}
				}
			}

			// Seeds the counters: appointment TEU from zero, assigned TEU from the TEU already on
			// the visit.
			public void initialize() {
				setValue(APPOINTMENT_TEU_COUNT, 0);
				setValue(ASSIGNED_TEU_COUNT, inPickupsAlreadyAssigned);
			}

		};

		appointments.initialize();
		appointments.iterate(COUNT_TEU);
		
		int pickupsAssigned;
		if (inChassisTeu != null) {
			// Example: chassis 2 TEU with 1 TEU assigned and one 20-foot appointment (1000
			// milli-TEU): 1 + 1 <= 2, so it is assigned and 2 returned. A 2-TEU appointment
			// instead gives 3 > 2, so -1 is returned.
			if ((((Integer)appointments.getValue(APPOINTMENT_TEU_COUNT)).intValue() + 
					((Integer)appointments.getValue(ASSIGNED_TEU_COUNT)).intValue()) <= inChassisTeu.intValue()) {
				
				appointments.iterate(ASSIGN);
				pickupsAssigned = ((Integer)appointments.getValue(ASSIGNED_TEU_COUNT)).intValue();
			} else {
				pickupsAssigned = SELECT_PICKUPS;
			}
		} else {
			pickupsAssigned = SELECT_PICKUPS;
		}
		return pickupsAssigned;
	}

	@Nullable
	private Integer getAssignmentMaxTeu(TruckVisitDetails inTvdtls) {
		return (inTvdtls.getChassisTeu());
	}
	
	/**
	 * Outbound flow: validation sets the exit lane, runs VALIDATION tasks and lists every active
	 * transaction. If validation had no error, all are submitted. Stage done is submitted only for
	 * a visit still OK with do-stage-done set, and setVisitTroubleIfRequired runs in either case.
	 */
	private void processOutboundTruck(final UserContext inUserContext, final MessageCollector inMainMessageCollector,
			final List<UserMessage> inVisitMessages, final Map<Long, List<UserMessage>> inAllTranMessages,
			final Long inTvdtlsGkey, final Long inScanGkey, final TruckGatePosition inTruckGatePosition,
			final boolean inDoStageDone, final TruckActionsHolder inActions, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList) throws BizViolation {

		final Set<Long> transactionsSubmitted = new HashSet<Long>();
		final Set<Long> transactionsToSubmit = new HashSet<Long>();
		List<MessageCollector> mclistTruckVisit = new ArrayList<MessageCollector>();
		String[] truckActionId = { null };
		final Long[] scanSetId = new Long[1]; // Array used because values are set by an anonymous inner class
		final List<Serializable> extensionData = new ArrayList<Serializable>();

		TvTranPersistenceCallback validationCb = new TvTranPersistenceCallback(inTvdtlsGkey, inScanGkey, _overrideErrors) {

			protected void doInTransactionWithBizViolation() throws BizViolation {
				scanSetId[0] = getScanSetId();
				// The exit lane is recorded only when the position has a lane.
				if (inTruckGatePosition.hasLane()) {
					_tvdtls.setTvdtlsExitLane((GateLane) inTruckGatePosition.getLane());
				}
				_roadMgr.submitVisitTasks(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), inTruckGatePosition.getExchangeAreaId(), getScanSetId(), null, false, inClientType, GateTaskTimingEnum.VALIDATION, extensionData);
				// Build list of all transactions to submit
				for (TruckTransaction tran : _tvdtls.getActiveTransactions()) {
					transactionsToSubmit.add(tran.getTranGkey());
				}
			}
		};
		MessageCollector mcValidation = new PersistenceTemplateSessionProhibited(inUserContext).invoke(validationCb);
		mclistTruckVisit.add(mcValidation);
		truckActionId[0] = validationCb.getVisitTruckActionId();
		
		if (!mcValidation.hasError()) {
			Map<Long, TruckTransaction> transactions = new HashMap<Long, TruckTransaction>();
			// Submit all transactions
			submitTransactions(inUserContext, scanSetId[0], inTvdtlsGkey, validationCb.getVisitTruckActionId(), transactionsToSubmit,
					inActions, transactionsSubmitted, transactions, inTruckGatePosition.getGateGkey(), inTruckGatePosition.getStageId(), inMainMessageCollector, inAllTranMessages, inClientType, inPrintRequestList);

			TvTranPersistenceCallback stageDoneCb = new TvTranPersistenceCallback(inTvdtlsGkey, inScanGkey, _overrideErrors) {

				protected void doInTransactionWithBizViolation() throws BizViolation {
					// A visit that went to any other status during submission gets no stage done,
					// but still yields its truck action below.
					if (TruckVisitStatusEnum.OK.equals(_tvdtls.getTvdtlsStatus()) && inDoStageDone) {
						_roadMgr.submitStageDone(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), scanSetId[0], false, inClientType, inPrintRequestList, extensionData);
					}
					truckActionId[0] = TruckAction.getTrkactId(TruckAction.worstOf(truckActionId[0], _tvdtls
							.getTvdtlsTruckAction()));
				}
			};
			MessageCollector mcStageDone = new PersistenceTemplateSessionProhibited(inUserContext).invoke(stageDoneCb);
			mclistTruckVisit.add(mcStageDone);
		}
		setVisitTroubleIfRequired(inUserContext, inMainMessageCollector, mclistTruckVisit, inVisitMessages, inTruckGatePosition
				.getLaneGkey(), truckActionId[0], inTvdtlsGkey);
	}

	/**
	 * With a visit, every message from the given collectors is copied into the visit messages. If
	 * any collector had an error, the visit goes to TROUBLE with the worse truck action and the
	 * visit-trouble flag, and the lane status is updated. A lane without a loop is cleared when
	 * the truck goes forward. Without a visit, nothing happens.
	 */
	private void setVisitTroubleIfRequired(UserContext inUserContext, MessageCollector inMainMessageCollector,
			List<MessageCollector> inMclistTruckVisit, List<UserMessage> inVisitMessages, Long inLaneGkey,
			final String inTruckActionId, Long inTvdtlsGkey) {

		if (inTvdtlsGkey != null) {
			boolean isTroubleRequired = false;
			for (MessageCollector mc : inMclistTruckVisit) {
				if (mc != null) {
					inVisitMessages.addAll(mc.getMessages());
					if (mc.hasError()) {
						isTroubleRequired = true;
					}
				}
			}
			if (isTroubleRequired) {

				final Long laneGkey = inLaneGkey;
				TvTranPersistenceCallback statusCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
					protected void doInTransactionWithBizViolation() throws BizViolation {
						TruckAction trkact = TruckAction.findById(inTruckActionId);
						_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
						_tvdtls.setTruckActionIfWorse(trkact);
						_tvdtls.setTvdtlsHasVisitTrouble(Boolean.TRUE); 
						if (laneGkey != null) {
							Lane lane = Lane.hydrate(laneGkey);
							getLaneManager().maintainLaneTruckStatus(lane, true, trkact);
							if (TruckAction.truckGoesForward(trkact) && !(lane.hasLoopDetector())) {
								getLaneManager().clearTruckInLane(lane, _tvdtls);
							}
						}
					}
				};
				MessageCollector mcStatus = new PersistenceTemplateSessionProhibited(inUserContext).invoke(statusCb);
				ArgoUtils.appendMessagesToCollector(inMainMessageCollector, mcStatus.getMessages());

			}
		}
	}

	/**
	 * Trouble flow: pre-stage tasks run at the effective stage. On success, each container number
	 * of the active transactions is matched to a CREATED drop-off appointment and submitted. Then
	 * pickups are handled with TROUBLE_DESK as failure action, remaining transactions are
	 * submitted without cancelling UK ones, and stage done follows.
	 */
	private void processTruckAtTrouble(final UserContext inUserContext, final Element inOutEResponse, final MessageCollector inMainMessageCollector,
			final List<UserMessage> inVisitMessages, final TruckActionsHolder inActions, final Map<Long, List<UserMessage>> inAllTranMessages, final Long inTvdtlsGkey,
			final Long inScanGkey, final TruckGatePosition inTruckGatePosition, Long inTvapptGkey, Date inAppointmentDate, final boolean inDoStageDone,
			final XmlContentFilter inResponseFilter, final GateClientTypeEnum inClientType, final PrintRequestList inPrintRequestList)throws BizViolation {

		final Map<Long, TruckTransaction> transactions = new HashMap<Long, TruckTransaction>();
		final List<String> ctrIds = new ArrayList<String>();
		final Long[] scanSetId = new Long[1];
		final List<Serializable> extensionData = new ArrayList<Serializable>();

		TvTranPersistenceCallback tvCb = new TvTranPersistenceCallback(inTvdtlsGkey, inScanGkey, _overrideErrors) {
			protected void doInTransactionWithBizViolation() throws BizViolation {

				scanSetId[0] = getScanSetId();
				TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getEffectiveStageId(), inTruckGatePosition.getExchangeAreaId(), getScanSetId(), null, false, inClientType, GateTaskTimingEnum.PRE_STAGE, extensionData);

				boolean prerequisitesOk = wfCtx.isOk();
				if (prerequisitesOk) {
					_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.OK);
					// The shared gate position moves to the visit's next stage. Every call below
					// that uses getEffectiveStageId or getEffectiveStage acts at that stage.
					inTruckGatePosition.setEffectiveStageFromId(_tvdtls.getTvdtlsNextStageId());
					for (TruckTransaction tran : _tvdtls.getActiveTransactions()) {
						// Numbers are collected only when the pre-stage tasks pass, so failed
						// prerequisites leave the loop below with nothing to do.
						ctrIds.add(tran.getTranCtrNbr());
					}
				}
			}
		};

		MessageCollector visitMsgCollector = new PersistenceTemplateSessionProhibited(inUserContext).invoke(tvCb);

		final Set<Long> transactionsSubmitted = new HashSet<Long>();
		final String truckActionId = tvCb.getVisitTruckActionId();
		for (final String ctrId : ctrIds) {
			TvTranPersistenceCallback tranCb = new TvTranPersistenceCallback(inTvdtlsGkey, _overrideErrors) {
				protected void doInTransactionWithBizViolation() throws BizViolation {
					AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
					// Only appointments in CREATED state with a type in DROPOFF_TYPES are used.
					// Without one, the callback submits nothing for that container.
					GateAppointment appt = af.findAppointmentByContainerId(ctrId, DROPOFF_TYPES, AppointmentStateEnum.CREATED);
					if (appt != null) {
						//Add field change to identify if the transaction is created in override error flow
						_nonTranChanges.setFieldChange(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS,_tvdtls.getOverrideErrors());
						_tran = _roadMgr.submitTransactionByAppointment(inTruckGatePosition.getGate(), inTruckGatePosition.getEffectiveStage(), _tvdtls, _tranChanges, _nonTranChanges, appt.getGapptNbr(), null, null, null, null, getPrintRequestList(), inActions, inClientType, extensionData);
					}
				}
			};
			SubmitTransactionHandler.submitTransactionOrTrouble(inUserContext, inMainMessageCollector, inAllTranMessages,
					tranCb, transactionsSubmitted, transactions, new String[]{truckActionId}, extensionData);
			inPrintRequestList.getPrintRequestEntries().addAll(tranCb.getPrintRequestList().getEntries());
		}


		boolean promptForPickupSelection = processPickups(inUserContext, inTvdtlsGkey, inTruckGatePosition, inOutEResponse,
				inMainMessageCollector, inVisitMessages, inActions, inAllTranMessages, inTvapptGkey, inAppointmentDate,
				transactionsSubmitted, transactions, TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_DESK), inResponseFilter,
				inClientType, inPrintRequestList);

		// false: at trouble, unsubmitted UK transactions are not cancelled, only submitted when
		// the configuration has a stage for them.
		submitUnsubmittedTransactions(inUserContext, scanSetId[0], inTvdtlsGkey, truckActionId, inTruckGatePosition.getGate(),
				inTruckGatePosition.getEffectiveStageId(), inActions, transactionsSubmitted, transactions, false, inMainMessageCollector, inAllTranMessages, inClientType, inPrintRequestList);

		TvTranPersistenceCallback stageDoneCb = new TvTranPersistenceCallback(inTvdtlsGkey, inScanGkey, _overrideErrors) {

			protected void doInTransactionWithBizViolation() throws BizViolation {
				if (_tvdtls.hasTrouble()) {
					_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
					for (TruckTransaction tran : (Set<TruckTransaction>)_tvdtls.getTvdtlsTruckTrans()) {
						_tvdtls.setTruckActionIfWorse(tran.getTranTruckAction());
					}
				} else {
					if (!promptForPickupSelection && inDoStageDone) {
						// The visit is reloaded first so that stage done sees the transaction
						// changes committed by the earlier separate sessions.
						Roastery.getHibernateApi().refresh(_tvdtls);
						_roadMgr.submitStageDone(_tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getEffectiveStageId(), getScanSetId(), false, inClientType, inPrintRequestList, extensionData);
					}
				}
				// Applied in every case, with retry off and trouble desk and barrier-open on.
				_tvdtls.adjustFailureActionForRetryOrTroubleDesk(false, true, true);

				// Severe messages from the pre-stage step keep the visit in TROUBLE and are passed
				// to the response.
				if (visitMsgCollector.containsMessageLevel(MessageLevel.SEVERE)) {
					_tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
					inVisitMessages.addAll(visitMsgCollector.getMessages());
				}

			}
		};
		MessageCollector mcStageDone = new PersistenceTemplateSessionProhibited(inUserContext).invoke(stageDoneCb);
		// Only a failing stage-done step adds its messages to the visit messages.
		if (mcStageDone.hasError()) {
			inVisitMessages.addAll(mcStageDone.getMessages());
		}
	}

	/**
	 * Returns null for a null or empty list; otherwise each element's text parsed as a Long, in
	 * document order. Non-numeric text throws NumberFormatException.
	 */
	private List<Long> extractAppointNbrs(List<Element> inElementApptNbrs) {
		List<Long> apptNbrs = null;
		if (inElementApptNbrs != null && !inElementApptNbrs.isEmpty()) {
			apptNbrs = new ArrayList<Long>();
			for (Element eApptNbr : inElementApptNbrs) {
				apptNbrs.add(Long.valueOf(eApptNbr.getText()));
			}
		}
		return apptNbrs;
	}

	/**
	 * Returns the gate appointment numbers of the truck visit appointment in set iteration order,
	 * or an empty list when it has no set.
	 */
	private List<Long> extractAppointmentNbrsFromTVAppointment(TruckVisitAppointment inTruckVisitAppointment) throws BizViolation {
		List<Long> apptNbrs = new ArrayList<Long>();
		if (inTruckVisitAppointment.getTvapptGateApptSet() != null) {
			for (GateAppointment gappt : inTruckVisitAppointment.getTvapptGateApptSet()) {
				apptNbrs.add(gappt.getGapptNbr());
			}
		}
		return apptNbrs;
	}

	/**
	 * Finds the active truck visit for the scan and submits it if its pre-stage tasks pass.
	 */
	private TruckVisitDetails submitTruckVisit(Long inScanSetKey, TruckGatePosition inTruckGatePosition, GateClientTypeEnum inClientType) throws BizViolation {
		final List<Serializable> extensionData = new ArrayList<Serializable>();
		TruckVisitDetails tvdtls = _roadFinder.findActiveTruckVisitByScan(inScanSetKey, null, true);
		// Pre-stage tasks run as AUTOGATE. The visit is submitted only when they pass, with its
		// print requests kept in a local list.
		TransactionAndVisitHolder wfCtx = ((RoadManager) Roastery.getBean("roadManager")).submitVisitTasks(tvdtls, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), inTruckGatePosition.getExchangeAreaId(), inScanSetKey, null, false, GateClientTypeEnum.AUTOGATE, GateTaskTimingEnum.PRE_STAGE, extensionData);
		boolean prerequisitesOk = wfCtx.isOk();
		if(prerequisitesOk){
			PrintRequestList printRequests = new PrintRequestList();
			_roadMgr.submitTruckVisit(tvdtls, false, inTruckGatePosition.getGate(), inTruckGatePosition.getStageId(), inScanSetKey, inClientType, printRequests, true, extensionData);
		}
		return tvdtls;
	}

	/**
	 * Bean lookups done when the handler is constructed, shared by all requests this instance
	 * handles.
	 */
	private final RoadManager _roadMgr = (RoadManager) Roastery.getBean("roadManager");
	private final RoadFinder _roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
	/**
	 * Sentinel returned by assignPickups when pickups must be selected. It is negative, while the
	 * counts it stands for start from zero or from the already-assigned TEU and only grow.
	 */
	private static final int SELECT_PICKUPS = -1;
	/**
	 * Action names passed to AppointmentIterator.iterate and received as inAction in
	 * handleAppointment.
	 */
	private static final String COUNT_TEU = "COUNT_TEU";
	private static final String ASSIGN = "ASSIGN";
	/**
	 * Keys of the iterator's value map for the two running TEU totals.
	 */
	private static final String APPOINTMENT_TEU_COUNT = "APPOINTMENT_TEU_COUNT";
	private static final String ASSIGNED_TEU_COUNT = "ASSIGNED_TEU_COUNT";

	/**
	 * Appointment types searched at trouble stages when matching a container number.
	 */
	private static final TruckerFriendlyTranSubTypeEnum[] DROPOFF_TYPES = { 
		TruckerFriendlyTranSubTypeEnum.DOE, TruckerFriendlyTranSubTypeEnum.DOI, 
		TruckerFriendlyTranSubTypeEnum.DOM, TruckerFriendlyTranSubTypeEnum.TC
		};

	/**
	 * Appointment types searched by appointment discovery for a scanned container during inbound
	 * processing.
	 */
	private static final TruckerFriendlyTranSubTypeEnum[] TRAN_TYPES = { 
		TruckerFriendlyTranSubTypeEnum.DOE, TruckerFriendlyTranSubTypeEnum.DOI, 
		TruckerFriendlyTranSubTypeEnum.DOM, TruckerFriendlyTranSubTypeEnum.TC,
		TruckerFriendlyTranSubTypeEnum.PUM, TruckerFriendlyTranSubTypeEnum.PUI,
		TruckerFriendlyTranSubTypeEnum.PUE
		};

	/**
	 * Per-request option from the override-errors attribute. It is passed into every
	 * TvTranPersistenceCallback this class creates.
	 */
	private boolean _overrideErrors = false;
	private static final Logger LOGGER = Logger.getLogger(ProcessTruckHandler.class);

	/**
	 * Copies data from the scanned container whose id exactly equals inCtrNbr, then stops
	 * iterating. With a null number or no match, nothing changes. A BizViolation raised during
	 * iteration is ignored.
	 */
	private static void setScannedInformationToTranChanges(final String inCtrNbr, final Long inScanSetKey,
			final TruckTransaction inTran, final FieldChanges inOutFieldChanges, final FieldChanges inOutNonTranFieldChanges) {
		ScanSet scan = ScanSet.findById(inScanSetKey);
		ScanContainerIterator scanItr = new ScanContainerIterator(scan) {
			@Override
			protected void handle(final ScanContainer inScanCtr, final ScanChassis inScanChassis) {
				if ((inCtrNbr != null) && inCtrNbr.equals(inScanCtr.getScanctrId())) {

					Container ctr = Container.findContainer(inCtrNbr);
					// The scanned type id is used only when the container is not known or has an
					// unknown equip type, so a known type is not replaced by the scan.
					if (ctr == null || ctr.getEqEquipType().isUnknownType()) {
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_TYPE_ID, inScanCtr.getScanctrTypeId());
					}
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_IS_OOG, inScanCtr.getScanctrIsOog());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_OOG_FRONT,
							(inScanCtr.getScanctrOogFront() != null ? Long.valueOf(inScanCtr.getScanctrOogFront().longValue()) : null));
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_OOG_BACK,
							(inScanCtr.getScanctrOogBack() != null ? Long.valueOf(inScanCtr.getScanctrOogBack().longValue()) : null));
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_OOG_LEFT,
							(inScanCtr.getScanctrOogLeft() != null ? Long.valueOf(inScanCtr.getScanctrOogLeft().longValue()) : null));
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_OOG_RIGHT,
							(inScanCtr.getScanctrOogRight() != null ? Long.valueOf(inScanCtr.getScanctrOogRight().longValue()) : null));
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_OOG_TOP,
							(inScanCtr.getScanctrOogTop() != null ? Long.valueOf(inScanCtr.getScanctrOogTop().longValue()) : null));
					
					if (inScanCtr.getScanctrDamage() != null) {
						UnitEquipDamages tranCtrDamages = inScanCtr.getScanctrDamage().cloneDamages();
						HibernateApi.getInstance().save(tranCtrDamages);
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_DMG, tranCtrDamages);
					}

					if (inScanChassis != null){
						if (inScanChassis.getScanchsDamage() != null) {
							UnitEquipDamages tranChsDamages = inScanChassis.getScanchsDamage().cloneDamages();
							HibernateApi.getInstance().save(tranChsDamages);
							setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_DMG, tranChsDamages);

						}

						// A chassis number is set only when the scan gives a non-empty id.
						if(StringUtils.isNotEmpty(inScanChassis.getScanchsId()))
							setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_NBR, inScanChassis.getScanchsId());
					}

					// Placards become TransactionPlacards linked to inTran, which is null on the
					// appointment path.
					setScanPlacardsToFieldChanges(inScanCtr,inTran,inOutFieldChanges);

					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_PIN_NBR, inScanCtr.getScanctrPin());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_IS_SEALED, inScanCtr.getScanctrIsSealed());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR1, inScanCtr.getScanctrSealNbr1());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR2, inScanCtr.getScanctrSealNbr2());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR3, inScanCtr.getScanctrSealNbr3());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_SEAL_NBR4, inScanCtr.getScanctrSealNbr4());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, inScanCtr.getScanctrGrossWeightKg());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_V_G_M_WEIGHT, inScanCtr.getScanctrVGMWeightKg());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_V_G_M_ENTITY, inScanCtr.getScanctrVGMEntity());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_TRUCK_POSITION, inScanCtr.getScanctrTruckPosition());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_CENTER_TO_CHASSIS_BACK_MM, inScanCtr.getScanctrCenterToChassisBackMm());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_DOOR_DIRECTION, inScanCtr.getScanctrDoorDirection());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_TANK_RAILS, inScanCtr.getScanctrTankRails());
					
					
					// 1. Container Flexes.
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING01, inScanCtr.getScanctrUnitFlexString01());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING02, inScanCtr.getScanctrUnitFlexString02());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING03, inScanCtr.getScanctrUnitFlexString03());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING04, inScanCtr.getScanctrUnitFlexString04());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING05, inScanCtr.getScanctrUnitFlexString05());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING06, inScanCtr.getScanctrUnitFlexString06());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING07, inScanCtr.getScanctrUnitFlexString07());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING08, inScanCtr.getScanctrUnitFlexString08());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING09, inScanCtr.getScanctrUnitFlexString09());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING10, inScanCtr.getScanctrUnitFlexString10());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING11, inScanCtr.getScanctrUnitFlexString11());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING12, inScanCtr.getScanctrUnitFlexString12());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING13, inScanCtr.getScanctrUnitFlexString13());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING14, inScanCtr.getScanctrUnitFlexString14());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UNIT_FLEX_STRING15, inScanCtr.getScanctrUnitFlexString15());

					// 2. UFV Flexes
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING01, inScanCtr.getScanctrUfvFlexString01());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING02, inScanCtr.getScanctrUfvFlexString02());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING03, inScanCtr.getScanctrUfvFlexString03());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING04, inScanCtr.getScanctrUfvFlexString04());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING05, inScanCtr.getScanctrUfvFlexString05());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING06, inScanCtr.getScanctrUfvFlexString06());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING07, inScanCtr.getScanctrUfvFlexString07());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING08, inScanCtr.getScanctrUfvFlexString08());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING09, inScanCtr.getScanctrUfvFlexString09());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_STRING10, inScanCtr.getScanctrUfvFlexString10());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_DATE01, inScanCtr.getScanctrUfvFlexDate01());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_DATE02, inScanCtr.getScanctrUfvFlexDate02());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_DATE03, inScanCtr.getScanctrUfvFlexDate03());
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_UFV_FLEX_DATE04, inScanCtr.getScanctrUfvFlexDate04());


					// Take the bundles from the container and add them to the truck transaction.
					if(inScanCtr.getScanContainerBundles()!=null){
						Set<ScanContainerBundle> scanCtrBundles = inScanCtr.getScanContainerBundles();
						ValueHolder[] bundlesValueHolder = new ValueObject[scanCtrBundles.size()];
						Iterator<ScanContainerBundle> scanCtrBundleItr = scanCtrBundles.iterator();
						int i = 0;
						while (scanCtrBundleItr.hasNext()) {
							ScanContainerBundle scanCtrBundle = scanCtrBundleItr.next();
							ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
							bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, scanCtrBundle.getScanctrbundleId());

							String bundleEqTypeId = scanCtrBundle.getScanctrbundleTypeId();
							EquipType eqType = null;
							if (bundleEqTypeId != null) {
								eqType = EquipType.findEquipType(bundleEqTypeId);
								if (eqType == null) {
									eqType = EquipType.getUnknownEquipType();
								}
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
							} else {
								eqType = EquipType.getUnknownEquipType();
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
							}
							UnitEquipDamages tranBundleDamages = null;
							//Scan container bundle Damage and Tran container bundle Damage
							if (scanCtrBundle.getScanctrbundleDamage() != null) {
								tranBundleDamages = scanCtrBundle.getScanctrbundleDamage().cloneDamages();
								HibernateApi.getInstance().save(tranBundleDamages);
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, tranBundleDamages);
							}
							bundlesValueHolder[i] = bundleVao;
							i++;
						}
						inOutNonTranFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
					}

					// The accessory id falls back to the transaction unit's accessory when the
					// scan has none and a transaction with a unit is given.
					String acryId = inScanCtr.getScanctrAccId();
					if ((acryId == null) && (inTran != null) && (inTran.getTranUnit() != null)) {
						acryId = inTran.getTranUnit().getUnitAcryId();
					}
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_ACC_NBR, acryId);
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CTR_ACC_TYPE_ID, inScanCtr.getScanctrAccType());
					// The owner-flag rule matches the one in the drop-off path: the configured
					// default applies only when the scan gives no flag.
					boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(ContextHelper.getThreadUserContext());
					if (inScanChassis != null){
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_ACC_NBR, inScanChassis.getScanchsAccId());
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_ACC_TYPE_ID, inScanChassis.getScanchsAccType());
						if (defaultChsIsOwners)
							if(inScanChassis.getScanchsIsChsOwners() == null)
								setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, defaultChsIsOwners);
							else
								setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, inScanChassis.getScanchsIsChsOwners());
						else if (inScanChassis.getScanchsIsChsOwners() != null)
							setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, inScanChassis.getScanchsIsChsOwners());
					}
						
					// Stops the iterator after the first matching container.
					_break = true;
				}
			}
		};
		try {
			scanItr.iterate();
		} catch (BizViolation bve) {
			// Ignore 
		}
	}

	/**
	 * For each scanned chassis in turn: at the transaction's out stage, a scanned chassis with a
	 * different id replaces TRAN_CHS_NBR. The chassis whose id equals inChsNbr supplies damages
	 * and bundles and ends the iteration. Errors are logged at debug level and not thrown.
	 */
	private static void setScannedChassisInformationToTranChanges(final String inChsNbr, final Long inScanSetKey,
			final TruckTransaction inTran, final FieldChanges inOutFieldChanges, final FieldChanges inOutNonTranFieldChanges) {

		ScanSet scan = ScanSet.findById(inScanSetKey);
		ScanChassisIterator scanChsItr = new ScanChassisIterator(scan) {
			@Override
			protected void handle(final ScanChassis inScanChassis) {
				// Example: an out-stage transaction expecting chassis C1 whose scan shows only C2
				// gets TRAN_CHS_NBR = C2. With inTran null, as on the appointment path, this
				// replacement never happens.
				if (inChsNbr != null && inScanChassis.getScanchsId() != null
						&& !(inChsNbr.equals(inScanChassis.getScanchsId())) 
						&& inTran != null && inTran.getTranTruckVisit().getGateConfiguration().isOutStage(inTran.getTranStageId())) {
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_NBR, inScanChassis.getScanchsId());
				}				

				if (inChsNbr != null && inChsNbr.equals(inScanChassis.getScanchsId())) {

					if (inScanChassis.getScanchsDamage() != null) {
						UnitEquipDamages tranChsDamages = inScanChassis.getScanchsDamage().cloneDamages();
						HibernateApi.getInstance().save(tranChsDamages);
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_DMG, tranChsDamages);
					}
					// Take the bundles from the chassis and add them to the truck transaction. See class TruckTransactionBundle
					if(inScanChassis.getScanChassisBundles() != null){
						Set<ScanChassisBundle> scanChsBundles = inScanChassis.getScanChassisBundles();
						ValueHolder[] bundlesValueHolder = new ValueObject[scanChsBundles.size()];
						Iterator<ScanChassisBundle> scanChsBundleItr = scanChsBundles.iterator();
						int i = 0;
						while (scanChsBundleItr.hasNext()) {
							ScanChassisBundle scanChsBundle = scanChsBundleItr.next();
							ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
							bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, scanChsBundle.getScanchsbundleId());

							String bundleEqTypeId = scanChsBundle.getScanchsbundleTypeId();
							EquipType eqType = null;
							if (bundleEqTypeId != null) {
								eqType = EquipType.findEquipType(bundleEqTypeId);
								if (eqType == null) {
									eqType = EquipType.getUnknownEquipType();
								}
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
							} else {
								eqType = EquipType.getUnknownEquipType();
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
							}
							UnitEquipDamages tranBundleDamages = null;
							//Scan chassis bundle Damage and Tran chassis bundle Damage
							if (scanChsBundle.getScanchsbundleDamage() != null) {
								tranBundleDamages = scanChsBundle.getScanchsbundleDamage().cloneDamages();
								HibernateApi.getInstance().save(tranBundleDamages);
								bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, tranBundleDamages);
							}
							bundlesValueHolder[i] = bundleVao;
							i++;
						}
						inOutNonTranFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
					}
					_break = true;
				}
			}
		};
		try {
			scanChsItr.iterate();
		} catch (BizViolation bve) {
			// Log and ignore
			LOGGER.debug("Error adding the scanned chassis information to the tran changes " + bve.getLocalizedMessage(), bve);
		}
	}

	/**
	 * Sets the chassis number and owner flag from each scanned chassis, with no stop after the
	 * first. A null owner flag takes the DEFAULT_CHS_IS_OWNERS setting. Errors are ignored.
	 */
	private static void setScanChassisToTranChanges(final Long inScanSetKey, final TruckTransaction inTran, final FieldChanges inOutFieldChanges) {
		ScanSet scan = ScanSet.findById(inScanSetKey);
		ScanChassisIterator scanChsItr = new ScanChassisIterator(scan) {
			@Override
			protected void handle(final ScanChassis inScanChassis) {
				if(inScanChassis != null){
					boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(ContextHelper.getThreadUserContext());
					boolean isOnwer = Boolean.TRUE.equals(inScanChassis.getScanchsIsChsOwners()) ;
					
					setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_NBR, inScanChassis.getScanchsId());
					if(inScanChassis.getScanchsIsChsOwners() == null)
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, defaultChsIsOwners);
					else
						setFieldChangeIfNotNull(inOutFieldChanges, RoadField.TRAN_CHS_IS_OWNERS, isOnwer);
				}

			}
		};
		try {
			scanChsItr.iterate();
		} catch (BizViolation bve) {
			// Ignore 
		}
	}



	/**
	 * Returns true; each step of this handler runs in its own persistence invocation instead of
	 * one surrounding transaction.
	 */
	@Override
	public boolean isSelfManagedTransactionHandler() {
		return true;
	}

	/**
	 * Creates a TransactionPlacard for each scanned placard, linked to inTran, and sets
	 * TRAN_PLACARDS even when there are none. Expects the scan's placard set to be non-null.
	 */
	private static void setScanPlacardsToFieldChanges(final ScanContainer inScanCtr,final TruckTransaction inTran,
			final FieldChanges inOutFieldChanges) {

		Set<Placard> placards = inScanCtr.getScanctrPlacards();
		Set<TransactionPlacard> tranPlacards = new HashSet<TransactionPlacard>();
		for (Placard placard : placards){

			TransactionPlacard tranPlacard = TransactionPlacard.create(inTran, placard);
			tranPlacards.add(tranPlacard);
		}

		inOutFieldChanges.setFieldChange(RoadField.TRAN_PLACARDS, tranPlacards);

	}

}
