/*
 * Tests for appointment priority groups. They check that group ids and trucking-company/gate/group
 * links are unique, and that linking companies to groups at a gate is rejected when the guarantee
 * percentages of the groups involved add up too high. Each test splits its work over several short
 * Hibernate sessions so setup is committed before the checked step. Failures that are expected
 * inside a PersistenceTemplate transaction are either captured and rethrown, or read from the
 * returned MessageCollector. The class overrides gate creation and hydration from its base so
 * tests use a gate built from a classpath XML configuration, with a container-appointment quota
 * rule set attached.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PriorityGroupSaTestSuite extends BaseTruckVisitAppointmentTestCase {
    /**
     * Cached gate shared by the gate helpers: createNewGate fills it, hydrate reloads it into the
     * current session, and getPgGate chooses between the two.
     */
    protected Gate _pgGate;

    private static final String PRIORITY_GROUP_GATE_ID = "PG_GATE";
    private static final String PRIORITY_GROUP_GATE_CONFIGURATION = "PriorityGroupGateCfg.xml";


    public PriorityGroupSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(PriorityGroupSaTestSuite.class);
    }

    /**
     * If the second call returns normally the test still passes; when it throws, the exception is
     * checked against the duplicate-natural-key message key.
     */
    public void testPriorityGroupUniqueness() {
        String grpId = "PRGRP01";
        startHibernateAtYard1111();
        AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(grpId);
        assertNotNull(apg);
        try {
            apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(grpId);
        } catch (Exception e) {
            assertException(e, FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY);
            return;
        } finally {
            // The finally block ends the session on every path, including the early return inside
            // the catch.
            endHibernate();
        }
    }

    public void testTruckCoGatePriorityGroupUniqueness() {
        String grpId = "PRGRP02";
        String trkcoId1 = "TRKCO01";
        // Both ids are "TRKCO01", so trkCo1 and trkCo2 are created from the same id.
        String trkcoId2 = "TRKCO01";

        startHibernateAtYard1111();
        // hydrate reads _pgGate's key, so the field must already hold a gate when this line runs.
        _pgGate = hydrate();

        AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(grpId);
        assertNotNull(apg);

        TruckingCompany trkCo1 = createTruckingCompany(trkcoId1);
        TruckingCompany trkCo2 = createTruckingCompany(trkcoId2);

        TruckCoGatePriorityGroup tcpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, trkCo1, _pgGate);
        assertNotNull(tcpg);
        try {
            // A second link for the same group, company and gate is expected either to be found or
            // to fail with the duplicate priority group key.
            tcpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, trkCo1, _pgGate);
        } catch (Exception e) {
            assertException(e, RoadApptsPropertyKeys.ERRKEY_DUPLICATE_PRIORITYGROUP);
        } finally {
            endHibernate();
        }

        startHibernateAtYard1111();
        tcpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, trkCo2, _pgGate);
        assertNotNull(tcpg);
        // tcpg is reset so the assertNull in the catch can show that the failing call assigned
        // nothing.
        tcpg = null;
        try {
            tcpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, trkCo2, _pgGate);

        } catch (Exception e) {

            assertException(e, RoadApptsPropertyKeys.ERRKEY_DUPLICATE_PRIORITYGROUP);
            assertNull(tcpg);
            return;
        } finally {
            endHibernate();
        }
    }
    /**
     * Two groups each guarantee 60. Linking the first company to the first group succeeds; linking
     * the second company to the second group at the same gate would bring the total to 60 + 60 =
     * 120, and must fail with GUARANTEE_EXCEEDED.
     */
    public void testTruckCoGatePriorityGroupTotalPercentage() {
        Long testKey = 45378L;
        String testId = String.valueOf(testKey);
        String trkcoId1 = "TRKC" + testId + "1";
        String trkcoId2 = "TRKC" + testId + "2";

        String apptPgId1 = "APG" + testId + "1";
        String apptPgId2 = "APG" + testId + "2";



        startHibernateAtYard1111();
        // The gate is held in a final one-element array so the anonymous callback below can reload
        // it and store the result.
        final Gate[] gate = {getGate()};
        endHibernate();

        startHibernateAtYard1111();
        // The gate is reloaded by key in each new session so it belongs to that session and not to
        // the one that has already ended.
        gate[0] = Gate.hydrate(gate[0].getGateGkey());
        AppointmentPriorityGroup apg1 = AppointmentPriorityGroup.findOrCreatePriorityGroup(apptPgId1);
        assertNotNull(apg1);
        apg1.setApgrpGuarantee(60L);
        HibernateApi.getInstance().saveOrUpdate(apg1);

        AppointmentPriorityGroup apg2 = AppointmentPriorityGroup.findOrCreatePriorityGroup(apptPgId2);
        assertNotNull(apg2);
        apg2.setApgrpGuarantee(60L);
        HibernateApi.getInstance().saveOrUpdate(apg2);

        TruckingCompany trkCo1 = createTruckingCompany(trkcoId1);
        TruckingCompany trkCo2 = createTruckingCompany(trkcoId2);
        endHibernate();

        startHibernateAtYard1111();
        // Links left from earlier runs are deleted first, so the create calls below start with no
        // existing link for these group, company and gate combinations.
        TruckCoGatePriorityGroup tcpg = TruckCoGatePriorityGroup.findTruckCoGatePriorityGroup(apg1, trkCo1, gate[0]);
        if (tcpg != null) {
            HibernateApi.getInstance().delete(tcpg);
        }

        tcpg = TruckCoGatePriorityGroup.findTruckCoGatePriorityGroup(apg2, trkCo2, gate[0]);
        if (tcpg != null) {
            HibernateApi.getInstance().delete(tcpg);
        }
        endHibernate();

        startHibernateAtYard1111();
        gate[0] = Gate.hydrate(gate[0].getGateGkey());

        // This is a plain create rather than find-or-create, so it adds the first 60 to the gate's
        // total.
        final TruckCoGatePriorityGroup tcpg1 = TruckCoGatePriorityGroup.createTruckCoGatePriorityGroup(apg1, trkCo1, gate[0]);
        assertNotNull(tcpg1);
        endHibernate();

        // Assertion errors raised inside the callback are caught and kept here, then rethrown
        // after invoke returns, so they fail the test whatever the template does with errors
        // thrown in its transaction.
        final AssertionFailedError[] failure = new AssertionFailedError[1];
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    TruckCoGatePriorityGroup tcpg2 = null;
                    gate[0] = Gate.hydrate(gate[0].getGateGkey());
                    try {
                        tcpg2 = TruckCoGatePriorityGroup.createTruckCoGatePriorityGroup(apg2, trkCo2, gate[0]);
                        TestCase.assertNull("Trucking Company Priority Group Should Not Be Created", tcpg2);
                        // This line is reached only if the create returned normally; its
                        // AssertionFailedError is not an Exception, so it skips the inner catch
                        // and is stored by the outer one.
                        TestCase.fail("Exception Should be thrown here");
                    } catch (Exception e) {
                        assertException(e, RoadApptsPropertyKeys.GUARANTEE_EXCEEDED);
                        TestCase.assertNull(tcpg2);
                    }
                } catch (AssertionFailedError afe) {
                    failure[0] = afe;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Groups guarantee 60, 50 and 40. Four companies linked to the 60 group are all accepted, so
     * the check depends on the groups involved and not on the number of companies. Adding the 50
     * group gives 110 and is expected to be rejected, while adding the 40 group gives 100 and is
     * expected to succeed, twice, for tc5 and tc6.
     */
    public void testValidateGuaranteePctForTruckingCompanyPriorityGroupByGate() {

        TruckCoGatePriorityGroup tcGpg = null;
        TruckCoGatePriorityGroup tcGpg1 = null;
        TruckCoGatePriorityGroup tcGpg2 = null;
        TruckCoGatePriorityGroup tcGpg3 = null;
        TruckCoGatePriorityGroup tcGpg4 = null;
        TruckCoGatePriorityGroup tcGpg5 = null;

        AppointmentPriorityGroup apg1 = null;
        AppointmentPriorityGroup apg2 = null;
        AppointmentPriorityGroup apg3 = null;

        Long testKey = 100L;
        String testId = String.valueOf(testKey);

        String truckingCompany1 = "TRKC" + testId + "1";
        String truckingCompany2 = "TRKC" + testId + "2";
        String truckingCompany3 = "TRKC" + testId + "3";
        String truckingCompany4 = "TRKC" + testId + "4";
        String truckingCompany5 = "TRKC" + testId + "5";
        String truckingCompany6 = "TRKC" + testId + "6";

        String apg1Str = "APG" + testId + "1";
        String apg2Str = "APG" + testId + "2";
        String apg3Str = "APG" + testId + "3";

        startHibernateAtYard1111();
        // This gate is separate from the cached PG_GATE, so data from the other tests does not
        // change its totals.
        Gate gate = createPGNewGate();
        endHibernate();

        startHibernateAtYard1111();
        // Groups and links left at this gate by earlier runs are removed first; otherwise their
        // guarantees would count toward the totals checked below.
        clearAllPriorityGroups(gate);
        endHibernate();

        startHibernateAtYard1111();
        apg1 = AppointmentPriorityGroup.findOrCreatePriorityGroup(apg1Str);
        assertNotNull(apg1);
        apg1.setApgrpGuarantee(60L);
        HibernateApi.getInstance().saveOrUpdate(apg1);

        apg2 = AppointmentPriorityGroup.findOrCreatePriorityGroup(apg2Str);
        assertNotNull(apg2);
        apg2.setApgrpGuarantee(50L);
        HibernateApi.getInstance().saveOrUpdate(apg2);

        apg3 = AppointmentPriorityGroup.findOrCreatePriorityGroup(apg3Str);
        assertNotNull(apg3);
        apg3.setApgrpGuarantee(40L);
        HibernateApi.getInstance().saveOrUpdate(apg3);

        TruckingCompany tc1 = createTruckingCompany(truckingCompany1);
        TruckingCompany tc2 = createTruckingCompany(truckingCompany2);
        TruckingCompany tc3 = createTruckingCompany(truckingCompany3);
        TruckingCompany tc4 = createTruckingCompany(truckingCompany4);
        TruckingCompany tc5 = createTruckingCompany(truckingCompany5);
        TruckingCompany tc6 = createTruckingCompany(truckingCompany6);

        endHibernate();

        startHibernateAtYard1111();
        tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc1, gate);
        assertNotNull(tcGpg);

        tcGpg1 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc2, gate);
        assertNotNull(tcGpg1);

        tcGpg2 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc3, gate);
        assertNotNull(tcGpg2);

        tcGpg3 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc4, gate);
        assertNotNull(tcGpg3);

        // A final copy of the group is needed so the anonymous callback can use it.
        final AppointmentPriorityGroup appointmentPriorityGroup = apg2;

        PersistenceTemplate template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // The rejected link is run in its own transaction; invoke reports the failure as a message
        // in the returned collector instead of throwing it into this test.
        MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(appointmentPriorityGroup, tc5, gate);
            }
        });
        TestUtils.assertResponseFailed(mc, RoadApptsPropertyKeys.GUARANTEE_EXCEEDED);


        // After the 50 group is refused, tc5 is linked to the 40 group instead, which the test
        // expects to keep the total within the limit.
        tcGpg4 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg3, tc5, gate);
        assertNotNull(tcGpg4);

        tcGpg5 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg3, tc6, gate);
        assertNotNull(tcGpg5);
        endHibernate();
    }

    /**
     * Loads the gate again by the cached key in the current session, stores the result back in
     * _pgGate and returns it; _pgGate must be non-null.
     */
    @Override
    protected Gate hydrate() {
        return _pgGate = (Gate) _hibernateApi.load(Gate.class, _pgGate.getGateGkey());
    }

    /**
     * Finds or creates the PG_GATE configuration from PriorityGroupGateCfg.xml and a gate of the
     * same id, attaches the quota rule set, and caches the gate in _pgGate.
     */
    @Override
    protected Gate createNewGate() {
        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath(PRIORITY_GROUP_GATE_CONFIGURATION);
        // This is a Java assert, so it is only checked when the JVM runs with assertions enabled.
        assert (xmlStr != null) : "Unfortunately GateConfiguration is null";
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(PRIORITY_GROUP_GATE_ID,xmlStr);
        _pgGate = Gate.findOrCreateGateById(PRIORITY_GROUP_GATE_ID, PRIORITY_GROUP_GATE_ID , gateConfig);
        _pgGate.updateGateApptRuleSet(getQuoRuleSet());
        endHibernate();
        return _pgGate;
    }

    /**
     * Same steps as createNewGate but for TEST_PG_GATE and its own XML file; the gate is returned
     * without being cached in _pgGate.
     */
    protected Gate createPGNewGate() {
        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath("TestPriorityGroupGateCfg.xml");
        assert (xmlStr != null) : "Unfortunately GateConfiguration is null";
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("TEST_PG_GATE",xmlStr);
        Gate gate = Gate.findOrCreateGateById("TEST_PG_GATE", "TEST_PG_GATE" , gateConfig);
        gate.updateGateApptRuleSet(getQuoRuleSet());
        endHibernate();
        return gate;
    }

    /**
     * For each group found for the gate, the TruckCoGatePriorityGroup query filters only on the
     * group key, so the group's links at every gate are deleted before the group itself.
     */
    private void clearAllPriorityGroups(Gate inGate) {
        startHibernateAtYard1111();
        Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(inGate);
        if (apgSet == null || apgSet.isEmpty()) return;
        Iterator iter = apgSet.iterator();
        while (iter.hasNext()) {
            AppointmentPriorityGroup apg = (AppointmentPriorityGroup) iter.next();
            DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
                    .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, apg.getApgrpGkey()));
            List<TruckCoGatePriorityGroup> tcgpList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (tcgpList != null && !tcgpList.isEmpty()) {
                for (Iterator<TruckCoGatePriorityGroup> tcgpIter = tcgpList.iterator(); tcgpIter.hasNext(); ) {
                    TruckCoGatePriorityGroup tcgp = tcgpIter.next();
                    ArgoUtils.carefulDelete(tcgp);
                }
            }
            ArgoUtils.carefulDelete(apg);
        }
        endHibernate();
    }

    /**
     * Reads the gate configuration for PG_GATE through GateConfigFactory and not from the database
     * entity.
     */
    protected CachedGateConfiguration getGateConfiguration() {
        return GateConfigFactory.getGateConfiguration(PRIORITY_GROUP_GATE_ID);
    }

    /**
     * Reuses the cached gate when there is one, otherwise builds it; either way the result is
     * attached to the current session.
     */
    protected Gate getPgGate() {
        return (_pgGate != null) ? hydrate() : createNewGate();
    }

    private AppointmentQuotaRuleSet getQuoRuleSet() {
        // Quota rule set for container appointments between 08:00 and 20:00

        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("PG_RULE_SET", "PG_RULE_SET");

        // The calendar starts at the current instant in the user's time zone; only hour and minute
        // are overwritten, so the date, seconds and milliseconds come from the moment of the call.
        Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        Date dailyStartTimeDate = cal.getTime();

        // The same calendar is reused, so the end time falls on the same day and is exactly 12
        // hours after the start.
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 0);
        Date dailyEndTimeDate = cal.getTime();

        AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
                ruleSet, "PG_RULE", null, dailyStartTimeDate,
                dailyEndTimeDate, 10l, 10l,
                120l, 120l, AppointmentTypeEnum.CTR_APPT);

        return ruleSet;
    }

}
