/*
 * Handles the IFT road gate flow for one container between facilities. handleBentoRequest parses a
 * Bento request carrying a truck license and unit id, then calls submitTruckVisit. That method
 * finds or opens an in-progress truck visit at the configured IFT gate, submits a delivery
 * transaction whose sub type comes from the unit, and marks the stage done. receiveAtNextFacility
 * handles the receiving side: it checks the delivery order, creates a receive order item, switches
 * to a user context scoped to the target facility and submits an RM transaction there through
 * submitTruckVisitAtToFacility. Each gate submission runs inside a PersistenceTemplate callback,
 * and errors gathered in that transaction's MessageCollector are copied to the caller's collector
 * afterwards. The handleResponse helpers build the ift-response Bento reply, and getUnitVaoForIFT
 * builds export or import value objects for a unit at the current facility.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.OrderPurposeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The gate and unit methods read the facility, complex and user from the thread's context through
 * ContextHelper, so they must run where one is bound; only the two manager beans are held as
 * instance state.
 */
public class IftRoadManagerPea extends BaseSessionPea implements IftRoadManager {


    /**
     * Interprets the incoming request to carry out gate processing.
     * Request message is of the form
     * /ift-request
     *     truck-license-nbr
     *     unit-id
     *
     * /ift-response
     *     result
     *     error-message
     *     /messages
     *         long-message
     *         message
     *         message
     *
     * @param inMessage Message structure containing the recommended sections
     * @return messageResponse - a message object with appropriate info set
     */
    @Override
	public Message handleBentoRequest(@NotNull Message inMessage) {

        // Any BizViolation or other Throwable raised inside this block, including one thrown by
        // submitTruckVisit, is turned into an error response instead of escaping to the caller.
        try {
            BentoNode requestNode = null;
            String truckId = null;
            String truckLicensenbr = null;
            String unitId = null;
            // Truck id and CHE id are not read from the request, so submitTruckVisit receives null
            // for both and the license number is the only truck key passed.
            String cheId = null;
            try {
            	requestNode = new BentoNode(inMessage);
            } catch (Exception ex) {
                // A message that cannot be read as Bento is logged and rethrown wrapped; the outer
                // Throwable handler below then turns it into an "Unexpected error" response.
                LOGGER.error("Unexpected error reading Message into Bento format", ex);
                throw BizFailure.wrap(ex);
            }
            try {
            	truckLicensenbr = requestNode.getString(BENTO_TRUCK_LICENSE_NBR);
            	unitId = requestNode.getString(BENTO_UNIT_ID);
            } catch (Exception ex) { // send back message as we cannot read the request correctly.
                // Missing or unreadable fields produce a failure response at once, with the
                // exception text as the long message.
                Collection<String> errorMessages = Arrays.asList("Malformed Request:\n");
                return handleResponse(inMessage, errorMessages, ex.getMessage(), Boolean.FALSE);
            }
            String requestId = requestNode.getName();
            // Only a root node named ift-request starts gate processing; any other name submits
            // nothing and still reaches the success response at the end.
            if (BENTO_REQUEST_IFT.equals(requestId)) {
            	// The returned visit is discarded; the response built below depends only on
            	// whether an exception reached this method.
            	submitTruckVisit(ContextHelper.getThreadUserContext(), truckId, truckLicensenbr, cheId, unitId);
            }
        } catch (BizViolation fault) {
            BizViolation bv = fault;
        	Collection<String> errorMessages = new ArrayList<String>();
            // Walks the chain of linked violations so every message goes back to the client, not
            // only the first: a chain of three violations yields three message entries.
            for ( ; bv != null; bv = bv.getNextViolation()) {
                String msg = bv.getLocalizedMessage();
                errorMessages.add(msg);
            }
            String longMsg = "";
            // The long message comes only from the head of the chain and stays empty when the head
            // has none, which createBentoErrorResponse turns into "Unspecified error".
            bv = fault;
            if (bv.getMessage() != null) {
                longMsg = bv.getMessage();
            }

            return handleResponse(inMessage, errorMessages, longMsg, Boolean.FALSE);
        } catch (Throwable t) {
            String error = "Unexpected error";
            LOGGER.error(error, t);
        	Collection<String> errorMessages = Arrays.asList("Unexpected error\n");
            return handleResponse(inMessage, errorMessages, t.getMessage(), Boolean.FALSE);
        }
        // Reached only when no exception escaped; the success text is logged when debug logging is
        // on but is not placed in the response node.
        Collection<String> successMessages = Arrays.asList("Successfully Processed: Message Id: " +
        		inMessage.getMessageID());
        return handleResponse(inMessage, successMessages, null, Boolean.TRUE);
    }
    
