package com.talbero.road.business.adaptor.container;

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
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.springframework.util.StringUtils;

/**
 * Verify that container VGM weight is acceptable
 *
 */

public class RejectContainerVGMUnderWeight extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

    public static final String BEAN_ID = "rejectContainerVGMUnderWeight";

    /**
     * Verify that container VGM weight is not under weight.
     *
     * @param inHolder The collection of current business objects
     * @throws BizViolation is thrown if the gate task fails
     */
    public void execute(TransactionAndVisitHolder inHolder) throws BizViolation {
        TruckTransaction tran = inHolder.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) {
        // Nothing is checked when no VGM weight was entered, so the unboxing below cannot meet
        // null.
        if ((inTran != null) && (inTran.getTranCtrVGMWeight() != null)) {

			//toleranceVGMKg parameter is used to verify the truck transaction VGMWeight with container Tare weight

            IBizTaskParm param = inTran.getBizTaskParm();
            String tolerance = null;
            if (param != null) {
                tolerance = (String) param.get("toleranceVGMKg");
            }
            // The toleranceVGMKg task parameter is read as text. If it is missing, empty or not a
            // number, the tolerance is 0.
            double toleranceVGMKg = getToleranceKg(tolerance);

			//Find the container using tran container number
            String ctrId = inTran.getTranCtrNbr();
            Container ctr = Container.findContainer(ctrId);

            if (ctr != null) {
                double wtVGMGross = inTran.getTranCtrVGMWeight();

                // Tare lookup order: weight entered on the transaction, then the container's best
                // tare, then the tare of the transaction's equipment type. If none is found, no
                // check is made.
                Double wtTare = inTran.getTranCtrTareWeight();
				//If no weight is entered by the user
                if (wtTare == null) {
                    wtTare = ctr.getBestTareWeightKq();
                    if (wtTare == null) {
                        EquipType eqType = EquipType.findEquipType(inTran.getTranCtrTypeId());
                        if (eqType != null) {
                            wtTare = eqType.getTareWeightKg();
                        }
                    }
                }
				//Check if Tare weight is greater than the sum of VGM Gross weight and tolerance
                if (wtTare != null && wtTare > (wtVGMGross + toleranceVGMKg)) {
                    // Reached only when tare is strictly above VGM plus tolerance. For example,
                    // tare 2300 with VGM 2000 and tolerance 200 fails (2300 > 2200), while tare
                    // 2200 passes. Message arguments are tolerance first, then tare.
                    DefaultMetafieldAwareNumber number = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_V_G_M_WEIGHT,
                            new Double(toleranceVGMKg));
                    DefaultMetafieldAwareNumber number1 = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_V_G_M_WEIGHT,
                            new Double(wtTare));
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__VGM_WEIGHT_BELOW_TARE_WT_TOLERANCE,
                            null, new Object[]{number, number1});
                }

            }
        }
    }

	/**
	 * Convert the parameter value to double
	 * @param inToleranceKg
	 * @return the tolerance, or 0 if missing or not a number
	 */
	private double getToleranceKg(String inToleranceKg) {
        // A negative value is accepted as given and makes the check stricter. Bad input is dropped
        // silently rather than reported.
        Double dToleranceKg = new Double(0);
        if (StringUtils.hasLength(inToleranceKg)) {
            try {
                dToleranceKg = Double.valueOf(inToleranceKg);
            } catch (NumberFormatException ne) {
				//No need of MessageCollector Here.
            }
        }
        return dToleranceKg;
    }
}
