package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Verify that container type matches the requested order type, if any.
 */

public class RejectContainerTypeNotMatched extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectContainerTypeNotMatched";

    /**
     * Verify that container type matches the requested order type, if any.
     *
     * @param inDao The collection of current business objects
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        // Checks the container type of the transaction against the type of the unit advised for
        // its container. It only adds a SEVERE message and never throws itself.
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            Unit unit = tran.getTranUnit();
            String eqTypeId = null;

            if (unit == null) {
                // With no unit on the transaction, falls back to the first advised unit found for
                // the assigned container number in the gate facility's complex.
                unit = findAdvisedUnit(tran.getTranCtrNbrAssigned(), inDao.getGate().getGateFacility());
            }

            //If advised unit is not same as truck transaction container number or eq Id not equals to pre advised container number and advised number
            //Then use the container number for unit container lookup, because we are concerned only about the container type not unit.

            if (unit != null && !unit.getUnitId().equals(tran.getTranCtrNbrAssigned())) {
                // When the unit's id differs from the assigned container number, the type comes
                // from the container record of the assigned number, not from the unit.
                Container ctr = Container.findContainer(tran.getTranCtrNbrAssigned());
                if (ctr != null) {
                    eqTypeId = ctr.getEqEquipType().getEqtypId();
                }
            }

            //If eqTypeId is null or unit is null, get the eq type id from tran, since normally its the requested eq when nothing is advised.

            if (eqTypeId == null) {
                // Reached when no differing unit was found or its container record is unknown; the
                // transaction's own container type is then taken as the requested type.
                eqTypeId = tran.getTranCtrTypeId();
            }

            // Without a unit there is no advised type to compare, so no message is added.
            if (unit != null) {
                EquipType advisedType = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
                // calculate the requested eq type.
                EquipType requestedType = EquipType.findEquipType(eqTypeId);

                // record an error message if requested type and advised type are both known, and
                // if the requested type is not equal to the advised type and they are not under the
                // same archetype...
                if (advisedType != null && requestedType != null &&
                        !(advisedType.getEqtypId().equals(requestedType.getEqtypId()))) {
                    // Different type ids are still accepted when both types share the same
                    // archetype; only a differing archetype is reported.
                    EquipType advArchType = advisedType.getEqtypArchetype();
                    EquipType reqArchType = requestedType.getEqtypArchetype();
                    if (!(advArchType.equals(reqArchType))) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadApptsPropertyKeys.APPT_EQ_TYPE_MISMATCH, null,
                                new Object[]{requestedType.getEqtypId(), unit.getUnitId(), advisedType.getEqtypId()});
                    }
                }
            }
        }
    }

    /**
     * Returns null when the number is empty, the container is unknown or no advised unit exists.
     * Only the first of several advised units is used.
     */
    private Unit findAdvisedUnit(String inCtrId, Facility inFacility) {
        Unit unit = null;
        if (StringUtils.isNotEmpty(inCtrId)) {
            UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
            Container ctr = Container.findContainer(inCtrId);
            if (ctr != null) {
                List unitList = (List) finder.findAdvisedUnitsUsingEq(inFacility.getFcyComplex(), ctr);
                if (unitList != null && !unitList.isEmpty()) {
                    unit = (Unit) unitList.get(0);
                }
            }
        }
        return unit;
    }

}
