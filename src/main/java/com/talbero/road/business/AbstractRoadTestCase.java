package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.ServiceOrderField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Base for gate tests. Setters collect truck visit and transaction values into two field change
 * sets, which the create, submit and proceed methods send as business requests at the test yard.
 */
public abstract class AbstractRoadTestCase  extends AbstractInventoryTestCase {

	/**
	 * Method name for creating gate
	 * @throws BizViolation 
	 */
	public abstract void createGate() throws BizViolation;
	
	public AbstractRoadTestCase(String inS) {
		super(inS);
	}
	
	public String getStageId() {
		return _stageId;
	}

	public void setStageId(String inStageId) {
		_stageId = inStageId;
		// The stage also goes into the truck visit changes as the next stage, so set it before
		// createTruckVisit for it to be sent.
		_tvdtlsFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, inStageId);
	}
	
	public Gate getGate() {
		return _gate;
	}

	public void setGate(Gate inGate) {
		_gate = inGate;
		
		// Passing null keeps whatever gate key is already in the truck visit changes.
		if (_gate != null) {
			_tvdtlsFieldChanges.setFieldChange(RoadField.TVDTLS_GATE, _gate.getGateGkey());
		}		
	}
	
	public String getTruckLicense() {
		return _truckLicense;
	}

	public void setTruckLicense(String inTruckLicense) {
		_truckLicense = inTruckLicense;
		_tvdtlsFieldChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTruckLicense);
	}
	
	public String getTruckingCompanyId() {
		return _truckingCompanyId;
	}

	public void setTruckingCompanyId(String inTruckingCompanyId) {
		_truckingCompanyId = inTruckingCompanyId;
		// This opens and ends its own Hibernate session. A null or empty id stores a null trucking
		// company key as a field change.
		_truckingCompanyGkey = getTruckingCompany(inTruckingCompanyId);
		_tvdtlsFieldChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, _truckingCompanyGkey);
	}
	
	protected void createTruckVisit() {
		createTruckVisit(null);
	}
	
	/**
	 * Create the truck visit
	 */
	protected void createTruckVisit(List<PropertyKey> inErrorMessages)	{

		final BizResponse response = internalCreateOrUpdateTruckVisit();

		// A null or empty list skips every check, so the response is not tested for success
		// either.
		assertResponseForErrorMessages(response, inErrorMessages);
		
		// The stored key decides whether the next call to internalCreateOrUpdateTruckVisit creates
		// or updates.
		_tvdtlsGkey = response.getCreatedPrimaryKey();

	}
	
	/**
	 * If _tvdtlsGkey is null, then we are creating a truck visit.  Else, we are updating it.
	 */
	private BizResponse internalCreateOrUpdateTruckVisit() {
		
		final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		// _gate must be set, through createGate or setGate, before any request is built.
		req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
		
		// Both branches send the same field changes; only the visit key parameter and the request
		// name differ.
		if (_tvdtlsGkey != null) {
			req.setParameter(ArgoField.CVD_GKEY.getFieldId(), _tvdtlsGkey);
			req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _tvdtlsFieldChanges, null));		
			
			return CrudDelegate.executeBizRequest(req, "rodUpdateTruckVisit");
		} else {
			req.addCrudOperation(new CrudOperation(null, 1, "TruckVisitDetails", _tvdtlsFieldChanges, null));		
			
			return CrudDelegate.executeBizRequest(req, "rodCreateTruckVisit");
		}
	}	
	
	protected void saveTransaction() {
		saveTransaction(null);
	}

	/**
	 * Submit the current transaction field changes.
	 */
	protected void saveTransaction(List<PropertyKey> inErrorMessages)	{
		final BizResponse response = internalSubmitTransaction();

        assertResponseForErrorMessages(response, inErrorMessages);	        
        
        // Each save replaces the remembered transaction key, so getTruckTransaction returns only
        // the last one.
        _tranGkey = response.getCreatedPrimaryKey();

	}	
	
	private BizResponse internalSubmitTransaction() {

		final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
	
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", _tranFieldChanges, null);
		
		req.addCrudOperation(crud);
		return CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
	}
	
	protected void proceedToNextStage() {
		proceedToNextStage(null);
	}

	/**
	 * Proceed current truck visit to next stage
	 */
	public void proceedToNextStage(List<PropertyKey> inErrorMessages)	{
		final BizResponse response = internalProceedToNextStage();

        assertResponseForErrorMessages(response, inErrorMessages);	        

	}
		
	/**
	 * Helper to submit the truck visit to the next stage
	 * @return
	 */
	private BizResponse internalProceedToNextStage() {
		final BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		// Only the visit key is sent; the stage comes from the current _stageId.
		fcs.setFieldChange(ArgoField.CVD_GKEY, _tvdtlsGkey);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), _stageId);
		req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
		CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fcs, null);
		req.addCrudOperation(crud);
		return CrudDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
	}
	
	/**
	 * Assert that the response matches the error message that we expected
	 * @param inBizResponse
	 * @param inErrorMessages
	 */
	protected void assertResponseForErrorMessages(BizResponse inBizResponse, List<PropertyKey> inErrorMessages) {
		
		if (inErrorMessages != null && !inErrorMessages.isEmpty()) {
			final MessageCollector msg = inBizResponse.getMessageCollector();
			for (PropertyKey error : inErrorMessages) {
				assertResponseFailed(msg, error);
			}
		}		
	}

    /**
     * Retrieve a fresh instance of the truck visit.  
     * Returns null if the truck visit has not been saved yet.
     */
	@Nullable
	protected TruckVisitDetails getTruckVisitDetails() {
		TruckVisitDetails tvdtls = null;
		
		if (_tvdtlsGkey == null) {
			 return tvdtls;
		 }
		// The stored key is assumed to be a Long.
		tvdtls = TruckVisitDetails.findTruckVisitByGkey((Long) _tvdtlsGkey);
		return tvdtls;
	}
	
	/**
	 * Retrieve the Truck Visit gkey
	 */
	protected Long getTruckVisitGkey() {
		return (Long) _tvdtlsGkey;
	}
	
    /**
     * Retrieve a fresh instance of the truck transaction.  
     * Returns null if the truck transaction has not been saved yet.
     */
	@Nullable
	protected TruckTransaction getTruckTransaction() {
		TruckTransaction tran = null;
				
		if (_tranGkey == null) {
			return tran;
		}
		
		tran = TruckTransaction.findTruckTransactionByGkey((Long) _tranGkey);
		return tran;
	}
	
    /**
     * Retrieve the truck transaction gkey
     */
	protected Long getTranGkey() {
		return (Long) _tranGkey;
	}
	
    /**
     * Retrieve a fresh instance of the truck transaction with the given gkey.
     */
	@Nullable
	protected TruckTransaction  getTruckTransaction(Long inTranGkey) {
		return TruckTransaction.findTruckTransactionByGkey(inTranGkey);
	}

    /**
     * Retrieve a fresh instance of the Bill Of Lading.  
     * Can only be called if we have already saved the Bill Of Lading
     */
	protected BillOfLading loadBL(Long inBlGkey) {
		return (BillOfLading) HibernateApi.getInstance().load(BillOfLading.class, inBlGkey);
	}	
	
	/**
	 * Start a new RB transaction
	 */
	protected void startRBTransaction() {
		startNewTransaction();
		// The direct flag is left unset here.
		setTranType(TranSubTypeEnum.RB);			
	}	
	
	/**
	 * Start a new RB transaction
	 */
	protected void startRBTransaction(Boolean inIsDirect) {
		startNewTransaction();
		setTranType(TranSubTypeEnum.RB);		
		setIsDirect(inIsDirect);
	}	

	/**
	 * Set to start a new truck visit
	 */
	protected void startNewTruckVisit() {
		// All earlier truck visit field changes are dropped, so gate, stage, license and trucking
		// company must be set again before createTruckVisit.
		_tvdtlsFieldChanges = new FieldChanges();
		_tvdtlsGkey = null;
	}	
	
	/**
	 * Start a new DB transaction
	 */
	protected void startDBTransaction() {

		startNewTransaction();
		setTranType(TranSubTypeEnum.DB);	
		
	}	

	/**
	 * Creates a new TruckTransaction Field Change
	 */
	private void startNewTransaction() {
		// Gate, stage and truck visit key are copied at this moment. Changing the stage or
		// creating the truck visit afterwards does not reach this transaction. _gate must already
		// be set.
		_tranFieldChanges = new FieldChanges();
		_tranFieldChanges.setFieldChange(RoadField.TRAN_GATE, _gate.getGateGkey());
		_tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, _stageId);	
		_tranFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, _tvdtlsGkey);
	}
	
	/**
	 * This and the setters below need a prior startRBTransaction or startDBTransaction; until then
	 * there are no transaction field changes to write into.
	 */
	protected void setBL(Long inBLGkey) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_BL, inBLGkey);
	}	
	
	protected void setIsDirect(Boolean inIsDirect) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_IS_DIRECT, inIsDirect);
	}
	
	protected void setBLItem(Long inBLItemGkey) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_BL_ITEM, inBLItemGkey);
	}
	
	protected void setCargoUnitId(String inUnitId) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_UNIT_ID, inUnitId);		
	}
	
	protected void setQuantity(Double inQty) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inQty);		
	}		
	
	protected void setTranType(TranSubTypeEnum inTranType) {
		_tranFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, inTranType);
	}
	
	protected void setDeliveryOrder(Long inDOGkey) {
		// A null order leaves any value set earlier in this transaction untouched.
		if(inDOGkey == null){
			return;
		}
		_tranFieldChanges.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, inDOGkey);	
	}

	protected void setDeliverOrderItem(Long inDOItemGkey) {
		if(inDOItemGkey == null){
			return;
		}		
		 
		_tranFieldChanges.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, inDOItemGkey);
	}
		
	/**
	 * This is a helper method to find or create a fresh trucking company.
	 */
	protected Long getTruckingCompany(String inTruckingCompanyId) {
		// Returns null for null or empty ids without opening a session.
		if (!StringUtils.hasLength(inTruckingCompanyId)) {
			return null;
		}
		
		// Opens and ends its own session.
		startHibernateAtYard1111();
		final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompanyId);
		assertNotNull(trkc);
		endHibernate();
		return trkc.getBzuGkey();
	}
	
	/**
	 * Clean up all existing test data prior to test
     * @param inTestKey Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inCtrIds container Ids
	 */
	protected void cleanUp(Long inTestKey, String inCtrIds) {
		// Wraps the single id in an array.
		cleanUp(inTestKey, new String[] {inCtrIds});
	}

	/**
	 * Clean up all existing test data prior to test
	 * @param inTestKey Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inCtrIds container Ids
	 */
	protected void cleanUp(Long inTestKey, String... inCtrIds) {
		// Transactions are cancelled and detached from their orders, bills of lading and cargo
		// lots first, because the later steps in this same session delete those orders and bills
		// of lading.
		startHibernateAtYard1111();
		
		// clear all transactions for each unit.
		clearExistingTransactions(inTestKey);
		
		clearCargoServiceOrder(inTestKey);
		
		// clear all existing units.
		clearAllUnits(inCtrIds);
		
		clearBreakBulkUnits(inTestKey);
		
		clearTruckVisits(inTestKey);
		
		clearBL(inTestKey);
		endHibernate();		
	}

	/**
	 * Set all matching truck visits to cancelled if not already complete.
	 * @param inTestKey
	 */
	private void clearTruckVisits(Long inTestKey) {
		// A null key skips this step.
		if(inTestKey != null){
			final Disjunction truckVisitPredicate = PredicateFactory.disjunction();
			// Every truck visit field is a prefix match, so key 42 also matches "420X"; keys that
			// are prefixes of other keys overlap.
			truckVisitPredicate.add(PredicateFactory.like(RoadField.TVDTLS_TRUCK_ID, inTestKey + "%"));
			truckVisitPredicate.add(PredicateFactory.like(RoadField.TVDTLS_TRUCK_LICENSE_NBR, inTestKey + "%"));
			truckVisitPredicate.add(PredicateFactory.like(RoadField.TVDTLS_TRUCKING_CO_ID, inTestKey + "%"));
			truckVisitPredicate.add(PredicateFactory.like(RoadField.TVDTLS_DRIVER_CARD_ID, inTestKey + "%"));	
			truckVisitPredicate.add(PredicateFactory.like(RoadField.TVDTLS_DRIVER_LICENSE_NBR, inTestKey + "%"));				
			final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails").addDqPredicate(truckVisitPredicate);
			for (TruckVisitDetails tvdtls : _hibernateApi.<TruckVisitDetails>findEntitiesByDomainQuery(dq)) {
				// Completed visits are left alone; all others become CANCEL rather than being
				// deleted.
				if(!TruckVisitStatusEnum.COMPLETE.equals(tvdtls.getTvdtlsStatus())){
					tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
				}
			}
		}
	}

	/**
	 * Deletes the bills of lading whose number starts with the test key.
	 * This has impact if you assign a bl to two units.  It will just remove the bl, which does not get cleared
	 * @param inTestKey
	 */
	protected void clearBL(Long inTestKey) {
		final DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading").addDqPredicate(PredicateFactory.like(InventoryCargoField.BL_NBR, inTestKey + "%"));
		for (BillOfLading bl : _hibernateApi.<BillOfLading>findEntitiesByDomainQuery(dq)) {
			HibernateApi.getInstance().delete(bl);
		}
	}
	
	/**
	 * Deletes the cargo service orders whose carrier visit id starts with the test key.
	 * 
	 * @param inTestKey
	 */
	protected void clearCargoServiceOrder(Long inTestKey) {
		final DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrder").addDqPredicate(PredicateFactory.like(ServiceOrderField.CRGSO_CV_ID, inTestKey + "%"));
		for (CargoServiceOrder bl : _hibernateApi.<CargoServiceOrder>findEntitiesByDomainQuery(dq)) {
			HibernateApi.getInstance().delete(bl);
		}
	}
	
	/**
	 * Cancels the transactions found for the test key that are not complete and detaches
	 * them from their orders, bills of lading and cargo lots.
	 */
	protected void clearExistingTransactions(Long inTestKey) {
		List<TruckTransaction> transactions = findTransactionsForTestKey(inTestKey);
		// A transaction may be found by both queries and is then processed twice.
		transactions.addAll(findCargoTransactionsForTestKey(inTestKey));		
		
        for (TruckTransaction dup : transactions) {
        	// Completed transactions are not cancelled but are still detached below. A failed
        	// cancel does not stop cleanup.
        	if (!TranStatusEnum.COMPLETE.equals(dup.getTranStatus())) {
        		try{
        			dup.cancelTransaction();
        		} catch (BizViolation v) {
        			// ignored, cleanup continues
        		}
        	}
        	
        	dup.setTranEqoItem(null);
        	
        	dup.setTranEqo(null);
        	
        	dup.setTranBl(null);
        	
        	dup.setTranBlItem(null);
        	
        	dup.setTranCargoServiceOrder(null);
        	
        	dup.setTranCargoServiceOrderItem(null);
        	
        	Set<TruckTransactionCargoLot> ttcl = dup.getTranCargoLots();
        	
        	
        	if (ttcl != null) {
        		for (TruckTransactionCargoLot cl : ttcl) {
        			// Each link drops its cargo lot reference before the set is emptied.
        			cl.setFieldValue(RoadField.TRANCARGOLOT_CARGO_LOT, null);
        		}
        		ttcl.clear();
        	}        	
        }
		
	}

	private Collection<TruckTransaction> findCargoTransactionsForTestKey(Long inTestKey) {
		final Disjunction blOrCargoDeliveryOrder = PredicateFactory.disjunction();
		// Unlike the container search, these are plain contains-matches on the bill of lading or
		// service order number, and only RB and DB transactions are searched.
		blOrCargoDeliveryOrder.add(PredicateFactory.like(RoadField.TRAN_BL_NBR, "%" + inTestKey + "%"));
		blOrCargoDeliveryOrder.add(PredicateFactory.like(RoadField.TRAN_CARGO_SERVICE_ORDER_NBR, "%" + inTestKey + "%"));
		
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
												.addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB, TranSubTypeEnum.DB))
												.addDqPredicate(blOrCargoDeliveryOrder);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Retrieve a list of transactions using the test key, searching in ctr_id.  Also searches
	 * in requested container id as the BL Unit may have a different container id than what
	 * we would like.
	 */
	@SuppressWarnings("unchecked")
	protected List<TruckTransaction> findTransactionsForTestKey(Long inTestKey) {
		final Disjunction ctrNbrOrRequested = PredicateFactory.disjunction();
		// The pattern needs a dot right after the key: key 42 matches "ABC42.1" but not "ABC421".
		// Transactions are found by either the entered or the assigned container number.
		ctrNbrOrRequested.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, "%" + inTestKey + ".%"));
		ctrNbrOrRequested.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, "%" + inTestKey + ".%"));
		final DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(ctrNbrOrRequested);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}
		
	/**
	 * Retrieve and purge a single unit
	 * @param inCtrId 
	 */
	public void clearUnit(String inCtrId) {
		startHibernateAtYard1111();
		clearAllUnits(new String[] {inCtrId});
		endHibernate();		
	}

	/**
	 * Helper method to ensure that an already existing unit is deleted so it will not affect the current test. 
	 * @param inUnitIds
	 */
	private void clearAllUnits(String[] inUnitIds) {
		// A null or empty array purges nothing. Matching is exact and limited to the thread
		// complex.
		if(inUnitIds != null && inUnitIds.length > 0){
			final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
											 .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX,ContextHelper.getThreadComplexKey()))
											 .addDqPredicate(PredicateFactory.in(UnitField.UNIT_ID, inUnitIds));
			for (Unit unit : _hibernateApi.<Unit>findEntitiesByDomainQuery(dq)) {
				unit.purge();
			}
		}
	}
	
	private void clearBreakBulkUnits(Long inTestKey) {
		final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		 			 .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX,ContextHelper.getThreadComplexKey()))
		 			 .addDqPredicate(PredicateFactory.like(UnitField.UNIT_ID, "%" + inTestKey + "%"));
		for (Unit unit : _hibernateApi.<Unit>findEntitiesByDomainQuery(dq)) {
			unit.purge();
		}
	}	
	
	/**
	 * Create and save an export BL in the database.  Returns BL.
	 * @param inTestId Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inLine Line Operator.
	 * @param inCv Carrier visit to load the BL
	 * @return BillOfLading
	 */	
	protected BillOfLading getExportBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv) {
		return findOrCreateBL(inTestId, inLine, inCv, UnitCategoryEnum.EXPORT);
	}

	/**
	 * Create and save an import BL in the database.  Returns BL.
	 * @param inTestId Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inLine Line Operator.
	 * @param inCv Carrier visit to discharge the BL
	 * @return BillOfLading
	 */
	protected BillOfLading getImportBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv) {
		return findOrCreateBL(inTestId, inLine, inCv, UnitCategoryEnum.IMPORT);
	}
	
	private static BillOfLading findOrCreateBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv, 
			UnitCategoryEnum inUnitCategoryEnum) {
		
		// finds or creates BL
		final BillOfLading bl = BillOfLading.findOrCreateBillOfLading(inTestId, inLine, 
						inUnitCategoryEnum, inCv, DataSourceEnum.TESTING);
		assertNotNull(bl);
		return bl;
	}	

	/**
	 * Create a BlItem in the database.  Returns BlItem.
	 * @param inBl BL that the BlItem is attached to.
	 * @param inTestId Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inQty Quantity for the BlItem
	 * @param inBulkUnitEnum Bulk Unit to use.
	 * @return BlItem
	 */
	protected BlItem getBulkBLItem(BillOfLading inBl, String inTestId, Double inQty, BulkUnitEnum inBulkUnitEnum) {
		// Quantity and bulk unit are written after find-or-create, so an existing item for the
		// same bill, commodity and package type is overwritten.
		final BlItem blItem = getBLItem(inBl, inTestId, Boolean.TRUE);
		blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, inQty);
		blItem.setFieldValue(InventoryCargoField.BLITEM_BULK_UNIT, inBulkUnitEnum);
		HibernateApi.getInstance().saveOrUpdate(blItem);
		return blItem;
	}
	

	/**
	 * Create a non-Bulk BlItem in the database.  Returns BlItem.
	 * @param inBl BL that the BlItem is attached to.
	 * @param inTestId Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 * @param inQty Quantity for the BlItem
	 * @return BlItem
	 */	
	protected BlItem getNonBulkBLItem(BillOfLading inBl, String inTestId, Double inQty) {
		final BlItem blItem = getBLItem(inBl, inTestId, Boolean.FALSE);
		blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, inQty);
		// Only the non-bulk item gets its number set, to the test id.
		blItem.setFieldValue(InventoryCargoField.BLITEM_NBR, inTestId);
		HibernateApi.getInstance().saveOrUpdate(blItem);
		return blItem;
	}

	/**
	 * This is an internal helper method to create BLItem.  
	 * @param inBl
	 * @param inTestId
	 * @param inBulk
	 * @return
	 */
	private BlItem getBLItem(BillOfLading inBl, String inTestId, Boolean inBulk) {
		
		// create the commodity and package type
		final Commodity comm = Commodity.findOrCreateCommodity(inTestId);
		// Commodity and package type are keyed by the test id, so repeated calls reuse them.
		final PackageType type = PackageType.findOrCreatePackageType(inTestId, inTestId);
		return getBLItem(inBl, comm, type, inBulk);
	}
	
	/**
	 * Helper to create blitem with commodity and package types
	 * @param inBL
	 * @param inCommodity
	 * @param inPackageType
	 * @param inBulk
	 * @return
	 */
	protected BlItem getBLItem(BillOfLading inBL, Commodity inCommodity, PackageType inPackageType, Boolean inBulk) {
		final BlItem blItem = BlItem.findOrCreateBlItem(inBL, inCommodity, inPackageType, 
																				inBulk);
		assertNotNull(blItem);
		return blItem;
	}	

	/**
	 * Create line operator in system
	 * @param inTestId Unique identifier passed in by each test to ensure
	 * data generated in a given test class does not contend resources with
	 * other test classes
	 */
	protected LineOperator getLineOperator(String inTestId) {
		final LineOperator line = LineOperator.findOrCreateLineOperator(inTestId);
		assertNotNull(line);
		return line;
	}
	
	/**
	 * Load a service order item given an order and BlItem.
	 * @param inOrder Service Order
	 * @param inBLItem BLItem we are associating with the CargoServiceOrder 
	 * @return CargoServiceOrderItem
	 */
	protected CargoServiceOrderItem getCargoServiceOrderItemByBLItem(CargoServiceOrder inOrder, BlItem inBLItem) {
		return getCargoServiceOrderItem(inOrder, inBLItem, null);
	}	

	/**
	 * Load a service order item given an order and CargoLot.
	 * @param inOrder Service Order
	 * @param inCargoLot Cargo Lot
	 * @return CargoServiceOrderItem
	 */
	protected CargoServiceOrderItem getCargoServiceOrderItemByCargoLot(CargoServiceOrder inOrder, CargoLot inCargoLot) {
		return getCargoServiceOrderItem(inOrder, null, inCargoLot);
	}	

	/**
	 * Retrieves an existing cargo service order item from the database or creates a new one. 
	 * @param inOrder Service Order
	 * @param inBlItem can be null
	 * @param inCargoLot can be null
	 * @return
	 */
	protected CargoServiceOrderItem getCargoServiceOrderItem(CargoServiceOrder inOrder, BlItem inBlItem, CargoLot inCargoLot) {
		// Looks up an item on the order first and only creates one when none matches.
		final DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrderItem")
										.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGSOI_CARGO_SERVICE_ORDER_NBR, inOrder));
		
		if (inBlItem != null){
			dq.addDqPredicate(PredicateFactory.eq(OrdersField.CRGSOI_BL_ITEM, inBlItem));
		}
		if (inCargoLot != null){
			// The lot is matched by primary key, while the BL item is matched by entity.
			dq.addDqPredicate(PredicateFactory.eq(OrdersField.CRGSOI_LOT, inCargoLot.getPrimaryKey()));
		}
		List<CargoServiceOrderItem> items = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		CargoServiceOrderItem item;
		// An existing item is returned as found; its quantity and BL item are not updated from the
		// arguments.
		if(items != null && !items.isEmpty()){
			item = items.get(0);
		}
		else {
			item = new CargoServiceOrderItem();
			// At least one of inBlItem and inCargoLot must be non-null. Without a BL item, the
			// lot's inbound BL item is used.
			BlItem blitem = inBlItem != null ? inBlItem : inCargoLot.getLotBlitemInbound();
			// A given lot's quantity wins over the BL item total: a lot of 5 orders 5 even when
			// inBlItem is also passed.
			Double qty = inCargoLot != null ? inCargoLot.getLotQuantity() : inBlItem.getCargoLotsQtyTotal(); 
			item.setFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, inOrder);
			item.setFieldValue(OrdersField.CRGSOI_BL_ITEM, blitem);
			item.setFieldValue(OrdersField.CRGSOI_LOT, inCargoLot);
			item.setFieldValue(OrdersField.CRGSOI_QTY_ORDERED, qty);
			item.setFieldValue(OrdersField.CRGSOI_QTY_UNIT, blitem.getBlitemBulkUnit());
			item.setFieldValue(OrdersField.CRGSOI_IS_BULK, blitem.getBlitemIsBulk());
			HibernateApi.getInstance().save(item);
		}
		return item;
	}

	/**
	 * Load a valid Cargo Service Order for use in a test case.
	 * @param inTestId
	 * @return
	 */
	protected CargoServiceOrder getCargoServiceOrder(String inTestId) {
		final LineOperator line = LineOperator.findOrCreateLineOperator(inTestId);
		CarrierVisit cv = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), inTestId);
		// Each call creates a new order on a truck visit found or created by the test id.
		final CargoServiceOrder cso = CargoServiceOrder.createCargoServiceOrder(line, inTestId, LocTypeEnum.TRUCK, cv, 
                null, null);
		assertNotNull(cso);
		return cso;
	}

	/**
	 * Creates a Vessel, a Vessel Visit Details and a carrier Visit
	 * @param inLine
	 * @param inTestId
	 */
	protected CarrierVisit getVesselVisitDetails(ScopedBizUnit inLine, String inTestId) {
		final CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
		final VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
		final Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId, inTestId, inTestId, vslClass, inLine, StowageSchemeEnum.ISO);
	    final CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
	    RoutingPoint rPoint = (ContextHelper.getThreadFacility()).getFcyRoutingPoint();
	    crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] {rPoint.getPointId()});
	    crrItnry.addCarrierCall("LYT", "2", new String[] {"LYT"});
   
		VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                cv.getCvId(), vsl, getVslService1(), crrItnry,
                "UIB", "UOB", "1");
        // The visit is arrived only once; later calls find it already at the facility.
        if (!cv.isAtFacility()) {
            cv.arriveToFacility(null);
        }	
        
        assertNotNull(cv);
        
        assertNotNull("Carrier Visit " + cv.toString() + " should have a valid visit details attached to it ", cv.getCvCvd());
        return cv;
	}

	/**
	 * Generate a Yard cell position for the test.
	 *
	 * @return LocPos
	 */
    @Nullable
	public LocPosition createYardPosition(String inYardSlot) {

        // Opens and ends its own Hibernate session, so do not call it while one is open.
        startHibernateAtYard1111();
		final Yard yard = ContextHelper.getThreadYard();
        LocPosition yardPos = null;
		try {
            yardPos = LocPosition.createYardPosition(yard, inYardSlot, null, EquipBasicLengthEnum.BASIC20, true);
		} catch (BizViolation bv) {
			failOnException("Could not create yard position", bv);
		}
        endHibernate();
        return yardPos;
    }
	
    // These variables hold field changes for operating with business rules and CRUD
    private FieldChanges _tvdtlsFieldChanges = new FieldChanges();
	/**
	 * Stays null until startRBTransaction or startDBTransaction runs.
	 */
	private FieldChanges _tranFieldChanges;
		
	protected Gate _gate;
	private String _stageId;
	private String _tvdtlsNextStageId;
	private String _truckLicense;

	private Long _truckingCompanyGkey;
	private String _truckingCompanyId;
	/**
	 * Kept as returned by the response; the getters cast it to Long.
	 */
	private Serializable _tvdtlsGkey;
	private Serializable _tranGkey;	
}
