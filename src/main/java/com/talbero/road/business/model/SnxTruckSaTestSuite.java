/*
 * Exercises SNX XML import and export of Truck records against the database. Each test follows the
 * same cycle: prepare dependencies or a truck in one transaction, run an import or export, then
 * reload the truck in a fresh transaction and assert its fields. Work runs through session
 * callbacks scoped to a facility, a yard or a complex. Values leave anonymous callbacks and
 * lambdas through single-element arrays, because captured locals must be final. getSnxExport turns
 * a truck key into its exported element, and createInternalTruck rebuilds a known internal truck
 * after deleting any earlier copy, with obsoletable delete switched off around each physical
 * delete and back on afterwards.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckStatusEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxTruckSaTestSuite extends BaseArgoTestCase {

    private static final Logger LOGGER = Logger.getLogger(SnxTruckSaTestSuite.class);
    /**
     * Attribute text, quotes included, that testFindAndUpdateExistingObsoleteTruck swaps in the
     * serialized export. The swap only happens if the export writes the attribute in exactly this
     * form; otherwise replaceAll returns the string unchanged and the life-cycle assertion after
     * the import fails.
     */
    private static final String ACTIVE_LIFE_CYCLE_STATE = "life-cycle-state=\"ACT\"";
    private static final String OBSOLETE_LIFE_CYCLE_STATE = "life-cycle-state=\"OBS\"";
    /**
     * Attribute name read from the exported element and compared with LifeCycleStateEnum keys.
     */
    protected static final String A_LIFE_CYCLE_STATE = "life-cycle-state";

    public SnxTruckSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds the suite by reflection from every public method whose name starts with test.
     */
    public static Test suite() {
        return new TestSuite(SnxTruckSaTestSuite.class);
    }

    /**
     * The base setup runs first, then framework logging drops to WARN for the test body. tearDown
     * restores ERROR only after the base teardown has run.
     */
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }


    private static final String SNX_ROOT_START = "<snx>";
    private static final String SNX_ROOT_END = "</snx>";

    public void testSnxTruckImport() {
        // The file is parsed here only to read the license number of its first truck element,
        // which is the key for every later lookup. The import below reads the same file again from
        // the classpath.
        final org.jdom.Document snxDocument = loadDocumentFromClasspath("snxTestTruck01.xml");
        final Element element = snxDocument.getRootElement().getChild("truck");
        final String truckLicenseNbr = element.getAttributeValue("license-nbr", element.getNamespace());
        // These ids must match the references in the import files, since the assertions expect the
        // truck to point at TC01 and at driver DLNC.
        final String trkcId = "TC01";
        final String drivLncNbr = "DLNC";
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // must have trucking company and driver already created
                MasterBizUnit.findOrCreateBizUnit(trkcId, BizRoleEnum.HAULIER, null);
                // The trucking company is found or created after the haulier business unit with
                // the same id, in the same transaction.
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
                // The driver is tied to the company, so the import can resolve its driver
                // reference to an existing record.
                TruckDriver.findOrCreate(drivLncNbr, drivLncNbr, "C", trkc, null, "1");
            }
        });
        // The first import creates the truck. It runs between sessions with the facility 111 user
        // context.
        importSnxFromFile("snxTestTruck01.xml", getTestUserContextAtFcy111());

        // verify truck import
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Dates are compared in the time zone of the complex in the thread context, so the
                // expected day stays the same across server time zones.
                final TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
                Truck truck = Truck.findTruckByLicNbr(truckLicenseNbr);
                assertNotNull("Truck is null!", truck);
                assertEquals("wrong value for truck id", "T01", truck.getTruckId());
                assertEquals("wrong value for trucking company", "TC01", truck.getTruckTrkCo().getBzuId());
                assertEquals("wrong value for license state", "SAN", truck.getTruckLicenseState());
                assertDate("wrong value for license expiration", 2005, 6, 22, tz, truck.getTruckLicenseExpiration());
            }
        });



        // The second file must update the truck found by the same license number instead of
        // creating another. The block below checks its changed and added fields.
        importSnxFromFile("snxTestTruck02.xml", getTestUserContextAtFcy111());


        // Opens a session directly instead of through a callback, so endHibernate must be reached
        // to close it.
        startHibernateAtFcy111();

        final TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();

        Truck truck = Truck.findTruckByLicNbr(truckLicenseNbr);
        assertNotNull("Truck is null!", truck);
        assertEquals("wrong value for license state", "NYK", truck.getTruckLicenseState());
        assertDate("wrong value for license expiration", 2005, 6, 23, tz, truck.getTruckLicenseExpiration());
        assertEquals("wrong value for bat-nbr", "12", truck.getTruckBatNbr());
        assertEquals("wrong value for aei-tag-id", "T1", truck.getTruckAeiTagId());
        assertEquals("wrong value for tare weight", Double.valueOf(2222), truck.getTruckTareWeight());
        assertEquals("wrong value for safe weight", Double.valueOf(3222), truck.getTruckSafeWeight());
        assertEquals("wrong value for status", TruckStatusEnum.OK, truck.getTruckStatus());

        // The trucking company and driver come from the earlier setup, which shows the update kept
        // these references.
        assertEquals("wrong value for trucking company", "TC01", truck.getTruckTrkCo().getBzuId());
        assertEquals("wrong value for driver", "DLNC", truck.getTruckDriver().getDriverLicenseNbr());

        endHibernate();

    }


    /**
     * If the license number is different, then truck should be updated,
     * and not be created
     */
    public void testTruckLicenseNbrUpdation() {

        // Delete the trucks for this particular id.
        final org.jdom.Document snxDocument = loadDocumentFromClasspath("snxTestTruck03.xml");
        // The first truck child supplies every key the test uses, so the file and the assertions
        // stay in step.
        final Element element = snxDocument.getRootElement().getChild("truck");
        final String truckLicNbr = element.getAttributeValue("license-nbr", element.getNamespace());
        // Holds the element's id attribute, which the assertions compare with getTruckId.
        final String trkcId = element.getAttributeValue("id", element.getNamespace());
        final String trkCompId = element.getAttributeValue("trucking-co-id", element.getNamespace());
        final String drivLicNbr = element.getAttributeValue("driver-id", element.getNamespace());
        final String batNbr = element.getAttributeValue("bat-nbr", element.getNamespace());
        // Replacement license number, written into the parsed document before the second import.
        final String updatedLicNbr = "UPDATEDLIC";

        // Removes any truck left by an earlier run, so that the first import creates it afresh.
        try {
            // Obsoletable delete must be disabled for this truck's trucking company so it can
            // be physically deleted.
            startHibernateAtCpx11();
            // The flag is switched in its own complex-scope session before the yard session
            // performs the delete.
            _hibernateApi.setObsoletableDeleteEnabled(false);
            endHibernate();

            startHibernateAtYard1111();
            TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkCompId);
            // The lookup combines license number, truck id, trucking company and bat number, all
            // taken from the file.
            Truck truck = Truck.findTruck(truckLicNbr, trkcId, trkc, null, batNbr);
            ArgoUtils.carefulDelete(truck);
            endHibernate();
        } finally {
            // Re-enable obsoletable delete.
            startHibernateAtCpx11();
            // Runs even when the lookup or delete throws, so later code sees obsoletable delete
            // enabled again.
            _hibernateApi.setObsoletableDeleteEnabled(true);
            endHibernate();
        }

        // Create Dependencies for Truck import and do truck import
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Dependencies are created at facility 111, while the import itself uses the yard
                // 1111 user context.
                MasterBizUnit.findOrCreateBizUnit(trkCompId, BizRoleEnum.HAULIER, null);
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkCompId);
                TruckDriver.findOrCreate(drivLicNbr, drivLicNbr, "D", trkc, null, "2");
            }
        });

        // Import the truck.
        importSnx(snxDocument, getTestUserContextAtYrd1111());


        // Verify that the truck is present
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
                TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkCompId);
                assertNotNull(trkc);

                // Lookup by the original license number confirms that the first import created the
                // truck.
                Truck truck = Truck.findTruck(truckLicNbr, trkcId, trkc, null, batNbr);
                assertNotNull("Truck is null!", truck);
                assertEquals("wrong value for truck id", trkcId, truck.getTruckId());
                assertEquals("wrong value for trucking company", trkCompId, truck.getTruckTrkCo().getBzuId());
                assertEquals("wrong value for license state", "LST", truck.getTruckLicenseState());
                assertDate("wrong value for license expiration", 2010, 4, 26, tz, truck.getTruckLicenseExpiration());
                assertEquals("wrong value for bat nbr", batNbr, truck.getTruckBatNbr());
                assertEquals("wrong value for AEI tag id", "AEITAGID", truck.getTruckAeiTagId());
                assertEquals("wrong value for tare weight", Double.valueOf(10000.0), truck.getTruckTareWeight());
                assertEquals("wrong value for safe weight", Double.valueOf(20000.0), truck.getTruckSafeWeight());
                assertEquals("wrong value for status", TruckStatusEnum.OK, truck.getTruckStatus());

                assertEquals("wrong value for trucking company", trkCompId, truck.getTruckTrkCo().getBzuId());
                assertEquals("wrong value for driver", drivLicNbr, truck.getTruckDriver().getDriverLicenseNbr());
                assertEquals("wrong value for lincense nbr", truckLicNbr, truck.getTruckLicenseNbr());
                assertTrue(truck.getTruckIsInternal());
            }
        });

        // Now update the license number and import the truck
        element.setAttribute("license-nbr", updatedLicNbr);

        LOGGER.error("****\n" + snxDocument);

        // Re-imports the same in-memory document with only the license number changed. The truck
        // must be matched on its other keys and updated in place.
        importSnx(snxDocument, getTestUserContextAtYrd1111());

        // Verify that the truck is updated with the new license number
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final TimeZone tz = ContextHelper.getThreadComplex().getTimeZone();
                TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkCompId);
                assertNotNull(trkc);
                // Lookup with the new license number and the same id, company and bat number. The
                // assertions mirror the earlier block except for the license number.
                Truck truck = Truck.findTruck(updatedLicNbr, trkcId, trkc, null, batNbr);
                assertNotNull("Truck is null!", truck);
                assertEquals("wrong value for truck id", trkcId, truck.getTruckId());
                assertEquals("wrong value for trucking company", trkCompId, truck.getTruckTrkCo().getBzuId());
                assertEquals("wrong value for license state", "LST", truck.getTruckLicenseState());
                assertDate("wrong value for license expiration", 2010, 4, 26, tz, truck.getTruckLicenseExpiration());
                assertEquals("wrong value for bat nbr", batNbr, truck.getTruckBatNbr());
                assertEquals("wrong value for AEI tag id", "AEITAGID", truck.getTruckAeiTagId());
                assertEquals("wrong value for tare weight", Double.valueOf(10000.0), truck.getTruckTareWeight());
                assertEquals("wrong value for safe weight", Double.valueOf(20000.0), truck.getTruckSafeWeight());
                assertEquals("wrong value for status", TruckStatusEnum.OK, truck.getTruckStatus());

                assertEquals("wrong value for trucking company", trkCompId, truck.getTruckTrkCo().getBzuId());
                assertEquals("wrong value for driver", drivLicNbr, truck.getTruckDriver().getDriverLicenseNbr());
                assertEquals("wrong value for lincense nbr", updatedLicNbr, truck.getTruckLicenseNbr());
                assertTrue(truck.getTruckIsInternal());
            }
        });
    }

    public void testSnxTruckExportVerifyIsInternal() {
        final String trckId = "PABE1912";
        final String trkcComp = "PABUMANU21526";
        final String isIntnl = "Y";

        // createInternalTruck sets the internal flag, so the export is expected to render it as Y.
        final Serializable[] truckGkey = {createInternalTruck(trckId, trkcComp)};

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The export runs inside a yard transaction because the exporter reads the truck
                // by its key.
                final Element snxElement = getSnxExport(truckGkey[0]);
                final String isInternal = snxElement.getAttributeValue("is-internal");
                assertNotNull(isInternal);
                assertEquals("Y", isInternal);
            }
        });
    }

    public void testSnxTruckImportWithExportedIsExternal() {
        final String trkcId = "PABE1912";
        final String trkcComp = "PABUMANU21526";
        final String isIntnl = "Y";

        // The key sits in an array so the callbacks below can read it.
        final Serializable[] truckGkey = {createInternalTruck(trkcId, trkcComp)};

        final String[] snxExportAsString = new String[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Element snxElement = getSnxExport(truckGkey[0]);
                final String isInternal = snxElement.getAttributeValue("is-internal");
                assertNotNull(isInternal);
                assertEquals("Y", isInternal);
                // Capture SNX export in a String before we delete the truck.
                snxExportAsString[0] = XmlUtil.toString(snxElement, true);
            }
        });

        // Physically deletes the truck, so the import has to create it again from the exported XML
        // and carry the internal flag across.
        try {
            // Here the flag is toggled outside the session and restored in finally, even if the
            // delete throws.
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Truck truck = (Truck) _hibernateApi.load(Truck.class, truckGkey[0]);
                    ArgoUtils.carefulDelete(truck);
                }
            });
        } finally {
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Confirms the delete took effect before the import runs.
                Truck truck = Truck.findTruck("PABE1912", "PABUMANU21526");
                assertNull(truck);
            }
        });

        // Imports the captured export text; the returned collector must report success.
        MessageCollector mc = importSnxAsString(snxExportAsString[0]);
        assertTrueResponseSuccess(mc);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Truck truck = Truck.findTruck("PABE1912", "PABE1912");
                assertNotNull(truck);
                // isInternal on the recreated truck shows that the is-internal attribute was read
                // on import, not only written on export.
                assertTrue(truck.isInternal());
            }
        });

    }

    public void testFindAndUpdateExistingObsoleteTruck() {
        // Generated id, so no earlier truck is deleted before this one is created.
        final String trkcId = ArgoTestUtil.getUniqueId("TUPO", 4);
        final Serializable[] truckGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Created with no trucking company or other optional values; only its key is kept
                // for the later reloads.
                Truck truck = Truck.findOrCreate(trkcId, trkcId, null, null, null, null);
                truckGkey[0] = truck.getTruckGkey();
            }
        });

        final String[] snxExportAsString = new String[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Element snxElement = getSnxExport(truckGkey[0]);
                final String lifeCycleState = snxElement.getAttributeValue(A_LIFE_CYCLE_STATE);
                // The export must show the truck as active, otherwise the text swap below has
                // nothing to change.
                assertEquals(LifeCycleStateEnum.ACTIVE.getKey(), lifeCycleState);

                // Capture SNX export in a String so that we can modify it.
                snxExportAsString[0] = XmlUtil.toString(snxElement, true);
            }
        });

        // Change 'life-cycle-state' on SNX from active to obsolete
        snxExportAsString[0] = snxExportAsString[0].replaceAll(ACTIVE_LIFE_CYCLE_STATE, OBSOLETE_LIFE_CYCLE_STATE);
        LOGGER.error(snxExportAsString[0]);
        // The import of the modified text must succeed before the state is checked.
        MessageCollector mc = importSnxAsString(snxExportAsString[0]);
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        // Reloading by the original key shows the import updated the existing truck and set it
        // obsolete, rather than creating a new one.
        Truck truck = Truck.hydrate(truckGkey[0]);
        assertEquals(LifeCycleStateEnum.OBSOLETE, truck.getTruckLifeCycleState());
        endHibernate();

        // Make sure that the update did not fail because of obsolete truck. Re-import the SNX with active life cycle.
        snxExportAsString[0] = snxExportAsString[0].replaceAll(OBSOLETE_LIFE_CYCLE_STATE, ACTIVE_LIFE_CYCLE_STATE);
        LOGGER.error(snxExportAsString[0]);
        // The second import must find the truck while it is obsolete and set it back to active
        // without failing.
        mc = importSnxAsString(snxExportAsString[0]);
        assertTrueResponseSuccess(mc);
        startHibernateAtYard1111();
        truck = Truck.hydrate(truckGkey[0]);
        assertEquals(LifeCycleStateEnum.ACTIVE, truck.getTruckLifeCycleState());
        endHibernate();
    }

    /**
     * Verify that the Truck's Notes are being exported to SNX.
     */
    public void testSnxTruckExportVerifyNotes() {
        final String trkcId = "TRK1001";
        final String trkcComp = "TRKCO1001";
        final String trkcNotes = "SNX Export Notes";

        // The three-argument overload stores the given notes on the truck.
        final Serializable[] truckGkey = {createInternalTruck(trkcId, trkcComp, trkcNotes)};

        // invokeRunnable takes a lambda, and its result's throwIfError is called before the test
        // goes on.
        sessionForYard1111().invokeRunnable(() -> {
                    Element snxElement = getSnxExport(truckGkey[0]);
                    String trkNotes = snxElement.getAttributeValue("notes");
                    assertNotNull(trkNotes);
                    assertEquals("SNX Export Notes", trkNotes);
                }
        ).throwIfError();
    }

    /**
     * Verify that the Truck's Notes are being imported from SNX.
     */
    public void testSnxTruckImportWithTruckNotes() {
        final String trkcId = "TRK1002";
        final String trkcComp = "TRKCO1002";
        final String trkcNotes = "SNX Import Notes";

        final Serializable[] truckGkey = new Serializable[1];
        final String[] snxExportAsString = new String[1];

        truckGkey[0] = createInternalTruck(trkcId, trkcComp, trkcNotes);

        // The export is captured as text here, because the truck is deleted before the import.
        sessionForYard1111().invokeRunnable(() -> {
            Element snxElement = getSnxExport(truckGkey[0]);
            String trkNotes = snxElement.getAttributeValue("notes");
            assertNotNull(trkNotes);
            assertEquals("SNX Import Notes", trkNotes);
            // Capture SNX export in a String before we delete the truck.
            snxExportAsString[0] = XmlUtil.toString(snxElement, true);
        }).throwIfError();

        // Here the delete flag is toggled inside the session, and finally restores it before the
        // lambda returns.
        sessionForYard1111().invokeRunnable(() -> {
            try {
                _hibernateApi.setObsoletableDeleteEnabled(false);
                Truck truck = (Truck) _hibernateApi.load(Truck.class, truckGkey[0]);
                ArgoUtils.carefulDelete(truck);
            } finally {
                _hibernateApi.setObsoletableDeleteEnabled(true);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // The lookup passes the truck id twice, matching the lookup in createInternalTruck.
            Truck truck = Truck.findTruck("TRK1002", "TRK1002");
            assertNull(truck);
        }).throwIfError();

        MessageCollector mc = importSnxAsString(snxExportAsString[0]);
        assertTrueResponseSuccess(mc);

        sessionForYard1111().invokeRunnable(() -> {
            Truck truck = Truck.findTruck("TRK1002", "TRK1002");
            // Notes read from the recreated truck must equal the notes written before the delete.
            String trkNote = truck.getTruckNotes();
            assertNotNull(trkNote);
            assertEquals("SNX Import Notes", trkNote);
        }).throwIfError();
    }

    /**
     * Asks the SNX exporter registered for the Truck entity to export only the given key, and
     * returns the first element of its iterator. The assertion fails the test if the exporter
     * yields nothing. Callers run it inside a session so the exporter can read the truck.
     */
    private Element getSnxExport(Serializable inTruckGkey) {
        IEntityXmlExporter unitExporter = SnxUtil.getSnxExporterForEntity("Truck");
        unitExporter.setPrimaryKeys(new Serializable[]{inTruckGkey});
        Iterator<org.jdom.Element> itr = unitExporter.getElementIterator();
        assertTrue(itr.hasNext());

        return itr.next();
    }

    /**
     * Delegates with null notes, so the truck's notes are left unset. The one-element array only
     * holds the result before it is returned.
     */
    private Serializable createInternalTruck(String inTruckId, String inTruckingCoId) {
        Serializable[] truckGkey = new Serializable[1];
        truckGkey[0] = createInternalTruck(inTruckId, inTruckingCoId, null);
        return truckGkey[0];
    }

    /**
     * Rebuilds an internal truck with the given id under the given trucking company and returns
     * its key. Any existing company and truck with these ids are deleted first. The company is
     * then created in one transaction, and the truck in a second transaction that loads the
     * company by key and marks the truck internal. A third transaction confirms that the flag was
     * stored.
     */
    private Serializable createInternalTruck(String inTruckId, String inTruckingCoId, String inTruckNotes) {

        // Remove any existing trucking company and truck with these ids first.
        try {
            // Obsoletable delete must be disabled for this truck's trucking company so it can
            // be physically deleted.
            _hibernateApi.setObsoletableDeleteEnabled(false);
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The trucking company is deleted before the truck, and each delete runs in
                    // its own transaction.
                    TruckingCompany trkc = TruckingCompany.findTruckingCompany(inTruckingCoId);
                    ArgoUtils.carefulDelete(trkc);
                }
            });
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The truck id is passed for both arguments, the same way Truck.findOrCreate
                    // is called below.
                    Truck truck = Truck.findTruck(inTruckId, inTruckId);
                    ArgoUtils.carefulDelete(truck);
                }
            });
        } finally {
            // Restored even when a delete throws, so callers always see obsoletable delete
            // enabled.
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }

        final Serializable[] trkcGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Created in its own transaction, so its key is available to the truck transaction
                // that follows.
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCoId);
                trkcGkey[0] = trkc.getBzuGkey();
            }
        });

        final Serializable[] truckGkey = new Serializable[1];
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Loaded by key in the new session instead of reusing the company object from the
                // earlier one.
                TruckingCompany trkc = (TruckingCompany) _hibernateApi.load(TruckingCompany.class, trkcGkey[0]);
                Truck truck = Truck.findOrCreate(inTruckId, inTruckId, null, null, null, trkc);

                assertNotNull(truck);

                // The internal flag is set through the generic field setter. The export and import
                // tests depend on it being true.
                truck.setFieldValue(RoadField.TRUCK_IS_INTERNAL, true);
                truck.setTruckLicenseState("LA");
                // The expiration is the current time, so it differs on each run; the tests here do
                // not compare it.
                truck.setTruckLicenseExpiration(TimeUtils.getCurrentTime());
                // Notes are set only when given, so the two-argument overload leaves them as
                // findOrCreate made them.
                if (inTruckNotes != null) {
                    truck.setTruckNotes(inTruckNotes);
                }
                truckGkey[0] = truck.getTruckGkey();
            }
        });

        // Only this transaction's collector is checked for success.
        assertTrueResponseSuccess(mc);

        // A fresh transaction reloads the truck to confirm the flag was persisted, not just set on
        // the object in memory.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Truck truck = (Truck) _hibernateApi.load(Truck.class, truckGkey[0]);
                assertNotNull(truck);
                assertTrue(truck.isInternal());
            }
        });

        // The returned key lets callers export, load or delete this exact truck later.
        return truckGkey[0];

    }

}
