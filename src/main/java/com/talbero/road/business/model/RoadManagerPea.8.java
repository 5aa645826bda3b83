package com.talbero.road.business.model;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.api.RoadStatsManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.configuration.GateConfigurationValidator;
import com.talbero.road.business.configuration.GateConfigurationValidatorContext;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class RoadManagerPea extends BaseSessionPea

		implements
			RoadManager,
			GateConfigurationConstants,
			GateConfigurationTemplateConstants,
			GateApiConstants,
			IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	private void notifyResumeIfAllTranDone(TruckTransaction inTruckTransaction)
			throws BizViolation {
		TruckVisitDetails tvdtls = inTruckTransaction.getTranTruckVisit();
		if (tvdtls != null) {

			Iterator it = tvdtls.getTvdtlsTruckTrans().iterator();
			boolean allTranDone = true;
			while (it.hasNext()) {
				TruckTransaction tran = (TruckTransaction) it.next();
				TranStatusEnum tranStatusEnum = tran.getTranStatus();
				// The visit counts as done only when every transaction, including this one, is
				// COMPLETE, CANCEL or CLOSED. One open transaction suppresses the notification.
				if (!TranStatusEnum.COMPLETE.equals(tranStatusEnum) &&
						!TranStatusEnum.CANCEL.equals(tranStatusEnum) &&
						!TranStatusEnum.CLOSED.equals(tranStatusEnum)) {
					allTranDone = false;
					break;
				}
			}

			if (allTranDone) {
				// The stage passed on is this transaction's next stage.
				TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls
						.getTvdtlsGate(), inTruckTransaction.getTranNextStageId(), tvdtls,
						inTruckTransaction);
				BaseGateTaskAdaptor.getAdaptor("notifyResumeOnSuccess").execute(dao);
			}

		}
	}


	private void updateDeliveryOrderItemForCancelTransaction(CargoServiceOrder inDeliveryOrder,
															 CargoServiceOrderItem inDeliveryOrderItem,
															 Double inDelieverOrderItemQty,
															 Double inItemQuantityMoved) {

		Double totalQtyMoved = RoadManagerUtil.getTotalItemQuantityMoved(inDeliveryOrder.getSrvoGkey(),
				inDeliveryOrderItem.getCrgsoiGkey());
		// The item goes back to NEW when this cancelled move accounted for the whole item
		// quantity, or when nothing has been moved in total. Otherwise it stays INPROGRESS. For
		// example, item 10 and moved 10 gives NEW, while item 10, moved 4 and total 6 gives
		// INPROGRESS. totalQtyMoved must not be null because it is unboxed for the comparison.
		if (inDelieverOrderItemQty.equals(inItemQuantityMoved) || totalQtyMoved == 0) {
			inDeliveryOrderItem.setFieldValue(OrdersField.CRGSOI_STATUS, ServiceOrderStatusEnum.NEW);
		} else {
			inDeliveryOrderItem.setFieldValue(OrdersField.CRGSOI_STATUS,
					ServiceOrderStatusEnum.INPROGRESS);
		}
	}


	private void updateDeliveryOrderForCancelTransaction(CargoServiceOrder inDeliveryOrder) {

		Set<CargoServiceOrderItem> delieveryOrderItems = inDeliveryOrder.getCrgsoItems();

		boolean isAllNew = true;

		for (CargoServiceOrderItem delieveryOrderItem : delieveryOrderItems) {
			if (!ServiceOrderStatusEnum.NEW.equals(delieveryOrderItem.getCrgsoiStatus())) {
				isAllNew = false;
				break;
			}
		}

		// The order is NEW only when every item is NEW, and an order with no items also becomes
		// NEW. Update the item statuses before calling this.
		if (isAllNew)
			inDeliveryOrder.setFieldValue(OrdersField.SRVO_STATUS, ServiceOrderStatusEnum.NEW);
		else
			inDeliveryOrder.setFieldValue(OrdersField.SRVO_STATUS,
					ServiceOrderStatusEnum.INPROGRESS);
	}



	private Unit getTranActiveChassis(TruckTransaction inTruckTransaction, Unit inUnit) {
		Chassis chs = inTruckTransaction.getTranChassis();
		Unit chsUnit = inUnit.getCarriageUnit();

		// The transaction's own chassis wins over the unit's carriage unit. Either one is
		// re-resolved to the active unit in the thread complex, and the result is null when
		// neither is set. inUnit must not be null.
		if (chs != null) {
			chsUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), chs);
		} else if (chsUnit != null) {
			chsUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(),
					chsUnit.getUnitEquipment());
		}

		return chsUnit;
	}



	private void purgeCargoLotUnit(TruckTransaction inTransaction, Unit inUnit,
								   List<Unit> inBreakBulkUnitList) {

		if (!inBreakBulkUnitList.isEmpty() && inUnit != null) {
			for (Unit bbkUnit : inBreakBulkUnitList) {
				String bbkUnitId = bbkUnit.getUnitId();
				// For RB every breakbulk unit except inUnit loses its cues and is purged. For DB
				// only the unit matching inUnit is purged, and its cues are kept. Nothing happens
				// when the list is empty or inUnit is null.
				if (TranSubTypeEnum.RB.equals(inTransaction.getTranSubType()))
					if (!bbkUnitId.equals(inUnit.getUnitId())) {
						getEventManager().purgeCues(bbkUnit);
						getUnitManager().purgeBreakbulkUnit(bbkUnit);
					}
				if (TranSubTypeEnum.DB.equals(inTransaction.getTranSubType())) {
					if (bbkUnitId.equals(inUnit.getUnitId())) {
						getUnitManager().purgeBreakbulkUnit(bbkUnit);
					}
				}
			}
		}
	}

	@Override
	public void updateTruckVisitForCancelTransactionWithSetting(TruckTransaction inTruckTransaction) {
		TruckVisitDetails truckVisitDetails = inTruckTransaction.getTranTruckVisit();
		if (RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
			// With no active transactions left, the whole visit is cancelled. Its appointment is
			// revived, its chassis trip count is decremented and the truck is removed from every
			// lane its carrier visit occupies.
			if (truckVisitDetails.getActiveTransactionCount() == 0) {
				truckVisitDetails.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);

				truckVisitDetails.reviveTvApptIfUsed();

				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.decrementChassisTripCount(truckVisitDetails);
				for (Lane lane : Lane
						.findAllLanesByOccupyingCarrier(truckVisitDetails.getCvdCv(), null)) {
					getLaneManager().clearTruckInLane(lane, truckVisitDetails);
				}
			} else if (!truckVisitDetails.hasPendingTransaction()) {
               CarrierVisitPhaseEnum tvVisitPhase = truckVisitDetails.getCvdCv().getCvVisitPhase();
               // A visit that is already CLOSED is not moved to DEPARTED.
               if (!CarrierVisitPhaseEnum.CLOSED.equals(tvVisitPhase)) {
                   truckVisitDetails.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
               }
				truckVisitDetails.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
				truckVisitDetails.setTvdtlsNextStageId(null);
				truckVisitDetails.setTvdtlsExitedYard(new Date(TimeUtils.getCurrentTimeMillis()));

				// A failure to record stage statistics is swallowed so that it cannot stop the
				// visit from completing.
				try {
					Gate gate = truckVisitDetails.getTvdtlsGate();
					if (gate != null) {
						RoadStatsManager statsManager = (RoadStatsManager) Roastery.getBean(
								"roadStatsManager");
						statsManager.recordStageEnd(gate.getGateId(),
								inTruckTransaction.getTranNextStageId(),
								truckVisitDetails.getCvdGkey());
					}
				} catch (BizViolation bvFromStats) {
					//ignored
				}
			}
		}

		// The exchange lane is cleared whether or not the auto-cancel setting is on, so
		// truckVisitDetails must never be null here.
		getLaneManager()
				.clearTruckInLane(inTruckTransaction.getTranExchangeLane(), truckVisitDetails);
	}



	/**
	 * Clears any references to the given array of bins (abnGkeys)
	 * from Truck Transaction and Truck Visit tables.
	 *
	 * @param inAbnGkeys - Array of bin's gkeys
	 */
	@Override
	public void clearTTReferencesForBin(@NotNull Serializable[] inAbnGkeys) {

		// inAbnGkeys must hold at least one gkey, since its first element is logged before the
		// quota step.
		MetafieldId tranCtrPositionBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TRAN_CTR_POSITION, RoadField.POS_BIN);
		MetafieldId tranChsPositionBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TRAN_CHS_POSITION, RoadField.POS_BIN);
		MetafieldId visitDetailsPosBin = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.TVDTLS_POSITION, RoadField.POS_BIN);

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.in(tranCtrPositionBin, inAbnGkeys))
						.add(PredicateFactory.in(tranChsPositionBin, inAbnGkeys)));
		LOGGER.debug("Truck transaction query :" + dq);
		Serializable[] truckTransactionGkeys = HibernateApi.getInstance()
				.findPrimaryKeysByDomainQuery(dq);

		FieldChanges fieldChanges = new FieldChanges();
		// Both bins are cleared on every matched transaction, even when only the container bin or
		// only the chassis bin pointed at one of the given bins.
		fieldChanges.setFieldChange(tranCtrPositionBin, null);
		fieldChanges.setFieldChange(tranChsPositionBin, null);

		LOGGER.debug("Truck transactions : " + Arrays.asList(truckTransactionGkeys));
		if (truckTransactionGkeys.length > 0) {
			HibernateApi.getInstance()
					.batchUpdate("TruckTransaction", truckTransactionGkeys, fieldChanges);
		}
		/*
		**Remove the assigned bin from the TVDTLS
		*/

		dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.in(visitDetailsPosBin, inAbnGkeys));

		LOGGER.debug("Truck visit details query :" + dq);

		FieldChanges tvFieldChanges = new FieldChanges();
		tvFieldChanges.setFieldChange(visitDetailsPosBin, null);

		Serializable[] truckVisitGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		if (truckVisitGkeys.length > 0) {
			HibernateApi.getInstance()
					.batchUpdate("TruckVisitDetails", truckVisitGkeys, tvFieldChanges);
		}
		/*
		** Remove the gate appointment yard block quotas of a single given bin
		*/

		LOGGER.debug("Clear Road Apt : " + inAbnGkeys[0]);
		// Yard block quotas are removed only when exactly one bin is passed. With several bins,
		// their quotas are left in place.
		if (inAbnGkeys.length == 1)
			deleteGateAptYardBlockQuota(inAbnGkeys[0]);
	}

	private void deleteGateAptYardBlockQuota(Serializable inAbnGkey) {

		// Every appointment quota on this yard block is deleted.
		DomainQuery dq = QueryUtils.createDomainQuery("GateApptYardBlockQuota")
				.addDqPredicate(PredicateFactory
						.eq(RoadApptsField.GAPPTYBQ_YRD_BLOCK, inAbnGkey));

		Serializable[] yardBlockQuotaGkeys = HibernateApi.getInstance()
				.findPrimaryKeysByDomainQuery(dq);

		LOGGER.debug("Yard Block Quota :" + yardBlockQuotaGkeys);

		if (yardBlockQuotaGkeys.length > 0)
			HibernateApi.getInstance()
					.batchDelete("GateApptYardBlockQuota", yardBlockQuotaGkeys);

	}

	@Override
	public void closeTruckTransaction(TruckTransaction inTruckTransaction) throws BizViolation {
		inTruckTransaction.close();
	}

	private void departUnitsIfAllTransDone(TruckTransaction inTruckTransaction)
			throws BizViolation {
		TruckVisitDetails tvdtls = inTruckTransaction.getTranTruckVisit();
		if (tvdtls != null) {

			Iterator it = tvdtls.getTvdtlsTruckTrans().iterator();
			boolean allTranDone = true;
			while (it.hasNext()) {
				TruckTransaction tran = (TruckTransaction) it.next();
				TranStatusEnum tranStatusEnum = tran.getTranStatus();
				// This is the same done test as for the resume notification. Units depart only
				// once no transaction of the visit remains open.
				if (!TranStatusEnum.COMPLETE.equals(tranStatusEnum) &&
						!TranStatusEnum.CANCEL.equals(tranStatusEnum) &&
						!TranStatusEnum.CLOSED.equals(tranStatusEnum)) {
					allTranDone = false;
					break;
				}
			}

			if (allTranDone) {
				// If all the transactions related to the truck visit are done then
				// depart all the unit facility visit for the delivery transaction
				Iterator iter = tvdtls.getTvdtlsTruckTrans().iterator();

				while (iter.hasNext()) {
					TruckTransaction tran = (TruckTransaction) iter.next();

					// Only completed deliveries depart, and they depart onto the visit's next
					// visit, which is created if needed. Cancelled or closed deliveries keep their
					// facility visit.
					if (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()) && tran.isDelivery()) {
						UnitFacilityVisit ufvst = tran.getTranUfv();
						if (ufvst != null) {
							ufvst.depart(tvdtls.findOrCreateNextVisit());
						}
					}
				}

			}

		}

	}



	@Override
	public void clearReferencesToUnit(Unit inUnit) {

		LOGGER.warn("clearReferencesToUnit: Clearing all references to: " + inUnit);

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnit.getUnitGkey()));

		List tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		Iterator iterator = tranList.iterator();

		while (iterator.hasNext()) {
			TruckTransaction transaction = (TruckTransaction) iterator.next();

			// Damage and hazard references are cleared together with the unit. The changes are
			// made on the loaded entities rather than through a batch update.
			transaction.setTranUnit(null);
			transaction.setTranCtrDmg(null);
			transaction.setTranChsAccDamage(null);
			transaction.setTranCtrAccDamage(null);
			transaction.setTranChsDmg(null);

			if(transaction.getTranHaz() != null){
				transaction.setTranHaz(null);
			}
		}
	}



	/**
	 * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
	 * release number and line, without a container id.
	 *
	 * @param inReleaseNbr Release number to use to query for the document
	 * @param inLine       Line to scope to if possible
	 * @return the release document found, else null
	 */
	@Override
	@Nullable
	public IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine) {
		return findReleaseDocument(inReleaseNbr, inLine, null);
	}

	/**
	 * Finds an {@link com.talbero.argo.business.api.IReleaseDocument IReleaseDocument} for the given
	 * release number. The lookups are tried in this order until one finds a document:
	 * <p/>
	 * - a Group with the release number as id.
	 * - a BillofLading for the release number and inLine.
	 * - a Booking: if inLine is not provided, the first Booking with the release number;
	 * otherwise the Booking matching the release number and inLine.
	 * - if inLine is provided, an Import Delivery Order with the release number scoped to inLine.
	 * - if inLine and inCtrId are provided and the active unit of that container has a line operator
	 * other than inLine, a BillofLading, Booking or Import Delivery Order scoped to that line operator.
	 *
	 * @param inReleaseNbr Release number to use to query for the document
	 * @param inLine       Line to scope to if possible
	 * @param inCtrId      Container id whose unit's line operator is used as a further scope
	 * @return the release document found, else null
	 */
	@Override
	@Nullable
	public IReleaseDocument findReleaseDocument(String inReleaseNbr, ScopedBizUnit inLine,
			@Nullable String inCtrId) {

		Object retVal = null;
		// A null or empty release number skips every lookup and returns null.
		if (StringUtils.hasLength(inReleaseNbr)) {

			// Lookups run in a fixed order and stop at the first hit. A group id takes precedence
			// over any bill of lading, booking or delivery order with the same number.
			retVal = Group.findGroup(inReleaseNbr);

			if (retVal == null) {
				InventoryFacade inventory = (InventoryFacade) Roastery.getBean("inventoryFacade");
				try {
					retVal = inventory.findBillOfLading(inReleaseNbr, inLine, null);
				} catch (BizViolation bizViolation) {
					// Violations from a lookup are added to the exception chain and the search
					// goes on with the next document type.
					RoadBizUtil.appendExceptionChain(bizViolation);
				}
			}

			/*
					Check for Booking
				*/
			if (retVal == null) {
				if (inLine == null) {
					// Without a line, several bookings can share the number and the first one
					// returned is used.
					List bookings = Booking.findBookingsByNbr(inReleaseNbr);

					if (bookings != null && !bookings.isEmpty()) {
						retVal = (IReleaseDocument) bookings.get(0); // first booking found
					}
				} else {
					try {
						retVal = Booking.findBookingByUniquenessCriteria(inReleaseNbr, inLine, null);
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}
				}
			}

			/*
					 * Check for IDO
					 */
			if (retVal == null && inLine != null) {
				retVal = ImportDeliveryOrder.findByLineAndId(inLine, inReleaseNbr);
			}

			//Container id based lookup
			if (retVal == null && inCtrId != null && inLine != null) {

				Container container = Container.findContainer(inCtrId);
				Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), container);
				InventoryFacade inventory = (InventoryFacade) Roastery.getBean("inventoryFacade");
				// The container's line operator is tried only when it differs from inLine, because
				// inLine has already been searched above.
				if (unit != null && unit.getUnitLineOperator() != null && !unit.getUnitLineOperator().equals(inLine)) {
					try {
						retVal = inventory.findBillOfLading(inReleaseNbr, unit.getUnitLineOperator(), null);
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}

					if (retVal == null) {
						try {
							retVal = Booking.findBookingByUniquenessCriteria(inReleaseNbr, unit.getUnitLineOperator(), null);
						} catch (BizViolation bizViolation) {
							RoadBizUtil.appendExceptionChain(bizViolation);
						}
					}

					if (retVal == null) {
						retVal = ImportDeliveryOrder.findByLineAndId(unit.getUnitLineOperator(), inReleaseNbr);
					}
				}
			}

		}

		return (IReleaseDocument) retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public Element readPreadvisedUnit(String inEqId) throws BizViolation {
		Equipment eq = Equipment.findEquipment(inEqId);

		// Unknown equipment and equipment with no preadvised visit in the thread facility both
		// fail with a violation. A missing exporter bean fails with a BizFailure.
		if (eq == null)
			throw BizViolation.create(InventoryPropertyKeys.EQ_ID_UNKOWN, null, inEqId);

		UnitFacilityVisit ufv = getUnitFinder().findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);

		if (ufv == null)
			throw BizViolation.create(InventoryPropertyKeys.NOT_PREADVISED, null, inEqId);

		String exporterBeanId = SnxUtil.getExporterBeanName(ufv.getEntityName());
		IEntityXmlExporter unitExporter = (IEntityXmlExporter) Roastery.getBean(exporterBeanId);

		if (unitExporter == null) {
			throw BizFailure.create(ArgoPropertyKeys.NO_EXPORTER, null, exporterBeanId);
		}

		// The exporter is limited to this one facility visit.
		unitExporter.setPrimaryKeys(new Serializable[]{ufv.getPrimaryKey()});

		Element eUnit = null;
		Iterator<Element> itr = unitExporter.getElementIterator();
		//look for the first Unit element
		while (itr.hasNext() && eUnit == null) {
			Element eEntity = itr.next();
			if ("unit".equals(eEntity.getName())) {
				eUnit = eEntity;
			}
		}

		return eUnit;
	}

	@Override
	public void validateGateConfiguration(GateConfigurationValidatorContext inGateConfigVContext,
										  List<GateConfigurationValidator> inGCValidators) {
		// Validators run in list order, and an exception from one stops the rest.
		for (GateConfigurationValidator validator : inGCValidators) {
			validator.validate(inGateConfigVContext);
		}
	}

}
