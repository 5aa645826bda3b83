/*
 * Builds the Bento request messages that gate processing sends to XPS planning, using truck
 * transactions, truck visits, units and equipment orders; each public method returns a numbered
 * Message. Most builders create a named BentoNode and fill it with null-skipping add helpers and
 * shared sections: the common transaction header, chassis fields, order attributes, equipment
 * types and serial ranges. They then hand the node to constructMessage, which logs it, lets an
 * optional XpsMsgInterceptor extension change it in place, and serializes it into the Message. The
 * unit and TBD unit advice builders skip the node and let an XPS object write itself into the
 * Message. Configuration, extension lookup and check-digit stripping read the thread's user
 * context, and yard visit keys use the thread's yard. The class keeps no state besides its logger.
 */
package com.talbero.road.business.xps;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LinePortRule;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipPrefix;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SerialRangeSet;
import com.talbero.argo.extension.ArgoExtensionTypes;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.external.argo.EXpsMsgInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.UnitXpsObject;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.EqTypeTriplet;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.atoms.EquipmentOrderDispatchReservedEnum;
import com.talbero.orders.business.atoms.OwnedLeasedEnum;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.XpsObject;
import com.talbero.xpscache.util.ContainerArgoBentoConverter;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * XpsMsgFactory
 * <p/>
 * Builds the Bento request messages sent to XPS planning.
 */
public class XpsMsgFactory implements GateConfigurationParameterConstants {

	// Message names
	public static final String ASSIGN_POSITION_REQUEST = "Assign Position Request";
    /**
     * Select Equipment Request names the root node of three builders: container selection by id or
     * type, the initial self-service selection, and chassis selection from an order.
     */
    public static final String SELECT_EQUIPMENT_REQUEST = "Select Equipment Request";
    public static final String SELECT_EMPTY_REQUEST = "Select Empty Request";
    /**
     * The work instruction builders below write this same text as a literal node name rather than
     * through this constant.
     */
    public static final String WI_UPDATE_REQUEST = "Work Instruction Update Request";
    public static final String PLAN_DELIVERY_REQUEST = "Plan Delivery Request";
    public static final String EXCHANGE_LANE_UPDATE_REQUEST = "Exchange Lane Update Request";
    public static final String PLAN_IFT_UNIT_TO_YARD_REQUEST = "Plan IFT Unit To Yard Request";
    /**
     * The delivery notification root node is named "Outgate", unlike the request-style names
     * above.
     */
    public static final String NOTIFY_EQUIPMENT_DELIVERY_REQUEST = "Outgate";

    /** Values of the consider-arch-ISO setting. */
    private static final String FULL_ONLY = "Full Only";
    /**
     * EMPTY_ONLY enables the archetype ISO only in addEqTypes, the order-item path. FULL_ONLY
     * enables it only in addEqType, when no container is assigned. FULL_AND_EMPTY enables it in
     * both.
     */
    private static final String EMPTY_ONLY = "Empty Only";
    private static final String FULL_AND_EMPTY = "Full and Empty";
    /**
     * NONE is returned both for an unset setting and for any unrecognised token, and neither type
     * builder adds an archetype ISO for it.
     */
    private static final String NONE = "None";



	/* XPS Messages: taskIds
	  A - known equipment
	  B - unknown equipment
	  C - unknown equipment (with proxy order)
	 */

    /**
	 * Select empty container assignment request. Will go to planning and return an assignment of a new (empty) container.
	 * A container id is only given if the transaction has a pre-selected container.
	 * @param inDao
	 * @param inCtrId
	 * @return
	 */
	public static Message selectEmptyRequest(TransactionAndVisitHolder inDao, String inCtrId) throws BizViolation {
		BentoNode request = new BentoNode(SELECT_EMPTY_REQUEST);
        // Read before any field is added. Only the text "True", in any letter case, later turns it
        // into true; null or any other value gives false.
        String allowPlannedUnit = (String) inDao.get("dontPickCtrYardPlans");
		// get equipment order items and orders
		EquipmentOrder eqo = inDao.getTran().getTranEqo();
		EquipmentOrderItem eqoi = inDao.getTran().getTranEqoItem();

        // Task A applies when the caller already gives a container id: hasLength rejects null and
        // empty, but a blank string still counts as given. Otherwise it is task C, with XPS
        // choosing from the order. That needs both order and order item on the transaction, or a
        // BizViolation is thrown before anything is built further.
        if (StringUtils.hasLength(inCtrId)) {
			// the container number is already known
			addString(request, "taskId", "A");
			// The id may lose its check digit here, depending on the STRIP_CHECK_DIGIT setting;
			// see stripCheckDigitIfNeeded.
			addString(request, "eqId", stripCheckDigitIfNeeded(inCtrId));
		} else{
			if (eqo != null && eqoi != null) {
				// XPS selects the container from the order
				inDao.setCtrOrChsSelectedByXps(true);
                // The holder has just been marked as having its container or chassis chosen by
                // XPS; the task code then tells planning to pick from the order.
                addString(request, "taskId", "C");
                // Adds feature, grade, order number, operators with pool partners, condition, hold
                // and damage flags and acceptable types, all taken from the order.
                addOrderAttributes(request, inDao, EquipClassEnum.CONTAINER);
                // Serial ranges come from the order item, or from a line-port rule when the item
                // has none, and are then adjusted for owned or leased prefixes.
                addSerialRangeRestrictions(request, inDao);
				} else {
					throw BizViolation.create(RoadPropertyKeys.GATE__EMPTY_SELECTION_REQUIRES_CTR_NBR_OR_ORDER, null);
			}
		}
		// Header and chassis fields are added on both the known-id and the order path, after the
		// task-specific fields.
		addCommonHeader(request, inDao);
		addChsAttributes(request, inDao);
        boolean dontPickCtrYardPlan = false;

        if (allowPlannedUnit != null && "True".equalsIgnoreCase(allowPlannedUnit)) {
            dontPickCtrYardPlan = true;
        } else {
            dontPickCtrYardPlan = false;
        }

        // Always sent, since the value passed is never null. For example, "TRUE" gives true, and
        // "yes" or a missing entry gives false.
        addBoolean(request, "dontPickCtrYardPlans", dontPickCtrYardPlan);
       
        // Every select request, here and in the three select builders below, uses ID 20002.
        return constructMessage(request, 20002);
	}

	/**
	 * Select an existing container request. Will return an assignment of an actual container.
	 * @param inDao
	 * @param inCtrId
	 * @return Message object
	 */
	public static Message selectEquipmentRequest(TransactionAndVisitHolder inDao, String inCtrId) throws BizViolation {
        // Stripped before the blank test, so a null id stays null and leads to task B.
        String ctr = stripCheckDigitIfNeeded(inCtrId);

        BentoNode request = new BentoNode(SELECT_EQUIPMENT_REQUEST);
		// Null, empty or whitespace-only ids become task B (unknown equipment). Any other id is
		// sent as eqId with task A.
		if (ctr == null || ctr.trim().length() == 0) {
			addString(request, "taskId", "B");
		} else {
			addString(request, "taskId", "A");
			addString(request, "eqId", ctr);
		}

        addCommonHeader(request, inDao);

        // Adds the ignore-damages flag of the import delivery order
        addOrderIDOAttributes(request, inDao, EquipClassEnum.CONTAINER);

        // BL number and group id are omitted when null, as the add helpers skip null values.
        addString(request, "blNbr", inDao.getTran().getTranBlNbr());
        addString(request, "groupId", inDao.getTran().getTranGroupId());

        // Order number precedence: the equipment order number first, then the import delivery
        // order id. Only for a DI transaction with neither BL number nor group id is the import
        // release number used. For example, a DI with release R1 and no BL or group sends orderNbr
        // R1, and the same DI with a BL number sends no orderNbr.
        if(inDao.getTran().getTranEqo() != null){
            addString(request, "orderNbr", inDao.getTran().getTranEqo().getEqboNbr());
        } else if(inDao.getTran().getTranIdoId() != null){
            addString(request, "orderNbr", inDao.getTran().getTranIdoId());
        } else if(TranSubTypeEnum.DI.equals(inDao.getTran().getTranSubType()) && inDao.getTran().getTranBlNbr() == null && inDao.getTran().getTranGroupId() == null && inDao.getTran().getTranImportReleaseNbr() != null){
            //Without any other identifier, the import release number is sent as the order number.
            addString(request, "orderNbr", inDao.getTran().getTranImportReleaseNbr());
        }

        // Line operator and container type each go into a wrapper node (eqOperators, eqTypes).
        // Each is added only when its id resolves in reference data.
        addLineOperator(request, inDao.getTran());
        addEqType(request, inDao.getTran());
        addChsAttributes(request, inDao);

		return constructMessage(request, 20002);
	}

