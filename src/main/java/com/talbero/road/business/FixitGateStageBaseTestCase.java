/*
 * Test fixture for gate tests: it builds a gate from FIXIT_GATE_CONFIGURATION at yard 1111, seeds
 * reference data, and drives truck visits and truck transactions through the gate's request
 * handlers. setUp creates the gate, three document types and the line operator inside one session.
 * Most data helpers wrap their work in a sessionForYard1111().invoke callback, so each runs in its
 * own transaction. The two inner handler classes collect FieldChanges through chained setters and
 * send them as BizRequests. They store the returned primary keys in their own fields, so later
 * calls on the same handler act on the same visit or transaction. They also read the shared
 * _fixitGate field, which setUp or getGate must fill first.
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
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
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
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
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

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses inherit setUp, which puts the gate, the DROPOFF, PICKUP and TROUBLE document types
 * and the LINE_ID line operator in place before each test. The inner handlers build requests
 * against this instance's _fixitGate.
 */
public class FixitGateStageBaseTestCase extends AbstractRoadBusinessTasksTestCase implements GateConfigurationTemplateConstants {

	public FixitGateStageBaseTestCase(String inS) {
		super(inS);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// The four creation calls run between startHibernateAtYard1111 and endHibernate, so they
		// share one session. The helpers below instead each open their own invoke callback.
		// super.setUp runs before the session is opened.
		startHibernateAtYard1111();
		createFixitGate();
		createDocumentType();
		createLineOperator();
		endHibernate();
	}

