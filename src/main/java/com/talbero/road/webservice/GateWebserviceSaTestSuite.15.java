package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import junit.framework.TestCase;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Gate webservice tests run against yard 1111. Each test derives its own key from getTestKey, and
 * container ids from that key, so tests do not share rows.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

    RoadFacade _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

    /**
     * Sends a create-truck-visit request with an empty truck-visit element. It expects exactly one
     * active visit for the GOS key, with status TROUBLE.
     */
    public void testCreateTwoTruckVisits() {
        final String gateId = "SI";
        final String stageId = "Ingate";
        final Long gosTvKey = getTestKey(72);
        final String gateConfigFile = "ARGO_44696_SI.xml";

        // The gate configuration and gate "SI" are committed in their own transaction first, so
        // the webservice call below can find them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath("ARGO_44696_SI.xml");
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI", xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById("SI", "SI", gateConfig);
            }
        });

        try {
            String xml =
                    "<gate>" +
                        "<create-truck-visit>" +
                            "<gate-id>" + gateId + "</gate-id>" +
                            "<stage-id>" + stageId + "</stage-id>" +
                            "<truck-visit gos-tv-key=\"" + gosTvKey + "\">" +
                            "</truck-visit>" +
                            "<timestamp>2013-01-30T18:10:22</timestamp>" +
                        "</create-truck-visit>" +
                    "</gate>";
            createTruckVisit(xml);
        } catch (Exception ex) {
            fail(ExceptionUtils.getFullStackTrace(ex));
        }
        // The lookup needs an open Hibernate session. The webservice call ran outside one.
        startHibernateWithUser(getUserContext());
        List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
        // Exactly one: a second active visit with the same GOS key fails here.
        assertEquals("Visits matching GOS Key", 1, tvisits.size());
        TruckVisitDetails tvdtls = (TruckVisitDetails) tvisits.get(0);
        // The request carries no truck details. The visit is expected to exist, but in TROUBLE
        // status.
        assertEquals(TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
        endHibernate();
    }

    /**
     * Stores an INCOMPLETE transaction for a container on a truck visit. It then submits a second
     * transaction for the same container and expects the duplicate-equipment message.
     */
    public void testRejectDuplicateTrans() throws Exception {
        final String gateConfigId = "SI-Config";
        final String gateId = "SI-GATE";
        final String stageId = "Outgate";
        final String gateConfigFile = "SI_Gate_Configuration.xml";
        Long testKey = getTestKey(73);
        final String ctrId = getCtrId(testKey, 1);

        // Leftovers from an earlier run of this key are removed in a separate transaction before
        // anything is created.
        startHibernateAtYard1111();
        clearTransactionsAndUnits(testKey, new String[]{ctrId});
        endHibernate();

        startHibernateAtYard1111();
        Truck truck = findOrCreateTruck(testKey);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");

        // Create inventory unit
        createYardUnit("testRejectDuplicateTrans", testKey, ctrId, eqType.getEqtypId(),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        endHibernate();

        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath("SI_Gate_Configuration.xml");
        assert (xmlStr != null);
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI-Config", xmlStr);
        assertNotNull("GateConfiguration not found", gateConfig);
        Gate gate = Gate.findOrCreateGateById("SI-GATE", "SI-GATE", gateConfig);

        GateLane lane = GateLane.findOrCreateLane("SI", GateLaneClassEnum.OUT, gate);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("id");

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK, truck.getTruckGkey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, lane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_CREATED, Calendar.getInstance().getTime());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        fields.setFieldChange(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.OK);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        // A null key on the CrudOperation makes it a create. The new visit's key comes back
        // through the response.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // The gate id and the next stage are passed as request parameters alongside the field
        // changes.
        req.setParameter(RoadField.GATE_ID.getFieldId(), "SI-GATE");
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "Outgate");

        BizResponse response = new BizResponse();

        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.createTruckVisit(req, response);

        TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
        _hibernateApi.save(tvd);
        assertTrue("Truck visit details not created", tvd != null);
        endHibernate();

        startHibernateAtYard1111();
        // This first transaction is saved directly, not through the gate flow. It is the existing
        // INCOMPLETE Outgate transaction that the next submit collides with.
        TruckTransaction truckTransaction = TruckTransaction.create(tvd, TranSubTypeEnum.UK);
        truckTransaction.setTranNbr(null);
        truckTransaction.setTranCtrNbr(ctrId);
        truckTransaction.setTranStageId("Outgate");
        truckTransaction.setTranStatus(TranStatusEnum.INCOMPLETE);
        _hibernateApi.save(truckTransaction);
        assertTrue("Truck Transaction not created", truckTransaction != null);
        endHibernate();

        startHibernateAtYard1111();
        FieldChanges tranChanges = new FieldChanges();
        tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
        tranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "seal1");
        // Same truck visit and same container as the transaction above. The submit must detect the
        // duplicate.
        tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getCvdGkey());
        tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DI);
        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "Outgate");

        BizRequest bizRequest = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
        bizRequest.addCrudOperation(crudOperation);
        bizRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
        bizRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse bizResponse = new BizResponse();
        _roadFacade.submitTransaction(bizRequest, bizResponse);
        // The rejection is read from the message collector, not from the response.
        assertTrue("Duplicate Transaction created for the container " + ctrId,
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION_EQUIPMENT));

        endHibernate();
        startHibernateAtYard1111();
        // Cleanup runs only when the assertion above passes. A failed run is cleared by the
        // clearTransactionsAndUnits call at the start of the next run.
        clearTransactionsAndUnits(testKey, new String[]{ctrId});
        endHibernate();
    }

    /**
     * Delivers an offsite unit whose intended outbound carrier is the generic truck visit, cancels the
     * transaction and checks that the unit's actual outbound carrier is GEN_TRUCK.
     */
    public void testVerifyOBCarrierAfterCancelDrayOff() throws Exception {
        final String gateConfigId = "SI-Config";
        final String gateId = "SI-GATE";
        final String stageId = "Outgate";
        final String gateConfigFile = "SI_Gate_Configuration.xml";
        Long testKey = getTestKey(74);
        final String ctrId = getCtrId(testKey, 1);

        // These are one-element arrays because lambdas can only capture effectively final locals.
        // Each invokeRunnable is its own session, so values are handed from one session to the
        // next through these holders.
        final Truck[] truck = new Truck[1];
        final Gate[] gate = new Gate[1];
        final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
        final Serializable[] tranGkey = new Serializable[1];

        clearTransactionsAndUnits(testKey, new String[]{ctrId});

        sessionForYard1111().invokeRunnable(() -> {
            truck[0] = findOrCreateTruck(testKey);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");

            // Create inventory unit
            UnitFacilityVisit ufv = createYardUnit("testVerifyOBCarrierAfterCancelDrayOff", testKey, ctrId, eqType.getEqtypId(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
            // Offsite dray status and an intended outbound carrier of the generic truck visit are
            // the state whose outcome is checked after the cancel.
            ufv.setFieldValue(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.OFFSITE);
            ufv.setFieldValue(InventoryGuiMetafield.UFV_INTENDED_OB_CV, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            HibernateApi.getInstance().save(ufv);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            String xmlStr = loadFileAsStringFromClasspath("SI_Gate_Configuration.xml");
            assert (xmlStr != null);
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI-Config", xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);

            gate[0] = Gate.findOrCreateGateById("SI-GATE", "SI-GATE", gateConfig);
            // These exclusions change the configuration of gate[0] and stay in effect after this
            // session. ConfirmDelivery and DepartTruckVisit are included again in the next step,
            // before the DE transaction is submitted.
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectUnitServiceRules");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "ConfirmDelivery");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectTruckingCompanyNotAssignedForPickup");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "CreateDocument");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "PrintDocument");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectShippingLineDeprecated");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", "DepartTruckVisit", GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", "PrintDocument", GateTaskTimingEnum.ON_SUBMIT);

            GateLane lane = GateLane.findOrCreateLane("SI", GateLaneClassEnum.OUT, gate[0]);
            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("id");

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TVDTLS_TRUCK, truck[0].getTruckGkey());
            fields.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truck[0].getTruckId());
            fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truck[0].getTruckLicenseNbr());
            fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, lane.getPrimaryKey());
            fields.setFieldChange(RoadField.TVDTLS_GATE, gate[0].getGateGkey());
            fields.setFieldChange(RoadField.TVDTLS_CREATED, Calendar.getInstance().getTime());
            fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
            fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
            fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
            fields.setFieldChange(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.OK);

            BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.GATE_ID.getFieldId(), "SI-GATE");
            req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "Outgate");

            BizResponse response = new BizResponse();

            RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
            roadFacade.createTruckVisit(req, response);

            // The created visit is read back by the primary key returned in the response.
            tvd[0] = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
            _hibernateApi.save(tvd[0]);
            assertTrue("Truck visit details not created", tvd[0] != null);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // These are included only after the truck visit exists, so they apply to the DE submit
            // and the stage-done that follow.
            RoadTestUtils.includeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "ConfirmDelivery", (String[][]) null);
            RoadTestUtils.includeTask(gate[0], false, "Outgate", "DepartTruckVisit", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // PositionTruckVisit runs on submit with truckPosition set to OUT.
            String[][] paramOUT = { {"truckPosition", "OUT"} };
            RoadTestUtils.includeTask(gate[0], false, "Outgate", "PositionTruckVisit", paramOUT, GateTaskTimingEnum.ON_SUBMIT);

            FieldChanges tranChanges = new FieldChanges();
            tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
            tranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "seal1");
            tranChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
            tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getCvdGkey());
            tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DE);
            tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "Outgate");

            BizRequest bizRequest = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
            bizRequest.addCrudOperation(crudOperation);
            bizRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
            bizRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

            BizResponse bizResponse = new BizResponse();
            _roadFacade.submitTransaction(bizRequest, bizResponse);
            // The created transaction key is kept so a later session can hydrate and cancel the
            // transaction.
            tranGkey[0] = (Long) bizResponse.getCreatedPrimaryKey();
        }).throwIfError();

        try {
            // Completes the Outgate stage for the truck through the Argo webservice. It runs
            // outside any of the sessions above, after the DE transaction has been committed.
            String xml = "<gate>" +
                    "<stage-done>" +
                    "<gate-id>SI-GATE</gate-id>" +
                    "<stage-id>Outgate</stage-id>" +
                    "<lane-id>SI</lane-id>" +
                    "<truck id=\"" + truck[0].getTruckId() + "\"/>" +
                    "</stage-done>" +
                    "</gate>";
            invokeArgoWS(xml, true);
        } catch (Exception ex) {
            failOnException(ex);
        }

        // The cancel runs in its own session, after stage-done, and works on the transaction
        // re-read by its key.
        sessionForYard1111().invokeRunnable(() -> {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            roadMgr.cancelTruckTransaction(tran, null, false);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Container ctr = Container.findContainer(ctrId);
            assertNotNull(ctr);
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);
            // After the cancel, the unit's actual outbound carrier must be the generic truck
            // visit, identified by its id GEN_TRUCK.
            assertEquals("Ufv actual ob cv is not GEN_TRUCK", "GEN_TRUCK", ufv.getUfvActualObCv().getCvId());
        }).throwIfError();
    }

    /**
     * Deletes the given appointments. Then, if the gate's rule set has a quota rule with the given
     * id, it deletes every appointment in each of that rule's time slots, then each slot, then the
     * rule. Children go before parents. With no matching rule, only the listed appointment ids are
     * cleared.
     */
    private void deleteOldAppointments(final String inRuleId, final Gate inGate, final Long[] inApptIds) {
        // This runs in its own transaction under the thread's user context, so a user context must
        // already be set on the thread.
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                clearAppointmentsByIds(inApptIds);
                // The gate must have an appointment rule set. Without one, getArulesetGkey is
                // called on null.
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(inGate.getGateApptRuleSet().getArulesetGkey(), inRuleId);
                if (rule != null) {
                    DomainQuery qrySlot = QueryUtils.createDomainQuery("AppointmentTimeSlot")
                            .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, rule.getAruleGkey()));
                    for (AppointmentTimeSlot slot : (List<AppointmentTimeSlot>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qrySlot)) {
                        final DomainQuery qryAppt = QueryUtils.createDomainQuery("GateAppointment")
                                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, slot.getAtslotGkey()));
                        for (GateAppointment appt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qryAppt)) {
                            // Each delete is flushed at once so appointments are gone from the
                            // database before their slot is deleted.
                            Roastery.getHibernateApi().delete(appt);
                            Roastery.getHibernateApi().flush();
                        }
                        Roastery.getHibernateApi().delete(slot);
                        // The slot is flushed away before the rule that owns it is deleted.
                        Roastery.getHibernateApi().flush();
                    }
                    Roastery.getHibernateApi().delete(rule);
                    Roastery.getHibernateApi().flush();
                }
            }
        };
        pt.invoke(cb);
    }

}
