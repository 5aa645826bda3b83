/*
 * For gate clients other than XPS, and only when the transaction has a test position, runs the
 * registered PlaceUnitIntoYard task with the thread's data source switched to XPS. The previous
 * data source is restored afterwards even if the placement throws.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class PlaceTestUnitIntoYard extends XpsAdaptor {

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        if (!GateClientTypeEnum.XPS.equals(inOutDao.getGateClientType())) {
            TruckTransaction tran = inOutDao.getTran();
            if (hasTestPosition(tran)) {
                // The task is fetched by its bean id, so the registered instance is used rather
                // than a new object.
                IGateTaskAdaptor placeUnitIntoYard = (IGateTaskAdaptor) Roastery.getBean(PlaceUnitIntoYard.BEAN_ID);
                DataSourceEnum datasource = ContextHelper.getThreadDataSource();
                try {
                    ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
                    placeUnitIntoYard.execute(inOutDao);
                } finally {
                    // Restoring in finally keeps a failed placement from leaving the thread on the
                    // XPS data source.
                    ContextHelper.setThreadDataSource(datasource);
                }
            }
        }
    }

    public static final String BEAN_ID = "placeTestUnitIntoYard";
    
}