	/**
	 * Registers three document types. DROPOFF and PICKUP use usage ANY, and TROUBLE uses usage
	 * TROUBLE. Each call passes the same string as both of its first two arguments.
	 */
	private void createDocumentType() {
		DocumentType.findOrCreateDocumentType("DROPOFF","DROPOFF", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "PICKUP", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("TROUBLE", "TROUBLE", DocTypeUsageEnum.TROUBLE);
	}

	/**
	 * Stores the gate in _fixitGate, which both inner handlers read for the GATE_ID request
	 * parameter. The assertNotNull fails the test when the lookup-or-create call yields no gate.
	 * getGate also calls this method lazily when the field is still null.
	 */
	protected void createFixitGate() {
		LOGGER.info("Create Gate");
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_fixitGate = rtm.findOrCreateGateWithDefaultStages(FIXIT_GATE_ID, FIXIT_GATE_CONFIGURATION);
		assertNotNull(_fixitGate);
	}

	/**
	 * Every vessel visit created here is tied to the LINE_ID operator. getBooking uses it for the
	 * booking's carrier and its facility routing point.
	 */
	protected CarrierVisit getVesselVisit(String inCvId) {
		return createTestVesselVisit(inCvId, LINE_ID);
	}

	/**
	 * Removes all units for the equipment id in its own yard-1111 transaction. This lets a test
	 * start from a clean state for that container.
	 */
	protected void purgeUnit(String inEquipmentId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(inEquipmentId);
			}
		});
	}

	/**
	 * Creates a unit only when Container.findContainer finds the equipment. An unknown id
	 * therefore does nothing and raises no error. A BizViolation fails the test through
	 * failOnException.
	 */
	protected void createEmptyStorageUnitInYard(String inEquipmentId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// The generic truck visit for the thread's complex is used both as the unit's
					// inbound and its outbound carrier.
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					Equipment ctr = Container.findContainer(inEquipmentId);
					if (ctr != null) {
						// The unit is placed at the fixed position A12.2 in the thread's current
						// yard.
						Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(),
								"A12.2", someTruck, someTruck);
						// The freight kind and category are set after createYardUnit returns.
						// Whatever that call assigned is replaced by MTY and STORAGE.
						unit.updateFreightKind(FreightKindEnum.MTY);
						unit.updateCategory(UnitCategoryEnum.STORAGE);
					}

				} catch (BizViolation bv) {
					failOnException("", bv);
				}
			}
		});
	}

	/**
	 * Always uses equipment type 2200. createContainerWithType is the variant that lets the caller
	 * choose the type.
	 */
	protected void createContainer(String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				findOrCreateTestCtr(inCtrId, "2200");
			}
		});
	}

	protected void createEquipmentGrade(String inGradeId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EquipGrade.findOrCreateEquipGrade(inGradeId);
			}
		});
	}

	/**
	 * Same as createContainer, but the equipment type string comes from the caller.
	 */
	protected void createContainerWithType(String inCtrId, String inEqType) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				findOrCreateTestCtr(inCtrId, inEqType);
			}
		});
	}

	/**
	 * The truck id is passed as both of Truck.findOrCreate's first two arguments. Each truck is
	 * attached to the TRUCKING_COMPANY company, with tare weight 5000.0 and safe weight 7500.0.
	 */
	protected void createTruck(String inTruckId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY);
				Truck.findOrCreate(inTruckId, inTruckId, TRUCK_TARE_WEIGHT, TRUCK_SAFE_WEIGHT, null, trkc);
			}
		});
	}

	protected void createChassis(String inChassisId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				findOrCreateTestChs(inChassisId);
			}
		});
	}

	/**
	 * Passes inComponentId as both of the first two arguments. The equipment class decides which
	 * kind of equipment the component applies to.
	 */
	protected void createDamageEqComponent(String inComponentId, final EquipClassEnum inEquipClass){
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EqComponent.findOrCreateEqComponent(inComponentId, inComponentId, inEquipClass);
			}
		});
	}

	/**
	 * Passes inDamageType as both of the first two arguments, in the same way as the component
	 * helper above.
	 */
	protected void createEquipDamageType(String inDamageType, final EquipClassEnum inEquipClass) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EquipDamageType.findOrCreateEquipDamageType(inDamageType, inDamageType, inEquipClass);
			}
		});
	}

	/**
	 * Builds the damage payload that setCtrDamageVao and setChsDamageVao expect. It opens and
	 * closes its own session rather than using an invoke callback. The returned array always has
	 * exactly one ValueObject. That object holds the damage type and component primary keys,
	 * severity MINOR, and the damages gkey. It holds no entity references.
	 */
	@Nullable
	protected ValueHolder[] getDamageValueHolder(String inComponentId, String inDamageType, final EquipClassEnum inEquipClassEnum) {
		startHibernateAtYard1111();
		EqComponent component =
				EqComponent.findOrCreateEqComponent(inComponentId, inComponentId,  inEquipClassEnum);
		EquipDamageType damageType =
				EquipDamageType.findOrCreateEquipDamageType(inDamageType, inDamageType, inEquipClassEnum);
		UnitEquipDamages damages = new UnitEquipDamages();
		// The gkey is read straight after construction, before addDamageItem runs. The value
		// object gets whatever the new object reports at that moment.
		Long dmgsGkey = damages.getDmgsGkey();

		// The item recorded on the local UnitEquipDamages has severity MAJOR and the current time.
		// The ValueObject built below carries its own severity field.
		damages.addDamageItem(damageType, component, EqDamageSeverityEnum.MAJOR,
				TimeUtils.getCurrentTime(),
				null);

		// The ValueObject is typed with the entity name UnitEquipDamageItem. Its fields are the
		// inventory metafields for one damage item.
		ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
		trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
		trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);

		ValueHolder[] dmgVh = new ValueHolder[]{
				trandmgvao
		};
		// The session is closed before returning. Callers receive plain keys and values, which
		// they then set on a transaction handler.
		endHibernate();
		return dmgVh;
	}

	protected void createAccessory(String inAccId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				findOrCreateTestAcry(inAccId);
			}
		});
	}

	protected void createImportUnitInYard(String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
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

	protected void createStorageUnitInYard(String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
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
	 * Opens no session of its own, so it runs in whatever session the caller holds. The booking is
	 * FCL. Its load point is the vessel visit facility's routing point, and its discharge point is
	 * getRoutingPoint3(). The method returns null only if failOnException returns normally after a
	 * BizViolation.
	 */
	@Nullable
	protected Booking getBooking(String inBkgNbr, String inCvId) {
		try {
			CarrierVisit cv = getVesselVisit(inCvId);
			ScopedBizUnit lineOperator = createLineOperator();
			return Booking.findOrCreateBooking(inBkgNbr, lineOperator, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		return null;
	}

	@Nullable
	protected ScopedBizUnit createLineOperator() {
		return findOrCreateTestScopedBizUnit(LINE_ID, BizRoleEnum.LINEOP);
	}

	@Nullable
	protected EquipmentDeliveryOrder getEDO(String inEdoNbr) {
		try {
			// The EDO is tied to the LINE_ID operator, and the last two arguments are passed as
			// null.
			return EquipmentDeliveryOrder.findOrCreateEdo(inEdoNbr, createLineOperator(), null, null);
		}catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		return null;
	}

	protected void createGroovyPlugin(final String inGroovyClass, final String inGroovyPlugin) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The script path is GROOVY_TESTDATA_DIR, a slash and the class file name. For
				// example, an inGroovyClass of Sample.groovy resolves to testdata/Sample.groovy on
				// the classpath.
				String groovyScript = ArgoUtils.loadClasspathFileAsString(GROOVY_TESTDATA_DIR + "/" + inGroovyClass);
				DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);

				// The plugin name decides the branch. A missing asset is created from the script
				// bytes and saved explicitly. An existing asset has its code replaced through a
				// DA_GROOVY_CODE field change.
				boolean isCreating = (digitalAsset == null);

				String groovyCode = groovyScript;

				if (isCreating) {
					// String.getBytes() encodes with the platform default charset. The same name
					// is passed as both of the asset's name arguments.
					digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, inGroovyPlugin, inGroovyPlugin, groovyCode.getBytes());
					HibernateApi.getInstance().save(digitalAsset);
				} else {
					// On the update branch a null script leaves the stored code as it was.
					if (groovyCode != null) {
						FieldChanges newChanges = new FieldChanges();
						newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyCode);
						digitalAsset.applyFieldChanges(newChanges);
					}
				}
			}
		});
	}

	protected void deleteGroovyPlugin(final String inGroovyPlugin) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(inGroovyPlugin);
				// Deletes whichever asset findGroovyClass returns for the plugin name, passing
				// true as the delete flag.
				HibernateApi.getInstance().delete(digitalAsset,true);
			}
		});
	}

	/**
	 * Execute the Groovy task using the given custom groovy code, session dao and transaction
	 *
	 * @param inCustomCode custom groovy code
	 * @param inDao session data object
	 */
	protected void executeGroovy(String inCustomCode,TransactionAndVisitHolder inDao) {
		try {
			// The handler is fetched by bean name on every call. It receives the session holder
			// together with the holder's own transaction. Any exception, checked or not, is logged
			// at error level and then fails the test.
			IGroovyRoadHandler groovyHandler = (IGroovyRoadHandler) Roastery.getBean("roadGroovyRoadHandler");
			groovyHandler.invoke(inCustomCode, inDao, inDao.getTran());
		} catch (Exception e) {
			String msg = "error invoking custom groovy code method";
			LOGGER.error(msg, e);
			failOnException(msg,e);
		}
	}

	/**
	 * Opens no session, so it depends on the caller's open session. The driver is linked to the
	 * trucking company looked up by name, with the other optional arguments left null.
	 */
	protected void createDriver(String inDriverName, String inDriverLic, String inTruckingCompany) {
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
		TruckDriver.findOrCreate(inDriverName, inDriverLic, null, tc, null, null);
	}

	/**
	 * Each of these three overloads forwards to a private or protected variant with the yard-1111
	 * persistence template. The caller gets back the MessageCollector returned by invoke.
	 */
	protected MessageCollector cancelTransaction(String inEqId, TranSubTypeEnum inTranSubType) {
		return cancelTransaction(inEqId, inTranSubType, sessionForYard1111());
	}

	protected MessageCollector cancelTrkVisit(TruckVisitDetails inTvdtls) {
		return cancelTrkVisit(inTvdtls, sessionForYard1111());
	}

	protected MessageCollector cancelTransaction(final Long inTranGkey) {
		return cancelTransaction(inTranGkey, sessionForYard1111());
	}

	/**
	 * A BizViolation from cancelTruckVisit is not rethrown. It is logged and registered with the
	 * bound TransactionParms message collector, so the failure reaches the caller only as
	 * messages.
	 */
	@Nullable
	protected MessageCollector cancelTrkVisit(TruckVisitDetails inTvdtls, PersistenceTemplate inSessionForScope) {
		final TruckVisitDetails tvdtls = inTvdtls;
		return inSessionForScope.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					tvdtls.cancelTruckVisit();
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
				// A transaction matches when any one of four fields equals inEqId: assigned
				// chassis, chassis, assigned container or container. One id therefore finds the
				// transaction whether it was given as a chassis or a container, and whether it was
				// entered or assigned.
				final Junction eqEqualsTranEq = PredicateFactory.disjunction()
						.add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqId))
						.add(PredicateFactory.eq(RoadField.TRAN_CHS_NBR, inEqId))
						.add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqId))
						.add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inEqId));
				// Transactions in status CANCEL or CLOSED are left out, and the sub type must
				// match too. For example, a DM transaction with container X in status CLOSED is
				// not touched by cancelTransaction("X", DM). An empty result makes the whole call
				// a no-op.
				final TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};
				DomainQuery dq = QueryUtils.createDomainQuery(TruckTransaction.class.getSimpleName())
						.addDqPredicate(eqEqualsTranEq)
						.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType))
						.addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				List<TruckTransaction> trans = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				// Each matching transaction is cancelled in turn. Its truck visit's carrier visit
				// is first moved to phase COMPLETE. A BizViolation on one transaction is
				// registered as a message, and the loop carries on with the rest.
				for (TruckTransaction tran : trans) {
					TruckVisitDetails tvd = tran.getTranTruckVisit();
					tvd.getCvdCv().skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

					try {
						manager.cancelTruckTransaction(tran);
					}
					catch (BizViolation inBizViolation) {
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
				// The transaction is loaded by gkey and cancelled. A BizViolation is handled the
				// same way as in the equipment-id variant.
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				try {
					manager.cancelTruckTransaction(tran);
				}
				catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation);
					TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
				}
			}
		});
	}

	/**
	 * Lazily creates the gate when setUp has not yet set _fixitGate. The handlers read the field
	 * directly rather than through this method.
	 */
	protected Gate getGate() {
		if (_fixitGate == null) {
			createFixitGate();
		}
		return _fixitGate;
	}

	/**
	 * A handler made without a gkey starts at stage office. A handler made with a gkey takes its
	 * stage from the stored visit's next stage id.
	 */
	protected TestTruckVisitHandler getTestTruckVisitDetails() {
		return new TestTruckVisitHandler();
	}

	protected TestTruckVisitHandler getTestTruckVisitDetails(Long inTvdtlsGkey) {
		return new TestTruckVisitHandler(inTvdtlsGkey);
	}

	/**
	 * The four no-key factories differ only in sub type (RM, DM, RE or DI), and each handler
	 * starts at stage office.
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

	/**
	 * The keyed factories bind an existing transaction gkey to a chosen stage: callup, yard or
	 * fixit. The sub type is fixed by the factory name.
	 */
	protected TestTruckTransactionHandler getTestDMTruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestDMTruckTransactionYard(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "yard", TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestRMTruckTransactionCallup(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "callup", TranSubTypeEnum.RM);
	}

	protected TestTruckTransactionHandler getTestRMTruckTransactionYard(Long inTranGkey) {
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

	protected TestTruckTransactionHandler getTestRMTruckTransactionForFixit(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "fixit", TranSubTypeEnum.RM);
	}

	protected TestTruckTransactionHandler getTestDMTruckTransactionForFixit(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "fixit", TranSubTypeEnum.DM);
	}

	protected TestTruckTransactionHandler getTestRETruckTransactionForFixit(Long inTranGkey) {
		return new TestTruckTransactionHandler(inTranGkey, "fixit", TranSubTypeEnum.RE);
	}

	/**
	 * Logs a failed response at warn level before the callers assert on it.
	 */
	private void displayResponse(BizResponse inResponse) {
		LOGGER.warn(inResponse.toString());
	}

	/**
	 * Builder for one truck visit. The setters record field changes, and createTruckVisit or
	 * updateTruckVisit sends them. includeTask and excludeTask change the ON_SUBMIT task list of
	 * the stage held in _stageId.
	 */
	public class TestTruckVisitHandler {

		/**
		 * Changes pile up across setter calls and are never cleared. An update after a create
		 * therefore resends every earlier change as well.
		 */
		private FieldChanges _truckVisitFieldChanges;
		/**
		 * Set by the keyed constructor, or filled in by createTruckVisit from the created primary
		 * key. updateTruckVisit sends this value as CVD_GKEY.
		 */
		private Long _tvdtlsGkey;
		private String _stageId;
		/**
		 * Filled in only as a side effect of getStageCfg. Both task methods call getStageCfg
		 * before they use it in getTaskById.
		 */
		private String _leg;

		private TestTruckVisitHandler() {
			super();
			_truckVisitFieldChanges = new FieldChanges();
			_stageId = "office";
		}

		/**
		 * Uses its own short session to load the visit and read its next stage id, which then
		 * decides which stage's tasks this handler edits.
		 */
		private TestTruckVisitHandler(Long inTvdtlsGkey) {
			super();
			_truckVisitFieldChanges = new FieldChanges();
			_tvdtlsGkey = inTvdtlsGkey;
			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTvdtlsGkey);
			_stageId = tvdtls.getTvdtlsNextStageId();
			endHibernate();
		}

		private void setFieldChange(MetafieldId inFieldId, Object inValue) {
			// Every change is recorded with a null old value.
			_truckVisitFieldChanges.setFieldChange(inFieldId, null, inValue);
		}

		/**
		 * Each setter returns this, so a test can chain calls such as
		 * setTruckId(...).setDriverLicense(...) before createTruckVisit.
		 */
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

		/**
		 * The primitive double is boxed when it is stored as the change's new value.
		 */
		public TestTruckVisitHandler setScaleWeight(double inScaleWt) {
			setFieldChange(RoadField.TVDTLS_SCALE_WEIGHT, inScaleWt);
			return this;
		}

		public TestTruckVisitHandler setDriverIsHazardLicensed(boolean inIsLicensed) {
			setFieldChange(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED, inIsLicensed);
			return this;
		}

		/**
		 * Entry and exit lanes are passed as gkeys (Long), not as lane ids.
		 */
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
		 * Takes the update path when a gkey is already known and the create path otherwise. Only
		 * the create path stores the new primary key. Both paths send GATE_ID. On a SEVERE message
		 * the response is logged, and the assertFalse inside the check then fails the test with
		 * its message.
		 */
		public void createTruckVisit() {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _fixitGate.getGateId());
			if (_tvdtlsGkey != null) {
				req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
				req.addCrudOperation(new CrudOperation(null,
						1, TruckVisitDetails.class.getSimpleName(), _truckVisitFieldChanges, null));
				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodUpdateTruckVisit");
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					assertFalse("Error in updating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
				}
			} else {
				req.addCrudOperation(new CrudOperation(null,
						1, TruckVisitDetails.class.getSimpleName(), _truckVisitFieldChanges, null));
				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodCreateTruckVisit");
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					assertFalse("Error in creating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
				}
				_tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
			}
		}

		/**
		 * Always sends the stored _tvdtlsGkey, so it needs a prior create or the keyed
		 * constructor. It differs from createTruckVisit's update path in two ways: the
		 * CrudOperation's second argument is 2 instead of 1, and no GATE_ID parameter is sent.
		 */
		public void updateTruckVisit() {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
			req.addCrudOperation(new CrudOperation(null,
					2, TruckVisitDetails.class.getSimpleName(), _truckVisitFieldChanges, null));

			BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodUpdateTruckVisit");

			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
				assertFalse("Error in updating truck visit", response.containsMessageLevel(MessageLevel.SEVERE));
			}
		}

		/**
		 * Any existing copy of the task is removed first and the task is then appended, so it
		 * always ends up last. For example, [A,B,C] with B included becomes [A,C,B], and [A,C]
		 * with B included becomes [A,C,B]. This method calls no setTasks, unlike the transaction
		 * handler's version. There is also no assertNotNull on the lookup.
		 */
		public TestTruckVisitHandler includeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(_leg, inBizTask, 1, false);
			if (bizTasks.contains(taskToInclude)) {
				bizTasks.remove(taskToInclude);
			}
			bizTasks.add(taskToInclude);
			endHibernate();
			return this;
		}

		/**
		 * The task is looked up by the visit's leg, not by a sub type. For example, excluding B
		 * from [A,B,C] gives [A,C], and excluding a task that is absent leaves the list unchanged.
		 */
		public TestTruckVisitHandler excludeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_leg, inBizTask, 1, false);
			// The copy is taken before the clear below, because bizTasks and the list being
			// cleared come from the same getTasks call. The LinkedHashSet keeps the order and drops any
			// duplicates of the remaining tasks.
			Set<CachedGateTask> bizSet = new LinkedHashSet<CachedGateTask>(bizTasks);
			bizSet.remove(taskToExclude);
			// The stored list is cleared and then replaced through setTasks with the ordered set
			// built from the earlier copy.
			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			return this;
		}

		/**
		 * The stage is looked up by _stageId in the gate configuration cached under FIXIT_GATE_ID.
		 * The stage's leg is recorded in _leg as a side effect.
		 */
		private CachedGateStageBaseConfiguration getStageCfg() {
			CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(FIXIT_GATE_ID);
			CachedGateStage stage = gateObj.getStage(_stageId, true);
			CachedGateStageBaseConfiguration stageCfg = gateObj.getStageTruckVisitConfig(_stageId);
			_leg = stage.getLeg();
			return stageCfg;
		}
	}

	/**
	 * Builder for one truck transaction of a fixed sub type. The setters record field changes, and
	 * the submit methods send them at the current _stageId. The proceed and finish methods move
	 * the transaction's truck visit on from a named stage.
	 */
	public class TestTruckTransactionHandler {

		/**
		 * Not cleared between submits. The trouble path copies it, and the keyed constructor seeds
		 * it with TRAN_GKEY.
		 */
		private FieldChanges _transactionFieldChanges;
		private Long _tranGkey;
		private String _stageId;
		/**
		 * Used only to look up tasks and stage configurations. The TRAN_SUB_TYPE field itself is
		 * set only through setTranSubType.
		 */
		private TranSubTypeEnum _tranSubType;

		private TestTruckTransactionHandler(TranSubTypeEnum inTranSubTypeEnum) {
			super();
			_transactionFieldChanges = new FieldChanges();
			_tranSubType = inTranSubTypeEnum;
			_stageId = "office";
		}

		/**
		 * Routes through setTranNbr, so the gkey is both stored and recorded as a TRAN_GKEY change
		 * that every submit sends.
		 */
		private TestTruckTransactionHandler(Long inTranGkey, String inStageId, TranSubTypeEnum inSubTypeEnum) {
			super();
			_transactionFieldChanges = new FieldChanges();
			_tranSubType = inSubTypeEnum;
			_stageId = inStageId;
			setTranNbr(inTranGkey);
		}

		/**
		 * Records the gkey in two places: the _tranGkey field, used by proceedToNextStage and
		 * sendToTrouble, and a TRAN_GKEY change sent with submits.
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

        public TestTruckTransactionHandler setIsOwnChassis(Boolean inOwnChassis) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_IS_OWNERS, inOwnChassis);
            return this;
        }

        public TestTruckTransactionHandler setChsType(String inChsType) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, inChsType);
            return this;
        }

        public TestTruckTransactionHandler setChsOperator(ScopedBizUnit inChsOperator) {
            _transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_OPERATOR, inChsOperator);
            return this;
        }

		public TestTruckTransactionHandler setChassisAccessory(String inChsAccId) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CHS_ACC_NBR, inChsAccId);
			return this;
		}

		/**
		 * Writes a fixed note. setDeliveryNotes writes the same TRAN_NOTES field, built from
		 * QACTR# and the container id; for example, CTR1 gives QACTR#CTR1.
		 */
		public TestTruckTransactionHandler setNotes() {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#110");
			return this;
		}

		public TestTruckTransactionHandler setDeliveryNotes(String inCtrId) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + inCtrId);
			return this;
		}

		/**
		 * Always type 2200, the same type createContainer uses.
		 */
		public TestTruckTransactionHandler setCtrType() {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			return this;
		}

		public TestTruckTransactionHandler setSeal(String inSealNbr) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, inSealNbr);
			return this;
		}

		public TestTruckTransactionHandler setGrossWeight(Double inGrossWeight) {
			_transactionFieldChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, inGrossWeight);
			return this;
		}

		/**
		 * The order number goes to TRAN_EQO_NBR. sendToTrouble reads it back to find the booking's
		 * routing points.
		 */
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


		/**
		 * All five out-of-gauge sizes go into one ValueObject named after T_TRAN_OOG_VAO. Null
		 * arguments are stored as null field values.
		 */
		public TestTruckTransactionHandler setOOG(Long inOOGBack, Long inOOGFront, Long inOOGLeft,
												  Long inOOGRight, Long inOOGTop) {
			ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.getFieldId());
			oogVao.setFieldValue(RoadField.TRAN_OOG_BACK, inOOGBack);
			oogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, inOOGFront);
			oogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, inOOGLeft);
			oogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, inOOGRight);
			oogVao.setFieldValue(RoadField.TRAN_OOG_TOP, inOOGTop);
			_transactionFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
			return this;
		}

		/**
		 * Takes the array built by getDamageValueHolder. setChsDamageVao sends the same shape
		 * under the chassis metafield.
		 */
		public TestTruckTransactionHandler setCtrDamageVao(ValueHolder[] inDamageVao) {
			_transactionFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_CTR_DMG_VAO, inDamageVao);
			return this;

		}

		public TestTruckTransactionHandler setChsDamageVao(ValueHolder[] inDamageVao) {
			_transactionFieldChanges.setFieldChange(RoadBizMetafield.T_TRAN_CHS_DMG_VAO, inDamageVao);
			return this;

		}

		public Long getTranGkey() {
			return _tranGkey;
		}

		/**
		 * Passing null skips the expected-error assertion.
		 */
		public TestTruckTransactionHandler submitTransaction() {
			submitTransaction(null);
			return this;
		}

		/**
		 * Sends rodSubmitTransaction through CrudDelegate at the current stage. When
		 * inErrorMessage is given, the collector must report that failure. A SEVERE message is
		 * only logged here, not asserted. _tranGkey is overwritten with whatever key the response
		 * reports, even after an error.
		 */
		public TestTruckTransactionHandler submitTransaction(PropertyKey inErrorMessage) {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _fixitGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);

			CrudOperation crud = new CrudOperation(null,
					1, TruckTransaction.class.getSimpleName(), _transactionFieldChanges, null);
			req.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
			MessageCollector mc = response.getMessageCollector();

			if (inErrorMessage != null) {
				assertResponseFailed(mc, inErrorMessage);
			}

			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
			}
			_tranGkey = (Long) response.getCreatedPrimaryKey();
			return this;
		}

		public TestTruckTransactionHandler submitTransactionSendToTrouble() {
			submitTransactionSendToTrouble(null);
			return this;
		}

		/**
		 * Submits like submitTransaction, except that a SEVERE response is logged and handed to
		 * sendToTrouble. That call resubmits the transaction as a trouble transaction. _tranGkey
		 * is not taken from the first response.
		 */
		public TestTruckTransactionHandler submitTransactionSendToTrouble(PropertyKey inErrorMessage) {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			req.setParameter(RoadField.GATE_ID.getFieldId(), _fixitGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			CrudOperation crud = new CrudOperation(null,
					1, TruckTransaction.class.getSimpleName(), _transactionFieldChanges, null);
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
		 * Uses two short sessions: the first reads booking routing from the TRAN_EQO_NBR change,
		 * and the second resolves routing points by id. The trouble request gets a copy of the
		 * changes plus the routing points and any known gkey. It also gets each message of the
		 * failed response as a parameter. A SEVERE reply fails the test, and otherwise the created
		 * key replaces _tranGkey.
		 */
		public TestTruckTransactionHandler sendToTrouble(BizResponse inResponse) {
			startHibernateAtYard1111();
			String podId1 = null;
			String polId = null;
			String podId2 = null;
			String podId3 = null;
			if (_transactionFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR) != null) {
				String bkgnbr = (String) _transactionFieldChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();
				if (bkgnbr != null) {
					List bkg = Booking.findBookingsByNbr(bkgnbr);
					// Only the first booking with that number is used. An empty result leaves all
					// the routing point ids null.
					Booking booking = bkg.isEmpty() ? null : (Booking) bkg.get(0);
					if (booking != null) {
						if (booking.getRoutingInfo().getRtgPOD1() != null) {
							podId1 = booking.getRoutingInfo().getRtgPOD1().getPointId();
						}
						if (booking.getRoutingInfo().getRtgPOD2() != null) {
							podId2 = booking.getRoutingInfo().getRtgPOD2().getPointId();
						}
						if (booking.getRoutingInfo().getRtgPOL() != null) {
							polId = booking.getRoutingInfo().getRtgPOL().getPointId();

						}
					}
				}
			}

			endHibernate();
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			// The routing points and gkey below are set on fcs, not on _transactionFieldChanges.
			FieldChanges fcs = new FieldChanges(_transactionFieldChanges);
			startHibernateAtYard1111();
			setRoutingPointFieldChange(fcs, polId, RoadField.TRAN_LOAD_POINT);
			setRoutingPointFieldChange(fcs, podId1, RoadField.TRAN_DISCHARGE_POINT1);
			setRoutingPointFieldChange(fcs, podId2, RoadField.TRAN_DISCHARGE_POINT2);
			setRoutingPointFieldChange(fcs, podId3, RoadField.TRAN_DISCHARGE_POINT3);

			if (_tranGkey != null) {
				fcs.setFieldChange(RoadField.TRAN_GKEY, _tranGkey);
			}
			endHibernate();
			req.setParameter(RoadField.GATE_ID.getFieldId(), _fixitGate.getGateId());
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
			CrudOperation crud = new CrudOperation(null,
					1, TruckTransaction.class.getSimpleName(), fcs, null);
			req.addCrudOperation(crud);

			// The messages are numbered from zero. A response with two messages adds parameters
			// TROUBLEMSG-0 and TROUBLEMSG-1, and an empty list adds none.
			List errorMsgs = inResponse.getMessages();
			Map msgMap = new HashMap();
			Object msgObj;
			for (int i = 0; i < errorMsgs.size(); i++) {
				msgObj = errorMsgs.get(i);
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
		 * A null id, or one that findRoutingPoint does not resolve, adds no change. It needs the
		 * caller's open session for the lookup.
		 */
		private void setRoutingPointFieldChange(FieldChanges inChanges, String inPointId, MetafieldId inFieldId) {

			if (inPointId != null) {
				RoutingPoint point = RoutingPoint.findRoutingPoint(inPointId);
				if (point != null) {
					inChanges.setFieldChange(inFieldId, point);
				}
			}
		}

		/**
		 * Needs _tranGkey to be set, because the transaction is loaded to find its truck visit
		 * gkey. The visit, not the transaction, is then submitted through rodSubmitTruckVisit at
		 * the current _stageId.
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
			req.setParameter(RoadField.GATE_ID.getFieldId(), _fixitGate.getGateId());

			CrudOperation crud = new CrudOperation(null,
					1, TruckTransaction.class.getSimpleName(), fcs, null);
			req.addCrudOperation(crud);

			BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodSubmitTruckVisit");
			if (response.containsMessageLevel(MessageLevel.SEVERE)) {
				displayResponse(response);
				assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
			}
		}

		/**
		 * Tasks are looked up by the sub type's key, unlike the visit handler, which uses the
		 * stage leg. For example, excluding B from [A,B,C] leaves [A,C].
		 */
		public TestTruckTransactionHandler excludeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			CachedGateTask taskToExclude =
					GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
			// Copied before the clear for the same reason as in the truck visit handler. Task
			// order is kept after an exclusion.
			Set bizSet = new LinkedHashSet(bizTasks);
			bizSet.remove(taskToExclude);
			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			return this;
		}

		/**
		 * Fails the test when the task id is unknown for this sub type. Any existing copy is
		 * removed and the task is appended, so [A,B,C] with A included becomes [B,C,A]. The list
		 * is then written back through setTasks.
		 */
		public TestTruckTransactionHandler includeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			CachedGateTask taskToInclude =
					GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, false);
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
		 * Delegates to RoadTestUtils.includeTask inside its own transaction. The arguments are the
		 * gate, false, this handler's stage and sub type, the task with its parameter rows, and
		 * ON_SUBMIT timing.
		 */
		public TestTruckTransactionHandler includeTaskWithParamValue(final String inBizTask, final String[][] inParams) {
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					RoadTestUtils.includeTask(_fixitGate, false, _stageId, _tranSubType,
							inBizTask, inParams, GateTaskTimingEnum.ON_SUBMIT);
				}
			});
			return this;
		}

		/**
		 * Each of these four methods sets _stageId to the stage being submitted, not the one being
		 * entered. proceedToCallup submits office, proceedToYard submits callup, finishTruck
		 * submits yard, and finishTruckFromFixit submits fixit. The new _stageId stays, so later
		 * task edits and submits on this handler use it.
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

		public void finishTruckFromFixit() {
			_stageId = "fixit";
			proceedToNextStage();
		}

		/**
		 * Returns the stage configuration for this sub type at the current _stageId in the
		 * FIXIT_GATE_ID configuration.
		 */
		private CachedGateStageBaseConfiguration getStageCfg() {
			CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(FIXIT_GATE_ID);
			return gateObj.getSubTypeStage(_tranSubType, _stageId);
		}
	}

	/**
	 * Does nothing when no line operator has the given id.
	 */
	protected void purgeBooking(String inEqoNbr,String inLineId){

		LineOperator line = LineOperator.findLineOperatorById(inLineId);
		if(line != null){
			purgeBooking(inEqoNbr, line);
		}

	}

	protected void purgeBooking(String inEqoNbr, ScopedBizUnit inLine){
		// The cast needs inLine to be a LineOperator; any other ScopedBizUnit throws
		// ClassCastException. Each non-null booking found is removed with ArgoUtils.carefulDelete.
		List<Booking> bkglst = _ordersFinder.findBookingByNbrAndLine(inEqoNbr, (LineOperator) inLine);
		for(Booking bkg : bkglst){
		  if(bkg != null){
			  ArgoUtils.carefulDelete(bkg);
		  }
		}
	}

	/**
	 * Set by createFixitGate and read by both inner handlers for the GATE_ID parameter.
	 */
	private Gate _fixitGate = null;

	/**
	 * The same id is used to create the gate and to look up its cached configuration in both
	 * getStageCfg methods, so the two must match.
	 */
	private static final String FIXIT_GATE_ID = "FIXIT GATE";
	private static final String FIXIT_GATE_CONFIGURATION = "FixitGate.xml";

	private static final String LINE_ID = "MSC";
	private static final String TRUCKING_COMPANY = "ACME";

	/**
	 * Tare and safe weights given to every truck that createTruck makes.
	 */
	private static final Double TRUCK_TARE_WEIGHT = 5000.0;
	private static final Double TRUCK_SAFE_WEIGHT = 7500.0;

	/**
	 * Classpath folder that createGroovyPlugin prefixes to the script file name.
	 */
	private static final String GROOVY_TESTDATA_DIR = "testdata";
	/**
	 * Looked up by bean name when the instance is built. Only purgeBooking uses it.
	 */
	protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
	private static final Logger LOGGER = Logger.getLogger(FixitGateStageBaseTestCase.class);

}
