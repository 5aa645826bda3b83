/*
 * Base test case for gate tests that seeds a yard with reference data and drives truck visits and
 * truck transactions through the gate's business requests. setUp opens one yard session and
 * creates the "MG" gate, three document types and the line operator. Most data helpers then run in
 * their own transaction through sessionForYard1111().invoke(). The two inner handler classes
 * collect FieldChanges fluently and submit them as BizRequests to named operations such as
 * "rodCreateTruckVisit", "rodSubmitTransaction" and "rodSubmitTruckVisit", asserting on SEVERE
 * messages. Both handlers read the gate field directly, so setUp (or getGate) must have run before
 * any handler submits.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.IGroovyRoadHandler;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses inherit the seeded gate, document types and line operator from setUp, along with
 * factory methods that return fluent handlers for truck visits and for each transaction sub type.
 */
public class RoadBaseTestCase extends AbstractRoadBusinessTasksTestCase implements GateConfigurationTemplateConstants {

	/**
	 * Set by createMGGate and read without a null check by both inner handler classes when they
	 * add the gate id to a request; getGate is the only path that fills it lazily.
	 */
	private Gate _mgGate = null;
	/**
	 * The same id is used to create the gate and to look up its cached gate configuration in both
	 * getStageCfg methods, so the gate that requests target and the configuration that task edits
	 * change stay the same.
	 */
	private static final String GATE_ID = "MG";
	/**
	 * Line operator id shared by vessel visits, the operator set on created containers, bookings
	 * and equipment delivery orders.
	 */
	private static final String LINE_ID = "MSC";
	private static final String TRUCKING_COMPANY = "ACME";
	/**
	 * Tare and safe weights are passed unchanged to Truck.findOrCreate for every truck made by
	 * createTruck.
	 */
	private static final Double TRUCK_TARE_WEIGHT = 5000.0;
	private static final Double TRUCK_SAFE_WEIGHT = 7500.0;

	/**
	 * Classpath folder prefix for createGroovyPlugin; the Groovy file name is appended after a
	 * slash.
	 */
	private static final String GROOVY_TESTDATA_DIR = "testdata";

	public RoadBaseTestCase(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		// The inherited fixture is set up first, so the session opened next starts from the
		// parent's state.
		super.setUp();

		// One session spans all three creations below, and none of them opens its own, so they
		// must run between this call and endHibernate.
		startHibernateAtYard1111();

		createMGGate();
		createDocumentType();
		createLineOperator();

		endHibernate();
	}

