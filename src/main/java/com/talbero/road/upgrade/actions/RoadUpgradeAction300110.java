/*
 * Migrates the deprecated gate lane records of each facility into new gate lane and exchange lane
 * entities, then repoints the rows and entities that still reference the old lanes. First, the
 * leftover xch_area_gkey column is dropped from argo_exchange_lanes. Then each facility gets up to
 * three transactions under its own scoped context. createLanes fills three maps keyed by the
 * deprecated lane gkey. updateTruckVisitLaneReferences rewrites truck visit detail columns through
 * JDBC. updateOtherLaneReferences fixes images, inspections, printers and consoles. Messages from
 * every transaction are merged into the single collector returned by upgradeTask.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadDeprecatedField;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.GateLaneDeprecated;
import com.talbero.road.business.model.GateLanePrinter;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RoadUpgradeAction300110 extends AbstractRoadUpgradeAction {

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300110.class);
	/**
	 * Returned by getBuildNumber to identify this upgrade step.
	 */
	private static final Integer BUILD_NUMBER = 300110;

	/**
	 * Table names spliced into the raw SQL built by the get*UpdateSql helpers.
	 */
	private static final String TABLE_INSP = "road_inspections";
	private static final String TABLE_TVIMG = "road_truck_visit_images";
	private static final String TABLE_TVDTLS = "road_truck_visit_details";

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
		LOGGER.warn("Starting " + getClassName());
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		// The column is dropped only while it still exists, so a rerun skips this block. Its
		// foreign key constraint and index are removed before the column itself.
		String tableName = "argo_exchange_lanes";
		String badColumnName = "xch_area_gkey";
		if (_dbHelper.columnExists(tableName, badColumnName)) {
			_dbHelper.dropFKConstraintByColumnNames(tableName, new String[]{badColumnName});
			_dbHelper.dropIndexIfExists(tableName, new String[]{badColumnName});
			_dbHelper.dropColumn(tableName, badColumnName);
		}

		// Facility keys are read in a separate global-context transaction before any
		// facility-scoped work starts.
		List<Serializable> fcyGkeyList = getScopeGkeys("Facility");
		for (Serializable fcyGkey : fcyGkeyList) {
			// Every map is keyed by the deprecated lane gkey. laneMap holds the new Lane entity
			// (gate or exchange), and the other two hold the new lane gkey per lane kind.
			// createLanes fills them and the later callbacks read them, which is why they are
			// final locals.
			final Map<Long, Lane> laneMap = new HashMap<>();
			final Map<Long, Long> gatelnGkeyMap = new HashMap<>();
			final Map<Long, Long> xchlnGkeyMap = new HashMap<>();

			// The same facility-scoped template is used for all three transactions, so
			// ContextHelper.getThreadFacility returns this facility inside each callback.
			PersistenceTemplate ptFacility = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, fcyGkey));
			MessageCollector mcScoped = ptFacility.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					String fcyId = ContextHelper.getThreadFacility().getFcyId();
					LOGGER.info("Creating Lanes for Facility " + fcyId);
					createLanes(laneMap, gatelnGkeyMap, xchlnGkeyMap);
				}
			});
			// Copies each facility's messages into the overall collector so problems from every
			// facility reach the caller.
			for (UserMessage um : mcScoped.getMessages()) {
				mc.appendMessage(um);
			}

			// A facility with no migrated lanes skips both reference-update transactions. The
			// update runs in its own transaction, after lane creation has completed.
			if (!laneMap.isEmpty()) {
				MessageCollector mcTvRefs = ptFacility.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						String fcyId = ContextHelper.getThreadFacility().getFcyId();
						LOGGER.info("Updating Truck Visit Lane references for Facility " + fcyId);
						updateTruckVisitLaneReferences(gatelnGkeyMap, xchlnGkeyMap);
					}
				});
				for (UserMessage um : mcTvRefs.getMessages()) {
					mc.appendMessage(um);
				}
			}

			if (!laneMap.isEmpty()) {
				MessageCollector mcOther = ptFacility.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						String fcyId = ContextHelper.getThreadFacility().getFcyId();
						LOGGER.info("Updating other references for Facility " + fcyId);
						updateOtherLaneReferences(laneMap);
					}
				});
				for (UserMessage um : mcOther.getMessages()) {
					mc.appendMessage(um);
				}
			}
		}



		LOGGER.warn(getClassName() + " finished");

		return mc;
	}

	/**
	 * Runs a domain query for the named entity under the system context and returns all its
	 * primary keys. The list is filled from inside the callback and returned after invoke.
	 */
	private List<Serializable> getScopeGkeys(final String inScopeEntity) {
		final List<Serializable> gkeyList = new ArrayList<>();
		PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		ptGlobal.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
				gkeyList.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
			}
		});
		return gkeyList;
	}

	@Override
	public void doUpgrade() {
		// Always throws, because the work must run per facility through upgradeTask.
		throw new SystemRuntimeException("Upgrade can only be called with facility context");
	}

	/**
	 * For each gate of the thread facility, each active deprecated lane of class "EXCHANGE"
	 * becomes an exchange lane in the active yard; every other class becomes a gate lane on the
	 * same gate. Because findOrCreate is used by id, a rerun reuses lanes that already exist
	 * instead of duplicating them.
	 */
	private void createLanes(Map<Long, Lane> inLaneMap, Map<Long, Long> inGatelnGkeyMap, Map<Long, Long> inXchlnGkeyMap) {
		// Get all Gate lanes to convert
		for (Gate gate : Gate.findAllGatesForFacility(ContextHelper.getThreadFacility())) {
			for (GateLaneDeprecated dprLane : findDeprecatedGateLanes(gate)) {
				LOGGER.info("Processing Gate/Exchange Lane "+gate.getGateId()+"/"+dprLane.getDprlaneId());
				if("EXCHANGE".equals(dprLane.getDprlaneClass())) {
					Yard yrd;
					try {
						yrd = ContextHelper.getThreadFacility().getActiveYard();
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					ExchangeArea xcharea;
					// A deprecated exchange lane with no area is placed in an area with id "--",
					// which is created in the active yard if missing.
					if(dprLane.getDprlaneExchangeArea() == null) {
						xcharea = ExchangeArea.findOrCreate("--", yrd);
					} else {
						xcharea = ExchangeArea.findById(dprLane.getDprlaneExchangeArea().getXchareaId(), yrd);
					}
					// findById returns null when the area id is not defined in the active yard.
					// The lane is then only logged and stays out of every map, so its references
					// are never rewritten.
					if(xcharea != null) {
						ExchangeLane xchln = ExchangeLane.findOrCreate(dprLane.getDprlaneId(), xcharea);
						// The new exchange lane takes its facility from the yard that owns the
						// area.
						xchln.setLaneFacility(xcharea.getXchareaYard().getYrdFacility());

						copyBaseLaneAttributes(dprLane, xchln);
						inLaneMap.put(dprLane.getDprlaneGkey(),xchln);
						inXchlnGkeyMap.put(dprLane.getDprlaneGkey(), xchln.getLaneGkey());
					} else {
						LOGGER.error("New Exchange Area " + dprLane.getDprlaneExchangeArea().getXchareaId() + " referenced from gate/exchange area" + gate.getGateId() + "/" + dprLane.getDprlaneId() + " is not defined");
					}
				} else {
					// The deprecated class string is converted with GateLaneClassEnum.getEnum and
					// used both to find the lane and to set its class.
					GateLane lane = GateLane.findOrCreateLane(dprLane.getDprlaneId(), GateLaneClassEnum.getEnum(dprLane.getDprlaneClass()), gate);
					lane.setLaneFacility(gate.getGateFacility());

					copyBaseLaneAttributes(dprLane, lane);
					lane.setGatelnClass(GateLaneClassEnum.getEnum(dprLane.getDprlaneClass()));
					lane.setGatelnNeedsAppointment(dprLane.getDprlaneNeedsAppointment());
					lane.setGatelnStageId(dprLane.getDprlaneStageId());

					inLaneMap.put(dprLane.getDprlaneGkey(),lane);
					inGatelnGkeyMap.put(dprLane.getDprlaneGkey(), lane.getLaneGkey());
				}
			}
		}
	}

	/**
	 * For each mapping, an UPDATE copies the new gkey into the new column wherever the old column
	 * holds the old gkey. For example, old 42 and new 1001 give "update road_truck_visit_details
	 * set xchln_gkey = 1001 where exchange_lane_gkey = 42". An exception is appended to the thread
	 * message collector and the loop moves on to the next mapping.
	 */
	private void updateTruckVisitLaneReferences(Map<Long, Long> inGatelnGkeyMap, Map<Long, Long> inXchlnGkeyMap) {
		ContextHelper.getThreadFacility().getFcyId();

		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

		for (Map.Entry<Long, Long> xchlnGkeyMapEntry : inXchlnGkeyMap.entrySet()) {
			try {
				updateIfExists(jt, getExchangeLaneUpdateSql(xchlnGkeyMapEntry.getKey(), xchlnGkeyMapEntry.getValue()));
			} catch (BadSqlGrammarException e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			}
		}

		for (Map.Entry<Long, Long> gatelnGkeyMapEntry : inGatelnGkeyMap.entrySet()) {
			try {
				// The three updates share one try, so a failure in the entry update skips the exit
				// and trouble updates for that lane.
				updateIfExists(jt, getEntryLaneUpdateSql(gatelnGkeyMapEntry.getKey(), gatelnGkeyMapEntry.getValue()));
				updateIfExists(jt, getExitLaneUpdateSql(gatelnGkeyMapEntry.getKey(), gatelnGkeyMapEntry.getValue()));
				updateIfExists(jt, getTroubleLaneUpdateSql(gatelnGkeyMapEntry.getKey(), gatelnGkeyMapEntry.getValue()));
			} catch (BadSqlGrammarException e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			}
		}


	}

	/**
	 * Null or blank SQL runs nothing and returns 0. This is how a helper's null, meaning the old
	 * column is gone, becomes a no-op.
	 */
	private int updateIfExists(JdbcTemplate inJdbc, String inSql) {
		int rows = 0;
		if(StringUtils.isNotBlank(inSql)) {
			rows = inJdbc.update(inSql);
		}
		return rows;
	}

	@Nullable
	private String getExchangeLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		return _dbHelper.columnExists(TABLE_TVDTLS, "exchange_lane_gkey")?"update "+TABLE_TVDTLS+" set xchln_gkey = "+inNewGkey+" where exchange_lane_gkey = "+inOldGkey:null;
	}

	@Nullable
	private String getEntryLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		return _dbHelper.columnExists(TABLE_TVDTLS, "entry_lane_gkey")?"update "+TABLE_TVDTLS+" set entry_gateln_gkey = "+inNewGkey+" where entry_lane_gkey = "+inOldGkey:null;
	}

	@Nullable
	private String getExitLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		return _dbHelper.columnExists(TABLE_TVDTLS, "exit_lane_gkey")?"update "+TABLE_TVDTLS+" set exit_gateln_gkey = "+inNewGkey+" where exit_lane_gkey = "+inOldGkey:null;
	}

	@Nullable
	private String getTroubleLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		return _dbHelper.columnExists(TABLE_TVDTLS, "trouble_lane_gkey")?"update "+TABLE_TVDTLS+" set trouble_gateln_gkey = "+inNewGkey+" where trouble_lane_gkey = "+inOldGkey:null;
	}

	@Nullable
	private String getImagesLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		// Moves image rows from lane_gkey to lane_captured_gkey, or returns null when lane_gkey is
		// absent.
		String sql = _dbHelper.columnExists(TABLE_TVIMG, "lane_gkey")?"update "+TABLE_TVIMG+" set lane_captured_gkey = "+inNewGkey+" where lane_gkey = "+inOldGkey:null;
		return sql;
	}

	@Nullable
	private String getInspectionLaneUpdateSql(Long inOldGkey, Long inNewGkey) {
		return _dbHelper.columnExists(TABLE_INSP, "lane_gkey")?"update "+TABLE_INSP+" set inspection_lane_gkey = "+inNewGkey+" where lane_gkey = "+inOldGkey:null;
	}

	/**
	 * Image and inspection rows are updated for every migrated lane, gate or exchange alike, and
	 * counts are logged only when rows changed. Printers and consoles are then repointed through
	 * Hibernate, with a flush after each pass so their changes reach the database before the next
	 * step.
	 */
	private void updateOtherLaneReferences(Map<Long, Lane> inLaneMap) {
		ContextHelper.getThreadFacility().getFcyId();

		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

		for (Map.Entry<Long, Lane> laneMapEntry : inLaneMap.entrySet()) {
			try {
				int imageCount = updateIfExists(jt, getImagesLaneUpdateSql(laneMapEntry.getKey(), laneMapEntry.getValue().getLaneGkey()));
				if(imageCount > 0) {
					LOGGER.info("Lane "+laneMapEntry.getValue().getLaneId()+" - updated lanes for "+imageCount+" truck visit images");
				}
				int inspectionCount = updateIfExists(jt, getInspectionLaneUpdateSql(laneMapEntry.getKey(), laneMapEntry.getValue().getLaneGkey()));
				if(inspectionCount > 0) {
					LOGGER.info("Lane "+laneMapEntry.getValue().getLaneId()+" - updated lanes for "+inspectionCount+" inspections");
				}
			} catch (BadSqlGrammarException e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				ContextHelper.getThreadMessageCollector().appendMessage(BizFailure.wrap(e));
			}
		}

		for (GateLanePrinter laneprtr : findGateLanePrinters()) {
			// The printer's deprecated lane value is looked up as a deprecated gkey. Only a
			// GateLane result is assigned; printers mapped to exchange lanes or not mapped at all
			// stay unchanged.
			Lane lane = inLaneMap.get(laneprtr.getLaneprtrLaneDeprecated());
			if(lane instanceof GateLane) {
				GateLane gateln = (GateLane) lane;
				laneprtr.setFieldValue(RoadField.LANEPRTR_LANE, gateln);
			}
		}

		Roastery.getHibernateApi().flush();

		// Point consoles at the new lanes matching their deprecated lane references
		for (Console cons : findConsoles()) {
			Lane lane = inLaneMap.get(cons.getHwLaneSelectedDeprecated());
			if (lane != null)
				cons.setFieldValue(RoadField.HW_LANE_SELECTED, lane);
		}

		Roastery.getHibernateApi().flush();

	}

	/**
	 * Copies the state shared by both lane kinds. The carrier visit comes from the deprecated
	 * lane's truck visit through TruckVisitDetails.hydrate and becomes null when hydrate returns
	 * null; with no truck visit, the carrier visit is left untouched. The scan set is resolved
	 * from its stored key with ScanSet.findById.
	 */
	private void copyBaseLaneAttributes(GateLaneDeprecated inDprLane, Lane inLane) {
		inLane.setLaneLifeCycleState( inDprLane.getLifeCycleState());
		if(!Objects.isNull(inDprLane.getDprlaneTruckVisit())){
			TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(inDprLane.getDprlaneTruckVisit());
			inLane.setLaneCarrierVisit(tvdtls != null ? tvdtls.getCvdCv() : null);
		}
		inLane.setLanePedestalId(inDprLane.getDprlanePedestalId());
		inLane.setLaneDescription( inDprLane.getDprlaneDescription());
		inLane.setLaneGosStatus(inDprLane.getDprlaneGosStatus());
		ScanSet scan = ScanSet.findById(inDprLane.getDprlaneScanSetKey());
		inLane.setLaneScanSet(scan);
		inLane.setLaneGosTvKey(inDprLane.getDprlaneGosTvKey());
		inLane.setLaneStatus(inDprLane.getDprlaneStatus());
		inLane.setLaneAssignmentPriority(inDprLane.getDprlaneAssignmentPriority());
		inLane.setLaneAssignmentTime(inDprLane.getDprlaneAssignmentTime());
		inLane.setLaneClearedTime(inDprLane.getDprlaneClearedTime());
		inLane.setLaneClearanceDelaySecs(inDprLane.getDprlaneClearanceDelaySecs());
		inLane.setLaneHasLoopDetector(inDprLane.hasLoopDetector());
		inLane.setLaneInLaneTime(inDprLane.getDprlaneInLaneTime());
		inLane.setLaneMission(inDprLane.getDprlaneMission());
		inLane.setLaneTruckStatus(inDprLane.getDprlaneTruckStatus());
	}

	/**
	 * Only ACTIVE deprecated lanes of the given gate are returned, so inactive ones are never
	 * migrated.
	 */
	private List<GateLaneDeprecated> findDeprecatedGateLanes(Gate inGate) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateLaneDeprecated")
				.addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.DPRLANE_GATE, inGate.getGateGkey()))
				.addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.DPRLANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * No predicate is added, so every printer the query can see is returned.
	 */
	public static List<GateLanePrinter> findGateLanePrinters(){
		DomainQuery dq = QueryUtils.createDomainQuery("GateLanePrinter");
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	public static List<Console> findConsoles(){
		DomainQuery dq = QueryUtils.createDomainQuery("Console");
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}
}
