/*
 * Finds, or for ad hoc booking lines creates, the booking named on a truck transaction when the
 * transaction has no matching order. An existing order is dropped when the line allows ad hoc
 * bookings and its number differs from the transaction's number. A lookup by number, line and
 * carrier visit then follows. Creation happens only for ad hoc lines on vessel visits with details
 * and a first discharge point. It defaults the load point, freight kind and, by parameter, the
 * category first, then marks the booking for OOG and hazards from the transaction.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

public class CreateOrderIfUnknown extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "createOrderIfUnknown";


	/**
	 * @param inOutDao
	 * @throws BizViolation
	 */
	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
        // The gate entry point just passes the holder's transaction on.
        execute(inOutDao.getTran());
	}


    public void execute(IUnitBean inTran) throws BizViolation {
        EquipmentOrder eqo = inTran.getTranEqo();
        String eqoNbr = inTran.getTranEqoNbr();
        CarrierVisit cv = inTran.getTranCarrierVisit();

        ScopedBizUnit lineBzu = inTran.getTranLine();

        // Without a line id on the transaction, the container operator's id is used.
        String lineId = (inTran.getTranLineId() != null ? inTran.getTranLineId() : inTran.getTranCtrOperator().getBzuId());
        LineOperator line = LineOperator.findLineOperatorById(lineId);

        // For ad hoc lines a mismatched order number means the transaction refers to another
        // booking, so the current order is cleared to force a lookup by number.
        if (eqo != null && eqoNbr != null && line != null && line.getLineopBkgAdhoc()
                && !eqo.getEqboNbr().equals(eqoNbr)) {
            eqo = null;
        }

        // use booking nbr from the container to find or create a booking
        if (eqo == null && eqoNbr != null && lineBzu != null) {

            try {
                // A lookup violation is added to the message collector and leaves the order null,
                // so the creation path below can still run.
                eqo = Booking.findBookingByUniquenessCriteria(eqoNbr, line, cv);
            }
            catch (BizViolation violation) {
                RoadBizUtil.getMessageCollector().registerExceptions(violation);
            }

            if (eqo == null && line.getLineopBkgAdhoc()) {

                RoutingPoint pod1 = inTran.getTranDischargePoint1();
                RoutingPoint pod2 = inTran.getTranDischargePoint2();
                RoutingPoint pol = inTran.getTranLoadPoint();

                // The facility's routing point becomes the load point and is stored on the
                // transaction, so the booking and the transaction agree.
                if (pol == null) {
                    pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
                    inTran.setTranLoadPoint(pol);
                }

                String origin = inTran.getTranOrigin();
                String destination = inTran.getTranDestination();

                ScopedBizUnit eqoShipper = (inTran.getTranShipper() != null ? ScopedBizUnit.resolveScopedBizUnit(inTran.getTranShipper(), null, BizRoleEnum.SHIPPER) : null);
                if (pol == null) {
                    pol = ContextHelper.getThreadFacility().getFcyRoutingPoint();
                }

                // A transaction without a freight kind is treated as FCL, both for the booking and
                // on the transaction itself.
                if (inTran.getTranCtrFreightKind() == null) {
                    inTran.setTranCtrFreightKind(FreightKindEnum.FCL);
                }

                ScopedBizUnit eqoAgent = (inTran.getTranScAgent() != null ? ScopedBizUnit.resolveScopedBizUnit(inTran.getTranScAgent(), null, BizRoleEnum.AGENT) : null);

                // Creation requires a vessel visit with visit details and a first discharge point;
                // otherwise no booking is made and the order stays null.
                if (cv != null && cv.getCvCvd() != null && pod1 != null && LocTypeEnum.VESSEL.equals(cv.getCvCarrierMode())) {
                    try {
                        IBizTaskParm param = inTran.getBizTaskParm();
                    	// Setting category as Export for DM Tran
                        if (param.isTrue("setCategoryAsExportOnCreatingBooking") && TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {
                			inTran.setTranCtrFreightKind(FreightKindEnum.FCL);
                			((TruckTransaction) inTran).setTranUnitCategory(UnitCategoryEnum.EXPORT);
                		}

                        // Any violation from here to the end of the block is swallowed. The
                        // transaction's order is set only when every step before it succeeds.
                        cv.validateLineAllowed(line);
                        eqo = Booking.findOrCreateBooking(eqoNbr, line, cv, inTran.getTranCtrFreightKind(), pol, pod1, pod2, eqoShipper, inTran.getTranTruckingCompany(), inTran.getTranUnitCategory(), eqoAgent);
                        eqo.updateOriginAndDestination(origin, destination);
                        // The result is downcast to a booking so that the OOG flag and hazards can
                        // be set on it.
                        Booking book = (Booking) HibernateApi.getInstance().downcast(eqo, Booking.class);
                        if (inTran.getTranIsOog()) book.setIsEqoOOD(Boolean.TRUE);
                        // A new hazards entity carrying the transaction's hazard items is attached
                        // to the booking.
                        if (inTran.getTranIsHazard()) {
                            Hazards haz = Hazards.createHazardsEntity();
                            haz.setHazardsHazItemsVao(inTran.getTranHazardsHazItemsVao());
                            book.attachHazards(haz);
                        }
                        inTran.setTranEqo(eqo);
                    } catch (BizViolation violation) {
                        //do nothing
                    }
                }
            }
        }

    }


    private IBizUnitManager getBizUnitManager() {

        Object bean = Roastery.getBean("bizUnitManager");
        return (IBizUnitManager) bean;
    }

}
