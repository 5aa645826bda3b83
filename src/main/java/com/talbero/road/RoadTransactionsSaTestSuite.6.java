package com.talbero.road;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolEquipment;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.business.organization.Organization;
import java.util.Calendar;
import java.util.Date;
import org.apache.log4j.Logger;

/**
 * Gate transaction tests that check the chassis trip count kept on EquipmentState after
 * inspection, ingate and cancel steps, and a check of the equipment-owner flag on a scoped
 * business unit.
 */
public class RoadTransactionsSaTestSuite  extends RoadBaseTestCase {

	private RoadFacade _roadFacade;
	private             UserContext                         _user;
	private static final Logger LOGGER = Logger.getLogger(RoadTransactionsSaTestSuite.class.getName());

	/**
	 * Sets the chassis trip count to 5, runs an "RC" chassis inspection and then an ingate on one
	 * truck visit, and expects the stored count to be 0 afterwards.
	 */
	public void testResetChassisTripCount() throws Exception {

		{
			Long tranGkey = null;
			Long poolGkey = null;
			String chsId = "CHSURESETF";
			String trkLic = "TRANRESETF";
			String poolId = "RESETF";
			String poolName = "RESETF";
			String lineID = "MAE";

			RoadTestDataManager rtm = RoadTestDataManager.getInstance();
			Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-AUX", "Maher-AUX.xml");

			if (gate != null) {

				// Each setup step runs in its own session, so its rows are committed before the
				// next step reads them by key.
				startHibernateAtYard1111();
				Pool pool = Pool.findOrCreatePool(poolId, poolName);
				poolGkey = pool.getPoolGkey();
				endHibernate();

				startHibernateAtYard1111();
				ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
				// Reloaded by gkey because the instance from line 73 belongs to a session that has
				// already ended.
				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
				PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
				endHibernate();

				startHibernateAtYard1111();
				Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);

				// The operator is set through the metafield by gkey; the two asserts confirm it
				// resolves to the line operator just created.
				chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
				_hibernateApi.saveOrUpdate(chs);
				assertNotNull(chs.getEquipmentOperator());
				assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				assertNotNull(pool.getPoolMembers());

				PoolEquipment.findOrCreatePoolEquipment(pool, chs);
				// The state is keyed by the thread operator, and the reads at lines 99 and 199
				// must use that same operator to find it.
				EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
				EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);

				EquipmentState eqState = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator());
				if (eqState != null) {
					// The seeded count is only written when a state exists, and it is committed by
					// the endHibernate below.
					eqState.setTripCount(Long.parseLong("5"));
				}

				endHibernate();

				startHibernateAtYard1111();
				// The cast holds because the unit came from LineOperator.findOrCreateLineOperator.
				LineOperator lo = (LineOperator) scopeEqUser;

				TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

				GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

				FieldChanges tvFields = new FieldChanges();

				tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
				tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
				tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
				tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

