/*
 * Checks service rules (holds) before a gate transaction may receive or deliver a unit or
 * break-bulk cargo, queuing violations in the shared message collector instead of throwing. The
 * holder entry point takes the service from an "eventId" value, while the unit-bean entry point
 * lets the transaction type choose it. The main execute picks the service and skips everything
 * when the equipment order ignores holds. Otherwise it may first activate a future facility visit,
 * then verifies the unit (or each unit of its bundle) through the services manager and checks
 * holds on a chassis the trucker does not own. A break-bulk transaction without a unit has its
 * bill of lading checked instead.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceImpediment;
import com.talbero.services.business.rules.ServiceRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class RejectUnitServiceRules extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectUnitServiceRules";
    /**
     * Fetched once per instance and shared by verifyEventAllowed and the chassis check.
     */
    private ServicesManager _servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
    public RejectUnitServiceRules() {
    }

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        // The event id becomes the explicit service; when the resulting enum is null, the main
        // execute falls back to choosing the service from the transaction type.
        String eventId = (String) inDao.get("eventId");
        EventEnum service = EventEnum.getEnum(eventId);
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran, service, true);
        }
    }

    public void execute(IUnitBean inTran) throws BizViolation {
        // No explicit event is given, so the transaction type decides the service, and a future
        // visit is still activated.
        execute(inTran, null, true);
    }

    public void execute(IUnitBean inTran, EventEnum inEventType, boolean inActivateAdvisedUnit) throws BizViolation {
        //Check Service Rules for Unit-related transaction
        Unit unit = inTran.getTranUnit();
        EventEnum service = null;
        // Set only for deliveries, so a delivery is checked against both UNIT_DELIVER and
        // UNIT_OUT_GATE, while a receival is checked against UNIT_RECEIVE alone.
        EventEnum unitOutGateService = null;
        if (inEventType != null) {
            service = inEventType;
        } else if (inTran.isReceival()) {
            service = EventEnum.UNIT_RECEIVE;
        } else if (inTran.isDelivery()) {
            service = EventEnum.UNIT_DELIVER;
            unitOutGateService = EventEnum.UNIT_OUT_GATE;

        } else {
            // With no explicit event and a transaction that is neither a receival nor a delivery,
            // service stays null, and none of the checks below run.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_SERVICE_FOR_TRAN_TYPE, null, new Object[]{inTran.getTranSubType().getKey()});
        }
        if (service != null) {
            EquipmentOrder edo = inTran.getTranEqo();
            if(edo != null){
                // A null ignore-holds flag counts as false. When it is true, the method returns
                // before visit activation and before any unit, chassis or bill of lading check.
                Boolean isIgnoreHolds = edo.getEqoIgnoreHolds()!=null?edo.getEqoIgnoreHolds():false;
                if(isIgnoreHolds){
                    return;
                }
            }
            if (unit != null) {
                // Activate future UFV
                if (inActivateAdvisedUnit) {
                    // The future visit is made active before the hold checks. A failure is
                    // recorded in the exception chain rather than thrown, so the hold checks still
                    // run.
                    UnitFacilityVisit ufv = inTran.getTranUfv();
                    if (ufv != null && ufv.isFuture()) {
                        try {
                            ufv.makeActive();
                        } catch (BizViolation inBv) {
                            RoadBizUtil.appendExceptionChain(inBv);
                        }
                    }
                }

                // If unit is part of a bundle, then we must check the services manager
                // constraints on each individual unit before we can transfer the bundle.
                if (unit.isUnitBundled() && unit.getUnitCombo() != null) {
                    // Holds are verified on every unit in the combo, so a hold on any single
                    // bundled unit blocks the whole bundle.
                    Set<Unit> bundleUnits = unit.getUnitCombo().getUcUnits();
                    for (Unit bundleUnit : bundleUnits) {
                        verifyEventAllowed(service, unitOutGateService, bundleUnit, inTran);
                    }
                } else {
                    verifyEventAllowed(service, unitOutGateService, unit, inTran);
                }

                // Start of chassis check
                if(inTran instanceof TruckTransaction){
                    Unit chassisUnit = null;
                    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                    Equipment chassis = ((TruckTransaction)inTran).getTranChassis();
                    Boolean tranChsIsOwners = ((TruckTransaction)inTran).getTranChsIsOwners();
                    if(chassis == null){
                        // If no chassis entity is attached, the entered chassis number is used
                        // first and the assigned number second to look one up.
                        String tranChsNbr = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : inTran.getTranChsNbrAssigned();
                        if(tranChsNbr != null){
                            chassis = Chassis.findChassis(tranChsNbr);
                        }
                    }
                    // The check runs only when the owner flag is explicitly FALSE; a null or TRUE
                    // flag skips it. It also needs an active unit for the chassis, whose holds are
                    // read through its equipment state for the current operator.
                    if(chassis != null && Boolean.FALSE.equals(tranChsIsOwners)){
                        chassisUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chassis);
                        if (chassisUnit != null) {
                            EquipmentState equipmentState = EquipmentState.findEquipmentState(chassis, ContextHelper.getThreadOperator());
                            Collection impediments = _servicesMgr.getImpedimentsForEntity(equipmentState);
                            if (impediments != null && !impediments.isEmpty()) {
                                for (Object impediment : impediments) {
                                    if (impediment instanceof ServiceImpediment) {
                                        // Only impediments whose status is REQUIRED or ACTIVE
                                        // count; other statuses are ignored.
                                        if (FlagStatusEnum.REQUIRED.equals(((ServiceImpediment) impediment).getStatus()) || FlagStatusEnum.ACTIVE.equals(((ServiceImpediment) impediment).getStatus())) {
                                            FlagType flagType = FlagType.findFlagType(((ServiceImpediment) impediment).getFlagType().getId());
                                            Collection<ServiceRule> rules = ServiceRule.findActiveServiceRuleForFlagType(flagType);
                                            if (rules != null && !rules.isEmpty()) {
                                                for (ServiceRule rule : rules) {
                                                    // A rule blocks the event when its service type id
                                                    // equals the service key and its filter accepts the
                                                    // chassis unit. Every matching rule queues its own
                                                    // message, so one impediment can yield several
                                                    // messages.
                                                    if (rule.getSrvrulServiceType().getId().equals(service.getKey()) && rule.isFilterForEntity(chassisUnit)) {
                                                        // Message arguments are the service key, the
                                                        // blocking flag type id and the chassis id with
                                                        // surrounding whitespace stripped.
                                                        Object[] params = new Object[3];
                                                        params[0] = service.getKey();
                                                        params[1] = ((ServiceImpediment) impediment).getFlagType().getId();
                                                        params[2] = StringUtils.stripToEmpty(chassis.getEqIdFull());
                                                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE_HOLD_PREVENTS_EVENT_RECORDING, null, params);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (inTran.isBreakBulk()) {
                // The break-bulk path is reached only when there is no unit; without a bill of
                // lading there is nothing to check.
                BillOfLading tranBl = inTran.getTranBl();
                Boolean isEventAllowed = true;
                if (tranBl == null) {
                    return;
                }

                Collection blImpediments = new ArrayList();
                ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
                Collection impediments = servicesMgr.getImpedimentsForEntity(tranBl);
                // The loop stops at the first REQUIRED or ACTIVE impediment, so a held bill of
                // lading produces exactly one message however many holds it has.
                for (Object impediment : impediments) {
                    if (impediment instanceof ServiceImpediment) {
                        if (FlagStatusEnum.REQUIRED.equals(((ServiceImpediment) impediment).getStatus()) ||
                                FlagStatusEnum.ACTIVE.equals(((ServiceImpediment) impediment).getStatus())) {
                            isEventAllowed = false;
                            break;
                        }
                    }
                }

                if (!isEventAllowed) {

                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__BL_DISPATCH_HELD, null, new Object[]{
                                    StringUtils.stripToEmpty(inTran.getTranBl().getBlNbr())
                            });
                }
                return;
            }
        }
    }

    /**
     * The services manager returns a violation rather than throwing one. Appending it to the
     * exception chain lets the caller collect violations for every unit of a bundle in one pass.
     */
    private void verifyEventAllowed(EventEnum inService, EventEnum inUnitOutGateService, Unit inUnit, IUnitBean inTran) {
        BizViolation bv = _servicesMgr.verifyEventAllowed(inService, inUnit, isCovertHoldsIncluded(inTran));
        if (bv != null) {
            RoadBizUtil.appendExceptionChain(bv);
        }

        // Also check the out-gate event here.
        if (inUnitOutGateService != null) {
            // The out-gate event is verified separately, so a delivery can report a violation for
            // each of the two events.
            bv = _servicesMgr.verifyEventAllowed(inUnitOutGateService, inUnit, isCovertHoldsIncluded(inTran));
            if (bv != null) {
                RoadBizUtil.appendExceptionChain(bv);
            }
        }
    }

    /**
     * Reads the "includeCovertHolds" task parameter. The values TRUE and YES enable it in any
     * letter case; any other value, or no value, leaves covert holds out.
     */
    private boolean isCovertHoldsIncluded(IUnitBean inTran) {
        IBizTaskParm param = inTran.getBizTaskParm();
        String includeCovertHoldsParam = (String) param.get("includeCovertHolds");
        boolean isIncluded = false;
        if (includeCovertHoldsParam != null &&
                ("TRUE".equalsIgnoreCase(includeCovertHoldsParam) || "YES".equalsIgnoreCase(includeCovertHoldsParam))) {
            isIncluded = true;
        }
        return isIncluded;
    }

}
