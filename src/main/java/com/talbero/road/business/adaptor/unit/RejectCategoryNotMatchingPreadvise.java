/*
 * Compares a transaction's unit category with that of the unit preadvised for its container at the
 * thread's facility, and adds a severe message when they differ. The holder entry point hands the
 * transaction to the IUnitBean entry point, which needs both a category and a container before it
 * looks anything up.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adapter is used to reject transactions with a container category (IMPRT, EXPRT, etc)
 * that conflict with a pre-advised or planned container category.
 */
public class RejectCategoryNotMatchingPreadvise extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    /**
     * Executes the Adaptor
     *
     * @param inDao the tran and visit holder
     * @throws com.talbero.framework.util.BizViolation
     */
    @Override
    public void execute(final TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(final IUnitBean inTran) throws BizViolation {

        // A null category skips the check before any lookup is made.
        UnitCategoryEnum tranCategory = inTran.getTranUnitCategory();
        if (tranCategory == null) {
            return;
        }

        Container tranContainer = inTran.getTranContainer();
        if (tranContainer != null) {

            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            // Unlike the lookup in ReadUnitPreadvised, this one passes no expected category, only
            // the facility and the container.
            UnitFacilityVisit ufv = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), tranContainer);
            // No preadvised visit means no conflict, so nothing is reported.
            if (ufv != null) {
                Unit unit = ufv.getUfvUnit();
                if (!unit.getUnitCategory().equals(tranCategory)) {
                    // For example, a transaction declared IMPRT against a unit preadvised as EXPRT
                    // adds this SEVERE message; the method still returns normally.
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.ROAD_TRAN_CATEGORY_DOES_NOT_MATCH_PREADVISE, null, null);
                }
            }
        }
    }


    public static final String BEAN_ID = "RejectCategoryNotMatchingPreadvise";
}
