package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceImpediment;
import com.talbero.services.business.rules.ServiceRule;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 *     Checks that will fail the transaction if service rules are encountered.
 *     ie, equipment holds.
 *     See IGateTaskUnitAdaptor interface for more details
 *
 */
public class RejectEqServiceRules extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor,
		GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectEqServiceRules";

	/**
	 * Looked up once for each instance, when the adaptor is constructed.
	 */
	private ServicesManager _servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		String eventId = (String) inDao.get("eventId");

		// The event id carried in the holder picks the service. A null result falls back to
		// receival or delivery in the three-argument execute.
		EventEnum service = EventEnum.getEnum(eventId);
		if (tran != null) {
			execute(tran, service);
		}
	}

	/**
	 * This guy gets called when it doesn't already know which service it will be evaluating
	 *
	 * @see EventEnum
	 */
	public void execute(IUnitBean inTran) throws BizViolation {
		// Passing null makes the service come from the transaction direction.
		execute(inTran, null);
	}

	/*
	  This handles the whole thing in going to Equipment State. 
	 */
	public void execute(IUnitBean inTran, EventEnum inEventType) throws BizViolation {
		if (inTran == null) {
			return;
		}
		Equipment eq = inTran.getTranEq();
		if (eq != null) {
			EquipmentState equipmentState = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
			// the service that will be called
			EventEnum service = null;
			// if the event type is set that is the service to evaluate
			if (inEventType != null) {
				service = inEventType;
			} else if (inTran.isReceival()) {
				service = EventEnum.UNIT_RECEIVE;
			} else if (inTran.isDelivery()) {
				service = EventEnum.UNIT_DELIVER;
			} else {
				// There is no explicit event and the transaction is neither a receival nor a
				// delivery, so service stays null and holds are not checked.
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_SERVICE_FOR_TRAN_TYPE, null,
						new Object[]{inTran.getTranSubType().getKey()});
			}
			// check equipment holds if there is a service
			if (service != null) {
				// Holds are read from the equipment state, even when a unit exists.
				Collection impediments = _servicesMgr.getImpedimentsForEntity(equipmentState);
				if (impediments != null && !impediments.isEmpty()) {
					Unit unit = getTransactionUnit(inTran);
					// for transaction with unit, the rule is evaluated against unit rather than equipment
					LogicalEntity entity = (unit != null) ? unit : equipmentState;
					for (Object impediment : impediments) {
						// Only impediments with status REQUIRED or ACTIVE are considered. Any
						// other status is skipped.
						if (impediment instanceof ServiceImpediment &&
								(FlagStatusEnum.REQUIRED.equals(((ServiceImpediment) impediment).getStatus()) || FlagStatusEnum.ACTIVE.equals(((ServiceImpediment) impediment).getStatus()))) {
							FlagType flagType = FlagType.findFlagType(((ServiceImpediment) impediment).getFlagType().getId());
							Collection<ServiceRule> rules = ServiceRule.findActiveServiceRuleForFlagType(flagType);
							if (rules != null && !rules.isEmpty()) {
								for (ServiceRule rule : rules) {
									// A rule applies when its service type id equals the service
									// key, for example UNIT_RECEIVE's key for a receival.
									if (rule.getSrvrulServiceType().getId().equals(service.getKey())) {
										//throw error if rule is filtered for the entity
										if (rule.isFilterForEntity(entity)) {
											// Parameter order must match the message: service key,
											// hold flag id, then the equipment id with blanks
											// stripped.
											Object[] params = new Object[3];
											params[0] = service.getKey();
											params[1] = ((ServiceImpediment) impediment).getFlagType().getId();
											params[2] = StringUtils.stripToEmpty(eq.getEqIdFull());
											// One message is added for each matching rule on each
											// impediment, so one hold can produce several
											// messages.
											RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
													RoadPropertyKeys.GATE_HOLD_PREVENTS_EVENT_RECORDING, null, params);
										}
									}
								}
							}
						}
					}
					// if the transaction has no such Unit then we need to purge the 
					// transient one created.
					if (inTran.getTranUnit() == null || !inTran.getTranUnit().equals(unit)) {
						if (unit != null) {
							unit.purge();
						}
					}
				}
			}
		}
	}

	/**
	 * Looks to find the Unit.  If the transaction has a Unit then return it.
	 * For a receival without one, find or create the Unit through the UnitManager;
	 * such a transient Unit should be purged.
	 */
	private Unit getTransactionUnit(IUnitBean inTransaction) {
		Unit unit = null;
		// Returns null when the transaction is neither a delivery nor a receival, or when the
		// lookup fails.
		if (inTransaction.isDelivery()) {
			unit = inTransaction.getTranUnit();
		} else if (inTransaction.isReceival()) {
			unit = inTransaction.getTranUnit();
			// If the transaction has no Unit get it from the UnitManager
			// using the container or chassis number and the facility.
			if (unit == null) {
				UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
				UnitCategoryEnum categoryEnum = TransactionTypeUtil.getExpectedUnitCategory(inTransaction.getTranSubType());
				UnitFacilityVisit ufv = null;
				try {
					FreightKindEnum freightKind = null;
					// With no freight kind on the transaction, it defaults to FCL unless the
					// subtype is empty or bare chassis, which get MTY.
					if (inTransaction.getTranCtrFreightKind() == null) {
						if(!TransactionTypeUtil.isEmpty(inTransaction.getTranSubType()) && !TransactionTypeUtil.isBareChassis(inTransaction.getTranSubType())) {
							freightKind = FreightKindEnum.FCL;
						}else{
							freightKind = FreightKindEnum.MTY;
						}
					} else
						freightKind = inTransaction.getTranCtrFreightKind();
					if (inTransaction.isBareChassis()) {
						String chsNbr = inTransaction.getTranChsNbr();
						// An unknown chassis number yields no unit.
						Chassis chs = Chassis.findChassis(chsNbr);
						if (chs != null) {
							ufv =
									unitMgr.findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility()
											, inTransaction.getTranIbCarrier()
											, chs);
						}
					} else {
						// Finds or creates a preadvised unit from the transaction fields, recorded
						// with IN_GATE as its data source.
						ufv = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inTransaction.getTranCtrNbr(), inTransaction.getCtrType(), categoryEnum,
								freightKind, inTransaction.getTranLine(), inTransaction.getTranIbCarrier(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
								DataSourceEnum.IN_GATE, inTransaction.getTranNotes(), inTransaction.getTranDischargePoint1(),
								inTransaction.getTranCtrOperator(), null, inTransaction.getTranTruckingCompany(),
								false, null, null);
					}
					if (ufv != null) {
						unit = ufv.getUfvUnit();
					}
				} catch (BizViolation violation) {
					// ignore
				}
			}
		}
		return unit;
	}


}
