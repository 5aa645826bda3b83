package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Gate task that orders a truck visit's transactions from least to most congested exchange area,
 * then regroups dropoffs and pickups around a circular area sequence so the chassis TEU limit is
 * respected. Only the two-argument execute does this work.
 */
public class SequenceTransactionsLeastBusy
        extends BaseGateTaskAdaptor
        implements ICustomizableGateTaskAdaptor, GateConfigurationParameterConstants {
    /**
     * The Spring bean id.
     */
    public static final String BEAN_ID = "sequenceTransactionsLeastBusy";

    /**
     * Precondition: inDao must hold "nextAreaSequence" as a comma-separated list of exchange area
     * ids. A null value throws when it is split below.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
        //Sequence all the transactions based upon the following logic:
        //1) Sequence transactions based on the preferred exchange area sequence
        //2) Estimate the congestion of each exchange area (using truck visit count and lane count)
        //3) Reorder transactions from least congested to most congested
        //The resulting order will be used to refine tvdtls next exchange area and next transaction

        //set up base loads for each exchange area based on place in base order
        //that way, if the loads are the same, those that have precedence in the base ordering will get done first
        //deliveries additionally get a large direction factor so that they come after the other transactions
        Map<String, Long> baseLoadFactors = new HashMap<String, Long>();
        // Pre-increment gives the first preferred area 1, the second 2, and so on. Areas missing
        // from the preferred sequence get no entry, and their base load is treated as 0 further
        // down.
        long factor = 0;
        for (ExchangeArea area : SequenceTransactions.getPreferredExchangeAreaSequence(null)) {
            baseLoadFactors.put(area.getXchareaId(), ++factor);
        }

        //populate lane counts and truck counts for each exchange area
        Map<String, Integer> xareaLanes = new HashMap<String, Integer>();
        Map<String, Integer> xareaTvs = new HashMap<String, Integer>();

        // Only ACTIVE lanes count. An area with a null lane collection gets 0 lanes, which later
        // zeroes its congestion.
        for (ExchangeArea xarea : ExchangeArea.findAllExchangeAreas()) {
            int laneCount = 0;
            if (xarea.getXchareaLanes() != null) {
                for (Lane lane : xarea.getXchareaLanes()) {
                    if (LifeCycleStateEnum.ACTIVE.equals(lane.getLifeCycleState())) {
                        laneCount++;
                    }
                }
            }
            xareaLanes.put(xarea.getXchareaId(), laneCount);
            LOGGER.debug(xarea.getXchareaId() + ": lanes = " + laneCount);
        }
        List<TruckVisitDetails> truckVisits = TruckVisitDetails.findTVActive();
        LOGGER.debug("# active truck visits = " + truckVisits.size());
        for (TruckVisitDetails tvdtls : truckVisits) {
            // The visit being sequenced is left out so it does not add to the congestion of its
            // own next area.
            if (tvdtls.getCvdGkey() != inDao.getTv().getCvdGkey()) {
                String nextXareaId = tvdtls.getTvdtlsNextExchangeAreaId();
                if (nextXareaId != null) {
                    if (xareaTvs.get(nextXareaId) == null) {
                        xareaTvs.put(nextXareaId, new Integer(0));
                    }
                    int xareaTvCount = xareaTvs.get(nextXareaId).intValue() + 1;
                    xareaTvs.put(nextXareaId, xareaTvCount);
                    LOGGER.debug(nextXareaId + ": trucks = " + xareaTvs.get(nextXareaId));
                }
            }
        }

        //calculate a load factor for every transaction based upon congestion and base load and direction
        Map<Long, TruckTransaction> tranAreaLoads = new TreeMap<Long, TruckTransaction>();
        Set<TruckTransaction> trans = inDao.getTv().getTransactionsToBeHandled();
        for (TruckTransaction tran : trans) {
            long directionFactor = 0;
            // 10^10 must exceed any non-delivery key (congestion*100 + base), so all deliveries
            // sort after everything else.
            if (tran.isDelivery()) {
                //deliveries are handled after the other transactions
                directionFactor = 10000000000L;
            }

            //congestion calculation:  (truck load)*1000 / laneCount ( e.g. 5 trucks and 1 lane counts way more than 10 trucks and 2 lanes )
            //then multiply by 100 and add the base load, which breaks ties between equally congested areas
            String xareaId = tran.getTranExchangeAreaId();
            Long loadFactor;
            Long baseLoadFactor = null;
            // Transactions with no area get congestion 0 and base 0, so they sort first among
            // non-deliveries.
            if (xareaId == null) {
                //give those at the front of the queue priority
                loadFactor = 0l;
            } else {
                baseLoadFactor = baseLoadFactors.get(xareaId);
                //pull out the load factor for the exchange area
                Integer tvCount = (xareaTvs.get(xareaId) != null) ? xareaTvs.get(xareaId).intValue() : 0;
                Integer laneCount = xareaLanes.get(xareaId);

                //multiply load factor *1000 to avoid losing effect of congestion due to its later use in load calculation
                if (laneCount != null && laneCount.intValue() > 0) {
                    // Integer division truncates: 1 truck on 3 lanes gives 333, and 5 trucks on 1
                    // lane gives 5000.
                    loadFactor = new Long(tvCount.intValue() * 1000l / laneCount.intValue());
                } else {
                    //if no lanes, no calculation, just fuhgetaboutit
                    loadFactor = 0l;
                }
            }
            if (baseLoadFactor == null) {
                baseLoadFactor = 0l;
            }
            // Example: 10 trucks on 2 lanes gives 5000, then 5000*100 + base 3 = 500003. A
            // delivery in that area adds 10000000000.
            loadFactor = loadFactor * 100 + baseLoadFactor.longValue() + directionFactor;
            //make sure we don't have any collisions
            while (tranAreaLoads.keySet().contains(loadFactor)) {
                loadFactor++;
            }
            tranAreaLoads.put(loadFactor, tran);
            LOGGER.debug(tran.getTranExchangeAreaId() + " " + tran.getTranSubType().getKey() + " " + tran.getEqNbr() + " = " + loadFactor);
        }

        //now count how much stuff can fit on the chassis
        //allAreaDropoffs / Pickups used to keep track of stuff to pick up and drop off in each area
        String[] nextAreaSequence = ((String) inDao.get("nextAreaSequence")).split(",");
        //to start with, how much TEU can we take
        int chassisTeu = 2;
        int receivalTeu = 0;
        int deliveryTeu = 0;
        int rotTeu = 0;

        Map<String, Set<TruckTransaction>> allAreaDropoffs = new HashMap<String, Set<TruckTransaction>>();
        Map<String, Set<TruckTransaction>> allAreaPickups = new HashMap<String, Set<TruckTransaction>>();
        //at the start, current area is the first one in the load-based sequence
        String currentArea = null;
        List<TruckTransaction> sequencedTransactions = new ArrayList<TruckTransaction>();
        int seqNbr = 1;
        for (Long loadFactor : tranAreaLoads.keySet()) {
            TruckTransaction tran = tranAreaLoads.get(loadFactor);
            // The area of the lowest-key transaction becomes the starting point of the walk around
            // the area sequence.
            if (seqNbr == 1) {
                currentArea = tran.getTranExchangeAreaId();
            }
            int teu = tran.getTeu();
            if (tran.isDelivery()) {
                deliveryTeu += teu;
            } else if (tran.isReceival()) {
                receivalTeu += teu;
            } else {
                rotTeu += teu;
            }
            // This number is provisional. Transactions added to sequencedTransactions are
            // renumbered at the end.
            tran.setTranSeqNbr(seqNbr);
            //if current area is not in the next area sequence, just add them as-is to the sequenced list
            if ("?".equals(getNextAreaId(nextAreaSequence, currentArea))) {
                sequencedTransactions.add(tran);
            } else {
                //add to area map
                if (tran.isDelivery()) {
                    Set<TruckTransaction> areaPickups = allAreaPickups.get(tran.getTranExchangeAreaId());
                    if (areaPickups == null) {
                        areaPickups = new HashSet<TruckTransaction>();
                        allAreaPickups.put(tran.getTranExchangeAreaId(), areaPickups);
                    }
                    areaPickups.add(tran);
                } else if (tran.isReceival()) {
                    Set<TruckTransaction> areaDropoffs = allAreaDropoffs.get(tran.getTranExchangeAreaId());
                    if (areaDropoffs == null) {
                        areaDropoffs = new HashSet<TruckTransaction>();
                        allAreaDropoffs.put(tran.getTranExchangeAreaId(), areaDropoffs);
                    }
                    areaDropoffs.add(tran);
                }
            }
            seqNbr++;
        }

        //at a minimum the chassis can take receivals and rot - OR its teus if that's bigger
        if ((rotTeu + receivalTeu) > chassisTeu) {
            chassisTeu = rotTeu + receivalTeu;
        }
        //at a minimum it can transport the RO and DE trucks
        if ((rotTeu + deliveryTeu) > chassisTeu) {
            chassisTeu = rotTeu + deliveryTeu;
        }

        Map<String, Set<TruckTransaction>> allPickupsThatWouldntFit = new HashMap<String, Set<TruckTransaction>>();
        // A 40 can be picked up at the start only if nothing is being dropped off. canTake20 is
        // the TEU left over after the receivals are loaded.
        int canTake40 = (receivalTeu == 0) ? 1 : 0;
        int canTake20 = chassisTeu - receivalTeu;

        //go through the exchange areas
        int areasVisited = 0;
        while ((!allAreaDropoffs.isEmpty() || !allAreaPickups.isEmpty()) && areasVisited++ < nextAreaSequence.length) {
            //drop off all 40/20 receivals first
            Set<TruckTransaction> areaDropoffs = allAreaDropoffs.get(currentArea);
            if (areaDropoffs != null) {
                for (TruckTransaction tran : areaDropoffs) {
                    int teu = tran.getTeu();
                    if (teu >= 2) {
                        canTake40++;
                    }
                    canTake20++;
                    sequencedTransactions.add(tran);
                }
            }
            allAreaDropoffs.remove(currentArea);

            //now pick up load till the chassis is full
            Set<TruckTransaction> areaPickups = allAreaPickups.get(currentArea);
            if (areaPickups != null) {
                for (TruckTransaction tran : areaPickups) {
                    int teu = tran.getTeu();
                    if (teu >= 2) {
                        // A 40 uses one 40 slot and two 20 slots.
                        if (canTake40 > 0) {
                            sequencedTransactions.add(tran);
                            canTake40--;
                            canTake20 -= 2;
                        } else {
                            // Pickups that do not fit are deferred under the current area and
                            // collected in the pass below.
                            Set<TruckTransaction> pickupsThatWouldntFit = allPickupsThatWouldntFit.get(currentArea);
                            if (pickupsThatWouldntFit == null) {
                                pickupsThatWouldntFit = new HashSet<TruckTransaction>();
                                allPickupsThatWouldntFit.put(currentArea, pickupsThatWouldntFit);
                            }
                            pickupsThatWouldntFit.add(tran);
                        }
                    } else {
                        //20s may take the place of 40s
                        if (canTake20 > 0) {
                            canTake20--;
                            sequencedTransactions.add(tran);
                        } else {
                            Set<TruckTransaction> pickupsThatWouldntFit = allPickupsThatWouldntFit.get(currentArea);
                            if (pickupsThatWouldntFit == null) {
                                pickupsThatWouldntFit = new HashSet<TruckTransaction>();
                                allPickupsThatWouldntFit.put(currentArea, pickupsThatWouldntFit);
                            }
                            pickupsThatWouldntFit.add(tran);
                        }
                    }
                }
            }
            allAreaPickups.remove(currentArea);

            //move on to the next area
            currentArea = getNextAreaId(nextAreaSequence, currentArea);
        }

        //pick up whatever didn't fit, continuing around the area sequence
        while (!allPickupsThatWouldntFit.isEmpty()) {
            Set<TruckTransaction> pickupsThatWouldntFit = allPickupsThatWouldntFit.get(currentArea);
            if (pickupsThatWouldntFit != null) {
                for (TruckTransaction tran : pickupsThatWouldntFit) {
                    sequencedTransactions.add(tran);
                }
                allPickupsThatWouldntFit.remove(currentArea);
            }
            currentArea = getNextAreaId(nextAreaSequence, currentArea);
        }

        //now save all the transaction sequences
        seqNbr = 1;

        for (TruckTransaction tran : sequencedTransactions) {
            // Through transactions all get the fixed number 1000 and do not use up a sequence
            // number.
            if (tran.isThrough()) {
                tran.setTranSeqNbr(1000);
            } else {
                tran.setTranSeqNbr(seqNbr++);
            }
        }
        //update the exchange area information
        inDao.getTv().maintainExchangeArea();
    }

    /**
     * Returns the circular successor of the area: for "A,B,C", C gives A and B gives C. Returns
     * "?" when the id is absent or null. If an id appears more than once, its last occurrence is
     * used.
     */
    private static String getNextAreaId(String[] inNextAreaSequence, String inCurrentAreaId) {
        String nextAreaId = "?";
        int idx = -1;
        for (int i = 0; i < inNextAreaSequence.length; i++) {
            if (inNextAreaSequence[i].equals(inCurrentAreaId)) {
                idx = i;
            }
        }
        if (idx == inNextAreaSequence.length - 1) {
            nextAreaId = inNextAreaSequence[0];
        } else if (idx >= 0) {
            nextAreaId = inNextAreaSequence[idx + 1];
        }
        return nextAreaId;
    }

    /**
     * The plain holder variant always fails. This adaptor must be called with custom code.
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        throw BizFailure.create(FrameworkPropertyKeys.FAILURE__SYSTEM, null);
    }

    private static final Logger LOGGER = Logger.getLogger(SequenceTransactionsLeastBusy.class);

}
