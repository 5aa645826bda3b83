/*
 * Exercises delays between exchange areas at a gate against the database, where each delay hangs
 * off a gate exchange area (a gate paired with one exchange area) and names an origin, either
 * another exchange area or a gate stage id. Each test works in a series of separate persistence
 * brackets, opened by startHibernateAtYard1111 and closed by endHibernate or run through a
 * PersistenceTemplate. Gkeys are carried from one bracket to the next, so later brackets hydrate
 * fresh instances. Each test first clears rows left by earlier runs, removing delays before the
 * gate exchange areas they belong to, and deleteGateExchangeAreas is the shared last step of that
 * cleanup.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;

import java.io.Serializable;

import junit.framework.TestCase;

import org.jetbrains.annotations.NotNull;

/**
 * This tests the multiple base delays defined against gate exchange areas
 */
@SuppressWarnings({"unchecked"})
public class GateExchangeAreaSaTestSuite extends AbstractRoadBusinessTasksTestCase {

	// JUnit 3 style constructor; the name passed in selects the test method to run and is handed
	// to the base test case.
	public GateExchangeAreaSaTestSuite(String inS) {
		super(inS);
	}

	// Defines a delay whose origin is the same exchange area as its destination gate exchange
	// area, then looks it up again in a fresh bracket; with no assertions, the test passes when
	// neither bracket throws.
	public void testSameGridDelayDefinition() {

		final String XCH_AREA1_ID = "GRID1";

		final Serializable[] xchareaGkey = {0l};

		// First Delete any gate exchange areas created during previous tests
		deleteGateExchangeAreaAndDelays(XCH_AREA1_ID, null);

		// The finally block runs the cleanup even if creation or lookup fails, so a failed run
		// does not leave GRID1 rows behind for the next one.
		try {

				startHibernateAtYard1111();
				final Gate mainGate = getMgGate();
				ExchangeArea  destXcharea = ExchangeArea.findOrCreate(XCH_AREA1_ID);
				GateExchangeArea destGatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, destXcharea);
				// The origin passed is the destination's own exchange area, read back from the
				// gate exchange area, with a delay value of 10.
				GateExchangeAreaDelay.findOrCreateGateExchangeAreaDelay(destGatexcharea, destGatexcharea.getGatexchareaXcharea(), Long.valueOf(10l));
            endHibernate();

            // A new bracket, so the gate and exchange area are looked up again by id instead of
            // reusing references from the closed one.
            startHibernateAtYard1111();
				GateExchangeArea  destGatexcharea1 =GateExchangeArea.findGateExchangeArea(getMgGate(), ExchangeArea.findById(XCH_AREA1_ID));
				GateExchangeAreaDelay.findGateExchangeAreaDelay(destGatexcharea1, destGatexcharea1.getGatexchareaXcharea());
            endHibernate();

        } finally {
            // Delete the GateExchangeArea created by this test case.
            deleteGateExchangeAreaAndDelays(XCH_AREA1_ID, null);
        }
    }

    // Creates a delay, gives it both an exchange area origin and a gate stage origin, then reloads
    // it; the assertions expect the stored delay to keep the exchange area and have no gate stage
    // id.
    public void testBothGateStageAndXchAreaAsOrigin() {

        final String XCH_AREA1_ID = "GREEN";
        final String XCH_AREA2_ID = "RED";
        final String STAGE_ID = "office";
        final String MY_GATE_ID = "MyMain";


        ExchangeArea xcharea1 = null;
        ExchangeArea xcharea2 = null;

        // Both exchange areas are ensured before the cleanup, which looks them up with findById
        // rather than findOrCreate.
        startHibernateAtYard1111();
            xcharea1 = ExchangeArea.findOrCreate(XCH_AREA1_ID);
            xcharea2 = ExchangeArea.findOrCreate(XCH_AREA2_ID);
        endHibernate();


        // First Delete any gate exchange areas created during previous tests
        deleteGateExchangeAreaAndDelays(XCH_AREA1_ID, XCH_AREA2_ID);

        Long gatexchareaGkey = null;
     	Long gatexchdlyGkey = null;

        startHibernateAtYard1111();
	        // The gate is found or created by id through the test data manager, so the test does
	        // not depend on the MyMain gate already existing.
	        Gate mainGate = RoadTestDataManager.getInstance().findOrCreateGate(MY_GATE_ID);
            xcharea1 = ExchangeArea.findOrCreate(XCH_AREA1_ID);
            xcharea2 = ExchangeArea.findOrCreate(XCH_AREA2_ID);

            GateExchangeArea gatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, xcharea2);
            gatexchareaGkey = gatexcharea.getGatexchareaGkey(); // Save the exchange gate gkey for later hydration
        endHibernate();


		// Retrieve the gate exchange area stored in the DB and add a delay against one of the exchange areas of the destination gate
		// Also, sets one of the gate stages of the destination gate as the delay's origin.
        startHibernateAtYard1111();
            Gate mainGateUow = RoadTestDataManager.getInstance().findOrCreateGate(MY_GATE_ID);
            xcharea1 = ExchangeArea.findById(XCH_AREA1_ID);
            xcharea2 = ExchangeArea.findById(XCH_AREA2_ID); // Exchange area belonging to the gate (If reqd. findOrCreate() can also be used instead)

            GateExchangeArea gatexcharea1 = GateExchangeArea.hydrate(gatexchareaGkey);

            // GREEN becomes the exchange area origin of a 60 delay on the RED gate exchange area,
            // and the stage id is then set on the same delay, so it carries both origins before it
            // is saved.
            GateExchangeAreaDelay gatexchdly = GateExchangeAreaDelay.createGateExchangeAreaDelay(gatexcharea1, xcharea1, Long.valueOf(60));
            gatexchdly.setGatexchdlyOriginGateStageId(STAGE_ID);
            // Flushing before reading the gkey pushes the new delay to the database inside this
            // bracket, so the gkey carried out is the stored row's key.
            Roastery.getHibernateApi().flush();
            gatexchdlyGkey = gatexchdly.getGatexchdlyGkey();
        endHibernate();

        //Retrieve the GateExchAreaDelay created again
        startHibernateAtYard1111();
        // Hydrating in a new bracket reads the delay as stored, not the in-memory object that had
        // the stage id set on it.
        GateExchangeAreaDelay gatexchdly1 = GateExchangeAreaDelay.hydrate(gatexchdlyGkey);
        assertNull("Delay origin gate stage is not null", gatexchdly1.getGatexchdlyOriginGateStageId());
        assertNotNull("Delay origin exchange area is null", gatexchdly1.getGatexchdlyOriginXcharea());
        endHibernate();
    }

    // Delete the GateExchangeArea created by this test case with the xchanges inSrcXchareaId & inDestXchareaId
    private void deleteGateExchangeAreaAndDelays(String inSrcXchareaId, String inDestXchareaId) {
        // One-element holder carries the gate exchange area gkey out of the lookup bracket; it
        // stays null when no gate exchange area exists, and deleteGateExchangeAreas skips null
        // entries.
        final Serializable[] xchareaGkey = new Serializable[1];
        startHibernateAtYard1111();
            final Gate mainGate = getMgGate();
            final ExchangeArea srcXcharea = ExchangeArea.findById(inSrcXchareaId);
            final ExchangeArea destXcharea = ExchangeArea.findById(inDestXchareaId);

            // The gate exchange area is keyed by the main gate and the destination area, and the
            // delay by that gate exchange area and the source area.
            final GateExchangeArea destGatexcharea = GateExchangeArea.findGateExchangeArea(mainGate, destXcharea);
            GateExchangeAreaDelay gatexchdly = null;
            if (destGatexcharea != null) {
                xchareaGkey[0] = destGatexcharea.getGatexchareaGkey();
                gatexchdly = GateExchangeAreaDelay.findGateExchangeAreaDelay(destGatexcharea, srcXcharea);
            }
            if (gatexchdly != null) {
                ArgoUtils.carefulDelete(gatexchdly); // Delete the exchange area based delay
            }
        // The delay is removed in this bracket, before the gate exchange area it belongs to is
        // deleted in the next one.
        endHibernate();


        // Delete the GateExchangeArea
        deleteGateExchangeAreas(xchareaGkey);
    }

    // Adds a delay from BLUE to the CYAN gate exchange area, then tries a second one for the same
    // pair with 4 instead of 60; nothing is asserted, so the outcome rests on what the second
    // create and endHibernate do with the repeated pair.
    public void testNonUniqueXchAreaCombo() {

        final String XCH_AREA1_ID = "BLUE";
        final String XCH_AREA2_ID = "CYAN";



        final Serializable[] xchareaGkey = new Serializable[2];

        // First Delete any gate exchange areas created during previous tests
        startHibernateAtYard1111();
            // The areas are ensured first because the cleanup finds them by id; the cleanup then
            // clears any BLUE to CYAN delay and the CYAN gate exchange area left by an earlier
            // run.
            ExchangeArea.findOrCreate(XCH_AREA1_ID);
            ExchangeArea.findOrCreate(XCH_AREA2_ID);
        endHibernate();

        deleteGateExchangeAreaAndDelays(XCH_AREA1_ID, XCH_AREA2_ID);


        startHibernateAtYard1111();
            final Gate mainGate = getMgGate();
            ExchangeArea.findOrCreate(XCH_AREA1_ID);
            final ExchangeArea destXcharea = ExchangeArea.findOrCreate(XCH_AREA2_ID);

            GateExchangeArea destGatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, destXcharea);

            xchareaGkey[0] = destGatexcharea.getGatexchareaGkey(); // Save the gate exchange area gkey for later hydration
        endHibernate();

        // Retrieve the gate exchange area stored in the DB and add a delay against one of the exchange areas of the destination gate
        startHibernateAtYard1111();
            ExchangeArea srcXcharea1 = ExchangeArea.findById(XCH_AREA1_ID);
            ExchangeArea destXcharea1 = ExchangeArea.findById(XCH_AREA2_ID); // Exchange area belonging to the gate (If reqd. findOrCreate() can also be used instead)

            // Hydrating by the saved gkey gives this bracket its own instance of the gate exchange
            // area created above.
            GateExchangeArea destGatexcharea1 = GateExchangeArea.hydrate(xchareaGkey[0]);

            GateExchangeAreaDelay.createGateExchangeAreaDelay(destGatexcharea1, srcXcharea1, Long.valueOf(60));
        endHibernate();

        // Retry to add a delay between the same pair of exchange areas
        startHibernateAtYard1111();
            ExchangeArea srcXcharea2 = ExchangeArea.findById(XCH_AREA1_ID);

            // The gate exchange area is hydrated again, after the bracket that created the first
            // delay has ended.
            GateExchangeArea destGatexcharea2 = GateExchangeArea.hydrate(xchareaGkey[0]);

            GateExchangeAreaDelay.createGateExchangeAreaDelay(destGatexcharea2, srcXcharea2, Long.valueOf(4));
        endHibernate();
    }

    // Sets up delays both ways between two exchange areas, PURPLE into YELLOW's gate exchange area
    // and YELLOW into PURPLE's, each 60; no assertions follow, so the test passes when no bracket
    // throws.
    public void testInverseXchAreaCombo() {

        final String XCH_AREA1_ID = "PURPLE";
        final String XCH_AREA2_ID = "YELLOW";

        final Serializable[] xchareaGkey = new Serializable[2];

        // First Delete any gate exchange areas created during previous tests
        startHibernateAtYard1111();
            Gate mainGate = getMgGate();

            // Both gate exchange areas are found or created so that delays in either direction can
            // be looked up for removal.
            ExchangeArea xcharea1 = ExchangeArea.findOrCreate(XCH_AREA1_ID);
            GateExchangeArea gatexcharea1 = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, xcharea1);

            ExchangeArea xcharea2 = ExchangeArea.findOrCreate(XCH_AREA2_ID);
            GateExchangeArea gatexcharea2 = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, xcharea2);

            xchareaGkey[0] = gatexcharea1.getGatexchareaGkey();
            xchareaGkey[1] = gatexcharea2.getGatexchareaGkey();

            GateExchangeAreaDelay delay1 = null;
            GateExchangeAreaDelay delay2 = null;
            if (null != gatexcharea1 &&  null != xcharea2) {
                xchareaGkey[0] = gatexcharea1.getGatexchareaGkey();
                xchareaGkey[1] = gatexcharea2.getGatexchareaGkey();
                // delay1 is the YELLOW-origin delay on PURPLE's gate exchange area and delay2 the
                // PURPLE-origin one on YELLOW's.
                delay1 = GateExchangeAreaDelay.findGateExchangeAreaDelay(gatexcharea1, xcharea2);
                delay2 = GateExchangeAreaDelay.findGateExchangeAreaDelay(gatexcharea2, xcharea1);
            }
            if (delay1 != null) {
                ArgoUtils.carefulDelete(delay1); // Delete the exchange area based delay
            }
            if (delay2 != null) {
                ArgoUtils.carefulDelete(delay2); // Delete the exchange area based delay
            }
        // Delays are removed in this bracket, before the two gate exchange areas are deleted by
        // gkey in the next one.
        endHibernate();

        deleteGateExchangeAreas(xchareaGkey); // Delete all gate exchange areas


        startHibernateAtYard1111();
	        // mainGate is looked up again because the earlier reference came from a closed
	        // bracket.
	        mainGate = getMgGate();

	        ExchangeArea srcXcharea = ExchangeArea.findOrCreate(XCH_AREA1_ID);
	        GateExchangeArea srcGatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, srcXcharea);
            ExchangeArea destXcharea = ExchangeArea.findOrCreate(XCH_AREA2_ID);
	        GateExchangeArea destGatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, destXcharea);

            // The holder is refilled with the new gkeys: index 0 is PURPLE's gate exchange area,
            // index 1 is YELLOW's.
            xchareaGkey[0] = srcGatexcharea.getGatexchareaGkey();
            xchareaGkey[1] = destGatexcharea.getGatexchareaGkey();

        endHibernate();

        // Add delays between the two pairs of exchange areas
        startHibernateAtYard1111();
            ExchangeArea srcXcharea1 = ExchangeArea.findById(XCH_AREA1_ID);

            // Index 1 is YELLOW's gate exchange area, so this delay has PURPLE as origin and
            // YELLOW as destination.
            GateExchangeArea destGatexcharea1 = GateExchangeArea.hydrate(xchareaGkey[1]);

            GateExchangeAreaDelay.createGateExchangeAreaDelay(destGatexcharea1, srcXcharea1, Long.valueOf(60));
        endHibernate();

        startHibernateAtYard1111();
            ExchangeArea srcXcharea2 = ExchangeArea.findById(XCH_AREA2_ID);

            // Index 0 is PURPLE's gate exchange area, giving the inverse pair with YELLOW as
            // origin.
            GateExchangeArea destGatexcharea2 = GateExchangeArea.hydrate(xchareaGkey[0]);

            GateExchangeAreaDelay.createGateExchangeAreaDelay(destGatexcharea2, srcXcharea2, Long.valueOf(60));
        endHibernate();

    }

    // Its name does not start with test, so JUnit 3 does not run it on its own. It covers a gate
    // stage origin: a second delay with the same stage on the same gate exchange area must fail
    // with ROAD_DELAY_FACTOR_ALREADY_DEFINED.
    public void commentedtestNonUniqueGateStageXchAreaCombo() {

        final String XCH_AREA1_ID = "GRAY";
        final String MY_GATE_ID = "MyMain";
        final String STAGE_ID = "kiosk";


        // The callbacks are anonymous classes and cannot assign captured locals, so one-element
        // arrays hold gkeys passed between transactions; these start at 0, not null.
        final Serializable[] gatexchareaGkey = {0l};
        final Serializable[] stageGkey = {0l};
        Serializable[] xchAreaDelayGkey = new Serializable[1];


        PersistenceTemplate template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // Each template invoke runs its callback in its own transaction and returns a message
        // collector, which the following assertion checks for success.
        MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Gate mainGate = Gate.findGateById(MY_GATE_ID);
                final ExchangeArea xcharea = ExchangeArea.findOrCreate(XCH_AREA1_ID);
                GateExchangeArea gatexcharea = GateExchangeArea.findGateExchangeArea(mainGate, xcharea);
                GateConfiguration gateConfig = mainGate.getGateConfig();
                TestCase.assertNotNull(gateConfig);
                GateConfigStage stage = gateConfig.getStageById(STAGE_ID);
                TestCase.assertNotNull(stage);
                GateExchangeAreaDelay gatexchdly = null;
                if (gatexcharea != null) { // Don't delete if non-existent
                    gatexchareaGkey[0] = gatexcharea.getGatexchareaGkey(); // Delete the exchange area later
                    // The delay is looked up by stage id, not by an origin exchange area.
                    gatexchdly = GateExchangeAreaDelay.findGateExchangeAreaDelay(gatexcharea, stage.getStageId());
                }
                if (gatexchdly != null) // Don't delete if non-existent
                    ArgoUtils.carefulDelete(gatexchdly);

            }
        });
        assertTrueResponseSuccess(mc);
        // If no gate exchange area was found the holder still has 0, which is not null, so
        // deleteGateExchangeAreas hydrates gkey 0 and deletes only if that returns an entity.
        deleteGateExchangeAreas(gatexchareaGkey); // To leave the DB in its original state

		template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Gate mainGate = RoadTestDataManager.getInstance().findOrCreateGate(MY_GATE_ID);
                final ExchangeArea xcharea = ExchangeArea.findOrCreate(XCH_AREA1_ID);
                GateExchangeArea gatexcharea = GateExchangeArea.findOrCreateGateExchangeArea(mainGate, xcharea);
                gatexchareaGkey[0] = gatexcharea.getGatexchareaGkey(); // gkey of exchangeArea for later hydration
                GateConfiguration config = mainGate.getGateConfig();
                TestCase.assertNotNull(config);
                GateConfigStage stage = config.getStageById(STAGE_ID);
                TestCase.assertNotNull(stage);
                stageGkey[0] = stage.getStageGkey(); // stage's gkey for later loading
            }
        });
        assertTrueResponseSuccess(mc);



        template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateExchangeArea destXchArea = GateExchangeArea.hydrate(gatexchareaGkey[0]);

                // The stage is loaded by the gkey saved in the previous transaction, and only its
                // stage id goes into the delay.
                GateConfigStage stage = (GateConfigStage) HibernateApi.getInstance().load(GateConfigStage.class, stageGkey[0]);
                GateExchangeAreaDelay gatexchdly = GateExchangeAreaDelay.createGateExchangeAreaDelay(destXchArea, stage.getStageId(), Long.valueOf(60));
                // Flushing writes the delay within this transaction so its gkey can be read and
                // passed to the later delete.
                HibernateApi.getInstance().flush();
                xchAreaDelayGkey[0] = gatexchdly.getGatexchdlyGkey();
            }
        });
        assertTrueResponseSuccess(mc);


        template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateExchangeArea destXchArea = GateExchangeArea.hydrate(gatexchareaGkey[0]);

                GateConfigStage stage = (GateConfigStage) HibernateApi.getInstance().load(GateConfigStage.class, stageGkey[0]);
                // Same gate exchange area, stage and value as the transaction before, which the
                // following assertion expects to fail.
                GateExchangeAreaDelay gatexchdly = GateExchangeAreaDelay.createGateExchangeAreaDelay(destXchArea, stage.getStageId(), Long.valueOf(60));
                // If the create throws, this assignment is skipped and the holder keeps the first
                // delay's gkey, which the cleanup transaction then deletes.
                xchAreaDelayGkey[0] = gatexchdly.getGatexchdlyGkey();
            }
        });
        assertResponseFailed(mc, RoadPropertyKeys.ROAD_DELAY_FACTOR_ALREADY_DEFINED);

        // Delete the delay created previously to leave the database in its original state
        template = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Only the delay is removed here; the GRAY gate exchange area stays until this
                // method's opening cleanup runs again.
                GateExchangeAreaDelay dly = GateExchangeAreaDelay.hydrate(xchAreaDelayGkey[0]);
                ArgoUtils.carefulDelete(dly);
            }
        });
        assertTrueResponseSuccess(mc);
    }

	// Deletes, in one bracket, the gate exchange area for each gkey, skipping null entries.
	// Entries must be Long or the cast throws; for example {null} deletes nothing, while {0L}
	// hydrates gkey 0 and deletes only when that returns an entity.
	private void deleteGateExchangeAreas(@NotNull Serializable[] inS) { // inS = Array of gkeys
		startHibernateAtYard1111();
		for (Serializable s : inS) {
			Long gkey = (Long) s;
			if (gkey != null) {
				GateExchangeArea gateExchangeArea = GateExchangeArea.hydrate(gkey);
				if (gateExchangeArea != null) {
					ArgoUtils.carefulDelete(gateExchangeArea); // Delete the gate exchange area
				}
			}
		}
		endHibernate();
    }

}