    /**
	 * Select an existing container request.
     *
     * We use this unique method for calling Xps without a TruckTransaction and only few details from Self Service
     * prior to creating a TruckTransaction. Main purpose is to show a list of equipment which is being potentially
     * being delivered by the driver to the driver.
     *
     * Important when using this method that we are not relying on attributes which may not be passed to this method in
     * XPS as the main usage will be for this.
     * 
     * @param inVisitDetails TruckVisitDetails
     * @param inTran null active truck transaction of truck
     * @return Message
     */
    public static Message selectInitialEquipmentRequest(TruckVisitDetails inVisitDetails, TruckTransaction inTran) throws BizViolation {

      	// Only task B is possible here: no container id is taken. The request carries just visit
      	// details, group and type from the pending transaction.
      	BentoNode request = new BentoNode(SELECT_EQUIPMENT_REQUEST);
	    addString(request, "taskId", "B");

        // inTran must be non-null even though its parameter description says otherwise, since
        // header, group and type are all read from it. Visit and transaction keys are passed as
        // null and so left out.
        addCommonHeaderForInitialEqRequest(request, inVisitDetails, inTran);

        addString(request, "groupId", inTran.getTranGroupId());

        String equipTypeId = inTran.getTranCtrTypeId();
        
        // The type id is sent as eqTypeId. When it resolves to an EquipType, its ISO group,
        // nominal length and height go into one eqType child placed directly under the request.
        // Unlike addEqType, there is no eqTypes wrapper and no archetype ISO.
        if (equipTypeId != null) {
            addString(request, "eqTypeId", equipTypeId);

            EquipType equipType = EquipType.findEquipType(equipTypeId);
            if (equipType != null) {
                // Each key comes from the enum key of the type's reference value, so the type's
                // ISO group, length and height must be set.
                BentoNode eqType = new BentoNode("eqType");
                addString(eqType, "eqTypeIsoGroup", equipType.getEqtypIsoGroup().getKey());
                addString(eqType, "eqTypeLength", equipType.getEqtypNominalLength().getKey());
                addString(eqType, "eqTypeHeight", equipType.getEqtypNominalHeight().getKey());
                request.addChildNode(eqType);
            }
        }

		return constructMessage(request, 20002);
	}


	/**
	 * Select chassis assignment request, using the proxy order attributes of the transaction.
     * @param inDao
	 * @return Message object.
     */
	public static Message selectChassisRequest(final TransactionAndVisitHolder inDao) throws BizViolation {
		// Task C with the chassis class, so addOrderAttributes looks up pool partners for chassis.
		// Unlike selectEmptyRequest, no chassis attributes or serial ranges are added.
		BentoNode request = new BentoNode(SELECT_EQUIPMENT_REQUEST);
		addString(request, "taskId", "C");
		addCommonHeader(request, inDao);

        // Expects the transaction to carry an equipment order and order item, both of which
        // addOrderAttributes dereferences.
        addOrderAttributes(request, inDao, EquipClassEnum.CHASSIS);
		return constructMessage(request, 20002);
	}

