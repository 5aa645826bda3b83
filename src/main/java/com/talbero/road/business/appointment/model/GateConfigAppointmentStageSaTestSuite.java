/*
 * Integration tests for the appointment stage of a gate configuration. One test checks that a
 * second stage cannot be added to the same configuration. The other checks that the
 * "rodMarkConfigurationChanged" request, sent for that stage's primary key, moves the
 * configuration's change date forward. Each test first creates and commits the shared test data in
 * its own Hibernate session, then opens new sessions for the checked steps. The configuration key
 * is kept in a field so a later session can reload the configuration after the earlier one has
 * ended.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.RoadTestDataManager;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

public class GateConfigAppointmentStageSaTestSuite extends BaseArgoTestCase {

    /**
     * Holds the configuration key across session boundaries; entities loaded in one session are
     * not reused in the next, so the key is used to load them again.
     */
    private Serializable _gateConfigGkey;

    public GateConfigAppointmentStageSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(GateConfigAppointmentStageSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }


    public void testOnlyOneAppointmentStagePerGateConfig() {
        startHibernateAtYard1111();
        // Test data is created and committed before the lookup below, so the gate with GATE_ID
        // must already be in the database when the second session starts.
        RoadTestDataManager.getInstance().createTestData();
        endHibernate();

        startHibernateAtYard1111();
        Gate gate = Gate.findGateById(GATE_ID);
        if (gate == null) {
            fail("Testdata not set up properly! Gate is null");
        }
        if (gate.getGateConfig() == null) {
            fail("Testdata not set up properly! GateConfig is null");
        }
        GateConfiguration gateConfig = gate.getGateConfig();
        _gateConfigGkey = gateConfig.getGateConfigGkey();

        try {
            // The first call finds or creates the stage under the id APPT_STAGE; the second call,
            // with a different id for the same configuration, is expected to throw.
            GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage("APPT_STAGE", gateConfig, "Created in Test");
            GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage("NOT_POSSIBLE", gateConfig, "Created in Test");
            // fail throws an AssertionFailedError, which is not an Exception, so the catch below
            // does not swallow it; any exception from either call ends the try block and the test
            // passes.
            fail("Second GateConfigAppointmentStage was created for the same gate configuration");
        } catch (Exception e) {
            // PK constraint should kick in
            // Test passes on catch
        }
        endHibernate();
    }

    public void testEntityPkForGateConfigAppointmentStage() {
        startHibernateAtYard1111();
        RoadTestDataManager.getInstance().createTestData();
        endHibernate();

        Serializable apptStageGkey = null;
        startHibernateAtYard1111();
        Gate gate = Gate.findGateById(GATE_ID);
        if (gate == null) {
            fail("Testdata not set up properly! Gate is null");
        }
        if (gate.getGateConfig() == null) {
            fail("Testdata not set up properly! GateConfig is null");
        }
        GateConfiguration gateConfig = gate.getGateConfig();
        _gateConfigGkey = gateConfig.getGateConfigGkey();
        Date originalDate = new Date(); // Inited to PASS test
        try {
            // The stage key is kept so that the request below can name this stage after the
            // session has closed.
            GateConfigAppointmentStage apptStage = GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage("APPT_STAGE", gateConfig, "Created in Test");
            assertNotNull("GateConfigAppointmentStage not found", apptStage);
            apptStageGkey = apptStage.getStageGkey();
            // The baseline is the configuration's own change date, read in the same session that
            // found or created the stage.
            originalDate = gateConfig.getGateConfigChanged();
        } catch (Exception e) {
            // ignored, originalDate keeps its initial value
        }
        endHibernate();

        // wait 2 seconds before updating the entity
        sleep(2);

        // The request runs outside any test session; the entity name and primary key tell the
        // named action which stage to act on, and that action is expected to update the owning
        // configuration.
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), "GateConfigAppointmentStage");
        // If the try block above threw, apptStageGkey is still null when it is placed in the
        // request.
        req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), apptStageGkey);
        BizResponse res = CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");
        assertTrueResponseSuccess(res);

        startHibernateAtYard1111();
        // The configuration is loaded again by key in a new session so the check reads the stored
        // date written by the request, not the copy held from the first session.
        gateConfig = (GateConfiguration) _hibernateApi.load(GateConfiguration.class, _gateConfigGkey);
        Date newDate = gateConfig.getGateConfigChanged();
        endHibernate();

        // after is a strict comparison, so the stored date must be later than the baseline; the
        // two-second pause before the request keeps the two dates apart.
        assertTrue(newDate.after(originalDate));
    }

    /**
     * Gate id that the created test data is expected to contain; both tests fail early if no gate
     * or gate configuration is found for it.
     */
    private String GATE_ID = "MG";
}