    /**
     * Finds or creates an in-progress truck visit at the IFT gate.
     * We then submit a delivery transaction for the unit (DM, DE or DI) and stage done.
     *
     * @param inUserContext         user context to be use
     * @param inTruckId             truck id of the truck
     * @param inTruckLicenseNbr     truck license number
     * @param inCheId				che id of the equipment
     * @param inEqId                equipment id which needs to be moved to another facility
     * @return the truck visit detail whose transactions are submitted, if successful.
     */
    @Override
    @Nullable
    public TruckVisitDetails submitTruckVisit(final UserContext inUserContext, final String inTruckId, final String inTruckLicenseNbr, final String inCheId, final String inEqId) throws BizViolation {
    	// The template runs the callback below in its own transaction under the given user context
    	// and returns the MessageCollector used during it.
    	final PersistenceTemplate template = new PersistenceTemplate(inUserContext);
        new IftDAO();
    	// The one-slot array lets the anonymous callback hand back the visit, because it cannot
    	// assign a local of this method; it stays null on every early return.
    	final TruckVisitDetails[] result = new TruckVisitDetails[1];
        final MessageCollector mc = (MessageCollector) template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckVisitDetails tvdtls;
            	try {
                	// The IFT gate id is a configured setting read from the thread's user context.
                	String gateId = RoadConfig.IFT_GATE_ID.getSetting(ContextHelper.getThreadUserContext());
                    Gate gate = Gate.findGateById(gateId, true);
                    Truck truck = Truck.findTruck(inTruckId, inTruckLicenseNbr);
                    // Gate configuration differs for internal and external trucks; a truck that is
                    // not found counts as external.
                    CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, (truck != null && truck.isInternal()), true);
                    // The stage configured first for the DM sub type is used for the whole
                    // transaction, even when the unit later turns out to need DE or DI.
                    CachedGateStageTranTypeConfiguration cgsttc = cfg.getFirstStageForSubType(TranSubTypeEnum.DM.getKey());
                    String gateStageId = cgsttc.getStage().getId();
                    CachedGateStage iftGateStage = cfg.getStage(gateStageId, true);
                    // Any in-progress visit for the truck is reused, so repeated calls for the
                    // same truck add transactions to one visit; otherwise a new visit is opened at
                    // that stage as a CLERK client.
                    tvdtls = TruckVisitDetails.findTruckVisit(null, null, inTruckId, null, null, null, inTruckLicenseNbr, null, null, null, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
                    if (tvdtls == null) {
                        tvdtls = _roadMgr.createTruckVisit(gate.getGateId(), gateStageId, null, null, null, inTruckId, null, inTruckLicenseNbr, null, null, null, null, null, null, null, GateClientTypeEnum.CLERK, null);
                    }
                    
                    EquipmentDeliveryOrder edo = null;
                    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                    // An id that is not a known container, or a container with no active unit in
                    // the thread's complex, leaves unit null.
                    Container ctr = Container.findContainer(inEqId);
                    Unit unit = null;
                    if (ctr != null){
	                    unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                    }
					FieldChanges fromChanges = new FieldChanges();
					fromChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);

					EquipmentOrder eqo = null;
                    // Without a unit, a not-found violation is appended to the exception chain and
                    // the callback ends with result still null.
                    if (unit == null){
                    	RoadBizUtil.appendExceptionChain(BizViolation.create(RoadPropertyKeys.GATE__UNIT_NOT_FOUND, null, inEqId));
						return;
					} else {
                        // The sub type is chosen by freight kind first, then category. A full
                        // export unit gives DE and a full import unit gives DI. An empty export
                        // unit gives DM because freight kind is checked first, and a full unit of
                        // any other category gets no sub type.
                        if (FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
                            fromChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DM.getKey());
                        } else if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
                            fromChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DE.getKey());
                        } else if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
                            fromChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DI.getKey());
                        }
                        // When the unit has a departure order item that resolves to an equipment
                        // order, the transaction is tied to that order and item by primary key.
                        EqBaseOrderItem eoi = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
                        if (eoi != null){
                            eqo = EquipmentOrder.resolveEqoFromEqbo(eoi.getEqboiOrder());
                            if (eqo != null){
                                fromChanges.setFieldChange(RoadField.TRAN_EQO, eqo.getPrimaryKey());
                                fromChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eoi.getPrimaryKey());
                            }
                        }
                        PrintRequestList printRequestList = new PrintRequestList();
                        // Submitted as an AUTOGATE client against the visit found or created
                        // above, with no truck actions holder.
                        _roadMgr.submitTransaction(gate, iftGateStage, tvdtls, Boolean.FALSE,
													   fromChanges, null, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);
                        // Stage done is submitted only when the transaction raised no severe
                        // error, so a rejected transaction leaves the visit at this stage and
                        // result null.
                        if (RoadBizUtil.hasSevereErrorOccured()) {
                            return;
                        } else {
                            _roadMgr.submitStageDone(tvdtls, gate, iftGateStage.getId(), null, false, GateClientTypeEnum.AUTOGATE, null, null);
                        }
                    }
                } catch (BizViolation inBizViolation) {
                	// Violations from lookup or submission are added to the chain instead of being
                	// thrown, so the template callback returns normally.
                	RoadBizUtil.appendExceptionChain(inBizViolation);
                    return;
                }

                // Set only when every step above has run to the end.
                result[0] = tvdtls;
                return;
            }
        });
        // Errors collected inside the transaction are copied to the caller's collector so they
        // stay visible after the template has finished.
        if (mc.hasError()) {
            ArgoUtils.appendMessagesToCollector(mc.getMessages());
            return null;
        } else {
            return result[0];
        }
    }
    
    /**
     * Receives the unit at the next facility.
     * If an EDO is given, it must have the IFT purpose and a next facility other than this one;
     * an ERO item is then generated for it. A truck visit with an RM transaction is submitted
     * at the next facility under a user context scoped to that facility.
     *
     * @param inTruckId             truck id of the truck
     * @param inTruckLicenseNbr     truck license number
     * @param inUnit                unit to be received at the next facility
     * @param inIftDao              holds the facility, EDO and truck transaction; receives the ERO item
     */
    @Override
    @Nullable
    public void receiveAtNextFacility(String inTruckId, String inTruckLicenseNbr, Unit inUnit, IftDAO inIftDao) throws BizViolation {
        // Kept so the bound user context can be restored after the work at the other facility.
        final UserContext userContextAtThisFacility = ContextHelper.getThreadUserContext();
        final String eqId = inUnit.getUnitId();

        Facility iftFacility = inIftDao.getFacility();
        EquipmentDeliveryOrder edo = inIftDao.getEDO();
        // A facility given in the DAO takes precedence; the EDO's next facility is only a fallback
        // when the DAO has none.
        if (iftFacility == null && edo != null){
        	iftFacility = edo.getEqoNextFacility();
        	
        }
        if (iftFacility == null) {
        	throw BizViolation.create(RoadPropertyKeys.GATE__ORDER_NEXT_FACILITY_NOT_SET, null, eqId);
        }
        // The order checks apply only when an EDO is given; without one, no ERO item is generated
        // here.
        if (edo != null){
	        OrderPurpose ordPurpose = edo.getEqoOrderPurpose();
	        if (ordPurpose == null || !OrderPurposeEnum.IFT.getId().equals(ordPurpose.getId())) {
	        	throw BizViolation.create(RoadPropertyKeys.GATE__ORDER_PURPOSE_MUST_BE_IFT, null, edo.getEqboNbr());
	    	} else if (iftFacility.equals(ContextHelper.getThreadFacility())) {
	        	throw BizViolation.create(RoadPropertyKeys.GATE__ORDER_NEXT_FACILITY_SAME_AS_THIS, null, edo.getEqboNbr());
	    	}
	        // The ERO item uses the equipment type of the unit's primary equipment. It is null
	        // when the order could not be created, and the RM transaction then carries no order.
	        EquipmentOrderItem eroItem = generateEro(edo, inUnit.getUnitPrimaryUe().getUeEquipment().getEqEquipType(), iftFacility);
	        inIftDao.setEroItem(eroItem);
        }
        // A null context means the target facility has no active yard.
        final UserContext userContextAtToFacility = getScopedUserContextForToFacility(iftFacility);
        if (userContextAtToFacility == null) {
             throw BizViolation.create(RoadPropertyKeys.GATE__USER_UNKNOWN_FOR_FACILITY, null, new String[] {userContextAtThisFacility.getUserId(), iftFacility.getFcyId()});
        }
        final String notes = inUnit.getUnitRemark();
        final TruckVisitDetails[] result = new TruckVisitDetails[1];
    	// The second template is bound to the destination context, so lookups and the gate setting
    	// inside resolve for that facility.
    	final PersistenceTemplate template2 = new PersistenceTemplate(userContextAtToFacility);
    	final MessageCollector mc2 = (MessageCollector) template2.invoke(new CarinaPersistenceCallback()
    	{
            @Override
            protected void doInTransaction()
            {
                try {
                    // The bound transaction parameters are switched as well. They are restored in
                    // the finally block even when submission fails, so later work on this thread
                    // is scoped to this facility again.
                    TransactionParms.getBoundParms().setUserContext(userContextAtToFacility);
                    result[0] = submitTruckVisitAtToFacility(inTruckId, inTruckLicenseNbr, eqId, notes, inIftDao, inUnit);
                } finally {
                    TransactionParms.getBoundParms().setUserContext(userContextAtThisFacility);
                }
            }
        });
    	
        // Errors from the destination transaction are copied to the caller's collector.
        if (mc2.hasError()) {
    		ArgoUtils.appendMessagesToCollector(mc2.getMessages());
        }
    }

    /**
     * Creates a one-item receive order at the target facility for the EDO's line and empty
     * freight. It is numbered from the EDO number plus a sequence taken per EDO, so EDO E100 with
     * next sequence 3 gives E100-3. Returns null when a lookup throws a BizViolation or no order
     * is found or created.
     */
    @Nullable
    private EquipmentOrderItem generateEro(EquipmentOrder inEdo, EquipType inEqType, Facility inFacility) {
    	EquipmentReceiveOrder ero = null;
    	EquipmentOrderItem eroi = null;
    	try {
			RoadSequenceProvider provider = new RoadSequenceProvider();
			Long nextSeq = provider.getEroNextSeqValue(inEdo.getEqboNbr());
            ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(inEdo.getEqboNbr()+"-"+nextSeq, inEdo.getEqoLine(), FreightKindEnum.MTY, 1L, inFacility);
            if (ero != null){
                eroi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(1), inEqType);
            }
			return eroi;
    	} catch (BizViolation bv) {
    		return null;
    	}

    }

    /**
     * Finds or creates an in-progress truck visit at the IFT gate of the to facility.
     * We then submit an RM transaction and stage done.
     *
     * @param inTruckId             truck id of the truck
     * @param inTruckLicenseNbr     truck license number
     * @param inEqId                equipment id which is moved from another facility
     * @param inNotes               notes from the leaving facility, to be saved as transaction notes
     * @param iftDao                used to get the eroi and the trucking company
     * @param unit                  unit whose M&R status, grade and condition are carried over
     */
    @Nullable
    private TruckVisitDetails submitTruckVisitAtToFacility(String inTruckId, String inTruckLicenseNbr, String inEqId, String inNotes, IftDAO iftDao, Unit unit) {
        try {
        	// Runs under the destination facility's context, so this gate setting and gate belong
        	// to the receiving facility.
        	String gateId = RoadConfig.IFT_GATE_ID.getSetting(ContextHelper.getThreadUserContext());
        	Gate gate = Gate.findGateById(gateId, true);
        	Truck truck = Truck.findTruck(inTruckId, inTruckLicenseNbr);
        	boolean truckIsInternal = (truck != null && truck.isInternal());
            CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, truckIsInternal, true);
        	String tranType = TranSubTypeEnum.RM.getKey();
        	// The first stage configured for RM at that gate is used for both the transaction and
        	// stage done.
        	CachedGateStageTranTypeConfiguration cgsttc = cfg.getFirstStageForSubType(tranType);
        	String gateStageId = cgsttc.getStage().getId();
            CachedGateStage iftGateStage = cfg.getStage(gateStageId, true);
        	TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisit(null, null, inTruckId, null, null, null, inTruckLicenseNbr, null, null, null, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
        	if (tvdtls == null) {
            	// A new visit takes the trucking company from the sending facility's truck visit,
            	// reached through the DAO's truck transaction; any missing link leaves both id and
            	// key null.
            	TruckTransaction tran = iftDao != null ? iftDao.getTruckTransaction() : null;
            	TruckingCompany trkc = tran == null || tran.getTranTruckVisit() == null ? null : tran.getTranTruckVisit().getTvdtlsTrkCompany();
            	String trkcId = null;
            	Long trkcGkey = null;
            	if (trkc != null) {
            		trkcId = trkc.getBzuId();
            		trkcGkey = trkc.getBzuGkey();
            	}
    			tvdtls = _roadMgr.createTruckVisit(gate.getGateId(), gateStageId, null, null, null, inTruckId, null, inTruckLicenseNbr, trkcId, trkcGkey, null, null, null, null, null, GateClientTypeEnum.CLERK, null);
        	}
            FieldChanges toChanges = new FieldChanges();
            toChanges.setFieldChange(RoadField.TRAN_CTR_NBR, inEqId);
            toChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, tranType);
            toChanges.setFieldChange(RoadField.TRAN_NOTES, inNotes);
            // Links the transaction to the ERO generated in receiveAtNextFacility, using the order
            // and item primary keys.
            if (iftDao != null && iftDao.getEroItem() != null){
                toChanges.setFieldChange(RoadField.TRAN_EQO, iftDao.getEroItem().getEqboiOrder().getPrimaryKey());
                toChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, iftDao.getEroItem().getPrimaryKey());
            }
            // M&R status, grade and condition are copied only when the unit has them, so missing
            // values are not written as changes.
            if (unit.getUnitMnrStatus() != null){
                toChanges.setFieldChange(RoadField.TRAN_CTR_MNR_STATUS, unit.getUnitMnrStatus());
            }
            // also store grade and condition
            if (unit.getEqsGradeID() != null){
                toChanges.setFieldChange(RoadField.TRAN_EQ_GRADE, unit.getEqsGradeID());
            }
            if (unit.getUnitConditionID() != null){
                toChanges.setFieldChange(RoadField.TRAN_CTR_CONDITION, unit.getUnitConditionID());
            }
            PrintRequestList printRequestList = new PrintRequestList();
            _roadMgr.submitTransaction(gate, iftGateStage, tvdtls, Boolean.FALSE,
										   toChanges, null, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.AUTOGATE, null);
            // Stops before stage done after a severe error and returns null.
            if (RoadBizUtil.hasSevereErrorOccured()) {
                return null;
            } else {
            	TransactionAndVisitHolder tvTran = _roadMgr.submitStageDone(tvdtls, gate, iftGateStage.getId(), null, false, GateClientTypeEnum.AUTOGATE, null, null);
            	// The visit is saved with update only when stage done reports success; the visit
            	// is returned either way.
            	if (TransactionAndVisitHolder.isOk(tvTran)) {
            		HibernateApi.getInstance().update(tvdtls);
            	}

                return tvdtls;
            }
        } catch (BizViolation inBizViolation) {
        	// Violations are added to the chain and null is returned, leaving the caller's
        	// template collector to report them.
        	RoadBizUtil.appendExceptionChain(inBizViolation);
        	return null;
        }
    }

    /**
     * Construct the new user context for the facility, keeping the current operator and complex
     * and using the first active yard belonging to the Facility.
     *
     * @return context of the user in the first active yard of the to Facility, or null if it has none
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private UserContext getScopedUserContextForToFacility(Facility inFacility) throws BizViolation {
        // A missing thread context is reported as an invalid user.
        UserContext currentContext = ContextHelper.getThreadUserContext();
        if (currentContext == null) {
            throw BizViolation.create(ArgoPropertyKeys.ERROR_IN_GENERIC_WS_INVOKE_USER_INVALID, null);
        }
        
        // keep the operator and complex as that which the user is currently logged on in.
        Operator fromOperator = ContextHelper.getThreadOperator();
        Complex fromComplex = ContextHelper.getThreadComplex();
        
        Yard toYard = null;
        // The first yard in the list returned for the facility is used; an empty list gives a null
        // context.
        List<Yard> activeYards = Yard.findActiveYardsForFacility(inFacility);
        if (!activeYards.isEmpty()) {
            toYard = activeYards.iterator().next();
        }
        if (toYard == null) {
            return null;
        }

        // The scope combines the current operator and complex with the target facility and the
        // chosen yard.
        ScopeCoordinates scopeCoordinates = _argoMgr.getScopeCoordinates(fromOperator.getId(), fromComplex.getId(), inFacility.getId(), toYard.getId());
        UserContext scopedUserContext = UserContextUtils.createUserContext(currentContext.getUserKey(), currentContext.getUserId(), scopeCoordinates);
        // The security session id is carried over so the scoped context belongs to the same
        // session as the caller.
        scopedUserContext.setSecuritySessionId(currentContext.getSecuritySessionId());
        return scopedUserContext;
    }

    /**
     * Builds the response message for success or error cases
     *
     * @param inMessageRequest The request message object
     * @param inMessages List of messages to be sent back to client
     * @return The response message object
     */
    private static Message handleResponse(@NotNull Message inMessageRequest, @NotNull Collection<String> inMessages, String inLongErrorMessage, boolean inSuccess) {
        // Delegates using the request's message id so the response pairs with the request.
        return handleResponse(inMessageRequest.getMessageID(), inMessages, inLongErrorMessage, inSuccess);
    }

    /**
     * Builds the response message for success or error cases
     *
     * @param inMessageId Id of the request message
     * @param inMessages list of messages to be sent back to client
     * @return The response Message object
     */
    public static Message handleResponse(int inMessageId, @NotNull Collection<String> inMessages, String inLongErrorMessage, boolean inSuccess) {
    	// The response root is ift-response for both success and error.
    	BentoNode responseNode = new BentoNode(BENTO_RESPONSE_IFT);
        Message responseMessage = new Message(inMessageId);
        if (inSuccess) {
            createBentoSuccessResponse(responseNode, inMessages);
        } else {
            createBentoErrorResponse(responseNode, inMessages, inLongErrorMessage);
        }
        writeBentoToMessage(responseNode, responseMessage);
        return responseMessage;
    }
    
    /**
     * Helper, used to write a BentoNode to a message
     *
     * @param inNode Node to written
     * @param inMessage Target message.
     */
    private static void writeBentoToMessage(@NotNull BentoNode inNode, @NotNull Message inMessage) {
        try {
            inNode.writeToStream(inMessage);
        } catch (IOException ioe) {
            // A write failure is logged together with the node's content and then rethrown
            // wrapped.
            LOGGER.error("Unexpected error writing Bento format to a stream. Bento Message = " + inNode, ioe);
            throw BizFailure.wrap(ioe);
        }
    }

    /**
     * Helper, used to create Bento response for success
     *
     * @param inOutResponseNode Bento node for response
     * @param inMessages List of messages to be sent back to client
     */
    private static void createBentoSuccessResponse(@NotNull BentoNode inOutResponseNode,
                                                   @NotNull Collection<String> inMessages) {
        // Messages are logged at info level, but only when debug is enabled; the response itself
        // carries only result 0.
        if (LOGGER.isDebugEnabled()) {
            for (String message : inMessages) {
                LOGGER.info(message);
            }
        }
        inOutResponseNode.addInteger("result", 0);
    }

    /**
     * Helper, used to create Bento response for Client errors
     *
     * @param inOutResponseNode Bento node for response
     * @param inErrorMessages List of messages to be sent back to client
     * @param inLongErrorMessages long error message, if any
     */
    private static void createBentoErrorResponse(@NotNull BentoNode inOutResponseNode,
                                                 @NotNull Collection<String> inErrorMessages,
                                                 String inLongErrorMessages) {
        // Error responses carry result -1, a top-level error-message, and a messages child that
        // holds each error as a message entry plus the long message when there is one.
        inOutResponseNode.addInteger("result", -1);
        BentoNode messagesNode = inOutResponseNode.addNewChildNode(BENTO_MESSAGES);
        // Null and empty long messages both fall back to "Unspecified error" and add no
        // long-message entry.
        if (inLongErrorMessages != null && !inLongErrorMessages.isEmpty()) {
        	inOutResponseNode.addString("error-message", inLongErrorMessages);
            messagesNode.addString(BENTO_LONG_MESSAGE, inLongErrorMessages);
        } else {
        	inOutResponseNode.addString("error-message", "Unspecified error");
        }
        for (String errorMessage : inErrorMessages) {
            messagesNode.addString(BENTO_MESSAGE, errorMessage);
            LOGGER.error("handleBentoRequest: " + errorMessage);
        }
    }

    /**
     * Creates UnitVAO for the unit at the facility.
     * Only the RE and DI sub types produce a value object.
     *
     * @param inUnitId       the number of the unit (containerId)
     * @param inTranSubType  transaction sub type
     * @return the UnitVAO
     */
    @Override
    @Nullable
    public ValueObject getUnitVaoForIFT(String inUnitId, TranSubTypeEnum inTranSubType) throws BizViolation {
        ValueObject unitVao = null;
		// The id is looked up as any equipment, not only containers, and then mapped to the active
		// unit in the thread's complex.
		Equipment eq = Equipment.findEquipment(inUnitId);
		if (eq == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__EQUIPMENT_NOT_FOUND, null, inUnitId);
		} else {

			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
			if (unit == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__UNIT_ATTACHED_FOR_THE_EQUIPMENT_NOT_FOUND, null, inUnitId);
			}
            LocPosition pos = unit.findCurrentPosition();
            Facility fcy = ContextHelper.getThreadFacility();
            Facility unitFacility = pos.resolveFacility();

            // The unit's current position must resolve to the thread's facility; otherwise a
            // violation names the unit and the facility.
            if (fcy != unitFacility) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CTR_NOT_AT_FACILITY, null, inUnitId, fcy);
			}
            // Only RE and DI produce a value object; any other sub type returns null without
            // error.
            if (TranSubTypeEnum.RE.equals(inTranSubType)) {    // export
                unitVao = populateUnitVaoForExport(unit);
            } else if (TranSubTypeEnum.DI.equals(inTranSubType)) {
                unitVao = populateUnitVaoForImport(unit);
            }
			if (unitVao != null) {
		        // The full unit value object is nested under the Unit field, beside the selected
		        // fields.
		        unitVao.setFieldValue("Unit", unit.getValueObject());
	        }
        }
        return unitVao;
    }

    /**
     * Populates the unitVAO for export.
     *
     * @param inUnit the unit in the yard.
     */
    @Nullable
    private ValueObject populateUnitVaoForExport(Unit inUnit) throws BizViolation {
        // Checks that the sub type fits the unit: RE requires an export unit, and the violation
        // lists the expected category, the sub type and the actual category.
        if (!UnitCategoryEnum.EXPORT.equals(inUnit.getUnitCategory())) {
            throw BizViolation.create(RoadPropertyKeys.IFT__UNIT_CATEGORY_MISMATCH,
                	null, UnitCategoryEnum.EXPORT, TranSubTypeEnum.RE, inUnit.getUnitCategory());
        }
        ValueObject unitVao = new ValueObject("Unit");
        unitVao.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE, inUnit.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE));
        unitVao.setFieldValue(UnitField.UNIT_FREIGHT_KIND, inUnit.getUnitFreightKind());
        unitVao.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inUnit.getUnitGoodsAndCtrWtKg());
        unitVao.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, inUnit.getUnitGoodsAndCtrWtKgVerfiedGross());
        unitVao.setFieldValue(UnitField.UNIT_VGM_ENTITY, inUnit.getUnitVgmEntity());
        unitVao.setFieldValue(UnitField.UNIT_GDS_IS_HAZARDOUS, inUnit.getUnitIsHazard());
        unitVao.setFieldValue(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, inUnit.getHazardsHazItemsVao());
        unitVao.setFieldValue(UnitField.UNIT_IS_OOG, inUnit.getUnitIsOog());
        unitVao.setFieldValue(UnitField.UNIT_OOG_BACK_CM, inUnit.getUnitOogBackCm());
        unitVao.setFieldValue(UnitField.UNIT_OOG_FRONT_CM, inUnit.getUnitOogFrontCm());
        unitVao.setFieldValue(UnitField.UNIT_OOG_LEFT_CM, inUnit.getUnitOogLeftCm());
        unitVao.setFieldValue(UnitField.UNIT_OOG_RIGHT_CM, inUnit.getUnitOogRightCm());
        unitVao.setFieldValue(UnitField.UNIT_OOG_TOP_CM, inUnit.getUnitOogTopCm());
        unitVao.setFieldValue(UnitField.UNIT_CMDTY, inUnit.getFieldValue(UnitField.UNIT_CMDTY));
        
        // reefer requirements, only where not already present
		unitVao.setFieldIfNotPresent(RoadField.TRAN_CO2_REQUIRED, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT));
		unitVao.setFieldIfNotPresent(RoadField.TRAN_O2_REQUIRED, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT));
		unitVao.setFieldIfNotPresent(RoadField.TRAN_HUMIDITY_REQUIRED, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT));
		unitVao.setFieldIfNotPresent(RoadField.TRAN_TEMP_REQUIRED, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C));
		unitVao.setFieldIfNotPresent(RoadField.TRAN_VENT_REQUIRED, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED));
		unitVao.setFieldIfNotPresent(RoadField.TRAN_VENT_UNIT, inUnit.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT));
        
        // The departure order key is loaded as an EquipmentOrder. When it is found, its key,
        // notes, line, vessel visit and the POD1 and POD2 points are added, each POD only when
        // set.
        Long eqoNbr = (Long) inUnit.getFieldValue(UnitField.UNIT_DEPARTURE_ORDER);
        EquipmentOrder eqo = (EquipmentOrder) HibernateApi.getInstance().load(EquipmentOrder.class, eqoNbr);
        if (eqo != null) {
            unitVao.setFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY, eqo.getEqboGkey());
            unitVao.setFieldValue(RoadBizMetafield.IFT_NOTES, eqo.getEqoNotes());
            unitVao.setFieldValue(UnitField.UNIT_LINE_OPERATOR, eqo.getEqoLine().getBzuGkey());
            unitVao.setFieldValue(UnitField.UNIT_DECLARED_OB_CV, eqo.getEqoVesselVisit().getCvGkey());
            if (eqo.getEqoPod1() != null) {
                unitVao.setFieldValue(UnitField.UNIT_RTG_POD1, eqo.getEqoPod1().getPointGkey());
            }
            if (eqo.getEqoPod2() != null) {
                unitVao.setFieldValue(UnitField.UNIT_RTG_POD2, eqo.getEqoPod2().getPointGkey());
            }
        }
        return unitVao;
    }

    /**
     * Populates the unitVAO for all import containers <br/>
     * Fields set:
     *  UNIT_PRIMARY_EQTYPE
     *  UNIT_FREIGHT_KIND
     *  UNIT_GOODS_AND_CTR_WT_KG
     *  UNIT_RTG_GROUP
     *  IFT_NOTES (from UNIT_RTG_DESCRIPTION)
     *  UNIT_DESTIN
     *  TRAN_CTR_ACC_NBR
     *  UFV_ACTUAL_IB_CV
     *  UFV_DECLARED_OB_OPERATOR
     *  UNIT_DECLARED_OB_CV
     *  UNIT_LINE_OPERATOR
     */
    @Nullable
    private ValueObject populateUnitVaoForImport(Unit inUnit) throws BizViolation {
        // DI requires an import unit; a mismatch raises the same violation with import as the
        // expected category.
        if (!UnitCategoryEnum.IMPORT.equals(inUnit.getUnitCategory())) {
            throw BizViolation.create(RoadPropertyKeys.IFT__UNIT_CATEGORY_MISMATCH,
                	null, UnitCategoryEnum.IMPORT, TranSubTypeEnum.DI, inUnit.getUnitCategory());
        }
        ValueObject unitVao = new ValueObject("Unit");
        unitVao.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE, inUnit.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE));
        unitVao.setFieldValue(UnitField.UNIT_FREIGHT_KIND, inUnit.getUnitFreightKind());
        unitVao.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inUnit.getUnitGoodsAndCtrWtKg());
        unitVao.setFieldValue(UnitField.UNIT_RTG_GROUP, inUnit.getFieldValue(UnitField.UNIT_RTG_GROUP));
        unitVao.setFieldValue(RoadBizMetafield.IFT_NOTES, inUnit.getFieldValue(UnitField.UNIT_RTG_DESCRIPTION));
        unitVao.setFieldValue(UnitField.UNIT_DESTIN, inUnit.getFieldValue(UnitField.UNIT_DESTIN));
		// The accessory number is the full id of equipment attached to the container, when
		// present.
		UnitEquipment acc = inUnit.getAccessoryOnCtr();
		if (acc != null && acc.getUeEquipment() != null) {
			unitVao.setFieldValue(RoadField.TRAN_CTR_ACC_NBR, acc.getUeEquipment().getEqIdFull());
		}

        // Carrier data come from the currently active facility visit; its declared outbound
        // carrier is stored under the unit-level UNIT_DECLARED_OB_CV key.
        UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
        if (ufv != null) {
            unitVao.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, ufv.getFieldValue(UnitField.UFV_ACTUAL_IB_CV));
            unitVao.setFieldValue(UnitField.UFV_DECLARED_OB_OPERATOR, ufv.getFieldValue(UnitField.UFV_DECLARED_OB_OPERATOR));
            unitVao.setFieldValue(UnitField.UNIT_DECLARED_OB_CV, ufv.getFieldValue(UnitField.UFV_DECLARED_OB_CV));
        }
        // The line operator falls back to the operator of the primary equipment when the unit has
        // none; with neither, the field is left unset.
        if (inUnit.getUnitLineOperator() != null){
        	unitVao.setFieldValue(UnitField.UNIT_LINE_OPERATOR, inUnit.getUnitLineOperator().getBzuGkey());
        } else {
        	UnitEquipment primaryUe = inUnit.getUnitPrimaryUe();
        	if (primaryUe != null && primaryUe.getUeEqOperator() != null){
        		unitVao.setFieldValue(UnitField.UNIT_LINE_OPERATOR, primaryUe.getUeEqOperator().getBzuGkey());
        	}
        }

        return unitVao;
    }
    
	
    private static final Logger LOGGER = Logger.getLogger(IftRoadManagerPea.class.getName());
    /**
     * Both managers are looked up from the bean registry when an instance is built. They are used
     * for visit, transaction and scope work.
     */
    private final RoadManager _roadMgr = (RoadManager) Roastery.getBean("roadManager");
    private final ArgoManager _argoMgr = (ArgoManager) Roastery.getBean("argoManager");
    
    /**
     * Element names used in the Bento request and response messages.
     */
    private final static String BENTO_REQUEST_IFT			= "ift-request";
    private final static String BENTO_RESPONSE_IFT			= "ift-response";
    private final static String BENTO_MESSAGES				= "messages";
    private final static String BENTO_MESSAGE				= "message";
    private final static String BENTO_LONG_MESSAGE			= "long-message";
    private final static String BENTO_TRUCK_ID				= "truck-id";
    private final static String BENTO_TRUCK_LICENSE_NBR		= "truck-license-nbr";
    private final static String BENTO_UNIT_ID				= "unit-id";
    private final static String BENTO_CHE_ID				= "che-id";
}
