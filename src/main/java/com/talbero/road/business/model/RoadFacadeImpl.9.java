package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;

/**
 * Session facade for gate administration requests and for matching gate scans to truck
 * transactions.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants,
        GateApiConstants {

	/**
	 * Only delivery transactions that are not started or are in progress are checked. A
	 * transaction is mismatched when no equipment was assigned at ingate, or when its assigned
	 * container or chassis is not among the scanned ids.
	 */
	private Set<TruckTransaction> findMismatchedTransactions(TruckVisitDetails inTvdtls, ScanSet inScanSet) throws BizViolation {
		Set<TruckTransaction> mismatchedTrans = new HashSet<TruckTransaction>();
		Set<String> scannedEquipment = new HashSet<String>();
		Set<String> expectedEquipment = new HashSet<String>();
		boolean ctrsNotAssignedAtIngate = false;
		boolean ctrsAtIngateCtrsAtOutgateMismatch = false;
		boolean suppressWarning = false;
		scannedEquipment.addAll(extractScannedChassisNumbers(inScanSet));
		scannedEquipment.addAll(extractScannedContainerNumbers(inScanSet));

		for (TruckTransaction tran : inTvdtls.getTransactionsNotStartedOrInProgress()) {
			if ((tran.isDelivery())) {
				String eqNbr = null;
				String chsEqNbr = null;
				if (tran.isCtrDelivery()) {
					eqNbr = tran.getTranCtrNbrAssigned();
					chsEqNbr = tran.getTranChsNbr();
				} else if (tran.isBareChsDelivery()) {
					eqNbr = tran.getTranChsNbrAssigned();
				}

				if (eqNbr == null) {
					// collect the mismatched equipments only if a container is not assigned at ingate
					// rather mismatched containers should be collected for the mismatch scenario
					mismatchedTrans.add(tran);
					// Each mismatched transaction overwrites this flag, so the last mismatched
					// delivery's subtype alone decides whether the warning below is suppressed.
					suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
					ctrsNotAssignedAtIngate = true;
				} else if (!isEquipmentScanned(scannedEquipment, eqNbr)) {
					expectedEquipment.add(eqNbr);
					mismatchedTrans.add(tran);
					suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
					ctrsAtIngateCtrsAtOutgateMismatch = true;
					// A chassis that was scanned is still counted as expected, so the warning does
					// not report it as different equipment.
					if (isEquipmentScanned(scannedEquipment, chsEqNbr)) {
						expectedEquipment.add(chsEqNbr);
					}
				} else {
					// scenario for chassis mismatch
					if ((chsEqNbr != null) && (!isEquipmentScanned(scannedEquipment, chsEqNbr))) {
						expectedEquipment.add(chsEqNbr);
						expectedEquipment.add(eqNbr);
						mismatchedTrans.add(tran);
						suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
						ctrsAtIngateCtrsAtOutgateMismatch = true;
					} else {
						expectedEquipment.add(eqNbr);
						if (chsEqNbr != null) {
							expectedEquipment.add(chsEqNbr);
						}
					}
				}
			}
		}
		// The warning lists scanned equipment that no delivery expects. With scans {C1, H1, C9}
		// and expected {C1, H1}, the warning names C9. If nothing was expected, no warning is
		// raised at all.
		if (!expectedEquipment.isEmpty()) {
			scannedEquipment.removeAll(expectedEquipment);
			// When every mismatch is an unassigned container, leftover scans are normal rather
			// than wrong equipment, so they are dropped and no warning is raised.
			if (!scannedEquipment.isEmpty() &&
					ctrsNotAssignedAtIngate &&
					!ctrsAtIngateCtrsAtOutgateMismatch) {
				//clear the scanned equipments if only the mismatch is for containers not assigned
				//and not because of mismatch
				scannedEquipment.clear();
			}
			if (!scannedEquipment.isEmpty() && !suppressWarning) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING,
						RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED, null, new Object[]{scannedEquipment});
			}
		}
		return mismatchedTrans;
	}

	/**
	 * Reads the suppress setting as XML. Suppression needs a root attribute suppress="true" and a
	 * child whose trimmed text equals the subtype key, ignoring case. An empty setting means no
	 * suppression. Unparsable XML raises VALIDATION__INVALID_XML.
	 */
	private boolean getConfigSettingValuesforSuppressWarning(TranSubTypeEnum inTranSubType) throws BizViolation {
		boolean doSuppressWarningInXML = false;
		UserContext uc = ContextHelper.getThreadUserContext();
		String xmlStringDoc = RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING.getSetting(uc);
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the setting's XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (!xmlStringDoc.isEmpty()) {
			org.jdom.Document xmlStrDoc = null;
			try {
				xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
				Element configRoot = xmlStrDoc.getRootElement();
				String suppressAttributeValue = configRoot.getAttributeValue("suppress");
				// A missing attribute gives Boolean.valueOf(null), which is false.
				if (Boolean.valueOf(suppressAttributeValue)) {
					List<Element> children = configRoot.getChildren();
					for (Element child : children) {
						if ((StringUtils.isNotEmpty(child.getValue()) &&
								inTranSubType.getKey().toUpperCase().equals(child.getValue().trim().toUpperCase())) &&
								Boolean.valueOf(suppressAttributeValue)) {
							doSuppressWarningInXML = true;
							break;
						}
					}
				}
			} catch (JDOMException e) {
				throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__INVALID_XML, null, e);
			} catch (IOException e) {
				throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__INVALID_XML, null, e);
			}
		}
		return doSuppressWarningInXML;
	}

	//check if the equipment number has been scanned from the driver entered equipment numbers
	private boolean isEquipmentScanned(Set<String> inScannedEquipments, String inEqNbr) {
		// A null number never counts as scanned, because the extractors add only non-empty ids.
		return !inScannedEquipments.isEmpty() && inScannedEquipments.contains(inEqNbr);
	}

	/**
	 * Empty container ids are skipped. Duplicate scans collapse into one entry in the set.
	 */
	private Set<String> extractScannedContainerNumbers(ScanSet inScan) throws BizViolation {
		final Set<String> scannedCtrs = new HashSet<String>();
		ScanContainerIterator ctrIterator = new ScanContainerIterator(inScan) {
			@Override
			protected void handle(ScanContainer inScanContainer, ScanChassis inScanChassis)
					throws BizViolation {
				String ctrId = inScanContainer.getScanctrId();
				if (StringUtils.isNotEmpty(ctrId)) {
					scannedCtrs.add(ctrId);
				}
			}
		};
		ctrIterator.iterate();
		return scannedCtrs;
	}

	/**
	 * Empty chassis ids are skipped. Duplicate scans collapse into one entry in the set.
	 */
	private Set<String> extractScannedChassisNumbers(ScanSet inScan) throws BizViolation {
		final Set<String> scannedEquipment = new HashSet<String>();
		ScanChassisIterator chsIterator = new ScanChassisIterator(inScan) {
			@Override
			protected void handle(ScanChassis inScanChassis) throws BizViolation {
				String chsId = inScanChassis.getScanchsId();
				if (StringUtils.isNotEmpty(chsId)) {
					scannedEquipment.add(chsId);
				}
			}
		};
		chsIterator.iterate();
		return scannedEquipment;
	}

	/**
	 * A scan counts as invalid if any field value is exactly the literal "#ERROR". A null value
	 * object counts as valid.
	 */
	private boolean isScanValid(ValueObject inTvdtlsVao) {
		// NOT SURE HOW TO ASSESS SCAN "CERTAINTY" BUT ATTEMPT TO DO THAT
		// HERE BY BLINDLY LOOKING FOR LITERAL STRING "#ERROR" ...
		if (inTvdtlsVao != null) {
			for (int i = 0; i < inTvdtlsVao.getFieldCount(); i++) {
				if ("#ERROR".equals(inTvdtlsVao.getFieldValue(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first INCOMPLETE transaction carrying this chassis number, or null. With several
	 * matches, which one is returned depends on the set's iteration order.
	 */
	private TruckTransaction findIncompleteTransactionByChsNbr(TruckVisitDetails inTvdtls, String inChsNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			if (inChsNbr.equals(tran.getTranChsNbr()) && TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus())) {
				result = tran;
				break;
			}
		}
		return result;
	}

	private TruckTransaction findMatchingTransactionByChsNbr(TruckVisitDetails inTvdtls, String inChsNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			// The chassis entity's full id is preferred over the entered chassis number when
			// comparing.
			String tranChsNbr = tran.getTranChassis() != null ? tran.getTranChassis().getEqIdFull() : tran.getTranChsNbr();
			if ((inChsNbr.equals(tranChsNbr) || inChsNbr.equals(tran.getTranChsNbrAssigned()))
					&& tran.isBareChassis()) {
				TranStatusEnum tranStatus = tran.getTranStatus();

				// IF WE ARE APPENDING MORE CHASSIS SCANS, WE NEED TO
				// STEP OVER "COMPLETE" TRANSACTIONS:
				if (TranStatusEnum.OK.equals(tranStatus) || TranStatusEnum.INCOMPLETE.equals(tranStatus)
						|| TranStatusEnum.TROUBLE.equals(tranStatus)) {
					result = tran;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the chassis lookup, COMPLETE transactions also match here, so the caller can detect
	 * them and redirect.
	 */
	private TruckTransaction findMatchingTransactionByCtrNbr(TruckVisitDetails inTvdtls, String inCtrNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			if (inCtrNbr.equals(tran.getTranCtrNbr()) || inCtrNbr.equals(tran.getTranCtrNbrAssigned())) {
				TranStatusEnum tranStatus = tran.getTranStatus();

				if (TranStatusEnum.OK.equals(tranStatus) || TranStatusEnum.INCOMPLETE.equals(tranStatus)
						|| TranStatusEnum.TROUBLE.equals(tranStatus) || TranStatusEnum.COMPLETE.equals(tranStatus)) {
					result = tran;
					break;
				}
			}
		}
		return result;
	}

	private TruckTransaction createSkeletonTransactionForChassis(TruckVisitDetails inTvdtls, ScanChassis inScanChs,
																 Set<TruckTransaction> inMismatchedTransactions) {
		TruckTransaction tran = null;
		String chsNbr = inScanChs.getScanchsId();
		if (null != chsNbr) {
			tran = findMatchingTransactionByChsNbr(inTvdtls, chsNbr);
			// With more than one mismatched transaction, it is not clear which one to reuse. Only
			// the existing match is returned, and it may be null.
			if (inMismatchedTransactions.size() > 1) {
				//return the tran that is found from the existing transactions
				return tran;
			}
		}
		final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTvdtls.getTvdtlsGate().getGateId());
		List<String> subTypes = config.getTranTypesStartingAtStage(inTvdtls.getTvdtlsNextStageId());

		if (null == subTypes || subTypes.isEmpty()) {
			// no transaction types start at the next stage: reuse a mismatched transaction
			if (!inMismatchedTransactions.isEmpty() && (tran == null || canOverrideEquipmentNumber(inMismatchedTransactions, tran, chsNbr))) {
				tran = inMismatchedTransactions.iterator().next();
				tran.setTranChsNbr(chsNbr);    // setting the chassis number from ScanChassis
			}
			if (tran == null) {
				return tran;
			}
		}
		// tran may still be null here when transaction types start at the next stage.
		tran = TruckTransaction.createOrUpdateChassisTransactionFromScan(tran, inScanChs);

		Set<TruckTransaction> transactions = inTvdtls.getTvdtlsTruckTrans();
		// A transaction is attached to the visit only if it is not already in the visit's set, so
		// it is never added twice.
		if (null != tran && (transactions.isEmpty() || !(transactions.contains(tran)))) {
			tran.setTranTruckVisit(inTvdtls);
			transactions.add(tran);
		}
		return tran;
	}

	@Nullable
	private TruckTransaction createSkeletonTransactionForContainer(TruckVisitDetails inTvdtls, ScanContainer inScanCtr,
																   Set<TruckTransaction> inMismatchedTransactions,
																   ScanChassis inScanChassis, Map<Long, String> inAppointmentScanMap) {
		TruckTransaction tran = null;
		String ctrNbr = inScanCtr.getScanctrId();
		if (null != ctrNbr) {
			tran = findMatchingTransactionByCtrNbr(inTvdtls, ctrNbr);
			// As for chassis, no mismatched transaction is reused when there are several. A found
			// transaction is still refreshed from the scan and appointment map.
			if (inMismatchedTransactions.size() > 1) {
				//return the tran that is found from the existing transactions
				if (tran != null) {
					//Update the transaction from the scanned container and the appointment scan map
					TruckTransaction.updateTransactionfromAppointment(tran, inScanCtr, inAppointmentScanMap);
				}
				return tran;
			}
		}
		final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTvdtls.getTvdtlsGate().getGateId());
		List<String> subTypes = config.getTranTypesStartingAtStage(inTvdtls.getTvdtlsNextStageId());

		if (null == subTypes || subTypes.isEmpty()) {
			// no transaction types start at the next stage: reuse a mismatched transaction
			if (!inMismatchedTransactions.isEmpty() && (tran == null || canOverrideEquipmentNumber(inMismatchedTransactions, tran, ctrNbr))) {
				tran = inMismatchedTransactions.iterator().next();
				tran.setTranCtrNbr(ctrNbr);    // setting the container number from ScanContainer
			}

			// With no transaction found, return null unless the scan set's truck id is "#ERROR".
			// In that case execution falls through and the create/update call gets a null
			// transaction.
			if (((tran == null) && ((inScanCtr.getScanctrScanSet() == null) ||
					!"#ERROR".equalsIgnoreCase(inScanCtr.getScanctrScanSet().getScanTruckId())))) {
				return tran;
			}
		}
		// Tran is complete then take any other tran
		if (tran != null && (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()))) {
			return inMismatchedTransactions.iterator().next();
		}
		tran = TruckTransaction.createOrUpdateContainerTransactionFromScan(tran, inScanCtr, inScanChassis,
				inAppointmentScanMap);

		Set<TruckTransaction> transactions = inTvdtls.getTvdtlsTruckTrans();
		if (null != tran && (transactions.isEmpty() || !(transactions.contains(tran)))) {
			tran.setTranTruckVisit(inTvdtls);
			transactions.add(tran);
		}
		return tran;
	}

	/**
	 * Overriding requires a non-blank number, exactly one mismatched transaction, and that
	 * transaction being the one found.
	 */
	private boolean canOverrideEquipmentNumber(Set<TruckTransaction> inMismatchedTransactions, TruckTransaction inTran, String inEqNbr) {
		return StringUtils.isNotBlank(inEqNbr) && (inMismatchedTransactions.size() == 1) &&
				inMismatchedTransactions.contains(inTran);
	}

	@Override
	public void deleteGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		RoadFinder roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		Long gateGkey = (Long) inRequest.getParameterValue(RoadField.GATE_GKEY.toString());
		Gate gate = (Gate) _hibernateApi.load(Gate.class, gateGkey);
		ArgoUtils.carefulDelete(gate);
	}

	@Override
	public void deleteGateAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		RoadFinder roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		Long apptGkey = (Long) inRequest.getParameterValue(RoadApptsField.GAPPT_GKEY.toString());
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// When appointment time is not tied to truck visit attach, the appointment number and date
		// are marked "DELETED" before the row is deleted.
		if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
			appMgr.updateApptNbrAndDate(apptGkey, null, false, "DELETED");
		}
		GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, apptGkey);
		ArgoUtils.carefulDelete(gappt);
	}

	@Override
	public void deleteGateExchangeArea(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long gateExchangeAreaGkey = (Long) inRequest.getParameterValue(RoadField.GATEXCHAREA_GKEY.toString());
		GateExchangeArea gateExchArea = (GateExchangeArea) _hibernateApi.load(GateExchangeArea.class, gateExchangeAreaGkey);
		if (gateExchArea != null) {
			String gateExchangeAreaId = gateExchArea.getGatexchareaXcharea().getXchareaId();
			// Transactions in OK, TROUBLE or INCOMPLETE status block the delete. They are matched
			// by exchange area id string.
			TranStatusEnum activeTranStatuses[] = {TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE};
			DomainQuery qryActiveTransForXa = QueryUtils.createDomainQuery("TruckTransaction")
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_EXCHANGE_AREA_ID, gateExchangeAreaId))
					.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, activeTranStatuses));
			List activeTransForXaList = _hibernateApi.findEntitiesByDomainQuery(qryActiveTransForXa);
			if (!activeTransForXaList.isEmpty()) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CAN_NOT_DELETE_EXCHANGE_AREA_ASSIGNED_TO_TRANS_VISIT, null,
						gateExchangeAreaId, null);
			}

			// Visits block only in OK or TROUBLE status. They are matched by gkey as either their
			// current or next exchange area.
			TranStatusEnum activeVisitStatuses[] = {TranStatusEnum.OK, TranStatusEnum.TROUBLE};
			Junction tvisitExchangeArea = PredicateFactoryBase.disjunction()
					.add(PredicateFactory.eq(RoadField.TVDTLS_EXCHANGE_AREA_DEPRECATED, gateExchArea.getGatexchareaGkey()))
					.add(PredicateFactory.eq(RoadField.TVDTLS_NEXT_EXCHANGE_AREA, gateExchArea.getGatexchareaGkey()));
			DomainQuery qryActiveTVisitsForXa = QueryUtils.createDomainQuery("TruckVisitDetails")
					.addDqPredicate(tvisitExchangeArea)
					.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, activeVisitStatuses));
			List activeTvsForXaList = _hibernateApi.findEntitiesByDomainQuery(qryActiveTVisitsForXa);
			if (!activeTvsForXaList.isEmpty()) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CAN_NOT_DELETE_EXCHANGE_AREA_ASSIGNED_TO_TRANS_VISIT, null,
						gateExchangeAreaId, null);
			}
		}
		ArgoUtils.carefulDelete(gateExchArea);
	}

	@Override
	public void deleteGateConfigStage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The parameter must hold an array of stage gkeys.
		Serializable[] stageGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
		GateConfigStage.deleteGateStage(stageGkeys);
	}

	@Override
	public void deleteGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] configGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.GATE_CONFIG_GKEY.getFieldId());
		GateConfiguration.deleteGateConfiguration(configGkeys);
	}

	@Override
	public void deleteGateStageTranType(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.TYPE_GKEY.getFieldId());
		GateStageTranType.deleteTransactionTypes(tranGkeys);
	}

	@Override
	public void getConsoles(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// get a list of all the consoles; form and populate queryResult
		List consoles = Console.getAllConsoles();
		Iterator itr = consoles.iterator();
		ArrayList vaoList = new ArrayList();

		while (itr.hasNext()) {
			Console console = (Console) itr.next();
			vaoList.add(console.getValueObject());
		}

		QueryResult queryResult = new QueryResultImpl(vaoList);
		inOutResponse.setQueryResult(queryResult);
	}

	@Override
	public void getTruckVisits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Only the first CRUD operation of the request is read. Its primary keys select the truck
		// visits returned.
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();

		List<ValueObject> vaoList = new ArrayList<ValueObject>();
		for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByGkey((Serializable[]) crud.getPrimaryKeys())) {
			vaoList.add(tvdtls.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaoList));

	}
}
