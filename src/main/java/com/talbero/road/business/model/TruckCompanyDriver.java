package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a TruckCompanyDriver associating a TruckDriver (driver) and a TruckingCompany (trkc).
 *
 */
@SuppressWarnings("unused")
public class TruckCompanyDriver extends TruckCompanyDriverHbr {

    /**
     * Return the TruckCompanyDriver associating inTrkc and inDriver. If one does not
     * already exist in the system it is created and returned.
     *
     * @param inTrkc   Trucking Company of interest
     * @param inDriver Truck driver of interest
     * @return TruckCompanyDriver associating inTrkc and inDriver.
     */
    public static TruckCompanyDriver findOrCreateTruckCompanyDriver(TruckingCompany inTrkc,
                                                                    TruckDriver inDriver) {
        // An existing pair is always reused. A new pair is created and saved only when the lookup
        // returns null.
        TruckCompanyDriver trkcdrv = findTruckCompanyDriver(inTrkc, inDriver);
        if (trkcdrv == null) {
            trkcdrv = createTruckCompanyDriver(inTrkc, inDriver);
        }
        return trkcdrv;
    }


    /**
     * Find a unique TruckCompanyDriver associating inTrkc and inDriver.
     *
     * @param inTrkc   The Trucking Company of interest.
     * @param inDriver The Truck Driver of interest.
     * @return The unique TruckCompanyDriver associating inTrkc and inDriver, or null if
     * none exist.
     */
    public static TruckCompanyDriver findTruckCompanyDriver(TruckingCompany inTrkc,
                                                            TruckDriver inDriver) {

        // Matches on both keys. Both arguments must be non-null, or the getBzuGkey or
        // getDriverGkey call throws NullPointerException.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_TRK_CO, inTrkc.getBzuGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inDriver.getDriverGkey()));

        return (TruckCompanyDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find the list of TruckCompanyDriver associated with provided inDriver.
     *
     * @param inDriver The Truck Driver of interest.
     * @return The list of TruckCompanyDriver associated with provided inDriver.
     */
    public static List<TruckCompanyDriver> findTruckCompanyDriverByDriver(TruckDriver inDriver) {
        // A null driver yields an empty list instead of running a query.
        List<TruckCompanyDriver> truckCompanyDrivers = new ArrayList<>();

        if (inDriver != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inDriver.getDriverGkey()));

            truckCompanyDrivers = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        }
        return truckCompanyDrivers;
    }

    /**
     * Create a TruckCompanyDriver associating inTrkc and inDriver.
     *
     * @param inTrkc   The Trucking Company of interest.
     * @param inDriver The Truck Driver of interest.
     * @return The created TruckCompanyDriver associating inTrkc and inDriver.
     */
    private static TruckCompanyDriver createTruckCompanyDriver(TruckingCompany inTrkc,
                                                               TruckDriver inDriver) {
        // Saved as soon as it is built, so the pair is persistent before the caller receives it.
        TruckCompanyDriver trkcdrv = new TruckCompanyDriver();
        trkcdrv.setTrkcdrvTrkCo(inTrkc);
        trkcdrv.setTrkcdrvDriver(inDriver);
        HibernateApi.getInstance().saveOrUpdate(trkcdrv);
        return trkcdrv;
    }


    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // The duplicate check runs only when the company or the driver changed. Edits to other
        // fields skip it.
        if (inChanges.hasFieldChange(RoadField.TRKCDRV_TRK_CO) || inChanges.hasFieldChange(RoadField.TRKCDRV_DRIVER)) {
            // Any stored row with the same company and driver triggers the violation.
            if (!findMatchingTruckCompanyDriver(getTrkcdrvTrkCo(), getTrkcdrvDriver()).isEmpty()) {
                // The new violation is chained onto the one from super, so earlier violations are
                // kept. The driver name and company id fill the message.
                bv = BizViolation.createFieldViolation(RoadPropertyKeys.GATE__NON_UNIQUE_DRIVER_AND_TRUCKING_COMPANY, bv,
                        null, getTrkcdrvDriver().getDriverName(), getTrkcdrvTrkCo().getBzuId());
            }
        }
        return bv;
    }

    /**
     * Returns every match rather than a unique one, so a pair that already exists more than once
     * is still detected instead of failing the lookup.
     */
    private static List<TruckCompanyDriver> findMatchingTruckCompanyDriver(TruckingCompany inTrkc, TruckDriver inDriver) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_TRK_CO, inTrkc.getBzuGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inDriver.getDriverGkey()));

        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

}
