package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.jdom.Element;

/**
 * Gate web service tests. Each test uses its own testKey to pick its request messages and to name
 * its containers, trucking company and booking or order, so tests do not share data.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Submits one transaction against a fresh export unit and booking, then checks that it got a
     * bundle numbered BNDL1 with equipment type 2200.
     */
    public void testSubmitTransactionBundles() throws BizViolation {
        final Long testKey = 504L;
        // The container id is derived from testKey and a sequence number, so a rerun reuses the
        // same container.
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            // All setup runs in one transaction through the PersistenceTemplate below. Earlier
            // transactions, truck visits and units are removed first so the test can run more than
            // once.
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    // Purging any active unit for this container lets the unit below be created on
                    // a container that may already have one from an earlier run.
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    // Category and freight kind are set after creation because
                    // createContainerizedUnit takes neither.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so the checked BizViolation
                    // has to leave as an unchecked BizFailure. That ends the setup transaction
                    // with an exception.
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                // The booking uses the same MOL line operator as the unit. It gets one order item:
                // quantity 1000 of type 2200.
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // The callback runs and completes here, before any web service call, so the setup data
        // exists when the gate requests are processed.
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        // Reading the transaction and its collections below needs an open Hibernate session. Every
        // startHibernateWithUser here is matched by endHibernate.
        startHibernateWithUser(getUserContext());

        // Verify result
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        TruckTransactionBundle bundle = null;
        // The loop leaves bundle holding the last element the set yields. The assertions below
        // expect that to be the BNDL1 bundle.
        if (tran.getTranBundle() != null) {
            for (TruckTransactionBundle tranBundledEq : (Set<TruckTransactionBundle>) tran.getTranBundle()) {
                bundle = tranBundledEq;
            }
        }
        assertEquals("bundle-nbr", "BNDL1", bundle.getTranbundleNbr());
        assertEquals("eq-type", "2200", bundle.getTranbundleEquipType().getEqtypId());
        endHibernate();
    }

    /**
     * Same setup as testSubmitTransactionBundles under its own testKey. The request is expected to
     * carry out-of-gauge details, and all five must come back as 11.
     */
    public void testSubmitTransactionOogDetails() throws BizViolation {
        final Long testKey = 505L;
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());

        // Verify result
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("is-oog", Boolean.TRUE, tran.getTranIsOog());
        // Comparing through toString checks the number without depending on the getter's numeric
        // type.
        assertEquals("oog-front", "11", tran.getTranOogFront().toString());
        assertEquals("oog-back", "11", tran.getTranOogBack().toString());
        assertEquals("oog-right", "11", tran.getTranOogRight().toString());
        assertEquals("oog-left", "11", tran.getTranOogLeft().toString());
        assertEquals("oog-top", "11", tran.getTranOogTop().toString());
        endHibernate();
    }

    /**
     * Same setup again under its own testKey. Checks that the submitted transaction recorded an
     * IngateInsp stage.
     */
    public void testTruckTransactionStageCreated() throws BizViolation {
        final Long testKey = 506L;
        final String ctrId = getCtrId(testKey, 1);

        // pre-create line operator, trucking company, unit and booking
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit = findActiveUnit(ctrId);
                if (unit != null) {
                    unit.purge();
                }

                // create unit
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "",
                        mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // create booking
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting single transactions
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

        startHibernateWithUser(getUserContext());

        // Verify result

        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        Set stages = tran.getTranStages();
        assertNotNull("Truck Transaction Stages", stages);
        // Stays false unless some stage id matches IngateInsp, ignoring case. The loop stops at
        // the first match.
        Boolean ingateInspRecorded = false;
        for (Object ttStageObj : stages) {
            TruckTransactionStage ttStage = (TruckTransactionStage) ttStageObj;
            if (ttStage.getTtstageId().equalsIgnoreCase("IngateInsp")) {
                ingateInspRecorded = true;
                break;

            }
        }
        assertEquals("Ingate Inspection Recored", Boolean.TRUE, ingateInspRecorded);
        endHibernate();
    }

    /**
     * Two empty storage units are submitted in one multi-transaction request. Each resulting
     * transaction must come back with status OK, sub type RM and unit category STRGE.
     */
    public void testSubmitMultipleRecTransactions() throws BizViolation {
        final Long testKey = 508L;
        final String ctrId1 = getCtrId(testKey, 1);
        final String ctrId2 = getCtrId(testKey, 2);
        // Sized for exactly two transactions in the response. A third tran element would overflow
        // the array, and fewer than two would leave a null slot that fails on unboxing below.
        final Long trangkey[] = new Long[2];

        // pre-create line operator, trucking company and two units
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create trucking company
                TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

                // clear existing truck transactions
                clearExistingTransactions(testKey);

                // clear existing truck visit
                clearExistingTruckVisit(testKey);

                // remove units if exist
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }

                // Both containers are cleared, since the multi-transaction request involves two
                // units.
                Unit unit2 = findActiveUnit(ctrId2);
                if (unit2 != null) {
                    unit2.purge();
                }

                // create unit
                try {
                    Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create unit associated with line operator
                    final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr1,
                        "", "",
                        mol);
                    unit1 = ufv1.getUfvUnit();
                    // STORAGE and MTY here are what the loop at the end checks as category STRGE.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    // create unit 2
                    Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2 = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                        ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr2,
                        "", "",
                        mol);
                    unit2 = ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting multiple transactions

        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);

        List<Element> transactions = eTrans.getChildren();
        assertFalse("Multiple submit Response is Empty", transactions.isEmpty());

        // The iterator and the index advance together, so trangkey[i] holds the key of the i-th
        // tran element in response order.
        Iterator itrTranList = transactions.iterator();
        for (int i = 0; i < transactions.size(); i++) {
            Element tranElement = (Element) itrTranList.next();
            // The attribute is read in the tran element's own namespace.
            trangkey[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        for (int i = 0; i < trangkey.length; i++) {

            // Each transaction is checked in a session of its own, opened and closed on every
            // pass.
            startHibernateWithUser(getUserContext());
            // Verify result
            Long tranGkey = trangkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            if (tran != null) {
                assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
                assertEquals("Tran " + i + "Sub Type", "RM", tran.getTranSubType().getName());
                assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUfv().getUfvUnit().getUnitCategory().getName());
            }

            endHibernate();
        }

    }

    /**
     * Two yard-born empty units are delivered against an equipment delivery order in one request.
     * Each transaction must come back with status OK and sub type DM.
     */
    public void testSubmitMultipleDelTransactions() throws BizViolation {
        final Long testKey = 510L;
        final String ctrId1 = getCtrId(testKey, 1);
        final String ctrId2 = getCtrId(testKey, 2);
        final Long tranGkey[] = new Long[2];

        // remove existing units
        CarinaPersistenceCallback cb1 = new CarinaPersistenceCallback() {
            // Purging happens in a transaction of its own, so the old units are gone and committed
            // before the units below are created for the same container ids.
            protected void doInTransaction() {
                // remove units if exist
                Unit unit1 = findActiveUnit(ctrId1);
                if (unit1 != null) {
                    unit1.purge();
                }

                Unit unit2 = findActiveUnit(ctrId2);
                if (unit2 != null) {
                    unit2.purge();
                }
            }
        };

        PersistenceTemplate pt1 = new PersistenceTemplate(getUserContext());
        pt1.invoke(cb1);

        // pre-create line operator, trucking company, units and delivery order
        CarinaPersistenceCallback cb2 = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // pre-create line operator and trucking company with a line agreement
                final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                // The trucking company gets a line agreement with MOL, the line operator the
                // delivery order below is created for.
                final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);
                trkc.addLineAgreement(mol, false);

                // clear existing truck transactions
                deleteExistingTransactions(testKey);

                // clear existing truck visit
                deleteExistingTruckVisit(testKey);

                // create unit
                try {
                    Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    // create yard-born units
                    UnitFacilityVisit ufv1 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr1, "B221G.1", null);
                    Unit unit1 = ufv1.getUfvUnit();
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2 = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr2, "B221G.2", null);
                    Unit unit2 = ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                    // create order item
                    EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                    // The delivery order has one item: quantity 1000 of type 2200, the same type
                    // as both containers.
                    EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                    EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(1000), type2200);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }

        };

        // Runs only after cb1 has been invoked, so unit creation always follows the purge.
        PersistenceTemplate pt2 = new PersistenceTemplate(getUserContext());
        pt2.invoke(cb2);

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Submitting multiple transactions
        Element eTrans = submitMultipleTransactions(getMessageXml(testKey, "submit-multi-transaction#1"), false);

        List<Element> transactions = eTrans.getChildren();
        assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());

        Iterator itrTranList = transactions.iterator();
        // Same positional fill as in the receive test: the array has room for two tran elements.
        for (int i = 0; i < transactions.size(); i++) {
            Element tranElement = (Element) itrTranList.next();
            tranGkey[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
        }

        for (int i = 0; i < tranGkey.length; i++) {

            startHibernateWithUser(getUserContext());
            // Verify result
            Long transactionGkey = tranGkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, transactionGkey);
            if (tran != null) {
                assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
                assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
            }

            endHibernate();
        }

    }
}
