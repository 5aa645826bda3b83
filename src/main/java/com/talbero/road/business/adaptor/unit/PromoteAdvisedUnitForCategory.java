package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Bean to revert the active unit of the transaction's equipment back to advised when its
 * UFV is at most inbound and the transaction's unit is not active.
 *
 */

public class PromoteAdvisedUnitForCategory extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "promoteAdvisedUnitForCategory";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        Unit unit = inOutDao.getTran().getTranUnit();
        // This runs only when the transaction's own unit is not active. What is reverted is some
        // other active unit for the same equipment in the complex.
        if (unit == null || unit.isActive()) { //Don't do anything if no unit or already active
            return;
        }
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unitActive = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), inOutDao.getTran().getTranEq());
        if (unitActive != null) {
            UnitFacilityVisit ufvActive = unitActive.getUnitActiveUfvNowActive();
            // Only a visit still at or before S20_INBOUND is reverted. The visit goes back to
            // advised and is hidden from SPARCS before the unit itself reverts.
            if (ufvActive != null && ufvActive.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                ufvActive.revertInboundToAdvised();
                ufvActive.updateUfvVisibleInSparcs(Boolean.FALSE);
                unitActive.revertActiveToAdvised();
            }
        }
    }
}
