/*
 * Drives the configurable gate's preadvise path end to end, mostly at yard 1111 and in a few cases
 * also at yard 1121. Most tests follow one order: build reference data such as a line operator, a
 * vessel or train visit, a booking, rail order or receive order, and a container; then fill a
 * FieldChanges map with UnitField, RoadField and RoadBizMetafield values; then submit it as a
 * TruckTransaction crud operation under rodSubmitPreadvise, directly or through inherited helpers;
 * then reload the resulting unit facility visit in a new session and assert on it. Keys, not
 * entities, cross session boundaries through one-element final arrays. Several tests first add
 * reject or create tasks to stage PADVSTAGE1 of the inherited _gate with includeBusinessTask.
 */
package com.talbero.road.business.preadvise;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.security.BizGroup;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEquipType;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.CreateContainerPreadvisedVisit;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitLine;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Gets from GatePreadviseBaseTestCase the yard session helpers, the _gate, _hibernateApi and
 * _eqoMgr fields, and the field-change builders and submit helpers that most tests here call.
 * JUnit 3 finds each public void test method by reflection. Tests build their own uniquely named
 * containers, bookings and visits, so they do not depend on one another's data. The exceptions are
 * fixed ids such as PACV, RMCA, RMTU or LGKBKG, which are found or created again on each run.
 */
public class ConfigGatePreadviseSaTestSuite extends GatePreadviseBaseTestCase {

	/**
	 * JUnit 3 constructor: the string names the single test method this instance will run, and it
	 * is passed straight to the base case unchanged.
	 */
	public ConfigGatePreadviseSaTestSuite(String inTestMethod) {
		super(inTestMethod);
	}

	/**
	 * Builds a suite from every public test method of this class through TestSuite reflection, for
	 * runners that look for a static suite() method.
	 */
	public static Test suite() {
		return new TestSuite(ConfigGatePreadviseSaTestSuite.class);
	}
	
