/*
 * Adds a severe message when a truck transaction involves a domestic-category unit. The holder
 * entry point delegates to the IUnitBean entry point, which takes the category from the
 * transaction for receivals and from its unit for deliveries.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * The Class RejectDomesticContainer.
 */
public class RejectDomesticContainer extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    /**
     * Executes the Adaptor
     *
     * @param inDao the tran and visit holder
     * @throws BizViolation the biz violation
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

        UnitCategoryEnum tranCategory = null;

        if (inTran.isReceival()) {
            //Receivals use the transaction's category, deliveries the unit's.
            tranCategory = inTran.getTranUnitCategory();
        } else if (inTran.isDelivery() && inTran.getTranUnit() != null) {
            tranCategory = inTran.getTranUnit().getUnitCategory();
        }

        if (tranCategory != null && UnitCategoryEnum.DOMESTIC.equals(tranCategory)) {
            // The SEVERE message is appended to the collector; nothing is thrown and the method
            // returns normally.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.ROAD_DOMESTIC_CATEGORY_NOT_ALLOWED, null, null);
        }
    }

    public static final String BEAN_ID = "RejectDomesticContainer";
}
