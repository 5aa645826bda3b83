/*
 * Checks whether a truck has stopped at an acceptable exchange lane, and aborts the gate
 * transaction with a severe message when it has not. The expected lane is the truck visit's next
 * appointed lane for the yard stage and the next exchange area. The lanes of that lane's exchange
 * area, in ascending order, supply its neighbours. The accepted set is the expected lane plus up
 * to the area's tolerance of active lanes on each side of it. A missing lane or truck visit aborts
 * at once; with no expected lane, or one with no exchange area, nothing is checked.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reports an error and sets aborted to true if the truck arrived at an exchange lane that is neither the expected lane
 * nor an active lane within the exchange area's lane assignment tolerance. Also aborts if lane or truck visit is missing.
 */
public class RejectWrongExchangeLane extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	// Spring constants
	/**
	 * Spring bean identifier to use for this template.
	 */
	public static final String BEAN_ID = "rejectWrongExchangeLane";
	private static final Logger LOGGER = Logger.getLogger(RejectWrongExchangeLane.class);

	/**
	 * @param inDao  : gate tran holder Dao
	 *
	 * @throws BizViolation
	 */
	@Override
	public void execute(final TransactionAndVisitHolder inDao) throws BizViolation { //NOSONAR

		// A null holder returns without aborting, because there is nothing to mark.
		if (inDao == null) {
			return;
		}

		// A truck visit with no lane or no truck visit can't be checked, so it is aborted rather
		// than let through.
		if (inDao.getLane() == null || inDao.getTv() == null) {
			inDao.setAborted(true);
			return;
		}

		String atExchangeLaneId = inDao.getLane().getLaneId();
		TruckVisitDetails trvdtl = inDao.getTv();

		LOGGER.info("RejectWrongExchangeLane: Truck " + trvdtl.getCvdCv().getCvId() + " arrived at Exchange Lane: " + atExchangeLaneId);

		CachedGateConfiguration config = trvdtl.getGateConfiguration();
		CachedGateStage yardStage = config.getYardStage();
		ExchangeLane expectedExchangeLane = trvdtl.getTvdtlsNextTransactionAppointedExchangeLane(yardStage, trvdtl.getTvdtlsNextExchangeAreaId());

		// The empty id is used only in the log line and the wrong-lane message; the check itself
		// depends on the exchange area below.
		String expectedExchangeLaneId = (expectedExchangeLane != null ? expectedExchangeLane.getLaneId() : "");
		ExchangeArea expectedExchangeArea = (expectedExchangeLane != null ? expectedExchangeLane.getXchlnXcharea() : null);

		if (expectedExchangeArea != null) {

			List<String> acceptableLanes = new ArrayList<>();
			List<ExchangeLane> orderedExchangeLanes = expectedExchangeArea.getOrderedLanes(LaneAssignmentSequenceEnum.ASC);

			// A null tolerance counts as 0, so only the expected lane is accepted.
			int theToleranceLevel = (expectedExchangeArea.getXchareaLaneAssignmentTolerance() != null ? expectedExchangeArea.getXchareaLaneAssignmentTolerance().intValue() : 0);

			LOGGER.info("RejectWrongExchangeLane: Lane Tolerance Level for exchange area " +  expectedExchangeArea.getXchareaId() + " is set at " + Integer.toString(theToleranceLevel));

			// Tolerance counts positions in this ascending order. For example, with lanes A, B, C,
			// D, E, expected lane C at index 2 and tolerance 1, B and D are accepted if active,
			// giving {C, B, D}.
			int expectedLaneIndex = orderedExchangeLanes.indexOf(expectedExchangeLane);
			LOGGER.info("RejectWrongExchangeLane: Truck " + trvdtl.getCvdCv().getCvId() + " is expected at Exchange Lane: " + expectedExchangeLaneId + ". Index = " + Integer.toString(expectedLaneIndex) );
			// The expected lane is accepted whatever its life-cycle state; only neighbours must be
			// active.
			acceptableLanes.add(expectedExchangeLane.getLaneId());

			if (theToleranceLevel > 0) {

				// active lanes above the expected lane, within tolerance
				for (int i = 1; i <= theToleranceLevel; i++) {
					// A neighbour that is inactive, or already listed, is skipped but still uses
					// up one step of tolerance, so the scan never looks further than the tolerance
					// allows.
					try {
						ExchangeLane aLane = orderedExchangeLanes.get(expectedLaneIndex + i);
						if (aLane != null && (LifeCycleStateEnum.ACTIVE).equals(aLane.getLifeCycleState()) && !(acceptableLanes.contains(aLane.getLaneId()))) {
							acceptableLanes.add(aLane.getLaneId());
							LOGGER.info("RejectWrongExchangeLane: Truck " + trvdtl.getCvdCv().getCvId() + " can also go to lane: " + aLane.getLaneId() + ". Index = " + Integer.toString(expectedLaneIndex + i) );
						}

					} catch (IndexOutOfBoundsException e) {
						// Going past the end of the list throws, which ends the upward scan; lanes
						// below are still scanned next.
						LOGGER.warn(e);
						break;
					}
				}


				// active lanes below the expected lane, within tolerance
				for (int i = 1; i <= theToleranceLevel; i++) {
					try {
						// An index below zero also throws IndexOutOfBoundsException, which ends
						// the downward scan at the first lane.
						ExchangeLane aLane = orderedExchangeLanes.get(expectedLaneIndex - i);
						if (aLane != null && (LifeCycleStateEnum.ACTIVE).equals(aLane.getLifeCycleState()) && !(acceptableLanes.contains(aLane.getLaneId()))) {
							acceptableLanes.add(aLane.getLaneId());
							LOGGER.info("RejectWrongExchangeLane: Truck " + trvdtl.getCvdCv().getCvId() + " can also go to lane: " + aLane.getLaneId() + ". Index = " + Integer.toString(expectedLaneIndex - i) );
						}

					} catch (IndexOutOfBoundsException e) {
						LOGGER.warn(e);
						break;
					}
				}

			}

			// When the truck's lane has no id, no check is made and the transaction is not
			// aborted.
			if (atExchangeLaneId != null) {
				if (!acceptableLanes.contains(atExchangeLaneId)) {

					// The message arguments are the lane the truck reached, then the expected lane
					// id.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_LANE, null, new Object[]{atExchangeLaneId, expectedExchangeLaneId});
					inDao.setAborted(true);

				} else {

					LOGGER.info("RejectWrongExchangeLane: Truck " + trvdtl.getCvdCv().getCvId() + " not rejected at lane: " + atExchangeLaneId);

				}
			}
		}
	}
}
