/*
 * Records a UNIT_DRAY_IN event for the unit of a receival transaction and does nothing for other
 * transactions or when the transaction has no unit. A BizViolation raised while recording is
 * appended to the message collector instead of propagating, so the gate task itself does not fail.
 */
package com.talbero.road.business.adaptor.services;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RecordUnitDrayIn extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "recordUnitDrayIn";

    /**
     * Records UNIT_DRAY_IN event for the unit of a receive transaction.
     *
     * @param inOutDao Truck Transaction
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        final TruckTransaction tran = inOutDao.getTran();
        // Fetched before the receival check, so the bean lookup happens even when the method
        // returns early.
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");

        if (!tran.isReceival()) {
            return;
        }
        Unit unit = tran.getTranUnit();
        if (unit == null) {
            return;
        }
        // Pending Hibernate changes are flushed before the unit's tracked field changes are taken
        // and the event is recorded.
        Roastery.getHibernateApi().flush();
        try {
            // Ends the unit's field-change tracking; the collected changes are attached to the
            // event.
            FieldChanges changes = unit.endTrackingFieldChanges();
            srvcMgr.recordEvent(EventEnum.UNIT_DRAY_IN, null, null, null, unit, changes);
        } catch (BizViolation e) {
            RoadBizUtil.getMessageCollector().appendMessage(e);
        }
    }
}
