/*
 * Creates a gate configuration, a gate, a truck visit and a DI transaction in one persistence
 * callback. It then checks that the transaction got a number and a key, that a lookup by key
 * returns the same instance, and that an equality query on TRAN_NBR finds exactly that
 * transaction. A number 1000 higher matches nothing.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * A gate, a truck visit and a truck transaction made through the module's own factories are stored, and the
 * transaction is found again by a domain query on a RoadField id.
 */
public class TruckTransactionStoreTest extends TestCase {

    public void testTransactionIsFoundByItsNumberOnly() throws Exception {
        // The output is discarded; this test checks only stored state.
        final HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // A one-element array carries the created transaction out of the anonymous callback,
        // because a captured local variable must be final.
        final TruckTransaction[] made = new TruckTransaction[1];
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // findOrCreate supplies the configuration even though nothing was imported for it.
                GateConfiguration config = GateConfiguration.findOrCreateGateConfigById("STORE_TEST");
                Gate gate = Gate.create("STORE_GATE", "a gate of the test", config);
                TruckVisitDetails visit = TruckVisitDetails.create(gate, null, "TRK-STORE");
                made[0] = TruckTransaction.create(visit, TranSubTypeEnum.DI);
            }
        });
        TruckTransaction tran = made[0];
        // Number and key are only checked for presence, so the test does not depend on how they
        // are assigned.
        assertNotNull(tran.getTranNbr());
        assertNotNull(tran.getTranGkey());
        // assertSame, not assertEquals: the lookup by key is expected to return the very instance
        // that was created.
        assertSame(tran, HibernateApi.getInstance().get(TruckTransaction.class, tran.getTranGkey()));

        DomainQuery found = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, tran.getTranNbr()));
        List hits = HibernateApi.getInstance().findEntitiesByDomainQuery(found);
        assertEquals(1, hits.size());
        assertSame(tran, hits.get(0));
        assertEquals("TRK-STORE", ((TruckTransaction) hits.get(0)).getTranTruckVisit().getTvdtlsTruckLicenseNbr());

        DomainQuery none = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_NBR, tran.getTranNbr() + 1000));
        assertTrue(HibernateApi.getInstance().findEntitiesByDomainQuery(none).isEmpty());
    }
}
