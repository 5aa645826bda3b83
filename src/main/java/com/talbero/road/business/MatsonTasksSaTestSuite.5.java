package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.util.Collection;

public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	public void testOffsiteUnitComplexPosWithGroovy() {

		final String groovyClass = "GvyCmisEventUnitOutGate.groovy";
        final String groovyClassUnitLookup = "GvyUnitLookup.groovy";

        final String ctrId = getUniqueId("TCPU", 7);
		final String chsId = getUniqueId("TCHS", 7);
		final String grpId = "MAT_GRP";
		final String trkcId = "MAT_TRKC";
		final String groovyPlugin1 = "GvyCmisEventUnitOutGate";
        final String groovyPlugin2 = "GvyUnitLookup";

		// A one-element array lets the anonymous callback hand the notice gkey out to the finally
		// block, which needs it to delete the notice.
		final Object[] nrGkey = new Object[1];
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_ALARM);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "notice.tester@mail.example");
                    // The gkey is taken before any field is set, so cleanup can still find the
                    // notice if a later step in this transaction throws.
                    nrGkey[0] = nr.getNoticeGKey();
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test Complex LocPosition for OFFSITE Unit set by Groovy...");

                    //Load and Create First Groovy Plugin
                    String groovyScript = ArgoUtils.loadClasspathFileAsString("testdata//" + groovyClass);
                    DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin1);
                    // An existing plugin with this name has its stored code replaced by the
                    // classpath copy instead of getting a second asset; a null script leaves the
                    // existing code unchanged.
                    boolean isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
                                groovyPlugin1, groovyPlugin1, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    //Load and Create Second Groovy Plugin
                    groovyScript = ArgoUtils.loadClasspathFileAsString("testdata//" + groovyClassUnitLookup);
                    // The second plugin follows the same create-or-update rule as the first. The
                    // notice template never calls it by name.
                    digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin2);
                    isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
                                groovyPlugin2, groovyPlugin2, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    // The notice template logs the event properties and hands the event to the
                    // first plugin's processOutGate. The name in getGroovyClassInstance must match
                    // the asset name saved above.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def OutGateObj = api.getGroovyClassInstance(\"" + groovyPlugin1 + "\")\n" +
                            "OutGateObj.processOutGate(event,api)";

                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
                }
            });

			//Create trucking company, group and chassis
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
					// The trucking company is forced ACTIVE and given a line agreement with the
					// MAT line before the gate transactions below use it.
					trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
					trkc.addLineAgreement(getMatLine(), false);
					Group grp = Group.findOrCreateGroup(grpId);
					grp.addMember(trkc);
					findOrCreateTestChs(chsId);
				}
			});

			//Create container
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						// The unit starts in the yard (S40), as an import that needs power and is
						// marked OFFSITE, with its routing group set to the group created above.
						UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
						Unit unit = ufv.getUfvUnit();
						unit.updateLineOperator(getMatBizUnit());
						unit.updateCategory(UnitCategoryEnum.IMPORT);
						unit.updateRequiresPower(Boolean.TRUE);
						unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

						Routing routing = unit.getUnitRouting();
						routing.setRtgGroup(Group.findGroup(grpId));
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});


			//Trigger DE and RI transactions for container
			cancelTransaction(ctrId, TranSubTypeEnum.DE);
			cancelTransaction(ctrId, TranSubTypeEnum.RI);

			String drvLNbr = getUniqueId("001DR", 3);
			String batNbr = getUniqueId("BRB", 3);
			String drvName = getUniqueId("RDN", 3);

			// This literal must stay equal to trkcId, or the gate runs with a company lacking the
			// line agreement and group membership set above.
			TestDE de = getDE(drvLNbr, batNbr, drvName, "MAT_TRKC");
			de.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("S OUT").save().proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			// The RI reuses the DE's driver license, battery and name, so both gate visits are
			// made by the same truck.
			TestRI ri = getRI(drvLNbr, batNbr, drvName, "MAT_TRKC");
			ri.includeTask("AttachChsAcc");
			ri.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("S IN").save().proceedToNextStage();
			assertTrueResponseSuccess(ri.getResponse());

			//Asserts
			startHibernateAtYard1111();

			// After the DE and RI, the unit should have both a live visit and a completed visit at
			// facility 111. The test compares their last known positions.
			Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			assert (unit != null);

			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(liveUfv);

			UnitFacilityVisit departedUfv = unit.getUfvForFacilityCompletedOnly(getFcy111());
			assertNotNull(departedUfv);

			//locposition of departed ufv should be different from livevisit ufv location position. based on this assertion we can confirm that
			//that the groovy script modified the complex loc for departed ufv location
			assertNotSame(liveUfv.getUfvLastKnownPosition(), departedUfv.getUfvLastKnownPosition());

            endHibernate();
		} finally {
            // Cleanup runs even when an assertion fails. It deletes the notice and both plugins so
            // later tests in the suite do not fire this Groovy notice.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    NoticeRequest nr = (NoticeRequest) _hibernateApi.load(NoticeRequest.class, (Long) nrGkey[0]);
                    _hibernateApi.delete(nr, true);
                    DigitalAsset plugin1 = DigitalAsset.findGroovyClass(groovyPlugin1);
                    DigitalAsset plugin2 = DigitalAsset.findGroovyClass(groovyPlugin2);
                    _hibernateApi.delete(plugin1, true);
                    _hibernateApi.delete(plugin2, true);
                }
            });
        }
	}

    public void testRIusingStowPlan() {
        final String ctrId = getUniqueId("MATU", 7);
        final String chsId = getUniqueId("MATCHS", 3);
        final String carrierVisitId = getUniqueId("MATVV", 3);
        final String dest = "ADL";
        final String eqTypeId = "2000";
        //  Stow Container->
        FieldChanges[] changes = new FieldChanges[1];
        changes[0] = null;
        startHibernateAtYard1111();
        // The thread data source is set to TESTING before any reference data is created in this
        // session.
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
        try {
            EquipType equipType = EquipType.findOrCreateEquipType(eqTypeId);
            Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            findOrCreateTestChs(chsId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
            // The vessel visit is moved to INBOUND before the stow plan changes are built from it.
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            changes[0] = getVesselStowplanFieldChanges(cv, ctrId, "MAT", equipType);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            // The session is closed before stowPlanContainer, which runs its own request outside
            // this session.
            endHibernate();
        }

        BizResponse response = stowPlanContainer(changes[0]);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        try {
            Container ctr = (Container) Container.findContainer(ctrId);
            Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            // The stow-planned unit is marked DRAYIN before the RI transaction.
            unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = getUniqueId("RIAD", 4);
        String drvLNbr = getUniqueId("RIAL", 4);
        String batNbr = getUniqueId("34", 4);
        String trkcId = getUniqueId("RITRK", 3);


        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        // Each task included here has a result asserted below. ApplyOogDetails drives
        // isOutOfGuage, ApplyPodDestinationToRouting sets the goods destination ADL, and
        // AttachChsAcc gives the unit a carriage unit.
        ri.includeTask("ApplyOogDetails").includeTask("ApplyPodDestinationToRouting").includeTask("AttachChsAcc");
        // Only the first two OOG values (10 and 20) are given and the rest stay null. That is
        // enough for the unit to count as out of gauge.
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setOogDetails(10L, 20L, null, null, null).setDestination(dest).save().proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
        Container ctr = (Container) Container.findContainer(ctrId);
        Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        assertTrue(unit.isOutOfGuage());
        assertNotNull(unit.getUnitCarriageUe());
        assertEquals(dest, unit.getUnitGoods().getGdsDestination());

        endHibernate();
    }

    public void testJunkDestInGateTransactions() {
        final String ctrId = getUniqueId("MATU", 7);
        final String chsId = getUniqueId("MTCH", 7);
        final String carrierVisitId = getUniqueId("16036", 3);
        final String eqTypeId = "2000";
        FieldChanges[] changes = new FieldChanges[1];
        changes[0] = null;
        startHibernateAtYard1111();
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
        try {
            EquipType equipType = EquipType.findOrCreateEquipType(eqTypeId);
            Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            findOrCreateTestChs(chsId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            changes[0] = getVesselStowplanFieldChanges(cv, ctrId, "MAT", equipType);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        BizResponse response = stowPlanContainer(changes[0]);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        try {
            Container ctr = (Container) Container.findContainer(ctrId);
            Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

    }

    public void testRMwithAdvisedUnitCategoryExport() {

        final String ctrId = getUniqueId("MRMU", 7);
        final String bookingNbr = getUniqueId("16044", 3);

        startHibernateAtYard1111();

        //Create a Container, a Booking and an order item
        findOrCreateTestCtr(ctrId, "2200");

        Booking bkg = getBooking(bookingNbr, "VSL16044");

        EquipType eqtyp = EquipType.findEquipType("2200");

        Container ctr = Container.findContainer(ctrId);

        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());

        // The container's equipment operator is set to the MAT business unit before the booking is
        // used at the gate.
        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

        // An order item of quantity 99 for type 2200 is added to the booking so the RE below has a
        // matching item.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99L), eqtyp);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        //Do an RE transaction
        String drvName = getUniqueId("REUD", 4);
        String drvLNbr = getUniqueId("REUL", 4);
        String batNbr = getUniqueId("04", 4);
        String trkcId = getUniqueId("REUCO", 3);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        //Offsite it to prep for DE
        startHibernateAtYard1111();
        Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert (unit != null);
        try {
            // The received unit is set OFFSITE so that the DE transaction below can be applied to
            // it.
            unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();

        //cancel DE transactions pending for this container
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        //Do a DE transaction on the Unit that was advised for Export
        drvName = "DEUDN";
        drvLNbr = "DEULN";
        batNbr = "DEO4";
        trkcId = "DEUCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //Asserts
        startHibernateAtYard1111();
        Collection<Unit> advUnitCol = getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));

        // When no advised units are found the loop runs zero times, so none of these assertions
        // are checked.
        for (Unit advUnit : advUnitCol) {
            assert (advUnit != null);
            UnitFacilityVisit liveUfv = advUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assert (liveUfv != null);
            assertNotNull(advUnit);
            //category should remain as EXPORT (As the unit has been advised for EXPORT)
            //even though it got a DE transaction for an IMPORT Unit
            assertTrue(UnitCategoryEnum.EXPORT.equals(advUnit.getUnitCategory()));
            assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(liveUfv.getUfvTransitState()));
        }
        endHibernate();

        //Cancel any pending RM Transaction for this container
        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        //Do RM transaction for the EXPORT unit
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // RejectTranAdvisedUnitMismatch must reject an RM for a unit advised as EXPORT. The
        // expected failure is the preadvised transaction type mismatch key.
        rm.includeTask("RejectTranAdvisedUnitMismatch");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertResponseFailed(rm.getResponse(), RoadPropertyKeys.GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH);
    }

    public void testRMwithAdvisedUnitCategoryImport() {
        // The container id is fixed rather than unique, so units left from earlier runs are purged
        // first.
        final String ctrId = "IRMU1604411";
        final String eqtypId = "2200";
        final String bookingNbr = "BKGI1604";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();

        //Create a Container, a Booking and an order item
        findOrCreateTestCtr(ctrId, "2200");

        Booking bkg = getBooking(bookingNbr, "VSI16044");

        EquipType eqtyp = EquipType.findEquipType("2200");

        Container ctr = Container.findContainer(ctrId);

        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());

        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99L), eqtyp);

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // A yard import unit marked OFFSITE is created beside the booking's container
                    // so the DE has an import unit to act on.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        String drvName = "IEUDN";
        String drvLNbr = "IEULN";
        String batNbr = "IMO4";
        String trkcId = "IMUCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        startHibernateAtYard1111();
        //Asserts
        Collection<Unit> advUnitCol = getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        for (Unit advUnit : advUnitCol) {
            assert (advUnit != null);
            // Advised units for the equipment must still be EXPORT and S10_ADVISED after the DE on
            // the import unit.
            assertTrue(UnitCategoryEnum.EXPORT.equals(advUnit.getUnitCategory()));
            UnitFacilityVisit advUnitUfv = advUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assert (advUnitUfv != null);
            assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(advUnitUfv.getUfvTransitState()));
        }

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        // The RM reuses the DE's driver values and must fail with the same type mismatch as the
        // export case.
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.includeTask("RejectTranAdvisedUnitMismatch");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertResponseFailed(rm.getResponse(), RoadPropertyKeys.GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH);
    }
}