	/**
	 * Registers two document types with ANY usage and one with TROUBLE usage; id and description
	 * are the same string in each call.
	 */
	private void createDocumentType() {
		DocumentType.findOrCreateDocumentType("DROPOFF", "DROPOFF", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "PICKUP", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("TROUBLE", "TROUBLE", DocTypeUsageEnum.TROUBLE);
	}

	/**
	 * Fetches the roadManager bean and finds or creates the gate; the assertion makes a test stop
	 * here rather than fail later on a null gate inside a handler.
	 */
	protected void createMGGate() {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		_mgGate = roadManager.findOrCreateGate(GATE_ID);
		assertNotNull(_mgGate);
	}

	/**
	 * Delegates to the inherited createTestVesselVisit with the fixed line id, so every visit a
	 * test gets here belongs to the same line operator.
	 */
	protected CarrierVisit getVesselVisit(String inCvId) {
		return createTestVesselVisit(inCvId, LINE_ID);
	}

	/**
	 * Runs the inherited purge in a separate yard transaction, so it can be called between steps
	 * without the caller holding a session.
	 */
	protected void purgeUnit(final String inEquipmentId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(inEquipmentId);
			}
		});
	}

	/**
	 * Uses the generic truck visit of the thread complex as both carriers and places the unit at
	 * fixed position "A12.2". If no container exists with the given id, nothing is created and no
	 * error is raised.
	 */
	protected void createEmptyStorageUnitInYard(final String inEquipmentId) {

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					Equipment ctr = Container.findContainer(inEquipmentId);

					if (ctr != null) {
						Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
						unit.updateFreightKind(FreightKindEnum.MTY);
						unit.updateCategory(UnitCategoryEnum.STORAGE);
					}
				} catch (BizViolation bv) {
					// A BizViolation becomes a test failure instead of reaching the caller.
					failOnException("", bv);
				}
			}
		});
	}

	/**
	 * Creates the container with the fixed type id "2200", then sets its equipment operator to the
	 * line operator's gkey and saves it. It depends on the line operator that setUp creates,
	 * because the lookup result is dereferenced without a check.
	 */
	protected void createContainer(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestCtr(inCtrId, "2200");
				Container ctr = Container.findContainer(inCtrId);
				ScopedBizUnit lineOp = ScopedBizUnit.findEquipmentOperator(LINE_ID);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineOp.getBzuGkey());
				HibernateApi.getInstance().save(ctr);
			}
		});
	}

	/**
	 * Finds or creates an equipment grade in its own yard transaction.
	 */
	protected void createEquipmentGrade(final String inGradeId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipGrade.findOrCreateEquipGrade(inGradeId);
			}
		});
	}


	/**
	 * Like createContainer but with a caller-given type, and it leaves the equipment operator
	 * unset.
	 */
	protected void createContainerWithType(final String inCtrId, final String inEqType) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestCtr(inCtrId, inEqType);
			}
		});
	}

	/**
	 * Each truck uses its id as both parameters passed before the weights, and belongs to the
	 * fixed trucking company, which is created when absent.
	 */
	protected void createTruck(final String inTruckId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY);
				Truck.findOrCreate(inTruckId, inTruckId, TRUCK_TARE_WEIGHT, TRUCK_SAFE_WEIGHT, null, trkc);
			}
		});
	}

	/**
	 * Chassis and accessory helpers wrap the inherited find-or-create calls in their own yard
	 * transaction.
	 */
	protected void createChassis(final String inChassisId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(inChassisId);
			}
		});
	}

	protected void createAccessory(final String inAccId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(inAccId);
			}
		});
	}

	/**
	 * makeUfv builds a unit facility visit in transit state S40_YARD; the unit is then given
	 * IMPORT category, with freight kind left as makeUfv set it.
	 */
	protected void createImportUnitInYard(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.IMPORT);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});
	}

	/**
	 * Same as createImportUnitInYard, but the unit becomes STORAGE and empty (MTY).
	 */
	protected void createStorageUnitInYard(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.STORAGE);
					unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});
	}

	/**
	 * Opens no session itself, so the caller must have one open, because it finds or creates the
	 * visit, line operator and booking directly. The booking is FCL and is built with the vessel
	 * visit facility's routing point and getRoutingPoint3().
	 */
	@Nullable
	protected
	Booking getBooking(String inBkgNbr, String inCvId) {

		try {
			CarrierVisit cv = getVesselVisit(inCvId);
			ScopedBizUnit lineOperator = createLineOperator();
			return Booking.findOrCreateBooking(inBkgNbr, lineOperator, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Reached only if failOnException returns after a BizViolation.
		return null;

	}

	/**
	 * Called from setUp, getBooking and getEDO; each call goes through the find-or-create helper
	 * with the LINEOP role.
	 */
	@Nullable
	protected ScopedBizUnit createLineOperator() {
		return findOrCreateTestScopedBizUnit(LINE_ID, BizRoleEnum.LINEOP);
	}

	/**
	 * Like getBooking, it needs an open session from the caller; it passes null for the two
	 * trailing parameters.
	 */
	@Nullable
	protected EquipmentDeliveryOrder getEDO(String inEdoNbr) {
		try {
			return EquipmentDeliveryOrder.findOrCreateEdo(inEdoNbr, createLineOperator(), null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		return null;
	}

	/**
	 * Reads testdata/<inGroovyClass> from the classpath and stores it under the plugin name. For
	 * example, ("X.groovy", "X") reads testdata/X.groovy and creates a GROOVY asset named "X" when
	 * none exists, or replaces the code of the existing "X" asset through field changes.
	 */
	protected void createGroovyPlugin(final String inGroovyClass, final String inGroovyPlugin) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				String groovyScript = ArgoUtils.loadClasspathFileAsString(GROOVY_TESTDATA_DIR + "/" + inGroovyClass);

				DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
				boolean isCreating = digitalAsset == null;

				String groovyCode = groovyScript;

				if (isCreating) {
					// The plugin name is passed as both of the two string arguments, and the code
					// is stored as bytes in the platform default charset.
					digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyPlugin, inGroovyPlugin, groovyCode.getBytes());
					HibernateApi.getInstance().save(digitalAsset);
				} else {

					if (groovyCode != null) {
						FieldChanges newChanges = new FieldChanges();
						newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyCode);
						digitalAsset.applyFieldChanges(newChanges);
					}
				}
			}
		});
	}

	/**
	 * Finds the asset by plugin name and deletes it in a yard transaction.
	 */
	protected void deleteGroovyPlugin(final String inGroovyPlugin) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
				HibernateApi.getInstance().delete(digitalAsset, true);
			}
		});
	}

	/**
	 * Looks up the roadGroovyRoadHandler bean and invokes the named custom code with the holder
	 * and its transaction. Any exception is logged and then turned into a test failure, so callers
	 * see no checked exceptions.
	 */
	protected void executeGroovy(String inCustomCode, TransactionAndVisitHolder inDao) {
		try {
			IGroovyRoadHandler groovyHandler = (IGroovyRoadHandler) Roastery.getBean("roadGroovyRoadHandler");
			groovyHandler.invoke(inCustomCode, inDao, inDao.getTran());
		} catch (Exception e) {
			String msg = "error invoking custom groovy code method";
			LOGGER.error(msg, e);
			failOnException(msg, e);
		}
	}

	/**
	 * Opens no session, so the caller must have one open; the trucking company is created when it
	 * is absent.
	 */
	protected void createDriver(String inDriverName, String inDriverLic, String inTruckingCompany) {
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
		TruckDriver.findOrCreate(inDriverName, inDriverLic, null, tc, null, null);
	}

	/**
	 * The three public cancel helpers bind their private or overloaded counterparts to the yard
	 * session.
	 */
	protected MessageCollector cancelTransaction(String inEqId, TranSubTypeEnum inTranSubType) {
		return cancelTransaction(inEqId, inTranSubType, sessionForYard1111());
	}

	protected MessageCollector cancelTrkVisit(TruckVisitDetails inTvdtls) {
		return cancelTrkVisit(inTvdtls, sessionForYard1111());
	}

	protected MessageCollector cancelTransaction(Long inTranGkey) {
		return cancelTransaction(inTranGkey, sessionForYard1111());
	}

	/**
	 * A BizViolation from the cancel is logged and registered with the message collector bound to
	 * the transaction, so failures come back as messages in the returned collector instead of
	 * being thrown.
	 */
	@Nullable
	protected MessageCollector cancelTrkVisit(final TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
		return inSessionForScope.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {

					inTvdtls.cancelTruckVisit();

				} catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation);
					TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
				}
			}
		});
	}

	@Nullable
	private MessageCollector cancelTransaction(final String inEqId, final TranSubTypeEnum inTranSubType, PersistenceTemplate inSessionForScope) {
		return inSessionForScope.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// OR of four equality tests: the id matches whether it was entered or assigned, as
				// chassis or as container.
				Junction eqEqualsTranEq = PredicateFactory.disjunction().add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqId)).add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR, inEqId)).add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId)).add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inEqId));
				// Transactions already in CANCEL or CLOSED status are left out by the NOT IN
				// predicate below.
				TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};
				// The domain query ANDs the equipment match, the sub type and the active status
				// filter.
				DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(eqEqualsTranEq).addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType)).addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");

				List<TruckTransaction> trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				for (TruckTransaction tran : trans) {

					TruckVisitDetails tvd = tran.getTranTruckVisit();
					// The truck visit's carrier visit is moved to COMPLETE before each transaction
					// is cancelled; with two matching transactions on one visit, this runs twice.
					tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

					// The try sits inside the loop, so one failed cancel is recorded and the
					// remaining transactions are still cancelled.
					try {
						manager.cancelTruckTransaction(tran);
					} catch (BizViolation inBizViolation) {
						LOGGER.error(inBizViolation);
						TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
					}
				}
			}
		});

	}

	@Nullable
	private MessageCollector cancelTransaction(final Long inTranGkey, PersistenceTemplate inSessionForScope) {
		return inSessionForScope.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");

				try {
					manager.cancelTruckTransaction(tran);
				} catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation);
					TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
				}
			}
		});
	}

	/**
	 * Cancels all active transactions of the visits found for a truck id, then the visits
	 * themselves.
	 */
	protected MessageCollector cancelTruckVisitByTruckId(String inTestId) {
		return cancelTruckVisit(inTestId, sessionForYard1111());
	}

	@Nullable
	private MessageCollector cancelTruckVisit(final String inTestId, PersistenceTemplate inSessionForScope) {
		return inSessionForScope.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// The second argument is passed unchanged to the finder.
				List<TruckVisitDetails> truckVisitDetailsList = TruckVisitDetails.findTruckVisitByTruckId(inTestId, 1);

				// The try wraps the whole loop, so the first violation stops all remaining
				// transactions and visits; only that violation is registered.
				try {
					for (TruckVisitDetails tvdtls : truckVisitDetailsList) {
						for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
							tran.cancelTransaction();
						}

						tvdtls.cancelTruckVisit();
					}
				} catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation);
					TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
				}
			}

		});
	}

	/**
	 * Creating the gate needs an open session, so a lazy call here must happen inside one.
	 */
	protected Gate getGate() {
		if (_mgGate == null) {
			createMGGate();
		}
		return _mgGate;
	}

	/**
	 * A new visit handler starts at the "office" stage without a gkey; the overload binds to an
	 * existing visit.
	 */
	protected TestTruckVisitHandler getTestTruckVisitDetails() {
		return new TestTruckVisitHandler();
	}

	protected TestTruckVisitHandler getTestTruckVisitDetails(Long inTvdtlsGkey) {
		return new TestTruckVisitHandler(inTvdtlsGkey);
	}

	/**
	 * Each factory starts a new transaction of the named sub type at the "office" stage.
	 */
	protected TestTruckTransactionHandler getTestRMTruckTransaction() {
		return new TestTruckTransactionHandler(TranSubTypeEnum.RM);
	}

	protected TestTruckTransactionHandler getTestDMTruckTransaction() {
		return new TestTruckTransactionHandler(TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestRETruckTransaction() {
		return new TestTruckTransactionHandler(TranSubTypeEnum.RE);
	}

	protected TestTruckTransactionHandler getTestDITruckTransaction() {
		return new TestTruckTransactionHandler(TranSubTypeEnum.DI);
	}

	protected TestTruckTransactionHandler getTestRITruckTransaction() {
		return new TestTruckTransactionHandler(TranSubTypeEnum.RI);
	}

	/**
	 * These variants bind an existing transaction gkey and start at the given stage, "callup" or
	 * "yard", for the named sub type.
	 */
	protected TestTruckTransactionHandler getTestDMTruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestDMTruckTransactionYard(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestRmTruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.RM);
	}

	protected TestTruckTransactionHandler getTestRmTruckTransactionYard(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.RM);
	}

	protected TestTruckTransactionHandler getTestDITruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.DI);
	}

	protected TestTruckTransactionHandler getTestDITruckTransactionYard(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.DI);
	}


	protected TestTruckTransactionHandler getTestRETruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.RE);
	}

	protected TestTruckTransactionHandler getTestRETruckTransactionYard(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.RE);
	}

	/**
	 * Logs the whole response at warn level so the SEVERE messages appear in test output before an
	 * assertion fails.
	 */
	private void displayResponse(BizResponse inResponse) {

		// log all messages in the response for debugging
		LOGGER.warn(inResponse.toString());
	}

	/**
	 * Fluent builder for a truck visit: setters collect field changes, and createTruckVisit or
	 * updateTruckVisit sends them to the server.
	 */
	public class TestTruckVisitHandler {
		private FieldChanges _truckVisitFieldChanges = new FieldChanges();
		/**
		 * Null until createTruckVisit stores the created key, or set by the constructor that binds
		 * an existing visit.
		 */
		private Long _tvdtlsGkey;
		private String _stageId;
		/**
		 * Assigned only as a side effect of getStageCfg.
		 */
		private String _leg;


		private TestTruckVisitHandler() {

			_stageId = "office";

		}

		/**
		 * Opens and closes its own yard session just to read the visit's next stage id, which then
		 * becomes this handler's stage.
		 */
		private TestTruckVisitHandler(Long inTvdtlsGkey) {

			_tvdtlsGkey = inTvdtlsGkey;
			startHibernateAtYard1111();

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvdtlsGkey);
			_stageId = tvdtls.getTvdtlsNextStageId();
			endHibernate();
		}

		/**
		 * Each change records null as the old value; setting the same field again replaces the
		 * earlier new value.
		 */
		private void setFieldChange(MetafieldId inFieldId, Object inValue) {
			_truckVisitFieldChanges.setFieldChange(inFieldId, null, inValue);
		}

		public TestTruckVisitHandler setDriverLicense(String inDriverLicNbr) {
			setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inDriverLicNbr);
			return this;
		}

		public TestTruckVisitHandler setTruckId(String inTruckId) {
			setFieldChange(RoadField.TVDTLS_TRUCK_ID, inTruckId);
			return this;
		}

		public TestTruckVisitHandler setTruckingCompany(Long inTruckingCompanyGkey) {
			setFieldChange(RoadField.TVDTLS_TRK_COMPANY, inTruckingCompanyGkey);
			return this;
		}

		public TestTruckVisitHandler setTruckDriver(Long inDriverGkey) {
			setFieldChange(RoadField.TVDTLS_DRIVER, inDriverGkey);
			return this;
		}

		public TestTruckVisitHandler setTruckLicNbr(String inTruckLicNbr) {
			setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicNbr);
			return this;
		}

		public TestTruckVisitHandler setNextStageId(String inNextStageId) {
			setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, inNextStageId);
			return this;
		}

		public TestTruckVisitHandler setDriverName(String inDriverName) {
			setFieldChange(RoadField.TVDTLS_DRIVER_NAME, inDriverName);
			return this;
		}

		public TestTruckVisitHandler setBatNbr(String inBatNbr) {
			setFieldChange(RoadField.TVDTLS_BAT_NBR, inBatNbr);
			return this;
		}

		public TestTruckVisitHandler setOutBatNbr(String inOutBatNbr) {
			setFieldChange(RoadField.TVDTLS_OUT_BAT_NBR, inOutBatNbr);
			return this;
		}

		public TestTruckVisitHandler setScaleWeight(double inScaleWt) {
			setFieldChange(RoadField.TVDTLS_SCALE_WEIGHT, inScaleWt);
			return this;
		}

		public TestTruckVisitHandler setDriverIsHazardLicensed(boolean inIsLicensed) {
			setFieldChange(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED, inIsLicensed);
			return this;
		}

		public TestTruckVisitHandler setEntryLane(Long inLane) {
			setFieldChange(RoadField.TVDTLS_ENTRY_LANE, inLane);
			return this;
		}

		public TestTruckVisitHandler setExitLane(Long inLane) {
			setFieldChange(RoadField.TVDTLS_EXIT_LANE, inLane);
			return this;
		}

		public Long getTruckVisitDetailsGkey() {
			return _tvdtlsGkey;
		}

		public FieldChanges getTVFieldChanges() {
			return _truckVisitFieldChanges;
		}

		/**
		 * With a known gkey it sends an update to "rodUpdateTruckVisit" with the visit gkey
		 * parameter; otherwise it sends a create to "rodCreateTruckVisit" and stores the returned
		 * primary key. The assertion runs only inside the SEVERE branch, so it fails whenever it
		 * is reached.
		 */
		public void createTruckVisit() {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _mgGate.getGateId());

			if (_tvdtlsGkey != null) {
				req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
				req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _truckVisitFieldChanges, null));

				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodUpdateTruckVisit");
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					assertFalse("Error in updating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
				}
			} else {
				req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _truckVisitFieldChanges, null));
				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodCreateTruckVisit");
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					assertFalse("Error in creating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
				}

				// Later updateTruckVisit calls and transaction handlers use this key to refer to
				// the visit.
				_tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
			}
		}

		/**
		 * Needs _tvdtlsGkey to be set by createTruckVisit or the constructor; the CRUD operation
		 * passes 2 where createTruckVisit passes 1.
		 */
		public void updateTruckVisit() {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
			req.addCrudOperation(new CrudOperation(null, 2, "TruckVisitDetails", _truckVisitFieldChanges, null));
			BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodUpdateTruckVisit");
			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
				assertFalse("Error in updating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
			}

		}

		/**
		 * Looks up this handler's stage in the cached gate configuration, records its leg in _leg,
		 * and returns the stage's truck visit configuration.
		 */
		private CachedGateStageBaseConfiguration getStageCfg() {
			CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(GATE_ID);
			CachedGateStage stage = gateObj.getStage(_stageId, true);
			CachedGateStageBaseConfiguration stageCfg = gateObj.getStageTruckVisitConfig(_stageId);
			_leg = stage.getLeg();

			return stageCfg;
		}

	}

	/**
	 * Fluent builder for one truck transaction: setters collect field changes, and submit methods
	 * send them at the current stage. The proceed methods move the transaction's visit through the
	 * office, callup and yard stages.
	 */
	public class TestTruckTransactionHandler {
		private FieldChanges _transactionFieldChanges = new FieldChanges();
		/**
		 * Replaced by the created key from each submit or trouble submit, so it may become null if
		 * a response reports no created key.
		 */
		private Long _tranGkey;
		/**
		 * The stage that submits and proceedToNextStage send; the proceed methods overwrite it.
		 */
		private String _stageId;
		private TranSubTypeEnum _tranSubType;

		private TestTruckTransactionHandler(TranSubTypeEnum inTranSubTypeEnum) {
			_tranSubType = inTranSubTypeEnum;
			_stageId = "office";
		}

		/**
		 * Binds an existing transaction through setTranNbr, which also puts its gkey into the
		 * field changes that later submits send.
		 */
		private TestTruckTransactionHandler(Long inTranGkey, String inStageId, TranSubTypeEnum inSubTypeEnum) {
			_tranSubType = inSubTypeEnum;
			_stageId = inStageId;
			setTranNbr(inTranGkey);
		}

		/**
		 * Sets both the remembered gkey and the TRAN_GKEY field change, keeping the two in step.
		 */
		public TestTruckTransactionHandler setTranNbr(Long inTranGkey) {
			_tranGkey = inTranGkey;
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
			return this;
		}

		public TestTruckTransactionHandler setContainer(String inCtrNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrNbr);
			return this;
		}

		public TestTruckTransactionHandler setCtrAccessory(String inCtrAccNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_ACC_NBR, inCtrAccNbr);
			return this;
		}

		public TestTruckTransactionHandler setContainerAssigned(String inCtrNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr);
			return this;
		}

		public TestTruckTransactionHandler setTranSubType(TranSubTypeEnum inSubType) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inSubType);
			return this;
		}

		public TestTruckTransactionHandler setChassis(String inChsId) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_NBR, inChsId);
			return this;
		}

		public TestTruckTransactionHandler setChassisAssigned(String inChsNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED, inChsNbr);
			return this;
		}

		public TestTruckTransactionHandler setIsOwnChassis(Boolean inOwnChassis) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, inOwnChassis);
			return this;
		}

		public TestTruckTransactionHandler setChsType(String inChsType) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, inChsType);
			return this;
		}

		public TestTruckTransactionHandler setChassisAccessory(String inChsAccId) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inChsAccId);
			return this;
		}


		/**
		 * Sets the notes to the fixed string "QAPOS#110"; the overload below takes any text.
		 */
		public TestTruckTransactionHandler setNotes() {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#110");
			return this;
		}

		public TestTruckTransactionHandler setNotes(String inNotes) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_NOTES, inNotes);
			return this;
		}

		/**
		 * Uses the same fixed type id "2200" that createContainer gives new containers.
		 */
		public TestTruckTransactionHandler setCtrType() {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			return this;
		}

		public TestTruckTransactionHandler setSeal(String inSealNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, inSealNbr);
			return this;
		}

		public TestTruckTransactionHandler setBooking(String inBkgNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, inBkgNbr);
			return this;
		}

		public TestTruckTransactionHandler setOrderItem(Long inOrderItemGkey) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, inOrderItemGkey);
			return this;
		}

		public TestTruckTransactionHandler setCtrOperator(Long inTranCtrOperator) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_OPERATOR, inTranCtrOperator);
			return this;
		}

		public TestTruckTransactionHandler setTruckVisitDetails(Long inTvdtlsGkey) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvdtlsGkey);
			return this;
		}

		public TestTruckTransactionHandler setTempRequired(Double inTempRequired) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_TEMP_REQUIRED, inTempRequired);
			return this;
		}

		public TestTruckTransactionHandler setBundle(ValueHolder[] inBundle) {
			_transactionFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, inBundle);
			return this;
		}

		public TestTruckTransactionHandler setChassisTareWeight(Double inTareWeight) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_TARE_WEIGHT, inTareWeight);
			return this;
		}

		public TestTruckTransactionHandler setDamages(ValueHolder[] inDamages) {
			_transactionFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamages);
			return this;
		}

		public Long getTranGkey() {
			return _tranGkey;
		}

		/**
		 * Submits expecting success; no error key is passed down.
		 */
		public TestTruckTransactionHandler submitTransaction() {
			submitTransaction(null);
			return this;
		}

		/**
		 * Sends the collected changes with gate and stage parameters to "rodSubmitTransaction".
		 * With an error key it asserts the response failed with that key; without one it asserts
		 * success. The created key then replaces _tranGkey.
		 */
		public TestTruckTransactionHandler submitTransaction(PropertyKey inErrorMessage) {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _mgGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", _transactionFieldChanges, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
			MessageCollector mc = response.getMessageCollector();

			if (inErrorMessage != null) {
				assertResponseFailed(mc, inErrorMessage);
			} else {
				assertTrueResponseSuccess(mc);
			}

			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
			}

			_tranGkey = (Long) response.getCreatedPrimaryKey();
			return this;
		}

		/**
		 * Passes no expected error, so nothing is asserted unless the response has SEVERE
		 * messages, in which case the transaction goes to trouble.
		 */
		public TestTruckTransactionHandler submitTransactionSendToTrouble() {
			submitTransactionSendToTrouble(null);
			return this;
		}

		/**
		 * Unlike submitTransaction, it never asserts success and does not update _tranGkey unless
		 * sendToTrouble runs.
		 */
		public TestTruckTransactionHandler submitTransactionSendToTrouble(PropertyKey inErrorMessage) {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _mgGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", _transactionFieldChanges, null);
			req.addCrudOperation(crud);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
			MessageCollector mc = response.getMessageCollector();

			if (inErrorMessage != null) {
				assertResponseFailed(mc, inErrorMessage);
			}
			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);

				sendToTrouble(response);
			}

			return this;
		}

		/**
		 * Resubmits the transaction to "rodSubmitTroubleTransaction", adding the booking's load
		 * and discharge routing points and the messages of the failed response. For example, two
		 * messages become parameters TROUBLEMSG-0 and TROUBLEMSG-1. A SEVERE reply fails the test,
		 * and the created key replaces _tranGkey.
		 */
		public TestTruckTransactionHandler sendToTrouble(BizResponse inResponse) {
			startHibernateAtYard1111();

			String podId1 = null;
			String polId = null;
			String podId2 = null;
			String podId3 = null;

			// The field change is null when no booking number was set, so the booking lookup is
			// skipped.
			if (_transactionFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR) != null) {
				String bkgnbr = (String) _transactionFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();

				if (bkgnbr != null) {
					List bkg = Booking.findBookingsByNbr(bkgnbr);
					// When several bookings share the number, the first one in the list is used.
					Booking booking = (bkg == null || bkg.isEmpty()) ? null : (Booking) bkg.get(0);

					if (booking != null) {
						if (booking.getRoutingInfo().getRtgPOD1() != null)
							podId1 = booking.getRoutingInfo().getRtgPOD1().getPointId();

						if (booking.getRoutingInfo().getRtgPOD2() != null)
							podId2 = booking.getRoutingInfo().getRtgPOD2().getPointId();

						if (booking.getRoutingInfo().getRtgPOL() != null)
							polId = booking.getRoutingInfo().getRtgPOL().getPointId();
					}
				}
			}

			// The booking session is closed here, and a new one is opened below for the routing
			// point lookups.
			endHibernate();
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());

			// The routing points and gkey below are set on fcs, which is built from the collected
			// changes and sent in place of them.
			FieldChanges fcs = new FieldChanges(_transactionFieldChanges);

			startHibernateAtYard1111();
			setRoutingPointFieldChange(fcs, polId, RoadField.TRAN_LOAD_POINT);
			setRoutingPointFieldChange(fcs, podId1, RoadField.TRAN_DISCHARGE_POINT1);
			setRoutingPointFieldChange(fcs, podId2, RoadField.TRAN_DISCHARGE_POINT2);
			setRoutingPointFieldChange(fcs, podId3, RoadField.TRAN_DISCHARGE_POINT3);

			// Carries the key from an earlier submit, if one was stored, so the trouble request
			// refers to that transaction.
			if (_tranGkey != null) {
				fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
			}

			endHibernate();

			req.setParameter(RoadField.GATE_ID.getFieldId(), _mgGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);

			List errorMsgs = inResponse.getMessages();
			Map msgMap = new HashMap();

			// The index i numbers the keys in the order of the response's message list.
			for (int i = 0; i < errorMsgs.size(); i++) {
				Object msgObj = errorMsgs.get(i);
				msgMap.put("TROUBLEMSG-" + i, msgObj);
			}

			req.addParameters(msgMap);
			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTroubleTransaction");

			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
				assertFalse("Error in creating trouble transaction", response.containsMessageLevel(MessageLevel.SEVERE));
			}

			_tranGkey = (Long) response.getCreatedPrimaryKey();
			return this;
		}

		/**
		 * Skips null point ids and ids with no routing point found, so the field stays unset in
		 * those cases.
		 */
		private void setRoutingPointFieldChange(FieldChanges inChanges, String inPointId, MetafieldId inFieldId) {
			if (inPointId != null) {
				RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);

				if (point != null)
					inChanges.setFieldChange(inFieldId, point);
			}
		}


		/**
		 * Needs _tranGkey to be set. It reads the transaction's truck visit gkey in its own
		 * session, then submits that visit at the current stage to "rodSubmitTruckVisit"; a SEVERE
		 * reply fails the test.
		 */
		private void proceedToNextStage() {

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, _tranGkey);
			Long truckVisitGkey = tran.getTranTruckVisit().getCvdGkey();
			endHibernate();

			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(ArgoField.CVD_GKEY, truckVisitGkey);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			req.setParameter(RoadField.GATE_ID.getFieldId(), _mgGate.getGateId());
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
			req.addCrudOperation(crud);
			BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodSubmitTruckVisit");

			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
				assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
			}

		}

		/**
		 * Edits the cached ON_SUBMIT task list of this stage and subtype in place, and nothing
		 * here restores it. The set is built before the live list is cleared, so its contents
		 * survive the clear. Going through a set drops duplicates and keeps the task
		 * order. A task id that is not found makes the remove a no-op.
		 */
		public TestTruckTransactionHandler excludeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			// The task is looked up by the sub type key and task id, with the remaining arguments
			// fixed.
			CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
			Set bizSet = new LinkedHashSet(bizTasks);
			bizSet.remove(taskToExclude);
			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();

			return this;
		}

		/**
		 * Asserts the task id is valid, then moves the task to the end of the stage's cached
		 * ON_SUBMIT list by removing and re-adding it, so it runs after the others. For example,
		 * with [A, B, C], including B gives [A, C, B], and including D gives [A, B, C, D]. The
		 * change stays in the cached configuration.
		 */
		public TestTruckTransactionHandler includeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
			assertNotNull(inBizTask + " is not a valid task", taskToInclude);

			if (bizTasks.contains(taskToInclude)) {
				bizTasks.remove(taskToInclude);
			}

			bizTasks.add(taskToInclude);
			stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();

			return this;
		}

		/**
		 * The stage id names the stage being left: proceedToCallup submits at "office",
		 * proceedToYard at "callup" and finishTruck at "yard".
		 */
		public void proceedToCallup() {
			_stageId = "office";
			proceedToNextStage();
		}

		public void proceedToYard() {
			_stageId = "callup";
			proceedToNextStage();
		}

		public void finishTruck() {
			_stageId = "yard";
			proceedToNextStage();
		}


		/**
		 * Returns the configuration for this transaction's sub type at the current stage, unlike
		 * the visit handler's getStageCfg, which returns the stage's truck visit configuration.
		 */
		private CachedGateStageBaseConfiguration getStageCfg() {
			CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(GATE_ID);
			return gateObj.getSubTypeStage(_tranSubType, _stageId);
		}

		/**
		 * Runs RoadTestUtils.includeTask in a yard transaction for the gate, current stage and sub
		 * type, passing the task id, its parameter pairs and ON_SUBMIT timing; it returns this so
		 * calls can chain.
		 */
		public TestTruckTransactionHandler includeTaskWithParamValue(final String inBizTask, final String[][] inParams) {

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					RoadTestUtils.includeTask(_mgGate, false, _stageId, _tranSubType, inBizTask, inParams, GateTaskTimingEnum.ON_SUBMIT);
				}
			});

			return this;
		}
	}

	/**
	 * The logger is static, so it is initialised when the class loads, before any instance method
	 * or inner handler uses it.
	 */
	private static final Logger LOGGER = Logger.getLogger(RoadBaseTestCase.class);

}
