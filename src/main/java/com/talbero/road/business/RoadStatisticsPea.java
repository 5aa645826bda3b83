/*
 * Computes truck-visit statistics from TruckVisitStats records through domain queries run with
 * HibernateApi. calcTruckTurnTimes counts finished visits into 10-minute turn-time bands.
 * getTrucksInYardGadget and calcTrucksInYard run the same query for open visits. They use
 * initializeTransactionMap and classifyTruckVisit to count each visit in a per-transaction-count
 * map and in a shared total map, each split into under, approaching and exceeding threshold. The
 * static computeTruckMetrics takes its rows from TruckVisitStats helpers and builds separate
 * per-facility maps of visit gkeys, average turn time and trouble percentage, all returned under
 * fixed string keys.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.BiBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Facility;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadStatistics;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckTranStatusEnum;
import com.talbero.road.business.atoms.TruckTransactionEnum;
import com.talbero.road.business.model.TruckVisitStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Holds no instance state besides the logger, so every call builds its own maps. Results depend on
 * the user context and facility that ContextHelper holds for the calling thread.
 */
public class RoadStatisticsPea implements RoadStatistics {

    private static final Logger LOGGER = Logger.getLogger(RoadStatisticsPea.class);

    @Override
    public Map calcTruckTurnTimes() {
        // Passes zero for both day offsets to the shared day-range method; which calendar range
        // that selects is decided by ArgoUtils.createDayRangePredicate.
        return calcTruckTurnTimesForDayRange(0, 0);
    }

