/*
 * Gate task that checks a transaction against an order item booked as out-of-gauge. It reports a
 * transaction flagged not OOG. When oogCompareDetails is YES, it also reports a transaction that
 * isTranReallyOog says is not OOG and checks each of the five OOG dimensions for presence on one
 * side only. If oogTolerance% is also given, it checks each actual dimension against a limit
 * raised by that percentage. Every finding is appended as a SEVERE message, and a BizViolation
 * from an invalid parameter ends the checks.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

/**
 * Reject the transaction if the booked OOG is not actually OOG
 * or if the actual container is not as OOG as booked.
 */
public class RejectTranNotMatchingOOGBooking extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectTranNotMatchingOOGBooking";

	/**
	 * Accepted values of oogCompareDetails, compared ignoring case.
	 */
	private static final String	YES = "YES";
	private static final String	NO = "NO";

	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) {
		final TruckTransaction tran = inOutDao.getTran();

		if (tran != null) {
			execute(tran);
		}
	}

	// this code compares the container and booking OOGs.
	@Override
	public void execute(final IUnitBean inTran) {
		// All checks sit inside the try, so an invalid oogCompareDetails value, thrown as a
		// BizViolation, stops every later check. The violation is appended to the collector
		// instead of propagating.
		try {
			final IBizTaskParm param = inTran.getBizTaskParm();

			// Both parameters are optional text. The tolerance is a plain percentage such as "10",
			// parsed later in checkTolerance.
			final String oogTolerancePcStr = (String) param.get("oogTolerance%");
			final String oogCompare = (String) param.get("oogCompareDetails");

			// Null means not configured and skips validation. Empty, YES and NO pass; anything
			// else throws.
			if (oogCompare != null) {
				checkIfValidParameterValue(oogCompare);
			}

			final EquipmentOrderItem eqoi = inTran.getTranEqoItem();

			// Only an item explicitly marked OOG is checked. A null flag counts as not OOG, and
			// the task then does nothing.
			if (eqoi != null && Boolean.TRUE.equals(eqoi.getEqoiIsOog())) {
				// Only an explicit FALSE flag on the transaction is reported; a null flag passes.
				if (inTran.getTranIsOog() != null && inTran.getTranIsOog().equals(Boolean.FALSE)) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__OOG_BOOKING_NON_OOG_FLAG, null,
						new String[]{eqoi.getEqboiOrder().getEqboNbr()});
				}

				// YES.equalsIgnoreCase returns false for a null oogCompare, so every detail check
				// needs the parameter set to YES.
				if (YES.equalsIgnoreCase(oogCompare) && !inTran.isTranReallyOog()) {
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
						RoadPropertyKeys.GATE__OOG_BOOKING, null,
						new String[]{eqoi.getEqboiOrder().getEqboNbr()});
				}

				if (YES.equalsIgnoreCase(oogCompare)) {
					// Booked sizes are passed in front, back, top, left, right order, matching
					// compareOOG's parameter order.
					compareOOG(inTran, eqoi.getEqoiOogFrontCm(), eqoi.getEqoiOogBackCm(), eqoi.getEqoiOogTopCm(), eqoi.getEqoiOogLeftCm(),
						eqoi.getEqoiOogRightCm());
					if (oogTolerancePcStr != null) {
						// Runs after the presence comparison, so one side can produce both a
						// presence message and a tolerance message.
						checkTolerance(inTran, oogTolerancePcStr);
					}
				}
			}
		} catch (final BizViolation bv) {
			RoadBizUtil.getMessageCollector().appendMessage(bv);
		}
	}

	/**
	 * Compare the booked OOG with the actual OOG
	 */
	private void compareOOG(final IUnitBean inTran, final Long inBkgOogFront, final Long inBkgOogBack,
							final Long inBkgOogTop, final Long inBkgOogLeft, final Long inBkgOogRight) {

		// Each dimension is checked only for presence: a message is appended when exactly one of
		// the transaction and the booking has a value. Values present on both sides are not
		// compared here; their sizes are left to checkTolerance.
		final Long tranOogFront = inTran.getTranOogFront();
		final Long tranOogBack = inTran.getTranOogBack();
		final Long tranOogTop = inTran.getTranOogTop();
		final Long tranOogLeft = inTran.getTranOogLeft();
		final Long tranOogRight = inTran.getTranOogRight();

		// For example, transaction front 30 with booking front null reports the front side, while
		// 30 against 25 reports nothing. Each message carries the container number, the actual
		// value, the order number and the booked value.
		if (((tranOogFront != null) && (inBkgOogFront == null)) || ((tranOogFront == null) && (inBkgOogFront != null))) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_FRONT, null,
				inTran.getTranCtrNbr(), tranOogFront, inTran.getTranEqoNbr(), inBkgOogFront);
		}

		if ((tranOogBack != null && inBkgOogBack == null) || (tranOogBack == null && inBkgOogBack != null)) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_BACK, null,
				inTran.getTranCtrNbr(), tranOogBack, inTran.getTranEqoNbr(), inBkgOogBack);
		}

		if ((tranOogRight != null && inBkgOogRight == null) || (tranOogRight == null && inBkgOogRight != null)) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_RIGHT, null,
				inTran.getTranCtrNbr(), tranOogRight, inTran.getTranEqoNbr(), inBkgOogRight);
		}

		if ((tranOogLeft != null && inBkgOogLeft == null) || (tranOogLeft == null && inBkgOogLeft != null)) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_LEFT, null,
				inTran.getTranCtrNbr(), tranOogLeft, inTran.getTranEqoNbr(), inBkgOogLeft);
		}

		if ((tranOogTop != null && inBkgOogTop == null) || (tranOogTop == null && inBkgOogTop != null)) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__TRANSACTION_AND__BOOKING_OOG_TOP, null,
				inTran.getTranCtrNbr(), tranOogTop, inTran.getTranEqoNbr(), inBkgOogTop);
		}
	}


	private void checkTolerance(final IUnitBean inTran, final String inOogTolerancePcStr) {
		// hasLength is false for null and empty text, so an empty oogTolerance% value disables the
		// check.
		if (StringUtils.hasLength(inOogTolerancePcStr)) {
			Double maxOogLeftCm;
			Double maxOogRightCm;
			Double maxOogFrontCm;
			Double maxOogBackCm;
			Double maxOogTopCm;

			// Non-numeric text such as "10%" makes Double.valueOf throw a NumberFormatException.
			// That is not a BizViolation, so the catch in execute does not handle it.
			final Double oogTolerancePc = Double.valueOf(inOogTolerancePcStr);

			// The unit's sizes are used only when its flag is explicitly TRUE. A null unit or a
			// null flag falls through to the booking item.
			if (inTran.getTranUnit() != null && Boolean.TRUE.equals(inTran.getTranUnit().getUnitIsOog())) {
				// Limits come from the unit's OOG when the unit is OOG,
				// otherwise from the booking item's OOG.
				maxOogLeftCm = maxOog(inTran.getTranUnit().getUnitOogLeftCm(), oogTolerancePc);
				maxOogRightCm = maxOog(inTran.getTranUnit().getUnitOogRightCm(), oogTolerancePc);
				maxOogFrontCm = maxOog(inTran.getTranUnit().getUnitOogFrontCm(), oogTolerancePc);
				maxOogBackCm = maxOog(inTran.getTranUnit().getUnitOogBackCm(), oogTolerancePc);
				maxOogTopCm = maxOog(inTran.getTranUnit().getUnitOogTopCm(), oogTolerancePc);

				checkOog(inTran, inOogTolerancePcStr, maxOogLeftCm, maxOogRightCm, maxOogFrontCm, maxOogBackCm, maxOogTopCm);
			} else if (inTran.getTranEqoItem() != null && Boolean.TRUE.equals(inTran.getTranEqoItem().getEqoiIsOog())) {
				maxOogLeftCm = maxOog(inTran.getTranEqoItem().getEqoiOogLeftCm(), oogTolerancePc);
				maxOogRightCm = maxOog(inTran.getTranEqoItem().getEqoiOogRightCm(), oogTolerancePc);
				maxOogFrontCm = maxOog(inTran.getTranEqoItem().getEqoiOogFrontCm(), oogTolerancePc);
				maxOogBackCm = maxOog(inTran.getTranEqoItem().getEqoiOogBackCm(), oogTolerancePc);
				maxOogTopCm = maxOog(inTran.getTranEqoItem().getEqoiOogTopCm(), oogTolerancePc);

				checkOog(inTran, inOogTolerancePcStr, maxOogLeftCm, maxOogRightCm, maxOogFrontCm, maxOogBackCm, maxOogTopCm);
			}
		}
	}

	/**
	 * Each present actual dimension is compared with its limit and reported only when strictly
	 * greater; a null actual dimension is skipped. For example, against a limit of 110.0, an
	 * actual 110 passes and 111 is reported.
	 */
	private void checkOog(final IUnitBean inTran, final String inOogTolerancePcStr, final Double inMaxOogLeftCm, final Double inMaxOogRightCm,
						  final Double inMaxOogFrontCm, final Double inMaxOogBackCm, final Double inMaxOogTopCm) {
		// Double.valueOf boxes the Long's value so that compareTo can run against the Double
		// limit.
		if (inTran.getTranOogLeft() != null && Double.valueOf(inTran.getTranOogLeft()).compareTo(inMaxOogLeftCm) > 0) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__CONTAINER_OOG_LEFT_OVER_BOOKING_TOLERANCE, null,
				inTran.getTranOogLeft(), inOogTolerancePcStr, inMaxOogLeftCm);
		}

		if (inTran.getTranOogRight() != null && Double.valueOf(inTran.getTranOogRight()).compareTo(inMaxOogRightCm) > 0) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__CONTAINER_OOG_RIGHT_OVER_BOOKING_TOLERANCE, null,
				inTran.getTranOogRight(), inOogTolerancePcStr, inMaxOogRightCm);
		}

		if (inTran.getTranOogFront() != null && Double.valueOf(inTran.getTranOogFront()).compareTo(inMaxOogFrontCm) > 0) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__CONTAINER_OOG_FRONT_OVER_BOOKING_TOLERANCE, null,
				inTran.getTranOogFront(), inOogTolerancePcStr, inMaxOogFrontCm);
		}

		if (inTran.getTranOogBack() != null && Double.valueOf(inTran.getTranOogBack()).compareTo(inMaxOogBackCm) > 0) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__CONTAINER_OOG_BACK_OVER_BOOKING_TOLERANCE, null,
				inTran.getTranOogBack(), inOogTolerancePcStr, inMaxOogBackCm);
		}

		if (inTran.getTranOogTop() != null && Double.valueOf(inTran.getTranOogTop()).compareTo(inMaxOogTopCm) > 0) {
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
				RoadPropertyKeys.GATE__CONTAINER_OOG_TOP_OVER_BOOKING_TOLERANCE, null,
				inTran.getTranOogTop(), inOogTolerancePcStr, inMaxOogTopCm);
		}
	}

	// add the tolerance factor to the oog
	// a missing size counts as 0.
	private double maxOog(final Long inSize, final Double inTolerancePc) {
		// For example, a tolerance of 10 gives a factor of 1.1, so a size of 50 cm yields a limit
		// of about 55.0 in floating point. A negative tolerance lowers the limit below the size.
		final Double oogToleranceFactorMax = 1.0 + (inTolerancePc / 100);
		// With a missing size the limit is 0.0, so any positive actual value on that side is over
		// tolerance.
		return ((inSize != null ? inSize.longValue() : 0) * oogToleranceFactorMax);
	}

	private void checkIfValidParameterValue(final String inParameterValue) throws BizViolation {
		// Empty, YES and NO in any case are accepted. For example, "no" passes, while "Y" throws a
		// BizViolation that names this class and lists the allowed values.
		if (!"".equals(inParameterValue) && !YES.equalsIgnoreCase(inParameterValue) && !NO.equalsIgnoreCase(inParameterValue)) {
			throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, inParameterValue, RejectTranNotMatchingOOGBooking.class.getSimpleName(),
				YES + "," + NO);
		}
	}
}
