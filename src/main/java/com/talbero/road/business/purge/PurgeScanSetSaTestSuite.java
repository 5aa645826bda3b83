/*
 * Tests scan-set purging. Each test creates a scan set, and in one case also a scanned chassis and
 * container, then runs the purge. It then checks in a new Hibernate session that the rows are
 * gone.
 */
package com.talbero.road.business.purge;

import com.talbero.argo.ArgoConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.BaseScanSetTestCase;
import com.talbero.road.business.model.ScanSet;

public class PurgeScanSetSaTestSuite extends BaseScanSetTestCase {

    public PurgeScanSetSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtCpx11();
        // With zero days to retain, the scan sets created in each test can be purged at once.
        setSetting(ArgoConfig.PURGE_SCAN_SETS_DAYS_TO_RETAIN, 0);
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testPurgeScanSet() {
        // Each test uses its own key, so the two tests do not share rows.
        Long testKey = 56471L;
        createScanSet(testKey);
        // Purge
        purgeScanSet();
        // Validation
        startHibernateAtYard1111();
        // A null result from the lookup shows that the purge deleted the scan set.
        ScanSet scan = ScanSet.findById(testKey);
        assertNull(scan);
        endHibernate();
    }

    public void testPurgeScanSetWithChassisAndContainer() {
        Long testKey = 56472L;
        createScanSet(testKey);
        Long scanChsGkey = createScanChassis(testKey);
        Long scanCtrGkey = createScanContainer(testKey);
        //Purge
        purgeScanSet();
        // Validation
        startHibernateAtYard1111();
        ScanSet scan = ScanSet.findById(testKey);
        assertNull(scan);
        DomainQuery dq = QueryUtils.createDomainQuery("ScanContainer").addDqPredicate(PredicateFactory.eq(RoadField.SCANCTR_GKEY, scanCtrGkey));
        // Counting by gkey shows that the child scan container and chassis rows were removed along
        // with the scan set.
        assertEquals("No row should be found for given gkey", 0, HibernateApi.getInstance().findCountByDomainQuery(dq));
        dq = QueryUtils.createDomainQuery("ScanChassis").addDqPredicate(PredicateFactory.eq(RoadField.SCANCHS_GKEY, scanChsGkey));
        assertEquals("No row should be found for given gkey", 0, HibernateApi.getInstance().findCountByDomainQuery(dq));
        endHibernate();
    }
}