	/**
	 * Adds nothing to the inherited setup. Per-test fixtures such as the gate used by
	 * includeBusinessTask are whatever the base class prepares.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Checks that a gate configuration holds at most one preadvise stage. The first transaction
	 * deletes any PADVCFG left by an earlier run, so processCrud starts from a clean state and its
	 * success means something. The second transaction then tries to add a stage with a new id,
	 * newpadvs, to that same configuration. It must come back as a failure carrying the
	 * only-one-preadvise-stage error key.
	 */
	public void testGateConfigPreadviseStageCRUD() {
		//Delete the Gate Config if it exists already
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// Looked up by id because it may or may not exist. A null result skips the delete,
				// and processCrud then creates the configuration from scratch.
				GateConfiguration cfg = GateConfiguration.findGateConfigurationById("PADVCFG");
				if(cfg!=null) {
					// deleteGateConfiguration takes an array of primary keys, so the one gkey is
					// wrapped in a single-element Serializable array.
					GateConfiguration.deleteGateConfiguration(new Serializable[]{cfg.getGateConfigGkey()});					
				}				
			}
		});

		//Create preadvise stage for the Gate Config
		MessageCollector mc = processCrud();
		// assert response
		assertTrueResponseSuccess(mc);
		
		//Create another preadvise stage for the same Gate Config, but with different stage name (newpadvs)
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				GateConfiguration cfg = GateConfiguration.findGateConfigurationById("PADVCFG");
				// The stage id newpadvs does not exist yet, so findOrCreate has to create a stage.
				// The configuration already owns a preadvise stage, so the test expects this
				// create to fail. The failure is read from the collector returned by invoke, not
				// from an exception in the test thread.
				GateConfigPreadviseVesselStage.findOrCreateGateConfigPreadviseVesselStage("newpadvs", cfg, "newpadvs");				
			}
		});
		//As there is a preadvise stage already for the gate config, the new preadvise stage should fail.
		assertResponseFailed(mc, RoadPropertyKeys.ERROR_ONLY_ONE_PREADVISE_STAGE_PER_GATE_CONFIG_ALLOWED);
	}

	/**
	 * Export receive (RE) preadvise with the minimum field set: booking key, line, declared
	 * outbound visit, FCL freight kind and equipment type. The booking and an order item for type
	 * 2200 are created beforehand. Success means the submit response has no errors and a unit
	 * facility visit exists for the container afterwards.
	 */
	public void testCreateContainerPreadvisedVisitWithMinInfo() {
		String ctrId = getUniqueUnitId("PACU");
		String bkgNbr = getUniqueId("PAKG", 4);
		
		// Anonymous callbacks can only capture final locals. A final one-element array lets
		// doInTransaction write the key into slot 0 while the array reference itself stays final.
		// The same pattern is used all through this suite.
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];

		//Before sending the preadvise, create the Container and Booking.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				// The line's ad hoc booking flag is set explicitly on each run. Tests that send a
				// booking key set it to FALSE here, and the unknown-booking tests set it to TRUE,
				// so the flag is part of each scenario rather than inherited state.
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("PACV","MAT");
				cvGkey[0] = cv.getCvGkey();
				// getBooking is a base helper that returns a booking for this number on the new
				// vessel visit. The test only needs its primary key, which goes into TRAN_EQO
				// below.
				Booking bkg = getBooking(bkgNbr,cv);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getPrimaryKey();
				
				// An order item with quantity 99 of type 2200 gives the booking room for this
				// container's type. One preadvise uses only a small part of that capacity.
				EquipmentOrderItem.findOrCreateOrderItem(bkg,99L,eqType);

				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
			}
		});

		// The finder used next needs an open session bound to yard 1111. The session is opened
		// outside any callback and closed by endHibernate once the field changes are built.
		startHibernateAtYard1111(); // required for finder later.

		EquipType eqType = EquipType.findEquipType("2200");
		
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		// TRAN_EQO carries the booking's primary key. Tests that only have a booking number use
		// TRAN_EQO_NBR instead, as the next test does.
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		// RE is the transaction subtype the preadvise stage runs under. Every includeBusinessTask
		// call in this suite registers its task for a stage and subtype pair such as PADVSTAGE1
		// and RE.
		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);

		// The field changes hold only keys, strings and enum values, not entities, so they can
		// still be used after this session closes and the request runs on its own.
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// Stage PADVSTAGE1 on gate PADVGATE selects the configured preadvise stage. Every request
		// built by hand in this suite uses the same pair, so tasks added with includeBusinessTask
		// for PADVSTAGE1 apply to those requests.
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		// One TruckTransaction crud operation per container, with the field changes as its
		// payload. The request name rodSubmitPreadvise, passed to executeBizRequest below, is what
		// sends it into the preadvise handling.
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		// The reload is the only check that the preadvise created a unit visit. A null here means
		// the submit reported success without producing a visit for this container id.
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		
		endHibernate(); 
	}

	/*
	 * Preadvise through the config gate, with seals, routing and trucking company.
	 */
	public void testCreateContainerPreadvisedVisitWithMoreInfo() {
		// Same flow as the minimal case, with three differences. The booking is named by number
		// through TRAN_EQO_NBR, and no booking with that number is created in setup. Four seal
		// numbers, a load port, two discharge ports and a trucking company are added. The line's
		// ad hoc flag is FALSE here as well. The test checks only that the submit succeeds and a
		// visit exists, not that each extra field was stored.
		String ctrId = getUniqueUnitId("MOCU");
		String bkgNbr = getUniqueId("MOKG", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];

		//Before sending the preadvise, create the Container.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("PACV","MAT");
				cvGkey[0] = cv.getCvGkey();
				// The trucking company is a business unit, so its bzu gkey, not its id CtrTrkc, is
				// what UNIT_RTG_TRUCKING_COMPANY receives later.
				TruckingCompany trkc = createTruckingCompany("CtrTrkc");
				trkcGkey[0] = trkc.getBzuGkey();
				
				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
				
			}
		});
		startHibernateAtYard1111(); // required for finder later.
		EquipType eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		// Only the number is sent. The handling has to resolve or create the booking from it,
		// because no booking with this number exists yet.
		fcs.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
		
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR1, "S1");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR2, "S2");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR3, "S3");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR4, "S4");

		// The base helpers getRoutingPoint1, 2 and 3 fill the load port and the first and second
		// discharge ports in that order. The same pattern appears in the special stow and flex
		// field tests.
		fcs.setFieldChange(UnitField.UNIT_RTG_POL, getRoutingPoint1().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint2().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
		
		fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);

		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		
		endHibernate(); 
	}

	/*
	 * Preadvise BOOKING KNOWN scenario via the config gate, along with all required fields.(Vessel)
	 */
	public void testCreateContainerPreadvisedVisitWithBkgKnownScenarioTesting() {
		// Booking-known export preadvise. The booking is created with the facility's own routing
		// point as load port and routing points 3 and 2 as discharge ports. The shared builder
		// then makes the RE field changes from it. Compared with the unknown-booking test, the
		// call passes the booking key instead of a number, and false instead of true as its last
		// argument.
		String ctrId = getUniqueUnitId("TPSU");
		String bkgNbr = getUniqueId("TPKG", 4);
		String visitId = getUniqueId("TPSC", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE);
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assert(ctr != null);
				// The container's equipment operator is set to the same line that owns the
				// booking, so container ownership and booking line agree when the preadvise checks
				// them.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);
				
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bk = null ;
				try {
					// findOrCreateBooking declares BizViolation. It is caught inside the callback
					// and sent to failOnException, so the test stops with the violation rather
					// than going on with an empty key slot.
					bk = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
										cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
					assertNotNull(bk);
					bkGkey[0] = bk.getPrimaryKey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		// Create the preadvised Transaction based on the criteria given.
		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRE(ctrId,bkGkey[0],null,"2200",cvGkey[0],false));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		
		assertNotNull(ufv);
		endHibernate(); 
	}

	/*
	 * Preadvise UnKnown bkg scenario via the config gate, along with all required fields.(Vessel)
	 */
	public void testCreateContainerPreadvisedVisitWithUnKnownBkgScenarioTesting() {
		// Unknown-booking export preadvise. The line allows ad hoc bookings and only a fresh
		// booking number is sent, with no booking created beforehand. A successful response and a
		// reloadable visit show the preadvise goes through without an existing booking.
		String ctrId = getUniqueUnitId("NBCU");
		String bkgNbr = getUniqueId("NBKG", 4);
		String visitId = getUniqueId("NBSC", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE);
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assert(ctr != null);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);
				
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
			}
		});
		// Create the preadvised Transaction based on the criteria given.
		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRE(ctrId,null,bkgNbr,"2200",cvGkey[0],true));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate(); 
	}
	
	/**
	 * Unknown booking with a bare container. The container is created without an equipment
	 * operator, and the line's ad hoc flag is not touched in this test, so the submit sees
	 * whatever flag value the line already has.
	 */
	public void testPreadCtrWithUnKnownBkgAndCtrScenarioTesting() {
		// UnKnown bkg UnKnown ctr scenario via the config gate(Vessel)
		String ctrId = getUniqueUnitId("NBCU");
		String bkgNbr = getUniqueId("NBKG", 4);
		String visitId = getUniqueId("NBSC", 4);
		
		final Serializable[] cvGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				
				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
				
			}
		});
		
		// Create the preadvised Transaction based on the criteria given.
		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRE(ctrId,null,bkgNbr,"2200",cvGkey[0],true));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate(); 
	}
		
	/**
	 * RM-subtype preadvise with only the fields from getBasicFcsForPreadviseRM, sent through the
	 * vessel submit helper. Only the existence of the resulting visit is asserted.
	 */
	public void testPreCtrRMwithMinValuesForVessel() {
		
		String ctrId = getUniqueUnitId("RMRU");
		// The container is created in its own session, opened and closed around it, so no session
		// of the test is still open when the helper submits the preadvise.
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRM(ctrId,"2200"));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		
		endHibernate(); 
	}	

	/**
	 * Extends the minimal RM field set through getTotalFcsForPreadviseRM with carrier id RMCA, a
	 * fresh receive order number and truck carrier mode. It then checks that the created unit
	 * carries a remark.
	 */
	public void testPreCtrRMwithAllValuesForVessel() {
		
		String ctrId = getUniqueUnitId("RMRU");
		String visitId = "RMCA";
		String eroNbr = getUniqueId("ERV",4);
		
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200");
		// The builder's return value is the map used from here on. The result is reassigned rather
		// than relying on the argument having been changed in place.
		fcs = getTotalFcsForPreadviseRM(fcs,visitId,eroNbr,LocTypeEnum.TRUCK);
				
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();		
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);

		Unit unit = ufv.getUfvUnit();
		// Only the presence of a remark is checked. Its text is not compared, so any non-null
		// remark written during the preadvise passes.
		String remark = unit.getUnitRemark();
		assertNotNull(remark);
		
		endHibernate(); 
	}	

		
	/*
	 * Preadvise through the config gate, along with all required fields.(Rail)
	 */
	public void testPreCtrREwithMinValuesForRail() {
		// Rail-side RE preadvise. A rail order is created against a vessel visit, with the
		// facility routing point as load port and routing points 3 and 2 as discharge ports. Its
		// key goes where the vessel tests pass a booking key, and the request goes through the
		// rail submit helper. The container uses equipment type 2000.
		String ctrId = getUniqueUnitId("ROCU");
		String visitId = "ROZC";
		String eqTypeId = "2000";
		String roNbr = getUniqueId("ROC",4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] rOrderGkey = new Serializable[1];

		//Before sending the preadvise, create the Container and RailOrder.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE);
				Container ctr = findOrCreateTestCtr(ctrId, "2000");
				assert(ctr != null);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);

				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				RailOrder ro = null ;
				try { 
					// findOrCreateRailOrder takes one argument more than findOrCreateBooking; here
					// it is passed as null. BizViolation is reported through failOnException, as
					// in the booking setups.
					ro = RailOrder.findOrCreateRailOrder(roNbr, line, cv, FreightKindEnum.FCL,
							cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), null);
					rOrderGkey[0] = ro.getPrimaryKey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		// Create the preadvised Transaction based on the criteria given.
		BizResponse response = getSubmitPreadResponseForRail(getBasicFcsForPreadviseRE(ctrId,rOrderGkey[0],null,"2000",cvGkey[0],true));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate();
	}

	/**
	 * Same input as the vessel RM minimum test but submitted through the rail helper, so the two
	 * tests differ only in which helper builds and sends the request.
	 */
	public void testPreCtrRMwithMinValuesForRail() {

		String ctrId = getUniqueUnitId("RMRU");
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		BizResponse response = getSubmitPreadResponseForRail(getBasicFcsForPreadviseRM(ctrId,"2200"));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate(); 
	}

	public void testPreCtrRMwithAllValuesForRail() {
		// RM preadvise through the rail helper with carrier id RMAC, a fresh receive order number
		// and truck mode. Only the existence of the resulting visit is asserted.
		String ctrId = getUniqueUnitId("RMCU");
		String carrierId = "RMAC";
		String eroNbr = getUniqueId("ERIL", 4);
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200");
		fcs = getTotalFcsForPreadviseRM(fcs,carrierId,eroNbr,LocTypeEnum.TRUCK);

		BizResponse response = getSubmitPreadResponseForRail(fcs);
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();		
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate(); 
	}

	/*
	 * Tests Preadvise /truck /restow through the config gate.
	 */
	public void testPreCtrRMwithCarrierIdForRailModeTruck(){

		// Truck mode with a named carrier. After the submit, the active truck visit RMTU at
		// facility 111 must be the unit's actual inbound carrier.
		String ctrId = getUniqueUnitId("RMTU");
		String carrierId = "RMTU";
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate(); 

		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200"); 
		fcs = getTotalFcsForPreadviseRM(fcs,"RMTU",null,LocTypeEnum.TRUCK);

		BizResponse response = getSubmitPreadResponseForRail (fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		// Called after the submit, so it finds the truck visit the preadvise set up. If the
		// preadvise had not used RMTU, this call would create a different visit and the equality
		// check below would fail.
		CarrierVisit cv = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(),"RMTU");

		UnitFacilityVisit ufv = reloadUfvById(ctrId);

		assertNotNull(ufv);
		assertEquals(cv,ufv.getUfvActualIbCv());
		endHibernate();
	}

	/*
	 * Tests Preadvise /truck /restow through the config gate.
	 */
	public void testPreCtrRMwithNullCarrierIdForRailModeTruck(){
		// Truck mode with a null carrier id and no receive order. The unit's actual inbound
		// carrier must then be the complex's generic truck visit rather than a named one.
		String ctrId = getUniqueUnitId("RMRU");
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate(); 
		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200"); 
		fcs = getTotalFcsForPreadviseRM(fcs,null,null,LocTypeEnum.TRUCK);
		BizResponse response = getSubmitPreadResponseForRail (fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		// The generic truck visit is resolved from the complex that getCpx11 returns. It is
		// compared with the unit's inbound visit loaded in this same session.
		CarrierVisit cv = CarrierVisit.getGenericTruckVisit(getCpx11());
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		assertEquals(cv,ufv.getUfvActualIbCv());
		endHibernate(); 
	}

	/*
	 * Tests Preadvise via config gate for restow/Train.
	 */
	public void testPreCtrRMwithCarrierIdForRailModeTrain(){
		// Train mode with a generated carrier id. The unit must not sit on the complex's generic
		// train visit, because that would mean the supplied id was ignored.
		String ctrId = getUniqueUnitId("RMRU");
		String cvId = ArgoTestUtil.getUniqueId("NBC",5);
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate(); 

		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200");
		fcs = getTotalFcsForPreadviseRM(fcs,cvId,null,LocTypeEnum.TRAIN);
		BizResponse response = getSubmitPreadResponseForRail (fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);

		// assertNotSame compares references. Both sides are loaded in the same session, so
		// matching entities would be the same instance and the check would fail.
		assertNotSame(CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex()),
				ufv.getUfvActualIbCv());

		endHibernate(); 
	}

	public void testPreCtrRMwithNullCarrierIdForRailModeTrain() {
		// Train mode with a generated, non-null carrier id. The inbound carrier's id must equal
		// the id sent, which shows a train visit with exactly that id was found or created.
		String ctrId = getUniqueUnitId("RMRU");
		String carrierId = getUniqueId("RMR",5);
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate(); 

		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200");
		fcs = getTotalFcsForPreadviseRM(fcs,carrierId,null,LocTypeEnum.TRAIN);
		BizResponse response = getSubmitPreadResponseForRail (fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
				
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		assertEquals(carrierId,ufv.getUfvActualIbCv().getCvId());
		endHibernate(); 
	}

	
	/*
	 * Tests  ctr Receive /Import for Vessel through the config gate.
	 */
	public void testReceiveImportForVessel(){				
		// Receive-import (RI) preadvise through the vessel helper with truck mode. The resulting
		// unit's dray status must be DRAYIN.
		String ctrId = getUniqueUnitId("RMIU");
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId, "2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRI(ctrId,"2200",LocTypeEnum.TRUCK));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);		
		assertEquals(DrayStatusEnum.DRAYIN,ufv.getUfvUnit().getUnitDrayStatus());
		endHibernate();
	}

	/*
	 * Preadvise through the config gate, along with BKgGkey/Booking/ID
	 */
	public void testBkgIfExistsLinksToPreadvisedUnit() {
		// Two submits for the same container and booking. The first sends no order item, and the
		// unit's departure order item stays null. After that unit is purged, the second submit
		// names the item in PREAD_EQO_ITEM, and the item must then be linked. The difference shows
		// the link comes from the explicit item field, not from the booking alone.
		final String ctrId = getUniqueUnitId("QWRU");
		final String bkgNbr = getUniqueId("PRAD",4);
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		final Serializable[] bkGkey = new Serializable[1];
		final Serializable[] eqoiGkey = new Serializable[1];

		//Before sending the preadvise, create the Booking.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType eqType2200=EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("PACV","MAT");
				cvGkey[0] = cv.getCvGkey();
				TruckingCompany trkc = createTruckingCompany("CtrTrkc");
				trkcGkey[0] = trkc.getBzuGkey();
				Booking bk = getBooking(bkgNbr,cv);
				assertNotNull(bk);
				bkGkey[0] = bk.getPrimaryKey();
				// An order item with quantity 5 of type 2200. Its key is kept so the second submit
				// can name it explicitly.
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bk,Long.valueOf(5), eqType2200);
				eqoiGkey[0] = (Serializable) eqoi.getEqboiGkey();
			}
		});

		startHibernateAtYard1111(); // required for finder later.
		EquipType.findEquipType("2200");
		// The field changes are built before the container exists. The container is created in the
		// next session, before the submit that needs it.
		FieldChanges fcs = getBasicFcsForPreadviseRE(ctrId,bkGkey[0],null,"2200",cvGkey[0],true);
		fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId, "2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assert(ufv != null);
		// No order item was sent, so the departure order item must be null even though a booking
		// with a matching item exists.
		assertNull(ufv.getUfvUnit().getUnitPrimaryUe().getUeDepartureOrderItem());

		endHibernate();
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Removes the units from the first submit, so the second submit starts with no
				// preadvised unit for this container and its result can be told apart from the
				// first.
				purgeUnitsByEqId(ctrId);
			}
		});

		startHibernateAtYard1111();
		
		//Now check with same data passing the eq order item ID																				
		fcs = getBasicFcsForPreadviseRE(ctrId,bkGkey[0],null,"2200",cvGkey[0],true);
		fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		fcs.setFieldChange(RoadBizMetafield.PREAD_EQO_ITEM, eqoiGkey[0]);
		endHibernate();

		request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "PADVGATE");
		crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit().getUnitPrimaryUe().getUeDepartureOrderItem());
		endHibernate(); 
	}
	public void testRefinements16645() {
		// Checks that the vessel and train visit queries keep the two modes apart. The train visit
		// must not appear in the query from getVesselEntities, and the vessel visit must not
		// appear in the query from getTrainEntities. Both queries get canceled, closed and
		// archived as disallowed phases.
		final String cvId = "CVR16";
		final String tvId = "TVR16";
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] tvGkey = new Serializable[1];
		startHibernateAtYard1111();
		// Read from the thread context while a yard 1111 session is open. The callback then
		// captures it to create the train visit at this facility.
		Facility fcy = ContextHelper.getThreadFacility();
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit("CVR16","MAT");
				cvGkey[0] = cv.getCvGkey();
				// The rail manager is fetched from the bean registry by name.
				// createOrUpdateTrainVisitDetails, stamped with the current time, returns the
				// visit whose key is kept.
				ArgoRailManager railManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
				CarrierVisit inboundTrainVisit = CarrierVisit.findOrCreateTrainVisit(fcy, "TVR16");
				CarrierVisit tv = railManager.createOrUpdateTrainVisitDetails(fcy, inboundTrainVisit, ArgoUtils.timeNow());
				tvGkey[0] = tv.getCvGkey();
			}
		});
		
		CarrierVisitPhaseEnum[] disallowedPhases = {CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.CLOSED,
				CarrierVisitPhaseEnum.ARCHIVED};
		startHibernateAtYard1111();
		// Both visits are reloaded by key in this session, so contains() compares them against
		// query results from the same session.
		CarrierVisit tv = reloadCv(tvGkey[0]);
		List<CarrierVisit> vesselList = _hibernateApi.findEntitiesByDomainQuery(getVesselEntities(disallowedPhases));
		assertFalse(vesselList.contains(tv));
		CarrierVisit cv = reloadCv(cvGkey[0]);
		List<CarrierVisit> trainList = _hibernateApi.findEntitiesByDomainQuery(getTrainEntities(disallowedPhases));
		assertFalse(trainList.contains(cv));
		endHibernate();
	}

	public void testPreCtrRailModeVerifyPos(){

		String ctrId = getUniqueUnitId("RRPU");
		String carrierId = "RRPU";
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate(); 

		FieldChanges fcs = getBasicFcsForPreadviseRM(ctrId,"2200"); 
		fcs = getTotalFcsForPreadviseRM(fcs,"RRPU",null,LocTypeEnum.TRAIN);

		BizResponse response = getSubmitPreadResponseForRail (fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();


		UnitFacilityVisit ufv = reloadUfvById(ctrId);

		assertNotNull(ufv);
		assertEquals("RRPU", ufv.getUfvActualIbCv().getCvId());
		assertEquals("R-RRPU", ufv.getUfvLastKnownPosition().getPosName());
		endHibernate();
	}

	public void testPreadvisePoolMember(){

		String poolId = "POOL1ID";
		String poolName = "POOL1NAME";
		String msk1 = "MSK1";
		String anl1 = "ANL1";
		String wrg1 = "WRG1";
		final String ctrId = getUniqueUnitId("MSKA");
		final String vvId = "MSKA1";

		final Serializable[] line1Gkey = new Serializable[1];
		final Serializable[] line2Gkey = new Serializable[1];
		final Serializable[] line3Gkey = new Serializable[1];

		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqboiGkey = new Serializable[1];

		final String ctrId1 = getUniqueUnitId("MSKU");
		final String bkgNbr = getUniqueId("MSKB", 4);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				ScopedBizUnit scopeOper1 = LineOperator.findOrCreateLineOperator(msk1);
				ScopedBizUnit scopeOper2 = LineOperator.findOrCreateLineOperator(anl1);
				ScopedBizUnit scopeOper3 = LineOperator.findOrCreateLineOperator(wrg1);
				line1Gkey[0] = scopeOper1.getBzuGkey();
				line2Gkey[0] = scopeOper2.getBzuGkey();
				line3Gkey[0] = scopeOper3.getBzuGkey();

				Pool pool = Pool.findOrCreatePool(poolId, poolName);
				HibernateApi.getInstance().save(pool);
				// Only MSK1 and ANL1 become pool members. WRG1 is created as a line but left out,
				// and that gap is what the second submit relies on.
				PoolMember p1 = PoolMember.findOrCreatePoolMember(pool,scopeOper1,null);
				PoolMember p2 = PoolMember.findOrCreatePoolMember(pool,scopeOper2,null);

				Equipment ctr = findOrCreateTestCtr(ctrId,"2200",anl1);
				assertNotNull(ctr);

				// Member equipment types use the nominal length, ISO group and height of the
				// container's own type, so both members cover exactly this container's kind. If
				// the type were null, no member types would be added.
				EquipType eqtype = ctr.getEqEquipType();
				if(eqtype != null){
					EquipNominalLengthEnum eqLength = eqtype.getEqtypNominalLength();
					EquipNominalHeightEnum eqHeight = eqtype.getEqtypNominalHeight();
					EquipIsoGroupEnum isoGroup = eqtype.getEqtypIsoGroup();
					PoolMemberEquipType.findOrCreatePoolMemberEquipType(p1,eqLength,isoGroup,eqHeight);
					PoolMemberEquipType.findOrCreatePoolMemberEquipType(p2,eqLength,isoGroup,eqHeight);
				}
				// The second container is also created with owner ANL1. Its field changes later
				// claim WRG1 as equipment operator.
				ctr = findOrCreateTestCtr(ctrId1,"2200",anl1);
				assertNotNull(ctr);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					ScopedBizUnit scopeOper1 = ScopedBizUnit.hydrate(line1Gkey[0]);
					scopeOper1.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);

					ScopedBizUnit scopeOper2 = ScopedBizUnit.hydrate(line2Gkey[0]);

					CarrierVisit cv=createTestVesselVisit(vvId, msk1);
					// Adds ANL1 as a line on the MSK1 vessel visit by resolving the visit details
					// from the carrier visit.
					VesselVisitLine.findOrCreate(VesselVisitDetails.resolveVvdFromCv(cv), scopeOper2);

					assertNotNull("CarrierVisit is Null",cv);
					cvGkey[0] = cv.getCvGkey();
					
					Booking bkg = Booking.findOrCreateBooking(bkgNbr, scopeOper1, cv, FreightKindEnum.FCL,
										cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());

					bkgGkey[0] = bkg.getEqboGkey();

					EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg,Long.valueOf(5),EquipType.findEquipType("2200"));
					eqboiGkey[0] = eqoi.getEqboiGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		// The booking is loaded by key to read its load and discharge ports, so the unit's routing
		// matches the booking exactly.
		Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
		fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,line2Gkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,line1Gkey[0]);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_RTG_POD1,bkg.getEqoPod1().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POD2,bkg.getEqoPod2().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POL,bkg.getEqoPol().getPointGkey());

		fcs.setFieldChange(RoadBizMetafield.PREAD_EQO_ITEM, eqboiGkey[0]);

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		// This first submit runs before RejectContainerCannotBeUsedByLine is added to the stage in
		// this test.
		assertTrueResponseSuccess("Equipment MSKA000 owned by ANL1 should be used by MSK1", response);

		// The same map is changed in place for the second container. The booking, routing, item
		// and subtype fields carry over, and only the container id and equipment operator change.
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId1);
		fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,line3Gkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,line1Gkey[0]);

		crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		// The request object from the first submit is reused, and this new crud operation is added
		// to it before it is executed again.
		request.addCrudOperation(crud);

		includeBusinessTask("RejectContainerCannotBeUsedByLine", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertResponseFailed("Equipment MSKA001 owned by WRG1 should not be  used by MSK1", 
				response, InventoryPropertyKeys.POOL__USER_UNAUTHORIZED);


	}

	public void testCfgPreREWithDomesticBookingForVessel() {
		// Domestic booking. The booking's category is set to DOMESTIC and it has no second
		// discharge port. The preadvised unit must take the DOMESTIC category.
		String ctrId = getUniqueUnitId("CPDU");
		String visitId = "CPDB";
		String bkgNbr = getUniqueId("CPD", 4);

		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assert(ctr != null);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);
				
				CarrierVisit cv = createTestVesselVisit("CPDB","MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bkg = null ;
				try {
					bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
												cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
					// The category is written on the booking, not in the field changes, so the
					// unit can only get DOMESTIC from the booking.
					bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
					bkGkey[0] = bkg.getPrimaryKey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		// Create the preadvised Transaction based on the criteria given.
		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRE(ctrId,bkGkey[0],null,"2200",cvGkey[0],false));
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assert(ufv!=null);
		Unit unit = ufv.getUfvUnit();
		assertEquals(UnitCategoryEnum.DOMESTIC, unit.getUnitCategory());
		endHibernate();
	}

	public void testCtrSpecialStowWithoutBooking() {
		// Runs the CreateContainerPreadvisedVisit task directly inside a transaction instead of
		// going through rodSubmitPreadvise. The special stow key is passed in the field changes,
		// and no booking is used. The unit must end up with a non-null special stow.
		String ctrId = getUniqueUnitId("SENU");
		String visitId = getUniqueId("NBSC", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				
				// Create CV and Container
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				
				createContainer(ctrId,"2200");
			}
		});
		
		// Create the preadvised Transaction based on the criteria given.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					EquipType eqType = EquipType.findOrCreateEquipType("2200");
			
					// find or create The SpecialStow
					SpecialStow stow =  findOrcreateSpecialStow();
					
					FieldChanges fcs = new FieldChanges();
					fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
					fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
					fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
					fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
					fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint2().getPointGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POD2, getRoutingPoint3().getPointGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POL, getRoutingPoint1().getPointGkey());
					fcs.setFieldChange(UnitField.UNIT_SPECIAL_STOW, stow.getPrimaryKey());
					
					// Wraps the field changes with the gate, stage id and RE subtype into the unit
					// bean the task consumes. No BizRequest or crud operation is involved on this
					// path.
					IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1",TranSubTypeEnum.RE);

					// The task is looked up by its bean name and run on the bean within this
					// transaction. Any errors it records are checked through the collector after
					// invoke returns.
					CreateContainerPreadvisedVisit preadviseTask = (CreateContainerPreadvisedVisit) Roastery.getBean(
							"createContainerPreadvisedVisit");
					preadviseTask.execute(preadviseTran);
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		
		// assert response
		assertTrueResponseSuccess(mc);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		SpecialStow specialStow = unit.getUnitSpecialStow();

		assertNotNull("SpecialStow not updated from booking", specialStow);
		endHibernate(); 
	}

	public void testCtrSpecialStowWithBooking() {
		// Special stow set on the booking, not in the field changes. The order item is also
		// attached to the bean directly with setTranEqoItem. A non-null special stow on the unit
		// then has to come from the booking.
		String ctrId = getUniqueUnitId("SECU");
		String bkgNbr = getUniqueId("SEKG", 4);
		String visitId = getUniqueId("SENC", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqboiGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType eqType = EquipType.findOrCreateEquipType("2200");

				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
				
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				
				// find or create The SpecialStow
				SpecialStow stow =  findOrcreateSpecialStow();
				
				Booking bkg = null ;
				try {
					bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
												cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
					// This is the only place the stow is set. The later field changes carry no
					// UNIT_SPECIAL_STOW, unlike the test above.
					bkg.setSpecialStow(stow);
					bkgGkey[0] = bkg.getEqboGkey();
					EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType);
					eqboiGkey[0] = eqoi.getEqboiGkey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		
		// Create the preadvised Transaction based on the criteria given.
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					// The booking and the item are loaded again by key in this transaction. Only
					// their keys were carried over from the setup callback.
					Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
					EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqboiGkey[0]);
					EquipType eqType = EquipType.findOrCreateEquipType("2200");
					
					FieldChanges fcs = new FieldChanges();
					fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
					fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
					fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
					fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
					fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
					fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POD1,bkg.getEqoPod1().getPointGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POD2,bkg.getEqoPod2().getPointGkey());
					fcs.setFieldChange(UnitField.UNIT_RTG_POL,bkg.getEqoPol().getPointGkey());
					
					IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1",TranSubTypeEnum.RE);
					// The item is set on the bean as an entity, while the HTTP-style path in other
					// tests passes it as a key through PREAD_EQO_ITEM.
					preadviseTran.setTranEqoItem(eqoi);

					CreateContainerPreadvisedVisit preadviseTask = (CreateContainerPreadvisedVisit) Roastery.getBean(
							"createContainerPreadvisedVisit");
					preadviseTask.execute(preadviseTran);
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		
		// assert response
		assertTrueResponseSuccess(mc);
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		SpecialStow specialStow = unit.getUnitSpecialStow();

		assertNotNull("SpecialStow not updated from booking", specialStow);
		endHibernate(); 
	}

	public void testUfvDirectMoveViaCfgVesselPreRE() {
		// Vessel RE preadvise with the direct inbound-to-outbound move flag set to TRUE.
		// assertDirectMove then checks the container's unit for the direct move.
		String ctrId = getUniqueUnitId("ITOU");
		String bkgNbr = getUniqueId("ITKG", 4);
		String visitId = getUniqueId("ITSC", 4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bk = null ;
				try {
					bk = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
											cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
					assertNotNull(bk);
					bkGkey[0] = bk.getPrimaryKey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		FieldChanges fcs = getBasicFcsForPreadviseRE(ctrId, bkGkey[0], null, "2200",
				cvGkey[0], false);
		// Added after the builder returns, so the base RE field set stays the same as in the
		// booking-known test.
		fcs.setFieldChange(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		assertDirectMove(ctrId);
	}

	public void testUfvDirectMoveViaCfgRailPreRE() {
		// Rail RE preadvise against a rail order with the direct move flag, checked by the same
		// assertDirectMove helper as the vessel variant.
		String ctrId = getUniqueUnitId("RODU");
		String roNbr = getUniqueId("ROKG", 4);
		String visitId = getUniqueId("ROSC", 4);
		
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] rOrderGkey = new Serializable[1];

		//Before sending the preadvise, create the Container and RailOrder.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				LineOperator line = getMatLineOperator();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE);
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,line.getBzuGkey());
				CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
				cvGkey[0] = cv.getCvGkey();
				RailOrder ro = null ;
				try { 
					ro = RailOrder.findOrCreateRailOrder(roNbr, line, cv, FreightKindEnum.FCL,
							cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), null);
					rOrderGkey[0] = ro.getPrimaryKey();
				}
				catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		// Create the preadvised Transaction based on the criteria given.
		FieldChanges fcs = getBasicFcsForPreadviseRE(ctrId, rOrderGkey[0], null, "2200",
				cvGkey[0], true);
		fcs.setFieldChange(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
		BizResponse response = getSubmitPreadResponseForRail(fcs);
		assertTrueResponseSuccess(response);
		assertDirectMove(ctrId);
	}

	public void testUfvDirectMoveViaCfgVesselPreRI() {
		// The id comes from getUniqueId with length 7 instead of getUniqueUnitId. An RI preadvise
		// with truck mode then sets the direct move flag.
		String ctrId = getUniqueId("RMRU", 7);
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "2200", LocTypeEnum.TRUCK);
		fcs.setFieldChange(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
		
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		assertDirectMove(ctrId);
	}

	public void testReceiveImportForVesselFcyIssue(){
		// Sequence across two yards. A storage empty is preadvised against a receive order at yard
		// 1121. An import is then preadvised through the config gate at yard 1111. Finally a real
		// RI ingate transaction and its truck visit are submitted at yard 1111 against a booking.
		// The container must end with exactly two units.
		String ctrId = getUniqueUnitId("ASIU");
		String eroNbrFcy112 = getUniqueId("ER23389", 2);
		String eqTypId = "4200";
		String visitidfcy111 = getUniqueId("WRT1", 3);
		String bkgnbrFcy111 = getUniqueId("EOBKG", 3);
		
		// Creating ERO in fcy2 and assigning empty to storage
		final Long[] eqoiGkey = new Long[1];
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbrFcy112, line, FreightKindEnum.MTY);
					assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
					
					// A receive order item with quantity 12 of type 4200, from
					// getBasic4200EquipType. Its key is all the storage-empty assignment needs.
					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
					eqoiGkey[0] = eqboi.getEqboiGkey();
					
				}catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
				
			}
		});
		
		//Before preadvising from config gate, the unit is created with the container nbr
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		// Runs under yard 1121's test user context, so the storage-empty preadvise is made at that
		// yard and not at yard 1111.
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		// Preadvise import from config gate
		response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRI(ctrId,"4200", LocTypeEnum.TRUCK));
		assertTrueResponseSuccess(response);
		
		// Receive IMPORT
		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// The base helper returns a booking for this number and visit id. It gets an order
				// item with quantity 10 of type 4200 before the ingate.
				Booking bkg = getBooking(bkgnbrFcy111, visitidfcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();

				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				EquipmentOrderItem.findOrCreateOrderItem(bkg,Long.valueOf(10), eqType);
			}
		});

		final Serializable[] tvdtlsGkey = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = Booking.hydrate(bkgGkey[0]);
				// getDao builds the RI ingate data for the container and booking. The truck visit
				// details key is kept so the visit can be submitted after this transaction ends.
				TransactionAndVisitHolder tvTran = submitTransaction(getDao(ctrId, TranSubTypeEnum.RI, "Ingate", bkg));
				assert tvTran != null : "TransactionAndVisitHolder is null";
				tvdtlsGkey[0] = tvTran.getTv().getCvdGkey();
			}
		});
		assertTrueResponseSuccess(mc);
		// The truck visit is submitted by key in a separate call, after the ingate transaction's
		// callback has finished.
		response = submitTruckVisit(tvdtlsGkey[0]);
		assertTrueResponseSuccess(response);
		assertUnitCount(ctrId, 2);
	}

	public void testConfigPadvExpForAdvisedUnitInOtherFcy() {
		// Storage empty preadvised against a receive order at yard 1121, then an export preadvised
		// at yard 1111 against a booking. A preadvised unit must then be found at each facility,
		// so the first does not block the second.
		String ctrId = getUniqueUnitId("ASIU");
		String eroFcy112 = getUniqueId("ER23389", 2);
		String visitFcy111 = getUniqueId("WRT1", 3);
		String bkgFcy111 = getUniqueId("EOBKG", 3);
		
		// Creating ERO in fcy2 and assigning empty to storage
		final Long[] eqoiGkey = new Long[1];
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroFcy112, line, FreightKindEnum.MTY);
					assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
					
					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
					eqoiGkey[0] = eqboi.getEqboiGkey();
					
				}catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
				
			}
		});
		
		//Before preadvising from config gate, the unit is created with the container nbr
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1121();
		// Confirms that the yard 1121 assignment produced a preadvised unit for facility 112
		// before the yard 1111 preadvise is tried.
		UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(getFcy112(),Container.findContainer(ctrId));
		assertNotNull("Unit not preadvised for facility " + getFcy112().getFcyId(), ufv);
		endHibernate();

		//Configurable gate: Preadvising a unit in other yard through Vessel
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgFcy111, visitFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();

				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				EquipmentOrderItem.findOrCreateOrderItem(bkg,Long.valueOf(10), eqType);
				
				// The outbound visit key is taken from the booking's own vessel visit, so the
				// preadvise's declared outbound visit matches the booking.
				CarrierVisit cv = bkg.getEqoVesselVisit();
				cvGkey[0] = cv.getCvGkey();
			}
		});

		response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRE(ctrId,bkgGkey[0],null,"4200",cvGkey[0],false));
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		ufv = getFndr().findPreadvisedUnit(getFcy111(), Container.findContainer(ctrId));
		assertNotNull("Unit not preadvised for facility " + getFcy111().getFcyId(), ufv);
		endHibernate();
	}
	
	public void testConfigPreadviseBookingQuantityValidation() {
		// Booking item with quantity 1. The first container preadvised against it passes. A
		// yard-born third container is then assigned the same booking and item. Finally a second
		// container preadvised against the item must fail with the quantity-exceeded key, with
		// RejectOrderItemQtyExceededPreadviceIncluded on the stage.
		final String ctrIdOne = getUniqueUnitId("FRQU");
		final String ctrIdTwo = getUniqueUnitId("SCQU");
		final String ctrId3 = getUniqueUnitId("THQU");
		final String bkgNbr1 = getUniqueId("CBQG", 4);
		final String visitId1 = getUniqueId("VFQS", 4);
		final String visitId2 = getUniqueId("VSQS", 4);
		String eqTypeId = "2000";
		final String trkcId = getUniqueId("TRKC",4);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvOneGkey = new Serializable[1];
		final Serializable[] cvTwoGkey = new Serializable[1];
		final Long[] bkgGkey = new Long[1];
		final Serializable[] trkcGkey = new Serializable[1];
		final Long[] eqoiGkey = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Creates all three containers and gives each the line as equipment operator. The
				// line key written on each pass is what the next callback loads the line by.
				for (String ctrId : new String[]{ctrIdOne,ctrIdTwo,ctrId3}) {
					Container ctr = findOrCreateTestCtr(ctrId, "2000");
					assertNotNull(ctr);
					LineOperator line = getMatLineOperator();
					lineGkey[0] = line.getBzuGkey();
					ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);					
				}
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					LineOperator line = (LineOperator) _hibernateApi.load(LineOperator.class,lineGkey[0]);
					// Create CarrierVisit for preadvise
					CarrierVisit cvOne = createTestVesselVisit(visitId1,"MAT");
					cvOneGkey[0] = cvOne.getCvGkey();

					Booking bkg = Booking.findOrCreateBooking(bkgNbr1, line, cvOne, FreightKindEnum.FCL,
										cvOne.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
					assertNotNull(bkg);
					bkgGkey[0] = bkg.getEqboGkey();

					// Quantity 1 is the number the rest of the test depends on: one slot, and one
					// container already uses it by the final submit.
					EquipmentOrderItem eqoi = EquipmentOrderItem .findOrCreateOrderItem(bkg,1L, getEquipType("2000"));
					eqoiGkey[0] = eqoi.getEqboiGkey();

					TruckingCompany trkc = createTruckingCompany(trkcId);
					trkcGkey[0] = trkc.getBzuGkey();
					
					CarrierVisit cvTwo = createTestVesselVisit(visitId2,"MAT");
					cvTwoGkey[0] = cvTwo.getCvGkey();
					
				}catch (BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		//Submit preadvise to the gate (it will link the pre-advised container to the booking)
		FieldChanges reFcs = getBasicFcsForPreadviseRE(ctrIdOne, bkgGkey[0], null, "2000",
				cvOneGkey[0], false);
		reFcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		reFcs.setFieldChange(RoadBizMetafield.PREAD_EQO_ITEM, eqoiGkey[0]);
		// The reject task is already on the stage for the first submit. That submit still passes
		// because the item's single slot is not yet taken.
		includeBusinessTask("RejectOrderItemQtyExceededPreadviceIncluded", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		
		BizResponse response = getSubmitPreadResponseForVessel(reFcs);
		assertTrueResponseSuccess(response);
		
		//Assign the booking to the third container so that quantity will be taken by this unit as well
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Container ctr = Container.findContainer(ctrId3);
					
					// Makes an active yard unit for the third container. The assignment below
					// needs an existing unit visit key to attach the booking to.
					UnitFacilityVisit ufv = getMngr().createYardBornUnit(getFcy111(), ctr, "DB", "ARGO-27592-CONFIG-PREADVISE");
					ufvGkey[0] = ufv.getUfvGkey();
					
					//update unit category so that assign booking will succeed
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateLineOperator(ctr.getEquipmentOperator());
				}catch (BizViolation inBv) {
					failOnException("",inBv);
				}
			}
		});
		
		// Assigns the booking and the same order item to the third container's unit by visit key.
		// It must succeed before the final preadvise is tried.
		BizResponse assignResponse = assignExportBookingByUfvs(ufvGkey, bkgGkey[0], Boolean.TRUE, eqoiGkey[0]);
		assertTrueResponseSuccess(assignResponse);
		
		//Now preadvise the second container against the same booking item
		reFcs = getBasicFcsForPreadviseRE(ctrIdTwo, bkgGkey[0], null, "2000",
				cvTwoGkey[0], false);
		reFcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		reFcs.setFieldChange(RoadBizMetafield.PREAD_EQO_ITEM, eqoiGkey[0]);
		includeBusinessTask("RejectOrderItemQtyExceededPreadviceIncluded", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		// With the quantity reject task included, this submit for the second container is
		// expected to be refused, as the item's quantity is already taken.
		response = getSubmitPreadResponseForVessel(reFcs);
		assertResponseFailed(response, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED_PREADVICE_INCLUDED);
	}
	public void testCreateContainerPreadvisedVisitWithUfvFlexFields() {
		// Sends ten UFV flex strings and four flex dates in one preadvise, with
		// ApplyFlexFieldsToUnit added to the stage. It then checks every value on the reloaded
		// unit visit.
		String ctrId = getUniqueUnitId("MOCU");
		String bkgNbr = getUniqueId("BCM", 5);
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("PACV","MAT");
				cvGkey[0] = cv.getCvGkey();
				TruckingCompany trkc = createTruckingCompany("CtrTrkc");
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});

		startHibernateAtYard1111(); // required for finder later.
		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		startHibernateAtYard1111(); // required for finder later.
		
		Date date = ArgoUtils.timeNow();
		// Dates are compared as second-precision strings with no zone, so sub-second differences
		// from storage do not count: 12:00:00.750 and 12:00:00.000 both format to the same
		// 12:00:00 text.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		EquipType eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
		
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR1, "S1");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR2, "S2");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR3, "S3");
		fcs.setFieldChange(UnitField.UNIT_SEAL_NBR4, "S4");

		fcs.setFieldChange(UnitField.UNIT_RTG_POL, getRoutingPoint1().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint2().getPointGkey());
		fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
		
		
		fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);
		
		// Set the UFV flex field's values in single preadvise action
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING01, "UFVFLEX01");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING02, "UFVFLEX02");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING03, "UFVFLEX03");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING04, "UFVFLEX04");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING05, "UFVFLEX05");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING06, "UFVFLEX06");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING07, "UFVFLEX07");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING08, "UFVFLEX08");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING09, "UFVFLEX09");
		fcs.setFieldChange(UnitField.UFV_FLEX_STRING10, "UFVFLEX10");
		
		// All four flex dates get the same timestamp, so each later assertion compares against one
		// formatted value.
		fcs.setFieldChange(UnitField.UFV_FLEX_DATE01, date);
		fcs.setFieldChange(UnitField.UFV_FLEX_DATE02, date);
		fcs.setFieldChange(UnitField.UFV_FLEX_DATE03, date);
		fcs.setFieldChange(UnitField.UFV_FLEX_DATE04, date);
		
		
		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		endHibernate();

		//Include the ApplyFlexFieldsToUnit task in this preadvise
		includeBusinessTask("ApplyFlexFieldsToUnit", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		
		//Ensure if the UFV flex field's values are applied to UFV
		assertEquals("UFV Flex String1 should be ", "UFVFLEX01", ufv.getUfvFlexString01());
		assertEquals("UFV Flex String2 should be ", "UFVFLEX02", ufv.getUfvFlexString02());
		assertEquals("UFV Flex String3 should be ", "UFVFLEX03", ufv.getUfvFlexString03());
		assertEquals("UFV Flex String4 should be ", "UFVFLEX04", ufv.getUfvFlexString04());
		assertEquals("UFV Flex String5 should be ", "UFVFLEX05", ufv.getUfvFlexString05());
		assertEquals("UFV Flex String6 should be ", "UFVFLEX06", ufv.getUfvFlexString06());
		assertEquals("UFV Flex String7 should be ", "UFVFLEX07", ufv.getUfvFlexString07());
		assertEquals("UFV Flex String8 should be ", "UFVFLEX08", ufv.getUfvFlexString08());
		assertEquals("UFV Flex String9 should be ", "UFVFLEX09", ufv.getUfvFlexString09());
		assertEquals("UFV Flex String10 should be ", "UFVFLEX10", ufv.getUfvFlexString10());
		assertEquals("UFV Flex Date01 should be ", formatter.format(date), formatter.format(ufv.getUfvFlexDate01()));
		assertEquals("UFV Flex Date02 should be ", formatter.format(date), formatter.format(ufv.getUfvFlexDate02()));
		assertEquals("UFV Flex Date03 should be ", formatter.format(date), formatter.format(ufv.getUfvFlexDate03()));
		assertEquals("UFV Flex Date04 should be ", formatter.format(date), formatter.format(ufv.getUfvFlexDate04()));
				
		endHibernate(); 
	}

	public void testImportActiveVsCfgVesselPreRI() {
		// An active import unit is inbound on a vessel visit. An RI preadvise through the config
		// gate with truck mode must change that same unit's inbound carrier mode from VESSEL to
		// TRUCK. The same visit key is checked before and after the submit.
		String ctrId = getUniqueUnitId("IAGU");
		String vvIbId = getUniqueId("IBC", 3);
		Serializable activeUfvGkey = null;
		startHibernateAtYard1111();
		try {
			CarrierVisit ibVesselVisit = createTestVesselVisit(vvIbId, "POPEYE");
			CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(getFcy111(), "J123");
			// The unit is made in transit state S20_INBOUND with the new vessel visit and a new
			// active truck visit J123, then set to category IMPORT.
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, ibVesselVisit, truckVisit, "");
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
			activeUfvGkey = ufv.getUfvGkey();
		} catch(BizViolation inBizViolation) {
			failOnException("",inBizViolation);
		} finally {
			// The session is closed in finally, so the test still leaves no session open when
			// makeUfv throws and failOnException runs.
			endHibernate();
		}
		// Checks the starting mode first, so the later TRUCK check shows a change and not a value
		// that was always there.
		assertUnitIbCarrierMode(activeUfvGkey, LocTypeEnum.VESSEL);
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "2200", LocTypeEnum.TRUCK);
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		assertUnitIbCarrierMode(activeUfvGkey, LocTypeEnum.TRUCK);
	}
	
	public void testCfgVesselPreadviseImportVsERO() {
		// Import preadvise first, then a storage-empty assignment against a receive order for the
		// same container. The container must end with two units rather than one merged unit.
		String ctrId = getUniqueUnitId("PIEU");
		String eroNbr = getUniqueId("31272", 3);
		
		// preadvise import
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"4200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "4200", LocTypeEnum.TRUCK);
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		// The declared inbound visit's carrier mode must be TRUCK, the mode passed to the RI
		// builder.
		assertTrue(LocTypeEnum.TRUCK.equals(unit.getUnitDeclaredIbCv().getCvCarrierMode()));
		endHibernate();
		
		// preadvise storage empty via ERO
		final Long[] eqoiGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
					assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
					
					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
					eqoiGkey[0] = eqboi.getEqboiGkey();
					
				} catch (BizViolation inBizViolation) {
					failOnException("unable to create ERO", inBizViolation);
				}
				
			}
		});
		
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		// now assert there are two unit created instead of 1
		startHibernateAtCpx11();

		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
	    .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));

		List<Unit> units = _hibernateApi.findEntitiesByDomainQuery(dq);
		// The null check stops a null list from throwing before size is read. Only a count of
		// exactly two passes.
		assertTrue(units != null && !units.isEmpty() && units.size() == 2);
		
		endHibernate();
		
	}
	
	public void testCfgVesselPreadviseImportVsIDO() {
		// Import preadvise, then an import delivery order whose inbound vessel visit differs from
		// the unit's. The first assignment must fail with the inbound-visit mismatch key. After
		// the unit's declared inbound visit is set to the order's visit, the second assignment
		// succeeds and a UNIT_RESERVE event must be recorded.
		String ctrId = getUniqueUnitId("PIEU");
		String vvIbId = getUniqueId("PIE", 5);
		String idoId = getUniqueId("31272", 5);
		
		// preadvise import
		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"4200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "4200", LocTypeEnum.TRUCK);
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		Serializable unitGkey = unit.getUnitGkey();
		endHibernate();
		
		// assign IDO
		startHibernateAtYard1111();
		ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getMatLineOperator(), idoId);
		Serializable idoGkey = ido.getIdoGkey();
		CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvIbId);
		Long vvGkey = vv.getCvGkey();
		// The order's inbound visit is set by key through setFieldValue. This is the value the
		// unit's inbound visit fails to match on the first assignment.
		ido.setFieldValue(InventoryField.IDO_IB_CV, vvGkey);
		Serializable eqTypeGkey = EquipType.findOrCreateEquipType("4200").getEqtypGkey();
		endHibernate();
		response = assignImportDeliveryOrder(ctrId, idoGkey, null, eqTypeGkey);
		assertResponseFailed(response, InventoryPropertyKeys.IDO_UNIT_IBCV_MISMATCH);

		// now fix the unit's ibcv
		startHibernateAtYard1111();
		// The unit and the visit are rehydrated by key because the session that loaded them has
		// closed.
		unit = Unit.hydrate(unitGkey);
		vv = CarrierVisit.loadByGkey(vvGkey);
		unit.updateDeclaredIbCv(vv);
		endHibernate();
		
		response = assignImportDeliveryOrder(ctrId, idoGkey, null, eqTypeGkey);
		assertTrueResponseSuccess(response);
		
		//now verify that reserve event is created
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		// The event type is looked up through getEvnttyp and checked against the rehydrated unit
		// in this session.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(getEvnttyp(EventEnum.UNIT_RESERVE), unit));
		endHibernate();
	}

	public void testEroVsConfigGatePreadvise() {
		// Storage empty first and import preadvise second, the reverse of the earlier test. Two
		// units must still exist afterwards. The container is never created explicitly in this
		// test; the assignment receives only its id.
		String ctrId = ArgoTestUtil.getUniqueId("ERCU", 7);
		String eroNbr = ArgoTestUtil.getUniqueId("ERCG7", 4);

		// preadvise storage empty via ERO
		final Long[] eqoiGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, line, FreightKindEnum.MTY);
					assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);

					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
					eqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("unable to create ERO", inBizViolation);
				}
			}
		});
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);

		// now preadvise import
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "4200", LocTypeEnum.TRUCK);
		BizResponse configResponse = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(configResponse);

		// now assert there are two unit created instead of 1
		assertUnitCount(ctrId, 2);
	}

	public void testIdoVsEroVsCongigPreadvise() {
		// An import delivery order and a receive order each give the container a unit, both with
		// no load port. An RI preadvise with load port SIN must then set that port on the delivery
		// order unit only, and create no third unit.
		String ctrId = getUniqueUnitId("PIEU");
		String idoId = getUniqueId("31272", 5);
		String eroNbr = ArgoTestUtil.getUniqueId("IERG7", 4);

		startHibernateAtYard1111();
		Container ctr = createContainer(ctrId,"4200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();

		// assign IDO
		BizResponse response = assignImportDeliveryOrder(ctrId, idoId, "4200");
		assertTrueResponseSuccess(response);
		// assign ERO
		response = assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), eroNbr, ctrId, "4200");
		assertTrueResponseSuccess(response);
		assertUnitCount(ctrId, 2);

		// assert both pol_id's are null
		startHibernateAtYard1111();
		Unit idoUnit = findIdoUnit(ctrId);
		Unit eroUnit = findEroUnit(ctrId);
		assertNull("POL = " + idoUnit.getUnitRouting().getRtgPOL(), idoUnit.getUnitRouting().getRtgPOL());
		assertNull("POL = " + eroUnit.getUnitRouting().getRtgPOL(), eroUnit.getUnitRouting().getRtgPOL());
		// The SIN routing point is fetched while the session is open. Only its key is used once
		// the session closes.
		RoutingPoint rp = getRoutingPoint("SIN");
		endHibernate();

		// now preadvise import
		FieldChanges fcs = getBasicFcsForPreadviseRI(ctrId, "4200", LocTypeEnum.TRUCK);
		fcs.setFieldChange(UnitField.UNIT_RTG_POL, rp.getPointGkey());
		BizResponse configResponse = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(configResponse);

		//still only two units
		assertUnitCount(ctrId, 2);
		
		// assert only the ido unit's pol got set
		startHibernateAtYard1111();
		// Both units are rehydrated by key, because the entities found earlier belong to a session
		// that has since closed.
		idoUnit = Unit.hydrate(idoUnit.getUnitGkey());
		eroUnit = Unit.hydrate(eroUnit.getUnitGkey());
		assertNull("POL = " + eroUnit.getUnitRouting().getRtgPOL(), eroUnit.getUnitRouting().getRtgPOL());
		assertEquals(rp, idoUnit.getUnitRouting().getRtgPOL());
		endHibernate();
	}

	public void testDoesActiveReceivedUnitExist() {
		// Calls the order manager's active-received-unit check directly for a container with an
		// active storage unit in the yard. The two-argument form and the STORAGE form must throw
		// the no-preadvise-possible violation. The IMPORT and EXPORT forms must return normally.
		// Each call runs in its own session, closed in finally.
		final String ctrId = getUniqueUnitId("AIEU");

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});

		// storage
		startHibernateAtYard1111();
		try {
			// fail() runs only if nothing was thrown. When the call does throw, the catch checks
			// that the violation carries the expected key.
			_eqoMgr.doesActiveReceivedUnitExist(Container.findContainer(ctrId), getFcy111());
			fail("The equipment " + ctrId + " is already in facility " + getFcy111().getFcyId() + 
					". Preadvise for this equipment is not possible");
		} catch(BizViolation inBizViolation) {
			assertException(inBizViolation, OrdersPropertyKeys.ERRKEY__EQUIPMENT_IN_FACILITY_NO_PREADVISE_POSSIBLE);
		} finally {
			endHibernate();
		}

		// storage
		startHibernateAtYard1111();
		try {
			_eqoMgr.doesActiveReceivedUnitExist(Container.findContainer(ctrId), getFcy111(),
					UnitCategoryEnum.STORAGE);
			fail("The equipment " + ctrId + " is already in facility " + getFcy111().getFcyId() + 
					". Preadvise for this equipment is not possible");
		} catch(BizViolation inBizViolation) {
			assertException(inBizViolation, OrdersPropertyKeys.ERRKEY__EQUIPMENT_IN_FACILITY_NO_PREADVISE_POSSIBLE);
		} finally {
			endHibernate();
		}

		// import
		startHibernateAtYard1111();
		try {
			_eqoMgr.doesActiveReceivedUnitExist(Container.findContainer(ctrId), getFcy111(),
					UnitCategoryEnum.IMPORT);
		} catch(BizViolation inBizViolation) {
			failOnException("",inBizViolation);
		} finally {
			endHibernate();
		}

		// export
		startHibernateAtYard1111();
		try {
			_eqoMgr.doesActiveReceivedUnitExist(Container.findContainer(ctrId), getFcy111(),
					UnitCategoryEnum.EXPORT);
		} catch(BizViolation inBizViolation) {
			failOnException("",inBizViolation);
			return;
		} finally {
			endHibernate();
		}
	}
	
	public void testCfgPadvExportVsExistingActiveStorage() {
		// Export preadvise while an active storage empty of the same container sits in the yard.
		// It must create a separate export unit with no discharge port. A second identical
		// preadvise with POD1 set to LAX must then update that export unit. The container ends
		// with two units.
		String ctrId = getUniqueUnitId("AIEU");
		String visitId = getUniqueId("ITSC", 4);
		
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(ctrId, "4200");
		assert(ctr != null);
		Serializable gkey = LineOperator.findOrCreateLineOperator("MAT").getBzuGkey();
		ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,gkey);
		endHibernate();
		
		final Serializable[] cvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatLineOperator());
					unit.updateFreightKind(FreightKindEnum.MTY);
					
					CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
					cvGkey[0] = cv.getCvGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});

		FieldChanges fcs = getMinimumFcsForPreadviseRE(ctrId,"4200", cvGkey[0]);
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		//now preadvise export and assert that the unit is created with null pod
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		// The category filter picks out the export unit, so the active storage unit is not
		// returned here.
		UnitFacilityVisit expUfv = getFndr().findPreadvisedUnit(getFcy111(), Container.findContainer(ctrId), UnitCategoryEnum.EXPORT);
		assertNotNull(expUfv);
		Unit expUnit = expUfv.getUfvUnit();
		assertNull(expUnit.getUnitRouting().getRtgPOD1());
		RoutingPoint lax = getRoutingPoint("LAX");
		endHibernate();
		
		//again preadvise using the same info, this time with pod set to LAX
		fcs.setFieldChange(UnitField.UNIT_RTG_POD1, lax.getPointGkey());
		response = getSubmitPreadResponseForVessel(fcs);
		
		//now assert that the export unit's pod is now set to LAX
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		// Rehydrated by the key found after the first submit, so the assertion checks that the
		// same unit was updated, not that some unit has LAX.
		expUnit = Unit.hydrate(expUnit.getUnitGkey());
		RoutingPoint expUnitPod = expUnit.getUnitRouting().getRtgPOD1();
		assertEquals("pod mismatch for unit " + expUnit + " with " + expUnitPod, lax, expUnitPod);
		endHibernate();
		//finally assert that only two units are created.
		assertUnitCount(ctrId, 2);
	}
	
	public void testCfgPadvRejectContainerNotFound() {
		// With RejectContainerNotFound on the stage, an export preadvise for an id with no
		// container must fail with the not-found key and leave no container behind.
		String ctrId = getUniqueUnitId("FRQU");
		String visitId = getUniqueId("VFQS", 4);
		
		final Serializable[] cvOneGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				CarrierVisit cvOne = createTestVesselVisit(visitId,"MAT");
				cvOneGkey[0] = cvOne.getCvGkey();
			}
		});
		FieldChanges reFcs = getMinimumFcsForPreadviseRE(ctrId, "2200", cvOneGkey[0]);
		
		includeBusinessTask("RejectContainerNotFound", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		BizResponse response = getSubmitPreadResponseForVessel(reFcs);
		assertResponseFailed(response, RoadPropertyKeys.GATE__CTR_NOT_FOUND);
		
		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrId);
		assertNull("The container is created and the pre-advise is created", ctr);
		endHibernate();
	}
	
	public void testCfgPadvCreateNewContainer() {
		// Same input as the previous test, but with CreateNewContainer added to the stage as well
		// as RejectContainerNotFound. The submit must now succeed, the container must exist, and
		// an export unit must be preadvised for it.
		String ctrId = getUniqueUnitId("FRQU");
		String visitId = getUniqueId("VFQS", 4);
		
		final Serializable[] cvOneGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				CarrierVisit cvOne = createTestVesselVisit(visitId,"MAT");
				cvOneGkey[0] = cvOne.getCvGkey();
			}
		});
		FieldChanges reFcs = getMinimumFcsForPreadviseRE(ctrId, "2200", cvOneGkey[0]);
		
		includeBusinessTask("CreateNewContainer", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		includeBusinessTask("RejectContainerNotFound", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		BizResponse response = getSubmitPreadResponseForVessel(reFcs);
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrId);
		assertNotNull("The container is not created even though CreateNewContainer task is added", ctr);
		UnitFacilityVisit expUfv = getFndr().findPreadvisedUnit(getFcy111(), ctr, UnitCategoryEnum.EXPORT);
		assertNotNull("Unit not preadvised " , expUfv);
		endHibernate();

	}
	
	public void testInstanceSecurityForConfigGatePreadvise() {
		// A new user in a business group that holds the booking's agent, with only the export
		// preadvise privilege, must be able to preadvise against that booking.
		final String ctrId = getUniqueUnitId("RESU");
		final String agentId = getUniqueId("AONE", 2);
		final String roleId = getUniqueId("ROLE",5);
		final String userId = ArgoTestUtil.getUniqueId("TUS", 5);
		final String bkgNbr = getUniqueId("BKG",3);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// creating agent
				ScopedBizUnit agent = findOrCreateTestScopedBizUnit(agentId,BizRoleEnum.AGENT);
				assert(agent!=null);
				agentGkey[0] = agent.getBzuGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("KNSV","MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bkg = getBooking(bkgNbr,cv);
				// Set the agent to Booking.
				bkg.setFieldValue(OrdersField.EQO_AGENT, agentGkey[0]);
				_hibernateApi.save(line);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getPrimaryKey();
				
				EquipmentOrderItem.findOrCreateOrderItem(bkg,99L, eqType);

				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
			}
		});

		startHibernateAtYard1111(); // required for finder later.

		EquipType eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		endHibernate();

		final Serializable[] bizGroupGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				ScopedBizUnit agent = ScopedBizUnit.loadByPrimaryKey(agentGkey[0]);
				// Looks up a unit with the same id and role as the agent. Both addBizUnit calls
				// then put agent-role units with that id into the group.
				ScopedBizUnit shipper = ScopedBizUnit.findOrCreateScopedBizUnit(agentId, BizRoleEnum.AGENT);
				assert(shipper != null);				
				BizGroup bizgrp = BizGroup.findOrCreate("GroupAS", "GroupASName");
				bizgrp.addBizUnit(agent);
				bizgrp.addBizUnit(shipper);
				bizGroupGkey[0] = bizgrp.getBizgrpGkey();
			}
		});
		
		// creating the new user and its role.
		Serializable userGkey = createUser(userId,null,bizGroupGkey[0]); // Create user with biz group gkey
		IPrivilege[] preadvisePrivileges = new IPrivilege[]{
				ArgoPrivs.PREADVISE_EXPORT	,
		};
		Serializable roleGkey = createRole(roleId,preadvisePrivileges);
		assignUserToRole(userGkey, roleGkey);
		//creating UserContext for NEW user.
		UserContext uc = getAuthenticatedUserContext(userId, userId,getTestUserContextAtYrd1111().getScopeCoordinate());

		BizRequest request = new BizRequest(uc);
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
	}
	
	public void testCreateContainerPreadvisedVisitWithAgent() {
		// Preadvise with UNIT_AGENT1 set to the agent BONE on a booking-backed RE transaction.
		// Only the existence of the resulting visit is asserted.
		String ctrId = getUniqueUnitId("MNCU");
		String bkgNbr = getUniqueId("MNKG", 4);
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];
		//Before sending the preadvise, create the Container and Booking.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				//Added agent for preadvise visit.
				Agent agent = Agent.findOrCreateAgent("BONE");
				agentGkey[0] = agent.getBzuGkey();
				
				CarrierVisit cv = createTestVesselVisit("MNCV","MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bkg = getBooking(bkgNbr,cv);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getPrimaryKey();
				
				EquipmentOrderItem.findOrCreateOrderItem(bkg,99L, eqType);

				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
			}
		});
		startHibernateAtYard1111(); // required for finder later.
		EquipType eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		//Added agent to preadvise fieldchange.
		fcs.setFieldChange(UnitField.UNIT_AGENT1, agentGkey[0]);

		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs,null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		endHibernate();
	}
	
	public void testInstanceSecurityForAgent1() {
		// Like the agent group test, but the user is created without a business group and the
		// booking has no agent set. The transaction itself carries agent1, and the submit must
		// still succeed.
		final String ctrId = getUniqueUnitId("RESU");
		final String agentId = getUniqueId("KONE", 2);
		final String roleId = getUniqueId("KOLE",5);
		final String userId = ArgoTestUtil.getUniqueId("TUS", 5);
		final String bkgNbr = getUniqueId("BKG",3);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// creating agent
				ScopedBizUnit agent = findOrCreateTestScopedBizUnit(agentId,BizRoleEnum.AGENT);
				assert(agent!=null);
				agentGkey[0] = agent.getBzuGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				LineOperator line = getMatLineOperator();
				lineGkey[0] = line.getBzuGkey();
				line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
				CarrierVisit cv = createTestVesselVisit("JKVT","MAT");
				cvGkey[0] = cv.getCvGkey();
				Booking bkg = getBooking(bkgNbr,cv);
				_hibernateApi.save(line);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getPrimaryKey();
				
				EquipmentOrderItem.findOrCreateOrderItem(bkg,99L, eqType);

				Container ctr = createContainer(ctrId,"2200");
				assertNotNull("creation of Container "+ctrId+" failed!", ctr);
			}
		});

		startHibernateAtYard1111(); // required for finder later.

		EquipType eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		//Added agent for preadvise transaction
		fcs.setFieldChange(UnitField.UNIT_AGENT1, agentGkey[0]);
		endHibernate();

		// creating the new user and its role.
		Serializable userGkey = createUser(userId,null); // Create new user
		IPrivilege[] preadvisePrivileges = new IPrivilege[]{
				ArgoPrivs.PREADVISE_EXPORT	,
		};
		Serializable roleGkey = createRole(roleId,preadvisePrivileges);
		assignUserToRole(userGkey, roleGkey);
		//creating UserContext for the new user
		UserContext uc = getAuthenticatedUserContext(userId, userId,getTestUserContextAtYrd1111().getScopeCoordinate());

		BizRequest request = new BizRequest(uc);
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
	}
	
	public void testRejectPreadvisedStorageUnitInYard() {
		// An active storage unit is in the yard. An RM preadvise for the same container must fail
		// with the already-active key.
		final String ctrId = getUniqueUnitId("EMRU");
		final Serializable[] activeUfvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					Container ctr = createContainer(ctrId,"4200");
					assertNotNull("creation of Container "+ctrId+" failed!", ctr);
					
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					activeUfvGkey[0] = ufv.getUfvGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});
		
		//Now try to preadvise against this storage unit, an exception should be raised
		BizResponse response = getSubmitPreadResponseForVessel(getBasicFcsForPreadviseRM(ctrId, "4200"));
		assertResponseFailed(response, InventoryPropertyKeys.UNITS__NO_ADVISE_ALREADY_ACTIVE);

	}

	public void testPreadvisedStorageUnitInYardWithDiffOb() {
		// An active storage empty sits on a first outbound visit. An RM preadvise with the second
		// visit's id and a receive order must create a separate preadvised storage unit, whose key
		// must differ from the active one.
		final String ctrId = getUniqueUnitId("METU");
		final String visitId1 = getUniqueId("MTU", 3);
		final String visitId2 = getUniqueId("MTU", 4);
		final String eroNbr = getUniqueId("ERV",4);
		final Serializable[] activeUfvGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];

		//create one storage unit with different OB
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatLineOperator());
					unit.updateFreightKind(FreightKindEnum.MTY);
					
					activeUfvGkey[0] = ufv.getUfvGkey();
					CarrierVisit cv1 = createTestVesselVisit(visitId1,"MAT");
					// The active unit's outbound visit is set and saved explicitly. That visit is
					// what separates it from the preadvise that follows.
					ufv.setUfvObCv(cv1);
					_hibernateApi.save(ufv);
					
					CarrierVisit cv2 = createTestVesselVisit(visitId2,"MAT");
					cvGkey[0] = cv2.getCvGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});
		
		//Now preadvise ctr with same ctrId and different OB, a new preadvised unit should be created
		BizResponse response = getSubmitPreadResponseForVessel(getTotalFcsForPreadviseRM(getBasicFcsForPreadviseRM(ctrId, "2200"),visitId2,eroNbr,LocTypeEnum.TRUCK));
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		UnitFacilityVisit storageUfv = getFndr().findPreadvisedUnit(getFcy111(), Container.findContainer(ctrId), UnitCategoryEnum.STORAGE);
		assertNotNull(storageUfv);
		assertUnitNotSame(activeUfvGkey[0], storageUfv.getUfvGkey());
		endHibernate();
	}

	
	public void testRejectPreadvisedExportUnitInYard() {
		// An active export unit is in the yard. An export preadvise for a vessel visit must be
		// rejected with the already-active key.
		final String ctrId = getUniqueUnitId("EXRU");
		String visitId = getUniqueId("EVV", 4);
		
		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(ctrId, "4200");
		assert(ctr != null);
		Serializable gkey = LineOperator.findOrCreateLineOperator("MAT").getBzuGkey();
		ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,gkey);
		endHibernate();
		
		final Serializable[] cvGkey = new Serializable[1];
		//create one export unit in the yard
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatLineOperator());
					unit.updateFreightKind(FreightKindEnum.FCL);
					
					CarrierVisit cv = createTestVesselVisit(visitId,"MAT");
					cvGkey[0] = cv.getCvGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});
		
		//Now try to preadvise against this Export unit,  an exception should be raised
		
		FieldChanges fcs = getMinimumFcsForPreadviseRE(ctrId,"4200", cvGkey[0]);
		
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertResponseFailed(response, InventoryPropertyKeys.UNITS__NO_ADVISE_ALREADY_ACTIVE);
	}
	
	public void testPreadvisedExportUnitInYardWithDiffOb() {
		// An active export unit is outbound on a first vessel visit. A preadvise against a second
		// visit must create a new export unit with a different key.
		final String ctrId = getUniqueUnitId("EXYU");
		final String visitId1 = getUniqueId("EYVV", 3);
		final String visitId2 = getUniqueId("EYVV", 4);
		final Serializable[] activeUfvGkey = new Serializable[1];

		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(ctrId, "4200");
		assert(ctr != null);
		Serializable gkey = LineOperator.findOrCreateLineOperator("MAT").getBzuGkey();
		ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,gkey);
		endHibernate();		

		final Serializable[] cvGkey = new Serializable[1];
		//create one active unit with different OB
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					CarrierVisit obCv = createTestVesselVisit(visitId1,"MAT"); 
					// The active unit comes in on the complex's generic truck visit and goes out
					// on the first vessel visit, with 1234 as the last argument to makeUfv.
					CarrierVisit cv = CarrierVisit.getGenericTruckVisit(obCv.getCvComplex());
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, cv, obCv, "1234");
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatLineOperator());
					unit.updateFreightKind(FreightKindEnum.FCL);
					activeUfvGkey[0] = ufv.getUfvGkey();
					
					CarrierVisit cv2 = createTestVesselVisit(visitId2,"MAT");
					cvGkey[0] = cv2.getCvGkey();
				} catch(BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
				
			}
		});

		//Now preadvise export unit with same ctrId and different OB, a new export unit should be preadvised
		FieldChanges fcs = getMinimumFcsForPreadviseRE(ctrId,"4200", cvGkey[0]);
		
		BizResponse response = getSubmitPreadResponseForVessel(fcs);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		UnitFacilityVisit expUfv = getFndr().findPreadvisedUnit(getFcy111(), Container.findContainer(ctrId), UnitCategoryEnum.EXPORT);
		assertNotNull(expUfv);
		assertUnitNotSame(activeUfvGkey[0], expUfv.getUfvGkey());
		endHibernate();

	}
	
	public void testPreadviseUnitWithConfigurableGate() {
		// A user whose business group contains the booking's line, not an agent, with only the
		// export preadvise privilege, must be able to preadvise. Sessions here are opened and
		// closed with explicit start and end calls instead of callbacks.
		final String ctrId = getUniqueUnitId("AXXU");
		String agentId = getUniqueId("AGT", 2);
		final String roleId = getUniqueId("ROLE",5);
		final String userId = ArgoTestUtil.getUniqueId("USER", 5);
		final String bkgNbr = getUniqueId("BKG",3);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];
		
		LineOperator line = null;
		
		startHibernateAtYard1111();

		// creating agent
		ScopedBizUnit agent = findOrCreateTestScopedBizUnit(agentId,BizRoleEnum.AGENT);
		assert(agent!=null);
		agentGkey[0] = agent.getBzuGkey();
		
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		assert(eqType!=null);
		
		line = getMatLineOperator();
		lineGkey[0] = line.getBzuGkey();
		
		line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
		CarrierVisit cv = createTestVesselVisit("ARGO66471","MAT");
		cvGkey[0] = cv.getCvGkey();
		Booking bkg = getBooking(bkgNbr,cv);
		
		_hibernateApi.save(line);
		assertNotNull(bkg);
		bkgGkey[0] = bkg.getPrimaryKey();
		
		EquipmentOrderItem.findOrCreateOrderItem(bkg,99L, eqType);

		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		
		startHibernateAtYard1111(); 
		
		eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		
		endHibernate(); 

		startHibernateAtYard1111();
		
		final Serializable[] bizGroupGkey = new Serializable[1];
		
		BizGroup bizgrp = BizGroup.findOrCreate("bsgroup1", "bsgroup1");
		// Adds the line found in the first session to the group, and the group's key is what the
		// new user is created with.
		bizgrp.addBizUnit(line);
		bizGroupGkey[0] = bizgrp.getBizgrpGkey();

		endHibernate();
		
		// creating the new user and its role.
		Serializable userGkey = createUser(userId,null,bizGroupGkey[0]); // Create user with biz group gkey
		IPrivilege[] preadvisePrivils = new IPrivilege[]{
				ArgoPrivs.PREADVISE_EXPORT,
		};
		Serializable roleGkey = createRole(roleId,preadvisePrivils);
		assignUserToRole(userGkey, roleGkey);
		//creating UserContext for the new user
		UserContext uc = getAuthenticatedUserContext(userId, userId,getTestUserContextAtYrd1111().getScopeCoordinate());

		BizRequest request = new BizRequest(uc);
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
	}
	
	public void testPreadviseUnitWithAgentDetails() {
		// Two agents are set as UNIT_AGENT1 and UNIT_AGENT2, with no booking. The unit's agents
		// must match by id in that order.
		final String ctrId = getUniqueUnitId("AXXU");
		final String agentIdOne = getUniqueId("AGO", 5);
		final String agentIdTwo = getUniqueId("AGT", 5);
		final String cvId = getUniqueId("CV", 5);
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] agentOneGkey = new Serializable[1];
		final Serializable[] agentTwoGkey = new Serializable[1];
		
		LineOperator line = null;
		
		startHibernateAtYard1111();

		// creating agent
		ScopedBizUnit agentOne = findOrCreateTestScopedBizUnit(agentIdOne,BizRoleEnum.AGENT);
		assertNotNull(agentOne);
		agentOneGkey[0] = agentOne.getBzuGkey();
		
		ScopedBizUnit agentTwo = findOrCreateTestScopedBizUnit(agentIdTwo,BizRoleEnum.AGENT);
		assertNotNull(agentTwo);
		agentTwoGkey[0] = agentTwo.getBzuGkey();
		
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		assertNotNull(eqType);
		
		line = getMatLineOperator();
		lineGkey[0] = line.getBzuGkey();
		
		line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
		CarrierVisit cv = createTestVesselVisit(cvId,"MAT");
		cvGkey[0] = cv.getCvGkey();

		Container ctr = createContainer(ctrId,"2200");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		
		startHibernateAtYard1111(); 
		
		eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_AGENT1,agentOneGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_AGENT2,agentTwoGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		
		// The unit is reloaded by container id, and its agent business units are compared through
		// their ids.
		Unit unit = reloadUnitById(ctrId);
		assertEquals(agentIdOne, unit.getUnitAgent1().getBzuId());
		assertEquals(agentIdTwo, unit.getUnitAgent2().getBzuId());
		
		endHibernate();
	}
	
	public void testPreadviseUnitWithDiffEqType() {
		// The booking item is type 2200 and the container is type 2000, while the unit's equipment
		// type field says 2200. CreateNewContainer is on the stage, and the equipment type
		// mismatch reject is on the PREADVVES stage type. The submit succeeds, and the unit's
		// primary equipment must then have type 2200.
		final String ctrId = getUniqueUnitId("LGKU");
		final String cvId = getUniqueId("LGCV", 5);
		final String bkgNbr = "LGKBKG";
		
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqoiGkey = new Serializable[1];
		
	    final String eqType2000Str = "2000";
		
		LineOperator line = null;
		
		startHibernateAtYard1111();
		
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		assertNotNull(eqType);
		
		// Makes sure type 2000 exists before the container is created with it.
		EquipType.findOrCreateEquipType(eqType2000Str);
		assertNotNull(eqType);
		line = getMatLineOperator();
		lineGkey[0] = line.getBzuGkey();
		
		line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);
		CarrierVisit cv = createTestVesselVisit(cvId,"MAT");
		cvGkey[0] = cv.getCvGkey();
		Booking bkg = getBooking(bkgNbr,cv);
		assertNotNull(bkg);
		bkgGkey[0] = bkg.getPrimaryKey();

		// Creating equipment order item of 2200 type for specified qty.
		EquipmentOrderItem eqoi = EquipmentOrderItem .findOrCreateOrderItem(bkg,99L, eqType);
		eqoiGkey[0] = eqoi.getEqboiGkey();

		Container ctr = createContainer(ctrId,"2000");
		assertNotNull("creation of Container "+ctrId+" failed!", ctr);
		endHibernate();
		
		startHibernateAtYard1111(); 
		
		eqType = EquipType.findEquipType("2200");
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR,lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV,cvGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

		fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		fcs.setFieldChange(RoadBizMetafield.PREAD_EQO_ITEM, eqoiGkey[0]);
				
		endHibernate();
		
		includeBusinessTask("CreateNewContainer", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE);
		// Unlike includeBusinessTask, this helper also takes the stage type PREADVVES along with
		// the gate, stage id and subtype.
		includePreAdviseBusinessTask(
                "RejectOrderItemEqtypMismatchForReceive", _gate.getGateGkey(), "PADVSTAGE1", TranSubTypeEnum.RE, GateStageTypeEnum.PREADVVES
        );
		
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"PADVSTAGE1");
		request.setParameter(RoadField.GATE_ID.getFieldId(),"PADVGATE");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs,null);
		request.addCrudOperation(crud);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		
		ctr = Container.findContainer(ctrId);
		assertNotNull("The container is not created even though CreateNewContainer task is added", ctr);
		UnitFacilityVisit expUfv = getFndr().findPreadvisedUnit(getFcy111(), ctr, UnitCategoryEnum.EXPORT);
		assertNotNull("Unit not preadvised ", expUfv);
		Unit unit = expUfv.getUfvUnit();
		assertNotNull(unit);
		Equipment equipment = unit.getPrimaryEq();
		assertNotNull(equipment);
		EquipType equipType = equipment.getEqEquipType();
		// Both types are loaded in this session, so assertEquals compares the equipment's 2200
		// type entity with the one found at the start of the session.
		assertEquals(eqType, equipType);

       
        endHibernate();
	}


}