				// Create truck visit
				BizRequest tvReq = new BizRequest(_user);
				CrudOperation tvCrud = new CrudOperation(null, 1,
						"TruckVisitDetails", tvFields, null);
				tvReq.addCrudOperation(tvCrud);
				// The gate ID must match the gate set up at line 68. The next stage "IngateInsp"
				// is the stage the inspection transaction is submitted to at line 156.
				tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");
				BizResponse tvResponse = new BizResponse();
				_roadFacade.createTruckVisit(tvReq, tvResponse);
				displayResponse(tvResponse);
				// Loaded by the key the create call reports. If creation failed this is null, and
				// line 148 throws.
				TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvResponse.getCreatedPrimaryKey());


				// Create chassis inspection transaction - RC
				FieldChanges inspFields = new FieldChanges();
				inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
				inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
				inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RC");
				inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
				inspFields.setFieldChange(RoadField.TRAN_CHS_OWNER, tc);
				inspFields.setFieldChange(RoadField.TRAN_CHS_TYPE_ID, "C40");
				inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

				BizRequest inspReq = new BizRequest(_user);
				CrudOperation inspCrud = new CrudOperation(null, 1,
						"TruckTransaction", inspFields, null);
				inspReq.addCrudOperation(inspCrud);
				inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
				inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				BizResponse inspResponse = new BizResponse();
				_roadFacade.submitTransaction(inspReq, inspResponse);
				// The created key is kept so the ingate request at line 173 updates this
				// transaction instead of creating another one.
				tranGkey = (Long) inspResponse.getCreatedPrimaryKey();


				displayResponse(inspResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						inspResponse.containsMessageLevel(MessageLevel.SEVERE));

				// Do the ingate step
				FieldChanges ingateFields = new FieldChanges();
				ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
				ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
				ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

				BizRequest ingateReq = new BizRequest(_user);
				CrudOperation ingateCrud = new CrudOperation(null, 1,
						"TruckTransaction", ingateFields, null);
				ingateReq.addCrudOperation(ingateCrud);
				ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-AUX");
				BizResponse ingateResponse = new BizResponse();

				BizResponse visitResponse = new BizResponse();
				// The same request goes first to the transaction and then to the truck visit, so
				// the visit is submitted after its transaction has reached ingate.
				_roadFacade.submitTransaction(ingateReq, ingateResponse);
				_roadFacade.submitTruckVisit(ingateReq, visitResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						ingateResponse.containsMessageLevel(MessageLevel.SEVERE));

				assertFalse("Error in submit stage transaction", visitResponse.containsMessageLevel(MessageLevel.SEVERE));
				endHibernate();

				// A fresh session reads the committed trip count rather than the copy cached in
				// the earlier session.
				startHibernateAtYard1111();
				String resultCount = "0";
				Chassis chsNow = Chassis.findChassis(chsId);
				eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
				if (eqState != null && eqState.getEqsTripCount() != null) {
					resultCount = eqState.getEqsTripCount().toString();
				}

				assertEquals("Chassis Trip Count. ", "0", resultCount);

				endHibernate();

			}
		}
	}

	/**
	 * Sets the chassis trip count to 0, runs an "RM" inspection of a container on the chassis,
	 * then ingate, then cancels. Expects the count to be 0 again after the cancel.
	 */
	public void testDecrementChassisTripCount() throws Exception {
		{
			Long tranGkey = null;
			Long poolGkey = null;
			String chsId = "CHSUCANCLB";
			String ctrId = "CTRUCANCLB";
			String trkLic = "TRANCANCLB";
			String poolId = "CANCLB";
			String poolName = "CANCLB";
			String lineID = "MAE";

			Long tvGkey = null;

			RoadTestDataManager rtm = RoadTestDataManager.getInstance();
			// Uses a different gate, chassis, pool and licence from the reset test, so the two
			// tests do not share rows.
			Gate gate = rtm.findOrCreateGateWithDefaultStages("MAHER-MAIN", "MaherGate.xml");

			if (gate != null) {

				startHibernateAtYard1111();
				Pool pool = Pool.findOrCreatePool(poolId, poolName);
				poolGkey = pool.getPoolGkey();
				endHibernate();

				startHibernateAtYard1111();
				ScopedBizUnit scopeEqUser = LineOperator.findOrCreateLineOperator(lineID);
				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				PoolMember poolMember = PoolMember.findOrCreatePoolMember(pool, scopeEqUser, null);
				PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember, EquipClassEnum.CHASSIS);
				endHibernate();

				startHibernateAtYard1111();
				Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);

				chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, scopeEqUser.getBzuGkey());
				_hibernateApi.saveOrUpdate(chs);
				assertNotNull(chs.getEquipmentOperator());
				assertEquals(scopeEqUser.getBzuId(), chs.getEquipmentOperator().getBzuId());

				pool = (Pool) _hibernateApi.load(Pool.class, poolGkey);
				assertNotNull(pool.getPoolMembers());

				PoolEquipment.findOrCreatePoolEquipment(pool, chs);
				EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
				EquipmentState.upgradeEqOperator(chs, scopeEqUser, DataSourceEnum.TESTING);

				// Starts from 0 so that, after the cancel, any count left over from the ingate
				// shows up as a nonzero result.
				eqs.setTripCount(Long.valueOf(0));

				endHibernate();

				startHibernateAtYard1111();
				LineOperator lo = (LineOperator) scopeEqUser;

				TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("AKTR");

				GateLane gateLane = GateLane.findOrCreateLane("INL1", GateLaneClassEnum.IN, gate);

				FieldChanges tvFields = new FieldChanges();

				tvFields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
				tvFields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
				tvFields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, trkLic);
				tvFields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
				tvFields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
				tvFields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
				tvFields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);

				// Create truck visit
				BizRequest tvReq = new BizRequest(_user);
				CrudOperation tvCrud = new CrudOperation(null, 1,
						"TruckVisitDetails", tvFields, null);
				tvReq.addCrudOperation(tvCrud);
				tvReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				tvReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "IngateInsp");
				BizResponse tvResponse = new BizResponse();
				_roadFacade.createTruckVisit(tvReq, tvResponse);
				displayResponse(tvResponse);

				// Kept so the visit can be reloaded by key in the cancel session at line 364.
				tvGkey = (Long) tvResponse.getCreatedPrimaryKey();

				TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

				EquipType txnCtrType = findOrcreateTranCtrType();

				// Create container inspection transaction - RM
				FieldChanges inspFields = new FieldChanges();
				inspFields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
				inspFields.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
				inspFields.setFieldChange(RoadField.TRAN_LINE, lo);
				inspFields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
				inspFields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
				inspFields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
				// The container type ID comes from the inherited helper rather than a literal, so
				// the type exists before the transaction refers to it.
				inspFields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
				inspFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				inspFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				inspFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				inspFields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
				inspFields.setFieldChange(RoadField.TRAN_CTR_BUILD_DATE, "2002-10-10");

				BizRequest inspReq = new BizRequest(_user);
				CrudOperation inspCrud = new CrudOperation(null, 1,
						"TruckTransaction", inspFields, null);
				inspReq.addCrudOperation(inspCrud);
				inspReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "IngateInsp");
				inspReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				BizResponse inspResponse = new BizResponse();
				_roadFacade.submitTransaction(inspReq, inspResponse);
				tranGkey = (Long) inspResponse.getCreatedPrimaryKey();

				displayResponse(inspResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						inspResponse.containsMessageLevel(MessageLevel.SEVERE));

				// Do the ingate step
				FieldChanges ingateFields = new FieldChanges();
				ingateFields.setFieldChange(RoadField.TRAN_STATUS, "INGATE");
				ingateFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				ingateFields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
				ingateFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
				ingateFields.setFieldChange(ArgoField.CVD_GKEY, tvd.getCvdGkey());

				BizRequest ingateReq = new BizRequest(_user);
				CrudOperation ingateCrud = new CrudOperation(null, 1,
						"TruckTransaction", ingateFields, null);
				ingateReq.addCrudOperation(ingateCrud);
				ingateReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				ingateReq.setParameter(RoadField.GATE_ID.getFieldId(), "MAHER-MAIN");
				BizResponse ingateResponse = new BizResponse();

				BizResponse visitResponse = new BizResponse();
				_roadFacade.submitTransaction(ingateReq, ingateResponse);
				_roadFacade.submitTruckVisit(ingateReq, visitResponse);

				// Validate the response
				assertFalse("Failed to create RM truck transaction--severe messages encountered.",
						ingateResponse.containsMessageLevel(MessageLevel.SEVERE));

				BaseRoadTestCase.assertNoErrors("Error in submit stage transaction", visitResponse.getMessageCollector());
				endHibernate();

				startHibernateAtYard1111();

				// The cancel runs in its own session, after the ingate work has been committed.
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
				if (tran != null) {
					cancelTransaction(tran);
				}

				// When the auto-cancel setting is off, the remaining active transactions and then
				// the visit are cancelled here. When it is on, this step is skipped.
				if (!RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
					TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvGkey);

					for (TruckTransaction tvd2tran : tvd2.getActiveTransactions()) {
						tvd2tran.cancelTransaction();
					}
					tvd2.cancelTruckVisit();
				}
				endHibernate();

				startHibernateAtYard1111();
				// Starts at "1" so that a missing state or trip count fails the check instead of
				// passing it.
				String resultCount = "1";
				Chassis chsNow = Chassis.findChassis(chsId);
				EquipmentState eqState = EquipmentState.findEquipmentState(chsNow, ContextHelper.getThreadOperator());
				if (eqState != null && eqState.getEqsTripCount() != null) {
					resultCount = eqState.getEqsTripCount().toString();
				}

				assertEquals("Chassis Trip Count. ", "0", resultCount);

				endHibernate();

			}
		}
	}

	/**
	 * Makes a scoped line-operator unit an equipment owner linked to a leasing-company master
	 * unit, and expects the owner query to find it. After the owner flag is cleared, the query
	 * should no longer find it.
	 */
	public void testRoadLovCtrOwners() {

		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		facility.getFcyComplex();


		// Find-or-create calls keep reruns against the same database from failing on duplicate
		// IDs.
		Organization createOrganization = Organization.findOrCreateOrganization("SKMORG", "SKMTRC3", "CO");
		MasterBizUnit createBizUnit = MasterBizUnit.findOrCreateBizUnit("SKMMAS", BizRoleEnum.LEASINGCO, createOrganization);
		createBizUnit.setBizuIsEqOperator(false);
		createBizUnit.setBizuIsEqOwner(true);

		String companyId = "SKM91";
		IBizUnitManager bean = (IBizUnitManager) Roastery.getBean("bizUnitManager");
		assertNotNull("Bean Null", bean);

		ScopedBizUnit company = bean.findOrCreateScopedBizUnit(companyId, BizRoleEnum.LINEOP);

		assert company != null;
		// The role text is set on the unit itself, separately from the LINEOP role it was created
		// with.
		company.setBzuBizRoleMisc(new String("LEASINGCO"));
		company.setFieldValue(ArgoRefField.BZU_BIZU, createBizUnit.getBizuGkey());
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE);
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OPERATOR, Boolean.FALSE);
		// Both counts run in the same session with no explicit flush in between, so the query has
		// to see the in-session change to the owner flag.
		int lv = findEquipmentOwnerCount(company);
		assertTrue("Equipment Owner is not found", lv > 0);
		company.setFieldValue(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.FALSE);
		lv = findEquipmentOwnerCount(company);
		assertEquals("Equipment Owner is found", lv, 0);
		endHibernate();
	}

	/**
	 * Counts units that have the given unit's BZU_ID and have the owner flag set to true. The
	 * result is 0 when no such unit exists, and at most the number of units sharing that ID.
	 */
	private int findEquipmentOwnerCount(ScopedBizUnit inScopedBizUnit) {
		DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
				.addDqPredicate(
						PredicateFactory.eq(ArgoRefField.BZU_ID, inScopedBizUnit.getFieldValue(ArgoRefField.BZU_ID)))

				.addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE))
				.addDqField(ArgoRefField.BZU_ID)
				.addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

		int count = HibernateApi.getInstance().findCountByDomainQuery(dq);
		return count;
	}

	/**
	 * Writes the whole response, including its messages, to the log so a failed step can be
	 * traced.
	 */
	private void displayResponse(BizResponse inResponse) {
		LOGGER.warn(inResponse.toString());

	}

	/**
	 * Return the current date from Calendar.getInstance().getTime().
	 *
	 * @return Date
	 */
	public static Date getDate() {
		// Reads the clock on every call, so the visit and each transaction get their own creation
		// time.
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}
}
