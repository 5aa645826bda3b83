package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;

/**
 * Test case that builds the DCT gate layout before the gate webservice tests run. createGate uses
 * find-or-create calls throughout, so it can run again against existing data. Every exchange lane
 * is opened and cleared on each run, so the tests start from a known lane state.
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Six exchange areas are held here, but only 109, 202 and 205 receive exchange lanes in
     * createGate. The other three get only a lane assignment sequence and a truck flow number.
     */
    private ExchangeArea _xarea109, _xarea202, _xarea205, _xarea108, _xarea204A, _xarea109A;
    private GateLane _ingateLane1, _ingateLane2, _acheckLane1, _acheckLane2;
    private GateLane _outgateLane1, _outgateLane2;
    /**
     * Area 109 has 21 lanes (01 to 21), matching the calls in createGate.
     */
    private ExchangeLane _area109Lane01, _area109Lane02,_area109Lane03,_area109Lane04,_area109Lane05,
                         _area109Lane06, _area109Lane07, _area109Lane08, _area109Lane09, _area109Lane10,
                         _area109Lane11, _area109Lane12, _area109Lane13, _area109Lane14, _area109Lane15,
                         _area109Lane16, _area109Lane17, _area109Lane18, _area109Lane19, _area109Lane20, _area109Lane21;
    /**
     * Area 202 has 25 lanes (01 to 25), the most of the three areas.
     */
    private ExchangeLane _area202Lane01, _area202Lane02,_area202Lane03,_area202Lane04,_area202Lane05,
                         _area202Lane06, _area202Lane07, _area202Lane08, _area202Lane09, _area202Lane10,
                         _area202Lane11, _area202Lane12, _area202Lane13, _area202Lane14, _area202Lane15,
                         _area202Lane16, _area202Lane17, _area202Lane18, _area202Lane19, _area202Lane20,
                         _area202Lane21, _area202Lane22, _area202Lane23, _area202Lane24, _area202Lane25;
    /**
     * Area 205 has 22 lanes (01 to 22). With 109 and 202, that makes 68 exchange lanes in all.
     */
    private ExchangeLane _area205Lane01, _area205Lane02,_area205Lane03,_area205Lane04,_area205Lane05,
                         _area205Lane06, _area205Lane07, _area205Lane08, _area205Lane09, _area205Lane10,
                         _area205Lane11, _area205Lane12, _area205Lane13, _area205Lane14, _area205Lane15,
                         _area205Lane16, _area205Lane17, _area205Lane18, _area205Lane19, _area205Lane20,
                         _area205Lane21, _area205Lane22;


    // Sets up the gate, its exchange areas, gate lanes, exchange lanes and document types.
    @Override
    public void createGate() {

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // The gate is found or created under "DCT" with its default stages, using "DCT.xml". All
        // gate lanes below belong to this gate, so it must be assigned first.
        _gate = rtm.findOrCreateGateWithDefaultStages("DCT", "DCT.xml");
        // Each area is found or created by name and then given a lane assignment sequence right
        // away.
        _xarea109 = ExchangeArea.findOrCreate("109");
        // The three areas that have lanes each use a different lane assignment sequence: 109 is
        // RAND, 202 is ASC and 205 is DESC. Changing one of these changes which lane a truck in
        // that area is given.
        _xarea109.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea202 = ExchangeArea.findOrCreate("202");
        _xarea202.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.ASC);
        _xarea205 = ExchangeArea.findOrCreate("205");
        _xarea205.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.DESC);
        _xarea109A = ExchangeArea.findOrCreate("109A");
        _xarea109A.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea108 = ExchangeArea.findOrCreate("108");
        _xarea108.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);
        _xarea204A = ExchangeArea.findOrCreate("204A");
        _xarea204A.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);

        // Truck flow numbers run 1 to 6 with no gaps or repeats. The order is 108, 204A, 109A,
        // 205, 202, 109, which differs from the order the areas are created in above. Swapping two
        // numbers swaps the order in which those areas appear in the flow.
        _xarea108.setXchareaTruckFlowSeqNbr(1);
        _xarea204A.setXchareaTruckFlowSeqNbr(2);
        _xarea109A.setXchareaTruckFlowSeqNbr(3);
        _xarea205.setXchareaTruckFlowSeqNbr(4);
        _xarea202.setXchareaTruckFlowSeqNbr(5);
        _xarea109.setXchareaTruckFlowSeqNbr(6);

        // The PRE lanes use the IN lane class, the same as the IN lanes below. All four in-lanes
        // have the appointment requirement turned off.
        _acheckLane1 = GateLane.findOrCreateLane("PRE.01", GateLaneClassEnum.IN, _gate);
        _acheckLane1.setGatelnNeedsAppointment(false);
        _acheckLane2 = GateLane.findOrCreateLane("PRE.02", GateLaneClassEnum.IN, _gate);
        _acheckLane2.setGatelnNeedsAppointment(false);

        // The in-gate lanes are set up the same way as the PRE lanes, with no appointment needed.
        _ingateLane1 = GateLane.findOrCreateLane("IN.01", GateLaneClassEnum.IN, _gate);
        _ingateLane1.setGatelnNeedsAppointment(false);
        _ingateLane2 = GateLane.findOrCreateLane("IN.02", GateLaneClassEnum.IN, _gate);
        _ingateLane2.setGatelnNeedsAppointment(false);

        // Each exchange lane gets two strings built from its area number and a two-digit lane
        // number. For example, area 109 lane 1 gives "10901" and "109.01", and area 202 lane 25
        // gives "20225" and "202.25". A new lane must follow the same pattern and also be added to
        // the fields, the OPEN block and the clear block below.
        _area109Lane01 = findOrCreateExchangeLane(_xarea109, "10901", "109.01");
        _area109Lane02 = findOrCreateExchangeLane(_xarea109, "10902", "109.02");
        _area109Lane03 = findOrCreateExchangeLane(_xarea109, "10903", "109.03");
        _area109Lane04 = findOrCreateExchangeLane(_xarea109, "10904", "109.04");
        _area109Lane05 = findOrCreateExchangeLane(_xarea109, "10905", "109.05");
        _area109Lane06 = findOrCreateExchangeLane(_xarea109, "10906", "109.06");
        _area109Lane07 = findOrCreateExchangeLane(_xarea109, "10907", "109.07");
        _area109Lane08 = findOrCreateExchangeLane(_xarea109, "10908", "109.08");

        _area109Lane09 = findOrCreateExchangeLane(_xarea109, "10909", "109.09");
        _area109Lane10 = findOrCreateExchangeLane(_xarea109, "10910", "109.10");
        _area109Lane11 = findOrCreateExchangeLane(_xarea109, "10911", "109.11");
        _area109Lane12 = findOrCreateExchangeLane(_xarea109, "10912", "109.12");
        _area109Lane13 = findOrCreateExchangeLane(_xarea109, "10913", "109.13");
        _area109Lane14 = findOrCreateExchangeLane(_xarea109, "10914", "109.14");
        _area109Lane15 = findOrCreateExchangeLane(_xarea109, "10915", "109.15");
        _area109Lane16 = findOrCreateExchangeLane(_xarea109, "10916", "109.16");
        _area109Lane17 = findOrCreateExchangeLane(_xarea109, "10917", "109.17");
        _area109Lane18 = findOrCreateExchangeLane(_xarea109, "10918", "109.18");
        _area109Lane19 = findOrCreateExchangeLane(_xarea109, "10919", "109.19");
        _area109Lane20 = findOrCreateExchangeLane(_xarea109, "10920", "109.20");
        _area109Lane21 = findOrCreateExchangeLane(_xarea109, "10921", "109.21");

        _area202Lane01 = findOrCreateExchangeLane(_xarea202, "20201", "202.01");
        _area202Lane02 = findOrCreateExchangeLane(_xarea202, "20202", "202.02");
        _area202Lane03 = findOrCreateExchangeLane(_xarea202, "20203", "202.03");
        _area202Lane04 = findOrCreateExchangeLane(_xarea202, "20204", "202.04");
        _area202Lane05 = findOrCreateExchangeLane(_xarea202, "20205", "202.05");
        _area202Lane06 = findOrCreateExchangeLane(_xarea202, "20206", "202.06");
        _area202Lane07 = findOrCreateExchangeLane(_xarea202, "20207", "202.07");
        _area202Lane08 = findOrCreateExchangeLane(_xarea202, "20208", "202.08");
        _area202Lane09 = findOrCreateExchangeLane(_xarea202, "20209", "202.09");
        _area202Lane10 = findOrCreateExchangeLane(_xarea202, "20210", "202.10");
        _area202Lane11 = findOrCreateExchangeLane(_xarea202, "20211", "202.11");
        _area202Lane12 = findOrCreateExchangeLane(_xarea202, "20212", "202.12");
        _area202Lane13 = findOrCreateExchangeLane(_xarea202, "20213", "202.13");
        _area202Lane14 = findOrCreateExchangeLane(_xarea202, "20214", "202.14");
        _area202Lane15 = findOrCreateExchangeLane(_xarea202, "20215", "202.15");
        _area202Lane16 = findOrCreateExchangeLane(_xarea202, "20216", "202.16");
        _area202Lane17 = findOrCreateExchangeLane(_xarea202, "20217", "202.17");
        _area202Lane18 = findOrCreateExchangeLane(_xarea202, "20218", "202.18");
        _area202Lane19 = findOrCreateExchangeLane(_xarea202, "20219", "202.19");
        _area202Lane20 = findOrCreateExchangeLane(_xarea202, "20220", "202.20");
        _area202Lane21 = findOrCreateExchangeLane(_xarea202, "20221", "202.21");
        _area202Lane22 = findOrCreateExchangeLane(_xarea202, "20222", "202.22");
        _area202Lane23 = findOrCreateExchangeLane(_xarea202, "20223", "202.23");
        _area202Lane24 = findOrCreateExchangeLane(_xarea202, "20224", "202.24");
        _area202Lane25 = findOrCreateExchangeLane(_xarea202, "20225", "202.25");

        _area205Lane01 = findOrCreateExchangeLane(_xarea205, "20501", "205.01");
        _area205Lane02 = findOrCreateExchangeLane(_xarea205, "20502", "205.02");
        _area205Lane03 = findOrCreateExchangeLane(_xarea205, "20503", "205.03");
        _area205Lane04 = findOrCreateExchangeLane(_xarea205, "20504", "205.04");
        _area205Lane05 = findOrCreateExchangeLane(_xarea205, "20505", "205.05");
        _area205Lane06 = findOrCreateExchangeLane(_xarea205, "20506", "205.06");
        _area205Lane07 = findOrCreateExchangeLane(_xarea205, "20507", "205.07");
        _area205Lane08 = findOrCreateExchangeLane(_xarea205, "20508", "205.08");
        _area205Lane09 = findOrCreateExchangeLane(_xarea205, "20509", "205.09");
        _area205Lane10 = findOrCreateExchangeLane(_xarea205, "20510", "205.10");
        _area205Lane11 = findOrCreateExchangeLane(_xarea205, "20511", "205.11");
        _area205Lane12 = findOrCreateExchangeLane(_xarea205, "20512", "205.12");
        _area205Lane13 = findOrCreateExchangeLane(_xarea205, "20513", "205.13");
        _area205Lane14 = findOrCreateExchangeLane(_xarea205, "20514", "205.14");
        _area205Lane15 = findOrCreateExchangeLane(_xarea205, "20515", "205.15");
        _area205Lane16 = findOrCreateExchangeLane(_xarea205, "20516", "205.16");
        _area205Lane17 = findOrCreateExchangeLane(_xarea205, "20517", "205.17");
        _area205Lane18 = findOrCreateExchangeLane(_xarea205, "20518", "205.18");
        _area205Lane19 = findOrCreateExchangeLane(_xarea205, "20519", "205.19");
        _area205Lane20 = findOrCreateExchangeLane(_xarea205, "20520", "205.20");
        _area205Lane21 = findOrCreateExchangeLane(_xarea205, "20521", "205.21");
        _area205Lane22 = findOrCreateExchangeLane(_xarea205, "20522", "205.22");


        // Status is set on every lane whether the lane was found or newly created. This way a lane
        // reused from earlier data does not keep another status. A lane left out of this block
        // would keep whatever status it already had.
        _area109Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area109Lane21.setLaneStatus(LaneStatusEnum.OPEN);

        _area202Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane21.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane22.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane23.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane24.setLaneStatus(LaneStatusEnum.OPEN);
        _area202Lane25.setLaneStatus(LaneStatusEnum.OPEN);

        _area205Lane01.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane02.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane03.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane04.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane05.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane06.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane07.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane08.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane09.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane10.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane11.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane12.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane13.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane14.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane15.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane16.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane17.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane18.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane19.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane20.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane21.setLaneStatus(LaneStatusEnum.OPEN);
        _area205Lane22.setLaneStatus(LaneStatusEnum.OPEN);

        // Every one of the 68 lanes is cleared of any truck. An occupied lane left over from
        // earlier data could otherwise change which lane the assignment sequences pick. This runs
        // after the status block, so each lane ends up both OPEN and empty.
        getLaneManager().clearAnyTruckFromLane(_area109Lane01);
        getLaneManager().clearAnyTruckFromLane(_area109Lane02);
        getLaneManager().clearAnyTruckFromLane(_area109Lane03);
        getLaneManager().clearAnyTruckFromLane(_area109Lane04);
        getLaneManager().clearAnyTruckFromLane(_area109Lane05);
        getLaneManager().clearAnyTruckFromLane(_area109Lane06);
        getLaneManager().clearAnyTruckFromLane(_area109Lane07);
        getLaneManager().clearAnyTruckFromLane(_area109Lane08);
        getLaneManager().clearAnyTruckFromLane(_area109Lane09);
        getLaneManager().clearAnyTruckFromLane(_area109Lane10);
        getLaneManager().clearAnyTruckFromLane(_area109Lane11);
        getLaneManager().clearAnyTruckFromLane(_area109Lane12);
        getLaneManager().clearAnyTruckFromLane(_area109Lane13);
        getLaneManager().clearAnyTruckFromLane(_area109Lane14);
        getLaneManager().clearAnyTruckFromLane(_area109Lane15);
        getLaneManager().clearAnyTruckFromLane(_area109Lane16);
        getLaneManager().clearAnyTruckFromLane(_area109Lane17);
        getLaneManager().clearAnyTruckFromLane(_area109Lane18);
        getLaneManager().clearAnyTruckFromLane(_area109Lane19);
        getLaneManager().clearAnyTruckFromLane(_area109Lane20);
        getLaneManager().clearAnyTruckFromLane(_area109Lane21);
        getLaneManager().clearAnyTruckFromLane(_area202Lane01);
        getLaneManager().clearAnyTruckFromLane(_area202Lane02);
        getLaneManager().clearAnyTruckFromLane(_area202Lane03);
        getLaneManager().clearAnyTruckFromLane(_area202Lane04);
        getLaneManager().clearAnyTruckFromLane(_area202Lane05);
        getLaneManager().clearAnyTruckFromLane(_area202Lane06);
        getLaneManager().clearAnyTruckFromLane(_area202Lane07);
        getLaneManager().clearAnyTruckFromLane(_area202Lane08);
        getLaneManager().clearAnyTruckFromLane(_area202Lane09);
        getLaneManager().clearAnyTruckFromLane(_area202Lane10);
        getLaneManager().clearAnyTruckFromLane(_area202Lane11);
        getLaneManager().clearAnyTruckFromLane(_area202Lane12);
        getLaneManager().clearAnyTruckFromLane(_area202Lane13);
        getLaneManager().clearAnyTruckFromLane(_area202Lane14);
        getLaneManager().clearAnyTruckFromLane(_area202Lane15);
        getLaneManager().clearAnyTruckFromLane(_area202Lane16);
        getLaneManager().clearAnyTruckFromLane(_area202Lane17);
        getLaneManager().clearAnyTruckFromLane(_area202Lane18);
        getLaneManager().clearAnyTruckFromLane(_area202Lane19);
        getLaneManager().clearAnyTruckFromLane(_area202Lane20);
        getLaneManager().clearAnyTruckFromLane(_area202Lane21);
        getLaneManager().clearAnyTruckFromLane(_area202Lane22);
        getLaneManager().clearAnyTruckFromLane(_area202Lane23);
        getLaneManager().clearAnyTruckFromLane(_area202Lane24);
        getLaneManager().clearAnyTruckFromLane(_area202Lane25);
        getLaneManager().clearAnyTruckFromLane(_area205Lane01);
        getLaneManager().clearAnyTruckFromLane(_area205Lane02);
        getLaneManager().clearAnyTruckFromLane(_area205Lane03);
        getLaneManager().clearAnyTruckFromLane(_area205Lane04);
        getLaneManager().clearAnyTruckFromLane(_area205Lane05);
        getLaneManager().clearAnyTruckFromLane(_area205Lane06);
        getLaneManager().clearAnyTruckFromLane(_area205Lane07);
        getLaneManager().clearAnyTruckFromLane(_area205Lane08);
        getLaneManager().clearAnyTruckFromLane(_area205Lane09);
        getLaneManager().clearAnyTruckFromLane(_area205Lane10);
        getLaneManager().clearAnyTruckFromLane(_area205Lane11);
        getLaneManager().clearAnyTruckFromLane(_area205Lane12);
        getLaneManager().clearAnyTruckFromLane(_area205Lane13);
        getLaneManager().clearAnyTruckFromLane(_area205Lane14);
        getLaneManager().clearAnyTruckFromLane(_area205Lane15);
        getLaneManager().clearAnyTruckFromLane(_area205Lane16);
        getLaneManager().clearAnyTruckFromLane(_area205Lane17);
        getLaneManager().clearAnyTruckFromLane(_area205Lane18);
        getLaneManager().clearAnyTruckFromLane(_area205Lane19);
        getLaneManager().clearAnyTruckFromLane(_area205Lane20);
        getLaneManager().clearAnyTruckFromLane(_area205Lane21);
        getLaneManager().clearAnyTruckFromLane(_area205Lane22);

        // Out-lanes go through the test data manager instead of GateLane.findOrCreateLane, and
        // that call takes its arguments in a different order. No appointment setting is made on
        // them.
        _outgateLane1 = rtm.findOrCreateGateLane(_gate, "OUT.01", GateLaneClassEnum.OUT);
        _outgateLane2 = rtm.findOrCreateGateLane(_gate, "OUT.02", GateLaneClassEnum.OUT);

        // Only TROUBLE uses the TROUBLE usage; every other document type here uses ANY.
        // Descriptions may repeat: DROPOFF and the three DCT_R types all read "Dropoff Ticket",
        // and PICKUP and the three DCT_D types all read "Pickup Ticket". The first argument is
        // what tells them apart.
        findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RE", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RM", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_RI", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DE", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DM", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_DI", "Pickup Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("DCT_EIR", "DCT_EIR", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("TRT", "Routing Ticket", DocTypeUsageEnum.ANY);
        findOrCreateDocumentType("LANE", "Lane Assignment", DocTypeUsageEnum.ANY);
        // The work queue is tied to the yard in the current thread context, so a yard must be set
        // there before createGate runs. The second value is passed as the Long 1.
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), Long.valueOf(1));
    }

}