	/**
	 * Assign position request sent to planning.
	 * Container delivery, chassis from gate, chassis swap from gate.
	 * @param inDao
	 * @return Message object
	 */
	public static Message assignPositionRequest(TransactionAndVisitHolder inDao) throws BizViolation {
		BentoNode request = new BentoNode(ASSIGN_POSITION_REQUEST);
		TruckTransaction tran = inDao.getTran();

		// A bare chassis is identified by its chassis number, sent without check-digit handling
		// and without chassis attributes. Any other subtype sends the stripped container number
		// plus the chassis fields.
		if(TransactionTypeUtil.isBareChassis(tran.getTranSubType())){
			addString(request, "eqId", tran.getTranChsNbr());
		} else{
			addString(request, "eqId", stripCheckDigitIfNeeded(tran.getTranCtrNbr()));
			addChsAttributes(request, inDao);
		}
		addCommonHeader(request, inDao);
        // uyvGkey is sent only when the transaction has a unit with an active facility visit that
        // holds a yard visit for the thread's yard. Otherwise the field is left out.
        if (inDao.getTran().getTranUnit() != null && inDao.getTran().getTranUnit().getUnitActiveUfvNowActive() != null) {

            UnitYardVisit uyv = inDao.getTran().getTranUnit().getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(request, "uyvGkey", uyv.getUyvGkey());
            }
        }
        // Every assign position builder uses ID 20001.
        return constructMessage(request, 20001);
	}

    /**
     * Plan IFT unit to yard request sent to planning.
	 * @param inUnitBean
	 * @return Message object
	 */
	public static Message planIFTUnitToYard(final IUnitBean inUnitBean) throws BizViolation {
		BentoNode request = new BentoNode(PLAN_IFT_UNIT_TO_YARD_REQUEST);

        final Unit unit = inUnitBean.getTranUnit();
        // Work queue and yard block come from the task parameters, not from a transaction holder.
        // No common header is added, so the message carries only these fields, the container id
        // and possibly the yard visit key.
        IBizTaskParm tm = inUnitBean.getBizTaskParm();

        addString(request, "eqId", stripCheckDigitIfNeeded(inUnitBean.getTranCtrNbr()));

        // The casts assume string values; an absent key gives null and the field is omitted.
        String workQue = (String) tm.get("workQueue");
		addString(request, "workQueue", workQue);
		
		String ylb = (String) tm.get("yardBlockId");
		addString(request, "yardBlockId", ylb);

        // Same yard visit rule as assignPositionRequest: the key is used only when the unit has an
        // active facility visit with a yard visit for the thread yard.
        if (unit != null && unit.getUnitActiveUfvNowActive() != null) {
            UnitYardVisit uyv = unit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(request, "uyvGkey", uyv.getUyvGkey());
            }
        }

        // ID 20011 is used only by this builder.
        return constructMessage(request, 20011);
	}

    /**
	 * Assign position request sent to planning.
	 * Container delivery, chassis from gate, chassis swap from gate.  Used when other data such as
	 * proxy order information is needed for Xps's position assignment logic.
	 * @param inDao
     * @param inUnit Unit
	 * @return Message object
	 */
	public static Message assignPositionRequest(TransactionAndVisitHolder inDao, Unit inUnit) throws BizViolation {
		// Work queue and truck position are read from the holder under the same keys that
		// addCommonHeader reads. The four-argument overload then builds the header field by field.
		return assignPositionRequest(inDao.getTran(), inUnit, (String) inDao.get("workQueue"), (String) inDao.get("truckPosition"));
	}

	public static Message assignPositionRequest(TruckTransaction inTran, Unit inUnit, String inWorkQueueName, String inTruckPosition) throws BizViolation {
		BentoNode request = new BentoNode(ASSIGN_POSITION_REQUEST);

        TruckVisitDetails tv = inTran.getTranTruckVisit();

		// Unlike the holder-only overload, eqId comes from the given unit's id, so the unit
		// positioned is whichever one the caller passes.
		addString(request, "eqId", stripCheckDigitIfNeeded(inUnit.getUnitId()));
		// The visit, its gate and the gate's default yard must all be set. This inline header
		// sends no tranNbr and, unlike addCommonHeader, no fallback to truck id or transaction
		// number when license or BAT number is missing.
		addLong(request, "tvGkey", tv.getCvdCv().getCvGkey());
		addLong(request, "tranGkey", inTran.getTranGkey());
		addString(request, "truckLicenseNbr", tv.getTvdtlsTruckLicenseNbr());
		addString(request, "truckBatNbr", tv.getTvdtlsBatNbr());
		addString(request, "gateId", tv.getTvdtlsGate().getGateId());
		addString(request, "yardId", tv.getTvdtlsGate().getDefaultYard().getYrdId());
		// yardZoneId carries the default yard id, the same value as yardId, as addCommonHeader
		// also does.
		addString(request, "yardZoneId", tv.getTvdtlsGate().getDefaultYard().getYrdId());
		// The truck position argument is sent as the yard block, and the work queue argument as
		// workQueue.
		addString(request, "yardBlockId", inTruckPosition);
		addString(request, "workQueue", inWorkQueueName);
        addEnum(request, "ctrDoorDirection", inTran.getTranCtrDoorDirection());

        String pot = inTran.getTranCtrTruckPosition() != null ? String.valueOf(inTran.getTranCtrTruckPosition()) : null;
        addString(request, "ctrTruckPosition", pot);
        // The yard visit key is sent only when the transaction has a unit and inUnit has an active
        // facility visit with a yard visit for the thread yard.
        if (inTran.getTranUnit() != null && inUnit.getUnitActiveUfvNowActive() != null) {

            UnitYardVisit uyv = inUnit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(request, "uyvGkey", uyv.getUyvGkey());
            }
        }
		return constructMessage(request, 20001);
	}


	/**
	 * Positions the chassis dismounted from the transaction. eqId is the transaction's chassis
	 * number, and the yard visit key comes from the holder's dismounted chassis unit, not the
	 * transaction's unit.
	 */
	public static Message assignDismountedChsPositionRequest(TransactionAndVisitHolder inDao) throws BizViolation {
		BentoNode request = new BentoNode(ASSIGN_POSITION_REQUEST);
		TruckTransaction tran = inDao.getTran();

		addString(request, "eqId", tran.getTranChsNbr());
		addCommonHeader(request, inDao);
        Unit chsUnit = inDao.getDismountedChassisUnit();
        if (chsUnit != null && chsUnit.getUnitActiveUfvNowActive() != null) {
            UnitYardVisit uyv = chsUnit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(request, "uyvGkey", uyv.getUyvGkey());
            }
        }
		return constructMessage(request, 20001);
	}
	
	/**
	 * Transmit Unit XPS object to Planning
	 * @param inDao
	 * @return Message
	 * @throws BizViolation
	 */
	public static Message xdAdviseUnitRequest(TransactionAndVisitHolder inDao) throws BizViolation {
		// Delegates with the transaction's own unit.
		return xdAdviseUnitRequest(inDao, inDao.getTran().getTranUnit());
	}
	
	/**
	 * Transmit Unit XPS object to Planning
	 * @param inDao
	 * @param inUnit
	 * @return
	 * @throws BizViolation
	 */
	public static Message xdAdviseUnitRequest(TransactionAndVisitHolder inDao, Unit inUnit) throws BizViolation {
		// The unit XPS object is built for the gate's default yard. This differs from the thread
		// yard that the position builders use for yard visit keys.
		UnitXpsObject intf= (UnitXpsObject) Roastery.getBean("unitXpsObject");
        TruckTransaction tran = inDao.getTran();
        Yard yrd = inDao.getGate().getDefaultYard();
        XpsObject xpsObject = intf.createXpsObjectForUnitFacilityVisit(yrd, inUnit);
        ContainerArgoBentoConverter converter = ContainerArgoBentoConverter.getInstance();
        
        BentoNode messageNode = new BentoNode("XdAdviseUnit");

        addCommonHeader(messageNode, inDao);
        // Chassis fields are skipped only for bare chassis subtypes.
        if (!TransactionTypeUtil.isBareChassis(tran.getTranSubType())) {
        	addChsAttributes(messageNode, inDao);
		}

        // The XPS object is converted to a Bento node and nested after the header and chassis
        // fields.
        messageNode.addChildNode(converter.toBento(xpsObject));

        // Goes through constructMessage, so unlike adviseUnitRequest it is logged and can be
        // altered by the interceptor.
        return constructMessage(messageNode, 20020);
	}

    /**
     * Adds the given work queue name before the common header; the other fields and the dismounted
     * chassis yard visit match the one-argument overload.
     */
    public static Message assignDismountedChsPositionRequest(TransactionAndVisitHolder inDao, String inWorkQueueName) throws BizViolation {
		BentoNode request = new BentoNode(ASSIGN_POSITION_REQUEST);
		TruckTransaction tran = inDao.getTran();

		addString(request, "eqId", tran.getTranChsNbr());
		addString(request, "workQueue", inWorkQueueName);

		addCommonHeader(request, inDao);
        Unit chsUnit = inDao.getDismountedChassisUnit();
        if (chsUnit != null && chsUnit.getUnitActiveUfvNowActive() != null) {
            UnitYardVisit uyv = chsUnit.getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(request, "uyvGkey", uyv.getUyvGkey());
            }
        }
		return constructMessage(request, 20001);
	}

	/**
	 * Unit advising message. sent to planning after every container or chassis delivery or receive.
     *
	 * @param inDao
	 * @return Message
	 * @throws BizViolation
	 */
	public static Message adviseUnitRequest(TransactionAndVisitHolder inDao) throws BizViolation {
		// Delegates with the transaction's own unit.
		return adviseUnitRequest(inDao, inDao.getTran().getTranUnit());
	}

    /**
     * Unit advising message. sent to planning after every container or chassis delivery or receive.
     *
     *
     * @param inDao
     * @param inUnit
     * @return
     * @throws BizViolation
     */
    @NotNull
    public static Message adviseUnitRequest(TransactionAndVisitHolder inDao, Unit inUnit) throws BizViolation {
		// Bypasses constructMessage. The XPS object writes itself straight into message 20006, so
		// no Bento node is built, logged or passed to the interceptor.
		UnitXpsObject intf= (UnitXpsObject) Roastery.getBean("unitXpsObject");
        Yard yrd = inDao.getGate().getDefaultYard();
        XpsObject xpsObject = intf.createXpsObjectForUnitFacilityVisit(yrd, inUnit);
        Message msg = new Message(20006);

        try {
            xpsObject.writeExternalClientStream(msg);
        } catch (IOException e) {
            // A stream failure becomes XPS_TPC_ERROR. The IOException itself is not logged here,
            // unlike in adviseCarriageRequest.
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }

        return msg;
	}

    /**
     * TBD Unit advising message.
     *
     * @param inDao original transaction holder
     * @param inTbdUnit TBD Unit
     * @return Message
     * @throws BizViolation
     */
    @NotNull
    public static Message adviseTbdUnitRequest(TransactionAndVisitHolder inDao, final TbdUnit inTbdUnit) throws BizViolation {
        // Same flow as adviseUnitRequest, but the XPS object is built for a TBD unit and written
        // into message 20007.
        UnitXpsObject intf = (UnitXpsObject) Roastery.getBean("unitXpsObject");
        Yard yrd = inDao.getGate().getDefaultYard();
        XpsObject xpsObject = intf.createXpsObjectForTbdUnit(yrd, inTbdUnit);
        Message msg = new Message(20007);

        try {
            xpsObject.writeExternalClientStream(msg);
        } catch (IOException e) {
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }

        return msg;
    }

    /**
     * Advises planning of the transaction's unit when it is carried on a chassis.
     * @param inDao
     * @return the message, or null for a bare chassis or when there is no chassis
     * @throws BizViolation
     */
    @Nullable
    public static Message adviseCarriageRequest(final TransactionAndVisitHolder inDao) throws BizViolation {
        // Starts as null so that the early return yields null. Callers must handle a null message
        // for a bare chassis subtype or a transaction without a chassis.
        Message msg = null;
        TruckTransaction tran = inDao.getTran();
        if(tran.isBareChassis() || tran.getTranChassis() == null){
            return msg;
        }
        // Uses the same ID 20006 and the same kind of unit XPS object as adviseUnitRequest; only
        // the chassis guard and the error logging differ.
        msg = new Message(20006);
        UnitXpsObject intf = (UnitXpsObject) Roastery.getBean("unitXpsObject");
        Yard yrd = inDao.getGate().getDefaultYard();
        Unit unit = inDao.getTran().getTranUnit();
        XpsObject xpsObject = intf.createXpsObjectForUnitFacilityVisit(yrd, unit);

        try {
            xpsObject.writeExternalClientStream(msg);
        } catch (IOException e) {
            LOGGER.error(e.toString() + "\n" + CarinaUtils.getStackTrace(e));
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return msg;
    }

    public static Message planDeliveryRequest(TransactionAndVisitHolder inDao) throws BizViolation {
		BentoNode request = new BentoNode(PLAN_DELIVERY_REQUEST);

        addCommonHeader(request, inDao);
        TruckTransaction tran = inDao.getTran();
        Unit unit = tran.getTranUnit();
        UnitFacilityVisit ufv = tran.getTranUfv();
        // allowDirectDelivery is set to "Y" only when the transaction's facility visit has a last
        // known position that is not a yard position and the unit reports direct delivery for that
        // visit. Otherwise the field is absent.
        if (ufv != null && ufv.getUfvLastKnownPosition() != null && !ufv.getUfvLastKnownPosition().isYardPosition() && unit.isDirectDelivery(ufv)) {
            addString(request, "allowDirectDelivery", "Y");
        }
        // For a DC subtype, the assigned chassis number is the equipment, sent unchanged and
        // without chassis attributes. Every other subtype sends the assigned container number with
        // check-digit stripping, plus the chassis fields.
        if (TranSubTypeEnum.DC.equals(tran.getTranSubType())) {
            addString(request, "eqId", tran.getTranChsNbrAssigned());
        } else  {
            //Eq Id comes from the assigned container
		    addString(request, "eqId", stripCheckDigitIfNeeded(tran.getTranCtrNbrAssigned()));
		    addChsAttributes(request, inDao);
        }
		// allowMenWorking is passed through from the holder and left out when the holder has no
		// entry.
		addString(request, "allowMenWorking", (String) inDao.get("allowMenWorking"));

        // Plan delivery and plan swap delivery share ID 20003.
        return constructMessage(request, 20003);
	}

    /**
	 * Plan TBD Delivery.
	 * @param inDao
	 * @param inTbdUnit
	 * @throws com.talbero.framework.util.BizViolation
	 * @return Message
	 */
	public static Message planTbdDeliveryRequest(TransactionAndVisitHolder inDao, TbdUnit inTbdUnit) throws BizViolation {
		// The node name is a literal not found among the constants.
		BentoNode request = new BentoNode("Plan TBD Unit Delivery");
        // The header is built before the TBD unit is checked. On null, the node is discarded, the
        // error is logged and XPS_NULL_TBD_UNIT is thrown.
        addCommonHeader(request, inDao);
        if (inTbdUnit != null) {
        	// Sent with ID 20008, carrying the TBD unit's equipment id.
        	addString(request, "tbduEquipID", inTbdUnit.getContainerargoEquipmentId());
        	return constructMessage(request, 20008);
        } else {
        	// If we reached here, something is really wrong
        	LOGGER.error("XpsMsgFactory.planTbdDeliveryRequest encountered a null TBD Unit");
        	throw BizViolation.create(ArgoPropertyKeys.XPS_NULL_TBD_UNIT, null);
        }
	}

    /**
     * Swap delivery names the unit directly. eqId is the given unit's stripped id rather than the
     * transaction's assigned container, and no chassis or direct delivery fields are sent.
     */
    public static Message planSwapDeliveryRequest(TransactionAndVisitHolder inDao, Unit inUnit) throws BizViolation {
		BentoNode request = new BentoNode(PLAN_DELIVERY_REQUEST);
		addCommonHeader(request, inDao);
		addString(request, "eqId", stripCheckDigitIfNeeded(inUnit.getUnitId()));
		addString(request, "allowMenWorking", (String) inDao.get("allowMenWorking"));
		return constructMessage(request, 20003);
	}

	/**
	 * Exchange lane change request to planning.
	 * @param inTran
	 * @throws BizViolation
	 */
	public static Message exchangeLaneUpdateRequest(TruckTransaction inTran) throws BizViolation {
        BentoNode request = new BentoNode(EXCHANGE_LANE_UPDATE_REQUEST);
		ExchangeLane lane = inTran.getTranExchangeLane();
		// A transaction without an exchange lane raises GATE__EXCHANGE_LANE_UNASSIGNED before any
		// field is added.
		if (lane == null) {
			throw BizViolation.create(RoadPropertyKeys.GATE__EXCHANGE_LANE_UNASSIGNED, null);
		}

		addLong(request, "tranGkey", inTran.getTranGkey());
		addString(request, "exchangeLaneId", (lane != null) ? lane.getLaneId() : null);
		// Only the transaction key and lane id are sent, under ID 20004.
		return constructMessage(request, 20004);
	}


	/**
	 * Work instruction update request to planning.
	 * Used to notify the planner of a status change. e.g. no damage found.
	 * It may also be used to force a work instruction onto a worker queue.
	 * @param inTranGkey
	 * @param inWiAction
	 * @throws BizViolation
	 */
	public static Message workInstructionUpdateRequest(Long inTranGkey, String inWiAction) throws BizViolation {
		// Each shorter overload passes null or false to the next, ending in the five-argument
		// form. For example, this call sends no yard block, no eqId, and chsIsOwned false.
		return workInstructionUpdateRequest(inTranGkey, inWiAction, null);
	}

	/**
	 * Work instruction update request to planning.
	 * Used to notify the planner of a status change. e.g. no damage found.
	 * It may also be used to force a work instruction onto a worker queue.
	 * @param inTranGkey
	 * @param inWiAction
	 * @param inTruckPosition
	 * @throws BizViolation
	 */
	public static Message workInstructionUpdateRequest(Long inTranGkey, String inWiAction, String inTruckPosition) throws BizViolation {
		return workInstructionUpdateRequest(inTranGkey, inWiAction, inTruckPosition, null);
	}

	/**
	 * Work instruction update request to planning.
	 * Used to notify the planner of a status change. e.g. no damage found.
	 * It may also be used to force a work instruction onto a worker queue.
	 * @param inTranGkey
	 * @param inWiAction
	 * @param inTruckPosition
	 * @param inEqid This is used when the container associated with the transaction changes. e.g. cntr wrong size
	 * @throws BizViolation
	 */
	public static Message workInstructionUpdateRequest(Long inTranGkey, String inWiAction, String inTruckPosition, String inEqid) throws BizViolation {
		return workInstructionUpdateRequest(inTranGkey, inWiAction, inTruckPosition, inEqid, false);
	}

	/**
	 * Work instruction update request to planning.
	 * Used to notify the planner of a status change. e.g. no damage found.
	 * It may also be used to force a work instruction onto a worker queue.
	 * @param inTranGkey
	 * @param inWiAction
	 * @param inTruckPosition
	 * @param inEqid This is used when the container associated with the transaction changes. e.g. cntr wrong size or chassis wrong size
	 * @param inIsChsOwned whether the chassis is owned
	 * @throws BizViolation
	 */
	public static Message workInstructionUpdateRequest(Long inTranGkey, String inWiAction, String inTruckPosition, String inEqid, boolean inIsChsOwned) throws BizViolation {
		// The node name repeats the text of WI_UPDATE_REQUEST as a literal.
		BentoNode request = new BentoNode("Work Instruction Update Request");
		addLong(request, "tranGkey", inTranGkey);
        // eqId and yardBlockId are sent only when given. wiAction relies on the helper skipping
        // null.
        if (inEqid != null) {
		    addString(request, "eqId", inEqid);
        }
		addString(request, "wiAction", inWiAction);
		if(inTruckPosition != null){
			addString(request, "yardBlockId", inTruckPosition);
		}
		// chsIsOwned is always sent because the primitive boxes to a non-null Boolean, so the
		// shorter overloads send false.
		addBoolean(request, "chsIsOwned", inIsChsOwned);
		return constructMessage(request, 20005);
	}
	    
	/**
	 * Same node name and ID 20005 as the work instruction update, but it carries a sequence number
	 * and container truck position instead of equipment and yard block.
	 */
	public static Message workInstructionSequenceRequest(Long inTranGkey, String inWiAction, Integer inSequence) throws BizViolation {
		return workInstructionSequenceRequest(inTranGkey, inWiAction, inSequence, null);
	}
	
	public static Message workInstructionSequenceRequest(Long inTranGkey, String inWiAction,
			Integer inSequence, String inCtrTruckPos) throws BizViolation {
		BentoNode request = new BentoNode("Work Instruction Update Request");
		addLong(request, "tranGkey", inTranGkey);
		addString(request, "wiAction", inWiAction);
		addInteger(request, "sequenceNbr", inSequence);
		addString(request, "ctrTruckPosition", inCtrTruckPos);
		return constructMessage(request, 20005);
	}

	/**
	 * A further ID 20005 variant that moves the work instruction to another truck visit, by
	 * sending the new visit key, license and BAT number.
	 */
	public static Message updateWIWithNewTVDetailsRequest(Long inTranGkey, String inWiAction,
			Long inTruckVisitGkey, String inTruckLic, String inBatNbr) throws BizViolation {
		BentoNode request = new BentoNode("Work Instruction Update Request");
		addLong(request, "tranGkey", inTranGkey);
		addLong(request, "tvGkey", inTruckVisitGkey);
		addString(request, "wiAction", inWiAction);
		addString(request, "truckLicenseNbr", inTruckLic);
		addString(request, "truckBatNbr", inBatNbr);
		return constructMessage(request, 20005);
	}

	/**
	 * Builds an EcEvent rather than a request node. It has type vesselDischarge and is stamped
	 * with the current time, the thread user's id and scope coordinates, and the given CHE short
	 * name.
	 */
	public static Message createVesselDischargeMessage(String inCheShortName, String inCntrId, String inLocId) throws BizViolation {
		int messageId = 20010;
		String userId = ContextHelper.getThreadUserId();
		UserContext userContext = ContextHelper.getThreadUserContext();
		// Assumes the thread has a user context; its scope coordinates become the event scope.
		String businessCoords = userContext.getScopeCoordinate().getBusinessCoords();
		
		BentoNode dischargeEvent = new BentoNode("EcEvent");
		// These calls use the node's own add methods rather than the null-skipping helpers defined
		// below.
		dischargeEvent.addString("eventType", "vesselDischarge");
		dischargeEvent.addInstant("eventTime", new Date());
		dischargeEvent.addString("eventScope", businessCoords);
		dischargeEvent.addString("eventUser", userId);
		dischargeEvent.addString("eventChe", inCheShortName);
		dischargeEvent.addString("eventDescription", "Discharge container to slot");
		
		// Exactly one subject is added: the container, located in the thread yard with location
		// type Y at slot inLocId.
		BentoNode eventSubjects = dischargeEvent.addNewChildNode("eventSubjects");
		BentoNode eventSubject = eventSubjects.addNewChildNode("eventSubject");
		eventSubject.addString("eventEquipment", inCntrId);
		eventSubject.addString("eventLocType", "Y");
		eventSubject.addString("eventLocId", ContextHelper.getThreadYard().getYrdId());
		eventSubject.addString("eventLocSlot", inLocId);
		
		return constructMessage(dischargeEvent, messageId);
	}


	public static Message notifyEquipmentDeliveryRequest(TruckVisitDetails inTvdtls) throws BizViolation {
        BentoNode request = new BentoNode(NOTIFY_EQUIPMENT_DELIVERY_REQUEST);
		// Visit-level fields are added with null checks on visit, gate and default yard, unlike
		// addCommonHeader.
		addVisitDetail(request, inTvdtls);
		BentoNode transactions = new BentoNode("transactions");
		// Only active delivery or through transactions are listed. The transactions node is
		// attached even when none qualify.
		for (Iterator trans = inTvdtls.getTvdtlsTruckTrans().iterator(); trans.hasNext();) {
			TruckTransaction tran = (TruckTransaction) trans.next();
			if(tran.isActive() && (tran.isDelivery() || tran.isThrough()) ){
				BentoNode transaction = new BentoNode("transaction");
				addTransactionDetail(transaction, tran);
				transactions.addChildNode(transaction);
			}
		}    	
		request.addChildNode(transactions);

       	// Logged here and again in constructMessage, so this content appears twice at info level.
       	if (LOGGER.isInfoEnabled()) {
       		LOGGER.info("NotifyEquipmentDeliveryRequest: " + request.writeToBentoTextString());
       	}
        
        return constructMessage(request, 20014);
	}

	/**
	 * Used by every builder that assembles a BentoNode. It logs the node, runs an optional
	 * interceptor, and serializes the node into a Message with the given ID.
	 */
	private static Message constructMessage(BentoNode inNode, int inMsgId) throws BizViolation {
		
		LOGGER.info("constructMessage: ID " + inMsgId + ": " + inNode.writeToBentoTextString());

		//if custom extension exists to intercept XPS request, call its processing
		final EXpsMsgInterceptor xpsmsgInterceptor = (EXpsMsgInterceptor) ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(), "XpsMsgInterceptor", ArgoExtensionTypes.XPS_MSG_INTERCEPTOR);
		// The interceptor is looked up on each call from the thread user context and changes the
		// node in place, so serialization must come after it. The node is logged again to show the
		// altered content.
		if (xpsmsgInterceptor != null) {
            xpsmsgInterceptor.postProcessXpsRequest(inNode);

			LOGGER.info("Intercepted XPS Request: ID " + inMsgId + ": " + inNode.writeToBentoTextString());
		}

        // The message is created only after interception. An IOException while writing is logged
        // with its stack trace and turned into XPS_TPC_ERROR.
        Message msg = new Message(inMsgId);

		try {
            inNode.writeToStream(msg);
        } catch (IOException e) {
            LOGGER.error(e.toString() + "\n" + CarinaUtils.getStackTrace(e));
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return msg;

	}

	/**
	 * Adds an eqTypes node holding one eqType for the transaction's container type id. Nothing is
	 * added when the id is null or does not resolve.
	 */
	private static void addEqType(BentoNode inOutNode, TruckTransaction inTran) {
		String ctrTypeId = inTran.getTranCtrTypeId();
        if (ctrTypeId != null) {

            EquipType ctrType = EquipType.findEquipType(ctrTypeId);
            if (ctrType != null) {
                // The wrapper is attached before its child is filled; the child is attached last,
                // after the archetype check.
                BentoNode eqTypesNode = new BentoNode("eqTypes");
                inOutNode.addChildNode(eqTypesNode);
                BentoNode ctrTypeNode = new BentoNode("eqType");


                addString(ctrTypeNode, "eqTypeIsoGroup", ctrType.getEqtypIsoGroup().getKey());
                addString(ctrTypeNode, "eqTypeLength", ctrType.getEqtypNominalLength().getKey());
                addString(ctrTypeNode, "eqTypeHeight", ctrType.getEqtypNominalHeight().getKey());
                
                //Adding arch ISO also when configuration asks for it and no container is assigned
				String archIso = getConfigSettingConsiderArchISO();
				// The archetype ISO is added only when no container is assigned (null or empty),
				// the setting maps to FULL_ONLY or FULL_AND_EMPTY, and the type has an archetype.
				// For example, the setting EMPTY adds nothing here.
				String ctr = inTran.getTranCtrNbrAssigned();
				if (!StringUtils.hasLength(ctr)) {
					if(FULL_ONLY.equalsIgnoreCase(archIso) || FULL_AND_EMPTY.equalsIgnoreCase(archIso)) {
						if (ctrType.getEqtypArchetype() != null) {
							addString(ctrTypeNode, "eqTypeArchISO", ctrType.getEqtypArchetype().getEqtypId());
						}
					}
				}
                
                eqTypesNode.addChildNode(ctrTypeNode);
            }
        }
	}


    /**
     * Adds eqOperators with the single line operator when the transaction's line id resolves to a
     * line operator business unit; otherwise nothing is added.
     */
    private static void addLineOperator(BentoNode inOutNode, TruckTransaction inTran) {
      	String lineOp = inTran.getTranLineId();
        if (lineOp != null) {

            ScopedBizUnit bzu = ScopedBizUnit.findScopedBizUnit(lineOp, BizRoleEnum.LINEOP);
            if (bzu != null) {
                BentoNode eqOperatorsNode = new BentoNode("eqOperators");
                inOutNode.addChildNode(eqOperatorsNode);
                BentoNode ctrOperatorNode = new BentoNode("eqOperator");
                addString(ctrOperatorNode, "eqOperatorId", bzu.getBzuId());
                eqOperatorsNode.addChildNode(ctrOperatorNode);
            }
        }
	}


    /**
     * Builds the order's list of acceptable types. These are the dispatch-equivalent type triplets
     * for the order line and item when any exist and the order allows substitution. Otherwise the
     * list is just the item's own ISO group, size and height.
     */
    private static void addEqTypes(BentoNode inOutNode, TruckTransaction inTran) {
        EquipmentOrderItem eqoItem = inTran.getTranEqoItem();
        ScopedBizUnit line = inTran.getTranEqo().getEqoLine();
        EquipmentOrder order = inTran.getTranEqo();

        boolean preventTypeSubst = false;

        // preventTypeSubst stays false when the order leaves the flag unset.
        if (order != null && order.getEqoPreventTypeSubst() != null) {
            preventTypeSubst = order.getEqoPreventTypeSubst();
        }

        OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
        // The equivalents come from the orders finder bean for the dispatch group kind.
        List eqTypeTriplets = ordersFinder.findEquivalentEquipTypeTriplets(line, eqoItem, EqTypeGroupKindEnum.DISPATCH);

        BentoNode eqTypesNode = new BentoNode("eqTypes");
        inOutNode.addChildNode(eqTypesNode);

        // For example, three equivalent triplets give three eqType children without archetype ISO,
        // while an empty list or a substitution ban gives the single item type.
        if (!eqTypeTriplets.isEmpty() && !preventTypeSubst) {
            for (int i = 0; i < eqTypeTriplets.size(); i++) {
                EqTypeTriplet eqTypeTriplet = (EqTypeTriplet) eqTypeTriplets.get(i);
                BentoNode eqTypeNode = new BentoNode("eqType");
                addString(eqTypeNode, "eqTypeIsoGroup", eqTypeTriplet.getIsoGroup().getKey());
                addString(eqTypeNode, "eqTypeLength", eqTypeTriplet.getLength().getKey());
                addString(eqTypeNode, "eqTypeHeight", eqTypeTriplet.getHeight().getKey());

                eqTypesNode.addChildNode(eqTypeNode);
            }
        } else {
            BentoNode eqTypeNode = new BentoNode("eqType");
            addString(eqTypeNode, "eqTypeIsoGroup", eqoItem.getEqoiEqIsoGroup().getKey());
            addString(eqTypeNode, "eqTypeLength", eqoItem.getEqoiEqSize().getKey());
            addString(eqTypeNode, "eqTypeHeight", eqoItem.getEqoiEqHeight().getKey());
            
            //Adding arch ISO also when configuration asks for it and the equipment is empty
			String archIso = getConfigSettingConsiderArchISO();
			// On the single-type path, the archetype ISO is added for EMPTY_ONLY or
			// FULL_AND_EMPTY, when the item's type resolves and has an archetype.
			if (EMPTY_ONLY.equalsIgnoreCase(archIso) || FULL_AND_EMPTY.equalsIgnoreCase(archIso)) {
				EquipType equipType = eqoItem.findEquipType();
				if (equipType != null) {
					if (equipType.getEqtypArchetype() != null) {
						addString(eqTypeNode, "eqTypeArchISO", equipType.getEqtypArchetype().getEqtypId());
					}
				}
			}

            eqTypesNode.addChildNode(eqTypeNode);
        }
	}

	/**
	 * These helpers skip null values, so an optional field is left out of the node rather than
	 * sent empty. Enums are sent by their key.
	 */
	private static void addEnum(BentoNode inOutNode, String inMetafieldId, AtomizedEnum inEnum) {
		if (inEnum != null) {
			inOutNode.addString(inMetafieldId, inEnum.getKey());
		}
	}

	private static void addBoolean(BentoNode inOutNode, String inMetafieldId, Boolean inBoolean) {
		if (inBoolean != null) {
			inOutNode.addBoolean(inMetafieldId, inBoolean);
		}
	}

	private static void addString(BentoNode inOutNode, String inMetafieldId, String inString) {
		if (inString != null) {
			inOutNode.addString(inMetafieldId, inString);
		}
	}

	private static void addLong(BentoNode inOutNode, String inMetafieldId, Long inLong) {
		if (inLong != null) {
			inOutNode.addLong(inMetafieldId, inLong);
		}
	}

	private static void addInteger(BentoNode inOutNode, String inMetafieldId, Integer inInt) {
		if (inInt != null) {
			inOutNode.addInteger(inMetafieldId, inInt);
		}
	}
    
	/**
	 * Adds the order-driven selection criteria. The transaction's equipment order and order item
	 * must both be set, since both are dereferenced.
	 */
	private static void addOrderAttributes(BentoNode inOutNode, TransactionAndVisitHolder inDao, EquipClassEnum inEqClass) {

        TruckTransaction tran = inDao.getTran();
        EquipmentOrder order = tran.getTranEqo();
        addString(inOutNode, "eqFeatureId", tran.getEqoItemFeatureId());
		// A grade set on the transaction takes precedence over the order item's grade id.
		if (tran.getTranEqGrade() == null) {
			addString(inOutNode, "eqGradeId", tran.getEqoItemGradeId());
		} else {
			addString(inOutNode, "eqGradeId", tran.getTranEqGrade().getEqgrdId());
		}
        addString(inOutNode, "orderNbr", order.getEqboNbr());

		// The order's line is the first eqOperator. Pool partners for the same line, equipment
		// class and the item's size, ISO group and height are appended to the same node later.
		BentoNode eqOperators = inOutNode.addNewChildNode("eqOperators");
		BentoNode operator = eqOperators.addNewChildNode("eqOperator");
		addString(operator, "eqOperatorId", order.getEqoLine().getBzuId());

        EquipmentOrderItem eqoItem = tran.getTranEqoItem();
        PoolManager poolMgr = (PoolManager) Roastery.getBean("poolManager");
        List<ScopedBizUnit> poolPartners = poolMgr.findPoolPartners(order.getEqoLine(), inEqClass, eqoItem.getEqoiEqSize(), eqoItem.getEqoiEqIsoGroup(), eqoItem.getEqoiEqHeight());

        // An eqConditions node is added only when the item names a condition.
        if (eqoItem.getEqoiEqCondition() != null) {
            BentoNode eqConditions = inOutNode.addNewChildNode("eqConditions");
            BentoNode eqCondition = eqConditions.addNewChildNode("eqCondition");
            addString(eqCondition, "eqConditionId", eqoItem.getEqoiEqCondition().getEqcondId());
        }

        for (ScopedBizUnit partner : poolPartners) {
            BentoNode partnerNode = eqOperators.addNewChildNode("eqOperator");
            addString(partnerNode, "eqOperatorId", partner.getBzuId());
        }

        // Hold and damage flags are honoured only for delivery transactions and are always sent,
        // false by default. For example, a receival against an ignore-holds order sends
        // ignoreHolds false.
        boolean ignoreHolds = false;
        boolean ignoreDamages = false;
        if (tran.isDelivery()) {
            if (tran.getTranEqo() != null && (Boolean.TRUE.equals(tran.getTranEqo().getEqoIgnoreHolds())) ) {
                ignoreHolds = true;
            }
            if (tran.getTranEqo() != null && (Boolean.TRUE.equals(tran.getTranEqo().getEqoIgnoreDamages())) ) {
                ignoreDamages = true;
            }
        }
        addBoolean(inOutNode, "ignoreHolds", ignoreHolds);
        addBoolean(inOutNode, "ignoreDamages", ignoreDamages);
        EquipmentOrderDispatchReservedEnum reserved = order.getEqoDispatchReserved();
        // reservedOnly is true only for dispatch reserved ONLY, and false for any other or null
        // value.
        addBoolean(inOutNode, "reservedOnly", EquipmentOrderDispatchReservedEnum.ONLY.equals(reserved));

        // Acceptable types are added last; see addEqTypes.
        addEqTypes(inOutNode, tran);
	}

    /**
     * Sets ignoreDamages from the import delivery order found by the transaction's line operator
     * and import release number.
     */
    private static void addOrderIDOAttributes(BentoNode inoutnode, TransactionAndVisitHolder inDao, EquipClassEnum inEqClass) {

        ImportDeliveryOrder importDeliveryOrder = null;
        ScopedBizUnit bzu = null;
        TruckTransaction tran = inDao.getTran();
        String importReleaseNbr = tran.getTranImportReleaseNbr();
        String lineOp = tran.getTranLineId();

        if (lineOp != null) {
            bzu = ScopedBizUnit.findScopedBizUnit(lineOp, BizRoleEnum.LINEOP);
        }

        if (bzu != null) {
            importDeliveryOrder = ImportDeliveryOrder.findIDOProxyByLineAndId(bzu, importReleaseNbr);
        }

        boolean ignoreDamages = false;
        // True only when the line resolves, the order is found, the release number is set and the
        // order's flag is TRUE. The field is always sent.
        if (importDeliveryOrder != null && tran.getTranImportReleaseNbr() != null && (Boolean.TRUE.equals(importDeliveryOrder.getIdoIgnoreDamages()))) {
            ignoreDamages = true;
        }
        addBoolean(inoutnode, "ignoreDamages", ignoreDamages);
    }

    /**
     * Order item ranges take priority and are treated as ranges to use. Without them, the
     * line-port rule for the transaction's line and first discharge point supplies the ranges and
     * whether they are used or excluded. When neither source exists, no range fields are added.
     */
    private static void addSerialRangeRestrictions(BentoNode inOutNode, TransactionAndVisitHolder inDao) {
		String eqoItemSerialRanges;
        //got from order-eqo item level
        String eqoItemSerialRangesText = null;

        TruckTransaction tran = inDao.getTran();
        ScopedBizUnit line = tran.getTranLine();
		RoutingPoint pod = tran.getTranDischargePoint1();
        EquipmentOrderItem eqoItem = tran.getTranEqoItem();

        if(eqoItem != null) {
            eqoItemSerialRangesText = eqoItem.getEqoiSerialRanges();
        }

        if (eqoItemSerialRangesText == null){
            if (line != null && pod != null){
                // The rule is looked up only when both line and discharge point are set.
                LinePortRule rule = LinePortRule.findLinePortRule(line, pod);
                if (rule != null) {
                    //isRangeUsed indicates whether range is associated with this rule
                    eqoItemSerialRanges = rule.getPodruleSerialRanges();
                    Boolean isRangeUsed = rule.getPodruleIsRangeUsed();

                    //process leased/owned
                    scrubForLeasedOrOwned(inOutNode, tran.getTranEqo(), eqoItemSerialRanges, isRangeUsed);
                }
            }
        } else {
            //Don't consider POD Rules if there are serial range restrictions on Equipment Orders
            Boolean isRangeUsed = Boolean.TRUE;
            eqoItemSerialRanges = eqoItemSerialRangesText;
            //process leased/owned
            scrubForLeasedOrOwned(inOutNode, tran.getTranEqo(), eqoItemSerialRanges, isRangeUsed);
        }
	}

    //add prefixes if no ranges are given, otherwise remove prefixes from inSerialRanges
    private static void scrubForLeasedOrOwned(BentoNode inOutNode,  EquipmentOrder inOrder, String inSerialRanges, Boolean inIsRangeUsed) {

        // Starts from the input values and changes them only for an order marked owned or leased.
        Boolean newIsRangeUsed = inIsRangeUsed;
        String newRanges = inSerialRanges;
        if (inOrder != null) {

            ScopedBizUnit line = inOrder.getEqoLine();
            OwnedLeasedEnum ownedOrLeased = inOrder.getEqoOwnedOrLeased();

            List ownedPrefixes = EquipPrefix.findPrefixes(line, Boolean.TRUE);
            List leasedPrefixes = EquipPrefix.findPrefixes(line, Boolean.FALSE);

            // For an owned order with no owned prefixes, a severe message is appended and the
            // input passes through. With no ranges, every owned prefix becomes a full range and
            // isRangeUsed becomes true. Ranges in use lose the leased prefixes. Excluded ranges
            // lose the owned prefixes.
            if (OwnedLeasedEnum.OWNED.equals(ownedOrLeased)) {
                if (ownedPrefixes.size() == 0) {
                    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_OWNED_PREFIXES, inOrder.getEqboNbr(), line.getBzuId());
                } else {
                    if (inSerialRanges == null){
                        newIsRangeUsed = Boolean.TRUE;
                        // For example, owned prefixes P1 and P2 with no ranges give P1 from 0 to
                        // 9999999 and P2 from 0 to 9999999, serialized by SerialRangeSet.
                        newRanges = addPrefixesToRange(inSerialRanges, ownedPrefixes);
                    } else if (inIsRangeUsed){
                        //remove leased prefixes from range
                        newRanges = removePrefixesFromRange(inSerialRanges, leasedPrefixes);
                    } else { //exclude prefixes just like the non-owned/leased case
                        newRanges = removePrefixesFromRange(inSerialRanges, ownedPrefixes);
                    }
                }
            } else if (OwnedLeasedEnum.LEASED.equals(ownedOrLeased)) {
                // Leased orders mirror the owned case with the two prefix lists swapped.
                if (leasedPrefixes.size() == 0) {
                    RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_LEASED_PREFIXES, inOrder.getEqboNbr(), line.getBzuId());
                } else {
                    if (inSerialRanges == null){
                        newIsRangeUsed = Boolean.TRUE;
                        newRanges = addPrefixesToRange(inSerialRanges, leasedPrefixes);
                    } else if (inIsRangeUsed){
                        //remove owned prefixes from range
                        newRanges = removePrefixesFromRange(inSerialRanges, ownedPrefixes);
                    } else { //exclude prefixes just like the non-owned/leased case
                        newRanges = removePrefixesFromRange(inSerialRanges, leasedPrefixes);
                    }
                }
            }
        }

      // Nothing is sent when no ranges result, for example a rule without ranges on an order that
      // is neither owned nor leased.
      if (newRanges != null) {
          addBoolean(inOutNode, "isRangeUsed", newIsRangeUsed);
          addString(inOutNode, "isSerialRanges", newRanges);
      }
    }

    /**
     * Parses the range text, drops any range for each given prefix, and serializes what remains.
     */
    private static String removePrefixesFromRange(String inSerialRanges, List inPrefixes) {
        SerialRangeSet rangeSet = new SerialRangeSet(inSerialRanges);

        for (Iterator it = inPrefixes.iterator(); it.hasNext();) {
            EquipPrefix prefix = (EquipPrefix) it.next();
            rangeSet.removeRangeByPrefix(prefix.getEqpfxPrefix());
        }
        return rangeSet.serialize();
    }

    /**
     * Parses the input, which is null when called from scrubForLeasedOrOwned, adds 0 to 9999999
     * for each prefix, and serializes.
     */
    private static String addPrefixesToRange(String inSerialRanges, List inPrefixes) {
        SerialRangeSet rangeSet = new SerialRangeSet(inSerialRanges);

        for (Iterator it = inPrefixes.iterator(); it.hasNext();) {
            EquipPrefix prefix = (EquipPrefix) it.next();
            rangeSet.addRange(prefix.getEqpfxPrefix(), 0, 9999999);
        }
        return rangeSet.serialize();
    }


    /**
     * Chassis ownership, number, type and owner; each is omitted when null.
     */
    private static void addChsAttributes(BentoNode inOutNode, TransactionAndVisitHolder inDao) {

		TruckTransaction tran = inDao.getTran();

		addBoolean(inOutNode, "chsIsOwned", tran.getTranChsIsOwners());
		addString(inOutNode, "chsId", tran.getTranChsNbr());
		addString(inOutNode, "chsTypeId", tran.getTranChsTypeId());
		addString(inOutNode, "chsOwnerId", tran.getTranChsOwnerId());
	}

    /**
     * The shared header carries visit and transaction keys, transaction number, truck, gate and
     * yard, the yard block and work queue from the holder's truckPosition and workQueue entries,
     * door direction and truck position. The visit, its gate and default yard must be set.
     */
    private static void addCommonHeader(BentoNode inOutRequest, TransactionAndVisitHolder inDao) throws BizViolation {
        TruckVisitDetails tv = inDao.getTv();
        TruckTransaction tran = inDao.getTran();

        addLong(inOutRequest, "tvGkey", tv.getCvdCv().getCvGkey());
        addLong(inOutRequest, "tranGkey", tran.getTranGkey());
        addLong(inOutRequest, "tranNbr", tran.getTranNbr());
        // License falls back to the truck id. BAT number falls back to the transaction number as
        // text; for example, transaction 57 sends truckBatNbr "57".
        addString(inOutRequest, "truckLicenseNbr", (tv.getTvdtlsTruckLicenseNbr() != null) ? tv.getTvdtlsTruckLicenseNbr() : tv.getTvdtlsTruckId());
        String batNbr = (tv.getTvdtlsBatNbr() != null) ? tv.getTvdtlsBatNbr() : String.valueOf(tran.getTranNbr());
        addString(inOutRequest, "truckBatNbr", batNbr);
        addString(inOutRequest, "gateId", tv.getTvdtlsGate().getGateId());
        // yardId and yardZoneId both carry the gate's default yard id.
        addString(inOutRequest, "yardId", tv.getTvdtlsGate().getDefaultYard().getYrdId());
        addString(inOutRequest, "yardZoneId", tv.getTvdtlsGate().getDefaultYard().getYrdId());
        addString(inOutRequest, "yardBlockId", (String) inDao.get("truckPosition"));
        addString(inOutRequest, "workQueue", (String) inDao.get("workQueue"));
        addEnum(inOutRequest, "ctrDoorDirection", tran.getTranCtrDoorDirection());

        // The truck position is sent in its string form, or omitted when unset.
        String pot = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : null;
        addString(inOutRequest, "ctrTruckPosition", pot);
    }

	/**
	 * Null-guarded visit header for the delivery notification: each of visit key, gate id and yard
	 * ids is added only when its parent object exists.
	 */
	private static void addVisitDetail(BentoNode inOutRequest, TruckVisitDetails inTvdtls) throws BizViolation {
        if (inTvdtls.getCvdCv() != null) {
            addLong(inOutRequest, "tvGkey", inTvdtls.getCvdCv().getCvGkey());
        }
        if (inTvdtls.getTvdtlsGate() != null) {
            addString(inOutRequest, "gateId", inTvdtls.getTvdtlsGate().getGateId());
            if (inTvdtls.getTvdtlsGate().getDefaultYard() != null) {
                addString(inOutRequest, "yardId", inTvdtls.getTvdtlsGate().getDefaultYard().getYrdId());
                addString(inOutRequest, "yardZoneId", inTvdtls.getTvdtlsGate().getDefaultYard().getYrdId());
            }
        }
	}


    private static void addTransactionDetail(BentoNode inOutRequest, TruckTransaction inTran) throws BizViolation {

        // ctrId falls back to a single space, so it is present for every listed transaction. The
        // number is not check-digit stripped.
        addString(inOutRequest, "ctrId", (inTran.getTranCtrNbr() != null) ? inTran.getTranCtrNbr() : " ");
        addString(inOutRequest, "chsId", inTran.getTranChsNbr());

        if (inTran.getTranUnit() != null && inTran.getTranUnit().getUnitActiveUfvNowActive() != null) {
            // Same yard visit rule as the position builders, using the thread yard.
            UnitYardVisit uyv = inTran.getTranUnit().getUnitActiveUfvNowActive().getUyvForYard(ContextHelper.getThreadYard());
            if (uyv != null) {
                addLong(inOutRequest, "uyvGkey", uyv.getUyvGkey());
            }
        }

        addLong(inOutRequest, "tranGkey", inTran.getTranGkey());
        addLong(inOutRequest, "tranNbr", inTran.getTranNbr());
	}
    
	/**
	 * Header for a transaction that has no keys yet. Keys, yard block and work queue are passed as
	 * null and thus omitted, and there are no fallbacks for license or BAT number. Gate and
	 * default yard must be set.
	 */
	private static void addCommonHeaderForInitialEqRequest(BentoNode inOutRequest, TruckVisitDetails inTvdtls, TruckTransaction inTran)throws BizViolation {

		addLong(inOutRequest, "tvGkey", null);
        addLong(inOutRequest, "tranGkey", null);
        addLong(inOutRequest, "tranNbr", inTran.getTranNbr());
        addString(inOutRequest, "truckLicenseNbr", inTvdtls.getTvdtlsTruckLicenseNbr());
        addString(inOutRequest, "truckBatNbr", inTvdtls.getTvdtlsBatNbr());
        addString(inOutRequest, "gateId", inTvdtls.getTvdtlsGate().getGateId());
        addString(inOutRequest, "yardId", inTvdtls.getTvdtlsGate().getDefaultYard().getYrdId());
        addString(inOutRequest, "yardZoneId", inTvdtls.getTvdtlsGate().getDefaultYard().getYrdId());
        addString(inOutRequest, "yardBlockId", null);
        addString(inOutRequest, "workQueue", null);
        addEnum(inOutRequest, "ctrDoorDirection", inTran.getTranCtrDoorDirection());

        String pot = inTran.getTranCtrTruckPosition() != null ? String.valueOf(inTran.getTranCtrTruckPosition()) : null;
        addString(inOutRequest, "ctrTruckPosition", pot);
    }
    
    /**
     * Null stays null. When STRIP_CHECK_DIGIT is on for the thread user context, ids longer than
     * 10 characters keep their first 10; for example, ABCD1234567 becomes ABCD123456. Shorter ids,
     * and all ids when the setting is off, are returned unchanged.
     */
    public static String stripCheckDigitIfNeeded(final String inCtrID) {
		String result = inCtrID;

		if (inCtrID == null) {
			return inCtrID;
		}
		
		UserContext userContext = ContextHelper.getThreadUserContext();
		boolean stripCheckDigit = InventoryConfig.STRIP_CHECK_DIGIT.isOn(userContext);
		
		if (stripCheckDigit) {
			if (inCtrID.length() > 10) {
				result = inCtrID.substring(0, 10);
			}
		}
		
		return result;
	}
    
    /**
	 * Gets the Consider Arch ISO from the configuration setting and converts it to one of the setting values above.
	 * @return the matching setting value, NONE if unset or unknown
	 */
	private static String getConfigSettingConsiderArchISO() {
        // Only the first configured token counts. FULL, EMPTY and FULL_AND_EMPTY map to the
        // constants above, matched case-sensitively. Any other token, a null result or an empty
        // array gives NONE.
        String[] settings = RoadConfig.SELECT_EQUIPMENT_REQUEST_CONSIDER_ARCH_ISO.getSettings(ContextHelper.getThreadUserContext());
		
		String limitETOptionTo = null;
		
		if (settings != null && settings.length > 0) {
            if ("FULL".equals(settings[0])) {
            	limitETOptionTo = FULL_ONLY;
            } else if ("EMPTY".equals(settings[0])) {
            	limitETOptionTo = EMPTY_ONLY;
            } else if ("FULL_AND_EMPTY".equals(settings[0])) {
            	limitETOptionTo = FULL_AND_EMPTY;
            } else {
            	limitETOptionTo = NONE;
            }
        }else{
        	limitETOptionTo = NONE;
        }
		return limitETOptionTo;
	}
	
	/**
	 * Declared last, yet as a static field it is initialized when the class is initialized, before
	 * any static method here runs.
	 */
	private static final Logger LOGGER = Logger.getLogger(XpsMsgFactory.class);
}
