/*
 * Unit test of the position slot that LaneManagerImpl.updateTruckVisitWithPos writes into a truck
 * visit, for combinations of lane presence, exchange-lane flag and lane truck status, using
 * EasyMock mocks for the lane and the gate position.
 */
package com.talbero.road.business.lanes;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.road.business.apihandler.TruckGatePosition;
import com.talbero.road.business.model.TruckVisitDetails;

import org.easymock.EasyMock;

public class LaneManagerImplSaTestSuite extends BaseArgoTestCase {

	public LaneManagerImplSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * An exchange lane is expected to yield the lane id for both KIOSK and WAITING status, while a
	 * non-exchange lane or no lane yields the exchange area id.
	 */
	public void testUpdateTruckVisitWithPos() {
	sessionForYard1111().invokeRunnable(() -> {
		TruckVisitDetails tvd = new TruckVisitDetails();
		// One visit is shared by all four cases, so each assertion depends on the update
		// overwriting the slot left by the previous case.
		tvd.setTvdtlsGosTvKey(2L);
		final boolean hasNonNullLane = true;
		final boolean isLaneExchLane = true;
		doOneUpdateTruckVisitWithPosTest(tvd, hasNonNullLane, isLaneExchLane, //
										 LaneTruckStatusEnum.KIOSK, "laneId");
		doOneUpdateTruckVisitWithPosTest(tvd, hasNonNullLane, isLaneExchLane, //
										 LaneTruckStatusEnum.WAITING, "laneId");
		doOneUpdateTruckVisitWithPosTest(tvd, hasNonNullLane, !isLaneExchLane, //
										 LaneTruckStatusEnum.KIOSK, "Exch");
		// The gate position returns no lane here, so the lane mock and its exchange flag are never
		// handed out.
		doOneUpdateTruckVisitWithPosTest(tvd, !hasNonNullLane, isLaneExchLane, //
										 LaneTruckStatusEnum.KIOSK, "Exch");
			}).throwIfError();
	}

	private static void doOneUpdateTruckVisitWithPosTest(TruckVisitDetails inTvd, boolean inHasNonNullLane,
														 boolean inLaneIsExchLane, LaneTruckStatusEnum inLaneTruckStatusEnum,
														 String inExpPosSlot) {
		LaneManagerImpl lmi = new LaneManagerImpl();
		Lane lane = EasyMock.createMock(Lane.class);
		EasyMock.expect(lane.getLaneTruckStatus()).andReturn(inLaneTruckStatusEnum).once();
		EasyMock.expect(lane.isExchangeLane()).andReturn(inLaneIsExchLane).once();
		TruckGatePosition tgp = EasyMock.createMock(TruckGatePosition.class);
		EasyMock.expect(tgp.getLane()).andReturn(inHasNonNullLane ? lane : null).once();
		EasyMock.expect(tgp.getLaneId()).andReturn("laneId").once();
		EasyMock.expect(tgp.getExchangeAreaId()).andReturn("Exch").once();
		// Each expectation is limited to once(), so after replay a second call to the same getter
		// fails the test.
		EasyMock.replay(lane, tgp);
		lmi.updateTruckVisitWithPos(inTvd, tgp);
		assertEquals(inExpPosSlot, inTvd.getTvdtlsPosition().getPosSlot());
	}
}
