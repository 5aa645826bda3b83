package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import junit.framework.TestCase;

/**
 * Appointment tests that build their data in separate sessions or transactions and then drive
 * creation through the API.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    //Validations of an Container PREADVISED appointment
    public void testAppointmentCreateContainerPreadvisedVisitBizTask() {
        String gateConfigFile = "GatePreadviceUnitAppointment.xml";
        String gateName = "BMUT";
        String ctrId = "ELAU0004007";
        // Any unit with this container id is purged first, so a rerun starts without a unit left
        // by an earlier run.
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        //CarrierVisit
        startHibernateAtYard1111();
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
        assertNotNull("TruckingCompany not found", trkc);
        TruckDriver driver = TruckDriver.findOrCreate("NEKLIC", "NEKLIC", "NEKLIC", trkc, null, null);
        assertNotNull("TruckDriver not found", driver);
        endHibernate();

        // Only gkeys leave the session, so later sessions and the API call do not depend on
        // entities from a closed session.
        Serializable bkgGkey = null;
        Serializable equipTypeGkey = null;
        //Booking
        startHibernateAtYard1111();
        try {
            Booking booking = Booking.findOrCreateBooking("NEKABK", line, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking not found", booking);
            EquipType eqtype = EquipType.findOrCreateEquipType("2200");
            equipTypeGkey = eqtype.getEqtypGkey();
            EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(booking, Long.valueOf(10), eqtype);
            assertNotNull("EquipmentOrderItem not found", eoi);
            bkgGkey = booking.getEqboGkey();
        } catch ( BizViolation inBv ) {
            fail("failed booking" + inBv);
        }
        endHibernate();

        //GateConfig and Gate
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }
        });
        startHibernateAtYard1111();
        AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
        Gate apptGate = Gate.findGateById(gateName);
        apptGate.updateGateApptRuleSet(appRuleSet);
        endHibernate();

        Date apptDttm = getDate(3,12,30,0,0).getTime();
        FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, apptDttm);
        startHibernateAtYard1111();
        //Link the gate, line operator, trucking company, driver, booking and container
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, apptGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, line.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, equipTypeGkey);
        // Gross weight of 12344 goes with equipment type 2200 and the booking item for 10 units
        // created above.
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, Double.valueOf(12344));
        changes.setFieldChange(RoadApptsField.GAPPT_IS_XRAY_REQUIRED, false);
        endHibernate();

        // The appointment is created through the API after the session ends, so the changes hold
        // only gkeys and plain values.
        BizResponse response = createGateAppointmentViaApi(changes);
        assertTrueResponseSuccess("Appointment not Created", response);
    }

    /**
     * Groups three gate appointments into one truck visit appointment, then builds truck visit
     * details from its number at the ingate stage.
     */
    public void testPopulateTransFromTvAppt() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Existing truck visit appointments are deleted before gate appointments; a null
                // or empty result skips the loop.
                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                if (tvaList != null && !tvaList.isEmpty()) {
                    for (TruckVisitAppointment tva : tvaList) {
                        ArgoUtils.carefulDelete(tva);
                    }
                }
                AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();
                if (gapptList != null && !gapptList.isEmpty()) {
                    for (GateAppointment ga : gapptList) {
                        ArgoUtils.carefulDelete(ga);
                    }
                }
            }
        });

        String trkLicNbr = "DPWTRKLIC";
        // One-element arrays act as holders, because the anonymous callbacks can only capture
        // effectively final locals and must hand gkeys back out.
        Serializable[] gateApptGkey = new Serializable[3];
        Serializable[] tvApptGkey = new Serializable[1];
        //Step 1: Create gate appointments
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 11, 30, 0, 0).getTime()));
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 10, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 11, 30, 0, 0).getTime()));

        //Step 2: Create Application payload to create TruckVisitAppointment
        FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);

        //Create TruckVisitAppointment
        Serializable[] trkDriverGkey = new Serializable[1];
        Serializable[] trkcGkey = new Serializable[1];
        String driverName = "NT";
        String driverCardId = "CT";
        String driverLicNbr = "DT";

        String trkcCmpId = "CTBT";
        //Trucking company and driver for TruckVisitAppointment
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
                trkcGkey[0] = trkc.getBzuGkey();
                TruckDriver trkdriver = TruckDriver.findOrCreate(driverName, driverLicNbr, driverCardId, trkc, null, null);
                trkDriverGkey[0] = trkdriver.getDriverGkey();
            }
        });
        BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, trkcGkey[0], null, trkLicNbr, "NOTES", trkDriverGkey[0]));
        assertTrueResponseSuccess(br);

        //Derive TruckVisitAppointment and assert that the TruckVisitAppointment is assigned to all the Appointment
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The truck visit appointment is found through the first gate appointment, since
                // the API response is not read for its gkey.
                GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
                TruckVisitAppointment tva = gappt1.getGapptTruckVisitAppointment();
                tvApptGkey[0] = tva.getTvapptGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
                // Every grouped gate appointment must point at the very same truck visit
                // appointment, not just at one with equal data.
                for (Serializable aGateApptGkey : gateApptGkey) {
                    GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
                    TestCase.assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
                }
            }
        });

        // The appointment number and requested fields are read inside a session; the biz request
        // itself runs after it ends.
        startHibernateAtYard1111();
        TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
        Long tvaNbr = tva.getTvapptNbr();
        MetafieldId[] mfIdList = { RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_CARD_ID,
                RoadField.TVDTLS_DRIVER_NAME,
                RoadField.TVDTLS_STATUS
        };
        endHibernate();

        //Populate TruckVisitDetails from TruckVisitAppointment
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter("reqFields", mfIdList);
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Ingate");
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
        ValueObject vao = response.getValueObject("TruckVisitDetails");
        // When the response carries no TruckVisitDetails value object, none of the field checks
        // below run and the test still passes.
        if(vao != null) {
            assertEquals(trkLicNbr, vao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
            assertEquals(driverLicNbr, vao.getFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR));
            assertEquals(driverCardId, vao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID));
            assertEquals(driverName, vao.getFieldValue(RoadField.TVDTLS_DRIVER_NAME));
            // A truck visit built from a valid appointment is expected to come out with status OK.
            assertEquals(TruckVisitStatusEnum.OK, vao.getFieldValue(RoadField.TVDTLS_STATUS));
        }
    }

    /**
     * A single DOB gate appointment carries a bill of lading and item; the transaction made for it
     * must carry the same bill and item.
     */
    public void testPopulateTransFromBBTvAppt() {
        // A unique BL number keeps findOrCreateBillOfLading from returning a bill left over from
        // an earlier run.
        String blNbr = ArgoTestUtil.getUniqueId("BLMSC",3);
        String driverName = "NT";
        String driverCardId = "CT";
        String driverLicNbr = "DT";

        String trkLicNbr = "DPWTRKLIC";
        String trkcCmpId = "CTBT";

        //Step1: Create GateAppointment
        Serializable gateApptGkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOB, getDate(3, 14, 30, 0, 0).getTime()));

        //Step1.1:Create Bill of Lading
        Serializable gateApptBlGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            ScopedBizUnit scopedBizUnit = LineOperator.createLineOperator("MSC");
            assertNotNull(scopedBizUnit);
            CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            BillOfLading gateApptBl = BillOfLading.findOrCreateBillOfLading(blNbr, scopedBizUnit, UnitCategoryEnum.EXPORT, carrierVisit, DataSourceEnum.TESTING);
            assertNotNull(gateApptBl);
            // The bill is saved and flushed before its primary key is read, so the key returned
            // out of the session is already assigned.
            _hibernateApi.save(gateApptBl);
            flushHibernate();
            return gateApptBl.getPrimaryKey();
        }).getResult();

        //Step1.2:Create BlItem for BillOfLading
        Serializable gateApptBlItemGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            ProductType prdt = ProductType.findOrCreateProductType("FRUITS", "Fruits", "FRUITS");
            FieldChanges fc = new FieldChanges();
            // Item of 2000 in quantity, 2000 kg in total weight and 1 cm3 in package volume.
            fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, Double.valueOf(2000));
            fc.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_VOLUME_CM3, Double.valueOf(1));
            fc.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, Double.valueOf(2000));
            fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
            BlItem gateApptBlItem = BlItem.createBlItem(gateApptBl, Commodity.findOrCreateCommodity("APPLE"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
            assertNotNull(gateApptBlItem);
            // The bill is saved again together with the new item, so both are written in the same
            // flush.
            _hibernateApi.save(gateApptBl);
            _hibernateApi.save(gateApptBlItem);
            flushHibernate();
            return gateApptBlItem.getPrimaryKey();
        }).getResult();

        //Attach BillOfLading and BlItem to GateAppointment
        sessionForYard1111().invokeCallable(() -> {
            GateAppointment gateAppointment = GateAppointment.hydrate(gateApptGkey);
            assertNotNull(gateAppointment);
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            // There is no explicit save here; the links are kept only if the session writes
            // changes to the hydrated appointment on commit.
            gateAppointment.setGapptBl(gateApptBl);
            BlItem gateBlItem = BlItem.hydrate(gateApptBlItemGkey);
            assertNotNull(gateBlItem);
            gateAppointment.setGapptBlItem(gateBlItem);
            return null;
        });

        //Step 2: Create Application payload to create TruckVisitAppointment
        Serializable[] trkcGkey = {null};
        Serializable[] trkDriverGkey = {null};

        //Trucking company and driver for TruckVisitAppointment
        sessionForYard1111().invokeCallable(() -> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
            trkcGkey[0] = trkc.getBzuGkey();
            TruckDriver trkdriver = TruckDriver.findOrCreate(driverName, driverLicNbr, driverCardId, trkc, null, null);
            trkDriverGkey[0] = trkdriver.getDriverGkey();
            return null;
        });

        FieldChanges tvaFcs = getTruckVisitApptFcs(new Serializable[]{gateApptGkey});

        //Create TruckVisitAppointment
        BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, trkcGkey[0], null, trkLicNbr, "NOTES", trkDriverGkey[0]));
        assertTrueResponseSuccess(br);

        //Derive TruckVisitAppointment
        Serializable tvApptGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey);
            TruckVisitAppointment tva = gappt1.getGapptTruckVisitAppointment();
            return tva.getTvapptGkey();
        }).getResult();

        //Populate TruckVisitDetails from TruckVisitAppointment
        Long[] tvaNbr = {null};
        Long[] gateApptNbr = {null};
        // The field list is built inside the session and carried out through this holder, so its
        // outer dimension is always one.
        MetafieldId[][] mfIdList = {null};
        sessionForYard1111().invokeCallable(() -> {
            TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey);
            tvaNbr[0] = tva.getTvapptNbr();
            GateAppointment gateAppointment = (GateAppointment) _hibernateApi.get(GateAppointment.class, gateApptGkey);
            gateApptNbr[0] = gateAppointment.getApptNbr();
            mfIdList[0] = new MetafieldId[]{RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                    RoadField.TVDTLS_DRIVER_LICENSE_NBR,
                    RoadField.TVDTLS_DRIVER_CARD_ID,
                    RoadField.TVDTLS_DRIVER_NAME,
                    RoadField.TVDTLS_STATUS
            };
            return null;
        });
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter("reqFields", mfIdList[0]);
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Ingate");
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
        // The response is not checked here; success is judged only by the transaction found for
        // the gate appointment number below.
        CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");

        //Assert if transaction is created with BillOfLading and BlItem
        sessionForYard1111().invokeCallable(() -> {
            // The lookup takes the appointment number as a string, so the Long read earlier is
            // converted with String.valueOf.
            TruckTransaction transaction = TruckTransaction.findTransactionByGateAppointmentNbr(String.valueOf(gateApptNbr[0]));
            assertNotNull(transaction);
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            assertEquals(gateApptBl, transaction.getTranBl());
            BlItem gateApptBlItem = BlItem.hydrate(gateApptBlItemGkey);
            assertNotNull(gateApptBlItem);
            assertEquals(gateApptBlItem, transaction.getTranBlItem());
            // Compares the quantity of 2000 set on the item, so a transaction pointing at an equal
            // but differently loaded item still has matching data.
            assertEquals(gateApptBlItem.getBlitemQuantity(), transaction.getTranBlItem().getBlitemQuantity());
            return null;
        });
    }
}
