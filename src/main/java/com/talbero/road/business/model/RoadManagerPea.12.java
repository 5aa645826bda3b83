package com.talbero.road.business.model;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.adaptor.thirdparty.gos.GosAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.services.business.api.EventManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants,
														GateApiConstants, IRoadGroovyConsts {
	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	private void submitCheckDelivery(TruckTransaction inTran, String inEqId, GateClientTypeEnum inClientType, List<? extends Serializable> inExtensionData) throws BizViolation {
		MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();

		if (inTran != null) {
			// LogSupport at entering
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Entered submitCheckDelivery for transaction number: " + inTran.getTranNbr());
			}
		}

		// The container id is checked before the transaction, so a call missing both reports the
		// container error.
		if (inEqId == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
		}

		if (inTran == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TRUCK_TRANSACTION_REQUIRED, null, null);
		}

		Gate gate = (inTran.getTranTruckVisit() != null) ? inTran.getTranTruckVisit().getTvdtlsGate() : null;
		// Non-delivery transactions return silently without submitting the check-delivery stage.
		if (!inTran.isDelivery()) {
			return;
		}

		// Nothing is submitted when the truck visit or its gate is missing.
		if (gate != null && inTran.getTranTruckVisit() != null) {
			// Create carrier visit truck transaction for given container ID.

			FieldChanges tranChanges = new FieldChanges();
			// set values from objects.
			tranChanges.setFieldChange(RoadField.TRAN_GKEY, inTran.getTranGkey());
			tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTran.getTranTruckVisit().getCvdGkey());
			tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inTran.getTranSubType());
			tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "CheckDelivery");
			tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);

			PrintRequestList tranPrintRequests = new PrintRequestList();

			// A violation from the submit is registered on the thread collector instead of
			// propagating. In that case printing is skipped, because it comes after the submit
			// inside the try.
			try {
				submitTransaction(inTran, tranChanges, null, gate, inClientType, tranPrintRequests, inExtensionData);
				printAllDocuments(tranPrintRequests);
			} catch (BizViolation bv) {
				threadMessageCollector.registerExceptions(bv);
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Exiting from submitCheckDelivery = " + RoadBizUtil.getMessageCollector());
			}
		}
	}

	@Override
	public void scheduleWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, long inDelayInSeconds) throws BizViolation {
		Facility facility = ContextHelper.getThreadFacility();
		// The job name is keyed by transaction gkey, so each transaction gets one name for its
		// activation job.
		String fullJobName = "ActivateWorkInstructionJob_" + inTranGkey;
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, com.talbero.road.business.model.ActivateWorkInstructionJob.class);

		qj.setJobParm("facilityKey", facility.getFcyGkey());
		qj.setJobParm("tranGkey", inTranGkey);
		qj.setJobParm("wiAction", inWiAction);
		qj.setJobParm("truckPosition", inTruckPosition);

		// converting the delay to milliseconds
		long delayInMillis = inDelayInSeconds * 1000;
		qj.setTrigger(TriggerHelper.makeTriggerWithInitialDelay(delayInMillis));
		qj.fire();
	}

	@Override
	public void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition) throws BizViolation {
		updateWorkInstruction(inTranGkey, inWiAction, inTruckPosition, false);
	}

	public void updateWorkInstruction(Long inTranGkey, String inWiAction, String inTruckPosition, boolean inChsIsOwned) throws BizViolation {
		TruckTransaction tran = TruckTransaction.findTruckTransactionByGkey(inTranGkey);

		Message msg = XpsMsgFactory.workInstructionUpdateRequest(inTranGkey, inWiAction, inTruckPosition, null, inChsIsOwned);
		XpsAdaptor.getEcHandler(tran).workInstructionUpdate(msg, tran.getGate().getDefaultYard());
		GateTaskHelper.updateOperationalPosId(tran, inTruckPosition);
	}

	@Override
	public void activateWorkInstructionWithDelay(TruckTransaction inTransaction, String inTruckPosition, GateExchangeAreaDelay inDelay) throws BizViolation {
		Long tranGkey = inTransaction.getTranGkey();
		// A null delay, or one of zero seconds, activates the work instruction at once and passes
		// the owner-chassis flag. A positive delay schedules a job that carries only gkey, action
		// and position.
		if (inDelay == null || inDelay.getGatexchdlyDelay() == null || inDelay.getGatexchdlyDelay() == 0) {
			updateWorkInstruction(tranGkey, "activate", inTruckPosition, inTransaction.isOwnerChassis());
		} else {
			long delay = inDelay.getGatexchdlyDelay().longValue(); // in seconds
			scheduleWorkInstruction(tranGkey, "activate", inTruckPosition, delay);
		}
	}

	@Override
	public void executeTruckVisitTimingCheck() {
		try {
			final String groovyClass = "TruckVisitTimingCheckGroovyImpl";
			String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
			// A missing script is only logged at info level. Violations raised by the script are
			// appended to the message collector, not thrown.
			if (groovy != null) {
				CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class}, new Object[]{"NONE"}, groovyClass, "execute");
			} else {
				LOGGER.info("Could not find groovy " + groovyClass);
			}
		} catch (BizViolation bv) {
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	@Override
	public void stageDonePostCommit() {
		try {
			String groovyScript = ArgoGroovyUtils.getGroovyScript("StageDoneInterceptor");
			// Without a StageDoneInterceptor script this does nothing.
			if (groovyScript != null) {
				CustomGroovyInvoker.invokeCustomGroovy(groovyScript, new Class[]{}, new Object[]{}, "StageDoneInterceptor", "postCommit");
			}
		} catch (BizViolation bv) {
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	@Override
	public TruckTransactionStage loadFirstTruckTransactionStageInTrouble(Long inTranGkey, Long inTranNbr) {
		TranStatusEnum[] activeTranStatus = new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.TROUBLE};
		if(inTranGkey == null && inTranNbr != null) {
			DomainQuery dqTran = QueryUtils.createDomainQuery(TruckTransaction.class.getSimpleName())
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, inTranNbr))
					.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, activeTranStatus))
					.addDqOrdering(Ordering.desc(RoadField.TRAN_GKEY));
			List<TruckTransaction> tranList = (List<TruckTransaction>) _hibernateApi.findEntitiesByDomainQuery(dqTran);
			//results are ordered by descending tran_gkey so that the last occurring tran with given order number will be picked
			TruckTransaction lastTran = tranList.get(0);
			inTranGkey = lastTran.getTranGkey();
		}
		DomainQuery dq = QueryUtils.createDomainQuery(TruckTransactionStage.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TRANSACTION, inTranGkey))
				.addDqPredicate(PredicateFactory.eq(RoadField.TTSTAGE_STATUS, TranStageStatusEnum.TROUBLE)).addDqOrdering(Ordering.asc(RoadField.TTSTAGE_ORDER));
		List<TruckTransactionStage> tranStageList = (List<TruckTransactionStage>) _hibernateApi.findEntitiesByDomainQuery(dq);
		if (tranStageList != null && !tranStageList.isEmpty()) {
			return tranStageList.get(0);
		}
		return null;
	}

	@Override
	public List<MetafieldUserMessage> loadTranStageTroubleMessages(Long inTranGkey, String inStageId) {
		List<MetafieldUserMessage> messages = new ArrayList<MetafieldUserMessage>();

		// An empty list is returned when either argument is null.
		if (inTranGkey != null && inStageId != null) {
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().get(TruckTransaction.class, inTranGkey);
			Set<Document> docs = tran.getTranDocuments();

			if (docs != null) {
				for (Document doc : docs) {
					if (doc.getDocStageId().equals(inStageId)) {
						Set<DocumentMessage> docMessages = doc.getDocMessages();
						if (docMessages != null) {
							for (DocumentMessage msg : docMessages) {
								String params[];
								// The nine slots map in order to message params 1 through 9. Index
								// n holds param n+1.
								params = new String[9];
								params[0] = msg.getDocmsgParam1();
								params[1] = msg.getDocmsgParam2();
								params[2] = msg.getDocmsgParam3();
								params[3] = msg.getDocmsgParam4();
								params[4] = msg.getDocmsgParam5();
								params[5] = msg.getDocmsgParam6();
								params[6] = msg.getDocmsgParam7();
								params[7] = msg.getDocmsgParam8();
								params[8] = msg.getDocmsgParam9();
								MetafieldUserMessageImp mfMsg = new MetafieldUserMessageImp(PropertyKeyFactory.valueOf(msg.getDocmsgMsgId()), null, params);
								messages.add(mfMsg);
							}
						}
					}
				}
			}
		}
		return messages;
	}

	@Override
	public void executeOpenGateArmTask(TruckVisitDetails inTvdtls, String inStageId, Boolean inSendToTrouble) throws BizViolation {
		// The TROUBLE stage never opens the gate arm, and null input is ignored.
		if (inTvdtls == null || inStageId == null || "TROUBLE".equals(inStageId)) {
			return;
		}
		final String taskId = "OpenGateArm";
		CachedGateConfiguration config = inTvdtls.getGateConfiguration();
		CachedGateStageVisitConfiguration stageVisitConfig = config.getStageTruckVisitConfig(inStageId);
		// The gate arm opens only when the stage configuration lists the task for submit timing.
		Boolean taskIncludedAtStage = stageVisitConfig.containsTask(taskId, GateTaskTimingEnum.ON_SUBMIT);
		if (taskIncludedAtStage) {
			GosAdaptor openGateArm = (GosAdaptor) Roastery.getBean("openGateArm");
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), inStageId, inTvdtls, null);
			tvTran.setSendToTrouble(inSendToTrouble);
			openGateArm.execute(tvTran);
		}
	}

	@Override
	public void executeNotifyLaneSelection(Console inConsole, GateLane inLane) throws BizViolation {
		if (inLane == null) {
			return;
		}
		TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(inLane.getLaneCarrierVisit());
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls.getTvdtlsGate(), tvdtls.getTvdtlsNextStageId(), tvdtls, null);
		dao.setGateConsole(inConsole);
		dao.setLane(inLane);

		GosAdaptor notifyLaneSelection = (GosAdaptor) Roastery.getBean("notifyLaneSelection");
		notifyLaneSelection.execute(dao);
	}

	@Override
	public Map<Long, String> executeAssignScannedContainerNbrsToAppointments(TruckVisitDetails inTvdtls, List inApptNbrs, ScanSet inScanSet) throws BizViolation {
		Map<Long, String> appointmentScanMap = new HashMap<Long, String>();
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), inTvdtls.getTvdtlsNextStageId(), inTvdtls, null);
		dao.setApptNbrs(inApptNbrs);
		dao.setScanSetKey(inScanSet != null ? inScanSet.getScanSetId() : null);
		// The adaptor reads this flag as the string "FALSE", not a boolean.
		dao.put("matchRandomlyForUnmatchedCtrs", "FALSE");

		BaseGateTaskAdaptor assignScannedContainerNbrsToAppointments = (BaseGateTaskAdaptor) Roastery.getBean("assignScannedContainerNbrsToAppointments");
		assignScannedContainerNbrsToAppointments.execute(dao);
		// The result is whatever map the adaptor leaves on the holder, replacing the empty map
		// created above.
		appointmentScanMap = dao.getAppointmentScanMap();

		return appointmentScanMap;
	}

	private void setFieldChangeIfNull(FieldChanges inChanges, MetafieldId inFieldId, Object inValue) {
		FieldChange change = inChanges.getFieldChange(inFieldId);
		// An existing change with a non-null new value wins over inValue. Only a missing change,
		// or one whose new value is null, is overwritten.
		if (change == null || change.getNewValue() == null) {
			inChanges.setFieldChange(inFieldId, inValue);
		}
	}

	private Object getFieldChangeValue(FieldChanges inChanges, MetafieldId inFieldId) {
		// Null comes back for null changes, an absent field, or a field explicitly changed to
		// null, and callers cannot tell these apart.
		Object value = null;
		if (inChanges != null && inChanges.hasFieldChange(inFieldId)) {
			value = inChanges.getFieldChange(inFieldId).getNewValue();
		}
		return value;
	}

	private LaneManager getLaneManager() {
		return (LaneManager) Roastery.getBean("laneManager");
	}

	protected UnitManager getUnitManager() {
		return (UnitManager) Roastery.getBean("unitManager");
	}

	protected EventManager getEventManager() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	private void adviseUnit(TransactionAndVisitHolder inDao) {
		// Every error is collected into the message collector rather than thrown, so the caller
		// continues after a failed advise.
		try {
			IEcHandler ec = XpsAdaptor.getEcHandler(inDao.getTran());
			Yard yrd = inDao.getGate().getDefaultYard();
			Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inDao);
			ec.adviseUnit(adviseUnitMsg, yrd);
		} catch (BizViolation bve) {
			RoadBizUtil.appendExceptionChain(bve);
		} catch (BizFailure bfe) {
			// Good enough messages for XPS failures
			if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR, null);
			} else {
				RoadBizUtil.appendExceptionChain(bfe);
			}
		}
	}

	private RectifyParms prepareRectifyParms() {
		/*
		 * Prepare RectifyParms for rectifying UFV transit state. UFV transit
		 * state will be S20_INBOUND and UFV position will be a truck position; EVENT recorded
		 * will be UNIT_BRING_TO_COMMUNITY
		 */
		CarrierVisit cv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		// The position is on the generic truck visit of the thread complex, with empty slot
		// values. This matches the inbound transit state set below.
		final LocPosition pos = LocPosition.createTruckPosition(cv, "", "");
		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
		parms.setIbCv(cv); // bring into truck visit
		parms.setPosition(pos);
		parms.setEventToRecord(EventEnum.UNIT_BRING_TO_COMMUNITY);
		return parms;
	}

	/**
	 * Purge payload units or rectify UFV
	 *
	 * @param inUnitManager
	 * @param inTruckTransaction
	 * @param inTranUnit
	 * @param inParms
	 *
	 * @throws BizViolation
	 */
	private void payloadUnitsToPurgeOrRectify(UnitManager inUnitManager, TruckTransaction inTruckTransaction, Unit inTranUnit, RectifyParms inParms) throws BizViolation {
		Collection<Unit> payloadUnits = null;
		if (inTranUnit.getUnitHasPayloadEquipment()) {
			payloadUnits = inTranUnit.getPayloadUnits();
		}

		if (payloadUnits != null && !payloadUnits.isEmpty()) {
			Iterator<Unit> payloadUnitsItr = payloadUnits.iterator();
			while (payloadUnitsItr.hasNext()) {
				Unit payloadUnit = (Unit) payloadUnitsItr.next();
				// Payload units created by this transaction are purged outright. Pre-existing ones
				// have their active visit rectified with inParms instead, so their history is
				// kept.
				if (inTruckTransaction.wasUnitCreatedInTransaction(payloadUnit)) {
					inUnitManager.purgeUnit(payloadUnit);
				} else {
					inUnitManager.rectifyUfv(payloadUnit.getActiveUfvNowActiveInAnyUnit(), inParms);
				}
			}
		}

		// And finally the chassis
		// Try to get the chassis from the transaction; else, look it up.
		// getTranActiveChassis() will return the equipment on the transaction (so if it was swapped out and not back again,
		// we'll start with that).
		Unit chsUnit = getTranActiveChassis(inTruckTransaction, inTranUnit);
		// Falls back to an advised-unit lookup by the transaction unit's equipment and category
		// only when the transaction holds no active chassis.
		if (chsUnit == null && inTranUnit.getUnitEquipment() != null) {
			chsUnit = getUnitFinder().findAdvisedUnitByLandModes(ContextHelper.getThreadComplex(), inTranUnit.getUnitEquipment(), inTruckTransaction.getTranUnitCategory());
		}

		// No purging of chassis which are not created by road
		// If there's a chassis associated and road created the unit( internally chassis is UFV as well so should not gets there for NON road equipment)
		// then purge it.
		if (chsUnit != null && (inTruckTransaction.wasUnitCreatedInTransaction(chsUnit) && chsUnit.isChassis())) {
			inUnitManager.purgeUnit(chsUnit);
		}
	}

	/**
	 * Verify if the unit be purged or not.
	 * Purge is not allowed in case of break bulk cargo lots (CVCY Unit revisit)
	 *
	 * @param inUnit
	 * @param inTransactionCargoLots
	 *
	 * @return verify result
	 */
	private boolean verifyUnitPurge(Unit inUnit, @Nullable List<TruckTransactionCargoLot> inTransactionCargoLots) {
		// Units that are not break bulk, or have a null or empty lot list, are always allowed to
		// be purged. The same holds when every lot's quantity equals its goods unit's quantity.
		if (inUnit.isBreakBulk() && (inTransactionCargoLots != null && !(inTransactionCargoLots.isEmpty()))) {
			for (TruckTransactionCargoLot tranLot : inTransactionCargoLots) {
				CargoLot lot = tranLot.getTrancargolotCargoLot();
				if (lot != null) {
					GoodsBase lotGoods = lot.getLotGoods();
					if (lotGoods != null) {
						Unit gdsUnit = lotGoods.getGdsUnit();
						if (gdsUnit != null) {
							// this is a CV of single tran
							if (!tranLot.getTrancargolotQuantity().equals(gdsUnit.getUnitCargoQuantity())) {
								// Subtracts the lot quantity from the goods unit before deciding.
								// For example, a lot of 5 against a unit holding 20 leaves the
								// unit at 15. This happens only at the first lot whose quantity
								// differs from the unit's cargo quantity; later lots are not
								// visited.
								gdsUnit.updateUnitCargoQuantity(-tranLot.getTrancargolotQuantity());
								// The purge decision follows the visit state of inUnit, not the
								// goods unit just updated. A retired inUnit may still be purged;
								// any other state blocks the purge.
								if (UnitVisitStateEnum.RETIRED.equals(inUnit.getUnitVisitState())) {
									return true;
								} else {
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * List of transaction cargo lots in sorted order
	 *
	 * @param inTruckTransaction
	 *
	 * @return a list of sorted transaction cargo lots
	 */
	private List<TruckTransactionCargoLot> getTransactionCargoLots(TruckTransaction inTruckTransaction) {
		return RoadManagerUtil.getSortedTranLots(inTruckTransaction.getTranGkey());
	}

	protected UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}
}
