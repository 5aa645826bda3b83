package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {


    /* In this test , we want to test :
    		1. Enter, but not complete transactions on a truck visit.
    		2. Cancel the Truck  visit */

    public void testCancelTruckVisitWithActiveTrans() throws BizViolation {

        final Long testKey = 514l;
        String ctrId1 = getCtrId(testKey,1);
        String ctrId2 = getCtrId(testKey,2);

        // Sized for exactly the two containers set up below. The response must hold exactly two
        // transactions. A third would overflow this array in the loop at line 108, and a missing
        // one leaves a null that fails on longValue() at line 117.
        Long[] trangkey = new Long[2];
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC"+testKey);
                // Clearing by testKey and purging any active unit for these ids lets a rerun start
                // from the same state. Each test uses its own testKey (514 to 518) so that their
                // cleanups do not touch each other's data.
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit1=findActiveUnit(ctrId1);
                if (unit1!=null) unit1.purge();
                Unit unit2=findActiveUnit(ctrId2);
				if (unit2!=null) unit2.purge();
                try{
                    Container ctr1=findOrCreateTestContainer(ctrId1, "2200");
                    UnitManager umgr=(UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol=LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithActiveTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr1, "","", mol);
                    unit1=ufv1.getUfvUnit();
                    // Storage category and empty freight kind are what the assertions at lines
                    // 121-122 rely on, with subtype RM and category STRGE.
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                    Container ctr2=findOrCreateTestContainer(ctrId2, "2200");
                    UnitFacilityVisit ufv2=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithActiveTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr2, "","", mol);
                    unit2=ufv2.getUfvUnit();
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    // doInTransaction declares no checked exceptions, so BizViolation is wrapped
                    // as the unchecked BizFailure to leave the callback.
                    throw BizFailure.wrap(bve);
                }
            }


        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        // Setup runs and commits in its own transaction before any web-service call, so the gate
        // requests below can find the trucking company and units.
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTran = getMessageXml(testKey, "submit-multi-transaction#1");
        Element eTrans=submitMultipleTransactions(submitTran, false);

		// One child element per submitted transaction. The iterator and the index advance
		// together, bounded by the list size.
		List<Element> transactions = eTrans.getChildren();
		assertTrue("Multiple submit Response is not Empty", !transactions.isEmpty());
		Iterator itrTranList = transactions.iterator();
        for (int i=0; i<transactions.size();i++){
            Element tranElement = (Element)itrTranList.next();
            trangkey[i]=XmlUtil.getAttributeLongValue(tranElement,"tran-key",tranElement.getNamespace());

        }

        //Check the status of transaction
        for (int i=0; i<trangkey.length;i++){
            // Each check opens and closes its own Hibernate session as the test user, separate
            // from the one the web service used.
            startHibernateWithUser(getUserContext());
            Long tranGkey = trangkey[i].longValue();
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            if (tran != null) {
                assertEquals("Tran "+i+"Status OK","OK",tran.getTranStatus().getName());
                assertEquals("Tran "+i+"Sub Type","RM",tran.getTranSubType().getName());
                assertEquals("Tran "+i+"Unit category","STRGE",tran.getTranUfv().getUfvUnit().getUnitCategory().getName());
            }
            endHibernate();
        }

        //Cancel Truck visit while its transactions are still active; the truck visit status stays OK.

        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
        // Unlike the create call, this uses invokeBasicWS instead of invokeBasicWSOk. The test
        // relies only on getting a gate response back and on the visit status that follows.
        eResponse = invokeBasicWS(getUserContext(), _scopeIds, cancelTruckVisit, false, null);
        assertEquals( "gate-response", eResponse.getName());
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>",eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        // With transactions still active, the cancel must leave the visit at status OK. Compare
        // line 218: once the only transaction has been cancelled, the same request yields CANCEL.
        assertEquals("Truck visit status","OK",tvStatus);
    }


    /* In this test , we want to test :
               1. Enter a transaction on a truck visit and cancel it.
               2. Cancel the Truck visit */


    public void testCancelTruckVisitWithCanceledTrans() throws BizViolation {
        final Long testKey = 515l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("TC"+testKey);

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit1=findActiveUnit(ctrId);
                if (unit1!=null) unit1.purge();

                try{
                    Container ctr1=findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr=(UnitManager)Roastery.getBean("unitManager");
                    LineOperator mol=LineOperator.findOrCreateLineOperator("MOL");
                    UnitFacilityVisit ufv1=umgr.createContainerizedUnit("MAHERGateSaTestSuite.testCancelTruckVisitWithCanceledTrans",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr1, "","", mol);
                    unit1=ufv1.getUfvUnit();
                    unit1.updateCategory(UnitCategoryEnum.STORAGE);
                    unit1.updateFreightKind(FreightKindEnum.MTY);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        //Check the status of transaction
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran-status", "OK", tran.getTranStatus().getName());
        endHibernate();

        //Cancel Transaction
        String cancelTruckTransaction = getMessageXml(testKey, "cancel-truck-transaction");
        // The cancel template carries a %tranGkey% placeholder. It must be replaced with the key
        // returned by the submit, or the cancel will not target that transaction.
        cancelTruckTransaction = cancelTruckTransaction.replace("%tranGkey%", String.valueOf(tranGkey));
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        // This goes through the generic Argo facade instead of the gate helpers. A common-response
        // status of "0" is required, and the first message becomes the failure text.
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), cancelTruckTransaction);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //Cancel Truck visit
        String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
        // This uses invokeBasicWSOk because, with its one transaction cancelled first, the visit
        // cancel is expected to go through.
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
        assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);
        Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
        Namespace outNs = eCanceledTruckVisit.getNamespace();
        String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
        assertEquals("Truck visit status","CANCEL",tvStatus);
    }

    // Tests that the line id and container operator are set correctly on a submitted truck transaction.
    public void testSubmitTransactionWithTranLine() throws BizViolation {
        final Long testKey = 516l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                LineOperator mae = LineOperator.findOrCreateLineOperator("MAE");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit=findActiveUnit(ctrId);
                if (unit != null) unit.purge();

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    // The container's equipment operator is MAE, while the unit's line and the
                    // booking are MOL. The assertions at lines 281 and 282 expect MOL for both
                    // line id and container operator, so the transaction must take its operator
                    // from the line, not from the container record.
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mae.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    unit = ufv.getUfvUnit();
                    // Export full, plus a booking under testKey, is the setup the submit message
                    // is built against.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran line id", "MOL", tran.getTranLineId());
        assertEquals("tran container operator", "MOL", tran.getTranCtrOperator().getBzuId());
        endHibernate();
    }

    // Tests that the reefer fault code and fuel level are stored on a submitted truck transaction.
    public void testSubmitTransactionWithReeferFaultCodeFuelLevel() throws BizViolation {
        final Long testKey = 517l;
        String ctrId = getCtrId(testKey,1);

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                Unit unit=findActiveUnit(ctrId);
                if (unit != null) unit.purge();

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);

                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertEquals("tran fault code", "F10", tran.getTranReeferFaultCode());
        // Compared through toString, so a stored level of 10 must print as "10.0".
        assertEquals("tran fuel level", "10.0", tran.getTranReeferFuelLevel().toString());
        endHibernate();
    }

    // Tests that the chassis safe and tare weights are stored on a submitted truck transaction.
    public void testSubmitTransactionWithChsWeightsNoMaster() throws BizViolation {
        final Long testKey = 518l;
        String ctrId = getCtrId(testKey,1);
        // The chassis id is fixed, not derived from getCtrId, and no chassis is created in setup.
        // The asserted weights are therefore not taken from an equipment record made here.
        String chsId = "MHCU518.1";

        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
                EquipType equipType = EquipType.findOrCreateEquipType("2200");
                LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
                // This clears every unit for the container id, where the other tests purge only
                // the active one.
                BaseRoadTestCase.clearAllUnits(ctrId);

                try{
                    Container ctr=findOrCreateTestContainer(ctrId, equipType.getEqtypId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mol.getBzuGkey());

                    UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
                            ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex())
                            , ctr, "","", mol);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }

                // Create a booking with an order item for the container's equipment type.
                Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), equipType);
            }

        };

        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals( "gate-response", eResponse.getName() );
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
        Long tranGkey = submitTransaction(submitTransaction);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Both weights are compared as strings: 30000 must print as "30000.0" and 1000 as
        // "1000.0".
        assertEquals("tran chs safe weight", "30000.0", tran.getTranChsSafeWeight().toString());
        assertEquals("tran chs tare weight", "1000.0", tran.getTranChsTareWeight().toString());
        endHibernate();
    }

}
