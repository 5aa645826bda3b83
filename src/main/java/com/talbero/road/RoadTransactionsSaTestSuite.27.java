package com.talbero.road;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.PreadviseSaTestSuite;
import com.talbero.orders.business.eqorders.BasePreadviseTestCase;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    /**
     * Deletes every gate appointment and every truck visit appointment the finders return for the
     * current user, in one yard-1111 transaction. A null or empty list deletes nothing.
     */
    private void purgeAppointmentsForUser() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings("unchecked")
            @Override
            protected void doInTransaction() {
                final AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();

                if (gapptList != null && !gapptList.isEmpty()) {
                    //Clean up the existing gate appointments for this user
                    for (GateAppointment ga : gapptList) {
                        // Gate appointments are deleted before truck visit appointments within the
                        // same transaction.
                        ArgoUtils.carefulDelete(ga);
                    }
                }

                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                if (tvaList != null && !tvaList.isEmpty()) {
                    for (TruckVisitAppointment tva : tvaList) {
                        ArgoUtils.carefulDelete(tva);
                    }
                }

            }
        });
    }

    /**
     * Builds a delivery-import (DI) transaction for a bundle at the office stage. It creates a
     * truck, a driver and a truck visit. It then creates two import units in the yard, attaches
     * the slave's equipment to the master, and submits a DI for the master with the slave listed
     * in the bundle. Returns the gkey of the submitted transaction.
     */
    private Long createDITruckTransactionOfBundledUnitAtOfficeStage(String inMasterId, String inSlaveId, String inTruckId, String inDrvLic) {

        final String truck = "ACME";
        // Single-element arrays let the lambdas below write results that later steps read, since
        // captured locals must be effectively final.
        Long[] tranGkey = new Long[1];
        Long[] truckVisitGkey = new Long[1];
        Serializable[] masterUnitGkey = new Serializable[1];
        Serializable[] slaveUnitGkey = new Serializable[1];
        EquipType[] txnCtrType = new EquipType[1];
        TestTruckVisitHandler[] tvh = new TestTruckVisitHandler[1];
        final TestTruckVisitHandler[] tvHandler = new TestTruckVisitHandler[1];

        createTruck(inTruckId);

        //Create truck driver if not defined in test setup
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
        TruckDriver driver = TruckDriver.findOrCreate(inDrvLic, inDrvLic, inDrvLic, trkc, null, null);


        //Cleanup any previous test run data
        purgeUnit(inMasterId);
        purgeUnit(inSlaveId);

        // Any DI still open for the master from an earlier run is cancelled before its unit is
        // recreated.
        cancelTransaction(inMasterId, TranSubTypeEnum.DI);


        // A leftover visit for this truck and company is cancelled so that createTruckVisit starts
        // a fresh one.
        TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(inTruckId, trkc.getBzuGkey(), 1);
        if (cancelTvd != null) {
            cancelTrkVisit(cancelTvd);
        }
        // The handler is configured inside a yard-1111 session and submitted only after
        // endHibernate, outside it.
        startHibernateAtYard1111();
        tvHandler[0] = getTestTruckVisitDetails();
        tvHandler[0].setDriverLicense(inDrvLic);
        // Next stage "office" is the stage the DI below is submitted against.
        tvh[0] = tvHandler[0].setTruckId(inTruckId).setTruckingCompany(trkc.getBzuGkey()).setTruckDriver(driver.getDriverGkey()).setNextStageId("office");
        endHibernate();
        //Submit the Truck Visit Transaction
        tvh[0].createTruckVisit();

        // The visit gkey is read in its own session after submission and reused as the parent of
        // the DI.
        sessionForYard1111().invokeRunnable(() -> {

            truckVisitGkey[0] = tvHandler[0].getTruckVisitDetailsGkey();

            assertNotNull(truckVisitGkey);
        }).throwIfError();

        // Both units are created in one session at yard slot "Y54.1" with the same equipment type.
        // Both are marked IMPORT to fit a DI. Any exception becomes a test failure, and
        // throwIfError rethrows errors raised inside the session.
        sessionForYard1111().invokeRunnable(
                () -> {

                    try {
                        final CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                        // The "2200" type is found or created, so repeated runs reuse it.
                        txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
                        Container masterCtr = findOrCreateTestContainer(inMasterId, txnCtrType[0].getEqtypId());
                        Unit masterUnit = createYardUnit(masterCtr, ContextHelper.getThreadYard(), "Y54.1", someVessel, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
                        masterUnit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
                        masterUnitGkey[0] = masterUnit.getUnitGkey();


                        Container slaveCtr = findOrCreateTestContainer(inSlaveId, txnCtrType[0].getEqtypId());
                        Unit slaveUnit = createYardUnit(slaveCtr, ContextHelper.getThreadYard(), "Y54.1", someVessel, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
                        slaveUnit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
                        slaveUnitGkey[0] = slaveUnit.getUnitGkey();


                    } catch (BizViolation e) {
                        fail("Exception encountered while reservation: " + e.getMessage());
                    } catch (Exception ex) {
                        fail("Exception encountered while reservation: " + ex.getMessage());
                    }
                }
        ).throwIfError();

        // A new session reloads both units by the gkeys captured above.
        sessionForYard1111().invokeRunnable(
                () -> {

                    Unit masterUnit = Unit.hydrate(masterUnitGkey[0]);
                    Unit payLoadUnit = Unit.hydrate(slaveUnitGkey[0]);
                    try {
                        masterUnit.attachPayload(payLoadUnit.getUnitEquipment());
                    } catch (BizViolation violation) {
                        //Silently ignoring the error
                    }
                    // The master is set to OFFSITE dray status before the DI is submitted.
                    masterUnit.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.OFFSITE);
                    // The payload unit must still have an active facility visit after being
                    // attached.
                    final UnitFacilityVisit payLoadUfv = payLoadUnit.getActiveUfvNowActiveInAnyUnit();
                    assertNotNull(payLoadUfv);


                }
        ).throwIfError();


        // The bundle entry names the slave by number with the shared equipment type. The
        // transaction itself names only the master.
        ValueObject tranbundlevao = new ValueObject("TruckTransactionBundle");
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType[0]);
        tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, inSlaveId);
        ValueHolder[] bundleVh = {tranbundlevao};
        TestTruckTransactionHandler diTran = getTestDITruckTransaction();
        //Exclude these tasks from the transaction
        diTran.excludeTask("RejectDriverUnknown").excludeTask("RejectDriverNotProvided").excludeTask("RejectUnitServiceRules").excludeTask("ConfirmDelivery");

        //Submit the DI transaction
        diTran.setTruckVisitDetails(truckVisitGkey[0]).
                setTranSubType(TranSubTypeEnum.DI).
                setContainer(inMasterId).
                setContainerAssigned(inMasterId).
                setNotes("QACTR#" + inMasterId).
                setBundle(bundleVh).submitTransaction();
        // A null gkey here means the submit did not create a transaction.
        tranGkey[0] = diTran.getTranGkey();
        assertNotNull(tranGkey[0]);

        // The transaction is reloaded in a fresh session to check that it was linked to a unit.
        sessionForYard1111().invokeRunnable(() -> {

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
            assertNotNull(tran);

            Unit tranUnit = tran.getTranUnit();
            assertNotNull(tranUnit);
        }).throwIfError();

        return tranGkey[0];
    }

    ;
    /**
     * Preadvise helper created as an anonymous subclass, one per suite instance.
     */
    private BasePreadviseTestCase _preadviseTestCase = new PreadviseSaTestSuite() {};

    private static final String DBCT_GATE_ID = "DBGT";
    private static final String DBCT_GATE_CONFIG = "DBGT.xml";
    private static final String GATE_ID = "MG";
    private static final String TRUCK_LICENSE_NBR = "LICNBR111";
    private static final String GATE_LANE_ID = "INL1";
    private static final String TRUCKING_COMPANY_ID = "ACME";
    private static final String LINE_OPERATOR_ID = "NYK";
    private static final String TXN_BUNDLE_TYPE_ID = "TDR20";
    private static final String DAMAGE_TYPE_ID = "DENT";
    private static final String DAMAGE_TYPE_DESC = "Test damage type";
    private static final String COMPONENT_ID = "DENT";
    private static final String COMPONENT_DESC = "Test damage type";
    /**
     * Distinct from the "2200" type used by the bundle helper above.
     */
    private static final String TXN_CTR_TYPE_ID = "2016";
    private static final String SPECIAL_STOW = "LTD";
    private static final String RE_CTR_NBR = "APLU0013";
    private static final String RE_CTR_NBR_2 = "APLU00199";
    private static final String RE_CTR_NBR_3 = "APLU00299";
    private static final String RE_CTR_NBR_4 = "SENT00299";
    private static final String CAP_CTR_NBR = "CAPC0101011";

    private RoadFacade _roadFacade;
    private UserContext _user;
    private ConfigProvider _cp;

    private TruckVisitDetails _tvd;
    private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

    private TruckTransaction _tTran;
    private TruckTransaction _tTran2;

    private static final String ERO_CTR_NBR = "APLU601621";
    private static final String ERO_NBR = "TESTER0y23";
    private static final String EDO_NBR = "EDO-555";

    private static final String MAHER_GATE_CONFIG = "MaherGate.xml";
    private static final String MAHER_AUX_CONFIG = "Maher-AUX.xml";
    private static final String CTCT_GATE_CONFIG = "CTCT_MainGate.xml";
    private static final String CTMPT_GATE_CONFIG = "CTMPT_Gate.xml";
    private static final String RULE_SET_ID = "APPT_CTR_RULE";
    private static final String APPT_STAGE_ID = "APPOINTMENT";
    private static final String TRUKC_LIC_NBR = "NBR45";

    private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());


    private static final String TC_GATE_CONFIG = "AGW-M.xml";
    private static final String TC_GATE_ID = "TCGATE";
    private static final String EXTRACT_GKEY = "EXTRACT_GKEY";
    private static final String UNIT_ID = "UNIT_ID";
    private static final String LINE_ID = "LINE_ID";
    /**
     * Static, so collected extract gkeys are shared by every instance of the suite and kept
     * between tests.
     */
    private static List _extractGkeys = new ArrayList();

    private static final String GUARANTEE_ID = "GURANTEE_ID";
    private Serializable _autoUpdateRuleGKey;
    private Serializable _tranGkey;

    /**
     * Guarantee-create request template. EXTRACT_GKEY, UNIT_ID and LINE_ID in the text are the
     * same strings as the constants above. A rename on either side breaks any matching on those
     * tokens.
     */
    private static String RECORD_GUARANTEE_REQUEST_N4USER = "<billing>\n" +
            "        <record-guarantee-request>\n" +
            "                        <action>CREATE</action> \n" +
            "            <appliedToClass>INV</appliedToClass>\n" +
            "            <!-- Chargeable Unit Event Gkey-->\n" +
            "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +
            "            <appliedToNaturalKey>UNIT_ID</appliedToNaturalKey>\n" +
            "            <n4UserId>qauser</n4UserId>\n" +
            "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
            "            <guaranteeType>OAC</guaranteeType>\n" +
            "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
            "            <guaranteeStartDay>2009-01-27 13:00:00 -0800</guaranteeStartDay>\n" +
            "            <guaranteeEndDay>2009-01-30 13:00:00 -0800</guaranteeEndDay>\n" +
            "            <guaranteeAmount>10000.00</guaranteeAmount>\n" +
            "            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
            "            <notes>Recorded using generic webservice tester </notes>\n" +
            "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
            "            <paymentType>CREDIT</paymentType>\n" +
            "            <guaranteeCustomer>LINE_ID</guaranteeCustomer>      \n" +
            "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
            "            <authorizationNbr>1234</authorizationNbr>\n" +
            "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
            "            <transactionReference>8787</transactionReference>\n" +
            "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
            "        </record-guarantee-request>\n" +
            "    </billing>";


    /**
     * Void request template. It names the guarantee by the token GURANTEE_ID, which matches the
     * GUARANTEE_ID constant's value exactly as spelled. It carries no start day, end day, amount
     * or customer, only the void date.
     */
    private static String VOID_GUARANTEE_REQUEST_N4USER = "<billing>\n" +
            "        <record-guarantee-request>\n" +
            "                        <action>VOID</action> \n" +
            "            <appliedToClass>INV</appliedToClass>\n" +
            "            <!-- Chargeable Unit Event Gkey-->\n" +
            "            <appliedToPrimaryKey>EXTRACT_GKEY</appliedToPrimaryKey>\n" +
            "            <appliedToNaturalKey>UNIT_ID</appliedToNaturalKey>\n" +
            "            <n4UserId>qauser</n4UserId>\n" +
            "               <!-- OAC / CREDIT_PREAUTHORIZE / WAIVER -->\n" +
            "            <guaranteeType>OAC</guaranteeType>\n" +
            "            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
            "            <voidedOrExpiredDate>2009-01-27 13:00:00 -0800</voidedOrExpiredDate>\n" +
            "            <notes>Voided using generic webservice tester </notes>\n" +
            "            <!-- CREDIT / PAYPAL / CHECK / MONEY_ORDER / CASH / DEBIT -->\n" +
            "            <paymentType>CREDIT</paymentType>\n" +
            "             <guaranteeId>GURANTEE_ID</guaranteeId>     \n" +
            "            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
            "            <authorizationNbr>1234</authorizationNbr>\n" +
            "            <authorizationExpiration>2009-01-30 13:00:00 -0800</authorizationExpiration>\n" +
            "            <transactionReference>8787</transactionReference>\n" +
            "            <customerReferenceId>ABCD1212</customerReferenceId>\n" +
            "        </record-guarantee-request>\n" +
            "    </billing>";
}
