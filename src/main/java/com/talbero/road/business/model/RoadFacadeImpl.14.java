package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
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
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Session facade behind the road and gate screens: cargo-lot lookups for BL items, lane selection
 * and status, gate menu keys and titles, and truck visit trouble tasks.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

	private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class);

	/**
	 * Looks up the saved CargoLot filter by name and returns its display fields; an unknown filter
	 * logs a warning and yields an empty list, never null.
	 */
	public MetafieldIdList getDisplayFieldsFromCargoLotsFilter(UserContext inUserContext, MessageCollector inMc, String inFilterId) {
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").addDqField(SimpleSavedQueryField.QUERY_DISPLAY_FIELDS)
								   .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inFilterId))
								   .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "CargoLot"));
		SimpleSavedQuery query = (SimpleSavedQuery)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		if(query == null) {
			LOGGER.warn("Filter does not exists " + inFilterId);
			return new MetafieldIdList();
		}
		return query.getMetafieldIds();
	}

	/**
	 * Returns value objects for the inbound cargo lots of one BL item, in lot sequence order,
	 * holding only inRequiredFields.
	 */
	public List getCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields, String inCargoLotsFilterId) {

		List<ValueObject> validCargoLots = new ArrayList<ValueObject>();
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
								   .addDqOrdering(Ordering.asc(InventoryCargoField.LOT_SEQ_NBR));
		Long blItemId = (Long) inQueryFields.get(RoadField.TRAN_BL_ITEM);
		dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, blItemId));

		// This changes the caller's map. The BL item key comes out before the map is handed to the
		// saved-filter predicate builder below, and the caller sees the map without it afterwards.
		inQueryFields.remove(RoadField.TRAN_BL_ITEM);

		TranSubTypeEnum tranSubType = (TranSubTypeEnum) inQueryFields.get(RoadField.TRAN_SUB_TYPE);
		// DB transactions only list lots that still have a positive quantity.
		if (TranSubTypeEnum.DB.equals(tranSubType)) {
			dq.addDqPredicate(PredicateFactory.gt(InventoryCargoField.LOT_QUANTITY, 0.0));
		}
		Long visitGkey = (Long)inQueryFields.get(RoadField.TRAN_TRUCK_VISIT);
		// DB keeps lots in the yard, and RB keeps lots on this visit's truck. Any other sub type
		// gets no position filter.
		if (tranSubType.equals(TranSubTypeEnum.DB)) {
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.YARD));
		} else if (tranSubType.equals(TranSubTypeEnum.RB)) {

			LocPosition truckPos = null;
			if (visitGkey != null) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, visitGkey);
				if (tvdtls != null) {
					truckPos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
				}
			}
			// If the truck position cannot be resolved, the location-id filter still applies,
			// using the literal id NONE rather than being dropped.
			String truckLocId = truckPos != null ? truckPos.getPosLocId() : "NONE";
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.TRUCK));
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_ID, truckLocId));
		}

		PredicateIntf intf = null;
		// A blank filter id adds no saved-filter predicate, and neither does a null predicate.
		if(!StringUtils.isBlank(inCargoLotsFilterId)) {
			intf = getCargoLotsPredicate(inUserContext, inCargoLotsFilterId, inQueryFields);
		}
		if (intf != null) {
			dq.addDqPredicate(intf);
		}
		LOGGER.debug("Domain query for cargo lots tab " + dq);
		List<CargoLot> cargoLots = (List<CargoLot>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		// A null result gives an empty list, never null.
		if (cargoLots == null) {
			return validCargoLots;
		}

		for (CargoLot lot : cargoLots) {
			validCargoLots.add(lot.getValueObject(inRequiredFields));
		}

		return validCargoLots;
	}


	/**
	 * Returns yard lots with a positive quantity for the BL item of the transaction in TRAN_GKEY,
	 * in lot sequence order. With no transaction key the list is empty. Unlike
	 * getCargoLotsForBlItem, this leaves inQueryFields unchanged.
	 */
	public List getYardCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields) {

		List<ValueObject> validCargoLots = new ArrayList<ValueObject>();
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
								   .addDqOrdering(Ordering.asc(InventoryCargoField.LOT_SEQ_NBR));
		Long tranGkey = (Long)inQueryFields.get(RoadField.TRAN_GKEY);
		TruckTransaction tran = null;
		if (tranGkey != null) {
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		}
		if (tran != null) {
			Long blItemKey = tran.getTranBlItem().getBlitemGkey();
			dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, blItemKey));
			dq.addDqPredicate(PredicateFactory.gt(InventoryCargoField.LOT_QUANTITY, 0.0));
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.YARD));

			LOGGER.debug("Domain query for cargo lots tab " + dq);
			List<CargoLot> cargoLots = (List<CargoLot>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

			for (CargoLot lot : cargoLots) {
				validCargoLots.add(lot.getValueObject(inRequiredFields));
			}
		}

		return validCargoLots;

	}

	/**
	 * Gives null when the key is null or no transaction is loaded.
	 */
	@Nullable
	public TranSubTypeEnum findTranSubTypeForTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey) {
		TranSubTypeEnum tranSubType = null;
		if (inTranGkey == null) {
			return null;
		}
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,inTranGkey);
		if (tran != null) {
			tranSubType = tran.getTranSubType();
		}
		return tranSubType;
	}

	/**
	 * Sums the positive quantities of the transaction's cargo lots and skips null and non-positive
	 * entries. For lots 5.0, -2.0, null and 3.0 the result is 8.0. A total that is not positive
	 * gives null rather than 0.0.
	 */
	public Double getCargoLotQuantityOnTruck(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTranGkey) {
		Double retrunQty = 0.0;

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,inTranGkey);
		if(tran.getTranCargoLots() != null && ! tran.getTranCargoLots().isEmpty()){
			for(Object tranLotObj : tran.getTranCargoLots()){
				if(tranLotObj instanceof TruckTransactionCargoLot){
					TruckTransactionCargoLot tranLot = (TruckTransactionCargoLot) tranLotObj;
					if(tranLot.getTrancargolotQuantity() != null && tranLot.getTrancargolotQuantity() > 0){
						retrunQty += tranLot.getTrancargolotQuantity();
					}
				}
			}
		}
		if(retrunQty != null && retrunQty > 0){
			return retrunQty;
		}

		return null;

	}

	/**
	 * Only the first CRUD operation is read. Its field changes are applied to the ScanSet named by
	 * the SCAN_GKEY change, and nothing happens if there is no such change.
	 */
	public void fixScan(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());

		FieldChanges fcs = crudOperation.getFieldChanges();
		if (fcs.hasFieldChange(ArgoField.SCAN_GKEY)) {
			Long scanGkey = (Long)fcs.getFieldChange(ArgoField.SCAN_GKEY).getNewValue();
			ScanSet scanSet = (ScanSet)HibernateApi.getInstance().load(ScanSet.class, scanGkey);
			scanSet.applyFieldChanges(fcs);
		}

	}

	/**
	 * Picks the next lane to service. Without a query it uses a default over lane id and gkey. The
	 * given query is changed in place by the predicates added below.
	 */
	public Long getLaneToProcess(UserContext inUserContext, MessageCollector inMessageCollector, DomainQuery inDomainQuery) {
		if (inDomainQuery == null) {
			LOGGER.debug(inUserContext.getUserId() + ": Domain Query not available using the default query");
			inDomainQuery = QueryUtils.createDomainQuery("GateLane").
					addDqField(ArgoField.LANE_ID).addDqField(ArgoField.LANE_GKEY);
		}

		Long laneGkey = null;

		inDomainQuery.addDqPredicate(PredicateFactory.eq(ArgoField.LANE_TRUCK_STATUS, LaneTruckStatusEnum.WAITING)).
					  addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE)).
					  addDqPredicate(PredicateFactory.isNotNull(ArgoField.LANE_SCAN_SET)).
					  addDqPredicate(PredicateFactory.eq(ArgoField.LANE_STATUS, LaneStatusEnum.OPEN)).
						addDqOrdering(Ordering.asc(ArgoField.LANE_ASSIGNMENT_TIME)); // Earlier assigned lanes will be serviced first

		Facility fcy = null;
		// When a thread facility is set, only that facility's lanes are considered.
		if (ContextHelper.getThreadFacilityKey() != null) {
			inDomainQuery.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_FACILITY, ContextHelper.getThreadFacilityKey()));
		}

		LOGGER.debug(inUserContext.getUserId() + ": Domain Query to find the active lane: " + inDomainQuery.toString());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inDomainQuery);
		String selectedId = null;

		// If no lane qualifies, the gkey of the last row read is returned. With no rows the result
		// is null.
		for(int i = 0; i < qr.getTotalResultCount(); i++) {
			// Take the first lane whose truck visit has no pending stage or whose stage is the visit's earliest pending stage
			laneGkey = (Long)qr.getValue(i, ArgoField.LANE_GKEY);
			GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
			selectedId = lane.getLaneId();

			TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());
			// A lane whose carrier visit has no truck visit details is passed over, unless it is
			// the last row.
			if (tvdtls != null) {
				CachedGateConfiguration gateConfig = tvdtls.getGateConfiguration();
				CachedGateStage earliestNextStage = tvdtls.getEarliestStageFromTransactions(gateConfig);
				CachedGateStage tvdtlsStage = gateConfig.getStage(lane.getGatelnStageId());
				if (earliestNextStage == null || tvdtlsStage.getOrder().compareTo(earliestNextStage.getOrder()) == 0) {
					break;
				}
			}
		}
		LOGGER.debug(inUserContext.getUserId() + ": Selected lane to process: " + selectedId);
		return laneGkey;
	}

	public String getMenuTextForGateStage(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId) {
		Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, inGateGkey);
		return getMenuTextForGateStage(gate, inStageId);
	}

	/**
	 * Builds a menu key such as GateConfigStage.GC1.INGATE for config id gc1 and stage id ingate.
	 * The stage id is matched without regard to case. Null comes back when the gate or stage id is
	 * null or no active stage matches.
	 */
	private String getMenuTextForGateStage(Gate inGate, String inStageId){
		String menuText = null;
		if(inGate == null || inStageId == null){
			return menuText;
		}
		//Get gate menu stages for the specified gate.
		List stages = inGate.getGateMenuIdsForActiveStages();
		Iterator itr = stages.iterator();
		//look for the gate stage id matching with specified stage id
		while (itr.hasNext()){
			GateConfigStage stage = (GateConfigStage)itr.next();
			if (inStageId.equalsIgnoreCase(stage.getStageId())) {
				// The stage id becomes the suffix only when the stage has a menu id. Otherwise the
				// key ends with an empty suffix after the dot.
				String stageMenuId = stage.getStageMenuId() != null ? stage.getStageId() : "";
				return "GateConfigStage." + inGate.getGateConfig().getGateConfigId().toUpperCase() + "." + stageMenuId.toUpperCase();
			}
		}
		return menuText;
	}

	/**
	 * Returns a title such as G1: INGATE. Unlike the menu key, the stage id match here is
	 * case-sensitive, and the suffix is empty when the stage has no menu id.
	 */
	public String getGateMenuTitle(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId) {
		Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, inGateGkey);
		String menuTitle = null;
		if(gate == null || inStageId == null){
			return menuTitle;
		}
		//Get gate menu stages for the specified gate.
		List stages = gate.getGateMenuIdsForActiveStages();
		Iterator itr = stages.iterator();
		//look for the gate stage id matching with specified stage id
		while (itr.hasNext()){
			GateConfigStage stage = (GateConfigStage)itr.next();
			if(inStageId.equals(stage.getStageId())){
				String stageMenuId = "";
				if (stage.getStageMenuId() != null) {
					stageMenuId =  stage.getStageId();
				}
				return gate.getGateId() + ": " + stageMenuId;
			}
		}
		return menuTitle;
	}

	/**
	 * Puts a lane that is PROCESSING back to WAITING when it has no truck visit, or when none of
	 * the visit's active transactions has been processed at the lane's stage. EMPTY lanes and
	 * other statuses are left unchanged.
	 */
	public void reassessLaneTruckStatus(UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey) {
		if (inLaneGkey == null) return;
		GateLane lane = GateLane.loadLaneByPrimaryKey(inLaneGkey);

		TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());

		if (LaneTruckStatusEnum.EMPTY.equals(lane.getLaneTruckStatus())) return;

		if (tvdtls == null && LaneTruckStatusEnum.PROCESSING.equals(lane.getLaneTruckStatus())) {
			lane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
		}
		boolean tranProcessed = false;
		if (tvdtls != null) {
			Iterator iterator = tvdtls.getActiveTransactions().iterator();
			// The loop stops at the first processed transaction, so the flag is true if any
			// transaction was processed at this stage.
			while (iterator.hasNext()) {
				TruckTransaction tran = (TruckTransaction) iterator.next();
				tranProcessed = tran.isTransactionProcessedAtStage(lane.getGatelnStageId());
				if (tranProcessed) {
					break;
				}
			}
		}
		if (! tranProcessed && LaneTruckStatusEnum.PROCESSING.equals(lane.getLaneTruckStatus())) {
			lane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
		}
	}

	/**
	 * A BizViolation is added to the message collector instead of being thrown. The console is
	 * null when the user context has no console gkey.
	 */
	public void notifyLaneSelection (UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey) {
		try {
			Serializable consoleGkey = ((ArgoUserContext)ContextHelper.getThreadUserContext()).getConsoleGkey();
			Console console = null;
			if (consoleGkey != null) {
				console = Console.loadByPrimaryKey(consoleGkey);
			}
			GateLane lane = GateLane.loadLaneByPrimaryKey(inLaneGkey);

			RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
			roadMgr.executeNotifyLaneSelection(console, lane);
		} catch (BizViolation inBv) {
			inMessageCollector.appendMessage(inBv);
		}
	}

	/**
	 * Copies the ten flex strings and four flex dates of the facility visit onto the unit value
	 * object.
	 */
	private void copyUfvFlexFieldsToUnitVao(ValueObject inUnitvao, UnitFacilityVisit inUfv){
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING01,inUfv.getUfvFlexString01());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING02,inUfv.getUfvFlexString02());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING03,inUfv.getUfvFlexString03());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING04,inUfv.getUfvFlexString04());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING05,inUfv.getUfvFlexString05());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING06,inUfv.getUfvFlexString06());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING07,inUfv.getUfvFlexString07());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING08,inUfv.getUfvFlexString08());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING09,inUfv.getUfvFlexString09());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING10,inUfv.getUfvFlexString10());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE01,inUfv.getUfvFlexDate01());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE02,inUfv.getUfvFlexDate02());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE03,inUfv.getUfvFlexDate03());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE04,inUfv.getUfvFlexDate04());
	}

	/**
	 * Returns one value object per gate, each holding its CAP-visible active stages, wrapped in a
	 * DynaMenus result.
	 */
	public void getValidGateMenuIdVisibleInCapForFcy(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
		List<Gate> gates = Gate.findAllGates();
		new ArrayList<ValueObject>();
		ValueHolder[] gateObjs = new ValueObject[gates.size()];
		for(int i = 0;i<gates.size();i++){
			ValueObject gateObj = new ValueObject("Gate");
			Gate gate = gates.get(i);
			List gateStages = gate.getGateMenuIdsForActiveCapStages();
			if(gateStages != null){
				// The array is sized by all stages, so slots after the last visible stage stay
				// null.
				ValueObject[] gateStageObjs = new ValueObject[gateStages.size()];
				Iterator stageIterator = gateStages.iterator();
				int j=0;
				while(stageIterator.hasNext()) {
					GateConfigStage stage = (GateConfigStage) stageIterator.next();
					if(stage.getStageIsVisibleInCap() == true) {
						ValueObject vao = stage.getValueObject();
						GateConfiguration config = stage.getStageGateConfig();
						// Gate id and config id are set only on stages that have a gate config.
						if(config != null) {
							vao.setFieldValue(RoadField.GATE_ID, gate.getGateId());
							vao.setFieldValue(RoadField.STAGE_GATE_CONFIG, config.getGateConfigId());
						}
						gateStageObjs[j] = vao;
						j++;
					}
				}
				gateObj.setFieldValue(RoadField.GATE_CONFIG_STAGES, gateStageObjs);
				// A gate whose stage list is null leaves a null slot in gateObjs.
				gateObjs[i] = gateObj;
			}
		}
		ValueObject vao = new ValueObject("DynaMenus");
		vao.setFieldValue(MetafieldIdFactory.valueOf("DynaGateStages"), gateObjs);
		inOutResponse.setResult(vao);		
	}

	public void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId,
			Long inTvGkey, String inStageId, GateClientTypeEnum inClientType) {
		// Same as the full overload, with no value object to fill.
		executeTruckVisitTroubleTasks(inUserContext, inMessageCollector, inGateId, inTvGkey, inStageId, inClientType, null);
	}
	public void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId,
											  Long inTvGkey, String inStageId, GateClientTypeEnum inClientType, ValueObject inOutValueObject) {
		// An unknown truck visit gkey means nothing is run. The error messages list comes from the
		// collector attribute truckVisitErrorMessages.
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null) {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");

			manager.executeTruckVisitTroubleTasks(tvdtls, inGateId, inStageId,
					(List) inMessageCollector.getAttribute("truckVisitErrorMessages"), inClientType, null, inOutValueObject);
		}

	}
}
