/*
 * Checks whether a transaction's container may be used by its line. The check runs only when both
 * a line and a container are set, and the container has an operator that is not the unknown line
 * operator. RoadBizUtil.rejectCannotBeUsedByLine then receives the line, trucking company and
 * container and decides on rejection itself. The holder entry point passes the transaction on only
 * when one exists.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerCannotBeUsedByLine extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public final static String BEAN_ID = "rejectContainerCannotBeUsedByLine";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) {

        ScopedBizUnit line = inTran.getTranLine();
        Equipment ctr = inTran.getTranContainer();
        TruckingCompany trkc = inTran.getTranTruckingCompany();

        if (line != null && ctr != null) {
            ScopedBizUnit lineOperator = ctr.getEquipmentOperator();
            // A container with no operator, or with the unknown-operator placeholder, is never
            // checked, so it passes this step.
            if (lineOperator != null && !LineOperator.isUnknownLineOperator(lineOperator)) {
                RoadBizUtil.rejectCannotBeUsedByLine(line, trkc, ctr);
            }
        }
    }
}
