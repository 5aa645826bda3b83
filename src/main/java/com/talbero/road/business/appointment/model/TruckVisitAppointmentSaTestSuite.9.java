package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.document.CreateDocument;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Set;
import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Service-event, gate-document, driver-card and IDO tests for truck visit and gate appointments,
 * all run as the test user at yard 1111.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

    /**
     * Create, record and extract a TAPPT event from a truck visit appointment.
     * 
     * 1. create a billable event type configured
     * - for event type apply to TAPPT.
     * - for extraction.
     * 2. create a TVAPPT.
     * 3. record an event for the TVAPPT using a service event.
     * 4. make sure there is a ChargeableAppointmentEvent record.
     */
    public void testAutoExtractEventForTva() {
        // A unique id keeps findOrCreateEventType from reusing an event type configured by an
        // earlier run.
        final String eventTypeId = ArgoTestUtil.getUniqueId("TVAPE",5);
        
        // A one-element array lets the anonymous callback hand the generated key back to the
        // enclosing method.
        final Serializable[] evntTypGkey = new Serializable[1];
        try{
            // This must stay paired with the reset in the finally block so the storage setting
            // does not leak into later tests when an assertion fails.
            setStorageCueCpx();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    
                @Override
                protected void doInTransaction() {
                    EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.TAPPT, null);
                    evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
                }});
            
            //Is built-in event
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.TRUE);
            BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
            
            //Is billable and also auto-extractable.
            changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
            br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
    
            String apptNbr = String.valueOf(tva.getApptNbr());
            assertNotNull(apptNbr);
    
            // Only the key and number are carried past endHibernate; the hydrated entity is not
            // used outside this session.
            final Serializable tvapptGkey = tva.getTvapptGkey();
    
            endHibernate();
    
            // Recording happens through its own request with no open session here. Because the
            // event type is auto-extractable, the chargeable record should already exist once this
            // returns.
            BizResponse rsp = recordServiceEvent(tvapptGkey, LogicalEntityEnum.TAPPT, eventTypeId, new HashMap());
            assertTrueResponseSuccess(rsp);
            
            startHibernateAtYard1111();
            // A fresh session is opened so the lookup sees what the recording request committed.
            ChargeableAppointmentEvent cae = findCaeByApptNbrAndEventType(apptNbr, eventTypeId);
            assertNotNull("ChargeableAppointmentEvent not found for " + apptNbr + " against event " + eventTypeId, cae);
            endHibernate();
        }finally{
            //Revert to defaults
            setStorageCueCpx(null);
        }
    }

    /**
     * Verify that an event type can be updated with EVNTTYPE_IS_ORDERABLE set to true.
     */
    public void testEventForOrderable() {
        final String eventTypeId = ArgoTestUtil.getUniqueId("TVAPE",5);
        
        final Serializable[] evntTypGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.TAPPT, null);
                evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
            }});
        
        //Is built-in event
        FieldChanges changes = new FieldChanges();
        // Unlike the extraction tests, this event type is marked as not built-in.
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.FALSE);
        BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
        assertTrueResponseSuccess(br);
        
        //Is billable, orderable and also auto-extractable.
        changes = new FieldChanges();
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_ORDERABLE  , Boolean.TRUE);
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
        br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
        assertTrueResponseSuccess(br);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                // The flag is read back in a new transaction, so it is checked as persisted rather
                // than as held in the update's field changes.
                TestCase.assertTrue(EventType.findEventType(eventTypeId).isOrderable());
            }});
    }

    /**
     * Create, record and extract a GAPPT event from a gate appointment.
     * 
     * 1. create a billable event type configured
     * - for event type apply to GAPPT.
     * - for extraction.
     * 2. create a GAPPT.
     * 3. record an event for the GAPPT using a service event.
     * 4. make sure there is a ChargeableAppointmentEvent record.
     */
    public void testAutoExtractEventForGateAppt() {
        final String eventTypeId = ArgoTestUtil.getUniqueId("GAPE",5);

        final Serializable[] evntTypGkey = new Serializable[1];
        try{
            setStorageCueCpx();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.GAPPT, null);
                    evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
                }});
    
            //Is built-in event
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.TRUE);
            BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            //Is billable and also auto-extractable.
            changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
            br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", (Serializable)evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            GateAppointment gappt = createGateAppointmentViaApi();
            
            startHibernateAtYard1111();
            gappt = GateAppointment.hydrate(gappt.getGapptGkey());
    
            String apptNbr = String.valueOf(gappt.getApptNbr());
            assertNotNull(apptNbr);
    
            final Serializable apptGkey = gappt.getGapptGkey();
    
            endHibernate();
    
            BizResponse rsp = recordServiceEvent(apptGkey, LogicalEntityEnum.GAPPT, eventTypeId, new HashMap());
            assertTrueResponseSuccess(rsp);
            
            startHibernateAtYard1111();
            ChargeableAppointmentEvent cae = findCaeByApptNbrAndEventType(apptNbr, eventTypeId);
            assertNotNull("ChargeableAppointmentEvent not found for " + apptNbr + " against event " + eventTypeId, cae);
            endHibernate();
        }finally{
            //Revert to defaults
            setStorageCueCpx(null);
        }
    }

    /**
     * Outgate for an empty storage container on a booking, printing a gate document whose XML must
     * show the VGM entity and weight set on the transaction.
     */
    public void testPrintVGMFieldsOnGateTicket() {
        final String ctrId = getUniqueId("VGWU", 7);
        final String bkgNbr = getUniqueId("VGB", 4);
        final String cvId = getUniqueId("VGV", 3);
        final String docTypId = "vgmWeight";
        final String taskId = "CreateDocument";
        final String vgmEntity = "MAT";
        // This weight is written to the transaction and compared with the printed ticket value.
        final Double vgmWeight = 25000.0;
        final Serializable[] cvGkey = new Serializable[1];

        // create the unit for which the vgmWeight to be printed
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = getVesselVisit(cvId);
                    cvGkey[0] = (Serializable) cv.getCvGkey();
                    // The empty storage unit sits in the yard, arrived by the generic truck visit
                    // and leaving on the vessel visit whose booking is attached below.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv, "B11.1");
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unit.updateLineOperator(getMatBizUnit());
                    // The document type must exist before the outgate runs, because the lookup
                    // after submission finds documents through it.
                    DocumentType.findOrCreateDocumentType(docTypId, docTypId, DocTypeUsageEnum.ANY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        GateAppointment gappt = createGateAppointmentViaApi();
        
        startHibernateAtYard1111();

        // create a booking for the above unit
        Booking bkg = getBooking(bkgNbr, cvId);

        assertNotNull(bkg);
        final Serializable bkgGkey = bkg.getEqboGkey();
        final Serializable apptGkey = gappt.getGapptGkey();

        endHibernate();

        // set the task param value "docTypId" for the task "CreateDocument"
        setBiztaskparamValue(taskId, "docTypeId", docTypId, "Outgate", TranSubTypeEnum.DM);

        // exclude the outgate business tasks that are not part of this test
        excludeBusinessTask("RejectContainerRequired", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectContainerNotAtFacility", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectTruckingCompanyNoLineAgreement", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectOrderItemRequiredForDispatch", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectIfBookingRequired", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectContainerCannotBeUsedByLine", TranSubTypeEnum.DM, "Outgate");
        
        // The holder is filled inside the callback and read after it, so the transaction can be
        // found again in a later session.
        TransactionAndVisitHolder[] holder = new TransactionAndVisitHolder[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {

                // Create the TruckTransaction
                // Note - The data created for TruckTransaction in this case is not complete, since the aim is to test printing of VGM weight, this should be fine.

                // Note that we should use the same context, because the container we created above is in the same context.
                Unit unit = reloadUnitById(ctrId);
                Booking booking = Booking.hydrate(bkgGkey);
                GateAppointment appt = GateAppointment.hydrate(apptGkey);

                holder[0] = getDao(appt, ctrId, TranSubTypeEnum.DM, "Outgate");
                holder[0].put("docTypeId", docTypId);

                // Create the TruckTransaction
                CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);

                TruckTransaction tran = holder[0].getTran();
                tran.setTranCarrierVisit(cv);

                tran.setTranEqo(booking);
                tran.setTranEqoNbr(bkgNbr);
                tran.setTranUnit(unit);
                tran.setTranCtrNbr(ctrId);
                tran.setTranCtrNbrAssigned(ctrId);
                tran.setTranCtrVGMWeight(vgmWeight);
                tran.setTranCtrVGMEntity(vgmEntity);

                // The transaction is deliberately incomplete, so overridable errors are ignored to
                // keep submission from stopping before the document is stored.
                holder[0].put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, true);

                // Execute the business task to create a document.
                CreateDocument adapter = (CreateDocument) Roastery.getBean("createDocument");
                // The document task runs directly on the holder before the transaction is
                // submitted.
                adapter.execute(holder[0]);

                TransactionAndVisitHolder tvTran = submitTransaction(holder[0]);
                assert (tvTran != null) : "TransactionAndVisitHolder is null";
            }
        });

        startHibernateAtYard1111();

        TruckTransaction tran = holder[0].getTran();
        DocumentType doctyp = DocumentType.findDocumentType(docTypId);
        // The newest document of this type for the transaction is the one checked against the VGM
        // values.
        Document doc = Document.findLatestDocByType(tran, doctyp);

        assertNotNull(doc);
        // Verify the xml
        try {
            SAXBuilder builder = new SAXBuilder();
            org.jdom.Document document = builder.build(new StringReader(doc.getDocData()));
            LOGGER.error("Doc type" + "\n" + XmlUtil.toString(document, true));

            Element rootElement = document.getRootElement();
            // Transaction fields appear under docBody/trkTransaction in the _ns namespace.
            Element trk = rootElement.getChild("docBody", _ns).getChild("trkTransaction", _ns);

            assertEquals(tran.getTranCtrVGMEntity(), trk.getChild("tranCtrVGMEntity", _ns).getValue());
            // The weight comes back as text. 25000.0 parses to an equal Double, so the comparison
            // uses value equality.
            assertEquals(tran.getTranCtrVGMWeight(), Double.valueOf(trk.getChild("tranCtrVGMWeight", _ns).getValue()));
        } catch (Exception e) {
            LOGGER.error("Exception occured while validating the document: " + e);
        }

        endHibernate();
    }

    /**
     * Verify the update of TruckVisitAppointment with updated truckdrivcardId
     * Verify the creation of TruckVisitAppointment with updated truckdrivcardId
     */
    public void testVerifyUpdateOfTruckVisitAppointmentDriverCardId() {
        final Serializable[] tvApptGkey = new Serializable[2];
        final Serializable[] tvApptGkey1 = new Serializable[2];
        final TruckDriver[] driver1 = new TruckDriver[1];
        final String[] driver1CardId = new String[1];
        final String[] driver2CardId = new String[1];
        final TruckDriver[] driver2 = new TruckDriver[1];
        
        sessionForYard1111().invokeRunnable(()-> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
            driver1[0] = TruckDriver.findOrCreate("NEKLIC1", "NEKLIC1", "NEKLIC1", trkc, null, null);
            assertNotNull("TruckDriver not found", driver1[0]);
            // Card ids are copied out as strings while the session is open, for comparison in
            // later sessions.
            driver1CardId[0] = driver1[0].getDriverCardId();
            driver2[0] = TruckDriver.findOrCreate("NEKLIC2", "NEKLIC2", "NEKLIC2", trkc, null, null);
            assertNotNull("TruckDriver not found", driver2[0]);
            driver2CardId[0] = driver2[0].getDriverCardId();
        }).throwIfError();

        
        // The appointment is created with the first driver only; its driver card id is expected to
        // be copied from that driver.
        FieldChanges fieldChanges = getTruckVisitApptFcs(null);
        fieldChanges.setFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER  , driver1[0].getPrimaryKey());
        tvApptGkey[0]  =  createTruckVisitAppointment(fieldChanges);
        
        sessionForYard1111().invokeRunnable(()-> {
            TruckVisitAppointment truckVisitAppointment =  TruckVisitAppointment.hydrate(tvApptGkey[0]);
            assertNotNull("TruckVisitAppointment not found", truckVisitAppointment);
            assertTrue(driver1CardId[0].equals(truckVisitAppointment.getTvapptDriverCardId()));
        }).throwIfError();
        
        
        fieldChanges = getTruckVisitApptFcs(null);
        fieldChanges.setFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER  , driver2[0].getPrimaryKey());
        // Switching the driver on update must replace the stored card id with the second driver's.
        updateTruckVisitAppointment(fieldChanges,tvApptGkey[0]);
        sessionForYard1111().invokeRunnable(()-> {
            TruckVisitAppointment truckVisitAppointment =  TruckVisitAppointment.hydrate(tvApptGkey[0]);
            assertNotNull("TruckVisitAppointment not found", truckVisitAppointment);
            assertTrue(driver2CardId[0].equals(truckVisitAppointment.getTvapptDriverCardId()));
        }).throwIfError();
    }
    
    /** Verify that the import transactions created from a truck visit appointment carry the Ido# assigned
     */
    public void testVerifyToPopulateIDOWithTVAppNbr() {
        final String ctrId1 = getUniqueId("CTWU91", 5);
        final String ctrId2 = getUniqueId("CTWU92", 5);
        final String idoNbr = getUniqueId("IDO", 2);
        final Long[] tvaNbr = new Long[1];
        final UnitFacilityVisit[] ufv1 = { null };
        final UnitFacilityVisit[] ufv2 = { null };
        final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
        final ImportDeliveryOrder[] ido = new ImportDeliveryOrder[1];
        
        final AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
        data.setTruckingCompany("Test");
        
        // create a ufv, import delivery order and assign it to container and create another container with out assigning the
        // import delivery order
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
            assertNotNull(line);
            EquipType eqtyp = EquipType.findOrCreateEquipType("4200");
            assertNotNull(eqtyp);
            ido[0] = ImportDeliveryOrder.findOrCreate(line, idoNbr);
            ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
            InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
            // Only the first container gets the IDO through the cargo manager; the second is left
            // unassigned so that it depends on its gate appointment alone.
            icm.importDeliveryOrderAssign(ctrId1, ido[0].getIdoGkey(), null, eqtyp.getEqtypGkey(), null);
            ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
        }).throwIfError();
        
        // create gate appointment with container Nbr and import delivery order associated to each container and create
        // TVA with both gate appointment 
        sessionForYard1111().invokeRunnable(() -> {
            // The two appointments reach the IDO by different routes: the first through its unit,
            // which had the IDO assigned, and the second directly with no unit. Both routes must
            // end with the IDO number on the transaction.
            GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
            gappt1.setGapptUnit(ufv1[0].getUfvUnit());
            GateAppointment gappt2 = data.createGappt(0, ctrId2, TranSubTypeEnum.DI);
            gappt2.setGapptImportDeliveryOrder(ido[0]);
            tva[0] = data.createTva();
            tvaNbr[0] = tva[0].getTvapptNbr();
            data.associateGateAppointments(tva[0], new GateAppointment[] { gappt1, gappt2 });
        }).throwIfError();

        // create the truck transactions for the truck visit appointment
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Outgate");
        // The transactions are created from the visit appointment number at the outgate stage of
        // this gate.
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
        assertTrueResponseSuccess(response);
        
        // verify the both container created with out gate appointment and container created with gate appointment
        // assigned with IDO
        sessionForYard1111().invokeRunnable(() -> {
            // The appointment is reloaded because the instance held in the array belongs to an
            // earlier session.
            tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
            assertNotNull(tvdtls);
            Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.PICKUP);
            assertNotNull(trans);
            // Two pickup transactions are expected, one for each gate appointment associated with
            // the visit appointment.
            assertEquals(2, trans.size());
            for (TruckTransaction tran : trans) {
                // Every transaction must carry the IDO number, whichever route its appointment
                // took to the IDO.
                assertEquals("IDO is not updated to transaction", idoNbr, tran.getTranIdoId());
            }
        }).throwIfError(); 
    }
}
