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

public class RejectContainerVGMOverWeightFull
       extends BaseGateTaskAdaptor
	   implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "rejectContainerVGMOverWeightFull";

    /**
     * Verify that container VGM weight does not exceed the safe weight.
     *
     * @param inDao The collection of current business objects
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {

        TruckTransaction tran = inDao.getTran();
        if (tran != null) {
            execute(tran);
        }

    }

	@Override
	public void execute(IUnitBean inTran) throws BizViolation {

        if (inTran != null) {

            String  tranCtrNbr = inTran.getTranCtrNbr();
            Container container = Container.findContainer(tranCtrNbr);
            // Label passed into the over-weight message. It becomes "ISO" only when the safe
            // weight is taken from the equipment type.
            String weightFrom = "Container"; // weight is from Container by default.

            if (container != null) {

                // The transaction's container type is preferred; the container's own equipment
                // type is used only when the transaction has none.
                Double ctrVGMWeight = inTran.getTranCtrVGMWeight();

				// get the container type.
                String ctrType = inTran.getTranCtrTypeId() == null ? container.getEqEquipType().getEqtypId() :
                        inTran.getTranCtrTypeId();

                // do not bother checking over weight when container is empty.
                if (ctrVGMWeight != null  && (!(FreightKindEnum.MTY.equals(inTran.getTranCtrFreightKind())))) {

                    // Reached only for a non-empty freight kind with a VGM weight. Empty
                    // containers and a missing VGM skip the whole check.
                    Double ctrSafeWeight = inTran.getTranCtrSafeWeight();
					// If transaction safe weight is missing or zero then take it from EqType.

                    if (ctrSafeWeight == null || ctrSafeWeight.equals(new Double(0))) {
                        EquipType eqType   = EquipType.findEquipType(ctrType);
						if (eqType != null) {
							ctrSafeWeight = new Double(eqType.getEqtypSafeWeightKg() != null ? eqType.getEqtypSafeWeightKg() : 0.0);
                            weightFrom = "ISO"; // weight is from ISO type.
                        } else {
                            // get it from the container.
                            ctrSafeWeight = new Double(container.getEqSafeWeightKg());
                        }
					}

					// Safe weight can be zero. In that case do not perform check.
                    if (!ctrSafeWeight.equals(new Double(0))) {

                        // The check is strict: VGM 30500 against safe weight 30480 is rejected,
                        // while an equal weight passes.
                        DefaultMetafieldAwareNumber number   = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_SAFE_WEIGHT,
                                new Double(ctrSafeWeight));
                        DefaultMetafieldAwareNumber number1 = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_V_G_M_WEIGHT,
                                new Double(ctrVGMWeight));

                        if (ctrVGMWeight.compareTo(ctrSafeWeight) > 0) {
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                    RoadPropertyKeys.GATE__FULL_CONTAINER_OVER_VGM_WEIGHT,
                                    null,
                                    new Object[]{number1, weightFrom, number});
                         }

                     } else {
                        //safe weight is zero, so give the message saying that no safe weight is available.
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_SAFE_WEIGHT, null, null);
                    }
                }
            }
        }
	}

}
