package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.vessel.VesselField;

import java.io.Serializable;
import java.util.List;

/**
 * Each test moves work between sessions for yards 1111 and 1121 and passes only gkeys and ids
 * across, reloading entities inside each new session.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	/**
	 * Attaching a chassis to a container unit that is not yet in the yard, while a vessel discharge
	 * work instruction is planned for it, must fail.
	 *  1.) Create a yard-born chassis unit.
	 *  2.) Stow-plan the container on an inbound vessel visit.
	 *  3.) Create a planned vessel discharge WI for the container.
	 *  4.) Attach the chassis to the container.
	 *  Expected Results:  Assert errorcode is returned
	 */
	public void testAttachChsToUnitNotInYrdAllowVesselDsch() {

		final String ctrId = getUniqueId("AACU", 7); 
		final String chsId = getUniqueId("ACHU", 7); 
		String eqTypeId = "2000";
		String carrierVisitId = getUniqueId("ACT", 5); // vessel visit id

		// A one-slot array lets the anonymous callback and later steps share a value, because Java
		// only lets an inner class capture variables that are never reassigned.
		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					findOrCreateTestContainer(ctrId, "2000"); // twenty foot equipment type.
					Chassis chs = findOrCreateTestChs(chsId);
					// The chassis needs its own active unit before the attach step can find and
					// attach it.
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Create the ib vessel visit
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
		// The visit is moved to INBOUND before the stow plan is built against it; the stow call
		// below is expected to succeed against this visit.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", "123456", "HJH", "OAK");
		// The session is closed before stowPlanContainer runs, so the field changes are built here
		// while the visit is still loaded.
		endHibernate();

		BizResponse stowResp = stowPlanContainer(changes);
		assertTrueResponseSuccess(stowResp);

		final Serializable[] uyvGkey = new Serializable[1];
		// Find the container unit
		startHibernateAtYard1111();
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		// Only the gkey is kept, since the Unit entity belongs to a session that ends below.
		unitGkey[0] = ctrUnit.getUnitGkey(); // for the attach call

		// Find the active UFV for the container
		final UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		// The yard visit is looked up for yard 1111, where the session was opened; getUyvGkey
		// would throw a NullPointerException if the unit had no visit there.
		final UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
		uyvGkey[0] = uyv.getUyvGkey(); // for the create WI call
		endHibernate();

		// Create a planned vessel discharge WI
		createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED);

		BizResponse resp = invokeAttachEquipment(chsId, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
		// The unit is stowed on the vessel, not in the yard, so the attach must be rejected with
		// this specific key; any other failure key fails the test.
		assertResponseFailed(resp, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
	}
	
	/**
	 * Preadvise an empty storage unit at 1.1.2 using an ERO
	 * Preadvise the same container for export against a booking at 1.1.1
	 * Cancel the RE transaction and complete the RE stage for the container
	 * 
	 * Expected results:  Two units exist for this container
	 * 
	 */
	public void testCopyEvntHistoryFrmOneFcyToAnotherViaPreadvise() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Old units for this equipment and the ERO are removed first, so the findOrCreate
				// calls below build fresh records and the unit counts at the end are not skewed by
				// leftovers.
				purgeUnitsByEqId(ctrId, getCpx11());
				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eqoiGkey = new Long[1];
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		// The ERO item allows 12 units of the 4200 type; its gkey is what the storage
		    		// preadvise is assigned against.
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
		});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		// The user context belongs to yard 1121, so the advised storage unit is created at
		// facility 1.1.2.
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Equipment eq = Equipment.findEquipment(ctrId);
				assertNotNull(eq);
                // This takes the first advised unit; if none was created, next() throws
                // NoSuchElementException and the test errors.
                Unit unit =  (Unit)getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
			}
		});
		
		// Create the vessel visit at facility 1.1.1
		final String vesselVisitId = getUniqueId("EUV1", 3); 
		final String bookingNbr = getUniqueId("EOBKG", 3);
		
		startHibernateAtYard1111();
		
		Facility fcy1 = getFcy111();
		RoutingPoint currentPort = fcy1.getFcyRoutingPoint();
		CarrierVisit vv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "FRIT2", "MAT", vesselVisitId, vesselVisitId, 
				vesselVisitId, getUniqueId("EUL1", 3), getUniqueId("EU2", 3), getUniqueId("IB", 3), getUniqueId("OB", 3), null);
		
		// The three foreign calls come first and this facility's own routing point is added last.
		vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{});
		
		Container ctr = findOrCreateTestCtr(ctrId, "4200"); // Forty foot equipment type.
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		// The equipment operator is raised to the MAT business unit, the same unit that owns the
		// booking below.
		eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
		
		endHibernate();
		
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The visit is reloaded by gkey because the instance from the earlier session is
				// detached.
				CarrierVisit cv = reloadCv(vv.getCvGkey());

				try {
					Booking bkg = Booking.findOrCreateBooking(bookingNbr, getMatBizUnit(), cv, FreightKindEnum.FCL, 
							getFcy111().getFcyRoutingPoint(), getRoutingPoint4(), null);
					// The booking gets an item for 99 units of the 4200 type, enough for the
					// export preadvise to be accepted against it.
					EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(99), getBasic4200EquipType());
					
					bkgGkey[0] = bkg.getEqboGkey();
					
					EquipType eqType = EquipType.findOrCreateEquipType("4200");
					eqTypeGkey[0] = eqType.getEqtypGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		
		// The export preadvise at 1.1.1 must succeed even though the same container already has an
		// advised storage unit at 1.1.2.
		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]));
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		Booking bkg = getBooking(bookingNbr, vesselVisitId);
		endHibernate();
		
		// Any open RE transaction for the container is cancelled, so the new RE below starts a
		// fresh gate transaction.
		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		
		// Create a driver, truck and complete a full transaction.
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// PlanUnitIntoYard is left out, so completing the stage does not depend on yard planning.
		re.excludeTask("PlanUnitIntoYard");
		re.setCtrNbr(ctrId)
			.setOwnChassis()
			.setGrossWt(GROSS_WEIGHT)
			.setSealValues("S1", null, null, null)
			.setBkg(bkg)
			.save()
			.proceedToNextStage();
		assertTrueResponseSuccess(re.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));
				
				// The query filters only on unit id and not on facility, so units at both
				// facilities are counted.
				int unitCount = _hibernateApi.findCountByDomainQuery(dq);

				// Two units are expected: the storage unit at 1.1.2 and the export unit received
				// at 1.1.1; a merge or a duplicate would change this count.
				assertEquals(2, unitCount);
			}
		});
	}
	
	/**
	 * Preadvise an empty storage unit at 1.1.2, then turn the export preadvise at 1.1.1 into an
	 * import dray-in and receive it.
	 * Expected results:
	 * Two units exist for this container
	 */
	public void testAdvisedStorageVsImportDrayInMultiFcy() {
		
		final String ctrId = getUniqueId("ASIU", 7);
		final String eroNbrFcy112 = getUniqueId("ER23389", 2);
		String eqTypId = "4200";
		
		final String vvIdFcy111 = getUniqueId("WRT1", 3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNbrFcy112, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eqoiGkey = new Long[1];
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbrFcy112, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
		});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Equipment eq = Equipment.findEquipment(ctrId);
				assertNotNull(eq);
                Unit unit =  (Unit)getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
			}
		});
		
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		// Find the booking at 1.1.1 and add an order item to it
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The booking must already exist for this visit; assertNotNull stops the test
				// otherwise.
				Booking bkg = getBooking(bkgNbrFcy111, vvIdFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
				// The booking item for 10 units of the 4200 type is what the export preadvise
				// below is checked against.
				EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(10), eqType);
			}
		});
		
		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]));
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		Booking bkg = Booking.hydrate(bkgGkey[0]);
		try {
			Unit unit = reloadUnitById(ctrId);
			// The preadvised export unit is changed into an import dray-in, so the RI receive
			// below applies to it instead of creating another unit.
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
		
		// Receive the import
		cancelTransaction(ctrId, TranSubTypeEnum.RI);
		
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		ri.setCtrNbr(ctrId)
			.setOwnChassis()
			.setBkg(bkg)
			.setSealNbr1("S1")
			.save()
			.proceedToNextStage();
		
		assertTrueResponseSuccess(ri.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));
				
				// As above, the query spans all facilities, so both units are returned.
				List<Unit> units = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertEquals(2, units.size());
			}
		});
	}
	
	/**
	 * Create an MTY storage unit in the yard at 1.1.1 and preadvise it into 1.1.2 using an ERO.
	 * Then deliver it out of 1.1.1 against a booking.
	 * Expected Results:
	 * The preadvised visit at 1.1.2 stays in INBOUND state
	 */
	public void testDepartPadvMtyFromFcyToOtherUsingEro() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		
		final String vvIdFcy111 = getUniqueId("WRT1",3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);			
		String eqTypId = "4200";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId, getCpx11());
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The unit is placed directly in the yard at 1.1.1 (S40_YARD), arriving by
					// generic truck and outbound on the booking's vessel visit.
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD,
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						getVesselVisit(vvIdFcy111), "B11.1");
					 Unit unit = ufv.getUfvUnit();
					 // Storage and empty make it match the MTY ERO, so the preadvise into 1.1.2 is
					 // accepted.
					 unit.updateCategory(UnitCategoryEnum.STORAGE);
                     unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eroEqoiGkey = new Long[1];		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eroEqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
			});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eroEqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		final Serializable[] ufvFcy2Gkey = new Serializable[1];
		// The gkey of the new 1.1.2 visit is kept so its state can be checked after the delivery
		// at 1.1.1.
		ufvFcy2Gkey[0] = extractUfvGkeyFromResponse(response);

		// Any open DM transaction for the container is cancelled, so the delivery below starts
		// fresh.
		cancelTransaction(ctrId, TranSubTypeEnum.DM);
		
		// Find the booking for the export container to be used in the DM transaction
		final Serializable[] bkgGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbrFcy111, vvIdFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(10), eqType);
				
				// mark the vessel visit as a common carrier.
				CarrierVisit cv = bkg.getEqoVesselVisit();
				// The booking's vessel visit is marked as a common carrier before the DM delivery
				// runs against that booking.
				cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
			}
		});
		
		startHibernateAtYard1111();
		Booking bkg = Booking.hydrate(bkgGkey[0]);
		endHibernate();
		
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestDM dm = getDM(drvLNbr, batNbr, drvName, trkcId);
		dm.setCtrNbr(ctrId)
			.setBkg(bkg)
			.setOwnChassis()
			.setNotes("QACTR#" + ctrId)
			.save()
			.proceedToNextStage();
		assertTrueResponseSuccess(dm.getResponse());
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvFcy2Gkey[0]);
				// Delivering the unit out of 1.1.1 must leave the preadvised visit at 1.1.2
				// unchanged at S20_INBOUND.
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
			}
		});
	}
	
}
