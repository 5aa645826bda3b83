/*
 * Walks every truck transaction of the visit and, for each live delivery with a unit, asks the IFT
 * road manager to receive that unit at the next facility named by the transaction's delivery
 * order. An IftDAO carries the transaction into that call, along with the facility and order when
 * an order resolves. A failure for one transaction is recorded in the message collector and does
 * not stop the loop.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.IftDAO;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/** Receives the units of the visit's delivery transactions at the next facility given by their EDO.
 */
public class ArriveTransferredUnitAtNextFacility extends BaseGateTaskAdaptor
{

    public static final String BEAN_ID = "ArriveTransferredUnitAtNextFacility";


	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
        TruckVisitDetails tv = inOutDao.getTv();
        for (Object o : tv.getTvdtlsTruckTrans()) {
            TruckTransaction tran = (TruckTransaction) o;
            // Null entries, transactions that are not deliveries, and cancelled ones are skipped,
            // as are deliveries without a unit.
            if (tran == null || !tran.isDelivery() || TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
                continue;
            }

            Unit unit = tran.getTranUnit();
            if (unit == null) {
                continue;
            }

            // get next facility from EDO
            IftDAO iftDao = new IftDAO();
            iftDao.setTruckTransaction(tran);
            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(tran.getTranEqo());
            // If no delivery order resolves from the equipment order, the DAO carries only the
            // transaction.
            if (edo != null) {
                Facility facility = edo.getEqoNextFacility();
                iftDao.setFacility(facility);
                iftDao.setEDO(edo);
            }

            try {
                // Pending changes are flushed so the receive call sees the current database state.
                Roastery.getHibernateApi().flush();
                IftRoadManager iftManager = (IftRoadManager) Roastery.getBean("iftRoadManager");
                iftManager.receiveAtNextFacility(tran.getTranTruckVisit().getTvdtlsTruckId(), tran.getTranTruckVisit().getTvdtlsTruckLicenseNbr(), unit, iftDao);
            } catch (BizViolation bv) {
                // Business violations keep their full chain; any other exception becomes a failure
                // built from its message, and the loop moves on to the next transaction.
                RoadBizUtil.appendExceptionChain(bv);
            } catch (Exception e) {
                RoadBizUtil.getMessageCollector().appendMessage(BizFailure.create(e.getMessage()));
            } 
        }
	}
}
