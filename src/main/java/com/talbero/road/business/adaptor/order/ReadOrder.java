package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.orders.business.OrdersFinderImpl;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This adaptor is to be used as a road task.   Its purpose is to find the appropriate
 * EquipmentOrder for the given transaction, and then to populate the transaction based on the order default
 * (e.g. line, line op, vessel, pol etc.)
 */
public class ReadOrder extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

	public static final String BEAN_ID = "readOrder";
	/**
	 * A carrier visit with this id is replaced by the order's vessel visit, just like a missing
	 * one.
	 */
	public static final String GEN_VESSEL = "GEN_VESSEL";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
		TruckTransaction tran = inOutDao.getTran();

		// With no transaction, the appointment is left untouched too.
		if (tran != null) {
			// populate the tran with the order info
			execute(tran);

			// populate the appt with order info
			populateAppointmentFromTran(inOutDao.getAppt(), tran);
		}
	}


	@Override
	public void execute(IUnitBean inTran) throws BizViolation {
		// An order already on the transaction skips the lookup; only the defaulting at the end
		// runs.
		EquipmentOrder eqo = inTran.getTranEqo();

		// find the appropriate EquipmentOrder for this transaction from the order nbr and line
		if (eqo == null) {
			String eqoNbr = inTran.getTranEqoNbr();				// order nbr specified on the transaction
			LineOperator line = inTran.getTranLine();			// line specified on the transaction

			//if line not specified try finding from lineId
			if (line == null) {
				String lineId = inTran.getTranLineId();
				// A blank or whitespace-only line id counts as no line.
				if (lineId != null && !lineId.trim().isEmpty()) {
					line = LineOperator.findLineOperatorById(lineId);
				}
			}

			// Without an order number, no order is looked up.
			if (eqoNbr != null) {
				List<EquipmentOrder> orders = findOrder(inTran.getTranSubType(), eqoNbr, line, inTran.getTranContainer());
				List<EquipmentOrder> ordersForTranType = null;

				// An empty result leaves ordersForTranType null, so the transaction gets no order.
				if (!orders.isEmpty()) {
					ordersForTranType = TransactionTypeUtil.filterOrdersForTranType(orders, inTran.getTranSubType());
				}

				// Exactly one match is required to take the order and default the line from it.
				if (ordersForTranType != null && ordersForTranType.size() == 1) {
					// only one order found
					eqo = ordersForTranType.get(0);
					inTran.setTranEqo(eqo);

					// set line operator
					if (line == null) {
						inTran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine()));
					}
				} else if (ordersForTranType != null && ordersForTranType.size() > 1) {
					// several orders found: take the one holding the transaction's order item
					for (EquipmentOrder eqOrder : ordersForTranType) {
						Iterator it = eqOrder.getEqboOrderItems().iterator();
						while (it.hasNext()) {
							EqBaseOrderItem eqoItem = (EqBaseOrderItem) it.next();
							if (inTran.getTranEqoItem() != null && inTran.getTranEqoItem().equals(eqoItem)) {
								eqo = eqOrder;
								inTran.setTranEqo(eqOrder);
							}
						}
					}
				}
			}
		}

		// populate the tran with order info
		if (eqo != null) {
			populateTranFromEqo(inTran, eqo);
		}
	}

	/*
	 *  Find the relevant order based on the data provided.
	 */
	private List<EquipmentOrder> findOrder(TranSubTypeEnum inTranType, String inEqoNbr, LineOperator inLine, Equipment inContainer) {
		OrdersFinder ordersFinder = new OrdersFinderImpl();
		List orders = null;

		// Search order for RE: bookings, then rail orders, then any booking or rail order by
		// number whose line has a shared pool for the container.
		if (TranSubTypeEnum.RE.equals(inTranType)) {
			// get bookings.  First look for a match on order nbr and line
			if (inLine == null) {
				orders = ordersFinder.findBookingByNbr(inEqoNbr);
			} else {
				orders = ordersFinder.findBookingByNbrAndLine(inEqoNbr, inLine);
			}

			// get rail orders
			if (orders.isEmpty()) {
				if (inLine != null) {
					orders = ordersFinder.findRailOrderByNbrAndLine(inEqoNbr, inLine);
				} else {
					orders = ordersFinder.findRailOrderByNbr(inEqoNbr);
				}
			}

			// The fallback needs both a line and a container; orders of other lines qualify only
			// through a shared pool.
			if (orders.isEmpty() && inLine != null && inContainer != null) {
				List allOrdersListByNbr = ordersFinder.findBookingByNbr(inEqoNbr);
				// Rail orders are tried only when no booking with this number exists under any
				// line.
				if(allOrdersListByNbr.isEmpty()) {
					allOrdersListByNbr = ordersFinder.findRailOrderByNbr(inEqoNbr);
				}

				if(!allOrdersListByNbr.isEmpty()) {
					for (Object order : allOrdersListByNbr) {
						if(isOrderAllowedToUseEq((EquipmentOrder) order, inContainer)) {
							orders.add(order);
						}
					}
				}
			}
		} else {
			// get equipment orders.  First search for an order for this line.
			if (inLine == null) {
				orders = ordersFinder.findEquipmentOrderByNbr(inEqoNbr);
			} else {
				orders = ordersFinder.findEquipmentOrderByNbrAndLine(inEqoNbr, inLine);
			}

			// If not found and line is entered , search for unique order by Nbr.
			if(inLine != null && orders.isEmpty()){
				orders = searchforUniqueOrderbyNbr(inEqoNbr, ordersFinder, inContainer);
			}
		}

		return orders;
	}

	/**
	 * Returns an empty list, never null, when no equipment is given or nothing qualifies.
	 */
	private List<EquipmentOrder> searchforUniqueOrderbyNbr(String inOrderNbr, OrdersFinder inOrdersFinder, Equipment inEquipment) {
		List<EquipmentOrder> orders = new ArrayList<>();

		if(inEquipment != null) {
			List<EquipmentOrder> allOrders = inOrdersFinder.findEquipmentOrderByNbr(inOrderNbr);
			if(!allOrders.isEmpty()) {
				for (EquipmentOrder order : allOrders) {
					if (isOrderAllowedToUseEq(order, inEquipment)) {
						orders.add(order);
					}
				}
			}
		}
		return orders;
	}

	/*
	 * Determines whether a particular order action can use the particular
	 *  equipment. This is be based on whether the operator owns a shared pool for which
	 *  the equipment qualifies to be used.
	 */
	private Boolean isOrderAllowedToUseEq(EquipmentOrder inOrder, Equipment inEquipment) {
		// Allowed only when a shared pool exists for the thread's complex, this equipment and the
		// order's line.
		boolean allowed = false;

		PoolFinder poolFinder = (PoolFinder) Roastery.getBean("poolFinder");
		Pool pool = poolFinder.findSharedPool(ContextHelper.getThreadComplex(), inEquipment, inOrder.getEqoLine());

		if (pool != null) {
			allowed = true;
		}

		return allowed;
	}

	/*
	 * Populate the in-memory transaction with order info
	 */
	private void populateTranFromEqo(IUnitBean inTran, EquipmentOrder inEqo) {
		// Only RE and DM transactions take defaults from the order; other subtypes are left
		// unchanged.
		if (TranSubTypeEnum.RE.equals(inTran.getTranSubType()) || TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {

			// populate the carrier visit from the order
			RailOrder ro = RailOrder.resolveRailOrderFromEqo(inEqo);
			// A rail order's train visit always overwrites the carrier visit; otherwise the vessel
			// visit only fills a missing or GEN_VESSEL visit.
			if (ro != null) {
				inTran.setTranCarrierVisit(ro.getEqoTrainVisit());
			} else if (inTran.getTranCarrierVisit() == null || GEN_VESSEL.equals(inTran.getTranCarrierVisit().getCvId())) {
				inTran.setTranCarrierVisit(inEqo.getEqoVesselVisit());
			}

			// From here each field is filled only when empty, so values already on the transaction
			// win.
			if (inTran.getTranLine() == null) {
				inTran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(inEqo.getEqoLine()));
			}

			if (inTran.getTranLoadPoint() == null) {
				inTran.setTranLoadPoint(inEqo.getEqoPol());
			}

			if (inTran.getTranDischargePoint1() == null) {
				inTran.setTranDischargePoint1(inEqo.getEqoPod1());
			}

			if (inTran.getTranDischargePoint2() == null) {
				inTran.setTranDischargePoint2(inEqo.getEqoPod2());
			}

			if (inTran.getTranOrigin() == null) {
				inTran.setTranOrigin(inEqo.getEqoOrigin());
			}

			if (inTran.getTranDestination() == null) {
				inTran.setTranDestination(inEqo.getEqoDestination());
			}

			if (inTran.getTranConsignee() == null) {
				inTran.setTranConsignee(inEqo.getConsigneeAsString());
			}

			if (inTran.getTranShipper() == null) {
				inTran.setTranShipper(inEqo.getShipperAsString());
			}

			// If the resulting order is a booking, default the empty special stows from it
			Booking booking = Booking.resolveBkgFromEqo(inEqo);
			if (booking != null) {

				// A stow id is copied only into an empty slot, and only when the booking has that
				// stow and it has an id.
				if (inTran.getTranShandId() == null && booking.getEqoSpecialStow() != null && booking.getEqoSpecialStow().getStwId() != null) {
					inTran.setTranShandId(booking.getEqoSpecialStow().getStwId());
				}

				if (inTran.getTranShandId2() == null && booking.getEqoSpecialStow2() != null && booking.getEqoSpecialStow2().getStwId() != null) {
					inTran.setTranShandId2(booking.getEqoSpecialStow2().getStwId());
				}

				if (inTran.getTranShandId3() == null && booking.getEqoSpecialStow3() != null && booking.getEqoSpecialStow3().getStwId() != null) {
					inTran.setTranShandId3(booking.getEqoSpecialStow3().getStwId());
				}
			}

			// set the freightKind
			if (inTran.getTranCtrFreightKind() == null) {
				inTran.setTranCtrFreightKind(inEqo.getEqoEqStatus());
			}
		}
	}

	/*
	 * Populate the appointment from the transaction if the appointment has no order yet
	 */
	private static void populateAppointmentFromTran(GateAppointment inAppointment, TruckTransaction inTran) {
		// An appointment that already has an order is not changed, so its fields are defaulted
		// once, when the order is first set.
		if (inAppointment == null || inTran.getTranEqo() == null || inAppointment.getGapptOrder() != null) {
			return;
		}

		// set appointment order from tran order
		inAppointment.setGapptOrder(inTran.getTranEqo());

		// set the appointment fields
		if (inAppointment.getGapptVesselVisit() == null) {
			inAppointment.setGapptVesselVisit(inTran.getTranCarrierVisit());
		}

		if (inAppointment.getGapptPol() == null) {
			inAppointment.setGapptPol(inTran.getTranLoadPoint());
		}

		if (inAppointment.getGapptPod1() == null) {
			inAppointment.setGapptPod1(inTran.getTranDischargePoint1());
		}

		if (inAppointment.getGapptPod2() == null) {
			inAppointment.setGapptPod2(inTran.getTranDischargePoint2());
		}

		if (inAppointment.getGapptShipper() == null) {
			// Shipper and consignee come from the order itself, since the transaction holds only
			// their string form.
			inAppointment.setGapptShipper(inTran.getTranEqo().getEqoShipper());
		}

		if (inAppointment.getGapptConsignee() == null) {
			inAppointment.setGapptConsignee(inTran.getTranEqo().getEqoConsignee());
		}

		if (inAppointment.getGapptOrigin()== null) {
			inAppointment.setGapptOrigin(inTran.getTranOrigin());
		}

		if (inAppointment.getGapptDestination()== null) {
			inAppointment.setGapptDestination(inTran.getTranDestination());
		}

		if (inAppointment.getGapptLineOperator()== null) {
			inAppointment.setGapptLineOperator(inTran.getTranLine());
		}
	}
}