    /**
     * Builds a histogram of visit turn times, in milliseconds, for visits whose end time falls in
     * the given day range and is not null. Each band label maps to a Long count.
     */
    private Map calcTruckTurnTimesForDayRange(int inDaysAgoMin, int inDaysAgoMax) {
        LOGGER.info("Starting TRUCK TURN TIME computation");
        long startTime = System.currentTimeMillis();
        // A LinkedHashMap keeps the bands in the order they are put, so a caller iterating the
        // result sees "0-10" first and "60+" last.
        Map importDwell = new LinkedHashMap();
        UserContext uc = ContextHelper.getThreadUserContext();
        // The user's time zone is passed to the day-range predicate so that day boundaries follow
        // the user's local calendar rather than the server's.
        TimeZone timeZone = uc.getTimeZone();
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
                .addDqField(RoadField.TVSTAT_TURN_TIME)
                .addDqField(RoadField.TVSTAT_END)
                .addDqPredicate(ArgoUtils.createDayRangePredicate(RoadField.TVSTAT_END, timeZone, inDaysAgoMin, inDaysAgoMax))
                .addDqPredicate(PredicateFactory.isNotNull(RoadField.TVSTAT_END));

        LOGGER.info("Truck turn time Query: " + dq.toString());

        // Only the turn-time and end fields are fetched; the end field is needed for the
        // predicates, and the loop reads just the turn time.
        QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        Long zeroToTen = 0L;
        Long tenToTwenty = 0L;
        Long twentyToThirty = 0L;
        Long thirtyToForty = 0L;
        Long fortyToFifty = 0L;
        Long fiftyToSixty = 0L;
        Long sixtyPlus = 0L;
        // The result bounds are inclusive, so the loop uses <= on getLastResult.
        for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
            Long truckTurnTime = (Long) queryResult.getValue(row, RoadField.TVSTAT_TURN_TIME);
            // Rows with no turn time are left out of every band and never counted.
            if (truckTurnTime != null) {
                // Band edges are whole multiples of 600000 ms, which is ten minutes. For example,
                // 1500000 ms is 25 minutes: it fails the first two tests and lands in "20-30"
                // because 1200000 <= 1500000 < 1800000.
                if (truckTurnTime > 0 && truckTurnTime < 600000) {
                    zeroToTen++;
                } else if (truckTurnTime >= 600000 && truckTurnTime < 1200000) {
                    tenToTwenty++;
                } else if (truckTurnTime >= 1200000 && truckTurnTime < 1800000) {
                    twentyToThirty++;
                } else if (truckTurnTime >= 1800000 && truckTurnTime < 2400000) {
                    thirtyToForty++;
                } else if (truckTurnTime >= 2400000 && truckTurnTime < 3000000) {
                    fortyToFifty++;
                } else if (truckTurnTime >= 3000000 && truckTurnTime < 3600000) {
                    fiftyToSixty++;
                } else {
                    sixtyPlus++;
                }
            }
        }
        importDwell.put("0-10", zeroToTen);
        importDwell.put("10-20", tenToTwenty);
        importDwell.put("20-30", twentyToThirty);
        importDwell.put("30-40", thirtyToForty);
        importDwell.put("40-50", fortyToFifty);
        importDwell.put("50-60", fiftyToSixty);
        importDwell.put("60+", sixtyPlus);
        // Elapsed wall-clock time for the whole query and binning is logged only; it does not
        // change the result.
        long endTime = System.currentTimeMillis();
        long executionTime = endTime - startTime;
        LOGGER.info("\nExecution time for TRUCK TURN TIME computation: " + ArgoUtils.timeSpanToString(executionTime));
        return importDwell;
    }


    private void addTrucksInRange(int inTurnMinutesMin, int inTurnMinutesMax, int inDaysAgoMin, int inDaysAgoMax, TimeZone inTimeZone, Map inOutMap) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
                .addDqPredicate(PredicateFactory.gt(RoadField.TVSTAT_TURN_TIME, new Long(inTurnMinutesMin * 60 * 1000)))
                .addDqPredicate(ArgoUtils.createDayRangePredicate(RoadField.TVSTAT_END, inTimeZone, inDaysAgoMin, inDaysAgoMax));
        String label;
        if (inTurnMinutesMax != 0) {
            dq.addDqPredicate(PredicateFactory.le(RoadField.TVSTAT_TURN_TIME, new Long(inTurnMinutesMax * 60 * 1000)));
            label = "" + inTurnMinutesMin + '-' + inTurnMinutesMax;
        } else {
            label = "" + inTurnMinutesMin + '+';
        }
        int count = HibernateApi.getInstance().findCountByDomainQuery(dq);
        inOutMap.put(label, new Long((long) count));
    }

    /**
     * Reads six minute thresholds from the request's BENTO_CRITERIA node. It counts open visits by
     * transaction count and threshold status, then sets the result on the response as a
     * ValueObject instead of returning it.
     */
    @Override
    public void getTrucksInYardGadget(BizRequest inRequest, BizResponse inOutResponse) {

        LOGGER.info("Starting TRUCK IN YARD computation");
        long startTime = System.currentTimeMillis();

        Map parameters = inRequest.getParameters();
        Facility fcy =  ContextHelper.getThreadFacility();
        // The criteria node is dereferenced straight away, so the request parameters must contain
        // it under BENTO_CRITERIA.
        BentoNode node = (BentoNode)parameters.get(BiBizMetafield.BENTO_CRITERIA);

        // Each pair is an ok limit and a bad limit in minutes. They are compared with elapsed
        // minutes in classifyTruckVisit, so the ok limit is expected to be below the bad limit for
        // the middle band to be reachable.
        int oneTransactionOkThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_OK_THRESHOLD.getFieldId());
        int oneTransactionBadThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_BAD_THRESHOLD.getFieldId());
        int twoTransactionOkThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_OK_THRESHOLD.getFieldId());
        int twoTransactionBadThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_BAD_THRESHOLD.getFieldId());
        int otherOkThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_OTHER_OK_THRESHOLD.getFieldId());
        int otherBadThreshold = node.getInteger(BiBizMetafield.GADGET_TRUCK_OTHER_BAD_THRESHOLD.getFieldId());

        // The outer map goes from TruckTransactionEnum to an inner map of TruckTranStatusEnum
        // counts. The three group maps each receive one increment per visit, and the total map
        // receives the same increment, so each total count is the sum of the three groups.
        Map trucksInYard = new LinkedHashMap();
        Map<TruckTranStatusEnum, Long> singleTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> twoTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> otherTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> totalTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();


        // Zero-seeding is required because classifyTruckVisit reads a count and pre-increments it;
        // a missing key would give null and fail on unboxing.
        initializeTransactionMap(singleTransaction);
        initializeTransactionMap(twoTransaction);
        initializeTransactionMap(otherTransaction);
        initializeTransactionMap(totalTransaction);

        // Compound ids reach through the stats row to the gate's facility and to the truck visit's
        // transaction count and status.
        MetafieldId tvFacility = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);
        MetafieldId tranCount = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_TRUCK_VISIT, RoadField.TVDTLS_TRANSACTION_COUNT);
        MetafieldId compMetafield = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_TRUCK_VISIT, RoadField.TVDTLS_STATUS);

        // Selects visits whose status is OK or TROUBLE and whose end time is null, that is, trucks
        // still in the yard. Only transaction count and start time are fetched.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
                .addDqField(tranCount)
                .addDqField(RoadField.TVSTAT_START)
                .addDqPredicate(PredicateFactory.in(compMetafield,new Object[]{TranStatusEnum.OK,TranStatusEnum.TROUBLE}))
                .addDqPredicate(PredicateFactory.isNull(RoadField.TVSTAT_END));

        // With no thread facility, the facility predicate is left off and visits from every
        // facility are counted together.
        if(fcy != null) {
            dq.addDqPredicate(PredicateFactory.eq(tvFacility,fcy.getFcyGkey()));
        }


        LOGGER.info("Truck in yard Query: " + dq.toString());
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        List truckVisits =
                qr.getRetrievedResults();
        // The current time is read once, so every visit's elapsed time is measured against the
        // same instant.
        long timeNow = System.currentTimeMillis();

        for(int i=0;i<truckVisits.size();i++) {
            ValueObject vo = (ValueObject) truckVisits.get(i);
            Long transactionCount = (Long)vo.getFieldLong(tranCount);
            // Visits with a null transaction count are not counted in any group or in the totals.
            if(transactionCount!= null) {
                Date startDate = (Date)vo.getFieldDate(RoadField.TVSTAT_START);
                // Integer division truncates to whole minutes; for example, 119999 ms becomes 1
                // minute.
                long elapsedTimeInMillis = timeNow - startDate.getTime();
                long elapsedTimeInMinutes = elapsedTimeInMillis/(60*1000);

                // Counts of 1 and 2 use their own threshold pairs, while 0 and anything above 2
                // share the "other" pair.
                if(transactionCount.equals(1L)) {
                    classifyTruckVisit(singleTransaction,totalTransaction,elapsedTimeInMinutes,oneTransactionOkThreshold,oneTransactionBadThreshold);
                }else if(transactionCount.equals(2L)) {
                    classifyTruckVisit(twoTransaction,totalTransaction,elapsedTimeInMinutes,twoTransactionOkThreshold,twoTransactionBadThreshold);
                } else if(transactionCount > 2 || transactionCount == 0) {
                    classifyTruckVisit(otherTransaction,totalTransaction,elapsedTimeInMinutes,otherOkThreshold,otherBadThreshold);
                }
            }
        }
        // The four groups are put in a fixed order, so consumers of this LinkedHashMap see
        // OneTransaction, TwoTransaction, Others, then Total.
        trucksInYard.put(TruckTransactionEnum.OneTransaction,singleTransaction);
        trucksInYard.put(TruckTransactionEnum.TwoTransaction,twoTransaction);
        trucksInYard.put(TruckTransactionEnum.Others,otherTransaction);
        trucksInYard.put(TruckTransactionEnum.Total,totalTransaction);

        // The map is wrapped in a ValueObject under the STATISTIC field because the response
        // carries a ValueObject result.
        ValueObject vo = new ValueObject("");
        vo.setFieldValue(ArgoBizMetafield.STATISTIC,trucksInYard);
        inOutResponse.setResult(vo);

        long endTime = System.currentTimeMillis();
        long executionTime = endTime - startTime;
        LOGGER.info("\nExecution time for TRUCK IN YARD computation: " + ArgoUtils.timeSpanToString(executionTime));
    }

    /**
     * Runs the same query and classification as getTrucksInYardGadget. It takes the thresholds
     * from a plain map and returns the nested count map directly instead of writing it to a
     * response.
     */
    @Override
    public Map calcTrucksInYard(Map inParameters) {

        LOGGER.info("Starting computation for TRUCKS IN YARD");
        long startTime = System.currentTimeMillis();

        Facility fcy =  ContextHelper.getThreadFacility();

        // All six threshold entries must be present under their field ids and hold Long values. A
        // missing entry fails on intValue, and a different type fails on the cast.
        int oneTransactionOkThreshold =  ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_OK_THRESHOLD.getFieldId())).intValue();
        int oneTransactionBadThreshold = ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_ONE_TRANSACTION_BAD_THRESHOLD.getFieldId())).intValue();
        int twoTransactionOkThreshold = ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_OK_THRESHOLD.getFieldId())).intValue();
        int twoTransactionBadThreshold = ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_TWO_TRANSACTION_BAD_THRESHOLD.getFieldId())).intValue();
        int otherOkThreshold = ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_OTHER_OK_THRESHOLD.getFieldId())).intValue();
        int otherBadThreshold = ((Long)inParameters.get(BiBizMetafield.GADGET_TRUCK_OTHER_BAD_THRESHOLD.getFieldId())).intValue();

        Map trucksInYard = new LinkedHashMap();
        Map<TruckTranStatusEnum, Long> singleTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> twoTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> otherTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();
        Map<TruckTranStatusEnum, Long> totalTransaction = new LinkedHashMap<TruckTranStatusEnum, Long>();

        initializeTransactionMap(singleTransaction);
        initializeTransactionMap(twoTransaction);
        initializeTransactionMap(otherTransaction);
        initializeTransactionMap(totalTransaction);

        MetafieldId tvFacility = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);
        MetafieldId tranCount = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_TRUCK_VISIT, RoadField.TVDTLS_TRANSACTION_COUNT);
        MetafieldId compMetafield = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TVSTAT_TRUCK_VISIT, RoadField.TVDTLS_STATUS);

        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats")
                .addDqField(tranCount)
                .addDqField(RoadField.TVSTAT_START)
                .addDqPredicate(PredicateFactory.in(compMetafield,new Object[]{TranStatusEnum.OK,TranStatusEnum.TROUBLE}))
                .addDqPredicate(PredicateFactory.isNull(RoadField.TVSTAT_END));

        if(fcy != null) {
            dq.addDqPredicate(PredicateFactory.eq(tvFacility,fcy.getFcyGkey()));
        }


        LOGGER.info("Truck in yard Query: " + dq.toString());
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        List truckVisits =
                qr.getRetrievedResults();
        long timeNow = System.currentTimeMillis();

        for(int i=0;i<truckVisits.size();i++) {
            ValueObject vo = (ValueObject) truckVisits.get(i);
            Long transactionCount = (Long)vo.getFieldLong(tranCount);
            if(transactionCount!= null) {
                Date startDate = (Date)vo.getFieldDate(RoadField.TVSTAT_START);
                long elapsedTimeInMillis = timeNow - startDate.getTime();
                long elapsedTimeInMinutes = elapsedTimeInMillis/(60*1000);

                if(transactionCount.equals(1L)) {
                    classifyTruckVisit(singleTransaction,totalTransaction,elapsedTimeInMinutes,oneTransactionOkThreshold,oneTransactionBadThreshold);
                }else if(transactionCount.equals(2L)) {
                    classifyTruckVisit(twoTransaction,totalTransaction,elapsedTimeInMinutes,twoTransactionOkThreshold,twoTransactionBadThreshold);
                }else if(transactionCount > 2 || transactionCount == 0) {
                    classifyTruckVisit(otherTransaction,totalTransaction,elapsedTimeInMinutes,otherOkThreshold,otherBadThreshold);
                }
            }
        }
        trucksInYard.put(TruckTransactionEnum.OneTransaction,singleTransaction);
        trucksInYard.put(TruckTransactionEnum.TwoTransaction,twoTransaction);
        trucksInYard.put(TruckTransactionEnum.Others,otherTransaction);
        trucksInYard.put(TruckTransactionEnum.Total,totalTransaction);

        long endTime = System.currentTimeMillis();
        long executionTime = endTime - startTime;
        LOGGER.info("\nExecution time for TRUCK IN YARD computation: " + ArgoUtils.timeSpanToString(executionTime));
        return trucksInYard;
    }

    /**
     * Puts a zero for each of the three statuses, in the order ExceedThreshold, ApproachThreshold,
     * UnderThreshold, which is the key order callers see in the LinkedHashMap.
     */
    private void initializeTransactionMap(Map<TruckTranStatusEnum, Long> inTransactionMap) {
        inTransactionMap.put(TruckTranStatusEnum.ExceedThreshold,0L);
        inTransactionMap.put(TruckTranStatusEnum.ApproachThreshold,0L);
        inTransactionMap.put(TruckTranStatusEnum.UnderThreshold,0L);
    }

    /**
     * Adds one to the matching status in both the group map and the total map, so both must
     * already hold all three keys. For example, with ok 30, bad 60 and 45 elapsed minutes, the
     * test 45 > 30 && 45 < 60 holds and ApproachThreshold goes up by one in both maps.
     */
    private void classifyTruckVisit(Map<TruckTranStatusEnum, Long> inTransactionMap, Map<TruckTranStatusEnum, Long> inTotalTransactionMap ,
                                    long inElapsedtime, int inOkThreshold, int inBadThreshold) {
        if(inElapsedtime < inOkThreshold) {
            Long tranCount = inTransactionMap.get(TruckTranStatusEnum.UnderThreshold);
            inTransactionMap.put(TruckTranStatusEnum.UnderThreshold,++tranCount);
            Long totalCount = inTotalTransactionMap.get(TruckTranStatusEnum.UnderThreshold);
            inTotalTransactionMap.put(TruckTranStatusEnum.UnderThreshold,++totalCount);
        } else if(inElapsedtime > inOkThreshold && inElapsedtime < inBadThreshold) {
            Long tranCount = inTransactionMap.get(TruckTranStatusEnum.ApproachThreshold);
            inTransactionMap.put(TruckTranStatusEnum.ApproachThreshold,++tranCount);
            Long totalCount = inTotalTransactionMap.get(TruckTranStatusEnum.ApproachThreshold);
            inTotalTransactionMap.put(TruckTranStatusEnum.ApproachThreshold,++totalCount);
        } else if(inElapsedtime > inBadThreshold) {
            Long tranCount = inTransactionMap.get(TruckTranStatusEnum.ExceedThreshold);
            inTransactionMap.put(TruckTranStatusEnum.ExceedThreshold,++tranCount);
            Long totalCount = inTotalTransactionMap.get(TruckTranStatusEnum.ExceedThreshold);
            inTotalTransactionMap.put(TruckTranStatusEnum.ExceedThreshold,++totalCount);
        }
    }

    /**
     * Builds seven per-facility maps for open visits, long stays, visits entered and exited in the
     * last hour, trouble visits, average turn time and trouble percentage. It returns them in one
     * HashMap. Being static synchronized, calls from all threads are serialized on the class lock.
     */
    public static synchronized HashMap computeTruckMetrics(Date inDate, Long inFacilityGkey) {

        UserContext uc = ContextHelper.getThreadUserContext();
        Map<Long, ArrayList> trucksInYardBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> trucksOfLongStayBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> trucksEnteredBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> trucksTroubledVisitsBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> trucksExitedBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, ArrayList> trucksTurnTimeBasedOnFacility = new HashMap<Long, ArrayList>();
        Map<Long, Double> trucksAverageTurnTimeBasedOnFacility = new HashMap<Long, Double>();
        Map<Long, Double> trucksPercentTroubleVisitsBasedOnFacility = new HashMap<Long, Double>();
        // Pre-seeding with the requested facility gkey makes that key appear in every list map
        // even when no rows match. The average and percentage maps start at 0.0 for it.
        trucksInYardBasedOnFacility.put(inFacilityGkey, null);
        trucksOfLongStayBasedOnFacility.put(inFacilityGkey, null);
        trucksEnteredBasedOnFacility.put(inFacilityGkey, null);
        trucksTroubledVisitsBasedOnFacility.put(inFacilityGkey, null);
        trucksExitedBasedOnFacility.put(inFacilityGkey, null);
        trucksTurnTimeBasedOnFacility.put(inFacilityGkey, null);
        trucksAverageTurnTimeBasedOnFacility.put(inFacilityGkey, new Double(0.0));
        trucksPercentTroubleVisitsBasedOnFacility.put(inFacilityGkey, new Double(0.0));

        // The result's string keys are the contract for callers: trucksInYard, trucksOfLongStay,
        // trucksEnteredLastHour, troubleVisits, avgTurnTime, trucksExitedLastHour and
        // percentTroubleVisit.
        HashMap truckMetrics = new HashMap();

        //TRUCKS IN YARD
        List tvStats = TruckVisitStats.getTrucksInYard(inFacilityGkey);
        ArrayList trucksInYard = new ArrayList();
        // Rows are grouped by the facility of the gate on each stats row, not by the requested
        // gkey. Any row from another facility gets its own key.
        MetafieldId fcy =
                MetafieldIdFactory.getCompoundMetafieldId(
                        RoadField.TVSTAT_GATE, RoadField.GATE_FACILITY);

        if (tvStats != null && tvStats.size() > 0) {
            for (int i = 0; i < tvStats.size(); i++) {
                ValueObject vo = (ValueObject) tvStats.get(i);
                Long fcyGkey = vo.getFieldLong(fcy);
                // A get-or-create step: a seeded null value or a missing key starts a fresh list,
                // and the list is put back so later rows for the same facility append to it.
                if (trucksInYardBasedOnFacility.get(fcyGkey) != null) {
                    trucksInYard = trucksInYardBasedOnFacility.get(fcyGkey);
                } else {
                    trucksInYard = new ArrayList();
                }
                trucksInYard.add(vo.getFieldLong(RoadField.TVSTAT_GKEY));
                trucksInYardBasedOnFacility.put(fcyGkey, trucksInYard);
            }
        }
        truckMetrics.put("trucksInYard", trucksInYardBasedOnFacility);

        //TRUCKS EXCEEDING YARD SERVICE TIME
        long nowTime = inDate.getTime();
        // The configured service time is in minutes and is multiplied by 60000; for example, 90
        // becomes 5400000 ms.
        long yardServiceTime = RoadConfig.YARD_SERVICE_TIME.getValue(uc);
        long yardServiceTimeInMillis = yardServiceTime * 60000;
        ArrayList trucksOfLongStay = new ArrayList();

        // Reuses the same open-visit rows as above, measuring each stay against inDate rather than
        // the system clock.
        for (int i = 0; i < tvStats.size(); i++) {
            ValueObject vo = (ValueObject) tvStats.get(i);
            Date enteredTime = (Date) vo.getFieldDate(RoadField.TVSTAT_START);
            Long tvstatGkey = (Long) vo.getFieldLong(RoadField.TVSTAT_GKEY);
            Long fcyGkey = (Long) vo.getFieldLong(fcy);

            // Rows without a start time cannot be measured and are not listed as long stays.
            if (enteredTime != null) {
                long timeOfStay = nowTime - enteredTime.getTime();
                // Strictly greater, so a stay exactly equal to the service time is not listed.
                if (timeOfStay > yardServiceTimeInMillis) {
                    if (trucksOfLongStayBasedOnFacility.get(fcyGkey) != null) {
                        trucksOfLongStay = trucksOfLongStayBasedOnFacility.get(fcyGkey);
                    } else {
                        trucksOfLongStay = new ArrayList();
                    }
                    trucksOfLongStay.add(tvstatGkey);
                    trucksOfLongStayBasedOnFacility.put(fcyGkey, trucksOfLongStay);
                }
            }
        }
        truckMetrics.put("trucksOfLongStay", trucksOfLongStayBasedOnFacility);

        //TRUCKS ENTERED
        List trucksEntered = TruckVisitStats.getTrucksEnteredLastHour(inDate, inFacilityGkey);
        // Entered rows are grouped by gate facility into lists of stats gkeys with the same
        // get-or-create step as the in-yard lists.
        int trucksEnteredLastHourCount = 0;
        if (trucksEntered != null && trucksEntered.size() > 0) {
            trucksEnteredLastHourCount = trucksEntered.size();
            ArrayList trucksEnteredLastHour = new ArrayList();
            for (int i = 0; i < trucksEntered.size(); i++) {
                ValueObject vo = (ValueObject) trucksEntered.get(i);
                Long tvStatGkey = (Long) vo.getFieldLong(RoadField.TVSTAT_GKEY);
                Long fcyGkey = (Long) vo.getFieldLong(fcy);
                if (trucksEnteredBasedOnFacility.get(fcyGkey) != null) {
                    trucksEnteredLastHour = trucksEnteredBasedOnFacility.get(fcyGkey);
                } else {
                    trucksEnteredLastHour = new ArrayList();
                }
                trucksEnteredLastHour.add(tvStatGkey);
                trucksEnteredBasedOnFacility.put(fcyGkey, trucksEnteredLastHour);
            }
        }
        truckMetrics.put("trucksEnteredLastHour", trucksEnteredBasedOnFacility);

        //TROUBLE VISITS
        int troubledVisitsCount = 0;
        // The trouble list is built from the entered-in-the-last-hour rows, so it is a subset of
        // trucksEnteredLastHour for each facility.
        ArrayList troubledVisits = new ArrayList();
        for (int i = 0; i < trucksEntered.size(); i++) {
            ValueObject vo = (ValueObject) trucksEntered.get(i);
            Long tvStatGkey = (Long) vo.getFieldLong(RoadField.TVSTAT_GKEY);
            Boolean hadTrouble = (Boolean) vo.getFieldValue(RoadField.TVSTAT_HAD_TROUBLE);
            // Only a TRUE flag counts; null or FALSE rows are not listed.
            if (hadTrouble != null && Boolean.TRUE.equals(hadTrouble)) {
                Long fcyId = (Long) vo.getFieldLong(fcy);
                if (trucksTroubledVisitsBasedOnFacility.get(fcyId) != null) {
                    troubledVisits = trucksTroubledVisitsBasedOnFacility.get(fcyId);
                } else {
                    troubledVisits = new ArrayList();
                }
                troubledVisits.add(tvStatGkey);
                troubledVisitsCount++;
                trucksTroubledVisitsBasedOnFacility.put(fcyId, troubledVisits);
            }
        }
        truckMetrics.put("troubleVisits", trucksTroubledVisitsBasedOnFacility);

        //TRUCKS EXITED

        double avgTurnTime = 0;
        // Each exited row adds its stats gkey to the exited list and its turn time to the
        // turn-time list for the same facility. Both lists grow together, so their sizes match per
        // facility.
        List truckVisits = TruckVisitStats.getTrucksExitedLastHour(inDate, inFacilityGkey);
        ArrayList trucksExitedLastHour = new ArrayList();
        int trucksExitedLastHourCount = truckVisits.size();
        ArrayList trucksTurnTimeLastHour = new ArrayList();
        Long turnTimeForAllTrucks = 0L;

        for (int i = 0; i < truckVisits.size(); i++) {
            ValueObject vo = (ValueObject) truckVisits.get(i);
            Long turnTime = (Long) vo.getFieldLong(RoadField.TVSTAT_TURN_TIME);
            Long fcyGkey = (Long) vo.getFieldLong(fcy);
            Long tvStatGkey = (Long) vo.getFieldLong(RoadField.TVSTAT_GKEY);
            if (trucksExitedBasedOnFacility.get(fcyGkey) != null) {
                trucksExitedLastHour = trucksExitedBasedOnFacility.get(fcyGkey);
            } else {
                trucksExitedLastHour = new ArrayList();
            }
            trucksExitedLastHour.add(tvStatGkey);
            trucksExitedBasedOnFacility.put(fcyGkey, trucksExitedLastHour);

            if (trucksTurnTimeBasedOnFacility.get(fcyGkey) != null) {
                trucksTurnTimeLastHour = trucksTurnTimeBasedOnFacility.get(fcyGkey);
            } else {
                trucksTurnTimeLastHour = new ArrayList();
            }
            trucksTurnTimeLastHour.add(turnTime);
            trucksTurnTimeBasedOnFacility.put(fcyGkey, trucksTurnTimeLastHour);
        }
        // The loop visits each key of the turn-time map, including the pre-seeded requested
        // facility, and stores an average for each of them.
        if (trucksTurnTimeBasedOnFacility.size() > 0) {
            Iterator<Long> fcyIt = trucksTurnTimeBasedOnFacility.keySet().iterator();
            while (fcyIt.hasNext()) {
                Long gkey = fcyIt.next();
                ArrayList turnTimeBasedOnFacility = new ArrayList();
                if (trucksTurnTimeBasedOnFacility.get(gkey) != null) {
                    turnTimeBasedOnFacility = trucksTurnTimeBasedOnFacility.get(gkey);
                }
                if (turnTimeBasedOnFacility.size() > 0) {
                    // The sum is reset per facility so one facility's turn times are not added
                    // into another's.
                    turnTimeForAllTrucks = 0L;
                    for (int i = 0; i < turnTimeBasedOnFacility.size(); i++) {
                        Long turnTime = (Long) turnTimeBasedOnFacility.get(i);
                        turnTimeForAllTrucks = turnTimeForAllTrucks + turnTime;
                    }

                    ArrayList trkExitedLstHr = new ArrayList();
                    if (trucksExitedBasedOnFacility.get(gkey) != null) {
                        trkExitedLstHr = trucksExitedBasedOnFacility.get(gkey);
                    }
                    // The divisor is the facility's exited-visit count, which equals its turn-time
                    // list size because both lists are appended in the same loop.
                    trucksExitedLastHourCount = trkExitedLstHr.size();

                    // The mean is in milliseconds and is then divided by 60000 to give minutes.
                    // For example, turn times of 600000 and 1200000 sum to 1800000; 1800000 / 2 =
                    // 900000 ms, which gives 15.0 minutes.
                    avgTurnTime = new Double(turnTimeForAllTrucks.longValue()) / new Double(trucksExitedLastHourCount);
                    avgTurnTime = avgTurnTime / (1000 * 60);
                }
                trucksAverageTurnTimeBasedOnFacility.put(gkey, avgTurnTime);
            }
        }
        truckMetrics.put("avgTurnTime", trucksAverageTurnTimeBasedOnFacility);
        truckMetrics.put("trucksExitedLastHour", trucksExitedBasedOnFacility);

        // The percentage for each facility is that facility's trouble visits over its entered
        // visits, both taken from the last-hour rows.
        double percentTroubleVisit = 0;
        if (trucksEnteredBasedOnFacility.size() > 0) {
            Iterator<Long> fcyIt = trucksEnteredBasedOnFacility.keySet().iterator();
            ArrayList trucksEnteredFcyList = new ArrayList();
            while (fcyIt.hasNext()) {
                Long gkey = fcyIt.next();
                if (trucksEnteredBasedOnFacility.get(gkey) != null) {
                    trucksEnteredFcyList = trucksEnteredBasedOnFacility.get(gkey);
                }
                int truckEnteredCount = trucksEnteredFcyList.size();
                // Facilities with no entered visits get no percentage entry here, so the requested
                // facility keeps its seeded 0.0.
                if (truckEnteredCount > 0) {
                    ArrayList troubleListBasedOnFacility = new ArrayList();
                    if (trucksTroubledVisitsBasedOnFacility.get(gkey) != null) {
                        troubleListBasedOnFacility = trucksTroubledVisitsBasedOnFacility.get(gkey);
                    }
                    if (troubleListBasedOnFacility.size() > 0) {
                        int troubledVisitCount = troubleListBasedOnFacility.size();
                        // For example, 1 trouble visit among 4 entered gives 1.0 / 4.0 * 100 =
                        // 25.0.
                        percentTroubleVisit = new Double(troubledVisitCount) / new Double(truckEnteredCount) * 100;
                    }
                    trucksPercentTroubleVisitsBasedOnFacility.put(gkey, percentTroubleVisit);
                }
            }

        }
        // Percentages sit alongside the gkey lists and averages in the same result map, so callers
        // read every metric from one HashMap under its string key.
        truckMetrics.put("percentTroubleVisit", trucksPercentTroubleVisitsBasedOnFacility);

        return truckMetrics;
    }


}
