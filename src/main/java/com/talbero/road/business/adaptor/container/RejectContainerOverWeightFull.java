/*
 * Flags a non-empty container whose transaction gross weight exceeds its safe weight, optionally
 * allowing a tolerance from the toleranceKg task parameter. The holder overload forwards the truck
 * transaction to the IUnitBean overload. The safe weight comes from the transaction. When that is
 * null or zero, it comes from the equipment type, or, if that type is not found, from the
 * container record. A resulting safe weight of zero produces a no-safe-weight message instead of a
 * weight comparison.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.metafields.DefaultMetafieldAwareNumber;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class RejectContainerOverWeightFull extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
	public static final String BEAN_ID = "rejectContainerOverWeightFull";

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }
	}

    /**
     * Execute the business logic using the unit bean abstraction.  This will be used by both
     * streams.
     * @param inTran
     */
    public void execute(IUnitBean inTran) throws BizViolation {
        if (inTran != null) {
            // A missing toleranceKg means zero, which selects the strict comparison further down.
            Double toleranceWeight = RoadBizUtil.getDoubleParam(inTran.getBizTaskParm(), "toleranceKg");
            if(toleranceWeight == null){
                toleranceWeight = 0.0;
            }
            String ctrId = inTran.getTranCtrNbr();
            Container ctr = Container.findContainer(ctrId);
            // Records the source of the safe weight for the overweight message. It stays
            // "Container" when the transaction or the container record supplied the value, and
            // becomes "ISO" only when the equipment type was used.
            String weightFrom = "Container";
            if (ctr != null) {
                Double ctrGrossWeight = inTran.getTranCtrGrossWeight();
                String ctrType = inTran.getTranCtrTypeId();
                if(ctrType == null){
                    // Without a type id on the transaction, the container's own equipment type id
                    // is used; it matters only for the safe weight lookup below.
                    ctrType = ctr.getEqEquipType().getEqtypId();
                }
                // Transactions without a gross weight, and empty (MTY) transactions, are not
                // checked here.
                if (ctrGrossWeight != null && !FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind())) {
                    Double ctrSafeWeight = inTran.getTranCtrSafeWeight();
                    if ((ctrSafeWeight == null || ctrSafeWeight.equals(new Double(0)))) {
                        EquipType eqType = EquipType.findEquipType(ctrType);
                        if (eqType != null) {
                            // An equipment type with no safe weight gives 0.0. That leads to the
                            // no-safe-weight message below rather than a fallback to the container
                            // record.
                            ctrSafeWeight = new Double((eqType.getEqtypSafeWeightKg() != null) ? eqType.getEqtypSafeWeightKg().doubleValue() : 0.0);
                            weightFrom = "ISO";
                        }
                        else {
                            // The container record is consulted only when no equipment type
                            // matches the type id.
                            ctrSafeWeight = new Double(ctr.getEqSafeWeightKg().doubleValue());
                        }
                    }
                    //If the weight is zero then add a new message and fail it.
                    if (!ctrSafeWeight.equals(0.0)) {
                        DefaultMetafieldAwareNumber number = new DefaultMetafieldAwareNumber(
                            RoadField.TRAN_CTR_SAFE_WEIGHT, new Double(ctrSafeWeight.doubleValue()));
                        DefaultMetafieldAwareNumber number1 = new DefaultMetafieldAwareNumber(
                            RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(ctrGrossWeight.doubleValue()));
                        
                        // A zero tolerance flags any gross strictly above safe, with the arguments
                        // gross, source label and safe weight. A nonzero tolerance flags only an
                        // excess larger than it: with safe 30480 and tolerance 200, gross 30600
                        // (excess 120) passes and gross 30700 (excess 220) is flagged.
                        if(toleranceWeight.equals(0.0)){
                            if (ctrGrossWeight.compareTo(ctrSafeWeight)  > 0) {
                                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                    RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT,
                                    null, new Object[]{number1, weightFrom, number});
                            }
                        
                        } else if((ctrGrossWeight - ctrSafeWeight) > toleranceWeight){
                            // The tolerance message is appended without arguments, unlike the
                            // strict case above.
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                    RoadPropertyKeys.GATE__FULL_GROSS_WEIGHT_EXCEEDS_SAFE_WT_TOLERANCE,
                                    null,
                                    null);
                        }
                    }
                    else {
                        // Reached when every safe weight source yielded zero. The container fails
                        // even though no weight comparison was made.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__NO_SAFE_WEIGHT,
                            null, null);
                    }

                }
            }
        }
    }
}
