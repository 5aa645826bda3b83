/*
 * Test base class with helpers that build, extend, delete and purge scan sets for subclasses. Each
 * helper makes its change in one Hibernate session, opened with startHibernateAtYard1111 and
 * closed with endHibernate. It then opens a second session to reload the data and assert, so the
 * check sees what was stored rather than objects held in the first session. createScanSet must run
 * before createScanContainer or createScanChassis with the same key, because those look the set up
 * with findById and use it without a null check. deleteScanSet removes one set by key, while
 * purgeScanSet runs the database purge bean.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.DateUtil;
import com.talbero.road.RoadField;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

public abstract class BaseScanSetTestCase extends BaseArgoTestCase {
    protected BaseScanSetTestCase(String inS) {
        super(inS);
    }

    /**
     * The container id defaults to the decimal string of the key; for example, key 501 gives
     * container id "501".
     */
    protected Long createScanContainer(Long inTestKey) {
        return createScanContainer(inTestKey, String.valueOf(inTestKey));
    }

    protected Long createScanContainer(Long inTestKey, String inContainerId) {
        startHibernateAtYard1111();

        // The scan set must already exist under this key; a missing set fails here rather than at
        // an assertion.
        ScanSet scan = ScanSet.findById(inTestKey);
        ScanContainer scanContainer = ScanContainer.createScanContainer(scan);

        assertNotNull(scanContainer);

        // The key is read while the first session is still open, so it can be returned after both
        // sessions close.
        Long scanCtrGkey = scanContainer.getScanctrGkey();
        // The sequence number is always 1, so calling this twice on one set gives two containers
        // with the same sequence number.
        scanContainer.setFieldValue(RoadField.SCANCTR_SEQ_NBR, 1);
        scanContainer.setFieldValue(RoadField.SCANCTR_ID, inContainerId);

        endHibernate();

        startHibernateAtYard1111();

        // The set is reloaded in a fresh session, so a non-empty container set shows the new
        // container was stored.
        scan = ScanSet.findById(inTestKey);
        Set<ScanContainer> ctrs = scan.getScanContainers();

        assertNotNull(ctrs);
        assertFalse("ScanContainers should not be empty", ctrs.isEmpty());

        endHibernate();

        return scanCtrGkey;
    }

     /**
      * Same default as for containers: key 501 gives chassis id "501".
      */
     protected Long createScanChassis(Long inTestKey) {
        return createScanChassis(inTestKey, String.valueOf(inTestKey));
    }

    protected Long createScanChassis(Long inTestKey, String inChsId) {
        startHibernateAtYard1111();

        ScanSet scan = ScanSet.findById(inTestKey);
        // As with containers, the scan set must already exist for this key.
        ScanChassis scanChassis = ScanChassis.create(scan);

        assertNotNull(scanChassis);

        Long scanChsGkey = scanChassis.getScanchsGkey();
        scanChassis.setFieldValue(RoadField.SCANCHS_SEQ_NBR, 1);
        scanChassis.setFieldValue(RoadField.SCANCHS_ID, inChsId);

        endHibernate();

        startHibernateAtYard1111();

        // The set is reloaded in a new session, so the non-empty check confirms the chassis was
        // stored.
        scan = ScanSet.findById(inTestKey);
        Set<ScanChassis> chs = scan.getScanChassis();

        assertNotNull(chs);
        assertFalse("ScanChassis should not be empty", chs.isEmpty());

        endHibernate();

        return scanChsGkey;
    }

    protected void purgeScanSet() {
        try {
            UserContext uc = getTestUserContextAtCpx11();

            ArgoDatabasePurgeBean purgeBean = (ArgoDatabasePurgeBean)Roastery.getBean("argoDatabasePurgeBean");
            // Runs the purge with the test user context at cpx11 and null for the other two
            // arguments; any exception fails the test through failOnException.
            purgeBean.purgeDatabaseWithoutJobContext(uc, null, null);
        } catch (Exception e) {
            failOnException("", e);
        }
    }

    protected void deleteScanSet(Long inTestkey) {
        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(inTestkey);
        // A missing key is allowed; the second session then simply confirms the set is absent.
        if (scanSet != null) {
            HibernateApi.getInstance().delete(scanSet);
        }
        endHibernate();

        startHibernateAtYard1111();
        // The set is looked up again in a separate session, so a null result shows the delete
        // reached the store.
        scanSet = ScanSet.findById(inTestkey);
        assertNull("Error deleting scan set", scanSet);
        endHibernate();
    }

    protected void createScanSet(Long inScanSetId) {
        String testId = String.valueOf(inScanSetId);
        startHibernateAtYard1111();
        // Every text field set below gets the same string built from the id; for example, 7001
        // gives "7001" for the batch, truck, truck license and driver card fields.
        ScanSet scan = ScanSet.create(inScanSetId);
        scan.setFieldValue(RoadField.SCAN_BAT_NBR, testId);
        scan.setFieldValue(RoadField.SCAN_TRUCK_ID, testId);
        scan.setFieldValue(RoadField.SCAN_TRUCK_LICENSE_NBR, testId);
        scan.setFieldValue(RoadField.SCAN_DRIVER_CARD_ID, testId);

        Roastery.getHibernateApi().saveOrUpdate(scan);
        endHibernate();

        startHibernateAtYard1111();
        // The second session confirms the save and then sets the created date, which is saved
        // again.
        scan = ScanSet.findById(inScanSetId);
        assertNotNull(scan);

        // The created date is set to the start of today in the thread user's time zone minus one
        // day; adding -1 to Calendar.DATE also rolls back the month or year when needed.
        Date date = DateUtil.getTodaysDate(ContextHelper.getThreadUserTimezone());
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        Date yesterDay = cal.getTime();

        scan.setFieldValue(RoadField.SCAN_CREATED, yesterDay);
        Roastery.getHibernateApi().saveOrUpdate(scan);
        endHibernate();
    }
}
