package com.talbero.road.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadManagerPea extends BaseSessionPea implements RoadManager, GateConfigurationConstants, GateConfigurationTemplateConstants, GateApiConstants, IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadManagerPea.class.getName());

	/**
	 * This call does a lot of logic.  First, it checks if the transaction is already canceled or already complete.
	 * If already canceled, throw a BizViolation.
	 * If already complete and canceling completed transactions is not allowed, throw a BizViolation.
	 *
	 * @param inTruckTransaction the transaction to cancel
	 * @throws BizViolation if cancellation is not allowed based on transaction's status or type.
	 */
	@Override
	public void cancelTruckTransaction(TruckTransaction inTruckTransaction, @Nullable CancelReason inCancelReason, boolean inPlanBackToYard) throws BizViolation {

		// The visit stays null when no unit is found or the transaction has no facility. In that
		// case all delivery and in-gate undo below is skipped, and only the break-bulk, TBD, order
		// and visit updates run.
		UnitFacilityVisit ufv = null;
		Unit unit = null;

		TranStatusEnum status = inTruckTransaction.getTranStatus();
		if (TranStatusEnum.CANCEL.equals(status)) {
			throw BizViolation.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, inTruckTransaction.getTranNbr(), status);
		}

		if (TranStatusEnum.COMPLETE.equals(status) && !RoadManagerUtil.isAllowedCancelCompleted()) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_COMPLETED, null, inTruckTransaction.getTranNbr(), status);
		}

		unit = inTruckTransaction.getTranUnit();

		// For a receival in trouble without a unit, look up the active unit by the container number of the transaction
		if (unit == null && TranStatusEnum.TROUBLE.equals(inTruckTransaction.getTranStatus()) &&
				(TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType()) ||
						TranSubTypeEnum.RM.equals(inTruckTransaction.getTranSubType())) &&
				inTruckTransaction.getTranCtrNbr() != null) {
			Container ctr = Container.findContainer(inTruckTransaction.getTranCtrNbr());
			if (ctr != null) {
				unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			}
		}

		Facility fcy = inTruckTransaction.getTranFacility();
		if (unit != null && fcy != null) {
			ufv = unit.getUfvForFacilityNewest(fcy);
		}
		// A completed receive-export whose visit has moved past S40_YARD cannot be cancelled, even
		// when cancelling completed transactions is allowed.
		if (ufv != null && TranStatusEnum.COMPLETE.equals(status)
				&& ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)
				&& TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType())) {
			throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_COMPLETED_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
		}

		String tranSubType = null;
		if (inTruckTransaction.getTranSubType() != null) {
			tranSubType = inTruckTransaction.getTranSubType().getKey();
		}

		// The cancel reason is set before either script runs, so both scripts can read it.
		inTruckTransaction.setTranCancelReason(inCancelReason);


		// The script name is built from the subtype key, so RE looks up
		// "CancelRETransactionInterceptor". The same name is looked up again after the cancel for
		// the post-process hook.
		String groovyClass = "Cancel" + tranSubType + "TransactionInterceptor";
		String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			// The pre-process script gets a map holding the transaction and the plan-to-yard flag.
			LOGGER.warn("DEPRECATED - use code extension TruckTransactionCancelInterceptor of type TRANSACTION_ACTION_INTERCEPTOR");
			Map args = new HashMap();
			args.put("TruckTransaction", inTruckTransaction);
			args.put(RoadBizMetafield.T_TRAN_PLAN_TO_YARD, inPlanBackToYard);
			CustomGroovyInvoker.invokeCustomGroovy(groovy,
					new Class[]{Map.class},
					new Object[]{args},
					groovyClass, "preProcessCancelTransaction");
		} else {
			LOGGER.info("Could not find groovy " + groovyClass);
		}

		BlItem tranBlItem = inTruckTransaction.getTranBlItem();
		CargoServiceOrder deliveryOrder = inTruckTransaction.getTranCargoServiceOrder();
		CargoServiceOrderItem deliveryOrderItem = inTruckTransaction.getTranCargoServiceOrderItem();

		//have the quantities values ready for use before transaction gets cancel
		Double itemQuantityMoved = (inTruckTransaction.getTranBlItemQtyMoved() == null) ? 0.0 : inTruckTransaction.getTranBlItemQtyMoved().doubleValue();
		Double delieverOrderItemQty = (deliveryOrderItem != null) ? deliveryOrderItem.getCrgsoiQtyOrdered() : null;

		// Read again after the cancel reason is set and the pre-process script has run, but before
		// cancelTransaction(). The completed-transaction checks and the delivery-order update
		// below depend on the status the transaction had before it was cancelled.
		TranStatusEnum tranStatus = inTruckTransaction.getTranStatus();
		inTruckTransaction.cancelTransaction();

		// for a completed transaction, ensure that this transaction is the most recent for this unit,
		// otherwise do not allow to undo the transaction
		if (unit != null && !inTruckTransaction.isBreakBulk() && TranStatusEnum.COMPLETE.equals(tranStatus)) {
			UnitFinder uf = getUnitFinder();
			Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
			Unit mostRecentUnit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
			// A completed transaction can be undone only while its unit is still the one attached
			// to the equipment. A newer unit for the same equipment blocks the cancel.
			if (!unit.equals(mostRecentUnit)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_TRUCK_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
			}

			// if most recent ufv is different than the ufv attached to this transaction
			Serializable mostRecentUfvGkey = uf.findMostInterestingUfvGkeyUsingEq(ContextHelper.getThreadFacility(), eq);
			UnitFacilityVisit mostRecentUfv = UnitFacilityVisit.hydrate(mostRecentUfvGkey);


			// The transaction's visit must also be the most interesting visit for the equipment.
			// If no such visit is found, the cancel is allowed.
			if (mostRecentUfv != null && !mostRecentUfv.equals(ufv)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CANNOT_CANCEL_TRUCK_TRANSACTION, null, inTruckTransaction.getTranNbr(), unit.getUnitId());
			}
		}

		//Cancel the van/devan of any cargo lots for this transaction and collect the units affected by it.
		List<Unit> breakBulkUnitList = new ArrayList();
		List<TruckTransactionCargoLot> tranLots = null;
		if (inTruckTransaction.isBreakBulk()) {

			tranLots = getTransactionCargoLots(inTruckTransaction);
			// Break-bulk cancel reads the carrier visit from the truck visit, so a truck visit is
			// expected here.
			CarrierVisit tranCv = inTruckTransaction.getTranTruckVisit().getCvdCv();

			if (tranLots != null && !tranLots.isEmpty()) {
				for (TruckTransactionCargoLot tranLot : tranLots) {

					CargoLot lot = tranLot.getTrancargolotCargoLot();
					Unit lotUnit = null;
					if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType())) {
						lotUnit = getCargoManager().cancelTruckVan(tranCv, lot, tranLot.getTrancargolotQuantity());
						// For a delivery-both, a unit whose id equals the lot id is not collected
						// for purging.
						if (lotUnit != null && !lot.getLotId().equals(lotUnit.getUnitId())) {
							breakBulkUnitList.add(lotUnit);
						}
					} else if (TranSubTypeEnum.RB.equals(inTruckTransaction.getTranSubType())) {
						lotUnit = getCargoManager().cancelTruckDevan(tranCv, lot, tranLot.getTrancargolotQuantity());
						if (lotUnit != null) {
							breakBulkUnitList.add(lotUnit);
						}
					}

					if (lot != null) {
						GoodsBase lotGoods = lot.getLotGoods();
						if (lotGoods != null) {
							Unit gdsUnit = lotGoods.getGdsUnit();
							if (gdsUnit != null && FreightKindEnum.BBK.equals(gdsUnit.getUnitFreightKind())) {
								//synchronize goods and container gross weight
								gdsUnit.updateGoodsAndCtrWtKg(lot.getLotWeightTotalKg());
								//sync container quantity
								if (!lot.getLotQuantity().equals(tranLot.getTrancargolotQuantity())) {
									gdsUnit.updateUnitCargoQuantity(tranLot.getTrancargolotQuantity());
								}
							}
						}
					}
				}
			}

			// for pseudo manifested vessel units (e.g., bulk) that used a generic cargo lot, purge/undo the cargo lot
			if (TranSubTypeEnum.RB.equals(inTruckTransaction.getTranSubType()) && tranBlItem != null) {

				// presuming there is only 1 default cargo lot in the tranBlItem, this will be the one to undo.
				CargoLot genericLot = CargoLot.findDefaultCargoLot(tranBlItem);

				BlItem ibItem = genericLot.getLotBlitemInbound();
				BlItem obItem = genericLot.getLotBlitemOutbound();
				LocPosition truckPos = LocPosition.createLocPosition(tranCv, null, null);

				// find the cargo lot by type with/without damages
				CargoLot manifestedLot = CargoLot.findCargoLotWithDamages("CargoLot", ibItem, obItem, truckPos, null);
				if (manifestedLot != null) {
					getCargoManager().cancelManifestCargoLot(manifestedLot);
				}
			}
		}

		UnitManager um = getUnitManager();
		RectifyParms rectifyParms = prepareRectifyParms();
		boolean isTrueNoAction = false;

		// NO_ACTION skips the ECOUT revert for deliveries and all in-gate undo. A delivery unit
		// still on this truck is handled regardless.
		isTrueNoAction = RoadConfig.UNIT_ACTION_ON_CANCEL.isSetTo("NO_ACTION", ContextHelper.getThreadUserContext());

		if (ufv != null) {

			boolean unitCreatedInTransaction = inTruckTransaction.wasUnitCreatedInTransaction();
			// do Delivery processing
			if (inTruckTransaction.isDelivery()) {

				// if unit positioned on truck.
				boolean unitIsOnThisTruck = LocTypeEnum.TRUCK.equals(ufv.getUfvLastKnownPosition().getPosLocType())
						&& inTruckTransaction.getTranTruckVisit().getCvdCv().getCvId().equals(ufv.getUfvLastKnownPosition().getPosLocId());
				if (unitIsOnThisTruck) {

					if (inPlanBackToYard) {
						// plan trouble unit to bring back to yard
						inTruckTransaction.setTranStatus(TranStatusEnum.RETURNING);

						CachedGateConfiguration config = inTruckTransaction.getGateConfiguration();
						CachedGateStage yardStage = config.getYardStage();
						if (yardStage != null) {
							inTruckTransaction.setTranNextStageId(yardStage.getId());
						}
						inTruckTransaction.getTranTruckVisit().setNextStageIdFromTransactions(yardStage);

						// Only a visit that has already departed is rectified back to S60_LOADED
						// on the truck. This erases history and records UNIT_BRING_BACK_INTO_YARD,
						// then the unit is advised again.
						if (UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState())) {
							LocPosition newPos = null;
							LocPosition pos = ufv.getUfvLastKnownPosition();
							CarrierVisit cv = inTruckTransaction.getTranTruckVisit().getCvdCv();

							//Use the truck position configured on the confirmDelivery task as the operational position
							//of the rectified ufv
							String inOperationalPosId = null;
							// A non-empty truckPosition parameter on the ON_SUBMIT confirmDelivery
							// task becomes the operational position of the rebuilt truck position.
							// A null or empty parameter leaves it unset.
							CachedGateTask confirmDeliveryTask = config.findTranTypeTask(inTruckTransaction.getTranSubType(), "confirmDelivery", GateTaskTimingEnum.ON_SUBMIT, -1, true);
							String truckPositionParam = confirmDeliveryTask.getParameterValue("truckPosition");
							if (truckPositionParam != null && !truckPositionParam.isEmpty()) {
								inOperationalPosId = truckPositionParam;
							}
							if (pos != null && pos.isTruckPosition()) {
								newPos = LocPosition.createTruckPosition(cv, pos.getPosSlot(), pos.getPosOrientation(), inOperationalPosId);
							}
							EventEnum eventToRecord = EventEnum.UNIT_BRING_BACK_INTO_YARD;
							RectifyParms parms = new RectifyParms();
							parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
							parms.setPosition(newPos);
							parms.setEventToRecord(eventToRecord);
							parms.setEraseHistory(true);
							//When erasing history and updating UFV position to truck in Gate stage,
							//(ecout,ibout,trouble), UFV return its original obcv. To negate that we are setting
							//ufv ob cv here explicitly. This is needed only if the tran is delivery both.
							if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType()))
								parms.setObCv(ufv.getUfvIntendedObCv());

							um.rectifyUfv(ufv, parms);

							TransactionAndVisitHolder dao = new TransactionAndVisitHolder();
							dao.setTran(inTruckTransaction);
							dao.setGate(inTruckTransaction.getTranTruckVisit().getTvdtlsGate());
							adviseUnit(dao);
						}

						RoadManagerUtil.planDeliveredUnitToYard(inTruckTransaction, ufv);
					} else if (RoadConfig.UNIT_ACTION_ON_CANCEL.isSetTo("RETURN_CONTAINER", ContextHelper.getThreadUserContext())) {
						//Skip trouble state transactions whose unit has departed
						if (!(TranStatusEnum.TROUBLE.equals(status) && UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()))) {

							// Delivery-both units are not passed to returnDeliveredUnitToYard;
							// only their outbound visit is restored further down.
							if (!inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DB)) {
								// if unit returning to yard
								um.returnDeliveredUnitToYard(ufv);
							}
							// check if unit has been brought back into the yard
							EventManager manager = (EventManager) Roastery.getBean("eventManager");
							Event bringBackInToYardEvent = manager.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_BRING_BACK_INTO_YARD), ufv.getUfvUnit());

							// The outbound visit is adjusted only once a bring-back event exists.
							// DE exports take the appointment visit, DB takes the intended
							// outbound visit, DI takes the generic truck visit and DM takes the
							// generic carrier visit.
							if (bringBackInToYardEvent != null) {

								// set obcv to appt carrier visit if it exists
								if (inTruckTransaction.getTranCarrierVisit() != null && TranSubTypeEnum.DE.equals(inTruckTransaction.getTranSubType())
										&& UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
									ufv.updateObCv(inTruckTransaction.getTranCarrierVisit());
								}
								if (TranSubTypeEnum.DB.equals(inTruckTransaction.getTranSubType())) {
									ufv.updateObCv(ufv.getUfvIntendedObCv());
								}
								if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DI)) {
									ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
								} else if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DM)) {
									ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
								}
							}
						}
					}

					if (inTruckTransaction.getExchangeArea() != null) {
						inTruckTransaction.getTranTruckVisit().setTvdtlsNextExchangeArea(inTruckTransaction.getExchangeArea());
					}
				} else if (!isTrueNoAction && UfvTransitStateEnum.S50_ECOUT.equals(ufv.getUfvTransitState())) {
					UfvTransitStateEnum revertToTransitState = null;
					// A yard position reverts to S40_YARD, and a carrier position that is not a
					// truck reverts to S20_INBOUND. Any other position leaves the transit state
					// unchanged.
					if (ufv.getUfvLastKnownPosition().isYardPosition()) {
						revertToTransitState = UfvTransitStateEnum.S40_YARD;
						//reset the ob visit to the generic truck visit for deliver import and the generic carrier visit for deliver empty
						if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DI)) {
							ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
						} else if (inTruckTransaction.getTranSubType().equals(TranSubTypeEnum.DM)) {
							ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()));
						}
					} else if (ufv.getUfvLastKnownPosition().isCarrierPosition() && !ufv.getUfvLastKnownPosition().isTruckPosition()) {
						revertToTransitState = UfvTransitStateEnum.S20_INBOUND;
					}

					if (revertToTransitState != null) {
						RectifyParms parms = new RectifyParms();
						parms.setUfvTransitState(revertToTransitState);
						((UnitManager) Roastery.getBean("unitManager")).rectifyUfv(ufv, parms);
					}
				}

				// cancel the reservation if no reserve event was recorded and no other completed transaction is the latest for the unit
				if (!TranSubTypeEnum.DE.equals(inTruckTransaction.getTranSubType())) {
					ServicesManager smgr = (ServicesManager) Roastery.getBean("servicesManager");
					if (!(smgr.hasEventTypeBeenRecorded(EventEnum.UNIT_RESERVE, unit))) {
						TruckTransaction unitTruckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(unit.getUnitId(), null, new TranStatusEnum[]{TranStatusEnum.COMPLETE});
						// The reservation is cancelled only when there is no completed transaction
						// for the unit's id, or when the latest completed one is this transaction.
						if (unitTruckTransaction == null || inTruckTransaction.getTranGkey().equals(unitTruckTransaction.getTranGkey())) {
							unit.cancelReservation();
						}
					}
				}

			} else if (!isTrueNoAction) { //cancel in-gate
				if (unitCreatedInTransaction) {
					boolean ufvRectifyIsCancelReason = inCancelReason != null && inCancelReason.isUfvRectify();
					// unit was created by this transaction: destroy the unit.

					LOGGER.warn("undoTruckTransaction: purging unit that was created at in-gate: " + ufv);
					// A unit created at in-gate that has already departed cannot be purged unless
					// the transaction is a through transaction.
					if (UnitVisitStateEnum.DEPARTED.equals(unit.getUnitVisitState()) && !inTruckTransaction.isThrough()) {
						throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId() + "[" + unit.getUnitVisitState() + "]", "cancelTransaction");
					}
					// for BB manifest units, we unlink the cargo lots and any reference to the transaction
					purgeCargoLotUnit(inTruckTransaction, unit, breakBulkUnitList);

					Accessory acc = inTruckTransaction.getTranCtrAccessory();
					Unit accUnit = unit.getAccessoryOnCtr();
					// If the container unit has no accessory attached, the accessory named on the
					// transaction is looked up as an active unit so it can be purged with the
					// container.
					if (acc != null && accUnit == null) {
						accUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), acc);
					}

					// When the cancel reason asks for a visit rectify, nothing is purged here;
					// only the cues may be purged. Chassis units are never purged on this path.
					boolean isUnitNotCargoPurge = verifyUnitPurge(unit, tranLots);

					if (!isUnitNotCargoPurge && !UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory())) {
						getEventManager().purgeCues(unit);
					}
					if (!ufvRectifyIsCancelReason) {
						if (isUnitNotCargoPurge) {

							payloadUnitsToPurgeOrRectify(um, inTruckTransaction, unit, rectifyParms);

							if (!unit.isChassis())
								um.purgeUnit(unit);
						}
						if (accUnit != null) {
							um.purgeUnit(accUnit);
						}
					}
				} else if (!unitCreatedInTransaction && Boolean.TRUE.equals(inTruckTransaction.getTranIsBundled())) {
					payloadUnitsToPurgeOrRectify(um, inTruckTransaction, unit, rectifyParms);
					um.rectifyUfv(ufv, rectifyParms);
				} else if (inTruckTransaction.isReceival()) { //  do not rectify/purge unit if corner case (RE|RM and unit is in YARD and transaction status is TROUBLE)
					boolean receival = TranSubTypeEnum.RE.equals(inTruckTransaction.getTranSubType()) || TranSubTypeEnum.RM.equals(inTruckTransaction.getTranSubType());
					if (!receival || !UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()) || !TranStatusEnum.TROUBLE.equals(status)) {
						ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
						UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
						if (depUfv != null) {
							Unit departedUnit = depUfv.getUfvUnit();
							Date tranChangedDate = inTruckTransaction.getTranChanged();
							//getting date on which unit was in gate this eventRecentTime will be date when last record was added
							Date eventRecentTime = servicesMgr.getMostRecentTimeForEvent(EventEnum.UNIT_IN_GATE, departedUnit);
							// check time stamp of transaction and time when unit was in gate
							if (eventRecentTime != null) {
								// Both times are cut to whole seconds before comparing. For
								// example, a change at 10:15:30.250 and an in-gate event at
								// 10:15:30.900 compare as equal, while 10:15:31.000 does not.
								Calendar cal = Calendar.getInstance();
								cal.setTime(tranChangedDate);
								cal.set(Calendar.MILLISECOND, 0);
								tranChangedDate = DateUtil.getDSTSafeCalendarTime(cal);
								Calendar cal1 = Calendar.getInstance();
								cal1.setTime(eventRecentTime);
								cal1.set(Calendar.MILLISECOND, 0);
								eventRecentTime = DateUtil.getDSTSafeCalendarTime(cal1);
								if (tranChangedDate.equals(eventRecentTime)) {
									String arrow = "->";
									List events = servicesMgr.getEventHistory(departedUnit);
									Event eventgkey = null;
									for (Iterator itr = events.iterator(); itr.hasNext(); ) {
										IEvent ievent = (IEvent) itr.next();

										eventgkey = (Event) _hibernateApi.load(Event.class, (Serializable) ievent.getEventGKey());

										if (eventgkey.getEventTypeId().equals(EventEnum.UNIT_REROUTE.getId())) {
											String fieldChangeString = eventgkey.getEvntFieldChangesString();
											String[] drayStatus = fieldChangeString.split(arrow);
											// Only the text before the first "->" is checked. A
											// reroute whose first part is exactly "Dray Out and
											// Back" sets the unit back to OFFSITE. Every
											// UNIT_REROUTE event in the history is checked.
											if (drayStatus[0].equals("Dray Out and Back")) {
												unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
											}
										}
									}
								}
							}
						}
						//Rectify the chassis which belongs to the transaction, or purge it if the transaction created it
						Unit chsUnit = getTranActiveChassis(inTruckTransaction, unit);
						UnitFacilityVisit chsUfv = null;
						boolean newlyCreated = false;
						if (chsUnit != null) {
							newlyCreated = inTruckTransaction.wasUnitCreatedInTransaction(chsUnit);
							chsUfv = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
							if (chsUfv != null) {
								// destroy the unit
								if (newlyCreated) {
									um.purgeUnit(chsUnit);
								} else {
									// detach the chassis from the unit before rectifying it
									if (ufv != null && ufv.getUfvUnit() != null) {
										ufv.getUfvUnit().detachCarriage("Detached by Cancel Transaction");
									}
									um.rectifyUfv(chsUfv, rectifyParms);
								}
							}
						}
						EventManager em = getEventManager();
						// For a receive-import of an IMPORT unit, events after the latest in-gate
						// are purged and history is kept. Every other receival erases history.
						if (TranSubTypeEnum.RI.equals(inTruckTransaction.getTranSubType()) && UnitCategoryEnum.IMPORT.equals(inTruckTransaction.getTranUnitCategory())) {
							em.purgeEventsLaterToRecentEvent(EventEnum.UNIT_IN_GATE, unit);
							rectifyParms.setEraseHistory(false);
						} else {
							rectifyParms.setEraseHistory(true);
						}
						um.rectifyUfv(ufv, rectifyParms);
						//clearing placards from unit on undo in gate
						Set<ObservedPlacard> obsPlacards = new HashSet<ObservedPlacard>();
						obsPlacards = unit.getUnitObservedPlacards();
						if (obsPlacards != null)
							obsPlacards.clear();
					}
				}
			}
		}

		// This runs on every path, including when no visit was found, so that break-bulk units
		// collected above are handled.
		purgeCargoLotUnit(inTruckTransaction, unit, breakBulkUnitList);

		// for break bulk - destroy the tbd unit
		TbdUnit tbdUnit = TbdUnit.findByTruckTransaction(inTruckTransaction.getTranGkey());
		if (tbdUnit != null) {
			// The TBD unit is only flagged for pending delete here, not removed directly.
			tbdUnit.updateIsPendingDelete(Boolean.TRUE);
		}

		// Move the quantity moved to delivery order item (Release IN)
		if (inTruckTransaction.isBreakBulk() && deliveryOrder != null && deliveryOrderItem != null) {
			updateDeliveryOrderItemForCancelTransaction(deliveryOrder, deliveryOrderItem, delieverOrderItemQty, itemQuantityMoved);//move quantity back & change deliveryOrderItem status
			updateDeliveryOrderForCancelTransaction(deliveryOrder);//change deliveryOrder status
		}

		updateTruckVisitForCancelTransactionWithSetting(inTruckTransaction);

		CachedGateConfiguration config = inTruckTransaction.getGateConfiguration();
		if (config != null) {
			CachedGateStage stage = config.getStage(inTruckTransaction.getTranNextStageId());
			// Resume is notified only when the next stage checks whether all transactions are done
			// and its truck-visit config includes notifyResumeOnSuccess on submit.
			if (stage != null && stage.getCheckIfAllDone()) {
				CachedGateStageVisitConfiguration visitStage = config.getStageTruckVisitConfig(stage.getId());
				if (visitStage != null) {
					//Only notify if the task exists within this stage
					Boolean isTaskIncluded = visitStage.containsTask("notifyResumeOnSuccess", GateTaskTimingEnum.ON_SUBMIT);
					if (isTaskIncluded) {
						notifyResumeIfAllTranDone(inTruckTransaction);
					}
				}
			}
		}

		if (inTruckTransaction != null) {
			departUnitsIfAllTransDone(inTruckTransaction);
		}

		groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			Map args = new HashMap();
			args.put("TruckTransaction", inTruckTransaction);
			args.put(RoadBizMetafield.T_TRAN_PLAN_TO_YARD, inPlanBackToYard);
			CustomGroovyInvoker.invokeCustomGroovy(groovy,
					new Class[]{Map.class},
					new Object[]{args},
					groovyClass, "postProcessCancelTransaction");
		} else {
			LOGGER.info("Could not find groovy " + groovyClass);
		}
	}

}
