package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;

/**
 * Gate task tests at yard 1111; each test purges its container first so reruns start clean.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

    /**
     * An RE against a non-OOG booking that reports OOG dimensions must fail with
     * GATE__NON_OOG_BOOKING_OOG_FLAG.
     */
    public void testChkSysExcepWithNonOogBkg() {
        //Prerequisites
        // 1. Container Exists
        // 2. Pre-advice
        final String ctrId = "TMTU1539012";
        final String eqtypId = "2000";
        final String bookingNbr = "BKG15390";
        final String carrierVisitId = "VL15390";

        // Setup runs in its own committed transaction so the later sessions find the purged state
        // and the new container.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);

                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null;
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });

        startHibernateAtYard1111();
        EquipType type2200 = EquipType.findEquipType("2000");
        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assertNotNull(bkg);
        EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 10L, type2200);
        // The item is marked non-OOG so that the OOG details given at the gate clash with it.
        eqboi.setEqoiIsOog(false);
        endHibernate();

        BizResponse response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkg.getEqboGkey(), type2200.getEqtypGkey()));
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);

        //Attach Damages..

        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        // The pre-advise created the active unit that the first damage is attached to.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assert unit != null;

        Long dmgsGkey = null;
        try {
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            UnitEquipDamages damages = new UnitEquipDamages();
            dmgsGkey = damages.getDmgsGkey();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            unit.attachDamages(ctr, damages);
        }

        catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //This sort of Damage VAO is coming in RE event.
        EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING", "Rotting", null);
        // Built the way an RE event carries a damage item: a second damage type, minor severity,
        // and the damages gkey read above.
        ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
        trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
        trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
        trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
        trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);

        ValueHolder[] ctrdmgvao = {trandmgvao};
        endHibernate();

        // Earlier RE transactions for this container are cancelled so a rerun starts from a clean
        // gate.
        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "RE1593";
        String drvLNbr = "S1593";
        String batNbr = "1593";
        String trkcId = "TRK15930";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

        // OOG dimensions are sent against a booking item flagged non-OOG, which is the conflict
        // the final assertion expects the gate to reject.
        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S1", null, null, null)
                .setBkg(bkg)
                .setDamageVao(ctrdmgvao)
                .setOogDetails(10L, null, 15L, 20L, null)
                .save().proceedToNextStage();

        assertResponseFailed(re.getResponse(), RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG);
    }

    /**
     * An RM with the yard placement task left out leaves the visit at S30_ECIN; a rectify to
     * S40_YARD must then succeed and record UNIT_RECTIFY.
     */
    public void testRMandRectifyWithUnitReceiveEvent() {
        final String ctrId = "MRMU1599233";
        final String eqtypId = "2200";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();
        findOrCreateTestCtr(ctrId, eqtypId);
        endHibernate();

        String drvName = "RMURE";
        String drvLNbr = "RMURN";
        String batNbr = "RMUR";
        String trkcId = "RMURCO";

        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // Without this task the unit would not stay at S30_ECIN, and the assertion below expects
        // that state before the rectify.
        rm.excludeTask("PlaceTestUnitIntoYard");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());

        //Validating UFV is in S30 state.
        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit != null;

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert ufv != null;

        // The gkey and visit state are taken while the session is open, because the rectify below
        // runs after endHibernate and is given only serializable keys.
        Long ufvGkey = ufv.getUfvGkey();
        assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());

        UnitVisitStateEnum visitState = ufv.getUfvUnit().getUnitVisitState();

        endHibernate();

        // Only the transit state moves, to S40_YARD; the visit state is passed back unchanged.
        FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S40_YARD, visitState);

        BizResponse rectifyResp = rectifyUnit(rectifyChanges, new Serializable[]{ufvGkey});
        assertTrueResponseSuccess("Rectify Unit failed", rectifyResp);

        //Validating the rectify event was recorded for the unit.
        startHibernateAtYard1111();
        unit = reloadUnitById(ctrId);
        assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_RECTIFY, unit));
        endHibernate();
    }

    /**
     * An RE with shipper CITY WIDES and destination OAK must leave the unit with special stow SP
     * after the auto-update rule is imported.
     */
    public void testAutoUpdateRule() {
        final String ctrId = "MARU1236547";
        final String eqtypId = "2200";
        final String bookingNbr = "BKG16125";
        final String specialStowSp = "SP";
        final String shipperCityWides = "CITY WIDES";
        final String destOak = "OAK";
        final String autoRuleName = "EB PS: CITY WIDE";

        //Setting Up Container and Booking and Shipper
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        // A one-element array lets the callback hand the booking out, since a captured local must
        // be effectively final.
        final Booking[] bkg = new Booking[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType eqtype = EquipType.findOrCreateEquipType(eqtypId);
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null;
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());

                // The special stow and shipper are created before the booking is updated with the
                // shipper by name.
                SpecialStow.findOrCreateSpecialStow("SP");
                Shipper.findOrCreateShipperByName("CITY WIDES");

                // The carrier visit id is built from the booking number, for example "AUR" +
                // "16125" gives "AUR16125".
                bkg[0] = getBooking(bookingNbr, "AUR" + bookingNbr.substring(3, bookingNbr.length()));
                bkg[0].updateEqoShipper("CITY WIDES");
                bkg[0].updateOriginAndDestination(bkg[0].getEqoOrigin(), "OAK");

                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 99L, eqtype);
            }
        });

        // The import needs the data above to be committed; the check below confirms the named rule
        // exists before any gate work.
        importSnxFromFile("snxCreateAutoUpdateRuleCITYWIDE.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();
        assertNotNull("no auto-update-rule by name <" + autoRuleName + ">",
                AutoUpdateRule.findAutoUpdateRule(autoRuleName));
        endHibernate();

        String drvName = "REAUR";
        String drvLNbr = "REURN";
        String batNbr = "REAU";
        String trkcId = "REAURTRKC";

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S1", null, null, null)
                .setBkg(bkg[0])
                .setDestination("OAK")
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        //Check if SpecialStowFactor Set or not.
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        SpecialStow stowSp = SpecialStow.findSpecialStow("SP");

        assert ufv != null;
        assertEquals(stowSp, ufv.getUfvUnit().getUnitSpecialStow());

        endHibernate();
    }

    /**
     * After an RE, the unit is set to dray status RETURN and a DE by a banned trucking company
     * must fail with GATE__TRKC_BANNED.
     */
    public void testDrayOffWithBannedTrkc() {
        final String ctrId = "TBBU1621900";
        final String eqtypId = "2000";
        final String bookingNbr = "BKG16219";
        final String carrierVisitId = "VL16219";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);

                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null : "Unfortunately container is null";

                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });

        startHibernateAtYard1111();
        final EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "BNODN";
        String drvLNbr = "BNOLN";
        String batNbr = "BNO4";
        String trkcId = "BNTCO";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S IN", null, null, null)
                .setBkg(bkg)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        // Gate returns
        startHibernateAtYard1111();

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNotNull(unit);

        try {
            // The DE below is run against a unit whose dray status is RETURN.
            unit.updateDrayStatus(DrayStatusEnum.RETURN);
        } catch (BizViolation inBizViolation) {
            failOnException("update Draystatus failed...", inBizViolation);
        }

        endHibernate();

        // Earlier DE transactions for this container are cancelled so a rerun starts from a clean
        // gate.
        cancelTransaction(ctrId, TranSubTypeEnum.DE);


        String newDrvName = "DOBDN";
        String newDrvLNbr = "DOBLN";
        String newBatNbr = "DB34";
        String banTrkcId = "MATBNTCO";

        final Long[] trkcGkey = new Long[1];
        //creating trucking company and changing it to banned.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckingCompany trkc = createTruckingCompany("MATBNTCO");
                trkcGkey[0] = trkc.getBzuGkey();
                // The company is banned in the same committed transaction that creates it, so the
                // DE sees it banned.
                trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
            }
        });

        // Gate returns .. Banned
        TestDE de = getDE(newDrvLNbr, newBatNbr, newDrvName, banTrkcId);
        assertNotNull(de);

        //proceeds to condition TrkcIsNotBannedCondition
        startHibernateAtYard1111();
        // banTrkcId matches the id of the trucking company created above, so this checks that
        // getDE opened a truck visit under the banned company before the stage is run.
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(banTrkcId, trkcGkey[0], 1);
        assertNotNull("TruckVisitDetails is null for Id " + banTrkcId, tvdtls);
        endHibernate();

        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_BANNED);
    }

    /**
     * A Groovy notice on UNIT_POWER_CONNECT logs the required temperature in C and F; the test
     * powers the unit on and off and expects each step to succeed.
     */
    public void testUnitMeasurementInCandF() {
        final String ctrId = "MTFC1234987";
        final String eqtypId = "R20";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
                // Notice requests keyed by this container id are purged so reruns do not pile up
                // notices.
                purgeNoticeRequestWithId(ctrId);
            }
        });

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_POWER_CONNECT);
                NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "notice.user@mail.example");
                // The GROOVY action makes the message template run as a script, so the template
                // below holds code rather than text.
                nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Get TempReqd in F through UnitTesting...");
                //To get the update From C to F or F to C.
                String groovyCode =
                        "api.log(\"EVENT_PROPS: \" + event.event.properties)\n\n" +
                        "def unit = event.getEntity(); \n" +
                        "api.log(\"TempReqdInF: to get ReqdTemp in C and F - Unit Testing- start.\" + unit.getFieldValue(\"unitId\"));\n" +
                        "def reqTempC = event.getProperty('TempRequiredInC');\n" +
                        "def reqTempF = event.getProperty('TempRequiredInF');\n" +
                        "println(\"reqTempC***\"+reqTempC);\n" +
                        "println(\"reqTempF***\"+reqTempF);";
                nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
            }
        });
        // The notice request must be committed before the power events below are recorded.
        assertTrueResponseSuccess(mc);
        //findOrCreate EqtypReefer
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType rfrEqtype = EquipType.findOrCreateEquipType(eqtypId);
                // The type is marked temperature controlled before the container is created with
                // it.
                rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
                findOrCreateTestCtr(ctrId, eqtypId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    Equipment eq = unit.getPrimaryEq();
                    assert eq != null;
                    eq.upgradeEqType(eqtypId, DataSourceEnum.USER_LCL);
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    //updateRequiresPower to true so that the unit will be added to UnitReeferList
                    unit.updateRequiresPower(Boolean.TRUE);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        //Update Unit ReeferRequirements so that subscribed formula calculates the reqdTempInF
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                GoodsBase goods = unit.ensureGoods();
                // 5.0 C lies inside the 1.0 to 20.0 C limits; in Fahrenheit it is 41.0 F (5 × 9 /
                // 5 + 32).
                ReeferRqmnts rqmnts = new ReeferRqmnts();
                rqmnts.setRfreqTempRequiredC(5.0d);
                rqmnts.setRfreqTempLimitMinC(1.0d);
                rqmnts.setRfreqTempLimitMaxC(20.0d);
                goods.setGdsReeferRqmnts(rqmnts);
            }
        });
        //updateOnPowerStatus to true
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                try {
                    // Each power change runs in its own transaction so each is committed on its
                    // own.
                    unit.updateOnPowerStatus(true, false, true);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        // A pause keeps the connect and the disconnect apart.
        sleep(2);
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                //updateOnPowerStatus to false
                try {
                    unit.updateOnPowerStatus(false, false, true);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }
}
